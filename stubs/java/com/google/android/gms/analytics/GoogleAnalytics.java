// Stand-in for Google Analytics' GoogleAnalytics (the gms analytics library is not served): makes
// plain Trackers from a tracking id or from a tracker config XML (its ga_trackingId string); no
// network.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics(context.getApplicationContext());
        }
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    public Tracker newTracker(int configResId) {
        String trackingId = null;
        XmlResourceParser parser = context.getResources().getXml(configResId);
        try {
            boolean inId = false;
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e == XmlPullParser.START_TAG) {
                    inId = "ga_trackingId".equals(parser.getAttributeValue(null, "name"));
                } else if (e == XmlPullParser.TEXT && inId) {
                    trackingId = parser.getText().trim();
                }
            }
        } catch (Exception e) {
            // an unreadable config leaves the tracker without an id
        } finally {
            parser.close();
        }
        return new Tracker(trackingId);
    }
}
