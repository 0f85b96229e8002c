// Stand-in for the host IDE (the IntelliJ Platform API), only what this plug-in calls.
package com.intellij.ui.components

import java.awt.Color
import java.awt.Graphics
import javax.swing.JTextArea

class StatusText {
  var text: String = ""
}

/** A text area that shows [emptyText] while it is empty. */
class JBTextArea(rows: Int, columns: Int) : JTextArea(rows, columns) {
  val emptyText = StatusText()

  override fun paintComponent(g: Graphics) {
    super.paintComponent(g)
    if (text.isEmpty()) {
      g.color = Color.GRAY
      g.drawString(emptyText.text, insets.left + 2, insets.top + g.fontMetrics.ascent)
    }
  }
}
