/*
 * Shared columns for cache tables: a generated id, the cached JSON text, when it was stored and
 * when it expires. Subclasses inherit these mapped fields, and expiry cleanup deletes rows by the
 * expire-date column.
 */
package com.norvino.network.cache;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public abstract class CacheBase {

	public static final String ID_FIELD = "_id";
	public static final String JSON_FIELD = "Json";
	public static final String CACHED_DATE_FIELD = "CachedDate";
	public static final String CACHE_EXPIRE_DATE_FIELD = "CacheExpireDate";

	@DatabaseField(generatedId = true, columnName = ID_FIELD)
	public Integer _id;

	@DatabaseField(canBeNull = false, columnName = JSON_FIELD)
	public String json;

	@DatabaseField(canBeNull = false, index = true, columnName = CACHED_DATE_FIELD)
	public Date cachedDate;
	
	@DatabaseField(canBeNull = false, index = true, columnName = CACHE_EXPIRE_DATE_FIELD)
	public Date cacheExpireDate;

}
