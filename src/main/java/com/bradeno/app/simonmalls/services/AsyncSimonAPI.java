/*
 * Starts each server request in the background. Every public method shows a progress dialog the
 * user cannot cancel, then starts a new Thread running a task object that calls the matching
 * SimonAPI method. That task hands the result to the caller's APIResult, dismisses the dialog and
 * posts onDone to the UI thread. No thread reference is kept, so a request cannot be cancelled or
 * joined from here, and two overlapping calls each get their own dialog and thread.
 */
package com.bradeno.app.simonmalls.services;

import android.app.Activity;
import android.app.ProgressDialog;

public class AsyncSimonAPI {

    /**
     * Callback set for one request: onSuccess or onError is called on the worker thread, and
     * onDone later on the UI thread with the same flag. Tasks keep the callback as a raw
     * APIResult, so T is never checked. onSuccess simply receives whatever object SimonAPI
     * returned, for example an ArrayList of Mall for retrieveMallList.
     */
    abstract static public class APIResult<T> {
        public abstract void onDone(boolean success);
        public abstract void onSuccess(T r);
        public abstract void onError();
        /**
         * Optional hook with an empty default, reached when ActivityUtil fires one of the
         * per-request ErrorCallback adapters.
         */
        public void onErrorDialog() {};
    }

    //
    // findStore
    //

    public static <T> void findStore(final Activity context, String store,
                                     String storeType, final APIResult<T> callback) {
        // Call this from the UI thread, because ProgressDialog.show creates a dialog.
        // Indeterminate true and cancelable false give a spinner the user cannot dismiss, so it
        // stays up until the task's dismiss call.
        final ProgressDialog progressDialog = ProgressDialog.show(context,
                "Please wait", "Loading...", true, false);
        Thread t = new Thread(new FindStoreTask(context, store,
                storeType, callback, progressDialog));
        // The thread is started and not kept; all later reporting goes through the callback.
        t.start();
    }

    //
    // recommends
    //

    public static <T> void recommends(final Activity context, String action,
                                      String type, String typeID, String udid,
                                      final APIResult<T> callback) {
        final ProgressDialog progressDialog = ProgressDialog.show(context,
                "Please wait", "Loading...", true, false);
        Thread t = new Thread(new RecommendsTask(context, action, type,
                typeID, udid, callback, progressDialog));
        t.start();
    }

    //
    // aboutSimon
    //

    public static <T> void retrieveAboutSimon(final Activity context,
                                              final APIResult<T> callback) {
        final ProgressDialog progressDialog = ProgressDialog.show(context,
                "Please wait", "Loading...", true, false);
        // Same pattern with no request parameters beyond the Activity, which the task also uses
        // for runOnUiThread.
        Thread t = new Thread(new AboutSimonTask(context, callback, progressDialog));
        t.start();
    }

    //
    // mallList
    //

    public static <T> void retrieveMallList(final Activity context,
                                            final APIResult<T> callback) {
        final ProgressDialog progressDialog = ProgressDialog.show(context,
                "Please wait", "Loading...", true, false);
        Thread t = new Thread(new MallListTask(context, callback, progressDialog));
        t.start();
    }

    //
    // storeLocations
    //

    public static <T> void retrieveStoreLocations(final Activity context, String store,
                                                  String storeType, final APIResult<T> callback) {
        final ProgressDialog progressDialog = ProgressDialog.show(context,
                "Please wait", "Loading...", true, false);
        Thread t = new Thread(new StoreLocationsTask(context, store,
                storeType, callback, progressDialog));
        t.start();
    }

    //
    // register
    //

    public static <T> void register(final Activity context, String mallID, String emailAddress,
                                    String firstName, String lastName, String mobile, Boolean optIn,
                                    final APIResult<T> callback) {
        final ProgressDialog progressDialog = ProgressDialog.show(context,
                "Please wait", "Loading...", true, false);
        // optIn is a boxed Boolean passed to RegisterTask as is, so a null value reaches
        // SimonAPI.register unchanged.
        Thread t = new Thread(new RegisterTask(context, mallID, emailAddress,
                firstName, lastName, mobile, optIn, callback, progressDialog));
        t.start();
    }

    //
    // retrieveShowcaseItems
    //

    public static <T> void retrieveShowcaseItems(final Activity context, String mallID,
                                                 String baseTenantID, String type,
                                                 String showcaseID, final APIResult<T> callback) {
        final ProgressDialog progressDialog = ProgressDialog.show(context,
                "Please wait", "Loading...", true, false);
        Thread t = new Thread(new ShowcaseItemsTask(context, mallID,
                baseTenantID, type, showcaseID, callback, progressDialog));
        t.start();
    }

    //
    // retrieveStoreDetails
    //

    public static <T> void retrieveStoreDetails(final Activity context, String tenantID,
                                                final APIResult<T> callback) {
        final ProgressDialog progressDialog = ProgressDialog.show(context,
                "Please wait", "Loading...", true, false);
        // Each public method is built from one Task class plus its matching DoneRunnable and
        // ErrorCallback classes.
        Thread t = new Thread(new StoreDetailsTask(context, tenantID,
                callback, progressDialog));
        t.start();
    }
}
