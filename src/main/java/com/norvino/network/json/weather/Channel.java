package com.norvino.network.json.weather;

import com.google.gson.annotations.Expose;

/**
 * Gson model for the channel part of the weather answer.
 */
public class Channel {

	@Expose
	private Item item;

	public Item getItem() {
		return item;
	}
}
