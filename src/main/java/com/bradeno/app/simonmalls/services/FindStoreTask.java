/*
 * Searches for a store on the worker thread that AsyncSimonAPI.findStore starts, using the store
 * and storeType strings fixed at construction. ActivityUtil.testLastServiceCall judges the
 * ArrayList of Tenant from SimonAPI.findStore. The outcome is then reported through onSuccess or
 * onError, the dialog is closed, and onDone is posted to the UI thread.
 */
package com.bradeno.app.simonmalls.services;

import android.app.Activity;
import android.app.ProgressDialog;

import com.bradeno.app.simonmalls.ActivityUtil;
import com.bradeno.app.simonmalls.bo.Tenant;

import java.util.ArrayList;

class FindStoreTask implements Runnable {
    private final Activity activity;
    private final String store;
    private final String storeType;
    private final AsyncSimonAPI.APIResult callback;
    private final ProgressDialog progressDialog;

    FindStoreTask(final Activity activity, String store, String storeType,
                  final AsyncSimonAPI.APIResult callback, final ProgressDialog progressDialog) {
        this.activity = activity;
        this.store = store;
        this.storeType = storeType;
        this.callback = callback;
        this.progressDialog = progressDialog;
    }

    @Override
    public void run() {
        ArrayList<Tenant> results = SimonAPI.findStore(activity, store,
                storeType);
        // The results object itself goes to testLastServiceCall, which yields the flag that picks
        // the branch below and is later passed to onDone.
        final boolean result = ActivityUtil.testLastServiceCall(results, activity,
                true, new FindStoreErrorCallback(this, callback));

        if (result) {
            callback.onSuccess(results);
        } else {
            callback.onError();
        }
        // Dismiss comes after the result callback, so the dialog also covers the time spent in
        // onSuccess or onError.
        progressDialog.dismiss();
        activity.runOnUiThread(new FindStoreDoneRunnable(this, callback, result));
    }
}
