/*
 * Drives the plug-in's Swing screens against a copy of src/test/resources/sample-project. It
 * covers the side panel's URL table, the create-link screen, the generator and URL test editors,
 * manifest link listing and CSV column choice. The tree, all and button helpers find widgets by
 * walking the component hierarchy, so tests need no handles into the screens. Each test gets a new
 * temp folder and project. tearDown disposes that project, which unregisters extensions registered
 * against it, and clears the flag property so no test inherits the AI flag. Work that the panel
 * posts to the event thread is awaited with waitUntil.
 */
package com.google.urlassistant

import com.android.tools.analytics.UsageTracker
import com.android.tools.idea.assistant.AssistSidePanel
import com.google.gson.JsonParser
import com.google.urlassistant.actions.OpenTestAppLinkPanelAction
import com.google.urlassistant.datalayer.db.RecentCsvPersistentState
import com.google.urlassistant.datalayer.feature.listlinks.LinkInfo
import com.google.urlassistant.datalayer.feature.listlinks.listProjectLinks
import com.google.urlassistant.ui.AiCodeHandler
import com.google.urlassistant.ui.AppLinkDetail
import com.google.urlassistant.ui.CreateAppLink
import com.google.urlassistant.ui.MissingUrlOverview
import com.google.urlassistant.ui.UrlAssistantSidePanel
import com.google.urlassistant.ui.actions.UrlAssistantActions
import com.google.urlassistant.util.CsvParseResult
import com.google.urlassistant.util.CsvUrlParser
import com.google.wireless.android.sdk.stats.AppLinksAssistantEvent.EventSource
import com.intellij.openapi.Disposable
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory
import java.awt.Component
import java.awt.Container
import java.awt.event.MouseEvent
import java.io.File
import java.io.RandomAccessFile
import javax.swing.JButton
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JTable
import javax.swing.JTextArea
import javax.swing.JTextField
import javax.swing.SwingUtilities
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assertions.fail
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import standin.loadPlugin

/**
 * Pre-order and depth first: a panel holding a label and then a button gives [panel, label,
 * button], and a non-container gives just itself.
 */
fun Component.tree(): List<Component> = listOf(this) + ((this as? Container)?.components?.flatMap { it.tree() } ?: emptyList())

/**
 * Subclasses of T are kept too, in tree order, so last() or destructuring picks by position in the
 * hierarchy.
 */
inline fun <reified T : Component> Component.all(): List<T> = tree().filterIsInstance<T>()

/**
 * single throws unless exactly one button in the subtree has this text, so a renamed or duplicated
 * button fails the test right here.
 */
fun Component.button(text: String) = all<JButton>().single { it.text == text }

class UrlAssistantTest {
  /**
   * JUnit makes a new empty folder for each test.
   */
  @TempDir lateinit var dir: File
  /**
   * Built on first use, so a test may write its own files into dir first; copyRecursively without
   * overwrite fails if a sample file of the same name is already there.
   */
  private val project by lazy {
    File("src/test/resources/sample-project").copyRecursively(dir)
    Project(dir.path).also(::loadPlugin)
  }
  /**
   * Names of the fake handler's calls, in the order they happened.
   */
  private val aiCalls = mutableListOf<String>()
  /**
   * Fake AI extension: it records the dialog and flow calls, adds no logic and gives no tooltip,
   * and its banner is a label whose text the tests look for.
   */
  private val handler = object : AiCodeHandler {
    override fun showImplementAppLogicDialog(project: Project) { aiCalls += "dialog" }
    override fun addDeepLinkLogic(project: Project, selectedActivityData: ActivityData, sampleUrl: String) = false
    override fun openNewCreateAppLinkFlow(project: Project, sidePanelParent: UrlAssistantSidePanel) { aiCalls += "flow" }
    override fun createOverviewTooltip(project: Project): JComponent? = null
    override fun createTutorialBanner(project: Project, parentDisposable: Disposable, componentToFocusOnClose: JComponent) =
      JLabel("AI banner")
  }

  @AfterEach
  fun tearDown() {
    // Reading project here builds it if the test never did; disposal runs the project's children
    // last first, which removes extensions registered against it.
    Disposer.dispose(project)
    // The stub flag reads this property, so clearing it turns the AI flag off for the next test.
    System.clearProperty("GEMINI_ADD_LOGIC_FOR_A_NEW_LINK")
  }

