// Stand-in for Fabric's entry point (Fabric and its Maven repository are gone): Fabric.with only
// keeps the kits it is given so the app starts; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static Fabric sInstance;

    private final List<Kit> kits;

    private Fabric(Kit[] kits) {
        this.kits = Arrays.asList(kits);
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (sInstance == null) {
            sInstance = new Fabric(kits);
        }
        return sInstance;
    }
}
