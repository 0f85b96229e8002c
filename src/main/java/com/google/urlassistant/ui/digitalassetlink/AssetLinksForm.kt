/*
 * Generates a site's assetlinks.json while the user types. Every edit to the three fields calls
 * update, which either prompts for the missing values or shows where to host the file along with
 * the JSON from assetLinksJson. The values go into the JSON as typed, apart from trimming.
 */
package com.google.urlassistant.ui.digitalassetlink

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.urlassistant.util.UrlAssistantBundle
import com.intellij.ui.components.JBScrollPane
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextArea
import javax.swing.JTextField
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener

/** The assetlinks.json that lets the app handle all URLs of the site, as a web host serves it. */
fun assetLinksJson(packageName: String, sha256Fingerprint: String): String {
  // For example, package com.example.app with fingerprint AB:CD gives a one-element array. Its
  // statement has relation delegate_permission/common.handle_all_urls and a target naming
  // namespace android_app, that package and [AB:CD].
  val target = JsonObject().apply {
    addProperty("namespace", "android_app")
    addProperty("package_name", packageName)
    add("sha256_cert_fingerprints", JsonArray().apply { add(sha256Fingerprint) })
  }
  val statement = JsonObject().apply {
    add("relation", JsonArray().apply { add("delegate_permission/common.handle_all_urls") })
    add("target", target)
  }
  // Gson pretty-prints the JSON with its default HTML escaping.
  return GsonBuilder().setPrettyPrinting().create().toJson(JsonArray().apply { add(statement) })
}

/** The generator's form: domain, application ID and fingerprint, and the file to host. */
class AssetLinksForm : JPanel(BorderLayout(0, 8)) {
  private val domain = JTextField(24)
  private val applicationId = JTextField(24)
  private val fingerprint = JTextField(24)
  private val location = JLabel()
  private val output = JTextArea(12, 50).apply { isEditable = false }

  init {
    val fieldsPanel = JPanel(GridBagLayout())
    // Each pair joins a bundle key for the label with its field, and the list index becomes the
    // grid row.
    val fields = listOf("dal.domain" to domain, "dal.application.id" to applicationId, "dal.fingerprint" to fingerprint)
    fields.forEachIndexed { y, (key, field) ->
      fieldsPanel.add(JLabel(UrlAssistantBundle.message(key)), constraints(0, y))
      // Labels sit in column 0, and fields in column 1 take all spare width.
      fieldsPanel.add(field, constraints(1, y).apply { weightx = 1.0 })
      // Every kind of document change recomputes the form.
      field.document.addDocumentListener(object : DocumentListener {
        override fun insertUpdate(e: DocumentEvent) = update()
        override fun removeUpdate(e: DocumentEvent) = update()
        override fun changedUpdate(e: DocumentEvent) = update()
      })
    }
    add(fieldsPanel, BorderLayout.NORTH)
    add(location, BorderLayout.CENTER)
    add(JBScrollPane(output), BorderLayout.SOUTH)
    // The first call shows the prompt before anything is typed.
    update()
  }

  private fun constraints(x: Int, y: Int) =
    GridBagConstraints().apply {
      gridx = x
      gridy = y
      fill = GridBagConstraints.HORIZONTAL
      anchor = GridBagConstraints.WEST
      insets = JBUI.insets(4)
    }

  private fun update() {
    // Values are trimmed, so whitespace alone counts as empty.
    val values = listOf(domain, applicationId, fingerprint).map { it.text.trim() }
    if (values.any { it.isEmpty() }) {
      location.text = UrlAssistantBundle.message("dal.fill.all.fields")
      output.text = ""
    } else {
      // The domain appears only in the hosting hint, not in the JSON.
      location.text = UrlAssistantBundle.message("dal.host.at", values[0])
      output.text = assetLinksJson(values[1], values[2])
      // Moving the caret to the start scrolls the output back to its top.
      output.caretPosition = 0
    }
  }
}
