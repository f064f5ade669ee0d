/*
 * Opens the app's Flutter screen and, when its engine is configured, attaches four plugins after
 * the base class's setup, so that calls from the Dart side can reach them.
 */
package com.doodoolove.app

import com.example.plugin.AppResourcePlugin
import com.example.plugin.AppUsagePlugin
import com.example.plugin.PathPlugin
import com.example.plugin.VirtualBoxPlugin
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

class MainActivity : FlutterActivity() {

  override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
    super.configureFlutterEngine(flutterEngine)
    flutterEngine.plugins.add(AppResourcePlugin())
    flutterEngine.plugins.add(AppUsagePlugin())
    flutterEngine.plugins.add(PathPlugin())
    flutterEngine.plugins.add(VirtualBoxPlugin())
  }
}
