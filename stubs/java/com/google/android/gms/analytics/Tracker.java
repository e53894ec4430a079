// Stand-in for Google Analytics' Tracker (the gms analytics library is not served): holds its
// tracking id and sends nothing.
package com.google.android.gms.analytics;

public class Tracker {

    final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }
}
