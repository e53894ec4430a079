/*
 * Sends subscriber sign-up, check-in and lookup requests to the server, and serves the terms of
 * use from a local cache. Sign-up and check-in share validateSubParameters and build the same
 * query map, differing only in endpoint. getTermsOfUse reads an unexpired CacheTermsOfUse row
 * through tryTermsCache. On a miss or database error it fetches from the network and writes the
 * result back through cacheTerms. Unlike the mall lookups, there is no cache policy switch.
 */
package com.norvino.network;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.norvino.network.cache.CacheTermsOfUse;
import com.norvino.network.cache.CacheUtil;
import com.norvino.network.cache.CacheUtil.CacheApiCallback;
import com.norvino.network.cache.CacheUtil.DbHandler;
import com.norvino.network.cache.CacheUtil.PostTryCacheCallback;
import com.norvino.network.cache.DatabaseHelper;
import com.norvino.network.json.Subscriber;
import com.norvino.network.json.SubscriberLookup;
import com.norvino.network.json.TermsOfUse;
import com.norvino.util.ParamUtil;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Query;
import retrofit.http.QueryMap;

/**
 * API calls around Subscriber data
 * 
 * 
 */
public class ApiSubscriber {

	private static final String TAG = "ApiSubscriber";

	// //////////////////////////////////////////////////////////////////
	// Instance Vars

	private Context mContext = null;
	private RestAdapter mRestAdapter = null;
	private RestSubscriber mRestSubscriber = null;

	public ApiSubscriber(Context context) {
		mContext = context;
		mRestAdapter = NetUtil.getApiAdapter(mContext);
		mRestSubscriber = mRestAdapter.create(RestSubscriber.class);
	}

	// ///////////////////////////////////////////////////////////////////////////////
	// Rest Wrappers

	public void addSubscriber(final int mallId,
			final String firstName, final String lastName,
			final String email, final String mobileNumber,
			final String sourceType, final Callback<Subscriber> cb) {

		validateSubParameters(firstName, lastName, email, sourceType, cb);

		// All values travel as query parameters of a GET; mallId is turned into text because the
		// map holds strings.
		Map<String, String> options = new HashMap<String, String>();
		options.put("mallId", Integer.toString(mallId));
		options.put("firstName", firstName);
		options.put("lastName", lastName);
		options.put("email", email);
		// A null mobile number is left out of the map, so that parameter is omitted from the
		// request.
		if (mobileNumber != null) {
			options.put("mobileNumber", mobileNumber);
		}
		options.put("sourceType", sourceType);

		mRestSubscriber.addSubscriber(options, cb);

	}

	/**
	 * No cache is used; the id goes straight to /subscriber/lookup as subscriberId.
	 */
	public void findSubscriber(int subId,
			Callback<SubscriberLookup> cb) {
		ParamUtil.validateObject("cb", cb);
		mRestSubscriber.findSubscriber(subId, cb);
	}

	public void getTermsOfUse(final Callback<TermsOfUse> cb) {

		// Hits go through CacheUtil.postResults, and network results are written back by
		// cacheTerms with TERMS_CACHE_TIME_MINS expiry.
		tryTermsCache(new PostTryCacheCallback<TermsOfUse>() {

			@Override
			public void onResults(TermsOfUse t) {
				CacheUtil.postResults(mContext, t, cb);
			}

			@Override
			public void onNoResults() {
				mRestSubscriber.getTermsOfUse(new CacheApiCallback<TermsOfUse>(cb) {

					@Override
					public void preSuccess(TermsOfUse t) {
						cacheTerms(t);
					}

				});
			}
		});
	}

	/**
	 * Builds the same parameter map as addSubscriber but sends it to /subscriber/checkin.
	 */
	public void checkIn(int mallId, String firstName,
			String lastName, String email, String mobileNumber,
			String sourceType, Callback<Subscriber> cb) {

		validateSubParameters(firstName, lastName, email, sourceType, cb);

		Map<String, String> options = new HashMap<String, String>();
		options.put("mallId", Integer.toString(mallId));
		options.put("firstName", firstName);
		options.put("lastName", lastName);
		options.put("email", email);
		if (mobileNumber != null) {
			options.put("mobileNumber", mobileNumber);
		}
		options.put("sourceType", sourceType);

		mRestSubscriber.checkIn(options, cb);

	}

	// //////////////////////////////////////////////////////////////////
	// REST Interfaces

	public interface RestSubscriber {

