package com.norvino.network.json;

import com.google.gson.annotations.Expose;

/**
 * Gson model for a store (location) that a content item belongs to.
 */
public class ContentLocation {

	@Expose
	private int locationId;
	@Expose
	private String locationName;
	@Expose
	private String logoUrl;
	@Expose
	private String itemUrl;

	public int getLocationId() {
		return locationId;
	}

	public String getLocationName() {
		return locationName;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public String getItemUrl() {
		return itemUrl;
	}
}
