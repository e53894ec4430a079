package com.norvino.network.json;

import com.google.gson.annotations.Expose;

/**
 * Gson model for one of a mall's amenities (guest services), with its icon.
 */
public class Amenity {

	@Expose
	private Integer amenityId;
	@Expose
	private String name;
	@Expose
	private String description;
	@Expose
	private String iconUrl;

	public Integer getAmenityId() {
		return amenityId;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getIconUrl() {
		return iconUrl;
	}
}
