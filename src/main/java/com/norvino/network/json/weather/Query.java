package com.norvino.network.json.weather;

import com.google.gson.annotations.Expose;

/**
 * Gson model for the query part of the weather answer.
 */
public class Query {

	@Expose
	private int count;
	@Expose
	private String created;
	@Expose
	private String lang;
	@Expose
	private Results results;

	public Results getResults() {
		return results;
	}
}
