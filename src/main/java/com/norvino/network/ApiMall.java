/*
 * Wraps the mall REST endpoints in asynchronous methods that first check a local ORMLite table of
 * CacheMall rows and fall back to the network. Each cached lookup calls tryMallCache. On a hit it
 * hands the deserialized Mall array to the PostTryCacheCallback's onResults; on a miss it calls
 * onNoResults, which issues the Retrofit call. That call's CacheApiCallback then writes the
 * response back through cacheMalls under the same key. Rows are keyed by mall id, name, zip and
 * the light-weight flag, and are read only while unexpired. mCachePolicy, which can be changed at
 * any time, decides whether the cache is skipped, used alone, or used and then refreshed from the
 * network.
 */
package com.norvino.network;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.norvino.network.cache.CacheMall;
import com.norvino.network.cache.CacheUtil;
import com.norvino.network.cache.CacheUtil.CacheApiCallback;
import com.norvino.network.cache.CacheUtil.CachePolicy;
import com.norvino.network.cache.CacheUtil.DbHandler;
import com.norvino.network.cache.CacheUtil.PostTryCacheCallback;
import com.norvino.network.cache.DatabaseHelper;
import com.norvino.network.json.Mall;
import com.norvino.util.ParamUtil;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * API calls around Mall data
 * 
 * 
 */
public class ApiMall {

	private static final String TAG = "ApiMall";

	// //////////////////////////////////////////////////////////////////
	// Instance Vars

	private Context mContext = null;
	/**
	 * Built once in the constructor from NetUtil's shared adapter and used only to create the
	 * RestMall proxy.
	 */
	private RestAdapter mRestAdapter = null;
	private RestMall mRestMall = null;
	/**
	 * Read by tryMallCache on every cached lookup. NONE skips the table, and BOTH posts cached
	 * results and then still fetches from the network. Any other value, including the default
	 * STANDARD, fetches only on a miss.
	 */
	private CachePolicy mCachePolicy = CachePolicy.STANDARD;

	public ApiMall(Context context) {
		mContext = context;
		mRestAdapter = NetUtil.getApiAdapter(mContext);
		mRestMall = mRestAdapter.create(RestMall.class);
	}

	public CachePolicy getCachePolicy() {
		return mCachePolicy;
	}

	public void setCachePolicy(CachePolicy cachePolicy) {
		mCachePolicy = cachePolicy;
	}

	// ///////////////////////////////////////////////////////////////////////////////
	// Rest Wrappers

	public void getAllMalls(final boolean lightWeight,
			final Callback<Mall[]> cb) {

		// All three key arguments are null, so this reads and writes the all-malls row for the
		// given light-weight flag.
		ParamUtil.validateObject("cb", cb);

		tryMallCache(null, null, null, lightWeight, new PostTryCacheCallback<Mall[]>() {

			@Override
			public void onResults(Mall[] mall) {
				// Cache hits go through CacheUtil.postResults, while network results reach cb
				// through the Retrofit callback below.
				CacheUtil.postResults(mContext, mall, cb);
			}

			@Override
			public void onNoResults() {
				mRestMall.getAllMalls(lightWeight,
						new CacheApiCallback<Mall[]>(cb) {

							// Stores the fetched array under the same all-null key using
							// ALL_MALLS_CACHE_TIME_MINS, a separate constant from the
							// MALL_CACHE_TIME_MINS used by the single-mall lookups.
							public void preSuccess(Mall[] t) {
								cacheMalls(null, null, null, t, lightWeight,
										CacheUtil.ALL_MALLS_CACHE_TIME_MINS);
							};
						});
			}
		});

	}

	public void getMallById(final Integer mallId, 
			final boolean lightWeight,
			final Callback<Mall[]> cb) {

		// The light-weight flag is part of the cache key, so id 5 light-weight and id 5 full are
		// stored as two different rows.
		ParamUtil.validateObject("mallId", mallId);
		ParamUtil.validateObject("cb", cb);

		tryMallCache(mallId, null, null, lightWeight,
				new PostTryCacheCallback<Mall[]>() {

					@Override
					public void onResults(Mall[] mall) {
						CacheUtil.postResults(mContext, mall, cb);
					}

					@Override
					public void onNoResults() {
						mRestMall.getMallById(
								mallId, lightWeight,
								new CacheApiCallback<Mall[]>(cb) {

									public void preSuccess(Mall[] t) {
										cacheMalls(mallId,
												null, null, t,
												lightWeight,
												CacheUtil.MALL_CACHE_TIME_MINS);
									};
								});
					}
				});

	}

