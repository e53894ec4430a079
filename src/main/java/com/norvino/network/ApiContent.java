/*
 * Fetches content arrays for a mall, a location or an item, serving them from a local database
 * cache when it can and otherwise from the REST endpoint. Each public getter sends its key through
 * tryContentCache, which either posts cached results or falls through to the onNoResults branch
 * that builds the query map and calls the network. A successful network response is written back
 * through cacheContent, which queries with the same key columns (id columns, include flags, filter
 * dates) as tryContentCache. Both go through queryCache, so lookups and stores agree on what
 * counts as the same request. ContentFilter carries the optional date constraints into both the
 * query string and the cache key.
 */
package com.norvino.network;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.norvino.network.cache.CacheContent;
import com.norvino.network.cache.CacheUtil;
import com.norvino.network.cache.DatabaseHelper;
import com.norvino.network.json.Content;
import com.norvino.util.ParamUtil;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.QueryMap;

/**
 * Holds one REST proxy and one cache policy per instance; the policy is read on every request, so
 * changing it affects calls made afterwards.
 */
public class ApiContent
{
    /*
     *  Static Variables
     */
    private static final String TAG = "ApiContent";
    
    /*
     * Instance Variables
     */
    private Context mContext = null;
    private RestAdapter mRestAdapter = null;
    /**
     * Retrofit proxy for RestContent, built once in the constructor and reused by every getter.
     */
    private RestContent mRestContent = null;
    /**
     * STANDARD by default; NONE skips the cache lookup, and BOTH posts a cache hit and then also
     * requests fresh data.
     */
    private CacheUtil.CachePolicy mCachePolicy = CacheUtil.CachePolicy.STANDARD;
    
    /**
     * The context is kept because the cache helpers and result posting both need it after
     * construction.
     */
    public ApiContent(Context context)
    {
        mContext = context;
        
        // Initialize resources
        mRestAdapter = NetUtil.getApiAdapter(mContext);
        mRestContent = mRestAdapter.create(RestContent.class);
    }
    
    public CacheUtil.CachePolicy getCachePolicy()
    {
        return mCachePolicy;
    }
    
    public void setCachePolicy(CacheUtil.CachePolicy cachePolicy)
    {
        mCachePolicy = cachePolicy;
    }
    
    /**
     * Only mallId is non-null in the cache key, so a cached entry written for a location or item
     * request never satisfies this lookup.
     */
    public void getContentByMallId(final int mallId, final boolean includeDeals, final boolean includeNews, final boolean includeEvents, final boolean isMobileApp, final ContentFilter filter, final Callback<Content[]> cb)
    {
        ParamUtil.validateObject("cb", cb);
        
        tryContentCache(mallId, null, null, includeDeals, includeNews, includeEvents, isMobileApp, filter, new CacheUtil.PostTryCacheCallback<Content[]>(){
            @Override
            public void onResults(Content[] result)
            {
                CacheUtil.postResults(mContext, result, cb);
            }

            @Override
            public void onNoResults()
            {
                // createQueryMap only adds flags that are false, so true flags rely on the
                // server's defaults.
                Map<String, String> queryMap = createQueryMap(includeDeals, includeNews, includeEvents, isMobileApp);
                queryMap.put("mallId", Integer.toString(mallId));
                // isMobileApp is always sent here, replacing any value createQueryMap put, so the
                // server sees it whether it is true or false.
                queryMap.put("isMobileApp", Boolean.toString(isMobileApp));
                
                if (filter != null)
                {
                    filter.addToQueryMap(queryMap);
                }
                
                // The preSuccess override stores the fetched array under the same key set used for
                // the lookup, so the next identical call can be served from cache.
                mRestContent.getContent(queryMap, new CacheUtil.CacheApiCallback<Content[]>(cb){
                    @Override
                    public void preSuccess(Content[] value)
                    {
                        cacheContent(value, mallId, null, null, includeDeals, includeNews, includeEvents, isMobileApp, filter);
                    }
                });
            }
        });
    }

