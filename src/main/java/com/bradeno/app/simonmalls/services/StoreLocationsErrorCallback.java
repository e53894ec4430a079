/*
 * Forwards ActivityUtil's error callback for store locations to the caller's onErrorDialog hook.
 */
package com.bradeno.app.simonmalls.services;

import com.bradeno.app.simonmalls.ActivityUtil;

class StoreLocationsErrorCallback implements ActivityUtil.ErrorCallback {
    private final AsyncSimonAPI.APIResult callback;

    StoreLocationsErrorCallback(StoreLocationsTask task, AsyncSimonAPI.APIResult callback) {
        this.callback = callback;
    }

    @Override
    public void callback() {
        callback.onErrorDialog();
    }
}