  private fun waitUntil(condition: () -> Boolean) {
    // At most 250 rounds of 20 ms, about five seconds; the empty invokeAndWait returns only after
    // events already queued on the event thread have run.
    repeat(250) {
      SwingUtilities.invokeAndWait {}
      if (condition()) return
      Thread.sleep(20)
    }
    fail<Unit>("timed out")
  }

  private fun openToolWindow(project: Project): UrlAssistantSidePanel {
    val toolWindow = ToolWindow()
    // single() fails unless the loaded plug-in registered exactly one tool-window factory.
    ExtensionPointName.create<ToolWindowFactory>("com.intellij.toolWindow").extensionList.single()
      .createToolWindowContent(project, toolWindow)
    return toolWindow.component.all<UrlAssistantSidePanel>().single()
  }

  private fun JTable.rows() = (0 until rowCount).map { "${getValueAt(it, 0)} ${getValueAt(it, 1)}" }

  /**
   * Sends one click straight to the table, at the centre of the row's column 2 cell, without going
   * through the event queue.
   */
  private fun JTable.clickArrow(row: Int) {
    val cell = getCellRect(row, 2, false)
    dispatchEvent(MouseEvent(this, MouseEvent.MOUSE_CLICKED, 0, 0, cell.centerX.toInt(), cell.centerY.toInt(), 1, false))
  }

  @Test
  fun recentCsvFilesLoadPruneAndSurviveReopening() {
    // 11 MiB of zero bytes, made by extending the empty file.
    val big = File(dir, "big.csv").apply { RandomAccessFile(this, "rw").use { it.setLength(11L * 1024 * 1024) } }
    val gone = File(dir, "gone.csv").apply { writeText("url\nhttps://gone.example.com/\n") }
    // Never written here, so it must come from the copied sample project.
    val urls = File(dir, "urls.csv")
    val state = RecentCsvPersistentState.getInstance(project)
    // Added oldest first; the asserts below show the list is kept newest first, so it becomes
    // [urls, gone, big].
    listOf(big, gone, urls).forEach { state.addRecentFile(it.path) }

    val overview = openToolWindow(project).all<MissingUrlOverview>().single()
    val table = overview.all<JTable>().single()
    val expected = listOf(
      "https://shop.example.com/products/shoes .ProductActivity",
      "https://shop.example.com/p/42/reviews .ProductActivity",
      "https://help.example.com/faq .HelpAlias",
      "https://shop.example.com/blog/today Missing",
    )
    // Only the newest file, urls.csv, fills the table, and gone.csv's URL is absent.
    waitUntil { table.rows() == expected }

    gone.delete()
    val combo = overview.all<JComboBox<*>>().single()
    // Picking a file that no longer exists drops it from the list: [urls, gone, big] becomes
    // [urls, big].
    combo.selectedItem = gone.path
    assertEquals(listOf(urls.path, big.path), state.getRecentCsvFiles())
    // Picking big.csv moves it to the front, giving [big, urls].
    combo.selectedItem = big.path
    assertEquals(listOf(big.path, urls.path), state.getRecentCsvFiles())
    // After a pause for any background load, the table still holds urls.csv's rows.
    Thread.sleep(200)
    assertEquals(expected, table.rows())

    // Re-adding urls.csv moves it back to the front before the state is written under .idea and
    // the project is closed.
    state.addRecentFile(urls.path)
    project.saveStates()
    Disposer.dispose(project)
    // A new project on the same folder reads that saved list, and its panel shows urls.csv's rows
    // again.
    val reopened = Project(dir.path).also(::loadPlugin)
    val reopenedTable = openToolWindow(reopened).all<JTable>().single()
    waitUntil { reopenedTable.rows() == expected }
    // tearDown disposes only the first project, so this one is disposed here.
    Disposer.dispose(reopened)
  }

