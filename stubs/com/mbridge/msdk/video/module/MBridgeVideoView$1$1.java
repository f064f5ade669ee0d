// Stand-in for the ad SDK (an ad service, not rebuilt): the click listener that MBridgeVideoView$1 puts on
// each click view of a dynamic ad view; a click reaches the video view.
package com.mbridge.msdk.video.module;

import android.view.View;

final class MBridgeVideoView$1$1 implements View.OnClickListener {
    final MBridgeVideoView$1 this$1;

    MBridgeVideoView$1$1(MBridgeVideoView$1 listener) {
        this.this$1 = listener;
    }

    @Override
    public void onClick(View view) {
        this.this$1.this$0.performClick();
    }
}
