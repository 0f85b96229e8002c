// Stand-in for the host IDE: opens a project folder in one window with the plug-in that
// META-INF/plugin.xml on the class path declares: its tool window beside the editor area.
package standin

import com.intellij.openapi.Disposable
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory
import java.awt.Dimension
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import java.io.File
import javax.swing.JFrame
import javax.swing.JSplitPane
import javax.swing.SwingUtilities
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element

/** Registers each extension that plugin.xml declares under its extension point, while [parent] lives. */
fun loadPlugin(parent: Disposable) {
  val pluginXml = Thread.currentThread().contextClassLoader.getResourceAsStream("META-INF/plugin.xml")
  val document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(pluginXml)
  val extensionsList = document.getElementsByTagName("extensions")
  for (i in 0 until extensionsList.length) {
    val extensions = extensionsList.item(i) as Element
    val namespace = extensions.getAttribute("defaultExtensionNs")
    val declared = extensions.childNodes
    for (j in 0 until declared.length) {
      val extension = declared.item(j) as? Element ?: continue
      val className = extension.getAttribute("implementation").ifEmpty { extension.getAttribute("factoryClass") }
      // Every declared extension is created here at load through its no-argument constructor,
      // while IntelliJ creates most lazily.
      val instance = Class.forName(className).getDeclaredConstructor().newInstance()
      ExtensionPointName.create<Any>("$namespace.${extension.tagName}").registerExtension(instance, parent)
    }
  }
}

/** Argument: the project folder. */
fun main(args: Array<String>) {
  val project = Project(File(args.getOrElse(0) { "." }).absoluteFile.normalize().path)
  SwingUtilities.invokeLater {
    loadPlugin(project)
    val toolWindow = ToolWindow()
    // All factories fill one shared ToolWindow set right of the editor, while IntelliJ gives each
    // factory its own tool window, placed by its declared anchor.
    ExtensionPointName.create<ToolWindowFactory>("com.intellij.toolWindow").extensionList
        .forEach { it.createToolWindowContent(project, toolWindow) }
    val split = JSplitPane(JSplitPane.HORIZONTAL_SPLIT, FileEditorManager.getInstance(project).editorArea, toolWindow.component)
    split.resizeWeight = 0.5
    JFrame(project.basePath).apply {
      defaultCloseOperation = JFrame.EXIT_ON_CLOSE
      addWindowListener(object : WindowAdapter() {
        override fun windowClosing(e: WindowEvent) {
          project.saveStates()
          Disposer.dispose(project)
        }
      })
      contentPane.add(split)
      size = Dimension(1200, 800)
      isVisible = true
      split.setDividerLocation(0.5)
    }
  }
}
