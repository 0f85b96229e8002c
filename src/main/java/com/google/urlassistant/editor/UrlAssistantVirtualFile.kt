/*
 * Lets a Swing component open as an editor tab. The provider accepts only these in-memory files,
 * and its editor asks the file's factory for the component.
 */
package com.google.urlassistant.editor

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.LightVirtualFile
import javax.swing.JComponent

/** A file in memory that opens as the component that [createComponent] makes for its editor. */
class UrlAssistantVirtualFile(
  project: Project,
  title: String,
  isActionFile: Boolean,
  val createComponent: (FileEditor) -> JComponent,
) : LightVirtualFile(title)

class UrlAssistantFileEditor(file: UrlAssistantVirtualFile) : FileEditor {
  /**
   * The component is built once, when the editor is created, and this editor is passed to the
   * factory.
   */
  override val component = file.createComponent(this)

  override fun dispose() {}
}

class UrlAssistantFileEditorProvider : FileEditorProvider {
  override fun accept(project: Project, file: VirtualFile) = file is UrlAssistantVirtualFile

  override fun createEditor(project: Project, file: VirtualFile): FileEditor =
    UrlAssistantFileEditor(file as UrlAssistantVirtualFile)
}
