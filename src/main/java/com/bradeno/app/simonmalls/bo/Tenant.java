/*
 * Serializable record of one tenant in a mall, with its fields kept as strings plus a category
 * map. The strings cover identifiers, name, description, type, coordinate and label placement
 * values, contact numbers, status flags and counts. getRecommend renders the recommend count as a
 * sentence.
 */
package com.bradeno.app.simonmalls.bo;

import java.io.Serializable;
import java.util.HashMap;

public class Tenant implements Serializable {
	private static final long serialVersionUID = 470076168500361041L;
	public String tenantID;
	public String baseTenantID;
	public String tenantName;
	public String description;
	public String type;
	public String mallID;
	public String xCoordinate;
	public String yCoordinate;
	public String tenantLocationX;
	public String tenantLoacationY;
	public String phoneNumber;
	public String areaCode;
	public String hasDeal;
	public String hasOffers;
	public String hasPromotion;
	public String comingSoon;
	public String nowOpen;
	public String eventCount;
	public String labelAngle;
	public String labelImage;
	public String recommends; // number of recommends for this item
	/**
	 * Tenant to category key values.
	 */
	public HashMap<String, String> categories = new HashMap<String, String>();
	
	/**
	 * Parses recommends: exactly 1 yields the singular text, and above 1 yields the count as
	 * written followed by "people recommend this". Anything else, including a parse failure on
	 * null, keeps the default text.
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
