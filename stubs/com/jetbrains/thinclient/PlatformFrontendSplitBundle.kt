// Stand-in for the host IDE's frontend message bundle.
package com.jetbrains.thinclient

import com.intellij.util.PropertiesBundle

object PlatformFrontendSplitBundle : PropertiesBundle("messages.PlatformFrontendSplitBundle")
