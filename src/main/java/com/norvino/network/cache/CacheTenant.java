/*
 * Cache row for tenant data, keyed by brand, location, mall and category name on top of
 * CacheBase's JSON and dates. All four keys are nullable, so a row may be keyed by any subset of
 * them.
 */
package com.norvino.network.cache;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

@DatabaseTable(tableName = "CacheTenant")
public class CacheTenant extends CacheBase 
{
	public static final String BRAND_ID_FIELD = "BrandId";
	public static final String LOCATION_ID_FIELD = "LocationId";
	public static final String MALL_ID_FIELD = "MallId";
	public static final String CATEGORY_FIELD = "CategoryName";

	@DatabaseField(canBeNull = true, index = true, columnName = BRAND_ID_FIELD)
	public Integer brandId;

	@DatabaseField(canBeNull = true, index = true, columnName = LOCATION_ID_FIELD)
	public Integer locationId;

	@DatabaseField(canBeNull = true, index = true, columnName = MALL_ID_FIELD)
	public Integer mallId;
	
	@DatabaseField(canBeNull = true, index = true, columnName = CATEGORY_FIELD)
	public String category;

	/**
	 * These reflection-based methods cover inherited fields too, so two rows with the same keys
	 * but different ids or dates are unequal and hash differently.
	 */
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
		return EqualsBuilder.reflectionEquals(this, obj);
	}
}
