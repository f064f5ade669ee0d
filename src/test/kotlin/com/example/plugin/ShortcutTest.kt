/*
 * Tests the shortcut calls of the virtualBox channel against Robolectric's ShortcutManager,
 * serving the icon from a local HTTP server so that a real download runs. Each test checks the
 * reply and what is pinned afterwards: id, label, icon and deep link, error 400 for missing
 * arguments, silence when the icon fails, and re-pinning after disabling.
 */
package com.example.plugin

import android.content.pm.ShortcutManager
import com.doodoolove.app.Reply
import com.doodoolove.app.RunningApp
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ShortcutTest {

  private val app = RunningApp()
  private val shortcuts = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager::class.java)!!
  /**
   * Port 0 lets the system pick a free port, which the icon URL below reads back from the server's
   * address.
   */
  private val iconServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
    // The path is relative to the working directory, so the tests must run from the module root.
    val png = File("src/main/res/mipmap/ic_launcher_foreground.png").readBytes()
    // Only /icon.png is served; a request to another path, such as /none below, gets the server's
    // default 404.
    createContext("/icon.png") { exchange ->
      exchange.sendResponseHeaders(200, png.size.toLong())
      exchange.responseBody.use { it.write(png) }
    }
    start()
  }

  private val shortcutArguments = mapOf(
    "packageId" to "42", "packageName" to "com.example.game", "appName" to "Game",
    "iconUrl" to "http://127.0.0.1:${iconServer.address.port}/icon.png", "appId" to "app-7",
  )

  /**
   * JUnit makes a new instance, and so a new server, for each test, so each one is stopped after
   * its test.
   */
  @After
  fun stopServer() = iconServer.stop(0)

  private fun call(method: String, arguments: Map<String, String>? = null, waitMillis: Long = 10_000) =
    app.call("jojoy.virtualBox", method, arguments, waitMillis)

  @Test
  fun createAppShortCutPinsTheDeepLink() {
    assertEquals(Reply(true), call("createAppShortCut", shortcutArguments))
    // single() also proves that exactly one shortcut is pinned.
    val pinned = shortcuts.pinnedShortcuts.single()
    assertEquals("app-7", pinned.id)
    assertEquals("Game", pinned.shortLabel)
    assertNotNull(pinned.icon)
    assertEquals(
      "com.sample.app://open.virtual.example/data?appId=app-7&packageId=42&packageName=com.example.game",
      pinned.intent!!.dataString,
    )
  }

  @Test
  fun createAppShortCutWithAMissingArgumentBuildsNothing() {
    assertEquals("400", call("createAppShortCut", shortcutArguments - "iconUrl")!!.code)
    assertEquals(emptyList<Any>(), shortcuts.pinnedShortcuts)
  }

  @Test
  fun iconThatCannotBeFetchedBuildsNothing() {
    // No reply within the shortened 500 ms wait makes call return null, which is what a failed
    // icon download is expected to give.
    assertNull(call("createAppShortCut", shortcutArguments + ("iconUrl" to "http://127.0.0.1:${iconServer.address.port}/none"), 500))
    assertEquals(emptyList<Any>(), shortcuts.pinnedShortcuts)
  }

  @Test
  fun pinnedShortcutIdsAreListed() {
    assertEquals(Reply(true), call("createAppShortCut", shortcutArguments))
    assertEquals(Reply(true), call("createAppShortCut", shortcutArguments + ("appId" to "app-8")))
    // Compared as a set, so the order of the pinned shortcuts does not matter.
    assertEquals(setOf("app-7", "app-8"), (call("getShortCutAppId")!!.value as List<*>).toSet())
  }

  @Test
  fun disableShortcutDisablesThePinnedShortcut() {
    call("createAppShortCut", shortcutArguments)
    // With appId alone, and no disableMessage, the call is refused with 400.
    assertEquals("400", call("disableShortcut", mapOf("appId" to "app-7"))!!.code)
    assertEquals(Reply(true), call("disableShortcut", mapOf("appId" to "app-7", "disableMessage" to "Removed")))
    // The device refuses to pin a disabled shortcut's id again.
    val disabled = shortcuts.pinnedShortcuts.single()
    assertThrows(IllegalArgumentException::class.java) { shortcuts.requestPinShortcut(disabled, null) }
  }

  @Test
  fun pinningADisabledShortcutAgainReEnablesItAndIsAnsweredOnce() {
    call("createAppShortCut", shortcutArguments)
    call("disableShortcut", mapOf("appId" to "app-7", "disableMessage" to "Removed"))
    // Must be answered once: a second answer from a leftover receiver would fail RunningApp's
    // answered-twice check.
    assertEquals(Reply(true), call("createAppShortCut", shortcutArguments))
    assertTrue(shortcuts.pinnedShortcuts.single().isEnabled)
    // The next shortcut's broadcast reaches no earlier call.
    assertEquals(Reply(true), call("createAppShortCut", shortcutArguments + ("appId" to "app-8")))
  }
}
