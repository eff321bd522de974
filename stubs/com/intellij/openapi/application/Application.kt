// Stand-in for the host IDE's application API: the UI thread dispatcher and modality state.
package com.intellij.openapi.application

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import java.awt.EventQueue
import java.util.concurrent.Executor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class Application

private val edtDispatcher = Executor { EventQueue.invokeLater(it) }.asCoroutineDispatcher()

/** Runs coroutines on the AWT event dispatch thread. */
val Dispatchers.EDT: CoroutineContext
  get() = edtDispatcher

class ModalityState {
  companion object {
    fun any(): ModalityState = ModalityState()
  }
}

fun ModalityState.asContextElement(): CoroutineContext = EmptyCoroutineContext
