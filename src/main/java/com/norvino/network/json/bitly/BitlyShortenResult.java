package com.norvino.network.json.bitly;

import com.google.gson.annotations.Expose;

/**
 * Gson model for the answer of the URL shortener's /v3/shorten.
 */
public class BitlyShortenResult {

	@Expose
	private int status_code;
	@Expose
	private String status_txt;
	@Expose
	private BitlyData data;

	public int getStatus_code() {
		return status_code;
	}

	public BitlyData getData() {
		return data;
	}
}
