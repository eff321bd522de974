/*
 * Turns connection state changes for the current client session into guest dialogs and, for
 * terminal states, an application exit. handleStateChange sends Terminated states to
 * handleTerminalState, which moves to the EDT and calls processConnectionCode with an onClose
 * callback that exits using the same exit code. Declined states are converted by toTerminated and
 * passed to the inherited set. Message keys and texts come from the companion object: its init
 * fills encodedStrings once when the class loads, and decodeString later unmasks one slot on
 * demand and caches it, so every lookup depends on that init having run.
 */
package com.intellij.cwm.connection.frontend.split

import com.intellij.cwm.frontend.notifications.GuestNotifications
import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.ui.Messages
import com.intellij.platform.split.connection.ConnectionDeclineReason
import com.intellij.util.application
import com.intellij.util.concurrency.ThreadingAssertions
import com.jetbrains.rd.platform.codeWithMe.comms.state.ConnectionStateKind
import com.jetbrains.thinclient.PlatformFrontendSplitBundle
import com.jetbrains.thinclient.connection.ConnectionCode
import com.jetbrains.thinclient.connection.exception.UnableToConnectException
import com.jetbrains.thinclient.connection.state.IdeConnectionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The coroutine scope is not used here; it is only passed to IdeConnectionState.
 */
