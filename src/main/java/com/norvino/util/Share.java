/*
 * Sends a text message to Facebook, Twitter, an SMS app or an email app through Android share
 * intents. Each method catches any exception, logs it and shows a Toast, so no error reaches the
 * caller. The Facebook and Twitter paths also show a Toast when no matching app is installed.
 */
package com.norvino.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.text.Html;
import android.util.Log;

import com.norvino.ui.util.UserFeedback;

import java.util.List;

public class Share {

	private final static String TAG = "Share";

	private Share() {
	}

	public static void shareFacebook(Context context, String message) {
		try {
			Intent i = new Intent(Intent.ACTION_SEND);
			i.putExtra(Intent.EXTRA_TEXT, message);
			i.setType("text/plain");
			boolean found = false;
			PackageManager manager = context.getPackageManager();
			// Lists the activities that accept a plain-text ACTION_SEND. The intent is then made
			// explicit for the first one whose package starts with the prefix, in the order the
			// system returns them.
			List<ResolveInfo> list = manager.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
			for (ResolveInfo info : list)
				if (info.activityInfo.packageName.startsWith("com.facebook.katana")) {
					i.setClassName(info.activityInfo.packageName, info.activityInfo.name);
					found = true;
					break;
				}
			if (found) {
				// The intent is explicit, so no chooser appears.
				context.startActivity(i);
			} else {
				UserFeedback.displayError(context, "Facebook app not found");
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
			UserFeedback.displayError(context, "Error trying to share to Facebook");
		}
	}

	public static void shareTwitter(Context context, String message) {
		try {
			Intent i = new Intent(Intent.ACTION_SEND);
			i.putExtra(Intent.EXTRA_TEXT, message);
			i.setType("text/plain");
			boolean found = false;
			PackageManager manager = context.getPackageManager();
			// Same lookup as shareFacebook, using the Twitter package prefix.
			List<ResolveInfo> list = manager.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
			for (ResolveInfo info : list)
				if (info.activityInfo.packageName.startsWith("com.twitter.android")) {
					i.setClassName(info.activityInfo.packageName, info.activityInfo.name);
					found = true;
					break;
				}
			if (found) {
				context.startActivity(i);
			} else {
				UserFeedback.displayError(context, "Twitter app not found");
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
			UserFeedback.displayError(context, "Error trying to share to Twitter");
		}
	}

	@SuppressLint("NewApi")
	public static void shareSms(Context context, String message) {
		try {
			// From KitKat on, the default SMS app can be queried. The intent is pinned to that app
			// when there is one; otherwise any plain-text ACTION_SEND handler may take it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(context);
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, message);

				// Only if defaultSmsPackageName is != null.
				if (defaultSmsPackageName != null) {
					sendIntent.setPackage(defaultSmsPackageName);
				}
				context.startActivity(sendIntent);
			} else {
				// Older versions open an sms: URI with the text in the "sms_body" extra.
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.setData(Uri.parse("sms:"));
				sendIntent.putExtra("sms_body", message);
				context.startActivity(sendIntent);
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
			UserFeedback.displayError(context, "Error trying to share to SMS");
		}
	}

	public static void shareEmail(Context context, String message) {
		try {
			Intent i = new Intent(Intent.ACTION_SEND);
			// The message is parsed as HTML and sent as styled text, so tags such as <b> become
			// formatting rather than literal text.
			i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message));
			// message/rfc822 limits handlers to those that accept email messages. If there is
			// none, startActivity throws and the catch shows the error.
			i.setType("message/rfc822");
			context.startActivity(i);
		} catch (Exception e) {
			Log.e(TAG, "", e);
			UserFeedback.displayError(context, "Error trying to share to Email");
		}
	}
}
