/*
 * Gives the Jitsi URL to use, or null when none is available.
 */
package com.intellij.cwm.frontend.telephony

interface JitsiUrlProvider {
  fun getJitsiUrl(): String?
}
