/*
 * Opens the URL assistant's screens: the link-creation tutorial in the side panel, a link's detail
 * view, and the website-association generator. The newer creation flow hands off to the first
 * registered AI code handler and falls back to the tutorial flow when none is registered. The
 * tutorial flow stacks a back-button row, an optional AI banner and the tutorial panel in one
 * grid, then replaces the side panel's content with it. The generator opens either the
 * single-domain screen or, when that flag is off, an editor tab hosting the legacy window.
 */
package com.google.urlassistant.ui.actions

import com.android.annotations.concurrency.UiThread
import com.android.tools.idea.assistant.AssistSidePanel
import com.android.tools.idea.flags.StudioFlags
import com.google.urlassistant.datalayer.feature.listlinks.LinkInfo
import com.google.urlassistant.editor.UrlAssistantVirtualFile
import com.google.urlassistant.ui.AiCodeHandler
import com.google.urlassistant.ui.AppLinkDetail
import com.google.urlassistant.ui.DigitalAssetLinkWindowLegacy
import com.google.urlassistant.ui.UiUtils
import com.google.urlassistant.ui.UrlAssistantSidePanel
import com.google.urlassistant.ui.digitalassetlink.AddSingleDomainJson
import com.google.urlassistant.ui.models.AppLinkDetailModel
import com.google.urlassistant.util.UrlAssistantBundle
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import java.awt.GridBagLayout
import javax.swing.JPanel

/** Implementation of [UrlAssistantActions]. */
internal class UrlAssistantActionsImpl : UrlAssistantActionsInternal {
  @UiThread
  override fun openCreateAppLinkFlow(project: Project, sidePanelParent: UrlAssistantSidePanel) {
    val tutorialPanel = AssistSidePanel(project)
    tutorialPanel.showBundle(UrlAssistantBundle.message("url.assistant.open.action.id"))

    // Compose new panel containing the tutorial panel and a back button.
    val panel = JPanel(GridBagLayout())
    // Row counter for the grid: the back button takes row 0 and an optional banner takes row 1, so
    // the tutorial lands on row 1 without a banner and row 2 with one.
    var y = 0
    panel.add(
      UiUtils.createBackButtonRow(sidePanelParent),
      UiUtils.createConstraintsForRow(y++),
    )

    // A banner row is added only when the flag is on, a handler exists and it returns a non-null
    // banner; otherwise y is not advanced.
    if (StudioFlags.GEMINI_ADD_LOGIC_FOR_A_NEW_LINK.get()) {
      // Try to create a banner for AI-powered code generation
      AiCodeHandler.EP_NAME.extensionList.firstOrNull()
        ?.let { handler -> handler.createTutorialBanner(project, sidePanelParent, tutorialPanel) }
        ?.let { banner -> panel.add(banner, UiUtils.createConstraintsForRow(y++)) }
    }

    // The tutorial goes last, on the first row after any banner, and y is not incremented because
    // nothing follows it.
    panel.add(tutorialPanel, UiUtils.createConstraintsForExpander(y))

    sidePanelParent.setContent(panel)
  }

  @UiThread
  override fun openNewCreateAppLinkFlow(
    project: Project,
    sidePanelParent: UrlAssistantSidePanel,
  ) {
    // Try to find an AI code handler and delegate to it
    val aiHandler = AiCodeHandler.EP_NAME.extensionList.firstOrNull()

    // Only the first handler in the extension list is consulted; any others are ignored.
    if (aiHandler != null) {
      aiHandler.openNewCreateAppLinkFlow(project, sidePanelParent)
    } else {
      // Fallback to the original implementation if no handler is available
      openCreateAppLinkFlow(project, sidePanelParent)
    }
  }

  @UiThread
  override fun openLinkDetails(
    project: Project,
    sidePanelParent: UrlAssistantSidePanel,
    linkInfo: LinkInfo,
  ) {
    // Compose panel containing the relevant app link detail content
    sidePanelParent.setContent(
      AppLinkDetail(project, sidePanelParent, AppLinkDetailModel(project, sidePanelParent, linkInfo))
    )
  }

  @UiThread
  override fun openDalGenerator(project: Project) {
    // With the flag on, the single-domain screen opens and no legacy editor tab is created.
    if (StudioFlags.WEBSITE_ASSOCIATION_GENERATOR_V2.get()) {
      AddSingleDomainJson.open(project)
      return
    }

    val fileEditorManager = FileEditorManager.getInstance(project)
    val title = UrlAssistantBundle.message("dal.title")
    // The lambda receives the tab's window and builds the legacy asset-link content inside it.
    val file =
      UrlAssistantVirtualFile(project, title, isActionFile = true) { window ->
        DigitalAssetLinkWindowLegacy(project, window)
      }
    // checkNotNull turns a null result from openFile into an IllegalStateException.
    checkNotNull(fileEditorManager.openFile(file, true))
  }
}
