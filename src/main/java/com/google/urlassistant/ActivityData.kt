package com.google.urlassistant

/** An activity of the app, by its class name as the manifest writes it. */
data class ActivityData(val className: String)
