/*
 * Lets the user type URLs into a scrolling text area and push them into the shared overview model
 * with a button beside it. A click parses the text, adds the non-blank entries to the model, marks
 * the source as manual, then clears the area.
 */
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
                // Runs of commas and newlines act as one separator, so "a,,b\nc" gives a, b, c;
                // blank pieces are dropped.
                val urls = manualTextArea.text.split(Regex("[,\\n]+"))
                    .map { it.trim() }
                    .filter { it.isNotEmpty() }
                
                // Input of only separators or spaces leaves the model and the text untouched.
                if (urls.isNotEmpty()) {
                    overviewModel.addManualUrls(urls)
                    overviewModel.currentSource = UrlSourceType.MANUAL
                    manualTextArea.text = ""
                }
            }
        }
        
        val textAreaConstraints = GridBagConstraints()
        textAreaConstraints.gridx = 0
        // Only the text area has weight, so it takes all extra space.
        textAreaConstraints.weightx = 1.0
        textAreaConstraints.weighty = 1.0
        textAreaConstraints.fill = GridBagConstraints.BOTH
        textAreaConstraints.insets = JBUI.insets(5)
        
        add(JBScrollPane(manualTextArea), textAreaConstraints)
        
        val buttonConstraints = GridBagConstraints()
        buttonConstraints.gridx = 1
        buttonConstraints.weightx = 0.0
        // Keeps the button level with the top of a taller text area.
        buttonConstraints.anchor = GridBagConstraints.NORTH
        buttonConstraints.insets = JBUI.insets(5)
        
        add(addManualButton, buttonConstraints)
    }
}
