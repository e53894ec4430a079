/*
 * Runs cache database work off the main thread and manages how long cached rows live.
 * executeDbHandler queues DbHandler work on one shared worker thread, handing it a DAO and query
 * builder for a cache class, and postResults delivers a result on the main looper. Expiry dates
 * come from calculateCacheExpireDate, and clearExpiredCache later removes rows past them for every
 * registered class, while clearCache, countCache and copyDb run on the caller's thread.
 */
package com.norvino.network.cache;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Cache utility class with helper functions for the database cache.
 */
public class CacheUtil 
{
	private final static String TAG = "CacheUtil";

	/**
	 * Lifetimes in minutes, meant for calculateCacheDate and calculateCacheExpireDate; 24 * 60 is
	 * 1440 minutes.
	 */
	public final static int ALL_MALLS_CACHE_TIME_MINS = 24 * 60; // 24 hours
	public final static int MALL_CACHE_TIME_MINS      = 60;     // 1 hour
	public final static int CONTENT_CACHE_TIME_MINS   = 60;     // 1 hour
	public final static int TERMS_CACHE_TIME_MINS     = 24 * 60; // 24 hours
	public final static int IMAGE_CACHE_TIME_MINS     = 24 * 60; // 24 hours
	public final static int TENANT_CACHE_TIME_MINS    = 60;

	/**
	 * One worker thread shared by every executeDbHandler call; clearCache, countCache and
	 * clearExpiredCache do not use it.
	 */
	private final static ExecutorService DB_EXECUTOR = Executors.newSingleThreadExecutor();
	
	/**
	 * Helper class for returning retrofit results
	 */
	public static abstract class CacheApiCallback<T> implements Callback<T> 
	{
		private Callback<T> mCallback;

		public CacheApiCallback(Callback<T> callback)
		{
			mCallback = callback;
		}
		
		/**
		 * preSuccess runs first, so it can store the result before the wrapped callback sees it;
		 * if it throws, the wrapped callback is not called.
		 */
		@Override
		public void success(T t, Response response)
		{
			preSuccess(t);
			mCallback.success(t, response);
		}

		public abstract void preSuccess(T t);

		/**
		 * Failures skip preSuccess and go straight to the wrapped callback.
		 */
		@Override
		public void failure(RetrofitError retrofitError) 
		{
			mCallback.failure(retrofitError);
		}
	}

	public interface DbHandler<T> 
	{
		public abstract void onDbError(Exception e);
		/**
		 * Receives a fresh, unfiltered query builder for the cache class; any exception it throws
		 * is logged and passed to onDbError on the same worker thread.
		 */
		public abstract void onExecute(DatabaseHelper helper, Dao<T, Integer> dao, QueryBuilder<T, Integer> query) throws SQLException;
	}

	public interface PostTryCacheCallback<T>
	{	
		public abstract void onResults(T result);
		public abstract void onNoResults();
	}
	
	public enum CachePolicy 
	{
		NONE,
		STANDARD,
		BOTH,
	}
	
	/**
	 * Classes swept by clearExpiredCache, in this order; each table needs a CacheExpireDate column
	 * for the expiry delete.
	 */
	private static Class<?>[] mCacheClasses = new Class<?>[] 
	{
		CacheMall.class,
		CacheTenant.class,
		CacheContent.class,
		CacheTermsOfUse.class,
		CacheImage.class
	};
	
