/*
 * Cache row for one content response: the JSON from CacheBase plus the filter values that produced
 * it, so a later lookup can match on item, location, mall, date filters and the four include
 * flags. Equality, hashing and text form are built by reflection over every field, inherited ones
 * included.
 */
package com.norvino.network.cache;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

@DatabaseTable(tableName = "CacheContent")
public class CacheContent extends CacheBase {

	public static final String ITEM_ID_FIELD = "ItemId";
	public static final String LOCATION_ID_FIELD = "LocationId";
	public static final String MALL_ID_FIELD = "MallId";
	public static final String FILTER_DATE_FIELD = "FilterDate";
	public static final String FILTER_EXPIRE_DATE_FIELD = "FilterExpireDate";
	public static final String FILTER_POST_DATE_FIELD = "FilterPostDate";
	public static final String FILTER_START_DATE_FIELD = "FilterStartDate";
	public static final String INCLUDE_DEALS_FIELD = "IncludeDeals";
	public static final String INCLUDE_EVENTS_FIELD = "IncludeEvents";
	public static final String INCLUDE_NEWS_FIELD = "IncludeNews";
	public static final String INCLUDE_MOBILEAPP_FIELD = "isMobileApp";

	@DatabaseField(canBeNull = true, index = true, columnName = ITEM_ID_FIELD)
	public Integer itemId;

	@DatabaseField(canBeNull = true, index = true, columnName = LOCATION_ID_FIELD)
	public Integer locationId;

	@DatabaseField(canBeNull = true, index = true, columnName = MALL_ID_FIELD)
	public Integer mallId;

	/**
	 * Filter dates are kept as strings, so lookups match them as exact text, not as date ranges.
	 */
	@DatabaseField(canBeNull = true, index = true, columnName = FILTER_DATE_FIELD)
	public String date;

	@DatabaseField(canBeNull = true, index = true, columnName = FILTER_EXPIRE_DATE_FIELD)
	public String expireDate;

	@DatabaseField(canBeNull = true, index = true, columnName = FILTER_POST_DATE_FIELD)
	public String postDate;

	@DatabaseField(canBeNull = true, index = true, columnName = FILTER_START_DATE_FIELD)
	public String startDate;

	/**
	 * The four flags are non-null columns, so each must be set before insert or the insert fails.
	 */
	@DatabaseField(canBeNull = false, index = true, columnName = INCLUDE_DEALS_FIELD)
	public Boolean includeDeals;

	@DatabaseField(canBeNull = false, index = true, columnName = INCLUDE_EVENTS_FIELD)
	public Boolean includeEvents;

	@DatabaseField(canBeNull = false, index = true, columnName = INCLUDE_NEWS_FIELD)
	public Boolean includeNews;
	
	@DatabaseField(canBeNull = false, index = true, columnName = INCLUDE_MOBILEAPP_FIELD)
	public Boolean isMobileApp;

	/**
	 * Reflection puts the full JSON text into the output.
	 */
	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

	@Override
	public int hashCode() {
		return HashCodeBuilder.reflectionHashCode(this);
	}

	/**
	 * Because the generated _id and cached dates take part, two rows for the same filters compare
	 * unequal.
	 */
	@Override
	public boolean equals(Object obj) {
		return EqualsBuilder.reflectionEquals(this, obj);
	}
}
