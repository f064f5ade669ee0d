/*
 * Bridges a Flutter method channel to the BlackBoxCore virtual environment and to the launcher's
 * pinned-shortcut API. On engine attach it keeps the application context, binds the channel to
 * itself and hands itself to BlackBoxCore through setTimeTag, so the core's startTime and endTime
 * calls reach Dart as startGame and endGame. onMethodCall dispatches on the method name. Most
 * branches reply before returning. installApk replies later from a coroutine in the plugin's
 * MainScope. createAppShortCut replies only after an icon is loaded on its own executor and the
 * pin request settles. Detaching unbinds the channel and cancels that scope.
 */
package com.example.plugin

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import com.example.ShortcutAddedReceiver
import com.example.utils.IconLoader
import com.example.utils.PackageNameProvider
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.util.concurrent.Executors
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import top.niunaijun.blackbox.BlackBoxCore
import top.niunaijun.blackbox.JojoyTimeLog
import top.niunaijun.blackbox.entity.pm.InstallResult
import top.niunaijun.blackbox.fake.frameworks.BPackageManager
import top.niunaijun.blackbox.utils.AbiUtils

class VirtualBoxPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, CoroutineScope, JojoyTimeLog {

    /**
     * MainScope pairs a SupervisorJob with Dispatchers.Main. Exposing its context as
     * coroutineContext makes the bare launch calls below run in this scope, so cancelling it on
     * detach cancels them too.
     */
    private val scope = MainScope()
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    private var methodChannel: MethodChannel? = null

    // 用于获取上下文
    lateinit var context: Context

    /**
     * The core calls this through JojoyTimeLog when a session ends, and the package and duration
     * are forwarded to Dart as endGame. If the channel is already null, the event is dropped and
     * only the log line remains.
     */
    override fun endTime(packageName: String, duration: Long) {
        val args = mapOf("package" to packageName, "duration" to duration)
        methodChannel?.invokeMethod("endGame", args)
        Log.e("jojojo", "end")
    }

