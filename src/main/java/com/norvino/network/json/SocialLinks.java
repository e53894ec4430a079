/*
 * Holds a mall's social-network links, one String per network, filled by Gson from capitalised
 * JSON keys and changed through setters. Most getters hand back the stored field. toString,
 * hashCode and equals read every stored field by reflection, so they can disagree with what the
 * StyleSetter and YouTube getters give.
 */
package com.norvino.network.json;

import com.google.gson.annotations.Expose;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class SocialLinks {
	
	/**
	 * Under Gson's default naming the key must match the field name exactly, capital first letter
	 * included.
	 */
	@Expose
	private String Twitter;
	@Expose
	private String Facebook;
	@Expose
	private String GooglePlus;
	@Expose
	private String Instagram;
	@Expose
	private String GooglePlaces;
	@Expose
	private String StyleSetter;

	public String getTwitter() {
		return Twitter;
	}

	public void setTwitter(String twitter) {
		Twitter = twitter;
	}

	public String getFacebook() {
		return Facebook;
	}

	public void setFacebook(String facebook) {
		Facebook = facebook;
	}

	public String getGooglePlaces() {
		return GooglePlaces;
	}

	public void setGooglePlaces(String googlePlaces) {
		GooglePlaces = googlePlaces;
	}

	public String getGooglePlus() {
		return GooglePlus;
	}

	public void setGooglePlus(String googlePlus) {
		GooglePlus = googlePlus;
	}

	public void setStyleSetter(String styleSetter) {
		StyleSetter = styleSetter;
	}

	public String getInstagram() {
		return Instagram;
	}

	public void setInstagram(String instagram) {
		Instagram = instagram;
	}

	public void setYouTube(String youTube) {
		YouTube = youTube;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

	@Override
	public int hashCode() {
		return HashCodeBuilder.reflectionHashCode(this);
	}

	@Override
	public boolean equals(Object obj) {
		// Two instances with different stored YouTube values are unequal even though getYouTube
		// gives both the same string.
		return EqualsBuilder.reflectionEquals(this, obj);
	}

	// Always a fixed link; the stored StyleSetter value is not returned
	public String getStyleSetter() {
		return "https://www.mall-app.example/styleguide?noframe=true";
	}

	/**
	 * Declared below the methods yet parsed, printed and compared like the other fields, since
	 * field position affects neither Gson nor reflection.
	 */
	@Expose
	private String YouTube;

	// Always a fixed link; the stored YouTube value is not returned
	public String getYouTube() {
		return "https://www.youtube.com/user/ExampleMallChannel";
	}
}
