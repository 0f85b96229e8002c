/*
 * Places a new asset-links form at the top of a padded panel, so the form keeps its preferred
 * height in a taller tab.
 */
package com.google.urlassistant.ui

import com.google.urlassistant.ui.digitalassetlink.AssetLinksForm
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import javax.swing.JPanel

/** The website association generator in an editor tab. */
class DigitalAssetLinkWindowLegacy(project: Project, window: FileEditor) : JPanel(BorderLayout()) {
  init {
    border = JBUI.Borders.empty(16)
    add(AssetLinksForm(), BorderLayout.NORTH)
  }
}
