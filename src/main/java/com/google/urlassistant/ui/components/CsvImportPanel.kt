/*
 * Lets the user choose a CSV of URLs for the missing-URL overview, either from a combo box of
 * recently used paths kept in per-project persisted state or through a file chooser. Both routes
 * go through loadAndSelectCsvFile, which records the path as recent, rebuilds the combo box with
 * it selected, and parses the file on the EDT. A successful parse marks the overview's source as
 * CSV, and a failed one shows an error dialog. On construction, stale entries are pruned and the
 * first recent path is loaded. The isUpdatingComboBox flag keeps model rebuilds from firing the
 * selection listener and reloading.
 */
package com.google.urlassistant.ui.components

import com.google.urlassistant.datalayer.db.RecentCsvPersistentState
import com.google.urlassistant.ui.UrlSourceType
import com.google.urlassistant.ui.models.MissingUrlOverviewModel
import com.google.urlassistant.util.CsvParseResult
import com.google.urlassistant.util.UrlAssistantBundle
import com.intellij.openapi.application.EDT
import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.SimpleListCellRenderer
import com.intellij.util.ui.JBUI
import java.awt.Dimension
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import javax.swing.DefaultComboBoxModel
import javax.swing.JButton
import javax.swing.JList
import javax.swing.JPanel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Panel containing CSV import controls: ComboBox for recent files and Import CSV button.
 */
