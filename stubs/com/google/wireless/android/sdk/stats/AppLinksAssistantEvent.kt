// Stand-in for the host IDE (its own classes), only what this plug-in calls.
package com.google.wireless.android.sdk.stats

/**
 * Unset fields stay null here; protobuf getters would return a default instead.
 */
data class AppLinksAssistantEvent(val eventSource: EventSource?, val eventState: EventState?) {
  enum class EventSource { CODE_INSERT_DIALOG_V2, DAL_PANEL, APP_LINKS_TEST_PANEL }

  enum class EventState { OPENED }

  class Builder {
    private var eventSource: EventSource? = null
    private var eventState: EventState? = null

    fun setEventSource(value: EventSource) = apply { eventSource = value }

    fun setEventState(value: EventState) = apply { eventState = value }

    fun build() = AppLinksAssistantEvent(eventSource, eventState)
  }

  companion object {
    fun newBuilder() = Builder()
  }
}
