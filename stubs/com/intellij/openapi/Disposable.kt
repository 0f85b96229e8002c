// Stand-in for the host IDE (the IntelliJ Platform API), only what this plug-in calls.
package com.intellij.openapi

interface Disposable {
  fun dispose()
}