    /**
     * Same flow as getContentByMallId, keyed by locationId with the other id columns required to
     * be null.
     */
    public void getContentByLocationId(final int locationId, final boolean includeDeals, final boolean includeNews, final boolean includeEvents, final boolean isMobileApp, final ContentFilter filter, final Callback<Content[]> cb)
    {
        ParamUtil.validateObject("cb", cb);
        
        tryContentCache(null, locationId, null, includeDeals, includeNews, includeEvents, isMobileApp, filter, new CacheUtil.PostTryCacheCallback<Content[]>(){
            @Override
            public void onResults(Content[] result)
            {
                CacheUtil.postResults(mContext, result, cb);
            }

            @Override
            public void onNoResults()
            {
                Map<String, String> queryMap = createQueryMap(includeDeals, includeNews, includeEvents, isMobileApp);
                queryMap.put("locationId", Integer.toString(locationId));
                queryMap.put("isMobileApp", Boolean.toString(isMobileApp));
                
                if (filter != null)
                {
                    filter.addToQueryMap(queryMap);
                }
                
                mRestContent.getContent(queryMap, new CacheUtil.CacheApiCallback<Content[]>(cb){
                    @Override
                    public void preSuccess(Content[] value)
                    {
                        cacheContent(value, null, locationId, null, includeDeals, includeNews, includeEvents, isMobileApp, filter);
                    }
                });
            }
        });
    }

    /**
     * Same flow as getContentByMallId, keyed by itemId with mall and location ids required to be
     * null.
     */
    public void getContentByItemId(final int itemId, final boolean includeDeals, final boolean includeNews, final boolean includeEvents, final boolean isMobileApp, final ContentFilter filter, final Callback<Content[]> cb)
    {
        ParamUtil.validateObject("cb", cb);
        
        tryContentCache(null, null, itemId, includeDeals, includeNews, includeEvents, isMobileApp, filter, new CacheUtil.PostTryCacheCallback<Content[]>(){
            @Override
            public void onResults(Content[] result)
            {
                CacheUtil.postResults(mContext, result, cb);
            }

            @Override
            public void onNoResults()
            {
                Map<String, String> queryMap = createQueryMap(includeDeals, includeNews, includeEvents, isMobileApp);
                queryMap.put("itemId", Integer.toString(itemId));
                queryMap.put("isMobileApp", Boolean.toString(isMobileApp));
                
                if (filter != null)
                {
                    filter.addToQueryMap(queryMap);
                }
                
                mRestContent.getContent(queryMap, new CacheUtil.CacheApiCallback<Content[]>(cb){
                    @Override
                    public void preSuccess(Content[] value)
                    {
                        cacheContent(value, null, null, itemId, includeDeals, includeNews, includeEvents, isMobileApp, filter);
                    }
                });
            }
        });
    }
    
    /**
     * Exactly one of the three ids is expected to be non-null; the null ones are matched as IS
     * NULL by queryCache rather than ignored.
     */
    private void tryContentCache(final Integer mallId, final Integer locationId, final Integer itemId, final boolean includeDeals, final boolean includeNews, final boolean includeEvents, final boolean isMobileApp, final ContentFilter filter, final CacheUtil.PostTryCacheCallback<Content[]> postCallback)
    {
        // The callback runs directly, with no database access.
        if (mCachePolicy == CacheUtil.CachePolicy.NONE)
        {
            // Do not query the cache, use the post callback
            postCallback.onNoResults();
            return;
        }
        
        CacheUtil.DbHandler<CacheContent> dbHandler = new CacheUtil.DbHandler<CacheContent>(){
            @Override
            public void onExecute(DatabaseHelper helper, Dao<CacheContent, Integer> cacheDao, QueryBuilder<CacheContent, Integer> queryBuilder) throws SQLException
            {
                List<CacheContent> cacheContentList = queryCache(mallId, locationId, itemId, includeDeals, includeNews, includeEvents, isMobileApp, filter, cacheDao, queryBuilder);
                // An empty result covers both a never-cached key and an entry whose expiry has
                // passed, since queryCache only returns unexpired rows.
                if (cacheContentList.size() == 0)
                {
                    // Can't use the cached data, use the post callback
                    postCallback.onNoResults();
                }
                else if (cacheContentList.size() > 1)
                {
                    // More than one row for a key means the create-or-update rule in cacheContent
                    // was broken, so the handler fails instead of picking a row.
                    throw new SQLException("cache return should not be > 1");
                }
                else
                {
                    // Found cached data, use it
                    final Content[] content = NetUtil.createGson().fromJson(cacheContentList.get(0).json, Content[].class);
                    
                    // Post the found cache
                    postCallback.onResults(content);
                    
                    // With BOTH the caller's callback can fire twice: once with cached data and
                    // again when the network answers.
                    if (mCachePolicy == CacheUtil.CachePolicy.BOTH)
                    {
                        // Also request fresh results through the post callback
                        postCallback.onNoResults();
                    }
                }
            }

            @Override
            public void onDbError(Exception e)
            {
                Log.e(TAG, "Error trying to get cache", e);
                // A database error is treated like a cache miss, so the request still reaches the
                // network.
                postCallback.onNoResults();
            }
        };
        
        CacheUtil.executeDbHandler(mContext, CacheContent.class, dbHandler);
    }

