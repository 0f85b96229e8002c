// Stand-in for the host IDE (the IntelliJ Platform API), only what this plug-in calls.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.Disposable
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import javax.swing.JComponent
import javax.swing.JTabbedPane

interface FileEditor : Disposable {
  val component: JComponent
}

interface FileEditorProvider {
  fun accept(project: Project, file: VirtualFile): Boolean

  fun createEditor(project: Project, file: VirtualFile): FileEditor

  companion object {
    val EP_NAME = ExtensionPointName.create<FileEditorProvider>("com.intellij.fileEditorProvider")
  }
}

/** Opens files in the project's editor area, one tab an editor. */
class FileEditorManager(private val project: Project) {
  val editorArea = JTabbedPane()
  val openFiles = mutableListOf<VirtualFile>()

  /**
   * Each call adds new tabs, even for a file already open, whereas IntelliJ reselects the open
   * editor; openFiles then lists the file again.
   */
  fun openFile(file: VirtualFile, focusEditor: Boolean): Array<FileEditor> {
    val editors = FileEditorProvider.EP_NAME.extensionList
        .filter { it.accept(project, file) }
        .map { it.createEditor(project, file) }
    for (editor in editors) {
      Disposer.register(project, editor)
      editorArea.addTab(file.name, editor.component)
      if (focusEditor) editorArea.selectedComponent = editor.component
    }
    if (editors.isNotEmpty()) openFiles += file
    return editors.toTypedArray()
  }

  companion object {
    fun getInstance(project: Project): FileEditorManager = project.getService(FileEditorManager::class.java)
  }
}
