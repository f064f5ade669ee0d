// Stand-in for the ad SDK (an ad service, not rebuilt): why a dynamic ad view failed to load.
package com.mbridge.msdk.video.dynview.error;

public class DynViewError {
    private final String errorMessage;

    public DynViewError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
