/*
 * Holds one store's brand id, image, title, description, hours and phone. All six are set once in
 * the constructor and only read through getters. equals and hashCode both use only the brand id,
 * so stores with the same id act as one key in hash-based collections.
 */
package com.norvino.util;

public class Store {
	
	private Integer mBrandId;
	private String mImage;
	private String mTitle;
	private String mDescription;
	private String mHours;
	private String mPhone;
	
	
	public Store(Integer brandId, String image, String title, String description, String hours, String phone) {
		mBrandId = brandId;
		mImage = image;
		mTitle = title;
		mDescription = description;
		mHours = hours;
		mPhone = phone;
	}
	
	
	public Integer getBrandId() {
		return mBrandId;
	}
	
	public String getImage() {
		return mImage;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public String getDescription() {
		return mDescription;
	}
	
	public String getHours() {
		return mHours;
	}
	
	public String getPhone() {
		return mPhone;
	}
	
	
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Store)) {
			return false;
		}
		// Equality depends only on brand id, so two stores with different titles compare equal;
		// hashCode matches it.
		Integer brandId = ((Store) o).getBrandId();
		// A null id equals only another null id. Non-null ids compare by value, so two Integer
		// objects holding 5 are equal even when they are different objects.
		return brandId == null ? mBrandId == null : brandId.equals(mBrandId);
	}

	@Override
	public int hashCode() {
		return mBrandId == null ? 0 : mBrandId.hashCode();
	}
}