class CwmConnectionState(
  cs: CoroutineScope,
) : IdeConnectionState(cs) {
  /**
   * Holds a looked-up prefix followed by the current session's client id value. It is fixed at
   * construction and used only as the start of the message for unhandled connection codes.
   */
  val name: String

  init {
    val stringKey = 24749796086583L
    // The session is resolved when the object is constructed, not when a state later arrives.
    val value = ClientSessionsUtil.getCurrentSession(application).clientId.value
    name = "${decodeString(-2100435365, -2100452547, stringKey.toInt())}$value"
  }

  /**
   * Only Terminated and Declined kinds cause any action; all other kinds are ignored.
   */
  suspend fun handleStateChange(state: ConnectionStateKind) {
    when (state) {
      is ConnectionStateKind.Terminated -> {
        handleTerminalState(state.exitCode, state.message)
      }

      is ConnectionStateKind.Declined -> {
        set(state.toTerminated())
      }

      else -> {}
    }
  }

  suspend fun handleTerminalState(exitCode: Int, message: String?) {
    // processConnectionCode asserts that it runs on the EDT, so this switch is required.
    // ModalityState.any lets the dialog run even while a modal dialog is open.
    withContext(Dispatchers.EDT + ModalityState.any().asContextElement()) {
      // The raw exitCode goes to exitApplication unchanged, while only its converted form chooses
      // the dialog.
      processConnectionCode(exitCode.toConnectionCode(), message) {
        exitApplication(exitCode)
      }
    }
  }

  /**
   * Must be called on the EDT. Most branches hand onClose to a dialog or call it directly. OK,
   * LAUNCHED_IN_OTHER_PROCESS and TWO_CLIENTS_DIFFERENT_NEW_UI never invoke it, so in those cases
   * handleTerminalState does not exit.
   */
  fun processConnectionCode(
    connectionCode: ConnectionCode,
    message: String?,
    onClose: (() -> Unit)? = null
  ) {
    val stringKey = 92723318573275L
    ThreadingAssertions.assertEventDispatchThread()
    when (connectionCode) {
      ConnectionCode.OK, ConnectionCode.LAUNCHED_IN_OTHER_PROCESS -> return
      ConnectionCode.TWO_CLIENTS_DIFFERENT_NEW_UI ->
        Messages.showErrorDialog(
          PlatformFrontendSplitBundle.message(decodeString(-730366539, -730383533, stringKey.toInt())),
          PlatformFrontendSplitBundle.message(decodeString(-730366542, 730385760, stringKey.toInt()))
        )
      ConnectionCode.FREE_SESSION_ENDED -> GuestNotifications.showFreeSessionEndedDialog(onClose = onClose)
      ConnectionCode.NO_RETRIES_LEFT_EXIT_CODE -> GuestNotifications.showNoRetriesLeftDialog(onClose = onClose)
      ConnectionCode.HOST_EXIT -> GuestNotifications.showCwmHostExitingDialog(message, onClose = onClose)
      // These codes close at once and show no dialog.
      ConnectionCode.CLIENT_DISCONNECTED, ConnectionCode.USER_CANCELED -> onClose?.invoke()
      ConnectionCode.UNEXPECTED_ERROR, ConnectionCode.CONNECTION_PROBLEM -> {
        GuestNotifications.showCwmErrorDialog(
          message ?: CodeWithMeCommonBundle.message(decodeString(-730366544, -730382369, stringKey.toInt())),
          onClose = onClose
        )
      }
      ConnectionCode.KICKED_BY_HOST -> GuestNotifications.showKickedByHostDialog(onClose = onClose)
      ConnectionCode.HOST_SESSION_ENDED ->
        GuestNotifications.showSessionEndedByHostDialog(message, onClose = onClose)
      ConnectionCode.SESSION_NOT_FOUND -> {
        GuestNotifications.showSessionNotFoundDialog(
          message ?: throw IllegalArgumentException(decodeString(-730366541, 730377865, stringKey.toInt())),
          onClose
        )
      }
      ConnectionCode.GUEST_LIMIT_REACHED -> GuestNotifications.showGuestLimitReachedDialog(onClose = onClose)
      ConnectionCode.CONNECTION_DECLINED -> GuestNotifications.showCwmConnectionDeclinedDialog(message, onClose = onClose)
      else -> throw IllegalStateException("$name${decodeString(-730366543, 730369065, stringKey.toInt())}$connectionCode")
    }
  }

  /**
   * Each of the four handled decline reasons maps to one connection code plus that reason's
   * user-visible message. The Terminated result carries the code's int value. Any other reason
   * throws.
   */
  private fun ConnectionStateKind.Declined.toTerminated(): ConnectionStateKind.Terminated {
    val stringKey = 108826355793457L
    val exitCode: ConnectionCode
    val message: String
    when (reason) {
      ConnectionDeclineReason.UserDeclined -> {
        exitCode = ConnectionCode.CONNECTION_DECLINED
        message = UnableToConnectException.Declined(ConnectionDeclineReason.UserDeclined).userVisibleMessage
      }

      ConnectionDeclineReason.GuestLimitReached -> {
        exitCode = ConnectionCode.GUEST_LIMIT_REACHED
        message = UnableToConnectException.Declined(ConnectionDeclineReason.GuestLimitReached).userVisibleMessage
      }

      ConnectionDeclineReason.OtherControllerLaunched -> {
        exitCode = ConnectionCode.OTHER_CONTROLLER_LAUNCHED
        message = UnableToConnectException.Declined(ConnectionDeclineReason.OtherControllerLaunched).userVisibleMessage
      }

      ConnectionDeclineReason.HostExit -> {
        exitCode = ConnectionCode.HOST_EXIT
        message = UnableToConnectException.Declined(ConnectionDeclineReason.HostExit).userVisibleMessage
      }

      else -> throw IllegalStateException("${decodeString(474434388, -474425484, stringKey.toInt())}$reason")
    }

    return ConnectionStateKind.Terminated(exitCode.value, message)
  }

  companion object {
    /**
     * There are seven masks, cycled by character index modulo 7 while the companion init runs.
     */
    private val chunkMasks = intArrayOf(67, 114, 52, 83, 47, 42, 116)

    /**
     * Holds 256 entries, so any low byte of a char is a valid index in decodeString.
     */
    private val keyTable = intArrayOf(
      150, 246, 89, 109, 10, 207, 217, 238, 80, 161, 178, 127, 154, 4, 53, 235,
      5, 222, 69, 93, 192, 11, 54, 186, 16, 181, 136, 140, 65, 237, 86, 20,
      174, 228, 106, 57, 51, 219, 23, 105, 112, 59, 100, 126, 242, 27, 177, 30,
      226, 194, 119, 96, 253, 74, 98, 241, 151, 123, 34, 247, 155, 137, 17, 7,
      99, 145, 216, 67, 215, 29, 168, 204, 3, 13, 169, 164, 196, 76, 128, 1,
      79, 46, 108, 102, 36, 213, 193, 201, 170, 50, 232, 88, 125, 85, 48, 220,
      227, 199, 152, 116, 153, 139, 66, 55, 211, 40, 166, 255, 251, 84, 33, 175,
      107, 64, 43, 142, 198, 176, 75, 254, 184, 71, 70, 147, 205, 92, 2, 200,
      209, 72, 149, 110, 117, 210, 130, 138, 95, 24, 160, 52, 231, 56, 148, 163,
      82, 90, 14, 156, 250, 208, 37, 19, 188, 179, 162, 62, 63, 49, 83, 141,
      185, 239, 202, 144, 245, 60, 224, 206, 21, 47, 180, 218, 6, 203, 58, 41,
      243, 195, 31, 132, 118, 28, 45, 73, 38, 121, 22, 124, 135, 131, 221, 223,
      77, 115, 94, 233, 171, 236, 252, 230, 229, 165, 97, 113, 234, 214, 101, 104,
      129, 103, 182, 32, 143, 114, 81, 42, 122, 26, 248, 111, 197, 35, 87, 249,
      187, 39, 212, 158, 15, 173, 183, 44, 91, 78, 134, 190, 8, 225, 133, 189,
      120, 159, 9, 146, 25, 68, 61, 12, 244, 191, 157, 240, 167, 0, 172, 18
    )

    /**
     * Holds nine slots filled by init. decodedStrings is the same size and caches the results of
     * decodeString.
     */
    private val encodedStrings: Array<String?>
    private val decodedStrings: Array<String?>

    init {
      // Both blobs together must yield at most nine chunks, because count runs across both of
      // them.
      val strings = arrayOfNulls<String>(9)
      var count = 0
      // Each blob holds chunks; every chunk after the first is preceded by a char giving its length
      for ((blob, firstLength, blobKey) in listOf(Triple("\u00eb\u00ce\u0013\u0080o\u0000 \u000c\u000b\u00f6\u00ab\u00e8\u009el\u00e5\u00ed\u00f6fp\u00141\u00f4\u0005[zAT\u00a3", 2, 66), Triple("\u001eW\u00ec%\u00ec\u0098Z\u0010\u00d11j\u0094p\u009fv\u00df\u00d5\u00cc=PB\u0022\u00a9\u000ePg\u0080\u0009n\u009a\u001f%/\u008b*\u0000y\u00c7,b\u00b6\u001cd\u00be\u0081\u00af\u001c\u00ee\u00b4Z_\u00ae\u00c342\u00e3\u00e0\u00f6\u00f5\u00ac\u0090\u00ac!g\u00d4 \u00c3'\u00b4\u00a1\u0093\u00fb/KOKyN\u00c1\u00d4xk\u00f4\u00c0\u00cf\u00a4\u0097\u000f\u00a5{\u009e o\u00dep\u00a0\u0015[\u0008v\u00b5\u00d3\u00a0Xm\u00b3\u00d0([\u00a2\u00bd\u00c2/\u0019\u009e\u00fe\u00eb\u0009#\u0007\u008c\u0003`^\u00c5\u00eb\u00c7\u009d\u0013\u00dd\u0019#\u00ce:2\u00aay\u00a4\u00ca\u00b4\u00c4|\u00f8\u00a8\u00f1\u00c9\u00c0\u00ef\u00bc\u009b;K:\u00ca\u00188\u00d65\u00f0\u009cp\u0014KC\u008e\u0004'\u005c\u0000V\u0085\u00d7\u0016\u00f4\u00c2\u00d7\u00d7D\u00df", 30, 116))) {
        // Example from the first blob: it starts with a 2-char chunk, so chars 0 and 1 become slot
        // 0 and the char at offset 2 gives the next chunk's length. Char index 0 of each chunk is
        // xored with 66 xor 67 = 1, and index 1 with 66 xor 114 = 48.
        var chunkLength = firstLength
        var offset = 0
        while (true) {
          val chars = blob.substring(offset, offset + chunkLength).toCharArray()
          for (index in chars.indices) {
            chars[index] = (chars[index].code xor (blobKey xor chunkMasks[index % 7])).toChar()
          }
          strings[count++] = String(chars).intern()
          offset += chunkLength
          // A length char is read only when data remains, so a blob ends exactly at the end of a
          // chunk.
          if (offset >= blob.length) break
          chunkLength = blob[offset].code
          offset++
        }
      }
      encodedStrings = strings
      decodedStrings = arrayOfNulls(9)
    }

    // Unmasks a stored string on first use and caches the result
    private fun decodeString(slot: Int, mask: Int, key: Int): String {
      // The slot, key and constant must combine to an index from 0 to 8; any other index would
      // fail on array access.
      val index = (slot xor key xor 0x356d) and 0xffff
      if (decodedStrings[index] == null) {
        val chars = encodedStrings[index]!!.toCharArray()
        // base comes from the low byte of the first stored char, so a slot must not be empty.
        val base = keyTable[chars[0].code and 0xff]
        val combined = mask xor key
        // Example: a low byte of 10 with base 250 gives -240, which wraps to 16. oddKey takes the
        // second byte of combined in the same way.
        var evenKey = (combined and 0xff) - base
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((combined and 0xffff) ushr 8) - base
        if (oddKey < 0) {
          oddKey += 256
        }
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            // Each key is rotated right by 3 within 8 bits and then xored with the char just
            // unmasked. Every char therefore depends on the earlier chars of the same parity, so
            // unmasking must run in order from index 0.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          } else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        // Later calls for the same index return this cached string without unmasking it again.
        decodedStrings[index] = String(chars).intern()
      }
      return decodedStrings[index]!!
    }
  }
}
