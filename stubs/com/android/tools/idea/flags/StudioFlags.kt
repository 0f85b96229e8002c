// Stand-in for the host IDE (its own classes), only what this plug-in calls.
// Each flag is off unless the system property of the same name is "true".
package com.android.tools.idea.flags

class Flag(private val name: String) {
  fun get(): Boolean = System.getProperty(name).toBoolean()
}

object StudioFlags {
  val GEMINI_ADD_LOGIC_FOR_A_NEW_LINK = Flag("GEMINI_ADD_LOGIC_FOR_A_NEW_LINK")
  val WEBSITE_ASSOCIATION_GENERATOR_V2 = Flag("WEBSITE_ASSOCIATION_GENERATOR_V2")
}
