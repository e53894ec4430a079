/*
 * Filled by Gson, with dates and times kept as the text received. isClosed is a primitive, so a
 * missing value reads as false.
 */
package com.norvino.network.json;

import com.google.gson.annotations.Expose;

/**
 * Gson model for a mall's special (holiday) hours over a range of dates.
 */
public class SpecialHour {

	@Expose
	private String description;
	@Expose
	private String startDate;
	@Expose
	private String endDate;
	@Expose
	private String startTime;
	@Expose
	private String endTime;
	@Expose
	private boolean isClosed;

	public String getDescription() {
		return description;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getEndDate() {
		return endDate;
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