class CsvImportPanel(
    private val project: Project,
    private val overviewModel: MissingUrlOverviewModel,
    private val scope: CoroutineScope
) : JPanel(GridBagLayout()) {

    companion object {
        private val NO_RECENT_FILES_PLACEHOLDER = UrlAssistantBundle.message("missing.url.overview.no.recent.files")
    }

    private val recentCsvState = RecentCsvPersistentState.getInstance(project)
    /**
     * Set only while updateComboBoxModel swaps the model, so the combo box listener can tell
     * programmatic changes from user picks.
     */
    private var isUpdatingComboBox: Boolean = false

    // Recent CSV files ComboBox
    private val recentCsvComboBox = ComboBox<String>().apply {
        // Shows each entry as its raw path text.
        renderer = object : SimpleListCellRenderer<String>() {
            override fun customize(
                list: JList<out String>,
                value: String?,
                index: Int,
                selected: Boolean,
                hasFocus: Boolean
            ) {
                text = value
            }
        }
    }

    init {
        // Load existing recent files and clean up stale ones
        recentCsvState.cleanUpStaleFiles()
        // Pruning runs before the model is built, so missing files never appear in the initial
        // list.
        updateComboBoxModel()
        
        // Load the most recent file if available
        if (recentCsvFiles.isNotEmpty()) {
            // Index 0 is treated as the most recent path; if it no longer resolves to a file,
            // nothing is loaded.
            val mostRecentFile = recentCsvFiles[0]
            LocalFileSystem.getInstance().findFileByPath(mostRecentFile)?.let { file ->
                scope.launch {
                    overviewModel.loadCsv(file)
                }
            }
        }

        // Button for importing new CSV
        val importCsvButton = JButton(UrlAssistantBundle.message("missing.url.overview.import.csv")).apply {
            addActionListener {
                // The flags allow picking files only: no folders, no jars and no multiple
                // selection.
                val descriptor = FileChooserDescriptor(true, false, false, false, false, false)
                    .withTitle(UrlAssistantBundle.message("missing.url.overview.select.csv.file"))
                    .withExtensionFilter(UrlAssistantBundle.message("missing.url.overview.csv.files"), "csv", "CSV")
                    .withHideIgnored(false)

                // chooseFile returns null when the dialog is cancelled, and then nothing happens.
                val file = FileChooser.chooseFile(descriptor, project, null)
                if (file != null) {
                    loadAndSelectCsvFile(file)
                }
            }
        }

        // ComboBox listener - loads file immediately on selection
        recentCsvComboBox.addActionListener {
            // Skip if we're updating the ComboBox programmatically
            if (isUpdatingComboBox) return@addActionListener

            // A null or non-String selection ends the handler.
            val selectedItem = recentCsvComboBox.selectedItem as? String ?: return@addActionListener

            // Ignore if it's the placeholder text for empty list
            if (selectedItem == NO_RECENT_FILES_PLACEHOLDER) return@addActionListener

            // Find the file by path and load immediately
            val virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByPath(selectedItem)
            // The refresh lets files created on disk since the last scan be found; a null result
            // or a missing file leads to the error branch.
            if (virtualFile?.exists() == true) {
                loadAndSelectCsvFile(virtualFile)
            } else {
                Messages.showErrorDialog(
                    project,
                    UrlAssistantBundle.message("missing.url.overview.file.not.found", selectedItem),
                    UrlAssistantBundle.message("missing.url.overview.import.error")
                )
                // After the error, stale paths are dropped and the model is rebuilt, so the
                // missing entry disappears from the list.
                recentCsvState.cleanUpStaleFiles()
                updateComboBoxModel()
            }
        }

        // ComboBox
        recentCsvComboBox.preferredSize = Dimension(300, recentCsvComboBox.preferredSize.height)

        val gbcCombo = GridBagConstraints().apply {
            gridx = 0
            // The combo box and the filler both take weight 1.0 while the button takes 0, so extra
            // width is split evenly: 200 spare pixels give each of them 100.
            weightx = 1.0
            fill = GridBagConstraints.HORIZONTAL
            insets = JBUI.insets(5)
        }
        add(recentCsvComboBox, gbcCombo)

        // Button
        val gbcButton = GridBagConstraints().apply {
            gridx = 1
            weightx = 0.0
            insets = JBUI.insets(5)
        }
        add(importCsvButton, gbcButton)

        // Add a filler to push things to the left
        val gbcFiller = GridBagConstraints().apply {
            gridx = 2
            weightx = 1.0
            fill = GridBagConstraints.HORIZONTAL
        }
        add(JPanel(), gbcFiller)
    }

    private val recentCsvFiles: List<String>
        get() = recentCsvState.getRecentCsvFiles()

    /**
     * Records the file as most recent, selects it in the combo box, then parses it asynchronously
     * on the EDT so the dialogs and the model update run on the UI thread.
     */
    private fun loadAndSelectCsvFile(file: VirtualFile) {
        val absolutePath = file.path
        // The path is stored before the rebuild so that it is already in the list when
        // updateComboBoxModel selects it.
        recentCsvState.addRecentFile(absolutePath)
        updateComboBoxModel(absolutePath)

        // Load the file into the model
        scope.launch(Dispatchers.EDT) {
            // The three results shown each end the load; only Success changes the overview's
            // source.
            when (val result = overviewModel.loadCsv(file)) {
                is CsvParseResult.Success -> {
                    // Success, set the current source
                    overviewModel.currentSource = UrlSourceType.CSV
                }

                // Nothing in this branch changes currentSource.
                CsvParseResult.FileTooLarge -> {
                    Messages.showErrorDialog(
                        project,
                        UrlAssistantBundle.message("missing.url.overview.file.too.large"),
                        UrlAssistantBundle.message("missing.url.overview.import.error")
                    )
                }

                // Nothing in this branch changes currentSource either.
                CsvParseResult.ColumnNotFound -> {
                    Messages.showErrorDialog(
                        project,
                        UrlAssistantBundle.message("missing.url.overview.no.url.column"),
                        UrlAssistantBundle.message("missing.url.overview.import.error")
                    )
                }
            }
        }
    }

    /**
     * Rebuilds the model from the persisted list, selecting selectPath when one is given and the
     * first entry otherwise.
     */
    private fun updateComboBoxModel(selectPath: String? = null) {
        isUpdatingComboBox = true
        if (recentCsvFiles.isEmpty()) {
            // An empty list shows a single placeholder entry and disables the box, and the
            // listener ignores that placeholder.
            recentCsvComboBox.model = DefaultComboBoxModel(arrayOf(NO_RECENT_FILES_PLACEHOLDER))
            recentCsvComboBox.isEnabled = false
        } else {
            recentCsvComboBox.model = DefaultComboBoxModel(recentCsvFiles.toTypedArray())
            recentCsvComboBox.isEnabled = true
            if (selectPath != null) {
                recentCsvComboBox.selectedItem = selectPath
            } else {
                recentCsvComboBox.selectedIndex = 0
            }
        }
        // Cleared at the end so later user selections reach the listener again.
        isUpdatingComboBox = false
    }
}
