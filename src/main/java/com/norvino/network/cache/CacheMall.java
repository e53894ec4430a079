/*
 * Cache row for mall data: CacheBase's JSON and dates plus the mall id, name, zip and lightweight
 * flag used to find it again. Equality, hashing and text form use reflection over all fields,
 * inherited ones included, so the generated id makes each stored row distinct.
 */
package com.norvino.network.cache;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

@DatabaseTable(tableName = "CacheMall")
public class CacheMall extends CacheBase {

	public static final String MALL_ID_FIELD = "MallId";
	public static final String MALL_NAME_FIELD = "MallName";
	public static final String MALL_ZIP_FIELD = "MallZip";
	public static final String LIGHT_WEIGHT_FIELD = "LightWeight";
	
	@DatabaseField(canBeNull = true, index = true, columnName = MALL_ID_FIELD)
	public Integer mallId;
	
	@DatabaseField(canBeNull = true, index = true, columnName = MALL_NAME_FIELD)
	public String mallName;
	
	@DatabaseField(canBeNull = true, index = true, columnName = MALL_ZIP_FIELD)
	public String mallZip;

	/**
	 * The only required key column here; the id, name and zip may each be null.
	 */
	@DatabaseField(canBeNull = false, index = true, columnName = LIGHT_WEIGHT_FIELD)
	public Boolean lightWeight;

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
