/*
 * Checks that JitsiUrlProviderImpl reads the global ThinClientInfo.connectionData on every call,
 * and how its shared flag drives flagCode.
 */
package com.intellij.cwm.connection.frontend.split.telephony

import com.jetbrains.thinclient.connection.ConnectionData
import com.jetbrains.thinclient.connection.ThinClientInfo
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class JitsiUrlProviderImplTest {
  @Test
  fun `url follows the current connection data`() {
    val provider = JitsiUrlProviderImpl()
    ThinClientInfo.connectionData = ConnectionData("https://meet.example.org/room1")
    assertEquals("https://meet.example.org/room1", provider.getJitsiUrl())
    // The same provider sees the new data, so the URL is not cached at construction.
    ThinClientInfo.connectionData = ConnectionData(null)
    assertNull(provider.getJitsiUrl())
  }

  @Test
  fun `flag code is 31 only while the flag is 0`() {
    assertEquals(31, JitsiUrlProviderImpl.flagCode())
    // A nonzero flag, here 5, turns flagCode to 0.
    JitsiUrlProviderImpl.updateFlag(5)
    assertEquals(0, JitsiUrlProviderImpl.flagCode())
    // The shared flag is reset to 0 so that later tests again see 31.
    JitsiUrlProviderImpl.updateFlag(0)
  }
}
