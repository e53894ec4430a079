package com.norvino.network;

import android.content.Context;
import android.util.Log;

import com.norvino.app.simonmalls.R;
import com.norvino.ui.util.UserFeedback;

import retrofit.RetrofitError;

/**
 * Turns a failed request into a log line and, when asked, a message to the user.
 */
public class ErrorProcessor {

	private static final String TAG = "ErrorProcessor";

	private ErrorProcessor() {
	}

	public static void process(Context ctx, RetrofitError error, String operationLabel, boolean showToUser) {
		String status = error.getResponse() != null ? " HTTP " + error.getResponse().getStatus() : "";
		Log.e(TAG, operationLabel + " failed (" + error.getKind() + status + "): " + error.getUrl(), error);
		if (showToUser) {
			// A failure with an answer was refused by the server; one without never reached it.
			UserFeedback.displayError(ctx, error.getResponse() != null ? R.string.error_server_message : R.string.error_network_message, operationLabel);
		}
	}
}
