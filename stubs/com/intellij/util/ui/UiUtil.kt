// Stand-in for the host IDE (the IntelliJ Platform API), only what this plug-in calls.
package com.intellij.util.ui

import java.awt.Color
import java.awt.Insets
import javax.swing.UIManager
import javax.swing.border.Border
import javax.swing.border.EmptyBorder

/**
 * Sizes stay unscaled here, whereas IntelliJ's JBUI scales them for the display.
 */
object JBUI {
  fun insets(all: Int) = Insets(all, all, all, all)

  object Borders {
    fun empty(): Border = empty(0)

    fun empty(offsets: Int): Border = EmptyBorder(offsets, offsets, offsets, offsets)
  }
}

object UIUtil {
  fun getPanelBackground(): Color = UIManager.getColor("Panel.background")

  fun getLabelForeground(): Color = UIManager.getColor("Label.foreground")
}
