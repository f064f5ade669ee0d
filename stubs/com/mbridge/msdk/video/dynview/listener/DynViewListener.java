// Stand-in for the ad SDK (an ad service, not rebuilt): told when a dynamic ad view has loaded or failed.
package com.mbridge.msdk.video.dynview.listener;

import com.mbridge.msdk.video.dynview.DynViewContent;
import com.mbridge.msdk.video.dynview.error.DynViewError;

public interface DynViewListener {
    void onLoaded(DynViewContent content);

    void onError(DynViewError error);
}
