package com.norvino.network.json;

import com.google.gson.annotations.Expose;

public class AuthToken {

	@Expose
	private String authtoken;
	@Expose
	private String response;

	/**
	 * 
	 * @return The authtoken
	 */
	public String getAuthToken() {
		return authtoken;
	}

	/**
	 * 
	 * @param authtoken
	 *            The authtoken
	 */
	public void setAuthtoken(String authtoken) {
		this.authtoken = authtoken;
	}

	/**
	 * 
	 * @return The response
	 */
	public String getResponse() {
		return response;
	}

	/**
	 * 
	 * @param response
	 *            The response
	 */
	public void setResponse(String response) {
		this.response = response;
	}

}
