package com.norvino.network.json.weather;

import com.google.gson.annotations.Expose;

/**
 * Gson model for the item part of the weather answer.
 */
public class Item {

	@Expose
	private Condition condition;

	public Condition getCondition() {
		return condition;
	}
}
