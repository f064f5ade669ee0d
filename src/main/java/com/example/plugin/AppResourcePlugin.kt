/*
 * Exposes the app's own Android resources to Flutter over a method channel. Attaching stores the
 * application context and registers this handler; detaching clears both, so a call that arrives
 * while the context is null gets an error reply instead. Strings and colors are looked up by name
 * and returned as values or null, while drawables, mipmaps and the launcher foreground icon are
 * rendered to PNG bytes through drawableToPng.
 */
package com.example.plugin

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import androidx.core.content.ContextCompat
import com.doodoolove.app.R
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.ByteArrayOutputStream

class AppResourcePlugin : FlutterPlugin, MethodChannel.MethodCallHandler {

  private var context: Context? = null
  private var channel: MethodChannel? = null

  override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    context = binding.applicationContext
    channel = MethodChannel(binding.binaryMessenger, "jojoy.app_resource_plugin")
    channel!!.setMethodCallHandler(this)
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    context = null
    channel?.setMethodCallHandler(null)
    channel = null
  }

  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    val ctx = context
    if (ctx == null) {
      result.error("", "applicationContext is null", null)
      return
    }

    when (call.method) {
      "getString" -> {
        val name = call.argument<String>("name")!!

        // getIdentifier resolves the name at run time among this package's resources and returns 0
        // when no string of that name exists, which reaches Dart as null.
        val resId = ctx.resources.getIdentifier(name, "string", ctx.packageName)

        val value = if (resId != 0) {
          ctx.getString(resId)
        } else null

        result.success(value)
      }

      "getColor" -> {
        val name = call.argument<String>("name")!!

        val resId = ctx.resources.getIdentifier(name, "color", ctx.packageName)

        val value = if (resId != 0) {
          // getColor returns the resolved color as a packed ARGB Int.
          ctx.getColor(resId)
        } else null

        result.success(value)
      }

      "getDrawable" -> {
        val name = call.argument<String>("name")!!

        val value = loadResourceBytes(ctx, name, "drawable")

        result.success(value)
      }
      "getMipmap" -> {
        val name = call.argument<String>("name")!!

        val value = loadResourceBytes(ctx, name, "mipmap")

        result.success(value)
      }
      "getAppIcon" -> {
        // The launcher foreground mipmap is referenced by its compiled id rather than by name, so
        // there is no lookup step; only a null drawable gives an empty array.
        val drawable = ContextCompat.getDrawable(ctx, R.mipmap.ic_launcher_foreground)
        result.success(if (drawable == null) ByteArray(0) else drawableToPng(drawable))
      }
      "getFlavor" -> {
        // getFlavor and getProductKind answer with fixed strings and ignore any arguments.
        result.success("doodoo")
      }

      "getProductKind" -> {
        result.success("forum")
      }

      else -> result.notImplemented()
    }
  }
  private fun loadResourceBytes(
    context: Context,
    resourceName: String,
    resourceType: String,
  ): ByteArray {
    val resources = context.resources

    val resId = resources.getIdentifier(
      resourceName,
      resourceType,
      context.packageName
    )

    // An unknown name or a null drawable becomes an empty array, the same answer getAppIcon gives.
    if (resId == 0) return ByteArray(0)
    val drawable = ContextCompat.getDrawable(context, resId) ?: return ByteArray(0)

    return drawableToPng(drawable)
  }
  private fun drawableToPng(drawable: Drawable): ByteArray {
    // 获取 Bitmap
    val bitmap = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1 && drawable is BitmapDrawable) {
      // On API 25 and below a BitmapDrawable hands over its backing bitmap directly, skipping the
      // redraw.
      drawable.bitmap
    } else {
      // Every other case draws the drawable into a fresh ARGB_8888 bitmap sized to its intrinsic
      // width and height, which also rasterizes vector drawables.
      val bitmap = Bitmap.createBitmap(
        drawable.intrinsicWidth,
        drawable.intrinsicHeight,
        Bitmap.Config.ARGB_8888
      )
      val canvas = Canvas(bitmap)
      // Bounds must be set before draw, otherwise the drawable paints within whatever bounds it
      // last had.
      drawable.setBounds(0, 0, canvas.width, canvas.height)
      drawable.draw(canvas)
      bitmap
    }

    // Bitmap -> PNG bytes
    val outputStream = ByteArrayOutputStream()
    // PNG is lossless, so compress ignores the quality value 100; the returned ByteArray reaches
    // Dart as a Uint8List.
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
    return outputStream.toByteArray()
  }
}
