/*
 * Holds one URL list per source and the source on show. Every change calls the listeners
 * synchronously, in the order they were added. loadCsv parses off the UI thread and then resumes
 * on its caller's dispatcher, where the map is updated and the listeners run.
 */
package com.google.urlassistant.ui.models

import com.google.urlassistant.ui.UrlSourceType
import com.google.urlassistant.util.CsvParseResult
import com.google.urlassistant.util.CsvUrlParser
import com.intellij.openapi.vfs.VirtualFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The URLs of each source and which source the overview shows; listeners hear of each change. */
class MissingUrlOverviewModel {
  /**
   * A source with no list yet reads as empty.
   */
  private val urlsBySource = mutableMapOf<UrlSourceType, List<String>>()
  private val listeners = mutableListOf<() -> Unit>()

  var currentSource = UrlSourceType.CSV
    set(value) {
      field = value
      fireChanged()
    }

  val currentUrls: List<String>
    get() = urlsBySource[currentSource].orEmpty()

  fun addListener(listener: () -> Unit) {
    listeners += listener
  }

  /** Parses [file] off the UI thread; on success its URLs become the CSV source's. */
  suspend fun loadCsv(file: VirtualFile): CsvParseResult {
    val result = withContext(Dispatchers.IO) { CsvUrlParser.parseUrlsFromCsv(file) }
    // A failed parse keeps the previous CSV URLs and notifies no one.
    if (result is CsvParseResult.Success) {
      urlsBySource[UrlSourceType.CSV] = result.urls
      fireChanged()
    }
    return result
  }

  fun addManualUrls(urls: List<String>) {
    // Appends to the existing manual URLs and keeps duplicates.
    urlsBySource[UrlSourceType.MANUAL] = urlsBySource[UrlSourceType.MANUAL].orEmpty() + urls
    fireChanged()
  }

  private fun fireChanged() = listeners.forEach { it() }
}
