// Stand-in for the host IDE (the IntelliJ Platform API), only what this plug-in calls.
package com.intellij.openapi.wm

import com.intellij.openapi.project.Project
import java.awt.BorderLayout
import javax.swing.JPanel

class ToolWindow {
  val component = JPanel(BorderLayout())
}

interface ToolWindowFactory {
  fun createToolWindowContent(project: Project, toolWindow: ToolWindow)
}
