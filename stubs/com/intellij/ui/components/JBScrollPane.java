// Stand-in for the host IDE (the IntelliJ Platform API), only what this plug-in calls.
// A Java class, so that Kotlin resolves JScrollPane's constants through it.
package com.intellij.ui.components;

import java.awt.Component;
import javax.swing.JScrollPane;

public class JBScrollPane extends JScrollPane {
  public JBScrollPane(Component view) {
    super(view);
  }
}
