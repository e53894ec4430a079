/*
 * Fetches the mall list on the worker thread that AsyncSimonAPI.retrieveMallList starts. SimonAPI
 * returns an ArrayList of Mall, and ActivityUtil.testLastServiceCall turns it into a flag. That
 * flag selects onSuccess, which receives the list, or onError, and is then sent to onDone on the
 * UI thread.
 */
package com.bradeno.app.simonmalls.services;

import android.app.Activity;
import android.app.ProgressDialog;

import com.bradeno.app.simonmalls.ActivityUtil;
import com.bradeno.app.simonmalls.bo.Mall;

import java.util.ArrayList;

class MallListTask implements Runnable {
    private final Activity activity;
    private final AsyncSimonAPI.APIResult callback;
    private final ProgressDialog progressDialog;

    MallListTask(final Activity activity,
                 final AsyncSimonAPI.APIResult callback, final ProgressDialog progressDialog) {
        this.activity = activity;
        this.callback = callback;
        this.progressDialog = progressDialog;
    }

    @Override
    public void run() {
        ArrayList<Mall> results = SimonAPI.retrieveMallList(activity);
        final boolean result = ActivityUtil.testLastServiceCall(results, activity,
                true, new MallListErrorCallback(this, callback));

        if (result) {
            callback.onSuccess(results);
        } else {
            callback.onError();
        }
        // By the time onDone runs on the UI thread, onSuccess or onError has already returned and
        // the dialog has been dismissed.
        progressDialog.dismiss();
        activity.runOnUiThread(new MallListDoneRunnable(this, callback, result));
    }
}
