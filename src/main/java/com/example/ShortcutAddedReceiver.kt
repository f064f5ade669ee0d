/*
 * Passes a broadcast to the callback set beforehand, unregistering itself first and clearing the
 * callback afterwards, so each setCallback yields at most one call.
 */
package com.example

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Hears the launcher's SHORTCUT_ADDED broadcast once, then stops listening. */
class ShortcutAddedReceiver : BroadcastReceiver() {

  interface ShortcutCallback {
    fun shortcutAdded()
  }

  private var callback: ShortcutCallback? = null

  fun setCallback(callback: ShortcutCallback) {
    this.callback = callback
  }

  override fun onReceive(context: Context, intent: Intent) {
    context.applicationContext.unregisterReceiver(this)
    callback?.shortcutAdded()
    callback = null
  }
}
