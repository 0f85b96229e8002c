// Stand-in for the host IDE (the IntelliJ Platform API), only what this plug-in calls.
package com.intellij.openapi.extensions

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer

class ExtensionPointName<T : Any>(val name: String) {
  @Suppress("UNCHECKED_CAST")
  val extensionList: List<T>
    get() = registered[name].orEmpty().toList() as List<T>

  fun hasAnyExtensions(): Boolean = extensionList.isNotEmpty()

  /** Registers [extension] until [parentDisposable] is disposed. */
  fun registerExtension(extension: T, parentDisposable: Disposable) {
    registered.getOrPut(name) { mutableListOf() } += extension
    Disposer.register(parentDisposable, object : Disposable {
      override fun dispose() {
        registered[name]?.remove(extension)
      }
    })
  }

  companion object {
    /**
     * One process-wide map serves every project here, whereas the IntelliJ Platform keeps
     * extensions per application or project area.
     */
    private val registered = mutableMapOf<String, MutableList<Any>>()

    fun <T : Any> create(name: String) = ExtensionPointName<T>(name)
  }
}
