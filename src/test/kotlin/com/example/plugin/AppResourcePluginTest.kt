/*
 * Calls the resource channel through RunningApp, naming each resource in a one-entry map, and
 * checks each kind of answer: strings and colours as values, images as PNG bytes, unknown names as
 * null or empty bytes, and the build kind as fixed strings.
 */
package com.example.plugin

import com.doodoolove.app.Reply
import com.doodoolove.app.RunningApp
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppResourcePluginTest {

  private val app = RunningApp()

  private fun call(method: String, name: String? = null) =
    app.call("jojoy.app_resource_plugin", method, name?.let { mapOf("name" to it) })!!

  private fun assertPng(reply: Reply) {
    val bytes = reply.value as ByteArray
    // Compares just the PNG signature's opening bytes, so any PNG image passes.
    assertArrayEquals(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte()), bytes.copyOf(4))
  }

  @Test
  fun resourcesByName() {
    assertEquals(Reply("Game Box"), call("getString", "app_name"))
    // An opaque ARGB colour is a negative Int, so the long literal is narrowed to match.
    assertEquals(Reply(0xFF1565C0.toInt()), call("getColor", "ic_launcher_background"))
    assertPng(call("getMipmap", "ic_launcher_foreground"))
  }

  @Test
  fun unknownNames() {
    assertEquals(Reply(null), call("getString", "no_such_string"))
    assertEquals(Reply(null), call("getColor", "no_such_colour"))
    assertArrayEquals(ByteArray(0), call("getDrawable", "no_such_image").value as ByteArray)
  }

  @Test
  fun appIconIsTheLauncherImage() {
    assertPng(call("getAppIcon"))
  }

  @Test
  fun buildKind() {
    assertEquals(Reply("doodoo"), call("getFlavor"))
    assertEquals(Reply("forum"), call("getProductKind"))
  }
}
