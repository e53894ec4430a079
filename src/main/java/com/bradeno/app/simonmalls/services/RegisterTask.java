/*
 * Submits a registration on the worker thread that AsyncSimonAPI.register starts, sending the mall
 * ID, contact details and optIn to SimonAPI.register. ActivityUtil.testLastServiceCall judges the
 * Register object it returns. A passing result goes to onSuccess, and a failing one triggers
 * onError. Either way the dialog is dismissed and onDone is posted with the flag.
 */
package com.bradeno.app.simonmalls.services;

import android.app.Activity;
import android.app.ProgressDialog;

import com.bradeno.app.simonmalls.ActivityUtil;
import com.bradeno.app.simonmalls.bo.Register;

class RegisterTask implements Runnable {
    /**
     * All fields are final and assigned once in the constructor. run() reads them only after
     * Thread.start, so the worker thread sees the values set before start.
     */
    private final Activity activity;
    private final String mallID;
    private final String emailAddress;
    private final String firstName;
    private final String lastName;
    private final String mobile;
    private final Boolean optIn;
    private final AsyncSimonAPI.APIResult callback;
    private final ProgressDialog progressDialog;

    RegisterTask(final Activity activity, String mallID, String emailAddress,
                 String firstName, String lastName, String mobile,
                 Boolean optIn, final AsyncSimonAPI.APIResult callback,
                 final ProgressDialog progressDialog) {
        this.activity = activity;
        this.mallID = mallID;
        this.emailAddress = emailAddress;
        this.firstName = firstName;
        this.lastName = lastName;
        this.mobile = mobile;
        this.optIn = optIn;
        this.callback = callback;
        this.progressDialog = progressDialog;
    }

    @Override
    public void run() {
        Register results = SimonAPI.register(activity, mallID,
                emailAddress, firstName, lastName, mobile, optIn);
        // ActivityUtil is given the Activity as well as the results, together with an error
        // callback bound to this request's APIResult.
        final boolean result = ActivityUtil.testLastServiceCall(results, activity,
                true, new RegisterErrorCallback(this, callback));

        if (result) {
            callback.onSuccess(results);
        } else {
            callback.onError();
        }
        // The dialog is closed before onDone is queued, so onDone always sees the dialog already
        // dismissed.
        progressDialog.dismiss();
        activity.runOnUiThread(new RegisterDoneRunnable(this, callback, result));
    }
}
