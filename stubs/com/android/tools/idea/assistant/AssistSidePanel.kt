// Stand-in for the host IDE (its own classes), only what this plug-in calls.
// The real host renders the tutorial bundle; this one shows which bundle was asked for.
package com.android.tools.idea.assistant

import com.intellij.openapi.project.Project
import java.awt.BorderLayout
import javax.swing.JLabel
import javax.swing.JPanel

class AssistSidePanel(project: Project) : JPanel(BorderLayout()) {
  fun showBundle(bundleId: String) {
    removeAll()
    add(JLabel("Tutorial: $bundleId"), BorderLayout.NORTH)
  }
}
