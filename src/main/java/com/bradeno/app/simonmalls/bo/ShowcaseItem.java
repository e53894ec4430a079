/*
 * Serializable record of one showcase entry, with all fields kept as strings. It holds the entry's
 * type, base tenant, texts, ranking, dates both raw and formatted for display, flags, and comment,
 * like and recommend counts. getRecommend turns the recommend count into a label.
 */
package com.bradeno.app.simonmalls.bo;

import java.io.Serializable;

public class ShowcaseItem implements Serializable {
	private static final long serialVersionUID = 4417162263589004864L;
	public String showcaseID;
	public String showcaseItemType;
	public String baseTenantID;
	public String title;
	public String shortDescription;
	public String description;
	public String altTenantName;
	public String priorityRanking;
	public String startDateDisplay;
	public String endDateDisplay;
	public String postDateDisplay;
	public String pullDateDisplay;
	public String startDate;
	public String endDate;
	public String postDate;
	public String pullDate;
	public String isHiddenOnMallListing;
	public String isExclusiveOffer;
	public String isFeatured;
	public String disclaimer;
	public String comments; // number of comments for this item
	public String likes; // number of likes for this item
	public String recommends; // number of recommends for this item
	
	/**
	 * Reads recommends: "1" gives the singular sentence, and "12" gives "12 people recommend
	 * this". Zero, negatives, null or unparsable text fall back to the default invitation.
	 */
	public String getRecommend() {
		String message = "Be the first to recommend this";
		try {
			int temp = Integer.parseInt(recommends);
			if(temp == 1) {
				message = "1 person recommends this";
			}
			if(temp > 1) {
				message = recommends+" people recommend this";
			}
		} catch (Exception e) {
			message = "Be the first to recommend this";
		}
		return message;
	}
}
