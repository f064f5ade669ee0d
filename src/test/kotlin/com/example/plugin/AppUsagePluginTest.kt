/*
 * Fills Robolectric's usage-stats and app-ops shadows, then asks the usage channel for foreground
 * time per package and window, for the usage permission and for each package's last use. It checks
 * the maps and flags that come back.
 */
package com.example.plugin

import android.app.AppOpsManager
import android.app.usage.UsageEvents.Event
import android.app.usage.UsageStatsManager
import android.content.Context
import com.doodoolove.app.RunningApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowUsageStatsManager.EventBuilder
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder

@RunWith(RobolectricTestRunner::class)
class AppUsagePluginTest {

  private val app = RunningApp()
  private val context: Context = RuntimeEnvironment.getApplication()
  /**
   * The shadow behind the UsageStatsManager system service, so events and stats added here are
   * what that service returns.
   */
  private val usageStats = shadowOf(context.getSystemService(UsageStatsManager::class.java))

  private fun event(packageName: String, time: Long, type: Int) =
    usageStats.addEvent(EventBuilder.buildEvent().setPackage(packageName).setTimeStamp(time).setEventType(type).build())

  /**
   * The values are Long; with no codec in between, the answer must carry Long too, because a Long
   * 0 never equals an Int 0 in a map.
   */
  private fun window(start: Long, end: Long) = mapOf("startTime" to start, "endTime" to end)

  private fun usageTime(vararg windows: Map<String, Long>) = app.call(
    "jojoy.app_usage_plugin", "getUsageTimeListByPackages",
    mapOf("packageNames" to listOf("game.a", "game.b"), "timeList" to windows.toList()),
  )!!.value

  @Test
  fun usageTimePerPackageAndWindow() {
    // game.a is in front from 1,000 to 4,000 (3,000 ms, first window) and from 12,000 to 13,000
    // (1,000 ms, second window).
    event("game.a", 1_000, Event.ACTIVITY_RESUMED)
    event("game.a", 4_000, Event.ACTIVITY_PAUSED)
    event("game.a", 12_000, Event.ACTIVITY_RESUMED)
    event("game.a", 13_000, Event.ACTIVITY_PAUSED)
    // Each window map comes back with openTime added, and game.b, which has no events, still gets
    // every window with 0.
    assertEquals(
      mapOf(
        "game.a" to listOf(window(0, 10_000) + ("openTime" to 3_000L), window(10_000, 20_000) + ("openTime" to 1_000L)),
        "game.b" to listOf(window(0, 10_000) + ("openTime" to 0L), window(10_000, 20_000) + ("openTime" to 0L)),
      ),
      usageTime(window(0, 10_000), window(10_000, 20_000)),
    )
  }

  @Test
  fun appStillInFrontCountsUpToTheWindowsEnd() {
    // Resumed at 6,000 with no pause, so the time runs to the window's end: 10,000 − 6,000 =
    // 4,000.
    event("game.a", 6_000, Event.ACTIVITY_RESUMED)
    assertEquals(listOf(window(0, 10_000) + ("openTime" to 4_000L)), (usageTime(window(0, 10_000)) as Map<*, *>)["game.a"])
  }

  @Test
  fun usagePermissionFollowsTheAppOp() {
    assertEquals(true, app.call("jojoy.app_usage_plugin", "hasUsagePermission")!!.value)
    // The mode is set for the app's own uid and package.
    shadowOf(context.getSystemService(AppOpsManager::class.java)).setMode(
      AppOpsManager.OPSTR_GET_USAGE_STATS, context.applicationInfo.uid, context.packageName, AppOpsManager.MODE_IGNORED,
    )
    assertEquals(false, app.call("jojoy.app_usage_plugin", "hasUsagePermission")!!.value)
  }

  @Test
  fun lastTimeUsedOverThePastYear() {
    val now = System.currentTimeMillis()
    for ((packageName, lastUsed) in listOf("game.a" to now - 5_000, "other.app" to now - 1_000)) {
      usageStats.addUsageStats(
        UsageStatsManager.INTERVAL_DAILY,
        UsageStatsBuilder.newBuilder().setPackageName(packageName)
          .setFirstTimeStamp(now - 86_400_000).setLastTimeStamp(now).setLastTimeUsed(lastUsed).build(),
      )
    }
    val reply = app.call("jojoy.app_usage_plugin", "getLastTimeUsed", mapOf("packageNames" to listOf("game.a", "game.b")))
    // other.app was used more recently but is not asked for, and game.b has no stats, so the map
    // holds game.a alone.
    assertEquals(mapOf("game.a" to now - 5_000), reply!!.value)
  }
}
