/*
 * Fetches one tenant's details on the worker thread that AsyncSimonAPI.retrieveStoreDetails
 * starts, keyed by tenantID. ActivityUtil.testLastServiceCall judges the Tenant returned by
 * SimonAPI. The request then reports through onSuccess or onError, dismisses the dialog and posts
 * onDone with the same flag.
 */
package com.bradeno.app.simonmalls.services;

import android.app.Activity;
import android.app.ProgressDialog;

import com.bradeno.app.simonmalls.ActivityUtil;
import com.bradeno.app.simonmalls.bo.Tenant;

class StoreDetailsTask implements Runnable {
    private final Activity activity;
    private final String tenantID;
    private final AsyncSimonAPI.APIResult callback;
    private final ProgressDialog progressDialog;

    StoreDetailsTask(final Activity activity, String tenantID,
                     final AsyncSimonAPI.APIResult callback,
                     final ProgressDialog progressDialog) {
        this.activity = activity;
        this.tenantID = tenantID;
        this.callback = callback;
        this.progressDialog = progressDialog;
    }

    @Override
    public void run() {
        Tenant results = SimonAPI.retrieveStoreDetails(activity, tenantID);
        // The single Tenant object, not a list, is what testLastServiceCall receives and what
        // onSuccess is handed on a pass.
        final boolean result = ActivityUtil.testLastServiceCall(results, activity,
                true, new StoreDetailsErrorCallback(this, callback));

        if (result) {
            callback.onSuccess(results);
        } else {
            callback.onError();
        }
        // Dismiss and the onDone post both follow whichever result callback ran.
        progressDialog.dismiss();
        activity.runOnUiThread(new StoreDetailsDoneRunnable(this, callback, result));
    }
}
