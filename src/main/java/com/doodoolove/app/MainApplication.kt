/*
 * At process start, attaches the BlackBoxCore engine and records the app's package name for later
 * lookups.
 */
package com.doodoolove.app

import android.app.Application
import com.example.utils.PackageNameProvider
import top.niunaijun.blackbox.BlackBoxCore

class MainApplication : Application() {

  override fun onCreate() {
    super.onCreate()
    BlackBoxCore.get().attach(this)
    PackageNameProvider.init(this)
  }
}
