package com.norvino.network.json;

import com.google.gson.annotations.Expose;

/**
 * Gson model for a mall's phone numbers: the office, the shopper information line and security.
 */
public class Phones {

	@Expose
	private String office;
	@Expose
	private String information;
	@Expose
	private String security;

	public String getOffice() {
		return office;
	}

	public String getInformation() {
		return information;
	}

	public String getSecurity() {
		return security;
	}
}
