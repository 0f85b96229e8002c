/*
 * A JTable base whose column headers come from an enum's texts. Clicks in the action column call
 * the subclass's performAction with the clicked row. No cell can be edited.
 */
package com.google.urlassistant.ui.tables

import com.google.urlassistant.ui.models.MissingUrlOverviewModel
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JTable
import javax.swing.table.TableModel

/** A table whose headers are [columns]' constants; a click in [actionColumnIndex] performs the row's action. */
abstract class BaseOverviewTable<T : Enum<T>>(
  tableModel: TableModel,
  overviewModel: MissingUrlOverviewModel,
  columns: Class<T>,
) : JTable(tableModel) {
  abstract val actionColumnIndex: Int

  abstract fun performAction(rowIndex: Int)

  init {
    // Header i takes constant i's text, so the model needs at least as many columns as there are
    // constants.
    columns.enumConstants.forEachIndexed { index, column -> columnModel.getColumn(index).headerValue = column.toString() }
    addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) {
        val row = rowAtPoint(e.point)
        // rowAtPoint returns -1 below the last row, so such clicks do nothing.
        if (row >= 0 && columnAtPoint(e.point) == actionColumnIndex) performAction(row)
      }
    })
  }

  override fun isCellEditable(row: Int, column: Int) = false
}
