// Stand-in for the host IDE's connection state holder.
package com.jetbrains.thinclient.connection.state

import com.jetbrains.rd.platform.codeWithMe.comms.state.ConnectionStateKind
import com.jetbrains.thinclient.connection.ConnectionCode
import kotlinx.coroutines.CoroutineScope
import kotlin.system.exitProcess

open class IdeConnectionState(protected val cs: CoroutineScope) {
  var state: ConnectionStateKind? = null
    private set

  fun set(state: ConnectionStateKind) {
    this.state = state
  }

  protected fun Int.toConnectionCode(): ConnectionCode = ConnectionCode.entries.first { it.value == this }

  protected fun exitApplication(exitCode: Int): Nothing = exitProcess(exitCode)
}