	/**
	 * Runs the handler on a background thread, so onExecute and onDbError are not called on the
	 * main thread. Handlers run one at a time in the order given, so a handler's read and write of a
	 * key are never interleaved with another's (two writers of one key would each insert a row).
	 * The helper is released in every case, which keeps acquire and release counts balanced.
	 */
	public static <T> void executeDbHandler(final Context context, final Class<T> cacheClass, final DbHandler<T> dbHandler)
	{
		DB_EXECUTOR.execute(new Runnable()
		{
			@Override
			public void run() 
			{
				// getHelper raises OpenHelperManager's usage count, which the finally block lowers
				// again.
				DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);				

				try 
				{									
					Dao<T, Integer> dao = helper.getDao(cacheClass);				
					QueryBuilder<T, Integer> query = dao.queryBuilder();
					dbHandler.onExecute(helper, dao, query);
				} 
				catch (Exception e) 
				{
					Log.e(TAG, "Error while trying to execute DbHandler", e);
					dbHandler.onDbError(e);
				} 
				finally 
				{
					if(helper != null)
						OpenHelperManager.releaseHelper();
				}
			}			
		});
	}

	public static <T> void postResults(final Context context, final T data, final Callback<T> callback)
	{
		// Posts to the given context's main looper; the Response argument is null, so receivers
		// must not read it.
		Handler main = new Handler(context.getMainLooper());
		main.post(new Runnable()
		{
			@Override
			public void run()
			{
				callback.success(data, null);
			}
		});
	}

	public static Date calculateCacheDate(int cacheTimeMins)
	{
		Calendar cal = Calendar.getInstance();
		// The negated absolute value always moves back: 60 gives the time one hour before now, and
		// -60 gives the same.
		cal.add(Calendar.MINUTE, Math.abs(cacheTimeMins) * -1);

		return cal.getTime();		
	}

	public static Date calculateCacheExpireDate(int cacheTime)
	{
		Calendar calendar = Calendar.getInstance();
		// Always moves forward: IMAGE_CACHE_TIME_MINS of 1440 gives now plus 24 hours.
		calendar.add(Calendar.MINUTE, Math.abs(cacheTime) * 1);
		return calendar.getTime();
	}

	public static void clearExpiredCache(final Context ctx)
	{	
		// A new thread per call sweeps the classes in turn, so it can overlap with work on
		// DB_EXECUTOR.
		Thread t = new Thread(new Runnable()
		{
			@Override
			public void run() 
			{
				// clearCache catches SQL errors per class, so a failing table does not stop the
				// sweep.
				for(int i = 0; i < mCacheClasses.length; i++)
					clearCache(mCacheClasses[i], ctx, true);
			}
		});

		t.start();
	}

	public static <T> void clearCache(Class<T> cacheClass, final Context ctx, boolean expired)
	{		
		DatabaseHelper helper = OpenHelperManager.getHelper(ctx, DatabaseHelper.class);				
		try 
		{
			Dao<T, Integer> dao = helper.getDao(cacheClass);				
			if(expired == true) 
			{
				DeleteBuilder<T, Integer> delBuilder = dao.deleteBuilder();
				// Rows whose expiry is before now are deleted; a row expiring exactly now stays.
				delBuilder.where().lt(


						CacheBase.CACHE_EXPIRE_DATE_FIELD, new Date());

				int rowsDeleted = dao.delete(delBuilder.prepare());
				Log.i(TAG, "Deleting Expired from <Cache>, <Count>: " + cacheClass.getName() + ", " + rowsDeleted );
			} 
			else
			{
				// Not expired: every row of the table is removed, whatever its dates.
				int rowsDeleted = TableUtils.clearTable(helper.getConnectionSource(), cacheClass);
				Log.i(TAG, "Deleting from <Cache>, <Count>: " + cacheClass.getName() + ", " + rowsDeleted );
			}
		} 
		catch(SQLException sql)
		{
			Log.e(TAG, "SQL Error while trying clear cache:" + cacheClass.getName(), sql);
		}
		finally
		{
			if(helper != null)
				OpenHelperManager.releaseHelper();
		}
	}

	public static <T> long countCache(Class<T> cacheClass, final Context context)
	{
		DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);				
		try 
		{
			Dao<T, Integer> dao = helper.getDao(cacheClass);							
			return dao.countOf();
		}
		catch(SQLException sql)
		{
			Log.e(TAG, "SQL Error while trying clear cache:" + cacheClass.getName(), sql);
		}
		finally
		{
			if(helper != null)
				OpenHelperManager.releaseHelper();
		}
		
		// -1 marks a failed count, distinct from 0 for an empty table.
		return -1;
	}

	public static void copyDb(String prefName)
	{
		try 
		{
			// A null name becomes empty, so the backup name ends in an underscore before .db.
			if(prefName == null)
				prefName = "";

			File sd = Environment.getExternalStorageDirectory();
			File data = Environment.getDataDirectory();

			// Copies the cache file into the Download folder of external storage; nothing happens
			// if storage is not writable or the file is missing.
			if(sd.canWrite()) 
			{
				String backupDBPath = "Download/simon_cache_" + prefName + ".db";
				File currentDB = new File(data, "/data/com.norvino.app.simonmalls/cache/simon_cache.db");
				File backupDB = new File(sd, backupDBPath);

				if(currentDB.exists()) 
				{
					FileInputStream fisDb = new FileInputStream(currentDB);
					FileOutputStream fosDb = null;
					try
					{
						FileChannel src = fisDb.getChannel();
						fosDb = new FileOutputStream(backupDB);
						FileChannel dst = fosDb.getChannel();
						dst.transferFrom(src, 0, src.size());
						src.close();
						dst.close();
					}
					finally
					{
						fisDb.close();
						if(fosDb != null)
							fosDb.close();
					}
				}
			}
		} catch(Exception e) 
		{
			Log.e(TAG, "cobyDB Failed", e);
		}
	}
}