	public void getMallByName(final String mallName,
			final boolean lightWeight,
			final Callback<Mall[]> cb) {

		// The name is compared with eq in the cache query, so only the identical string finds the
		// row.
		ParamUtil.validateString("mallName", mallName);
		ParamUtil.validateObject("cb", cb);

		tryMallCache(null, mallName, null, lightWeight,
				new PostTryCacheCallback<Mall[]>() {

					@Override
					public void onResults(Mall[] mall) {
						CacheUtil.postResults(mContext, mall, cb);
					}

					@Override
					public void onNoResults() {
						mRestMall.getMallByName(
								mallName, lightWeight,
								new CacheApiCallback<Mall[]>(cb) {

									public void preSuccess(Mall[] t) {
										cacheMalls(null,
												mallName, null, t,
												lightWeight,
												CacheUtil.MALL_CACHE_TIME_MINS);
									};
								});
					}
				});
	}

	public void getMallByZip(
			final String zipCode,
			final Integer radius,
			final boolean lightWeight,
			final Callback<Mall[]> cb) {

		// radius is not checked and is not part of the cache key; it is only sent to the server.
		ParamUtil.validateString("zipCode", zipCode);
		ParamUtil.validateObject("cb", cb);

		// tryMallCache reports no results for a non-empty zip with no id or name, so this always
		// reaches the network, while preSuccess still writes a row keyed by the zip.
		tryMallCache(null, null, zipCode, lightWeight,
				new PostTryCacheCallback<Mall[]>() {

					@Override
					public void onResults(Mall[] mall) {
						CacheUtil.postResults(mContext, mall, cb);
					}

					@Override
					public void onNoResults() {
						mRestMall.getMallByZip(
								zipCode, radius,
								lightWeight,
								new CacheApiCallback<Mall[]>(cb) {

									public void preSuccess(Mall[] t) {
										cacheMalls(null,
												null,
												zipCode,
												t,
												lightWeight,
												CacheUtil.MALL_CACHE_TIME_MINS);
									};
								});
					}
				});
	}
	
	/**
	 * Bypasses the cache: cb goes straight to Retrofit, and the result is a single Mall rather
	 * than an array.
	 */
	public void getClosestMall(final String lat,
			final String lon,
			final boolean lightWeight,
			final Callback<Mall> cb) {

		ParamUtil.validateString("lat", lat);
		ParamUtil.validateString("lon", lon);
		ParamUtil.validateObject("cb", cb);

		mRestMall.getClosestMall(
				lat, lon,
				lightWeight, cb);
	}
	
	/**
	 * Like getClosestMall, no cache is read or written.
	 */
	public void getNearbyMalls(final String lat,
			final String lon,
			final boolean lightWeight,
			final Callback<Mall[]> cb) {

		ParamUtil.validateString("lat", lat);
		ParamUtil.validateString("lon", lon);
		ParamUtil.validateObject("cb", cb);

		mRestMall.getNearbyMalls(
				lat, lon,
				lightWeight, cb);
	}

	/**
	 * The argument is sent as the q parameter of /search/lookup, with no caching.
	 */
	public void getByLookup(String zipCode, 
			Callback<Mall[]> cb) {

		ParamUtil.validateString("lookup", zipCode);
		ParamUtil.validateObject("cb", cb);

		mRestMall.getMallsByLookup(zipCode, cb);

	}


	// //////////////////////////////////////////////////////////////////
	// REST Interfaces

	public interface RestMall {

		@GET("/mall")
		void getAllMalls(@Query("lw") boolean lw,
				Callback<Mall[]> cb);

		@GET("/mall")
		void getMallById(@Query("mallid") int mallId,
				@Query("lw") boolean lw,
				Callback<Mall[]> cb);

		@GET("/mall")
		void getMallByName(@Query("mallName") String mallName,
				@Query("lw") boolean lw,
				Callback<Mall[]> cb);

		/**
		 * Retrofit leaves a null radius out of the URL, while the primitive lw flag is always
		 * sent.
		 */
		@GET("/mall")
		void getMallByZip(@Query("zipCode") String zipCode,
				@Query("radius") Integer radius,
				@Query("lw") boolean lw,
				Callback<Mall[]> cb);
		
		@GET("/mall/getclosestmall")
		void getClosestMall(@Query("lat") String lat,
				@Query("lon") String lon,
				@Query("lw") boolean lw,
				Callback<Mall> cb);

		@GET("/mall/getnearbymalls")
		void getNearbyMalls(@Query("lat") String lat,
				@Query("lon") String lon,
				@Query("lw") boolean lw,
				Callback<Mall[]> cb);
		
		/**
		 * This is the only endpoint here that takes no lw flag.
		 */
		@GET("/search/lookup")
		void getMallsByLookup(@Query("q") String q, Callback<Mall[]> cb);
	}

	// //////////////////////////////////////////////////////////////////
	// Database Helpers

	// Db Access -------------------------------------------------

