/*
 * Shows missing URLs from tableModel.missingUrls in a table whose action column is the
 * ARROW_BUTTON ordinal; performAction opens either the first matched link's details or the
 * create-app-link flow. The table is registered under overviewParent, so it is disposed together
 * with that overview.
 */
package com.google.urlassistant.ui.tables

import com.android.annotations.concurrency.UiThread
import com.google.urlassistant.ui.MissingUrlOverview
import com.google.urlassistant.ui.UrlAssistantSidePanel
import com.google.urlassistant.ui.actions.UrlAssistantActionsInternal
import com.google.urlassistant.ui.models.MissingUrlColumnConfig
import com.google.urlassistant.ui.models.MissingUrlOverviewModel
import com.google.urlassistant.ui.models.MissingUrlOverviewTableModel
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer

/** Presentation of all URLs not yet registered as app link. */
@UiThread
internal class MissingUrlOverviewTable(
  private val project: Project,
  private val rootComponent: UrlAssistantSidePanel,
  private val overviewModel: MissingUrlOverviewModel,
  private val tableModel: MissingUrlOverviewTableModel,
  private val overviewParent: MissingUrlOverview,
  private val actions: UrlAssistantActionsInternal = UrlAssistantActionsInternal.getInstance(),
) : BaseOverviewTable<MissingUrlColumnConfig>(
  tableModel,
  overviewModel,
  MissingUrlColumnConfig::class.java,
), Disposable {

  override val actionColumnIndex: Int = MissingUrlColumnConfig.ARROW_BUTTON.ordinal

  init {
    // Runs at construction, so the table's lifetime is tied to overviewParent from the start.
    Disposer.register(overviewParent, this)
  }

  override fun performAction(rowIndex: Int) {
    // An out-of-range row does nothing; for example, rowIndex 5 with three missing URLs gives null
    // and returns.
    val urlInfo = tableModel.missingUrls.getOrNull(rowIndex) ?: return
    // Only the first matched link is opened when several match.
    val matchingLink = urlInfo.matchedLinks.firstOrNull()
    if (matchingLink != null) {
      actions.openLinkDetails(project, rootComponent, matchingLink)
    } else {
      actions.openCreateAppLinkFlow(project, rootComponent)
    }
  }

  /**
   * Nothing to release; the method exists for the Disposer registration above.
   */
  override fun dispose() {}
}
