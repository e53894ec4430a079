package com.norvino.network.json;

import com.google.gson.annotations.Expose;

/**
 * Gson model for one line of a mall's weekly hours: a range of days with its opening and closing times.
 */
public class Hour {

	@Expose
	private String startDayOfWeek;
	@Expose
	private String endDayOfWeek;
	@Expose
	private String startTime;
	@Expose
	private String endTime;
	@Expose
	private boolean isClosed;

	public String getStartDayOfWeek() {
		return startDayOfWeek;
	}

	public String getEndDayOfWeek() {
		return endDayOfWeek;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public boolean getIsClosed() {
		return isClosed;
	}
}
