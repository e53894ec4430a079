/*
 * Sends a recommends request on the worker thread that AsyncSimonAPI.recommends starts, passing
 * action, type, typeID and udid to SimonAPI.recommends. ActivityUtil.testLastServiceCall judges
 * the Recommends object it returns. That decides between onSuccess and onError, followed by
 * dismissal of the dialog and onDone on the UI thread.
 */
package com.bradeno.app.simonmalls.services;

import android.app.Activity;
import android.app.ProgressDialog;

import com.bradeno.app.simonmalls.ActivityUtil;
import com.bradeno.app.simonmalls.bo.Recommends;

class RecommendsTask implements Runnable {
    private final Activity activity;
    /**
     * Request strings are stored unchanged; null values reach SimonAPI.recommends as null.
     */
    private final String action;
    private final String type;
    private final String typeID;
    private final String udid;
    private final AsyncSimonAPI.APIResult callback;
    private final ProgressDialog progressDialog;

    RecommendsTask(final Activity activity, String action, String type, String typeID, String udid,
                   final AsyncSimonAPI.APIResult callback, final ProgressDialog progressDialog) {
        this.activity = activity;
        this.action = action;
        this.type = type;
        this.typeID = typeID;
        this.udid = udid;
        this.callback = callback;
        this.progressDialog = progressDialog;
    }

    @Override
    public void run() {
        Recommends results = SimonAPI.recommends(activity, action, type,
                typeID, udid);
        // The ErrorCallback built here holds the same APIResult, so onErrorDialog and the
        // onSuccess or onError call below go to one object.
        final boolean result = ActivityUtil.testLastServiceCall(results, activity,
                true, new RecommendsErrorCallback(this, callback));

        if (result) {
            callback.onSuccess(results);
        } else {
            callback.onError();
        }
        // The dismiss call and the onDone post come after the result branch in every case.
        progressDialog.dismiss();
        activity.runOnUiThread(new RecommendsDoneRunnable(this, callback, result));
    }
}
