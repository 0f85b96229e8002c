package com.google.urlassistant.ui.actions

import com.android.annotations.concurrency.UiThread
import com.google.urlassistant.ui.UrlAssistantSidePanel
import com.intellij.openapi.project.Project

/** Handles actions that can be triggered from widgets within the UI. */
interface UrlAssistantActions {
  /** Opens a panel with a flow to add a new link to the development project. */
  @UiThread
  fun openCreateAppLinkFlow(
    project: Project,
    sidePanelParent: UrlAssistantSidePanel,
  )

  @UiThread
  fun openNewCreateAppLinkFlow(
    project: Project,
    sidePanelParent: UrlAssistantSidePanel,
  )

  @UiThread
  fun openDalGenerator(project: Project)

  companion object {
    // Stored as the internal interface so that UrlAssistantActionsInternal.getInstance can
    // downcast the same object returned here.
    private val INSTANCE: UrlAssistantActionsInternal = UrlAssistantActionsImpl()

    fun getInstance(): UrlAssistantActions = INSTANCE
  }
}
