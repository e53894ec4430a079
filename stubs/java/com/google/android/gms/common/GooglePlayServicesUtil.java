// Stand-in for Google Play services' GooglePlayServicesUtil: the maps and location stand-ins here
// need no Google Play services app, so the services always count as available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** No error can be mended by installing or updating the app, as none is used. */
    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode,
            DialogInterface.OnCancelListener cancelListener) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .setOnCancelListener(cancelListener)
                .create();
    }
}
