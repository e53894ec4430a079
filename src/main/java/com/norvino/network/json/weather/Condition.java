package com.norvino.network.json.weather;

import com.google.gson.annotations.Expose;

/**
 * Gson model for the current condition: its code (which names the icon), date, temperature and text.
 */
public class Condition {

	@Expose
	private String code;
	@Expose
	private String date;
	@Expose
	private String temp;
	@Expose
	private String text;

	public String getCode() {
		return code;
	}

	public String getTemp() {
		return temp;
	}
}
