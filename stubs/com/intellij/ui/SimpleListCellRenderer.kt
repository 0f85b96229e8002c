// Stand-in for the host IDE (the IntelliJ Platform API), only what this plug-in calls.
package com.intellij.ui

import java.awt.Component
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.ListCellRenderer

abstract class SimpleListCellRenderer<T> : JLabel(), ListCellRenderer<T> {
  abstract fun customize(list: JList<out T>, value: T?, index: Int, selected: Boolean, hasFocus: Boolean)

  override fun getListCellRendererComponent(
      list: JList<out T>, value: T?, index: Int, selected: Boolean, hasFocus: Boolean): Component {
    // Only the text resets here, so an icon carries over between rows; IntelliJ's renderer clears
    // it.
    text = null
    isOpaque = selected
    background = list.selectionBackground
    foreground = if (selected) list.selectionForeground else list.foreground
    customize(list, value, index, selected, hasFocus)
    return this
  }
}
