package com.norvino.network.json;

import com.google.gson.annotations.Expose;

/**
 * Gson model for the subscriber that /subscriber/add and /subscriber/checkin answer.
 */
public class Subscriber {

	@Expose
	private Integer subscriberId;
	@Expose
	private Integer mallId;
	@Expose
	private String firstName;
	@Expose
	private String lastName;
	@Expose
	private String email;
	@Expose
	private String mobileNumber;
}
