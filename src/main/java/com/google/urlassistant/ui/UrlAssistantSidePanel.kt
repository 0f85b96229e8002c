/*
 * Shows either the overview or a screen opened from it, one at a time, in the centre. The overview
 * is created once and kept so that returning to it keeps its state.
 */
package com.google.urlassistant.ui

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel

/** The URL assistant's panel: the overview, or the screen that was opened from it. */
class UrlAssistantSidePanel(project: Project) : JPanel(BorderLayout()), Disposable {
  /**
   * Built before the init block runs, and it registers itself for disposal under this panel.
   */
  private val mainContent = MissingUrlOverview(project, this)

  init {
    showMainContent()
  }

  fun setContent(component: JComponent) {
    // revalidate and repaint are needed after swapping children, or the old layout stays on
    // screen.
    removeAll()
    add(component, BorderLayout.CENTER)
    revalidate()
    repaint()
  }

  fun showMainContent() = setContent(mainContent)

  /** What is registered under this panel is disposed with it by Disposer. */
  override fun dispose() {}
}
