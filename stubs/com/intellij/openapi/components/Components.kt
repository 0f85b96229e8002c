// Stand-in for the host IDE (the IntelliJ Platform API), only what this plug-in calls.
package com.intellij.openapi.components

interface PersistentStateComponent<T> {
  fun getState(): T?

  fun loadState(state: T)
}

annotation class Service(vararg val value: Level) {
  enum class Level { PROJECT }
}

annotation class State(val name: String, val storages: Array<Storage> = [])

annotation class Storage(val value: String)
