// Stand-in for the ad SDK (an ad service, not rebuilt): a loaded dynamic ad view and its click views.
package com.mbridge.msdk.video.dynview;

import android.view.View;

public class DynViewContent {
    private final View view;
    private final View[] clickViews;

    public DynViewContent(View view, View[] clickViews) {
        this.view = view;
        this.clickViews = clickViews;
    }

    public View getView() {
        return view;
    }

    public View[] getClickViews() {
        return clickViews;
    }
}
