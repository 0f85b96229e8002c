// Stand-in for the host IDE (the IntelliJ Platform API), only what this plug-in calls.
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project
import java.awt.GraphicsEnvironment
import javax.swing.JComboBox
import javax.swing.JOptionPane

class ComboBox<T> : JComboBox<T>()

object Messages {
  /** Shows an error dialog; without a display, as the headless host does, prints it instead. */
  fun showErrorDialog(project: Project?, message: String, title: String) {
    if (GraphicsEnvironment.isHeadless()) System.err.println("$title: $message")
    else JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE)
  }
}
