/*
 * Cache row for an image fetched from a URL, optionally scaled, stored as raw bytes with its own
 * stored and expiry dates. It does not extend CacheBase, but its date column names match, so
 * expiry deletion by CacheBase.CACHE_EXPIRE_DATE_FIELD applies to it as well.
 */
package com.norvino.network.cache;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class CacheImage {

	public static final String ID_FIELD = "_id";
	public static final String URL_FIELD = "Url";
	public static final String SCALED_X_FIELD = "ScaledX";
	public static final String SCALED_Y_FIELD = "ScaledY";
	public static final String CACHED_IMAGE_FILED = "Image";
	public static final String CACHED_DATE_FIELD = "CachedDate";
	public static final String CACHE_EXPIRE_DATE_FIELD = "CacheExpireDate";

	@DatabaseField(generatedId = true, columnName = ID_FIELD)
	public Integer _id;

	@DatabaseField(canBeNull = false, index = true, columnName = URL_FIELD)	
	public String url;

	/**
	 * Both scale sizes are nullable, so one URL can have an unscaled row alongside rows for scaled
	 * sizes.
	 */
	@DatabaseField(canBeNull = true, index = true, columnName = SCALED_X_FIELD)	
	public Integer scaledX;

	@DatabaseField(canBeNull = true, index = true, columnName = SCALED_Y_FIELD)	
	public Integer scaledY;

	@DatabaseField(canBeNull = false, dataType = DataType.BYTE_ARRAY, index = false, columnName = CACHED_IMAGE_FILED)
	public byte[] image;

	@DatabaseField(canBeNull = false, index = true, columnName = CACHED_DATE_FIELD)
	public Date cachedDate;
	
	@DatabaseField(canBeNull = false, index = true, columnName = CACHE_EXPIRE_DATE_FIELD)
	public Date cacheExpireDate;

}
