package com.doodoolove.app

import android.os.Looper
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.function.BiConsumer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** What a channel call was answered with. */
data class Reply(
  val value: Any? = null,
  val code: String? = null,
  val message: String? = null,
  val notImplemented: Boolean = false,
)

/** Launches MainActivity as the device does and plays the Dart side on its channels. */
class RunningApp {
  val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
  private val messenger = activity.get().flutterEngine.binaryMessenger

  /** The calls that the plugins sent to the Dart side, as "channel method arguments". */
  val toDart = mutableListOf<String>()

  init {
    messenger.dartSide = BiConsumer { channel, call -> toDart.add("$channel ${call.method} ${call.arguments}") }
  }

  /** Sends one call and runs the main looper until it is answered, or null after waitMillis. */
  fun call(channel: String, method: String, arguments: Any? = null, waitMillis: Long = 10_000): Reply? {
    var reply: Reply? = null
    messenger.send(channel, MethodCall(method, arguments), object : MethodChannel.Result {
      // Like the engine, a call takes one answer only.
      fun answer(answer: Reply) {
        check(reply == null) { "$method answered twice" }
        reply = answer
      }

      override fun success(result: Any?) = answer(Reply(result))

      override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
        answer(Reply(code = errorCode, message = errorMessage))

      override fun notImplemented() = answer(Reply(notImplemented = true))
    })
    val deadline = System.nanoTime() + waitMillis * 1_000_000
    while (reply == null && System.nanoTime() < deadline) {
      shadowOf(Looper.getMainLooper()).idle()
      if (reply == null) Thread.sleep(5)
    }
    return reply
  }
}
