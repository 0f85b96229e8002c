/*
 * Each constant's position is its column index in the table model and table, so reordering the
 * constants reorders the columns.
 */
package com.google.urlassistant.ui.models

import com.google.urlassistant.util.UrlAssistantBundle

/** The overview table's columns in display order; each shows its header text. */
enum class MissingUrlColumnConfig(private val headerKey: String) {
  URL("missing.url.overview.column.url"),
  APP_LINK("missing.url.overview.column.app.link"),
  ARROW_BUTTON("missing.url.overview.column.arrow");

  override fun toString() = UrlAssistantBundle.message(headerKey)
}