	private void tryMallCache(final Integer mallId,
			final String mallName, final String zip,
			final boolean lightWeight,
			final PostTryCacheCallback<Mall[]> postCallback) {

		// With NONE the table is not touched, and the caller goes straight to the network.
		if (mCachePolicy == CachePolicy.NONE) {
			postCallback.onNoResults();
			return;
		}

		// Zip lookups always go to the network
		if (mallId == null && mallName == null
				&& (zip != null && !zip.isEmpty())) {
			postCallback.onNoResults();
			return;
		}

		// onDbError falls back to the network, so a database failure behaves like a cache miss.
		CacheUtil.executeDbHandler(mContext, CacheMall.class,
				new DbHandler<CacheMall>() {

					@Override
					public void onExecute(DatabaseHelper helper,
							Dao<CacheMall, Integer> dao,
							QueryBuilder<CacheMall, Integer> queryBuilder)
							throws SQLException {

						List<CacheMall> caches = queryCache(
								dao, queryBuilder, mallId, mallName, zip,
								lightWeight);

						if (caches.size() == 0) {
							postCallback.onNoResults();
						} else if (caches.size() > 1) {
							// queryCache matches every key column, so more than one live row for a
							// key is treated as an error rather than resolved by picking one.
							throw new SQLException(
									"cache return should not be > 1");
						} else {
							Gson gson = NetUtil.createGson();
							Mall[] mall = gson.fromJson(
									caches.get(0).json,
									Mall[].class);
							postCallback.onResults(mall);

							// Under BOTH the cached array is delivered first and onNoResults then
							// triggers a network fetch, so the caller's callback may receive two
							// results, cached then fresh.
							if (mCachePolicy == CachePolicy.BOTH) {
								postCallback.onNoResults();
							}
						}
					}

					@Override
					public void onDbError(Exception e) {
						Log.e(TAG, "Error trying to get cache", e);
						postCallback.onNoResults();
					}
				});

	}

	private void cacheMalls(final Integer mallId, final String mallName,
			final String zip, final Mall[] mall,
			final boolean lightWeight, final int expireMinutes) {

		// When ParamUtil.checkArray rejects the response, nothing is written.
		if (!ParamUtil.checkArray(mall)) {
			return;
		}

		CacheUtil.executeDbHandler(mContext, CacheMall.class,
				new DbHandler<CacheMall>() {

					@Override
					public void onExecute(DatabaseHelper helper,
							Dao<CacheMall, Integer> dao,
							QueryBuilder<CacheMall, Integer> queryBuilder)
							throws SQLException {

						// Expiry is expireMinutes after now, computed by CacheUtil; for example,
						// 60 minutes from a 10:00 write gives 11:00.
						Date cachedDate = new Date();
						Date expireDate = CacheUtil
								.calculateCacheExpireDate(expireMinutes);

						// The query returns only unexpired rows, so an expired row with the same
						// key is not found, and a new row is created beside it instead of being
						// updated.
						List<CacheMall> caches = queryCache(
								dao, queryBuilder, mallId, mallName, zip,
								lightWeight);

						CacheMall cache = null;
						if (caches.size() == 0) {
							cache = new CacheMall();
						} else if (caches.size() == 1) {
							cache = caches.get(0);
						}

						// Key columns are written with the same values used in the query, so a
						// later tryMallCache with identical arguments finds this row.
						cache.mallId = mallId;
						cache.mallName = mallName;
						cache.mallZip = zip;
						cache.lightWeight = lightWeight;
						cache.cachedDate = cachedDate;
						cache.cacheExpireDate = expireDate;

						Gson gson = NetUtil.createGson();
						// The whole array is stored as one JSON string, which tryMallCache turns
						// back into Mall[].
						cache.json = gson.toJson(mall);

						if (caches.size() == 0) {
							dao.create(cache);
						} else if (caches.size() == 1) {
							dao.update(cache);
						}
					}

					@Override
					public void onDbError(Exception e) {
						Log.e(TAG, "Error trying to cache", e);
					}
				});
	}

	/**
	 * Builds one AND-chained condition in which each key equals the given value, or IS NULL when
	 * the argument is null, so a by-id row never matches an all-malls or by-name lookup. Example:
	 * id 5 with light-weight true yields MallId = 5 AND MallName IS NULL AND MallZip IS NULL AND
	 * LightWeight = true AND CacheExpireDate > now.
	 */
	private List<CacheMall> queryCache(
			Dao<CacheMall, Integer> dao,
			QueryBuilder<CacheMall, Integer> queryBuilder,
			Integer mallId, String mallName, String zip,
			boolean lightWeight) throws SQLException {

		Where<CacheMall, Integer> where = queryBuilder.where();
		if (mallId == null) {
			where = where.isNull("MallId");
		} else {
			where = where.eq("MallId", mallId);
		}
		where.and();

		if (mallName == null) {
			where = where.isNull("MallName");
		} else {
			where = where.eq("MallName", mallName);
		}
		where.and();

		if (zip == null) {
			where = where.isNull("MallZip");
		} else {
			where = where.eq("MallZip", zip);
		}
		where.and();

		where = where.eq("LightWeight", lightWeight);

		where.and();

		where = where.gt("CacheExpireDate", new Date());

		// prepare() turns the accumulated where clause into the statement that runs, so the result
		// holds only unexpired rows for this exact key.
		return dao.query(queryBuilder.prepare());
	}
}
