// The host's part, for trying the plug-in without the host IDE: sets the connection data, then hands
// one connection event, `Terminated <ConnectionCode> [message]` or `Declined <ConnectionDeclineReason>`,
// to CwmConnectionState.
import com.intellij.cwm.connection.frontend.split.CwmConnectionState
import com.intellij.cwm.connection.frontend.split.telephony.JitsiUrlProviderImpl
import com.intellij.platform.split.connection.ConnectionDeclineReason
import com.jetbrains.rd.platform.codeWithMe.comms.state.ConnectionStateKind
import com.jetbrains.thinclient.connection.ConnectionCode
import com.jetbrains.thinclient.connection.ConnectionData
import com.jetbrains.thinclient.connection.ThinClientInfo
import kotlinx.coroutines.runBlocking
import kotlin.system.exitProcess

fun main(args: Array<String>) {
  ThinClientInfo.connectionData = ConnectionData(System.getenv("JITSI_ROOM_URL"))
  println("Jitsi room URL: ${JitsiUrlProviderImpl().getJitsiUrl()}")
  val event = when (args.getOrNull(0)) {
    "Terminated" -> ConnectionStateKind.Terminated(ConnectionCode.valueOf(args[1]).value, args.getOrNull(2))
    "Declined" -> ConnectionStateKind.Declined(ConnectionDeclineReason.valueOf(args[1]))
    else -> error("usage: Terminated <ConnectionCode> [message] | Declined <ConnectionDeclineReason>")
  }
  runBlocking {
    val connectionState = CwmConnectionState(this)
    connectionState.handleStateChange(event)
    connectionState.state?.let { connectionState.handleStateChange(it) }
  }
  exitProcess(0)
}