    /**
     * Upserts one cache row per key; ids and filter fields are written as given, including nulls,
     * so queryCache's IS NULL clauses match later lookups.
     */
    private void cacheContent(final Content[] value, final Integer mallId, final Integer locationId, final Integer itemId, final boolean includeDeals, final boolean includeNews, final boolean includeEvents, final boolean isMobileApp, final ContentFilter filter)
    {
        // Nothing is cached when ParamUtil.checkArray rejects the array, so such a response is
        // fetched again on the next call.
        if (!ParamUtil.checkArray(value))
        {
            return;
        }
        
        CacheUtil.DbHandler<CacheContent> dbHandler = new CacheUtil.DbHandler<CacheContent>(){
            @Override
            public void onExecute(DatabaseHelper helper, Dao<CacheContent, Integer> cacheDao, QueryBuilder<CacheContent, Integer> queryBuilder) throws SQLException
            {
                Date cachedDate = new Date();
                // The row stays usable until this date, CONTENT_CACHE_TIME_MINS after now;
                // queryCache drops it after that.
                Date cacheExpireDate = CacheUtil.calculateCacheExpireDate(CacheUtil.CONTENT_CACHE_TIME_MINS);
                Gson gson = NetUtil.createGson();
                
                // The lookup only sees unexpired rows, so an expired row for the same key is not
                // found here and a new row is created beside it.
                List<CacheContent> cacheContentList = queryCache(mallId, locationId, itemId, includeDeals, includeNews, includeEvents, isMobileApp, filter, cacheDao, queryBuilder);
                CacheContent cacheContentToSave = null;
                // The row count decides both which object is filled and, further down, whether
                // create or update saves it.
                if (cacheContentList.size() == 0)
                {
                    // Create new cache entry
                    cacheContentToSave = new CacheContent();
                }
                else if (cacheContentList.size() == 1)
                {
                    // Update existing cache entry
                    cacheContentToSave = cacheContentList.get(0);
                }
                else
                {
                    // Same guard as in tryContentCache: a key must never map to several live rows.
                    throw new SQLException("cache return should not be > 1");
                }

                // Add info that will be used as search params and apply filters
                cacheContentToSave.mallId = mallId;
                cacheContentToSave.locationId = locationId;
                cacheContentToSave.itemId = itemId;
                // The include flags are part of the key, so requests differing only in a flag get
                // separate entries.
                cacheContentToSave.includeDeals = includeDeals;
                cacheContentToSave.includeNews = includeNews;
                cacheContentToSave.includeEvents = includeEvents;
                cacheContentToSave.isMobileApp = isMobileApp;
                
                // With no filter the filter columns are cleared, matching addToWhereNullFilter in
                // queryCache.
                if (filter != null)
                {
                    filter.addToCacheContent(cacheContentToSave);
                }
                else
                {
                    ContentFilter.addToCacheContentNullFilter(cacheContentToSave);
                }
                
                // Add the cached info
                cacheContentToSave.cachedDate = cachedDate;
                cacheContentToSave.cacheExpireDate = cacheExpireDate;
                // The array is stored as JSON and turned back into Content[] with the same Gson
                // setup on a cache hit.
                cacheContentToSave.json = gson.toJson(value);

                // Save the cache entry
                if (cacheContentList.size() == 0)
                {
                    // No else branch is needed because the size greater than 1 case already threw
                    // above.
                    cacheDao.create(cacheContentToSave);
                }
                else if(cacheContentList.size() == 1)
                {
                    cacheDao.update(cacheContentToSave);
                }
            }

            @Override
            public void onDbError(Exception e)
            {
                // Caching failed, do nothing but log the error
                Log.e(TAG, "Error trying to cache", e);
            }
        };
        
        CacheUtil.executeDbHandler(mContext, CacheContent.class, dbHandler);
    }
    
