/*
 * Drives the virtualBox and path channels with BlackBoxCore in the test process. It installs apps
 * from an APK file or a device package, then lists, describes, launches and uninstalls them per
 * virtual user. It also checks the play time sent to Dart and the ABI read from an APK's
 * native-library folders.
 */
package com.example.plugin

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.os.Environment
import com.doodoolove.app.Reply
import com.doodoolove.app.RunningApp
import java.io.File
import java.time.Duration
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSystemClock
import top.niunaijun.blackbox.BlackBoxCore

/** Each test installs under its own virtual users: the engine lives as long as the process. */
@RunWith(RobolectricTestRunner::class)
class VirtualBoxPluginTest {

  @get:Rule val folder = TemporaryFolder()

  private val app = RunningApp()
  /**
   * Relative to the working directory; the tests expect this APK to install as com.doodoolove.app
   * with versionName 1.0.
   */
  private val apk = File("target/aapt/resources.apk").absolutePath

  /**
   * Registers com.example.game on the shadowed device with version 2.1, code 7 and one three-byte
   * signature, so installs by package name can find it.
   */
  init {
    val signingInfo = Shadow.newInstanceOf(SigningInfo::class.java)
    shadowOf(signingInfo).setSignatures(arrayOf(Signature(byteArrayOf(1, 2, 3))))
    shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
      packageName = "com.example.game"
      versionName = "2.1"
      longVersionCode = 7
      applicationInfo = ApplicationInfo().apply { packageName = "com.example.game" }
      this.signingInfo = signingInfo
    })
  }

  private fun call(method: String, vararg arguments: Pair<String, Any>) =
    app.call("jojoy.virtualBox", method, mapOf(*arguments))!!

  /**
   * path takes either an APK file path or the name of a package on the device; the answer is true
   * or false.
   */
  private fun install(path: String, uid: Int) = call("installApk", "path" to path, "uid" to uid).value

  @Test
  fun installsAnApkFileOrAnAppOnTheDevice() {
    assertEquals(true, install(apk, 1))
    assertEquals(true, install("com.example.game", 1))
    assertEquals(listOf("com.doodoolove.app", "com.example.game"), call("getInstalledApks", "uid" to 1).value)
  }

  @Test
  fun installOfAFileThatIsNoAppOrOfAnUnknownPackageFails() {
    val notAnApp = folder.newFile("broken.apk").apply { writeText("not an app") }
    assertEquals(false, install(notAnApp.path, 2))
    assertEquals(false, install("com.example.missing", 2))
    assertEquals(emptyList<String>(), call("getInstalledApks", "uid" to 2).value)
  }

  @Test
  fun installedApksArePerUser() {
    install(apk, 3)
    install("com.example.game", 4)
    assertEquals(listOf("com.doodoolove.app"), call("getInstalledApks", "uid" to 3).value)
  }

  @Test
  fun installedPackDetails() {
    install("com.example.game", 0)
    // appName is empty for the fake package, whose ApplicationInfo sets no label, and versionCode
    // comes as text. signatures holds one lowercase hex digest per signature, the form that
    // MessageDigestUtils.hashSignatures produces.
    assertEquals(
      Reply(mapOf(
        "packageName" to "com.example.game", "appName" to "", "versionName" to "2.1", "versionCode" to "7",
        "signatures" to listOf("039058c6f2c0cb492c533b0a4d14ef77cc0f78abccced5287d84a1a2011cfb81"),
      )),
      call("getInstalledPack", "packName" to "com.example.game"),
    )
    install(apk, 0)
    assertEquals("1.0", (call("getInstalledPack", "packName" to "com.doodoolove.app").value as Map<*, *>)["versionName"])
    // An unknown package gets error 404 rather than a null value.
    assertEquals("404", call("getInstalledPack", "packName" to "com.example.unknown").code)
  }

  @Test
  fun launchAnswersWhetherThePackageIsInstalledForThatUser() {
    install("com.example.game", 5)
    assertEquals(true, call("launchApk", "packageName" to "com.example.game", "uid" to 5).value)
    assertEquals(false, call("launchApk", "packageName" to "com.example.game", "uid" to 6).value)
    assertEquals(false, call("launchApk", "packageName" to "com.example.game").value)
  }

  @Test
  fun playTimeReachesTheDartSide() {
    install("com.example.game", 7)
    call("launchApk", "packageName" to "com.example.game", "uid" to 7)
    // Moves Robolectric's clock by 42 s, which the endGame call reports as duration=42000, in
    // milliseconds.
    ShadowSystemClock.advanceBy(Duration.ofSeconds(42))
    // Raises the engine's app-end event directly; this is what produces the endGame call.
    BlackBoxCore.get().onAppEnded("com.example.game")
    // Each entry is channel, method and arguments as RunningApp records them; startGame came from
    // the launch above.
    assertEquals(
      listOf(
        "jojoy.virtualBox startGame {package=com.example.game}",
        "jojoy.virtualBox endGame {package=com.example.game, duration=42000}",
      ),
      app.toDart,
    )
  }

  @Test
  fun uninstallRemovesThePackageForThatUser() {
    install(apk, 8)
    install(apk, 9)
    // The package to remove goes under the key path; user 9's copy of the same APK stays.
    assertEquals(true, call("uninstallApk", "path" to "com.doodoolove.app", "uid" to 8).value)
    assertEquals(emptyList<String>(), call("getInstalledApks", "uid" to 8).value)
    assertEquals(listOf("com.doodoolove.app"), call("getInstalledApks", "uid" to 9).value)
  }

  @Test
  fun obbPathOfTheVirtualSpaceOrOfTheDevice() {
    val virtualObb = app.call("jojoy.path_plugin", "getObbPath", mapOf("isVirtual" to true))!!.value as String
    assert(virtualObb.startsWith(RuntimeEnvironment.getApplication().getExternalFilesDir(null)!!.path)) { virtualObb }
    assertEquals(
      Environment.getExternalStorageDirectory().absolutePath + "/Android/obb",
      app.call("jojoy.path_plugin", "getObbPath", mapOf("isVirtual" to false))!!.value,
    )
  }

  /**
   * A minimal zip: an empty manifest entry and one empty lib/<abi>/libgame.so for each ABI given.
   */
  private fun apkWithLibraries(vararg abis: String) = folder.newFile().apply {
    ZipOutputStream(outputStream()).use { zip ->
      zip.putNextEntry(ZipEntry("AndroidManifest.xml"))
      abis.forEach { zip.putNextEntry(ZipEntry("lib/$it/libgame.so")) }
    }
  }.path

  @Test
  fun gameAbiFromItsNativeLibraries() {
    val answers = listOf(
      apkWithLibraries("armeabi-v7a"), apkWithLibraries("arm64-v8a"), apkWithLibraries("x86", "x86_64"), apkWithLibraries(),
    ).map { call("isGame32Bit", "filePath" to it).value }
    // armeabi-v7a alone gives 0, arm64-v8a gives 1, x86 with x86_64 gives 2, and no lib folder at
    // all gives 3.
    assertEquals(listOf(0, 1, 2, 3), answers)
  }

  @Test
  fun packageNameOfTheRunningApp() {
    assertEquals("com.doodoolove.app", call("getPkgName").value)
  }
}
