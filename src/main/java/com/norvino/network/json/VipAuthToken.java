package com.norvino.network.json;

import com.google.gson.annotations.Expose;

/**
 * Gson model whose token key is VipAuthToken; the setter's name still says authtoken.
 */
public class VipAuthToken {

	@Expose
	private String VipAuthToken;
	@Expose
	private String response;

	/**
	 * 
	 * @return The VipAuthToken
	 */
	public String getAuthToken() {
		return VipAuthToken;
	}

	/**
	 * 
	 * @param authtoken
	 *            The VipAuthToken
	 */
	public void setAuthtoken(String authtoken) {
		this.VipAuthToken = authtoken;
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
