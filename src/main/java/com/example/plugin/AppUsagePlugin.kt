/*
 * Answers Flutter queries about how apps on the device have been used, through the usage stats and
 * app-ops system services. Attaching stores the application context and registers the channel
 * handler, and detaching clears them and cancels the main-thread coroutine scope. Foreground
 * totals per time window are computed on the IO dispatcher and posted back on the main thread,
 * while the permission check and last-used lookup run in the handler itself.
 */
package com.example.plugin

import android.app.AppOpsManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AppUsagePlugin : FlutterPlugin, MethodChannel.MethodCallHandler, CoroutineScope by MainScope() {

  private var context: Context? = null

  private var channel: MethodChannel? = null

  override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    context = binding.applicationContext
    channel = MethodChannel(binding.binaryMessenger, "jojoy.app_usage_plugin")
    channel!!.setMethodCallHandler(this)
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    context = null
    channel?.setMethodCallHandler(null)
    channel = null
    // cancel() ends the MainScope, so a query still running on IO when the engine detaches is
    // cancelled at its hand-back to Main and posts no result.
    cancel()
  }

  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    val ctx = context
    if (ctx == null) {
      result.error("", "applicationContext is null", null)
      return
    }

    when (call.method) {
      "getUsageTimeListByPackages" -> {
        // 获取应用的使用时间
        val packageNames = call.argument<List<String>>("packageNames") ?: emptyList()
        // Each timeList entry is a window with startTime and endTime in epoch milliseconds;
        // windows are queried one by one and each appends one entry per package, so every result
        // list follows timeList order.
        val timeList = call.argument<List<Map<String, Long>>>("timeList")!!
        launch(Dispatchers.IO) {
          // 获取包名对应的使用时间列表
          val packageToData = mutableMapOf<String, MutableList<Map<String, Long>>>()
          timeList.forEach {
            val startTime = it["startTime"]!!
            val endTime = it["endTime"]!!
            // 获取包名对应的使用时间
            val packageTimes = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
              val usageStatsManager = ctx.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
              val usageEvents = usageStatsManager.queryEvents(startTime, endTime)
              val packageEvents = mutableMapOf<String, MutableList<UsageEvents.Event>>()
              while (usageEvents.hasNextEvent()) {
                val event = UsageEvents.Event()
                usageEvents.getNextEvent(event)
                if (event.eventType == UsageEvents.Event.ACTIVITY_RESUMED || event.eventType == UsageEvents.Event.ACTIVITY_PAUSED) {
                  packageEvents.getOrPut(event.packageName) { mutableListOf() }.add(event)
                }
              }
              // 统计每个包名的使用时间
              val usageTimeMap = mutableMapOf<String, Map<String, Long>>()
              packageEvents.forEach { (packageName, events) ->
                var lastResumeTime = startTime
                var usageTime: Long = 0
                events.forEach { event ->
                  if (event.eventType == UsageEvents.Event.ACTIVITY_RESUMED) {
                    lastResumeTime = event.timeStamp
                  } else if (event.eventType == UsageEvents.Event.ACTIVITY_PAUSED) {
                    // For window 1000–5000 with RESUMED 2000, PAUSED 3000 and RESUMED 4000, this
                    // adds 1000, and the trailing-resume step adds 5000 − 4000, giving openTime
                    // 2000.
                    val foregroundTime = event.timeStamp - lastResumeTime
                    usageTime += foregroundTime
                  }
                }
                // 区间结束时仍在前台，计入到结束时间为止的时长
                if (events.last().eventType == UsageEvents.Event.ACTIVITY_RESUMED) {
                  usageTime += endTime - events.last().timeStamp
                }
                usageTimeMap[packageName] = mapOf(
                  "startTime" to startTime,
                  "endTime" to endTime,
                  "openTime" to usageTime,
                )
              }
              usageTimeMap
            } else {
              // Below API 22 no events are read, so every requested package gets openTime 0 for
              // each window.
              emptyMap()
            }
            // 数据添加到列表中，数据也需要添加不存在的包名
            packageNames.forEach { packageName ->
              val packageTime = packageTimes[packageName]
                ?: mapOf("startTime" to startTime, "endTime" to endTime, "openTime" to 0L)
              // Packages that had events but are absent from packageNames are dropped; an empty
              // packageNames yields an empty map.
              packageToData.getOrPut(packageName) { mutableListOf() }.add(packageTime)
            }
          }
          // 结果返回
          withContext(Dispatchers.Main) {
            // Replies go out on the platform main thread, hence the switch back from IO.
            result.success(packageToData)
          }
        }
      }

      "hasUsagePermission" -> {
        // 判断是否开启了使用权限
        val applicationInfo: ApplicationInfo = ctx.packageManager.getApplicationInfo(ctx.packageName, 0)

        val appOpsManager = ctx.getSystemService(Context.APP_OPS_SERVICE) as? AppOpsManager
        val mode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          // From API 29 the op is checked with unsafeCheckOpNoThrow; older versions use the
          // deprecated checkOpNoThrow with the same arguments.
          appOpsManager?.unsafeCheckOpNoThrow(
            "android:get_usage_stats",
            applicationInfo.uid,
            applicationInfo.packageName
          )
        } else {
          @Suppress("DEPRECATION")
          appOpsManager?.checkOpNoThrow(
            "android:get_usage_stats",
            applicationInfo.uid, applicationInfo.packageName
          )
        }

        // A null manager yields a null mode, and any mode other than MODE_ALLOWED, including
        // MODE_DEFAULT, reports false.
        val usagePermissionGranted = mode == AppOpsManager.MODE_ALLOWED


        result.success(usagePermissionGranted)
      }
      "getLastTimeUsed" -> {
        val packageNames = call.argument<List<String>>("packageNames")
          ?: emptyList()

        val packageSet = packageNames.toSet()

        val usageTimeMap = mutableMapOf<String, Long>()

        val usageStatsManager = ctx.getSystemService(
          Context.USAGE_STATS_SERVICE
        ) as UsageStatsManager

        // 一年前作为查询开始时间，当前时间作为查询结束时间
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.YEAR, -1)

        val startTime = calendar.timeInMillis
        val endTime = System.currentTimeMillis()

        // Daily buckets over the last year can list one package several times, and the newest
        // last-used time of them is kept.
        val stats = usageStatsManager.queryUsageStats(
          UsageStatsManager.INTERVAL_DAILY,
          startTime,
          endTime
        )

        for (usageStat in stats) {
          if (usageStat.packageName in packageSet) {
            // The largest lastTimeUsed across buckets is kept; e.g. buckets reporting 100 and 300
            // for one package leave 300. Requested packages found in no bucket get no key.
            usageTimeMap[usageStat.packageName] =
              maxOf(usageStat.lastTimeUsed, usageTimeMap[usageStat.packageName] ?: 0L)
          }
        }

        // The map is built on the calling thread and then delivered from a coroutine that switches
        // back to Main, so the reply arrives after this handler returns.
        launch(Dispatchers.IO) {
          withContext(Dispatchers.Main) {
            result.success(usageTimeMap)
          }
        }



      }
      else -> result.notImplemented()
    }
  }

}