    /**
     * Counterpart of endTime for a session start, sent to Dart as startGame with only the package
     * name.
     */
    override fun startTime(packageName: String) {
        val args = mapOf("package" to packageName)
        methodChannel?.invokeMethod("startGame", args)
        Log.e("jojojo", "start")
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // This must be set before any method call arrives, since every shortcut branch reads the
        // lateinit context and would throw if it were unset.
        context = binding.applicationContext
        methodChannel = MethodChannel(binding.binaryMessenger, "jojoy.virtualBox").apply {
            setMethodCallHandler(this@VirtualBoxPlugin)
        }
        BlackBoxCore.get().setTimeTag(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        methodChannel?.setMethodCallHandler(null)
        methodChannel = null
        scope.cancel()
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "getShortCutAppId" -> {
                // Only pinned shortcuts are listed. Shortcuts made by createAppShortCut use their
                // appId as id, so Dart gets the appIds already on the home screen.
                val shortcuts =
                    ShortcutManagerCompat.getShortcuts(
                        context,
                        ShortcutManagerCompat.FLAG_MATCH_PINNED
                    )
                val shortcutIds = mutableListOf<String>()
                shortcuts.forEach {
                    shortcutIds.add(it.id)
                }
                result.success(shortcutIds)
            }
            "uninstallApk" -> {
                val blackBoxCore: BlackBoxCore = BlackBoxCore.get()
                // path and uid are required: a missing one throws at the !! before anything is
                // uninstalled. Once uninstallPackageAsUser returns, the reply is always true.
                val path = call.argument<String>("path")!!
                val uid = call.argument<Int>("uid")!!
                blackBoxCore.uninstallPackageAsUser(path, uid)
                result.success(true)
            }
            "launchApk" -> {
                // Any exception, including the one thrown by !! for a missing packageName or uid,
                // becomes a false reply instead of a channel error.
                try {
                    val launched: Boolean = BlackBoxCore.get()
                        .launchApk(call.argument<String>("packageName")!!, call.argument<Int>("uid")!!)
                    result.success(launched)
                } catch (e: Exception) {
                    result.success(false)
                }
            }
            "getPkgName" -> {
                result.success(PackageNameProvider.get())
            }
            "installApk" -> {
                val blackBoxCore: BlackBoxCore = BlackBoxCore.get()
                val path = call.argument<String>("path")!!
                val uid = call.argument<Int>("uid")!!
                // The install runs on Dispatchers.IO, and only installed.success is sent back. The
                // reply switches to the main thread because a MethodChannel.Result has to be
                // answered on the platform thread.
                launch(Dispatchers.IO) {
                    val installed: InstallResult =
                        if (path.endsWith(".apk")) {
                            blackBoxCore.installPackageAsUser(
                                File(path),
                                uid
                            )
                        } else {
                            blackBoxCore.installPackageAsUser(path, uid)
                        }
                    withContext(Dispatchers.Main) {
                        result.success(installed.success)
                    }

                }

            }
            "createAppShortCut" -> {
                // All five arguments are required. If any is null, the call is answered with error
                // "400" before any shortcut is built.
                val packageId: String =
                    call.argument<String>("packageId") ?: return result.error("400", "packageId is missing", null)
                val packageName: String =
                    call.argument<String>("packageName") ?: return result.error("400", "packageName is missing", null)
                val appName: String =
                    call.argument<String>("appName") ?: return result.error("400", "appName is missing", null)
                val iconUrl: String =
                    call.argument<String>("iconUrl") ?: return result.error("400", "iconUrl is missing", null)
                val appId: String = call.argument<String>("appId") ?: return result.error("400", "appId is missing", null)
                // Builds the shortcut with appId as its id, appName as its label and the bitmap as
                // an adaptive icon. Its VIEW intent carries appId, packageId and packageName as
                // query parameters. The receiver is registered before the pin request so an early
                // SHORTCUT_ADDED broadcast is not missed.
                val onIconLoaded: (Bitmap) -> Unit = { iconBitmap ->
                    val shortcut = ShortcutInfoCompat.Builder(
                        context,
                        appId
                    )
                        .setShortLabel(appName)
                        .setIcon(
                            IconCompat.createWithAdaptiveBitmap(
                                iconBitmap
                            )
                        )
                        .setIntent(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(
                                    "com.sample.app://" + "open.virtual.example/" +
                                            "data" +
                                            "?appId=" + appId +
                                            "&packageId=" + packageId +
                                            "&packageName=" + packageName

                                )
                            )
                        )
                        .build()


                    val intentFilterAction = "general.intent.action.SHORTCUT_ADDED.$appId"

                    val shortcutCreatedReceiver = ShortcutAddedReceiver().apply {
                        // Success is reported only when the launcher fires this shortcut's
                        // SHORTCUT_ADDED broadcast through the pending intent passed to
                        // requestPinShortcut.
                        setCallback(object : ShortcutAddedReceiver.ShortcutCallback {
                            override fun shortcutAdded() {
                                result.success(true)
                            }
                        })
                    }

                    context.registerReceiver(
                        shortcutCreatedReceiver,
                        IntentFilter(intentFilterAction)
                    )

                    val shortcutAddedIntent = PendingIntent.getBroadcast(
                        context,
                        0,
                        Intent(intentFilterAction),
                        0
                    )

                    try {
                        // requestPinShortcut returns false when the launcher does not support
                        // pinning, and that is answered at once. A true return sends nothing here,
                        // leaving the reply to the receiver's shortcutAdded.
                        if (!ShortcutManagerCompat.requestPinShortcut(
                            context,
                            shortcut,
                            shortcutAddedIntent.intentSender
                        )) {
                            context.unregisterReceiver(shortcutCreatedReceiver)
                            result.success(false)
                        }
                    } catch (iae: IllegalArgumentException) {
                        // Re-enable an already pinned shortcut with the same id
                        val shortcutInfo =
                            ShortcutManagerCompat.getShortcuts(
                                context,
                                ShortcutManagerCompat.FLAG_MATCH_PINNED
                            ).firstOrNull {
                                it.id == appId
                            }
                        // If no pinned shortcut has this id, nothing is re-enabled and the reply is false.
                        shortcutInfo?.let {
                            ShortcutManagerCompat.enableShortcuts(
                                context,
                                listOf(it)
                            )
                        }
                        // Unregistering on each failure path keeps a later SHORTCUT_ADDED
                        // broadcast from answering the same result a second time.
                        context.unregisterReceiver(shortcutCreatedReceiver)
                        result.success(shortcutInfo != null)
                    } catch (ise: IllegalStateException) {
                        Log.w("jojojo", "Fail to create pin shortcut", ise)
                        context.unregisterReceiver(shortcutCreatedReceiver)
                        result.success(false)
                    }
                }
                // A new single-thread executor is made for each call, and IconLoader gets the
                // main-thread Handler along with onIconLoaded.
                val mainHandler = Handler(Looper.getMainLooper())
                val iconExecutor = Executors.newSingleThreadExecutor()
                iconExecutor.execute(
                    IconLoader(
                        iconUrl,
                        mainHandler,
                        onIconLoaded
                    )
                )
                // shutdown lets the already queued IconLoader run to completion and then ends the
                // thread, so this call leaves no executor behind.
                iconExecutor.shutdown()
            }
            "disableShortcut" -> {
                // appId is the shortcut id given to the builder in createAppShortCut.
                // disableMessage is what the launcher shows if the disabled shortcut is tapped.
                // The reply is true once disableShortcuts returns.
                val appId: String = call.argument<String>("appId") ?: return result.error("400", "appId is missing", null)
                val disableMessage: String =
                    call.argument<String>("disableMessage") ?: return result.error("400", "disableMessage is missing", null)
                ShortcutManagerCompat.disableShortcuts(
                    context,
                    listOf(appId),
                    disableMessage
                )
                result.success(true)
            }

            "getInstalledApks" -> {
                val installedApks = mutableListOf<String>()
                // uid is required, and the !! throws without it. Only package names are collected,
                // in the order the core returns them, and an empty list is sent when nothing is
                // installed for that uid.
                val uid = call.argument<Int>("uid")!!
                val applications =
                    BlackBoxCore.get().getInstalledApplications(0, uid)
                for (installedApk in applications) {
                    installedApks.add(installedApk.packageName)
                }
                result.success(installedApks)
            }

            "getInstalledPack" -> {
                val packageManager: BPackageManager = BlackBoxCore.getBPackageManager()
                // On Android P and later, signing certificates are requested to match the
                // signingInfo read below. Older releases request the deprecated signatures array
                // instead.
                val packInfo = packageManager.getPackageInfo(
                    call.argument<String>("packName"),
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        PackageManager.GET_SIGNING_CERTIFICATES
                    } else {
                        @Suppress("DEPRECATION")
                        PackageManager.GET_SIGNATURES
                    }, 0
                )
                // A null result is answered with error 404, with the raw call arguments appended
                // to the message. The branch returns before the map is built.
                if (packInfo == null) {
                    result.error(
                        "404",
                        "PackageInfo not found${call.arguments}",
                        null
                    )
                    return
                }

                // Keys are the ones Dart reads. appName is always sent empty, and a null
                // packageName or versionName becomes an empty string.
                val data = HashMap<String, Any?>()

                // Any exception while filling the map is printed and the map built so far is still
                // sent, so keys after the failing step, such as signatures, may be absent.
                try {
                    data["packageName"] = packInfo.packageName ?: ""
                    data["appName"] = ""
                    data["versionName"] = packInfo.versionName ?: ""

                    // Sent as a String so the Long from longVersionCode and the Int from
                    // versionCode reach Dart as one type; for example, 1234 becomes "1234".
                    data["versionCode"] =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            packInfo.longVersionCode
                        } else {
                            @Suppress("DEPRECATION")
                            packInfo.versionCode
                        }.toString()

                    data["signatures"] =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            val signingInfo = packInfo.signingInfo

                            // On P and later the hashes come from signingCertificateHistory, which
                            // is null when signingInfo is null, and that null is passed on
                            // unchanged.
                            MessageDigestUtils.hashSignatures(signingInfo?.signingCertificateHistory)
                        } else {
                            @Suppress("DEPRECATION")
                            MessageDigestUtils.hashSignatures(packInfo.signatures)
                        }


                } catch (e: Exception) {
                    e.printStackTrace()
                }
                result.success(data)

            }

            // 0：仅32位应用
            // 1：仅64位应用
            // 2：32位和64位都有
            // 3：不存在真实so文件
            "isGame32Bit" -> {
                // filePath is required. Codes 0 to 2 follow from the two ABI checks, code 3 only
                // when neither check is true and isEmptyAib is true, and anything else falls back
                // to 0. For example, is32Bit false with is64Bit true gives 1, and both false with
                // isEmptyAib false gives 0.
                val path = call.argument<String>("filePath")!!
                val apkFile = File(path)
                val abi = if (AbiUtils(apkFile).is32Bit() && !AbiUtils(apkFile).is64Bit()) {
                    //"32位"
                    0
                } else if (!AbiUtils(apkFile).is32Bit() && AbiUtils(apkFile).is64Bit()) {
                    //"64位"
                    1
                } else if (AbiUtils(apkFile).is32Bit() && AbiUtils(apkFile).is64Bit()) {
                    //"32位和64位"
                    2
                } else if(AbiUtils(apkFile).isEmptyAib()){
                    3
                }else {
                    0
                }

                result.success(abi)

            }


            else -> {
                result.notImplemented()
            }
        }

    }


}
