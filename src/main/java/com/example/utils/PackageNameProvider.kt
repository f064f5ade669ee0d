package com.example.utils

import android.content.Context

/** The running app's own package name, taken from its context at start. */
object PackageNameProvider {

  private lateinit var packageName: String

  fun init(context: Context) {
    packageName = context.packageName
  }

  fun get(): String = packageName
}
