// Stand-in for the ad SDK's video view (an ad service, not rebuilt): it loads a dynamic ad view into a
// container through MBridgeVideoView$1. It declares no anonymous class, whose name would clash with it.
package com.mbridge.msdk.video.module;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import com.mbridge.msdk.video.dynview.DynViewContent;
import com.mbridge.msdk.video.dynview.error.DynViewError;
import com.mbridge.msdk.video.dynview.listener.DynViewListener;

public class MBridgeVideoView extends RelativeLayout {
    public static boolean isDynamicViewLoading;
    public boolean dynamicViewLoaded;

    public MBridgeVideoView(Context context) {
        super(context);
    }

    /** Hands the loader's outcome, the content or else the error, to the view's listener. */
    public void loadDynamicView(ViewGroup container, DynViewContent content, DynViewError error) {
        isDynamicViewLoading = true;
        DynViewListener listener = new MBridgeVideoView$1(this, container);
        if (error != null) listener.onError(error);
        else listener.onLoaded(content);
    }

    void onDynamicViewLoaded() {
        dynamicViewLoaded = true;
    }
}
