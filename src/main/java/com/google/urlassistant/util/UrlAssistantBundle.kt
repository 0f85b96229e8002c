/*
 * Formats a bundle text with MessageFormat placeholders such as {0}. An unknown key throws
 * MissingResourceException.
 */
package com.google.urlassistant.util

import java.text.MessageFormat
import java.util.ResourceBundle

/** The texts shown to the user, from messages/UrlAssistantBundle.properties. */
object UrlAssistantBundle {
  private val bundle = ResourceBundle.getBundle("messages.UrlAssistantBundle")

  fun message(key: String, vararg params: Any): String = MessageFormat.format(bundle.getString(key), *params)
}
