/*
 * Keys the model's URL lists. CSV is the source shown first.
 */
package com.google.urlassistant.ui

/** Where the URLs in the overview come from. */
enum class UrlSourceType {
  CSV,
  MANUAL,
}
