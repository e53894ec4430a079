/*
 * Fetches tenant lists filtered by any mix of mall, brand, location and category, serving them
 * from a local database cache when possible and from the REST API otherwise. getTenant first runs
 * tryTenantCache, which queries the cache table and reports either results or "no results"; a miss
 * triggers the network call, whose response is written back by cacheTentants. Both cache paths
 * share queryCache, so a cache row is keyed on the exact combination of the four filters plus an
 * unexpired date. The cache policy field, settable at any time, decides whether the cache is
 * skipped, used alone, or used and then refreshed from the network.
 */
package com.norvino.network;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.norvino.network.cache.CacheTenant;
import com.norvino.network.cache.CacheUtil;
import com.norvino.network.cache.DatabaseHelper;
import com.norvino.network.json.Tenant;
import com.norvino.util.ParamUtil;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Query;

public class ApiTenant {

	private static final String TAG = "ApiTenant";
	
	private Context mContext = null;

	private RestAdapter mRestAdapter = null;
	private RestTenant mRestTenant = null;
	
	/**
	 * STANDARD uses a cache hit and stops there; NONE bypasses the cache entirely; BOTH posts a
	 * cache hit and then still calls the API.
	 */
	private CacheUtil.CachePolicy mCachePolicy = CacheUtil.CachePolicy.STANDARD;

	//-----------------------------
	// Constructor
	//-----------------------------
	
	public ApiTenant(Context context) {
		mContext = context;

		mRestAdapter = NetUtil.getApiAdapter(mContext);
		// Retrofit builds the RestTenant implementation from the shared adapter, so each ApiTenant
		// holds its own proxy.
		mRestTenant = mRestAdapter.create(RestTenant.class);
	}

	//-----------------------------
	// Properties
	//-----------------------------
	
	public CacheUtil.CachePolicy getCachePolicy() {
		return mCachePolicy;
	}
	
	public void setCachePolicy(CacheUtil.CachePolicy cachePolicy) {
		mCachePolicy = cachePolicy;
	}
	
	//-----------------------------
	// Public Methods
	//-----------------------------

	public void getTenant(final Integer mallId, final Integer brandId, final Integer locationId, 
			final String category, 
			final Callback<Tenant[]> cb) {
		
		// Validate
		ParamUtil.validateAtLeastOneNotNull(mallId, brandId, locationId, category);
		// At least one filter must be non-null and the callback is required; both checks happen
		// before any database or network work.
		ParamUtil.validateObject("cb", cb);

		// Do callback logic
		tryTenantCache(mallId, brandId, locationId, category, new CacheUtil.PostTryCacheCallback<Tenant[]>() {
			@Override
			public void onResults(Tenant[] results) {
				// A cache hit goes to the caller through CacheUtil.postResults, with no network
				// request.
				CacheUtil.postResults(mContext, results, cb);
			}
			
			@Override
			public void onNoResults() {
				// On a miss the API is called; the CacheApiCallback wraps cb and, in its
				// preSuccess hook, stores the response under the same four filter values used for
				// the lookup.
				mRestTenant.getTenant(mallId, brandId, locationId, category, new CacheUtil.CacheApiCallback<Tenant[]>(cb) {
					@Override
					public void preSuccess(Tenant[] tenants) {
						cacheTentants(tenants, mallId, brandId, locationId, category);
					}
				});
			}
		});
	}

	//-----------------------------
	// Private Methods
	//-----------------------------
	
	private void tryTenantCache(final Integer mallId, final Integer brandId, final Integer locationId, 
			final String category,
			final CacheUtil.PostTryCacheCallback<Tenant[]> postCallback) {
		
		// If no cache, tell them immediately there are no results in cache
		if (mCachePolicy == CacheUtil.CachePolicy.NONE) {
			// With policy NONE the database is never opened, so getTenant goes straight to the
			// network.
			postCallback.onNoResults();
			return;
		}
		
		// Make DB call and do logic
		CacheUtil.DbHandler<CacheTenant> handler = new CacheUtil.DbHandler<CacheTenant>() {

			@Override
			public void onExecute(DatabaseHelper helper, Dao<CacheTenant, Integer> cacheDao, QueryBuilder<CacheTenant, Integer> cacheQuery) throws SQLException {
				// Get all caches which might be relevant
				List<CacheTenant> caches = queryCache(mallId, brandId, locationId, category, cacheDao, cacheQuery);
					
				// If there are no caches found
				if (caches.size() == 0) {
					postCallback.onNoResults();
				}
				// If there is exactly one cache found
				else if (caches.size() == 1) {
					// Get the one cache
					CacheTenant cache = caches.get(0);
					
					// Get POJO from cached
					Gson gson = NetUtil.createGson();
					// The cached row holds the whole tenant array as one JSON string, written by
					// cacheTentants.
					Tenant[] tenants = gson.fromJson(cache.json, Tenant[].class);
					
					// Do callback
					postCallback.onResults(tenants);
					
					// If the cache policy is STANDARD, it's all over - THEY KNOW THERE ARE RESULTS
					if (mCachePolicy == CacheUtil.CachePolicy.BOTH) {
						// Under BOTH the cached array is delivered first and onNoResults then also
						// fires, so a fresh API request follows and refreshes the cache.
						postCallback.onNoResults();
					}
				}
				// If there is more than one cache found, throw error
				else {
					// Two or more unexpired rows for the same filter combination are treated as an
					// error instead of picking one.
					throw new SQLException("cache return should not be > 1");
				}
			}

			@Override
			public void onDbError(Exception e) {
				Log.e(TAG, "Error trying to get cache", e);
				// A database failure is treated like a miss, falling back to the network.
				postCallback.onNoResults();		// This may result in an API call
			}
			
		};
		CacheUtil.executeDbHandler(mContext, CacheTenant.class, handler);
	}
	
