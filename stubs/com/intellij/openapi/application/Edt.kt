// Stand-in for the host IDE (the IntelliJ Platform API), only what this plug-in calls.
package com.intellij.openapi.application

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.swing.Swing

/** The event dispatch thread. */
val Dispatchers.EDT: CoroutineDispatcher
  get() = Dispatchers.Swing