    /**
     * Builds one AND chain over all key columns plus an expiry check and runs it; each optional
     * value becomes either eq or isNull so no column is left unconstrained.
     */
    private List<CacheContent> queryCache(Integer mallId, Integer locationId, Integer itemId, boolean includeDeals, boolean includeNews, boolean includeEvents, boolean isMobileApp, ContentFilter filter, Dao<CacheContent, Integer> cacheDao, QueryBuilder<CacheContent, Integer> queryBuilder) throws SQLException
    {
        Where<CacheContent, Integer> whereWrapper = queryBuilder.where();

        // Query the search params
        if (mallId != null)
        {
            // MallId, LocationId, ItemId and the filter column names must match the column names
            // used by CacheContent.
            whereWrapper.eq("MallId", mallId);
        }
        else
        {
            whereWrapper.isNull("MallId");
        }
        
        // and() joins the previous clause to the next one; the filter helpers add their own inner
        // and() calls but none at their ends, so these joins are needed between groups.
        whereWrapper.and();
        
        if (locationId != null)
        {
            whereWrapper.eq("LocationId", locationId);
        }
        else
        {
            whereWrapper.isNull("LocationId");
        }
        
        whereWrapper.and();
        
        if (itemId != null)
        {
            whereWrapper.eq("ItemId", itemId);
        }
        else
        {
            whereWrapper.isNull("ItemId");
        }

        whereWrapper.and();
        
        // Query the filter params
        if (filter != null)
        {
            // A filter with every date null produces the same four IS NULL clauses as the
            // null-filter path, so both hit the same rows.
            filter.addToWhere(whereWrapper);
        }
        else
        {
            ContentFilter.addToWhereNullFilter(whereWrapper);
        }
        
        // The boolean flags are compared exactly, e.g. a request with includeNews false never
        // reuses a row stored with includeNews true.
        whereWrapper.and();
        whereWrapper.eq("IncludeDeals", includeDeals);
        
        whereWrapper.and();
        whereWrapper.eq("IncludeNews", includeNews);
        
        whereWrapper.and();
        whereWrapper.eq("IncludeEvents", includeEvents);
        
        whereWrapper.and();
        whereWrapper.eq("isMobileApp", isMobileApp);
        
        whereWrapper.and();
        // Only rows whose expiry is later than the current time are returned.
        whereWrapper.gt("CacheExpireDate", new Date());
        
        return cacheDao.query(queryBuilder.prepare());
    }
    
    /**
     * Builds the query parameters; only flags that are false are sent.
     */
    private Map<String, String> createQueryMap(Boolean includeDeals, Boolean includeNews, Boolean includeEvents, Boolean isMobileApp)
    {
        // Example: (true, false, true, true) yields just {includeNews=false}.
        Map<String, String> queryMap = new HashMap<String, String>();
        
        if (!includeDeals)
        {
            queryMap.put("includeDeals", includeDeals.toString());
        }
        
        if (!includeNews)
        {
            queryMap.put("includeNews", includeNews.toString());
        }
        
        if (!includeEvents)
        {
            queryMap.put("includeEvents", includeEvents.toString());
        }
        
        if (!isMobileApp)
        {
            queryMap.put("isMobileApp", isMobileApp.toString());
        }
        
        return queryMap;
    }

    /**
     * Every getter uses this one endpoint; the kind of key (mallId, locationId or itemId) is
     * carried only in the query map.
     */
    public interface RestContent
    {
        @GET("/contentstream")
        public void getContent(
                @QueryMap Map<String, String> queryMap,
                Callback<Content[]> cb
                );
    }
    
    /**
     * Optional date constraints for a content request; the same values go into the query string,
     * the cache WHERE clause and the stored cache row.
     */
    public static class ContentFilter
    {
        private String mPostDate;
        private String mDate;
        private String mStartDate;
        private String mExpireDate;
        
        /**
         * Each setter assigns first and then validates; on a rule clash the new field is reset to
         * null (not to its previous value) and the exception is rethrown.
         */
        public void setPostDate(String postDate) throws IllegalStateException
        {
            try
            {
                mPostDate = postDate;
                
                validate();
            }
            catch (IllegalStateException ise)
            {
                mPostDate = null; // revert state if validate failed
                throw ise;
            }
        }
        
