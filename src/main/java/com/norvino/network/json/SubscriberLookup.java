package com.norvino.network.json;

import com.google.gson.annotations.Expose;

/**
 * Gson model for the subscriber that /subscriber/lookup answers.
 */
public class SubscriberLookup {

	@Expose
	private Integer subscriberId;
	@Expose
	private String email;
}
