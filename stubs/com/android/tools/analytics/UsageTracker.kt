// Stand-in for the host IDE (its own classes), only what this plug-in calls.
// The host's analytics service: it keeps what is logged and prints each event.
package com.android.tools.analytics

import com.google.wireless.android.sdk.stats.AppLinksAssistantEvent

object UsageTracker {
  val loggedEvents = mutableListOf<AppLinksAssistantEvent>()

  fun log(event: AppLinksAssistantEvent) {
    loggedEvents += event
    println("Usage event: $event")
  }
}
