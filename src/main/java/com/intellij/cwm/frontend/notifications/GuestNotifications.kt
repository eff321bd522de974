/*
 * Each public function names a guest error dialog by a key and passes it to show, which reads the
 * key's title and text from CodeWithMeCommonBundle and shows them through
 * Messages.showErrorDialog. A non-null message replaces the bundled text but never the title.
 */
package com.intellij.cwm.frontend.notifications

import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.openapi.ui.Messages

object GuestNotifications {
  fun showFreeSessionEndedDialog(onClose: (() -> Unit)?) = show("free.session.ended", null, onClose)

  fun showNoRetriesLeftDialog(onClose: (() -> Unit)?) = show("no.retries.left", null, onClose)

  fun showCwmHostExitingDialog(message: String?, onClose: (() -> Unit)?) = show("host.exiting", message, onClose)

  fun showCwmErrorDialog(message: String, onClose: (() -> Unit)?) = show("error", message, onClose)

  fun showKickedByHostDialog(onClose: (() -> Unit)?) = show("kicked.by.host", null, onClose)

  fun showSessionEndedByHostDialog(message: String?, onClose: (() -> Unit)?) =
    show("session.ended.by.host", message, onClose)

  fun showSessionNotFoundDialog(message: String, onClose: (() -> Unit)?) = show("session.not.found", message, onClose)

  fun showGuestLimitReachedDialog(onClose: (() -> Unit)?) = show("guest.limit.reached", null, onClose)

  fun showCwmConnectionDeclinedDialog(message: String?, onClose: (() -> Unit)?) =
    show("connection.declined", message, onClose)

  // Shows the dialog with the given message, else the dialog's own text, then closes
  private fun show(dialog: String, message: String?, onClose: (() -> Unit)?) {
    // The key is spliced into both lookups, so show("kicked.by.host", null, cb) reads
    // dialog.kicked.by.host.text and dialog.kicked.by.host.title.
    Messages.showErrorDialog(
      message ?: CodeWithMeCommonBundle.message("dialog.$dialog.text"),
      CodeWithMeCommonBundle.message("dialog.$dialog.title")
    )
    // onClose runs only after the dialog call returns, and it is skipped if that call throws.
    onClose?.invoke()
  }
}