  @Test
  fun manualUrlsAndRowArrow() {
    val sidePanel = openToolWindow(project)
    val table = sidePanel.all<JTable>().single()
    val input = sidePanel.all<JTextArea>().single()
    // Spaces and a lone comma yield no URL, so Add leaves the table empty.
    input.text = " ,\n "
    sidePanel.button("Add").doClick()
    assertEquals(0, table.rowCount)
    // Commas and line breaks both separate URLs; the empty piece after the comma is skipped and
    // input order is kept.
    input.text = "https://help.example.com/faq,\nhttps://help.example.com/other"
    sidePanel.button("Add").doClick()
    assertEquals(listOf("https://help.example.com/faq .HelpAlias", "https://help.example.com/other Missing"), table.rows())

    // The arrow on a matched row opens its detail view, which shows the URL.
    table.clickArrow(0)
    assertTrue(sidePanel.all<JLabel>().any { it.text == "URL: https://help.example.com/faq" })
    // The button is searched inside the detail view only, and Back returns to the list.
    sidePanel.all<AppLinkDetail>().single().button("\u2190 Back").doClick()
    // The arrow on a row marked Missing opens the tutorial panel instead.
    table.clickArrow(1)
    assertEquals(1, sidePanel.all<AssistSidePanel>().size)
    sidePanel.button("\u2190 Back").doClick()
    // The same table instance is shown again, not a rebuilt one.
    assertEquals(table, sidePanel.all<JTable>().single())
  }

  @Test
  fun newCreateAppLinkFlowDelegatesToHandler() {
    val sidePanel = openToolWindow(project)
    // With no AiCodeHandler registered, the new flow shows the tutorial panel.
    UrlAssistantActions.getInstance().openNewCreateAppLinkFlow(project, sidePanel)
    assertEquals(1, sidePanel.all<AssistSidePanel>().size)

    // Registered with the project as parent, so tearDown unregisters it.
    AiCodeHandler.EP_NAME.registerExtension(handler, project)
    UrlAssistantActions.getInstance().openCreateAppLinkFlow(project, sidePanel)
    // A handler alone is not enough: with the flag off, no AI banner appears.
    assertTrue(sidePanel.all<JLabel>().none { it.text == "AI banner" })
    System.setProperty("GEMINI_ADD_LOGIC_FOR_A_NEW_LINK", "true")
    UrlAssistantActions.getInstance().openCreateAppLinkFlow(project, sidePanel)
    // With the flag on, the screen opened now carries exactly one banner.
    assertEquals(1, sidePanel.all<JLabel>().count { it.text == "AI banner" })
    UrlAssistantActions.getInstance().openNewCreateAppLinkFlow(project, sidePanel)
    // Only the new flow went to the handler: it got "flow" and never "dialog".
    assertEquals(listOf("flow"), aiCalls)
  }

  @Test
  fun createAppLinkOpensGeneratorAndTestPanel() {
    val sidePanel = openToolWindow(project)
    System.setProperty("GEMINI_ADD_LOGIC_FOR_A_NEW_LINK", "true")
    // The flag alone is not enough: without a handler, the AI button is absent.
    assertTrue(CreateAppLink(project, sidePanel).all<JButton>().none { it.text == "Add with AI" })
    AiCodeHandler.EP_NAME.registerExtension(handler, project)
    val screen = CreateAppLink(project, sidePanel)
    screen.button("Add with AI").doClick()
    // The AI button calls the handler's showImplementAppLogicDialog.
    assertEquals(listOf("dialog"), aiCalls)

    val editors = FileEditorManager.getInstance(project)
    // Each button logs an opened event with its own source and opens one editor tab, in click
    // order; loggedEvents is shared by every test, so only its last entry is checked.
    screen.button("Generate the file").doClick()
    assertEquals(EventSource.DAL_PANEL, UsageTracker.loggedEvents.last().eventSource)
    screen.button("Test a URL").doClick()
    assertEquals(EventSource.APP_LINKS_TEST_PANEL, UsageTracker.loggedEvents.last().eventSource)
    assertEquals(listOf("Website Association Generator", "Test App Link"), editors.openFiles.map { it.name })
  }

