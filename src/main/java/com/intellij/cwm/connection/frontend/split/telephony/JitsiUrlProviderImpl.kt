/*
 * Returns the Jitsi room URL held in the thin client's connection data, and keeps a shared integer
 * flag that the companion's static methods set and read.
 */
package com.intellij.cwm.connection.frontend.split.telephony

import com.intellij.cwm.frontend.telephony.JitsiUrlProvider
import com.jetbrains.thinclient.connection.ThinClientInfo

class JitsiUrlProviderImpl : JitsiUrlProvider {
  override fun getJitsiUrl(): String? {
    return ThinClientInfo.connectionData.jitsiRoomUrl
  }

  companion object {
    private var flag: Int = 0

    init {
      if (currentFlag() != 0) {
        updateFlag(103)
      }
    }

    @JvmStatic
    fun updateFlag(value: Int) {
      flag = value
    }

    @JvmStatic
    fun currentFlag(): Int {
      return flag
    }

    @JvmStatic
    fun flagCode(): Int {
      // Returns 31 only while the flag is 0; any other value, such as 103, gives 0.
      if (currentFlag() == 0) {
        return 31
      }
      return 0
    }
  }
}
