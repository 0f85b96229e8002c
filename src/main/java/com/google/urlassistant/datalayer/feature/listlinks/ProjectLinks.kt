/*
 * Finds the app links declared in a project's manifests for the overview table. Each call walks
 * the project folder, parses every AndroidManifest.xml with DOM, and expands each intent filter's
 * data elements into LinkInfo rows. Nothing is cached, and a parse error propagates out of the
 * call.
 */
package com.google.urlassistant.datalayer.feature.listlinks

import com.google.urlassistant.ActivityData
import com.intellij.openapi.project.Project
import java.io.File
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element

private val PATH_ATTRIBUTES = listOf("path", "pathPrefix", "pathPattern")

/**
 * Returns only direct element children with exactly this tag name.
 */
private fun Element.children(tag: String): List<Element> =
  (0 until childNodes.length).mapNotNull { childNodes.item(it) as? Element }.filter { it.tagName == tag }

/**
 * DOM returns an empty string for an absent attribute, which becomes null here. The prefixed name
 * is matched literally.
 */
private fun Element.android(name: String): String? = getAttribute("android:$name").ifEmpty { null }

/**
 * Lists the app links that the AndroidManifest.xml files under the project folder declare, build
 * output and hidden folders skipped: in each intent filter of an activity or activity alias, its
 * data elements combined as schemes × hosts × paths.
 */
fun listProjectLinks(project: Project): List<LinkInfo> {
  // A project without a base path has no links.
  val root = project.basePath?.let(::File) ?: return emptyList()
  // Does not descend into hidden folders or folders named build. The root itself is always
  // entered.
  val manifests = root.walk()
    .onEnter { it == root || (!it.name.startsWith(".") && it.name != "build") }
    .filter { it.name == "AndroidManifest.xml" }
  return manifests.toList().flatMap { manifest ->
    val document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(manifest)
    val application = document.documentElement.children("application")
    application.flatMap { it.children("activity") + it.children("activity-alias") }.flatMap { activity ->
      val activityData = ActivityData(activity.android("name").orEmpty())
      activity.children("intent-filter").flatMap { filter ->
        val data = filter.children("data")
        val schemes = data.mapNotNull { it.android("scheme") }
        val hosts = data.mapNotNull { it.android("host") }
        // Collects (attribute, value) pairs from all data elements of the filter, so data elements
        // combine across the filter.
        val paths = data.flatMap { d -> PATH_ATTRIBUTES.mapNotNull { a -> d.android(a)?.let { a to it } } }
        // For example, 2 schemes, 1 host and 3 paths give 6 links. A filter with no paths gives
        // one link per scheme and host, and one with no scheme or no host gives none.
        schemes.flatMap { scheme ->
          hosts.flatMap { host ->
            paths.ifEmpty { listOf(null) }.map { path ->
              val value = { attribute: String -> path?.second?.takeIf { path.first == attribute } }
              LinkInfo(activityData, scheme, host, value("path"), value("pathPrefix"), value("pathPattern"))
            }
          }
        }
      }
    }
  }
}
