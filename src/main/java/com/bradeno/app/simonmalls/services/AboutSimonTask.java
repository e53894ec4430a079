/*
 * Performs the about-data request on the worker thread that AsyncSimonAPI.retrieveAboutSimon
 * starts, then reports it to the caller's APIResult. SimonAPI returns a Simon object, and
 * ActivityUtil.testLastServiceCall turns it into a success flag. Then onSuccess or onError runs
 * here, off the UI thread.
 */
package com.bradeno.app.simonmalls.services;

import android.app.Activity;
import android.app.ProgressDialog;

import com.bradeno.app.simonmalls.ActivityUtil;
import com.bradeno.app.simonmalls.bo.Simon;

class AboutSimonTask implements Runnable {
    private final Activity activity;
    private final AsyncSimonAPI.APIResult callback;
    private final ProgressDialog progressDialog;

    AboutSimonTask(final Activity activity, final AsyncSimonAPI.APIResult callback, final ProgressDialog progressDialog) {
        this.activity = activity;
        this.callback = callback;
        this.progressDialog = progressDialog;
    }

    @Override
    public void run() {
        Simon results = SimonAPI.retrieveAboutSimon(activity);
        final boolean result = ActivityUtil.testLastServiceCall(results, activity,
                true, new AboutSimonErrorCallback(this, callback));

        if (result) {
            callback.onSuccess(results);
        } else {
            callback.onError();
        }
        // The dialog is dismissed only after onSuccess or onError returns. onDone is then queued
        // for the UI thread with the same flag, so it comes last.
        progressDialog.dismiss();
        activity.runOnUiThread(new AboutSimonDoneRunnable(this, callback, result));
    }
}
