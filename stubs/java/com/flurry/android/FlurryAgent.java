// Stand-in for the Flurry analytics SDK's FlurryAgent: the served Flurry 12.x lacks init,
// setLogEnabled and onPageView, which this app calls. Writes to android.util.Log only (when logging
// is enabled); records nothing remotely.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";
    private static boolean sLogEnabled = false;

    private FlurryAgent() {
    }

    public static void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }

    public static void init(Context context, String apiKey) {
        log("init " + apiKey);
    }

    public static void onStartSession(Context context) {
        log("start session " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        log("end session " + context.getClass().getSimpleName());
    }

    public static void onPageView() {
        log("page view");
    }

    public static void logEvent(String eventId) {
        log("event " + eventId);
    }

    private static void log(String message) {
        if (sLogEnabled) {
            Log.i(TAG, message);
        }
    }
}
