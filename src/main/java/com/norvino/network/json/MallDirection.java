/*
 * Read-only holder for one mall direction entry, filled by Gson from the JSON keys that match its
 * five @Expose fields; there are no setters.
 */
package com.norvino.network.json;

import com.google.gson.annotations.Expose;

public class MallDirection {

	@Expose
	private String direction;
	@Expose
	private String direction_type;
	@Expose
	private String direction_type_id;
	@Expose
	private String iconUrl;
	@Expose
	private String iconUrlRetina;

	/**
	 * 
	 * @return The direction
	 */
	public String getDirection() {
		return direction;
	}

	/**
	 * 
	 * @return The direction_type
	 */
	public String getDirection_type() {
		return direction_type;
	}

	/**
	 * 
	 * @return The direction_type_id
	 */
	public String getDirection_type_id() {
		return direction_type_id;
	}

	/**
	 * 
	 * @return The iconUrl
	 */

	public String getDirection_iconUrl() {
		// The getter name gains a direction prefix, while the JSON key stays iconUrl.
		return iconUrl;
	}

	/**
	 * 
	 * @return The iconUrlRetina
	 */
	public String getDirection_iconUrlRetina() {
		return iconUrlRetina;
	}

}
