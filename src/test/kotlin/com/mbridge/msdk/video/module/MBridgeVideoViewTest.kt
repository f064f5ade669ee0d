/*
 * Tests MBridgeVideoView's dynamic-view loading against the stub ad classes. A loaded view fills
 * the container and forwards clicks from its click views to the video view. A load error is logged
 * and leaves the loading flag set.
 */
package com.mbridge.msdk.video.module

import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import com.mbridge.msdk.video.dynview.DynViewContent
import com.mbridge.msdk.video.dynview.error.DynViewError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MBridgeVideoViewTest {

  private val context = RuntimeEnvironment.getApplication()
  private val videoView = MBridgeVideoView(context)
  private val container = FrameLayout(context)

  @Test
  fun loadedDynamicViewFillsTheContainerAndItsClicksReachTheVideoView() {
    var clicks = 0
    videoView.setOnClickListener { clicks++ }
    val dynamicView = View(context)
    val clickViews = arrayOf(View(context), View(context))

    videoView.loadDynamicView(container, DynViewContent(dynamicView, clickViews), null)

    assertSame(dynamicView, container.getChildAt(0))
    assertEquals(MATCH_PARENT, dynamicView.layoutParams.width)
    assertEquals(MATCH_PARENT, dynamicView.layoutParams.height)
    // One click on each of the two click views, each reaching the video view's own listener.
    clickViews.forEach { it.performClick() }
    assertEquals(2, clicks)
    assertTrue(videoView.dynamicViewLoaded)
    // loadDynamicView sets the static flag to true first, so no earlier test's value leaks in;
    // here a successful load clears it.
    assertFalse(MBridgeVideoView.isDynamicViewLoading)
  }

  @Test
  fun loadErrorIsLoggedAndLeavesTheViewLoading() {
    videoView.loadDynamicView(container, null, DynViewError("timeout"))

    // The message is joined with a full-width colon, which the expected text must match exactly.
    assertEquals(listOf("errorMsg：timeout"), ShadowLog.getLogsForTag("MBridgeBaseView").map { it.msg })
    assertTrue(MBridgeVideoView.isDynamicViewLoading)
    assertFalse(videoView.dynamicViewLoaded)
  }
}
