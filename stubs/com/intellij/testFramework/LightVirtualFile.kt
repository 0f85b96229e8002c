// Stand-in for the host IDE (the IntelliJ Platform API), only what this plug-in calls.
package com.intellij.testFramework

import com.intellij.openapi.vfs.VirtualFile
import java.io.InputStream

/** A file that lives in memory only. */
open class LightVirtualFile(override val name: String) : VirtualFile() {
  override val path: String get() = "/$name"
  override val length: Long get() = 0
  override val inputStream: InputStream get() = InputStream.nullInputStream()

  override fun exists() = true
}
