// Stand-in for the host IDE (the IntelliJ Platform API), only what this plug-in calls.
package com.intellij.openapi.fileChooser

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.io.File
import javax.swing.JFileChooser
import javax.swing.filechooser.FileNameExtensionFilter

class FileChooserDescriptor(
    val chooseFiles: Boolean,
    val chooseFolders: Boolean,
    val chooseJars: Boolean,
    val chooseJarsAsFiles: Boolean,
    val chooseJarContents: Boolean,
    val chooseMultiple: Boolean,
) {
  var title: String? = null
  var extensionFilter: FileNameExtensionFilter? = null
  var hideIgnored = true

  fun withTitle(title: String) = apply { this.title = title }

  fun withExtensionFilter(description: String, vararg extensions: String) =
      apply { extensionFilter = FileNameExtensionFilter(description, *extensions) }

  fun withHideIgnored(hideIgnored: Boolean) = apply { this.hideIgnored = hideIgnored }
}

object FileChooser {
  fun chooseFile(descriptor: FileChooserDescriptor, project: Project?, toSelect: VirtualFile?): VirtualFile? {
    val chooser = JFileChooser(toSelect?.path ?: project?.basePath).apply {
      dialogTitle = descriptor.title
      // A descriptor with chooseFiles false still lets files be picked here, unlike IntelliJ's
      // chooser; the jar flags are ignored.
      fileSelectionMode = if (descriptor.chooseFolders) JFileChooser.FILES_AND_DIRECTORIES else JFileChooser.FILES_ONLY
      isMultiSelectionEnabled = descriptor.chooseMultiple
      isFileHidingEnabled = descriptor.hideIgnored
      descriptor.extensionFilter?.let { fileFilter = it }
    }
    if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) return null
    return LocalFileSystem.getInstance().findFileByPath(chooser.selectedFile.path)
  }
}
