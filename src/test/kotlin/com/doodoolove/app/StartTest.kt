/*
 * Checks that starting MainActivity attaches four plugins, each answering one call on its channel
 * with a value. It then checks that destroying the activity detaches them, after which the same
 * calls find no handler.
 */
package com.doodoolove.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

  private val oneCallPerChannel = listOf(
    Triple("jojoy.app_resource_plugin", "getFlavor", null),
    Triple("jojoy.app_usage_plugin", "hasUsagePermission", null),
    Triple("jojoy.path_plugin", "getObbPath", mapOf("isVirtual" to false)),
    Triple("jojoy.virtualBox", "getPkgName", null),
  )

  @Test
  fun startAttachesTheFourPluginsAndClosingDetachesThem() {
    val app = RunningApp()
    for ((channel, method, arguments) in oneCallPerChannel) {
      val reply = app.call(channel, method, arguments)!!
      assertTrue("$channel $method: $reply", reply.code == null && !reply.notImplemented && reply.value != null)
    }
    // The plugin itself must report an unknown method on its channel as not implemented.
    assertEquals(Reply(notImplemented = true), app.call("jojoy.virtualBox", "noSuchMethod"))

    // Destroying runs onDetachedFromEngine on every plugin; once a plugin clears its handler, the
    // messenger answers its channel as not implemented.
    app.activity.pause().stop().destroy()
    for ((channel, method, arguments) in oneCallPerChannel) {
      assertEquals(Reply(notImplemented = true), app.call(channel, method, arguments))
    }
  }
}
