/*
 * Builds the detail screen with the UI DSL from the model's LinkInfo. It shows a back row, the URL
 * pattern and the handling activity's class name, with 16 pixels of padding.
 */
package com.google.urlassistant.ui

import com.google.urlassistant.ui.models.AppLinkDetailModel
import com.google.urlassistant.util.UrlAssistantBundle
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import javax.swing.JLabel
import javax.swing.JPanel

/** The link details screen: the link's URL pattern and the activity that handles it. */
class AppLinkDetail(project: Project, sidePanelParent: UrlAssistantSidePanel, model: AppLinkDetailModel) :
  JPanel(BorderLayout()) {
  init {
    val link = model.linkInfo
    val content = panel {
      row { cell(UiUtils.createBackButtonRow(sidePanelParent)) }.bottomGap(BottomGap.MEDIUM)
      // The bundle text gets urlPattern as its first MessageFormat argument.
      row { cell(JLabel(UrlAssistantBundle.message("link.detail.url", link.urlPattern))).align(AlignX.FILL) }
        .bottomGap(BottomGap.SMALL)
      row { cell(JLabel(UrlAssistantBundle.message("link.detail.activity", link.activity.className))).align(AlignX.FILL) }
    }
    content.border = JBUI.Borders.empty(16)
    add(content, BorderLayout.CENTER)
  }
}
