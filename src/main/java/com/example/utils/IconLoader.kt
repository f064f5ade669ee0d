/*
 * Downloads and decodes on the calling thread and posts only a decoded bitmap; a network error or
 * undecodable data is logged and no callback follows.
 */
package com.example.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.util.Log
import java.io.IOException
import java.net.URL

/** Fetches the image at iconUrl and hands it to onIconLoaded on the handler's thread. */
class IconLoader(
  private val iconUrl: String,
  private val handler: Handler,
  private val onIconLoaded: (Bitmap) -> Unit,
) : Runnable {

  override fun run() {
    val bitmap = try {
      // decodeStream returns null, not an exception, for data that is no image.
      URL(iconUrl).openStream().use { BitmapFactory.decodeStream(it) }
    } catch (e: IOException) {
      Log.w("IconLoader", "Could not fetch $iconUrl", e)
      return
    }
    if (bitmap == null) {
      Log.w("IconLoader", "Could not decode $iconUrl")
      return
    }
    handler.post { onIconLoaded(bitmap) }
  }
}
