/*
 * Builds one image load at a time: load makes the downloader, the option methods fill its fields
 * and return it, and execute starts a task on a thread pool that all instances share. The task
 * tries the cache, then the network, stores what it downloaded and decodes it. It then hands the
 * bitmap, or null, to show, which applies it on the main thread. The cache key is the URL plus the
 * scale width and height. The task reads the scale fields while it runs, so set every option
 * before execute.
 */
package com.norvino.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.norvino.network.cache.CacheImage;
import com.norvino.network.cache.CacheUtil;
import com.norvino.network.cache.DatabaseHelper;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Downloads an image URL into an ImageView on a background thread, optionally scaled down to fit
 * a width and height. The bytes are kept in the CacheImage table for IMAGE_CACHE_TIME_MINS, so a
 * second showing of the same URL and size comes from the cache. When there is no image (no URL, a
 * failed download or undecodable bytes) the view gets the default image and the visibility the
 * caller asked for, if any; otherwise it is left as it was.
 */
public class CachedImageDownloader {

	private static final String TAG = "CachedImageDownloader";
	/**
	 * Shared by every instance, so at most three images load at once and any others wait in the
	 * queue.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
	private static final OkHttpClient CLIENT = new OkHttpClient();

	static {
		// Applies the same limits as the service adapters: 15 seconds to connect and 30 to read.
		NetUtil.setTimeout(CLIENT);
	}

	private final Context mContext;
	private final ImageView mImageView;
	/**
	 * Results are posted to the main looper because the ImageView may only be changed there.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Null means no scaling; download scales only when both sizes are set.
	 */
	private Integer mScaleX = null;
	private Integer mScaleY = null;
	private Integer mDefaultImage = null;
	/**
	 * When null, a failure leaves the view's visibility unchanged.
	 */
	private Integer mVisibilityForFail = null;
	/**
	 * Volatile because cancel writes it on the caller's thread and show's runnable reads it on the
	 * main thread.
	 */
	private volatile boolean mCancelled = false;
	/**
	 * Only the Future from the latest execute is kept, so cancel reaches only that task.
	 */
	private Future<?> mFuture = null;

	public CachedImageDownloader(Context context, ImageView imageView) {
		// Keeps the application context, not the caller's, so a queued task does not hold the
		// screen.
		mContext = context.getApplicationContext();
		mImageView = imageView;
	}

	public static CachedImageDownloader load(Context context, ImageView imageView) {
		return new CachedImageDownloader(context, imageView);
	}

	/**
	 * The bounding box in bitmap pixels; images are shrunk to fit, never enlarged. The pair is
	 * also part of the cache key, so the same URL at another size is cached on its own.
	 */
	public CachedImageDownloader scaleDownloadedImage(int width, int height) {
		mScaleX = width;
		mScaleY = height;
		return this;
	}

	public CachedImageDownloader defaultImage(int resId) {
		mDefaultImage = resId;
		return this;
	}

	public CachedImageDownloader visiblityForFail(int visibility) {
		mVisibilityForFail = visibility;
		return this;
	}

