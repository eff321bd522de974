/*
 * Tests CwmConnectionState by capturing standard output, where the stub dialogs appear as "title:
 * message" lines. withState routes System.out into a buffer, runs one suspend block under
 * runBlocking with a state bound to that scope, and restores the stream. Each test then checks
 * printed() or the value the block returned.
 */
package com.intellij.cwm.connection.frontend.split

import com.intellij.openapi.application.EDT
import com.intellij.platform.split.connection.ConnectionDeclineReason
import com.jetbrains.rd.platform.codeWithMe.comms.state.ConnectionStateKind
import com.jetbrains.thinclient.connection.ConnectionCode
import com.jetbrains.thinclient.connection.exception.UnableToConnectException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream

class CwmConnectionStateTest {
  /**
   * JUnit makes a new instance for each test, so every test starts with an empty buffer.
   */
  private val out = ByteArrayOutputStream()

  private fun printed() = out.toString().trim()

  private fun <T> withState(block: suspend (CwmConnectionState) -> T): T {
    val stdout = System.out
    // Autoflush is on, so each println reaches the buffer before printed() reads it.
    System.setOut(PrintStream(out, true))
    try {
      return runBlocking { block(CwmConnectionState(this)) }
    } finally {
      // This runs in finally, so a failing assertion in the block does not leave later tests
      // printing into this buffer.
      System.setOut(stdout)
    }
  }

  @Test
  fun `terminated connection shows its dialog`() {
    // The code goes in as its Int value, 2, because Terminated carries an Int.
    withState { it.handleStateChange(ConnectionStateKind.Terminated(ConnectionCode.TWO_CLIENTS_DIFFERENT_NEW_UI.value, null)) }
    assertEquals(
      "Two Clients Running: Another client with different new UI settings is running. Close it and connect again.",
      printed()
    )
  }

  @Test
  fun `declined connection becomes terminated`() {
    // withState returns the block's value, so the state read inside runBlocking is checked after
    // the stream is restored.
    val state = withState {
      it.handleStateChange(ConnectionStateKind.Declined(ConnectionDeclineReason.GuestLimitReached))
      it.state
    }
    val message = UnableToConnectException.Declined(ConnectionDeclineReason.GuestLimitReached).userVisibleMessage
    assertEquals(ConnectionStateKind.Terminated(ConnectionCode.GUEST_LIMIT_REACHED.value, message), state)
  }

  @Test
  fun `connection codes on the event dispatch thread`() = withState { state ->
    withContext(Dispatchers.EDT) {
      var shownBeforeClose = ""
      // The callback reads the buffer, which proves the dialog was printed before onClose ran.
      state.processConnectionCode(ConnectionCode.KICKED_BY_HOST, null) { shownBeforeClose = printed() }
      assertEquals("Removed by Host: The host removed you from the session.", shownBeforeClose)

      // The buffer is cleared so the next checks see only their own output.
      out.reset()
      var closed = false
      // CLIENT_DISCONNECTED still calls onClose but prints no dialog.
      state.processConnectionCode(ConnectionCode.CLIENT_DISCONNECTED, null) { closed = true }
      assertTrue(closed)
      assertEquals("", printed())

      state.processConnectionCode(ConnectionCode.UNEXPECTED_ERROR, null)
      assertEquals("Connection Error: An unexpected error ended the connection.", printed())

      // SESSION_NOT_FOUND with a null message is rejected with IllegalArgumentException.
      assertThrows(IllegalArgumentException::class.java) {
        state.processConnectionCode(ConnectionCode.SESSION_NOT_FOUND, null)
      }
      // OTHER_CONTROLLER_LAUNCHED throws IllegalStateException, and its message begins with the
      // state's name.
      val error = assertThrows(IllegalStateException::class.java) {
        state.processConnectionCode(ConnectionCode.OTHER_CONTROLLER_LAUNCHED, null)
      }
      assertTrue(error.message!!.startsWith(state.name))
    }
  }
}
