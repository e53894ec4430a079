/*
 * One weather forecast entry parsed by Gson; its nine fields are read-only strings, so highs, lows
 * and codes get no numeric conversion.
 */
package com.norvino.network.json;

import com.google.gson.annotations.Expose;

public class Weather {

	@Expose
	private String forecastdate;
	@Expose
	private String forecasthigh;
	@Expose
	private String forecastlow;
	@Expose
	private String icon;
	@Expose
	private String iconretina;
	@Expose
	private String iconretinassl;
	@Expose
	private String temp;
	@Expose
	private String weathercode;
	@Expose
	private String weathertext;

	public String getForecasthigh() {
		return forecasthigh;
	}

	public String getForecastdate() {
		return forecastdate;
	}

	public String getForecastlow() {
		return forecastlow;
	}

	public String getIcon() {
		return icon;
	}

	public String getIconretina() {
		return iconretina;
	}

	/**
	 * Getter names drift from the keys here: getRetinassl returns iconretinassl and
	 * getForecasttemp returns temp.
	 */
	public String getRetinassl() {
		return iconretinassl;
	}

	public String getForecasttemp() {
		return temp;
	}

	public String getWeathercode() {
		return weathercode;
	}

	public String getWeathertext() {
		return weathertext;
	}

}
