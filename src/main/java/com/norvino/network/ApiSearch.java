/*
 * Exposes one asynchronous search call that forwards a query string and five category flags to
 * /search through a Retrofit proxy, with no validation or caching.
 */
package com.norvino.network;

import android.content.Context;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * API calls to do search functions
 * 
 * 
 */
public class ApiSearch {

	// //////////////////////////////////////////////////////////////////
	// Instance Vars

	private Context mContext = null;
	private RestAdapter mRestAdapter = null;
	private RestSearch mRestSearch = null;

	public ApiSearch(Context context) {
		mContext = context;
		mRestAdapter = NetUtil.getApiAdapter(mContext);
		mRestSearch = mRestAdapter.create(RestSearch.class);
	}

	// ///////////////////////////////////////////////////////////////////////////////
	// Rest Wrappers

	public void search(final String q, 
			final boolean doStores,
			final boolean doMalls,
			final boolean doMills,
			final boolean doOutlets,
			final boolean doClcs,
			Callback<Response> cb) {
		
		// Each flag becomes its own boolean query parameter and q is passed as given; the callback
		// receives the raw HTTP Response rather than parsed objects.
		mRestSearch.search(
				q,
				doStores, doMalls, doMills, doOutlets, doClcs,
				cb);
	}

	// //////////////////////////////////////////////////////////////////
	// REST Interfaces

	public interface RestSearch {

		@GET("/search")
		void search(@Query("q") String q,
				@Query("doStores") boolean doStores,
				@Query("doMalls") boolean doMalls,
				@Query("doMills") boolean doMills,
				@Query("doOutlets") boolean doOutlets,
				@Query("doClcs") boolean doClcs,
				Callback<Response> cb);

	}

}