		@GET("/subscriber/add")
		void addSubscriber(@QueryMap Map<String, String> options,
				Callback<Subscriber> cb);

		@GET("/subscriber/lookup")
		void findSubscriber(@Query("subscriberId") int subscriberId,
				Callback<SubscriberLookup> cb);
		
		@GET("/subscriber/terms")
		void getTermsOfUse(Callback<TermsOfUse> cb);

		@GET("/subscriber/checkin")
		void checkIn(@QueryMap Map<String, String> options,
				Callback<Subscriber> cb);

	}

	// //////////////////////////////////////////////////////////////////
	// Helpers

	private void validateSubParameters(final String firstName,
			final String lastName, final String email,
			final String sourceType, final Callback<Subscriber> cb) {

		// Only the names, email and callback are checked here.
		ParamUtil.validateString("firstName", firstName);
		ParamUtil.validateString("lastName", lastName);
		ParamUtil.validateString("email", email);
		ParamUtil.validateObject("cb", cb);

	}

	// //////////////////////////////////////////////////////////////////
	// Database Helpers

	// Db Access -------------------------------------------------

	private void tryTermsCache(
			final PostTryCacheCallback<TermsOfUse> postCallback) {
		CacheUtil.executeDbHandler(mContext, CacheTermsOfUse.class,
				new DbHandler<CacheTermsOfUse>() {

					@Override
					public void onExecute(DatabaseHelper helper,
							Dao<CacheTermsOfUse, Integer> dao,
							QueryBuilder<CacheTermsOfUse, Integer> queryBuilder)
							throws SQLException {

						// The terms table has no key columns, so any unexpired row counts as a
						// hit.
						List<CacheTermsOfUse> caches = queryCache(
								dao, queryBuilder);

						if (caches.size() == 0) {
							postCallback.onNoResults();
						} else if (caches.size() > 1) {
							// More than one unexpired row is treated as an error rather than
							// resolved by picking one.
							throw new SQLException(
									"cache return should not be > 1");
						} else {
							Gson gson = NetUtil.createGson();
							TermsOfUse terms = gson.fromJson(
									caches.get(0).json,
									TermsOfUse.class);
							postCallback.onResults(terms);
						}
					}

					@Override
					public void onDbError(Exception e) {
						Log.e(TAG, "Error trying to get cache", e);
						// A database failure is treated like a miss and falls back to the network.
						postCallback.onNoResults();
					}
				});
	}

	private void cacheTerms(final TermsOfUse termsOfUse) {

		// When ParamUtil.checkObject rejects the response, nothing is written.
		if (!ParamUtil.checkObject(termsOfUse)) {
			return;
		}

		CacheUtil.executeDbHandler(mContext, CacheTermsOfUse.class,
				new DbHandler<CacheTermsOfUse>() {

					@Override
					public void onExecute(DatabaseHelper helper,
							Dao<CacheTermsOfUse, Integer> dao,
							QueryBuilder<CacheTermsOfUse, Integer> queryBuilder)
							throws SQLException {

						// Expiry is TERMS_CACHE_TIME_MINS after this write, computed by CacheUtil.
						Date cachedDate = new Date();
						Date expireDate = CacheUtil
								.calculateCacheExpireDate(CacheUtil.TERMS_CACHE_TIME_MINS);

						Gson gson = NetUtil.createGson();

						List<CacheTermsOfUse> caches = queryCache(
								dao, queryBuilder);

						// An unexpired row is overwritten in place; because queryCache skips
						// expired rows, an expired one is left and a new row is created.
						CacheTermsOfUse cache = null;
						if (caches.size() == 0) {
							cache = new CacheTermsOfUse();
						} else if (caches.size() == 1) {
							cache = caches.get(0);
						} else {
							throw new SQLException(
									"cache return should not be > 1");
						}

						cache.cachedDate = cachedDate;
						cache.cacheExpireDate = expireDate;

						cache.json = gson.toJson(termsOfUse);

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
	 * Filters only on CacheExpireDate > now, so rows past their expiry are invisible to both
	 * reading and writing.
	 */
	private List<CacheTermsOfUse> queryCache(
			Dao<CacheTermsOfUse, Integer> dao,
			QueryBuilder<CacheTermsOfUse, Integer> queryBuilder)
			throws SQLException {

		Where<CacheTermsOfUse, Integer> where = queryBuilder.where();
		where = where.gt("CacheExpireDate",
				new Date());

		return dao.query(queryBuilder.prepare());
	}

}
