package com.doodoolove.app

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start command, left out of the test run: launches the app on Robolectric and sends the calls in
 * -Dcalls ([channel, method, arguments] each, as JSON) in order, as its Dart side would.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {

  private fun plain(value: Any?): Any? = when (value) {
    is JSONObject -> value.keys().asSequence().associateWith { plain(value.get(it)) }
    is JSONArray -> (0 until value.length()).map { plain(value.get(it)) }
    JSONObject.NULL -> null
    else -> value
  }

  private fun show(reply: Reply?): String {
    val value = reply?.value
    return when {
      reply == null -> "no reply"
      reply.notImplemented -> "not implemented"
      reply.code != null -> "error ${reply.code}: ${reply.message}"
      value is ByteArray -> "${value.size} bytes: " + value.take(8).joinToString(" ") { "%02x".format(it) }
      else -> "$value"
    }
  }

  @Test
  fun start() {
    val app = RunningApp()
    for (call in plain(JSONArray(System.getProperty("calls", "[]"))) as List<*>) {
      val (channel, method) = call as List<*>
      println("Dart -> $channel $method ${call.getOrNull(2) ?: ""}")
      println("  <- ${show(app.call(channel as String, method as String, call.getOrNull(2)))}")
      app.toDart.forEach { println("  app -> Dart: $it") }
      app.toDart.clear()
    }
  }
}
