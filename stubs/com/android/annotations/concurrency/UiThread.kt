// Stand-in for the host IDE (its own classes), only what this plug-in calls.
package com.android.annotations.concurrency

/** Marks code that runs on the UI thread. */
annotation class UiThread
