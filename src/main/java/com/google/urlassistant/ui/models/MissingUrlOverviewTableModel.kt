/*
 * Turns the model's current URLs into table rows. On creation and on every model change it rescans
 * the project's app links, tests each URL against each link, and fires a full data change. The
 * cells are the URL, the first matching activity or the missing text, and an arrow.
 */
package com.google.urlassistant.ui.models

import com.google.urlassistant.datalayer.feature.listlinks.LinkInfo
import com.google.urlassistant.datalayer.feature.listlinks.listProjectLinks
import com.google.urlassistant.util.UrlAssistantBundle
import com.intellij.openapi.project.Project
import javax.swing.table.AbstractTableModel

/** A URL of the overview and the project's app links that it matches. */
data class MissingUrlInfo(val url: String, val matchedLinks: List<LinkInfo>)

/** The rows of the overview table: the current source's URLs, refreshed when the model changes. */
class MissingUrlOverviewTableModel(private val project: Project, private val overviewModel: MissingUrlOverviewModel) :
  AbstractTableModel() {
  /**
   * Readable by the table, but only refresh replaces it.
   */
  var missingUrls: List<MissingUrlInfo> = emptyList()
    private set

  init {
    overviewModel.addListener(::refresh)
    // The first refresh fills the rows before any change arrives.
    refresh()
  }

  private fun refresh() {
    // Walks and parses the manifests again on the calling thread, every time.
    val links = listProjectLinks(project)
    // Makes one matches call per URL and link pair, so n URLs and m links make n×m checks.
    missingUrls = overviewModel.currentUrls.map { url -> MissingUrlInfo(url, links.filter { it.matches(url) }) }
    fireTableDataChanged()
  }

  override fun getRowCount() = missingUrls.size

  override fun getColumnCount() = MissingUrlColumnConfig.entries.size

  override fun getValueAt(rowIndex: Int, columnIndex: Int): Any {
    val info = missingUrls[rowIndex]
    return when (MissingUrlColumnConfig.entries[columnIndex]) {
      MissingUrlColumnConfig.URL -> info.url
      MissingUrlColumnConfig.APP_LINK ->
        info.matchedLinks.firstOrNull()?.activity?.className ?: UrlAssistantBundle.message("missing.url.overview.missing")
      MissingUrlColumnConfig.ARROW_BUTTON -> "\u2192"
    }
  }
}