        public void setDate(String date) throws IllegalStateException
        {
            try
            {
                mDate = date;
                
                validate();
            }
            catch (IllegalStateException ise)
            {
                mDate = null; // revert state if validate failed
                throw ise;
            }
        }
        
        public void setStartDate(String startDate) throws IllegalStateException
        {
            try
            {
                mStartDate = startDate;
                
                validate();
            }
            catch (IllegalStateException ise)
            {
                mStartDate = null; // revert state if validate failed
                throw ise;
            }
        }
        
        public void setExpireDate(String expireDate) throws IllegalStateException
        {
            try
            {
                mExpireDate = expireDate;
                
                validate();
            }
            catch (IllegalStateException ise)
            {
                mExpireDate = null; // revert state if validate failed
                throw ise;
            }
        }
        
        /**
         * Only set dates are added.
         */
        public void addToQueryMap(Map<String, String> queryMap)
        {
            if (mPostDate != null)
            {
                queryMap.put("postDate", mPostDate);
            }
            
            if (mDate != null)
            {
                queryMap.put("date", mDate);
            }
            
            if (mStartDate != null)
            {
                queryMap.put("startDate", mStartDate);
            }
            
            if (mExpireDate != null)
            {
                queryMap.put("expireDate", mExpireDate);
            }
            
            // Adds isMobileApp=true when the map has no isMobileApp entry.
            if (!queryMap.containsKey("isMobileApp"))
            {
                queryMap.put("isMobileApp", "true");
            }
        }
        
        /**
         * Emits four clauses joined by and(), one per date, using isNull for unset dates so a
         * filtered request never matches an unfiltered row.
         */
        public void addToWhere(Where<CacheContent, Integer> whereWrapper) throws SQLException
        {
            if (mPostDate != null)
            {
                whereWrapper.eq("FilterPostDate", mPostDate);
            }
            else
            {
                whereWrapper.isNull("FilterPostDate");
            }
            
            whereWrapper.and();
            
            if (mDate != null)
            {
                whereWrapper.eq("FilterDate", mDate);
            }
            else
            {
                whereWrapper.isNull("FilterDate");
            }
            
            whereWrapper.and();
            
            if (mStartDate != null)
            {
                whereWrapper.eq("FilterStartDate", mStartDate);
            }
            else
            {
                whereWrapper.isNull("FilterStartDate");
            }

            whereWrapper.and();
            
            if (mExpireDate != null)
            {
                whereWrapper.eq("FilterExpireDate", mExpireDate);
            }
            else
            {
                whereWrapper.isNull("FilterExpireDate");
            }
        }
        
        /**
         * Static form of addToWhere with every date null, used when no filter object is given.
         */
        public static void addToWhereNullFilter(Where<CacheContent, Integer> whereWrapper) throws SQLException
        {
            whereWrapper.isNull("FilterPostDate");
            whereWrapper.and();
            whereWrapper.isNull("FilterDate");
            whereWrapper.and();
            whereWrapper.isNull("FilterStartDate");
            whereWrapper.and();
            whereWrapper.isNull("FilterExpireDate");
        }
        
        /**
         * Copies all four dates, nulls included, so an updated row does not keep stale filter
         * values.
         */
        public void addToCacheContent(CacheContent cacheContent)
        {
            cacheContent.postDate = mPostDate;
            cacheContent.date = mDate;
            cacheContent.startDate = mStartDate;
            cacheContent.expireDate = mExpireDate;
        }
        
        /**
         * Clears all four date columns so the row matches addToWhereNullFilter.
         */
        public static void addToCacheContentNullFilter(CacheContent cacheContent)
        {
            cacheContent.postDate = null;
            cacheContent.date = null;
            cacheContent.startDate = null;
            cacheContent.expireDate = null;
        }
        
        /**
         * Allowed combinations: only postDate, only date, or start and/or expire with neither of
         * the other two.
         */
        private void validate() throws IllegalStateException
        {
            boolean hasPostDate = mPostDate != null;
            boolean hasDate = mDate != null;
            boolean hasStartAndOrExpire = mExpireDate != null || mStartDate != null;
          
            // Example: date set and then setStartDate called gives hasDate true and
            // hasStartAndOrExpire true, so it throws and startDate is reset to null while date
            // stays.
            if ((hasPostDate || hasDate) && hasStartAndOrExpire || hasPostDate && hasDate)
            {
                throw new IllegalStateException("Invalid Parameters");
            }
        }
    }
}
