/*
 * Holds an image view and runs one cached download into it at a time, applying the optional scale
 * and fallback image set in the fields before loadImage is called.
 */
package com.norvino.ui.viewholder;

import android.content.Context;
import android.widget.ImageView;

import com.norvino.network.CachedImageDownloader;

public class BaseCachedImageAdapterViewHolder {

    protected ImageView cachedImageView;

    private CachedImageDownloader mCachedImageDownloader;

    protected Integer scaleX = null;
    protected Integer scaleY = null;
    public Integer defaultImage = null;
    private Context mContext = null;

    public BaseCachedImageAdapterViewHolder(Context context) {
        mContext = context;
    }

    public void loadImage(String url) {

        // Cancels the previous download first, so a reused holder does not receive the earlier
        // image; this happens even when no view is set.
        if (mCachedImageDownloader != null) {
            mCachedImageDownloader.cancel(true);
        }

        if (cachedImageView != null) {
            // Clears the old image while the new one loads.
            cachedImageView.setImageResource(android.R.color.transparent);
            // Builds a fresh downloader on each call, since the previous one has been cancelled.
            mCachedImageDownloader = new CachedImageDownloader(mContext, cachedImageView);

            // scale only when both dimensions are set
            if (scaleX != null && scaleY != null) {
                mCachedImageDownloader.scaleDownloadedImage(scaleX, scaleY);
            }

            if (defaultImage != null) {
                mCachedImageDownloader.defaultImage(defaultImage);
            }

            mCachedImageDownloader.execute(url);
        }
    }
}
