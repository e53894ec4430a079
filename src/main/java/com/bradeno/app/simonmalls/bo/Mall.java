/*
 * Serializable record of one mall, with its address, coordinates and social account fields kept as
 * strings. It also holds nested lists of hours, gift cards, guest services and floors, plus a
 * separately stored current device location. Helper methods parse the string coordinates and
 * derive display values from the fields.
 */
package com.bradeno.app.simonmalls.bo;

import android.location.Location;

import java.io.Serializable;
import java.util.ArrayList;

public class Mall implements Serializable {
	private static final long serialVersionUID = -6089051470796212278L;
	public String mallID;
	public String tenantID;
	public String mallDisplayName;
	public String mallImagePath;
	public String simonWebsiteFlag;
	public String propertyType;
	public String description;
	public String address;
	public String address2;
	public String city;
	public String state;
	public String zip;
	public String latitude;
	public String longitude;
	public String areaCode;
	public String phone;
	public String foursquareVenueID;
	public String foursquareActive;
	public String facebookAcctID;
	public String facebookAPIID;
	public String facebookURL;
	public String facebookActive;
	public String twitterAcctID;
	public String twitterActive;
	public String googlePlacesID;
	public String isSearchable;
	public String currentLocationLat;
	public String currentLocationLong;
	public ArrayList<OperationHours> hours = new ArrayList<OperationHours>();
	public ArrayList<GiftCard> giftCards = new ArrayList<GiftCard>();
	public ArrayList<GuestService> guestServices = new ArrayList<GuestService>();
	public ArrayList<Floor> floors = new ArrayList<Floor>();
	
	/**
	 * Stores the device location as decimal strings, or clears both fields when loc is null, so
	 * the pair is always set or unset together.
	 */
	public void initCurrentLocaiton(Location loc) {
		if(loc!=null) {
			currentLocationLat = Double.toString(loc.getLatitude());
			currentLocationLong = Double.toString(loc.getLongitude());
		} else {
			currentLocationLat = null;
			currentLocationLong = null;
		}
		
	}
	
	/**
	 * True only when both latitude and longitude parse as doubles; a null or non-numeric value
	 * makes parseDouble throw, and the method returns false. Call it before getLatitude or
	 * getLongitude, which throw on the same input.
	 */
	public boolean hasValidCoords() {
		boolean ret = false;
		try {
			Double.parseDouble(latitude);
			Double.parseDouble(longitude);
			ret = true;
		} catch (Exception e) {
		}
		
		return ret;
	}
	
	public double getLatitude() {
		return Double.parseDouble(latitude);
	}
	
	public double getLongitude() {
		return Double.parseDouble(longitude);
	}
	
	public String getCityState() {
		// City "Austin" and state "TX" give "Austin, TX"; a null field is rendered as the text
		// "null".
		return city+", "+state;
	}
	
	public boolean showHome() {
		// Calling equalsIgnoreCase on the literals lets null fields count as not matching. A null
		// flag therefore gives false, while a null propertyType still passes the outlet test.
		return (!"OutletCenter".equalsIgnoreCase(propertyType) && "true".equalsIgnoreCase(simonWebsiteFlag));
	}
}
