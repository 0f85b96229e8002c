/*
 * Builds the side-panel page that lists ways to set up an app link as stacked instruction cards,
 * with separators between them, under a back button and a description. The cards can offer
 * AI-generated logic, website association and link testing. Each card's button first logs a usage
 * event with its own source and the OPENED state, then opens the matching tool for the same
 * project. The AI card shows only when a feature flag is on and at least one AiCodeHandler
 * extension is registered. The DSL panel is wrapped in a borderless scroll pane that fills the
 * center of the BorderLayout.
 */
package com.google.urlassistant.ui

import com.android.tools.idea.flags.StudioFlags
import com.google.urlassistant.actions.OpenTestAppLinkPanelAction
import com.google.urlassistant.ui.actions.UrlAssistantActions
import com.google.urlassistant.util.UrlAssistantBundle
import com.google.urlassistant.util.UsageTrackerUtils
import com.google.wireless.android.sdk.stats.AppLinksAssistantEvent
import com.intellij.openapi.project.Project
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil

import icons.StudioIcons

import java.awt.BorderLayout

import javax.swing.JPanel
import javax.swing.JSeparator

class CreateAppLink(project: Project, sidePanelParent: UrlAssistantSidePanel) :
    JPanel(BorderLayout()) {
    init {
        background = UIUtil.getPanelBackground()
        // Both checks matter: with the flag on but no extension registered, firstOrNull in the AI
        // callback would yield null and the button would do nothing.
        val isAiEnabled =
            StudioFlags.GEMINI_ADD_LOGIC_FOR_A_NEW_LINK.get() && AiCodeHandler.EP_NAME.hasAnyExtensions()

        val content = panel {
            // The back button row is built from sidePanelParent, so this page depends on the side
            // panel that hosts it.
            row { cell(UiUtils.createBackButtonRow(sidePanelParent)) }.bottomGap(BottomGap.MEDIUM)

            row {
                cell(
                    UiUtils.createReadOnlyTextPane(
                        UrlAssistantBundle.message("create.applink.description"),
                        fontColor = UIUtil.getLabelForeground(),
                    )
                )
                    .align(AlignX.FILL)
            }
                .bottomGap(BottomGap.MEDIUM)

            // When this is false, both the AI card and its trailing separator are skipped, so the
            // website card follows the description directly with no stray separator.
            if (isAiEnabled) {
                row {
                    cell(
                        UiUtils.createInstructionCard(
                            mainIcon = StudioIcons.StudioBot.ASK,
                            title = UrlAssistantBundle.message("create.applink.use.ai.title"),
                            description =
                            UrlAssistantBundle.message("create.applink.use.ai.description"),
                            isRecommended = true,
                            actionButtonText =
                            UrlAssistantBundle.message("create.applink.use.ai.button"),
                            actionCallback = {
                                UsageTrackerUtils.log(project) {
                                    // The event is logged before the handler lookup, so an OPENED
                                    // event is recorded even if no handler ends up showing a
                                    // dialog.
                                    it.setEventSource(
                                        AppLinksAssistantEvent.EventSource.CODE_INSERT_DIALOG_V2
                                    )
                                        .setEventState(AppLinksAssistantEvent.EventState.OPENED)
                                }
                                AiCodeHandler.EP_NAME.extensionList.firstOrNull()?.showImplementAppLogicDialog(project)
                            },
                        )
                    )
                        .align(AlignX.FILL)
                }.bottomGap(BottomGap.SMALL)

                row { cell(JSeparator()).align(AlignX.FILL) }.bottomGap(BottomGap.SMALL)
            }

            row {
                cell(
                    UiUtils.createInstructionCard(
                        mainIcon = StudioIcons.Shell.Menu.NETWORK_INSPECTOR,
                        title = UrlAssistantBundle.message("create.applink.associate.website.title"),
                        description =
                        UrlAssistantBundle.message("create.applink.associate.website.description"),
                        actionButtonText =
                        UrlAssistantBundle.message("create.applink.associate.website.button"),
                        actionCallback = {
                            UsageTrackerUtils.log(project) {
                                // Each card logs a distinct event source, so usage data shows
                                // which tool was opened from this page.
                                it.setEventSource(AppLinksAssistantEvent.EventSource.DAL_PANEL)
                                    .setEventState(AppLinksAssistantEvent.EventState.OPENED)
                            }
                            UrlAssistantActions.getInstance().openDalGenerator(project)
                        },
                    )
                )
                    .align(AlignX.FILL)
            }
                .bottomGap(BottomGap.SMALL)

            row { cell(JSeparator()).align(AlignX.FILL) }.bottomGap(BottomGap.SMALL)

            row {
                cell(
                    UiUtils.createInstructionCard(
                        mainIcon = StudioIcons.Compose.Toolbar.RUN_ON_DEVICE,
                        title = UrlAssistantBundle.message("create.applink.test.title"),
                        description = UrlAssistantBundle.message("create.applink.test.description"),
                        actionButtonText = UrlAssistantBundle.message("create.applink.test.button"),
                        actionCallback = {
                            UsageTrackerUtils.log(project) {
                                it.setEventSource(AppLinksAssistantEvent.EventSource.APP_LINKS_TEST_PANEL)
                                    .setEventState(AppLinksAssistantEvent.EventState.OPENED)
                            }
                            OpenTestAppLinkPanelAction().handleAction(project)
                        },
                    )
                )
                    .align(AlignX.FILL)
            }
        }

        // The DSL panel does not inherit the outer background, so it is set again here; the
        // 16-pixel empty border is the page's only padding.
        content.background = UIUtil.getPanelBackground()
        content.border = JBUI.Borders.empty(16)

        val scrollPane =
            JBScrollPane(content).apply {
                // Clearing the scroll pane's default border keeps the content's own padding as the
                // only inset.
                border = JBUI.Borders.empty()
                // Only vertical scrolling is offered; content wider than the viewport is cut off
                // rather than scrolled sideways.
                horizontalScrollBarPolicy = JBScrollPane.HORIZONTAL_SCROLLBAR_NEVER
            }

        add(scrollPane, BorderLayout.CENTER)
    }
}