  @Test
  fun generatorShowsAssetLinksJson() {
    UrlAssistantActions.getInstance().openDalGenerator(project)
    // Tab 0 is the generator because the fresh project had no editor open.
    val form = FileEditorManager.getInstance(project).editorArea.getComponentAt(0) as Container
    val output = form.all<JTextArea>().single()
    // The first three text fields in tree order are taken as the domain, the application ID and
    // the fingerprint.
    val (domain, applicationId, fingerprint) = form.all<JTextField>()
    domain.text = "shop.example.com"
    applicationId.text = "com.example.shop"
    // The output stays empty until all three fields are filled.
    assertEquals("", output.text)
    fingerprint.text = "14:6D:E9"
    assertTrue(form.all<JLabel>().any { it.text.endsWith("https://shop.example.com/.well-known/assetlinks.json") })
    val expected = """[{"relation": ["delegate_permission/common.handle_all_urls"], "target": {"namespace": "android_app",
      "package_name": "com.example.shop", "sha256_cert_fingerprints": ["14:6D:E9"]}}]"""
    // Compared as parsed JSON, so spacing and key order in the output text do not matter.
    assertEquals(JsonParser.parseString(expected), JsonParser.parseString(output.text))
  }

  @Test
  fun testPanelChecksUrlAgainstProjectLinks() {
    OpenTestAppLinkPanelAction().handleAction(project)
    val testPanel = FileEditorManager.getInstance(project).editorArea.getComponentAt(0) as Container
    val url = testPanel.all<JTextField>().single()
    // Sets the URL, presses Test and returns the text of the last label in tree order, where the
    // verdict appears.
    fun result(text: String): String {
      url.text = text
      testPanel.button("Test").doClick()
      return testPanel.all<JLabel>().last().text
    }
    assertEquals("Opens in .ProductActivity", result("https://shop.example.com/p/1/2/reviews"))
    assertEquals("No app link of this project opens this URL.", result("https://shop.example.com/p/reviews"))
    // Blank input asks for a URL, and text that is not a URL is echoed in the error.
    assertEquals("Enter a URL to test.", result(" "))
    assertEquals("shop example is not a valid URL.", result("shop example"))
  }

  @Test
  fun linksListedFromManifestsAndMatched() {
    val manifest = File(project.basePath, "app/src/main/AndroidManifest.xml")
    // Copies under build and under a hidden folder add no links: the list below holds each of the
    // sample's three links once.
    manifest.copyTo(File(dir, "app/build/AndroidManifest.xml"))
    manifest.copyTo(File(dir, ".hidden/AndroidManifest.xml"))
    val links = listProjectLinks(project)
    assertEquals(listOf("https://shop.example.com/products/*", "https://shop.example.com/p/.*/reviews",
      "https://help.example.com/faq"), links.map { it.urlPattern })
    val (prefix, pattern, path) = links
    assertTrue(prefix.matches("HTTPS://Shop.Example.com/products/a"))
    // The scheme must match, and a path shorter than the prefix fails.
    assertFalse(prefix.matches("http://shop.example.com/products/a") || prefix.matches("https://shop.example.com/product"))
    // The plain path /faq must match in full, so /faq/1 fails.
    assertFalse(pattern.matches("https://shop.example.com/p/reviews") || path.matches("https://help.example.com/faq/1"))
    // In this pathPattern, . stands for one character and + is literal. So /abc+ matches, /ac+
    // lacks a character for the dot, and /abcc lacks the plus. A link with no path matches any
    // path.
    val single = LinkInfo(ActivityData(".A"), "app", "h", pathPattern = "/a.c+")
    assertTrue(single.matches("app://h/abc+") && LinkInfo(ActivityData(".A"), "app", "h").matches("app://h/any"))
    assertFalse(single.matches("app://h/ac+") || single.matches("app://h/abcc"))
  }

  @Test
  fun csvUrlColumnChosenByPriority() {
    // Writes t.csv afresh on each call and parses it through LocalFileSystem.
    fun parse(text: String) =
      CsvUrlParser.parseUrlsFromCsv(LocalFileSystem.getInstance().findFileByPath(File(dir, "t.csv").apply { writeText(text) }.path)!!)
    // url is preferred to image_url, so the second column gives [b, d].
    assertEquals(CsvParseResult.Success(listOf("b", "d")), parse("image_url,url\na,b\nc,d\n"))
    // page_url is preferred to url_list, and the blank cell in its second row is dropped.
    assertEquals(CsvParseResult.Success(listOf("b")), parse("url_list,page_url\na,b\nc, \n"))
    // With no URL-like header, the result is ColumnNotFound.
    assertEquals(CsvParseResult.ColumnNotFound, parse("name,title\na,b\n"))
  }
}
