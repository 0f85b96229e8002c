/*
 * Holds one declared app link and answers whether a URL falls under it. A path, then a prefix,
 * then a pattern take precedence in that order, both in urlPattern and in matches.
 */
package com.google.urlassistant.datalayer.feature.listlinks

import com.google.urlassistant.ActivityData
import java.net.URI

/** One app link that the project declares; at most one of the path attributes is set. */
data class LinkInfo(
  val activity: ActivityData,
  val scheme: String,
  val host: String,
  val path: String? = null,
  val pathPrefix: String? = null,
  val pathPattern: String? = null,
) {
  val urlPattern: String
    get() = "$scheme://$host" + (path ?: pathPrefix?.let { "$it*" } ?: pathPattern ?: "/*")

  fun matches(url: String): Boolean {
    val uri = parseUrl(url) ?: return false
    // Scheme and host compare case-insensitively, while the path comparisons below are
    // case-sensitive.
    if (!uri.scheme.equals(scheme, ignoreCase = true) || !uri.host.equals(host, ignoreCase = true)) return false
    val urlPath = uri.path.orEmpty()
    return when {
      path != null -> urlPath == path
      pathPrefix != null -> urlPath.startsWith(pathPrefix)
      // The regex is non-null whenever pathPattern is set, and matches requires the whole path to
      // match.
      pathPattern != null -> pathRegex!!.matches(urlPath)
      else -> true
    }
  }

  /** In a path pattern, ".*" matches any run of characters and "." any one character. */
  private val pathRegex by lazy {
    // Splits on ".*", then on ".", quotes each literal piece and rejoins them, so only those two
    // stay special. For example, "/item/.*" becomes a quoted "/item/" followed by ".*".
    pathPattern?.let { pattern ->
      Regex(pattern.split(".*").joinToString(".*") { part -> part.split('.').joinToString(".") { Regex.escape(it) } })
    }
  }
}

/** Returns the URL as a URI with a scheme and a host, or null when it is malformed. */
fun parseUrl(url: String): URI? =
  runCatching { URI(url.trim()) }.getOrNull()?.takeIf { it.scheme != null && it.host != null }
