// Stand-in for Google Play services' tasks Task: the play-services client libraries only forward
// to the Google Play services app, which no machine here has. This task is finished when made
// (a result, or a failure); success listeners get the result on the main thread.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {

    private final TResult result;
    private final Exception failure;

    Task(TResult result, Exception failure) {
        this.result = result;
        this.failure = failure;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<T>(result, null);
    }

    public static <T> Task<T> forFailure(Exception failure) {
        return new Task<T>(null, failure);
    }

    /** Delivered on the main thread, unless the activity has been destroyed by then. */
    public Task<TResult> addOnSuccessListener(final Activity activity,
            final OnSuccessListener<? super TResult> listener) {
        if (failure == null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!activity.isDestroyed()) {
                        listener.onSuccess(result);
                    }
                }
            });
        }
        return this;
    }
}
