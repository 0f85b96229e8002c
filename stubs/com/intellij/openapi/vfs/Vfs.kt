// Stand-in for the host IDE (the IntelliJ Platform API), only what this plug-in calls.
package com.intellij.openapi.vfs

import java.io.File
import java.io.InputStream

abstract class VirtualFile {
  abstract val name: String
  abstract val path: String
  abstract val length: Long
  abstract val inputStream: InputStream

  abstract fun exists(): Boolean
}

/**
 * Folders give null from findFileByPath here, unlike IntelliJ, which returns them as directories.
 */
class LocalFileSystem private constructor() {
  private class LocalFile(private val file: File) : VirtualFile() {
    override val name: String get() = file.name
    override val path: String get() = file.absolutePath
    override val length: Long get() = file.length()
    override val inputStream: InputStream get() = file.inputStream()

    override fun exists() = file.exists()
  }

  /** Returns the file on disk at [path], or null where there is none. */
  fun findFileByPath(path: String): VirtualFile? = File(path).takeIf { it.isFile }?.let(::LocalFile)

  /** Files are read from disk each time, so there is nothing to refresh. */
  fun refreshAndFindFileByPath(path: String): VirtualFile? = findFileByPath(path)

  companion object {
    private val instance = LocalFileSystem()

    fun getInstance() = instance
  }
}
