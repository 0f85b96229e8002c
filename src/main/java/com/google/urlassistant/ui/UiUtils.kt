/*
 * Shared Swing builders for the assistant's screens. They make a back-button row, read-only text
 * panes and instruction cards, which stack their parts in one GridBagLayout column using the
 * constraint helpers below. The panels are non-opaque so the parent's background shows through.
 */
package com.google.urlassistant.ui

import com.google.urlassistant.util.UrlAssistantBundle
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import java.awt.Color
import java.awt.FlowLayout
import java.awt.Font
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import javax.swing.BorderFactory
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextPane

object UiUtils {
  /** A row with a back button that brings the side panel's main content back. */
  fun createBackButtonRow(sidePanel: UrlAssistantSidePanel): JComponent =
    JPanel(FlowLayout(FlowLayout.LEFT, 0, 0)).apply {
      isOpaque = false
      add(JButton(UrlAssistantBundle.message("url.assistant.back")).apply {
        // Returns the side panel to its kept overview rather than building a new one.
        addActionListener { sidePanel.showMainContent() }
      })
    }

  /**
   * The pane wraps its text to the width it is given and cannot be edited.
   */
  fun createReadOnlyTextPane(text: String, fontColor: Color): JTextPane =
    JTextPane().apply {
      this.text = text
      foreground = fontColor
      isEditable = false
      isOpaque = false
    }

  fun createInstructionCard(
    mainIcon: Icon,
    title: String,
    description: String,
    isRecommended: Boolean = false,
    actionButtonText: String,
    actionCallback: () -> Unit,
  ): JComponent {
    // Puts the bold title with its icon first, then the optional recommended label, 8 pixels
    // apart.
    val titleRow = JPanel(FlowLayout(FlowLayout.LEFT, 8, 0)).apply {
      isOpaque = false
      add(JLabel(title, mainIcon, JLabel.LEFT).apply { font = font.deriveFont(Font.BOLD) })
      if (isRecommended) add(JLabel(UrlAssistantBundle.message("url.assistant.recommended")))
    }
    val button = JButton(actionButtonText).apply { addActionListener { actionCallback() } }
    return JPanel(GridBagLayout()).apply {
      isOpaque = false
      // Draws a line border in the label color with 8 pixels of inner padding.
      border = BorderFactory.createCompoundBorder(
        BorderFactory.createLineBorder(UIUtil.getLabelForeground()), JBUI.Borders.empty(8))
      // Rows 0, 1 and 2 hold the title, the description and the button.
      add(titleRow, createConstraintsForRow(0))
      add(createReadOnlyTextPane(description, UIUtil.getLabelForeground()), createConstraintsForRow(1))
      // Fill NONE keeps the button at its natural width, anchored at the left.
      add(button, createConstraintsForRow(2).apply { fill = GridBagConstraints.NONE })
    }
  }

  /** One row of a single-column GridBagLayout, as wide as the column. */
  fun createConstraintsForRow(y: Int) =
    GridBagConstraints().apply {
      gridx = 0
      gridy = y
      // weightx 1 gives the column all spare width. weighty is left at 0, so rows do not grow
      // vertically.
      weightx = 1.0
      anchor = GridBagConstraints.NORTHWEST
      fill = GridBagConstraints.HORIZONTAL
    }

  /** A row that takes all the spare height as well. */
  fun createConstraintsForExpander(y: Int) =
    createConstraintsForRow(y).apply {
      // Placed after the last row, it takes the leftover height and keeps the rows above at the
      // top.
      weighty = 1.0
      fill = GridBagConstraints.BOTH
    }
}
