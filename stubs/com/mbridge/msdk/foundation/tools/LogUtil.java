// Stand-in for the ad SDK (an ad service, not rebuilt): its logger, handing on to android.util.Log.
package com.mbridge.msdk.foundation.tools;

import android.util.Log;

public final class LogUtil {
    private LogUtil() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
