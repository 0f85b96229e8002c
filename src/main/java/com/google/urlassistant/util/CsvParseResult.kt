/*
 * The outcome of a CSV parse. Only Success carries URLs.
 */
package com.google.urlassistant.util

sealed interface CsvParseResult {
  data class Success(val urls: List<String>) : CsvParseResult

  data object FileTooLarge : CsvParseResult

  data object ColumnNotFound : CsvParseResult
}