	/**
	 * Only the first URL is used; one that is not http(s) counts as no image.
	 */
	public void execute(String... urls) {
		// A null or empty array gives a null url, which is shown as a failure.
		final String url = urls != null && urls.length > 0 ? urls[0] : null;
		// A URL such as a relative path goes straight to the failure display, without touching the
		// pool.
		if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
			show(null);
			return;
		}
		mFuture = EXECUTOR.submit(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					// A cache hit skips the network, even if those bytes later fail to decode.
					byte[] bytes = fromCache(url);
					if (bytes == null) {
						bytes = download(url);
						// Only bytes that came back are stored; for a scaled load they are already
						// the scaled PNG, so a later hit needs no rescale.
						if (bytes != null) toCache(url, bytes);
					}
					// decodeByteArray returns null for bytes it cannot read, and show treats that
					// like a failure.
					if (bytes != null) bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				} catch (Exception e) {
					// A network or database error is logged and ends in the failure display
					// instead of ending the task early.
					Log.e(TAG, "Image failed: " + url, e);
				}
				// Reached on every path, so the view is always updated unless the load was
				// cancelled.
				show(bitmap);
			}
		});
	}

	public void cancel(boolean mayInterruptIfRunning) {
		// The flag is set first so that a result already posted is dropped even when the task has
		// finished and Future.cancel has no effect.
		mCancelled = true;
		if (mFuture != null) mFuture.cancel(mayInterruptIfRunning);
	}

	private void show(final Bitmap bitmap) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mCancelled) return;
				if (bitmap != null) {
					mImageView.setImageBitmap(bitmap);
					return;
				}
				// The default image and the visibility are applied independently; either may be
				// unset.
				if (mDefaultImage != null) mImageView.setImageResource(mDefaultImage);
				if (mVisibilityForFail != null) mImageView.setVisibility(mVisibilityForFail);
			}
		});
	}

	/**
	 * The image's bytes, scaled down to fit the asked size keeping its proportions, as PNG.
	 */
	private byte[] download(String url) throws Exception {
		Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute();
		// For a non-2xx answer the body is closed and null returned, so nothing is cached and the
		// default image shows.
		if (!response.isSuccessful()) {
			Log.w(TAG, "Image HTTP " + response.code() + ": " + url);
			response.body().close();
			return null;
		}
		byte[] bytes = response.body().bytes();
		// With only one size set, or none, the raw bytes are returned and cached unchanged.
		if (mScaleX == null || mScaleY == null) return bytes;
		Bitmap original = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		// Bytes that do not decode are neither scaled nor cached.
		if (original == null) return null;
		// Example: 800x600 into 200x200 gives min(0.25, 0.333) = 0.25, so 200x150; 100x50 into the
		// same box gives min(1, 2, 4) = 1 and stays 100x50.
		float scale = Math.min(1f, Math.min(mScaleX / (float) original.getWidth(), mScaleY / (float) original.getHeight()));
		// max(1, …) keeps a very thin image from rounding to a zero side, which createScaledBitmap
		// rejects.
		Bitmap scaled = Bitmap.createScaledBitmap(original, Math.max(1, Math.round(original.getWidth() * scale)),
				Math.max(1, Math.round(original.getHeight() * scale)), true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private byte[] fromCache(String url) throws Exception {
		// Every get is matched by a release in finally, keeping OpenHelperManager's use count
		// balanced even when the query throws.
		DatabaseHelper helper = OpenHelperManager.getHelper(mContext, DatabaseHelper.class);
		try {
			Dao<CacheImage, Integer> dao = helper.getDao(CacheImage.class);
			// Only rows that expire after now match; an expired row stays in the table until
			// toCache replaces it.
			List<CacheImage> rows = dao.query(keyQuery(dao.queryBuilder(), url)
					.and().gt(CacheImage.CACHE_EXPIRE_DATE_FIELD, new SelectArg(new Date())).prepare());
			return rows.isEmpty() ? null : rows.get(0).image;
		} finally {
			OpenHelperManager.releaseHelper();
		}
	}

	private void toCache(String url, byte[] bytes) throws Exception {
		DatabaseHelper helper = OpenHelperManager.getHelper(mContext, DatabaseHelper.class);
		try {
			Dao<CacheImage, Integer> dao = helper.getDao(CacheImage.class);
			// A row of the same key, expired or not, is replaced.
			List<CacheImage> old = dao.query(keyQuery(dao.queryBuilder(), url).prepare());
			dao.delete(old);
			CacheImage row = new CacheImage();
			row.url = url;
			row.scaledX = mScaleX;
			row.scaledY = mScaleY;
			row.image = bytes;
			row.cachedDate = new Date();
			row.cacheExpireDate = CacheUtil.calculateCacheExpireDate(CacheUtil.IMAGE_CACHE_TIME_MINS);
			dao.create(row);
		} finally {
			OpenHelperManager.releaseHelper();
		}
	}

	/**
	 * Builds url = ? AND scaledX (= ? or IS NULL) AND scaledY (= ? or IS NULL). IS NULL is needed
	 * because SQL "= NULL" never matches, so unscaled rows would never be found.
	 */
	private Where<CacheImage, Integer> keyQuery(QueryBuilder<CacheImage, Integer> query, String url) throws Exception {
		Where<CacheImage, Integer> where = query.where().eq(CacheImage.URL_FIELD, new SelectArg(url)).and();
		where = mScaleX == null ? where.isNull(CacheImage.SCALED_X_FIELD) : where.eq(CacheImage.SCALED_X_FIELD, new SelectArg(mScaleX));
		where = where.and();
		return mScaleY == null ? where.isNull(CacheImage.SCALED_Y_FIELD) : where.eq(CacheImage.SCALED_Y_FIELD, new SelectArg(mScaleY));
	}
}
