package com.google.urlassistant.ui.actions

import com.android.annotations.concurrency.UiThread
import com.google.urlassistant.datalayer.feature.listlinks.LinkInfo
import com.google.urlassistant.ui.UrlAssistantSidePanel
import com.intellij.openapi.project.Project

interface UrlAssistantActionsInternal : UrlAssistantActions {
  /** Update the side panel so as to display the details about the supplied app link. */
  @UiThread fun openLinkDetails(project: Project, sidePanelParent: UrlAssistantSidePanel, linkInfo: LinkInfo)

  companion object {
    // This cast holds because UrlAssistantActions stores a UrlAssistantActionsImpl typed as this
    // interface.
    fun getInstance(): UrlAssistantActionsInternal {
      return UrlAssistantActions.getInstance() as UrlAssistantActionsInternal
    }
  }
}
