/*
 * Loads showcase items on the worker thread that AsyncSimonAPI.retrieveShowcaseItems starts,
 * passing mallID, baseTenantID, type and showcaseID to SimonAPI.retrieveShowcaseItems.
 * ActivityUtil.testLastServiceCall judges the ArrayList of ShowcaseItem it returns. A pass hands
 * the list to onSuccess, and a fail calls onError. After that the dialog is dismissed and onDone
 * is queued on the UI thread.
 */
package com.bradeno.app.simonmalls.services;

import android.app.Activity;
import android.app.ProgressDialog;

import com.bradeno.app.simonmalls.ActivityUtil;
import com.bradeno.app.simonmalls.bo.ShowcaseItem;

import java.util.ArrayList;

class ShowcaseItemsTask implements Runnable {
    private final Activity activity;
    private final String mallID;
    private final String baseTenantID;
    private final String type;
    private final String showcaseID;
    private final AsyncSimonAPI.APIResult callback;
    private final ProgressDialog progressDialog;

    ShowcaseItemsTask(Activity activity, String mallID, String baseTenantID, String type,
                      String showcaseID, AsyncSimonAPI.APIResult callback, ProgressDialog progressDialog) {
        this.activity = activity;
        this.mallID = mallID;
        this.baseTenantID = baseTenantID;
        this.type = type;
        this.showcaseID = showcaseID;
        this.callback = callback;
        this.progressDialog = progressDialog;
    }

    @Override
    public void run() {
        ArrayList<ShowcaseItem> results = SimonAPI.retrieveShowcaseItems(activity,
                mallID, baseTenantID, type, showcaseID);
        // The flag computed here drives both the branch below and the later onDone call, so the
        // two always agree.
        final boolean result = ActivityUtil.testLastServiceCall(results, activity,
                true, new ShowcaseItemsErrorCallback(this, callback));

        if (result) {
            callback.onSuccess(results);
        } else {
            callback.onError();
        }
        // Dismiss runs only after the result callback, keeping the dialog up while onSuccess
        // processes the list.
        progressDialog.dismiss();
        activity.runOnUiThread(new ShowcaseItemsDoneRunnable(this, callback, result));
    }
}
