/*
 * Defines an extension point through which AI-backed app link features are plugged in: callers
 * look up registered implementations by EP_NAME and call them, and the nullable component
 * factories let an implementation supply no UI.
 */
package com.google.urlassistant.ui

import com.google.urlassistant.ActivityData
import com.intellij.openapi.Disposable
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

import javax.swing.JComponent

import kotlin.jvm.JvmField

interface AiCodeHandler {
    fun showImplementAppLogicDialog(project: Project)

    fun addDeepLinkLogic(project: Project, selectedActivityData: ActivityData, sampleUrl: String): Boolean

    fun openNewCreateAppLinkFlow(project: Project, sidePanelParent: UrlAssistantSidePanel)

    fun createOverviewTooltip(project: Project): JComponent?

    fun createTutorialBanner(project: Project, parentDisposable: Disposable, componentToFocusOnClose: JComponent): JComponent?

    companion object {
        // JvmField exposes EP_NAME as a static field, so Java callers read it directly without
        // going through the Companion.
        @JvmField
        val EP_NAME: ExtensionPointName<AiCodeHandler> = ExtensionPointName.create("com.google.urlassistant.aiCodeHandler")
    }
}
