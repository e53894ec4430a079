/*
 * Read-only model filled by Gson through the exposed fields. The three lists start out empty, so a
 * key missing from the JSON leaves an empty list rather than null. The getters return the live
 * lists, so a caller that changes one changes this item.
 */
package com.norvino.network.json;

import com.google.gson.annotations.Expose;
import java.util.ArrayList;
import java.util.List;

/**
 * Gson model for a content item (a deal, news or event) from /contentstream. type is "deal", "news" or "event";
 * the dates are ISO text such as 2015-03-01T15:00:00.
 */
public class Content {

	@Expose
	private String itemId;
	@Expose
	private String sourceId;
	@Expose
	private String type;
	@Expose
	private String title;
	@Expose
	private String description;
	@Expose
	private String logo;
	@Expose
	private List<String> images = new ArrayList<String>();
	/**
	 * Start and expire dates are kept as the text received; nothing here parses or checks them.
	 */
	@Expose
	private String startDate;
	@Expose
	private String expireDate;
	/**
	 * Integer, so an item with no brand stays null instead of 0.
	 */
	@Expose
	private Integer brandId;
	@Expose
	private List<ContentLocation> locations = new ArrayList<ContentLocation>();
	/**
	 * Category equality is by id alone, so a duplicate id counts as the same category.
	 */
	@Expose
	private List<Category> categories = new ArrayList<Category>();

	public String getItemId() {
		return itemId;
	}

	public String getSourceId() {
		return sourceId;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getLogo() {
		return logo;
	}

	public List<String> getImages() {
		return images;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getExpireDate() {
		return expireDate;
	}

	public Integer getBrandId() {
		return brandId;
	}

	public List<ContentLocation> getLocations() {
		return locations;
	}

	public List<Category> getCategories() {
		return categories;
	}
}
