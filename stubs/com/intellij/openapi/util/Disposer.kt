// Stand-in for the host IDE (the IntelliJ Platform API), only what this plug-in calls.
package com.intellij.openapi.util

import com.intellij.openapi.Disposable
import java.util.IdentityHashMap

object Disposer {
  private val children = IdentityHashMap<Disposable, MutableList<Disposable>>()

  fun register(parent: Disposable, child: Disposable) {
    children.getOrPut(parent) { mutableListOf() } += child
  }

  /** Disposes the children of [disposable], the last registered first, then [disposable]. */
  fun dispose(disposable: Disposable) {
    // Repeated calls dispose again here, whereas IntelliJ's Disposer disposes each object once.
    children.remove(disposable)?.asReversed()?.forEach(::dispose)
    disposable.dispose()
  }
}
