package com.norvino.network.json.weather;

import com.google.gson.annotations.Expose;

/**
 * Gson model for the results part of the weather answer.
 */
public class Results {

	@Expose
	private Channel channel;

	public Channel getChannel() {
		return channel;
	}
}
