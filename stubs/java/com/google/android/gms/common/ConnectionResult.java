// Stand-in for Google Play services' ConnectionResult: the play-services client libraries only
// forward to the Google Play services app, which no machine here has. Only the SUCCESS code.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
