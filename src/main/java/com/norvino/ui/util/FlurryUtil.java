/*
 * Wraps FlurryAgent analytics calls; starting a session also logs one page view, and each start is
 * paired with endSession on the same context.
 */
package com.norvino.ui.util;

import android.content.Context;

import com.flurry.android.FlurryAgent;

public class FlurryUtil {

    public static void startSession(Context context) {
        FlurryAgent.onStartSession(context);
        FlurryAgent.onPageView();
    }

    public static void endSession(Context context) {
        FlurryAgent.onEndSession(context);
    }

    public static void submitFlurryEvent(String flurryKey) {
        FlurryAgent.logEvent(flurryKey);
    }

}
