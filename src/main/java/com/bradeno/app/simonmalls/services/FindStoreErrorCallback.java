/*
 * Lets ActivityUtil trigger the store search callback's onErrorDialog hook by implementing
 * ActivityUtil.ErrorCallback with one forwarding call.
 */
package com.bradeno.app.simonmalls.services;

import com.bradeno.app.simonmalls.ActivityUtil;

class FindStoreErrorCallback implements ActivityUtil.ErrorCallback {
    private final AsyncSimonAPI.APIResult callback;

    FindStoreErrorCallback(FindStoreTask task, AsyncSimonAPI.APIResult callback) {
        this.callback = callback;
    }

    @Override
    public void callback() {
        callback.onErrorDialog();
    }
}
