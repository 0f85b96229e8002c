package com.google.urlassistant.util

import com.android.ide.common.resources.sampledata.CSVReader
import com.intellij.openapi.vfs.VirtualFile
import java.nio.charset.StandardCharsets

internal object CsvUrlParser {

  private const val MAX_URLS = 1000
  private const val MAX_URL_LENGTH = 2048
  private const val MAX_FILE_SIZE = 10 * 1024 * 1024 // 10MB limit

  fun parseUrlsFromCsv(file: VirtualFile): CsvParseResult {
    // Check file size before reading
    if (file.length > MAX_FILE_SIZE) {
      return CsvParseResult.FileTooLarge
    }

    return file.inputStream.reader(StandardCharsets.UTF_8).use { reader ->
      val csvReader = CSVReader(reader)
      // A file with no header row counts as success with no URLs, not as ColumnNotFound.
      val header = csvReader.readNext() ?: return CsvParseResult.Success(emptyList())

      // Candidate columns in order of priority
      val potentialColumns =
        arrayOf(
          header.indexOfFirst { it.trim().equals("url", ignoreCase = true) },
          header.indexOfFirst { it.trim().endsWith("url", ignoreCase = true) },
          header.indexOfFirst { it.contains("url", ignoreCase = true) },
        )

      // An exact "url" header wins over a suffix match, which wins over a substring match. For
      // example, with headers ["image_url", "url"] this picks index 1.
      val urlColumnIndex = potentialColumns.firstOrNull { it != -1 }

      if (urlColumnIndex == null) {
        return CsvParseResult.ColumnNotFound
      }

      // Blank or missing cells are skipped and don't count toward MAX_URLS. Long values are cut to
      // MAX_URL_LENGTH characters, not dropped. Reading stops once MAX_URLS URLs are collected.
      generateSequence { csvReader.readNext() }
        .mapNotNull { columns ->
          columns.getOrNull(urlColumnIndex)?.trim()?.takeIf { it.isNotEmpty() }?.take(MAX_URL_LENGTH)
        }
        .take(MAX_URLS)
        .toList()
        .let { CsvParseResult.Success(it) }
    }
  }
}
