/*
 * Callers fill the event builder inside configure. The event is built and logged once configure
 * returns.
 */
package com.google.urlassistant.util

import com.android.tools.analytics.UsageTracker
import com.google.wireless.android.sdk.stats.AppLinksAssistantEvent
import com.intellij.openapi.project.Project

object UsageTrackerUtils {
  /** Builds an [AppLinksAssistantEvent] with [configure] and hands it to the host's usage tracker. */
  fun log(project: Project, configure: (AppLinksAssistantEvent.Builder) -> Unit) {
    val builder = AppLinksAssistantEvent.newBuilder()
    configure(builder)
    UsageTracker.log(builder.build())
  }
}
