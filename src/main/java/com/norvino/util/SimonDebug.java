/*
 * Logs, under one debug tag, how many milliseconds have passed since a Timer was built. The
 * constructor records the start time through lap, and each later lap or stop measures from that
 * start, so every logged value is cumulative.
 */
package com.norvino.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

public class SimonDebug {

	public static Timer createTimer(String name) {
		return new Timer(name);
	}

	
	public static class Timer {
	
		
		ArrayList<Date> mDates = new ArrayList<Date>();
		ArrayList<String> mNames = new ArrayList<String>();
		
		String mName = null;
		
		private static final String TAG = "SimonDebug.Timer";
		
		
		public Timer(String name) {
			mName = name;
			lap(name);
		}
		
		
		public long lap(String lapName) {
			Date date = new Date();
			mNames.add(lapName);
			mDates.add(date);
			return log(lapName, date);
		}
		
		
		public long stop() {
			return log(mName, new Date());
		}
		
		
		/**
		 * Always measures from mDates.get(0). For example, a timer built at 1000 ms that laps at
		 * 1250 and stops at 1400 logs 250, then 400.
		 */
		public long log(String name, Date end) {
			return log(name, mDates.get(0), end);
		}
		
		
		public long log(String name, Date start, Date end) {
			long ms = end.getTime() - start.getTime();
			Log.d(TAG, name + ": " + ms);
			return ms;
		}
		
		
	}
}
