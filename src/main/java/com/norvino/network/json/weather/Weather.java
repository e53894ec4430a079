package com.norvino.network.json.weather;

import com.google.gson.annotations.Expose;

/**
 * Gson model for the weather query's answer: query.results.channel.item.condition.
 */
public class Weather {

	@Expose
	private Query query;

	public Query getQuery() {
		return query;
	}
}
