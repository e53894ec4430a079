/*
 * Holds the address fields that Gson fills from JSON. There are getters and no setters, so the
 * values come only from parsing, and any key absent from the JSON stays null.
 */
package com.norvino.network.json;

import com.google.gson.annotations.Expose;

/**
 * Gson model for a mall's postal address.
 */
public class Address {

	@Expose
	private String street1;
	@Expose
	private String street2;
	@Expose
	private String city;
	@Expose
	private String state;
	@Expose
	private String zipCode;
	@Expose
	private String country;

	public String getStreet1() {
		return street1;
	}

	public String getStreet2() {
		return street2;
	}

	public String getCity() {
		return city;
	}

	public String getState() {
		return state;
	}

	public String getZipCode() {
		return zipCode;
	}

	public String getCountry() {
		return country;
	}
}
