/*
 * Answers one Flutter method-channel call, getObbPath, with a directory path string. The channel
 * is created and bound to this handler when the engine attaches, and unbound and dropped when it
 * detaches. Any other method name gets notImplemented.
 */
package com.example.plugin

import android.os.Environment
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import top.niunaijun.blackbox.core.env.BEnvironment

class PathPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    private var methodChannel: MethodChannel? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        methodChannel = MethodChannel(binding.binaryMessenger, "jojoy.path_plugin").apply {
            setMethodCallHandler(this@PathPlugin)
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        methodChannel?.setMethodCallHandler(null)
        methodChannel = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "getObbPath" -> {
                // isVirtual is required, so a missing argument throws at the !!. The path comes
                // from BEnvironment only when the caller asks for it and the build flavor is
                // "virtual". Every other case returns the external storage root plus /Android/obb.
                val isVirtual: Boolean = call.argument<Boolean>("isVirtual")!!
                if (isVirtual &&BuildConfig.FLAVOR == "virtual") {
                    result.success(BEnvironment.getExternalObbPath())
                } else {
                    result.success(
                        Environment
                            .getExternalStorageDirectory().absolutePath + "/Android/obb"
                    )
                }
            }
            else -> {
                result.notImplemented()
            }
        }

    }

}
