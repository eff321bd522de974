// Stand-in for the host IDE's utilities: the application and the properties bundles' loading code.
package com.intellij.util

import com.intellij.openapi.application.Application
import java.util.ResourceBundle

val application: Application = Application()

open class PropertiesBundle(private val path: String) {
  fun message(key: String): String = ResourceBundle.getBundle(path).getString(key)
}
