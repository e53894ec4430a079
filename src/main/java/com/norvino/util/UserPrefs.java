/*
 * Stores whether the terms of use were accepted as one boolean in a private shared-preferences
 * file that both methods open by the same name.
 */
package com.norvino.util;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPrefs {
	
	private static final String TAG = "UserPrefs";

	private static final String SHARED_PREF_NAME = "SIMON_USER_PREFS";
	
	private static final String PREF_TERMS_OF_USE = "PREF_TERMS_OF_USE";

	
	public static boolean areTermsAccepted(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);

		// Returns false until a value has been stored.
		return prefs.getBoolean(PREF_TERMS_OF_USE, false);
	}
	
	
	public static boolean setTermsAccepted(Context context, boolean terms) {
		SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
		
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(PREF_TERMS_OF_USE, terms);
		// commit writes synchronously and returns whether the write succeeded.
		return edit.commit();
	}
	
	
}
