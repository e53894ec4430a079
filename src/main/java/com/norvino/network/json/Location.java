/*
 * Read-only model filled by Gson, except locationId, which also has a setter. Hours and
 * descriptions are kept as the text received; nothing here derives them from a schedule. The
 * categories list starts out empty and its getter returns the live list.
 */
package com.norvino.network.json;

import com.google.gson.annotations.Expose;
import java.util.ArrayList;
import java.util.List;

/**
 * Gson model for one location of a tenant (a store in a mall): its hours, phone, entrance and categories.
 * Not android.location.Location.
 */
public class Location {

	/**
	 * Integer, so a missing id stays null instead of 0.
	 */
	@Expose
	private Integer locationId;
	@Expose
	private String locationName;
	@Expose
	private String logoUrl;
	@Expose
	private String hoursToday;
	@Expose
	private String phone;
	@Expose
	private String storeHoursString;
	@Expose
	private String storeSpecialHoursString;
	@Expose
	private String bestEntranceDescription;
	@Expose
	private String whereDescription;
	@Expose
	private String description;
	@Expose
	private String website;
	@Expose
	private List<Category> categories = new ArrayList<Category>();

	public Integer getLocationId() {
		return locationId;
	}

	/**
	 * The only setter, so code can also make a Location that carries just an id.
	 */
	public void setLocationId(Integer locationId) {
		this.locationId = locationId;
	}

	public String getLocationName() {
		return locationName;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public String getHoursToday() {
		return hoursToday;
	}

	public String getPhone() {
		return phone;
	}

	public String getStoreHoursString() {
		return storeHoursString;
	}

	public String getStoreSpecialHoursString() {
		return storeSpecialHoursString;
	}

	public String getBestEntranceDescription() {
		return bestEntranceDescription;
	}

	public String getWhereDescription() {
		return whereDescription;
	}

	public String getDescription() {
		return description;
	}

	public String getWebsite() {
		return website;
	}

	public List<Category> getCategories() {
		return categories;
	}
}
