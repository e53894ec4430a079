/*
 * Shows a message as a long Toast, given either as text or as a string resource, optionally
 * formatted with arguments; every overload ends in the text version.
 */
package com.norvino.ui.util;

import android.content.Context;
import android.widget.Toast;

public class UserFeedback {

    private UserFeedback() {
    }

    public static void displayError(Context context, String error) {
        Toast.makeText(context, error, Toast.LENGTH_LONG).show();
    }

    public static void displayError(Context context, int resourcesId) {
        displayError(context, context.getString(resourcesId));
    }

    public static void displayError(Context context, int resourcesId, Object... args) {
        displayError(context, context.getString(resourcesId, args));
    }

}
