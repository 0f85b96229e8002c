// Stand-in for the host IDE (the IntelliJ Platform API), only what this plug-in calls.
package com.intellij.ui.dsl.builder

import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import javax.swing.JComponent
import javax.swing.JPanel

enum class AlignX { FILL }

/**
 * Fixed pixels, where the real DSL scales gaps to the UI.
 */
enum class BottomGap(val pixels: Int) { SMALL(8), MEDIUM(16) }

class Cell<T : JComponent>(val component: T) {
  var fill = false

  fun align(align: AlignX) = apply { fill = align == AlignX.FILL }
}

class Row {
  val cells = mutableListOf<Cell<*>>()
  var gap = 0

  fun <T : JComponent> cell(component: T) = Cell(component).also { cells += it }

  fun bottomGap(bottomGap: BottomGap) = apply { gap = bottomGap.pixels }
}

class Panel {
  val rows = mutableListOf<Row>()

  fun row(init: Row.() -> Unit) = Row().apply(init).also { rows += it }
}

/** Lays the rows out top to bottom, their cells left to right. */
fun panel(init: Panel.() -> Unit): JPanel {
  val rows = Panel().apply(init).rows
  val result = JPanel(GridBagLayout())
  rows.forEachIndexed { y, row ->
    row.cells.forEachIndexed { x, cell ->
      result.add(cell.component, GridBagConstraints().apply {
        gridx = x
        gridy = y
        anchor = GridBagConstraints.WEST
        insets = Insets(0, 0, row.gap, 0)
        if (cell.fill) {
          fill = GridBagConstraints.HORIZONTAL
          weightx = 1.0
        }
      })
    }
  }
  result.add(JPanel().apply { isOpaque = false }, GridBagConstraints().apply { gridy = rows.size; weighty = 1.0 })
  // A plain JPanel, where the real panel() gives a DialogPanel.
  return result
}