	private void cacheTentants(final Tenant[] tenants, 
			final Integer mallId, final Integer brandId, final Integer locationId, 
			final String category) {
		
		// Arrays that fail ParamUtil.checkArray are not cached at all.
		if (!ParamUtil.checkArray(tenants)) return;
		
		CacheUtil.DbHandler<CacheTenant> handler = new CacheUtil.DbHandler<CacheTenant>() {
			@Override
			public void onExecute(DatabaseHelper helper, Dao<CacheTenant, Integer> cacheDao, QueryBuilder<CacheTenant, Integer> cacheQuery) throws SQLException {
				// Set cache dates
				Date cachedDate = new Date();
				Date cacheExpireDate = CacheUtil.calculateCacheExpireDate(CacheUtil.TENANT_CACHE_TIME_MINS);
				
				// Create json
				Gson gson = NetUtil.createGson();

				// See if one can be found and updated, or must be inserted
				CacheTenant cache = null;
				// queryCache only returns unexpired rows, so an expired row for these filters is
				// not found and a new row is inserted beside it instead of updated.
				List<CacheTenant> caches = queryCache(mallId, brandId, locationId, category, cacheDao, cacheQuery);
				
				if (caches.size() == 0) {
					// Insert
					cache = new CacheTenant();
				}
				else if (caches.size() == 1) {
					// Update
					cache = caches.get(0);
				}
				else {
					throw new SQLException("cache return should not be > 1");
				}

				// Set properties and do insert/update
				cache.mallId = mallId;
				cache.brandId = brandId;
				cache.locationId = locationId;
				cache.category = category;
				cache.cachedDate = cachedDate;
				cache.cacheExpireDate = cacheExpireDate;
				cache.json = gson.toJson(tenants);

				// The earlier row count decides between create for a new row and update for the
				// reused one.
				if (caches.size() == 0) {
					// Insert
					cacheDao.create(cache);
				}
				else if (caches.size() == 1) {
					// Update
					cacheDao.update(cache);
				}
			}
			
			@Override
			public void onDbError(Exception e) {
				// Caching failures are only logged; nothing is reported back to the caller.
				Log.e(TAG, "Error trying to cache", e);
			}
		};

		CacheUtil.executeDbHandler(mContext, CacheTenant.class, handler);
	}
	
	/**
	 * Builds one WHERE clause from four filter conditions ANDed with CacheExpireDate later than
	 * now, so only live rows for this exact filter set match.
	 */
	private List<CacheTenant> queryCache(Integer mallId, Integer brandId, Integer locationId, String category, Dao<CacheTenant, Integer> cacheDao, QueryBuilder<CacheTenant, Integer> cacheQuery) throws SQLException {

		// Set the specific where statement for this cache
		Where<CacheTenant, Integer> where = cacheQuery.where();
		
		// A null filter becomes IS NULL rather than being left out, e.g. mallId 5 with all else
		// null matches only rows whose brand, location and category columns are all null.
		if (mallId == null)
			where.isNull("MallId");
		else
			where.eq("MallId", mallId);

		where.and();

		if (brandId == null)
			where.isNull("BrandId");
		else
			where.eq("BrandId", brandId);

		where.and();

		if (locationId == null)
			where.isNull("LocationId");
		else
			where.eq("LocationId", locationId);

		where.and();

		if (category == null)
			where.isNull("CategoryName");
		else
			where.eq("CategoryName", category);

		where.and();
		
		// CacheExpireDate must not have hit yet:
		where.gt("CacheExpireDate", new Date());
	
		// Prep
		PreparedQuery<CacheTenant> prepared = cacheQuery.prepare();
		
		// Query
		List<CacheTenant> caches = cacheDao.query(prepared);

		return caches;
	}
	
	//-----------------------------
	// Interfaces
	//-----------------------------
	
	public interface RestTenant {
		/**
		 * Maps to GET /tenant with the four filters as query parameters; results arrive
		 * asynchronously through the Retrofit Callback.
		 */
		@GET("/tenant") void getTenant(
				@Query("mallId") Integer mallId, @Query("brandId") Integer brandId, @Query("locationId") Integer locationId, @Query("category") String category,
				Callback<Tenant[]> cb);
	}
}
