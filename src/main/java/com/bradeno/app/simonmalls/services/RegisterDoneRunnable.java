/*
 * Posted to the UI thread after registration; passes the registration's success flag on to
 * APIResult.onDone.
 */
package com.bradeno.app.simonmalls.services;

class RegisterDoneRunnable implements Runnable {
    private final AsyncSimonAPI.APIResult callback;
    private final boolean result;

    RegisterDoneRunnable(RegisterTask task, AsyncSimonAPI.APIResult callback, boolean result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void run() {
        callback.onDone(result);
    }
}
