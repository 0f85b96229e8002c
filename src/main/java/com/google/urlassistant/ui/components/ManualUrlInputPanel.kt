package com.google.urlassistant.ui.components

import com.google.urlassistant.ui.UrlSourceType
import com.google.urlassistant.ui.models.MissingUrlOverviewModel
import com.google.urlassistant.util.UrlAssistantBundle
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.components.JBTextArea
import com.intellij.util.ui.JBUI
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import javax.swing.JButton
import javax.swing.JPanel

/**
 * Panel for manual URL input.
 */
class ManualUrlInputPanel(
    private val overviewModel: MissingUrlOverviewModel
) : JPanel(GridBagLayout()) {
    
    init {
        val manualTextArea = JBTextArea(3, 40).apply {
            emptyText.text = UrlAssistantBundle.message("missing.url.overview.enter.urls")
        }
        
        val addManualButton = JButton(UrlAssistantBundle.message("missing.url.overview.add")).apply {
            addActionListener {
                val text = manualTextArea.text
                // Splits on any run of commas or newlines, so "a, b\n\nc" gives "a", "b" and "c",
                // with blanks trimmed away.
                val urls = text.split(Regex("[,\\n]+"))
                    .map { it.trim() }
                    .filter { it.isNotEmpty() }
                
                // Blank or separator-only input leaves the model and the text as they are; the
                // field is cleared only after URLs are added.
                if (urls.isNotEmpty()) {
                    overviewModel.addManualUrls(urls)
                    overviewModel.currentSource = UrlSourceType.MANUAL
                    manualTextArea.text = ""
                }
            }
        }
        
        // Column 0 takes all spare width and height.
        val constraints = GridBagConstraints()
        constraints.gridx = 0
        constraints.weightx = 1.0
        constraints.weighty = 1.0
        constraints.fill = GridBagConstraints.BOTH
        constraints.insets = JBUI.insets(5)
        
        add(JBScrollPane(manualTextArea), constraints)
        
        val constraints1 = GridBagConstraints()
        constraints1.gridx = 1
        constraints1.weightx = 0.0
        // The button gets no spare width and stays at the top beside the area.
        constraints1.anchor = GridBagConstraints.NORTH
        constraints1.insets = JBUI.insets(5)
        
        add(addManualButton, constraints1)
    }
}
