package com.google.urlassistant.ui.models

import com.google.urlassistant.datalayer.feature.listlinks.LinkInfo
import com.google.urlassistant.ui.UrlAssistantSidePanel
import com.intellij.openapi.project.Project

/** What the link details screen shows. */
class AppLinkDetailModel(project: Project, sidePanelParent: UrlAssistantSidePanel, val linkInfo: LinkInfo)
