/*
 * Builds the side panel when the tool window opens, registers it for disposal with the project,
 * and adds it to the window.
 */
package com.google.urlassistant.ui

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory

class UrlAssistantToolWindowFactory : ToolWindowFactory {
  override fun createToolWindowContent(project: Project, toolWindow: ToolWindow) {
    val sidePanel = UrlAssistantSidePanel(project)
    Disposer.register(project, sidePanel)
    toolWindow.component.add(sidePanel)
  }
}
