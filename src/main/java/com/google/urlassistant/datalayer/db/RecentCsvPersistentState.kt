/*
 * Keeps a project's most recently imported CSV paths, newest first, with no duplicates and at most
 * five. The platform saves it by calling getState and restores it with loadState into
 * urlAssistant.xml.
 */
package com.google.urlassistant.datalayer.db

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.project.Project
import java.io.File

/** The CSV files imported in the project, newest first. */
@Service(Service.Level.PROJECT)
@State(name = "UrlAssistantRecentCsvFiles", storages = [Storage("urlAssistant.xml")])
class RecentCsvPersistentState : PersistentStateComponent<RecentCsvPersistentState.RecentFiles> {
  /**
   * Kept as a plain class with a mutable var so the platform's serializer can read and fill it.
   */
  class RecentFiles {
    var paths: MutableList<String> = mutableListOf()
  }

  private var recentFiles = RecentFiles()

  override fun getState() = recentFiles

  override fun loadState(state: RecentFiles) {
    recentFiles = state
  }

  /**
   * Returns a copy, so callers cannot change the stored list.
   */
  fun getRecentCsvFiles(): List<String> = recentFiles.paths.toList()

  /**
   * Moves or inserts the path at the front and drops the oldest. For example, [a,b,c,d,e] plus c
   * gives [c,a,b,d,e], and then plus f gives [f,c,a,b,d].
   */
  fun addRecentFile(path: String) {
    recentFiles.paths.remove(path)
    recentFiles.paths.add(0, path)
    while (recentFiles.paths.size > MAX_RECENT_FILES) recentFiles.paths.removeAt(recentFiles.paths.lastIndex)
  }

  fun cleanUpStaleFiles() {
    // Checks each path on the local file system and only removes entries.
    recentFiles.paths.removeIf { !File(it).exists() }
  }

  companion object {
    private const val MAX_RECENT_FILES = 5

    fun getInstance(project: Project): RecentCsvPersistentState = project.getService(RecentCsvPersistentState::class.java)
  }
}
