package com.google.urlassistant.ui.digitalassetlink

import com.google.urlassistant.util.UrlAssistantBundle
import com.intellij.openapi.project.Project
import javax.swing.JOptionPane

/** The website association generator as a dialog. */
object AddSingleDomainJson {
  /**
   * Shows a new form in a modal plain dialog with no parent. The call blocks until the dialog
   * closes.
   */
  fun open(project: Project) {
    JOptionPane.showMessageDialog(null, AssetLinksForm(), UrlAssistantBundle.message("dal.title"), JOptionPane.PLAIN_MESSAGE)
  }
}
