package com.norvino.network.json;

import com.google.gson.annotations.Expose;

/**
 * Gson model for a store the mall features on its About page.
 */
public class FeaturedStore {

	@Expose
	private Integer locationId;
	@Expose
	private String locationName;

	public String getLocationName() {
		return locationName;
	}
}
