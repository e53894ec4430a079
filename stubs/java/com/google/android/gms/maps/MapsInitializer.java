// Stand-in for Google Maps' MapsInitializer (the play-services maps library only forwards to the
// Google Play services app, which no machine here has): the stand-in maps need no set-up.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
