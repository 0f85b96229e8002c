/*
 * Builds the overview screen around one MissingUrlOverviewModel shared by the CSV panel, the
 * manual panel and the table. Input in either panel updates the table through the model's
 * listeners. A coroutine scope on the UI thread serves the CSV panel and lives as long as this
 * panel.
 */
package com.google.urlassistant.ui

import com.google.urlassistant.ui.components.CsvImportPanel
import com.google.urlassistant.ui.components.ManualUrlInputPanel
import com.google.urlassistant.ui.models.MissingUrlOverviewModel
import com.google.urlassistant.ui.models.MissingUrlOverviewTableModel
import com.google.urlassistant.ui.tables.MissingUrlOverviewTable
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.ui.components.JBScrollPane
import java.awt.BorderLayout
import javax.swing.BoxLayout
import javax.swing.JPanel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/** The main content: the CSV import and manual input above the table of URLs. */
class MissingUrlOverview(project: Project, sidePanel: UrlAssistantSidePanel) : JPanel(BorderLayout()), Disposable {
  /**
   * SupervisorJob keeps one failed child from cancelling the others. EDT makes work resume on the
   * UI thread.
   */
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.EDT)

  init {
    // Registering under the side panel disposes this overview with it, which cancels the scope.
    Disposer.register(sidePanel, this)
    val model = MissingUrlOverviewModel()
    // The table model subscribes to the model as it is built, so it sees every later change.
    val tableModel = MissingUrlOverviewTableModel(project, model)
    val inputs = JPanel().apply {
      layout = BoxLayout(this, BoxLayout.Y_AXIS)
      add(CsvImportPanel(project, model, scope))
      add(ManualUrlInputPanel(model))
    }
    add(inputs, BorderLayout.NORTH)
    add(JBScrollPane(MissingUrlOverviewTable(project, sidePanel, model, tableModel, this)), BorderLayout.CENTER)
  }

  /**
   * Cancelling stops any CSV load still running.
   */
  override fun dispose() = scope.cancel()
}
