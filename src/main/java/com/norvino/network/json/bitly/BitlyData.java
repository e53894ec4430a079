package com.norvino.network.json.bitly;

import com.google.gson.annotations.Expose;

/**
 * Gson model for the data part of a /v3/shorten answer: the short URL and its hashes.
 */
public class BitlyData {

	@Expose
	private String url;
	@Expose
	private String hash;
	@Expose
	private String global_hash;
	@Expose
	private String long_url;
	@Expose
	private int new_hash;

	public String getUrl() {
		return url;
	}
}
