// Stand-in for the host IDE's connection codes and connection data; a code is the client's exit code.
package com.jetbrains.thinclient.connection

enum class ConnectionCode(val value: Int) {
  OK(0),
  LAUNCHED_IN_OTHER_PROCESS(1),
  TWO_CLIENTS_DIFFERENT_NEW_UI(2),
  FREE_SESSION_ENDED(3),
  NO_RETRIES_LEFT_EXIT_CODE(4),
  HOST_EXIT(5),
  CLIENT_DISCONNECTED(6),
  USER_CANCELED(7),
  UNEXPECTED_ERROR(8),
  CONNECTION_PROBLEM(9),
  KICKED_BY_HOST(10),
  HOST_SESSION_ENDED(11),
  SESSION_NOT_FOUND(12),
  GUEST_LIMIT_REACHED(13),
  CONNECTION_DECLINED(14),
  OTHER_CONTROLLER_LAUNCHED(15),
}

class ConnectionData(val jitsiRoomUrl: String?)

object ThinClientInfo {
  var connectionData: ConnectionData = ConnectionData(null)
}
