// Stand-in for the host IDE (the IntelliJ Platform API), only what this plug-in calls.
// Services are created once per project. A PersistentStateComponent annotated with @State keeps
// its state in .idea/<name>.xml under the project folder: loaded when the service is created,
// saved by saveStates() when the host closes the project.
package com.intellij.openapi.project

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import java.beans.XMLDecoder
import java.beans.XMLEncoder
import java.io.File

class Project(val basePath: String?) : Disposable {
  private val services = LinkedHashMap<Class<*>, Any>()

  fun <T : Any> getService(serviceClass: Class<T>): T =
      serviceClass.cast(services.getOrPut(serviceClass) { createService(serviceClass) })

  private fun createService(serviceClass: Class<*>): Any {
    val withProject = serviceClass.constructors.firstOrNull { it.parameterTypes.contentEquals(arrayOf(Project::class.java)) }
    val service = withProject?.newInstance(this) ?: serviceClass.getDeclaredConstructor().newInstance()
    stateFile(service)?.takeIf { it.exists() }?.let { file ->
      XMLDecoder(file.inputStream(), null, null, serviceClass.classLoader).use {
        @Suppress("UNCHECKED_CAST")
        (service as PersistentStateComponent<Any>).loadState(it.readObject())
      }
    }
    return service
  }

  private fun stateFile(service: Any): File? {
    val state = service.javaClass.getAnnotation(State::class.java) ?: return null
    return if (service is PersistentStateComponent<*> && basePath != null) File(basePath, ".idea/${state.name}.xml") else null
  }

  fun saveStates() {
    for (service in services.values) {
      val file = stateFile(service) ?: continue
      file.parentFile.mkdirs()
      XMLEncoder(file.outputStream()).use { it.writeObject((service as PersistentStateComponent<*>).getState()) }
    }
  }

  /**
   * Disposable services stay undisposed here, unlike in IntelliJ.
   */
  override fun dispose() {}
}
