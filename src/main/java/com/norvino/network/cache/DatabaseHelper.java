/*
 * Opens the cache database from a file inside getCacheDir and creates every table in TABLES when
 * the database is new. On a version change it drops those tables and creates them again, so every
 * cached row is lost. CachedImageDownloader reaches it through OpenHelperManager.
 */
package com.norvino.network.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.sql.SQLException;

/**
 * The SQLite cache of responses and images (ORMLite). It lives in the app's cache folder, where
 * CacheUtil.copyDb looks for it. Being only a cache, an upgrade drops and recreates every table.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String TAG = "DatabaseHelper";
	public static final String DATABASE_NAME = "simon_cache.db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * A cache table missing from this list is neither created nor dropped.
	 */
	private static final Class<?>[] TABLES = new Class<?>[] {
		CacheMall.class,
		CacheTenant.class,
		CacheContent.class,
		CacheTermsOfUse.class,
		CacheImage.class
	};

	public DatabaseHelper(Context context) {
		// Passes a full path rather than a bare name, so the file opens in the cache directory
		// instead of the usual databases folder.
		super(context, new File(context.getCacheDir(), DATABASE_NAME).getPath(), null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			for (Class<?> table : TABLES) {
				TableUtils.createTable(connectionSource, table);
			}
		} catch (SQLException e) {
			Log.e(TAG, "Can't create the cache tables", e);
			// Rethrown unchecked because the override cannot throw SQLException, so opening the
			// database fails.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			for (Class<?> table : TABLES) {
				// true ignores errors, such as a table that does not exist yet.
				TableUtils.dropTable(connectionSource, table, true);
			}
		} catch (SQLException e) {
			Log.e(TAG, "Can't drop the cache tables", e);
			throw new RuntimeException(e);
		}
		// Runs only after all the drops have succeeded.
		onCreate(database, connectionSource);
	}
}
