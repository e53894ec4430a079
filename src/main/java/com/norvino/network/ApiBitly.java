package com.norvino.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.norvino.app.simonmalls.R;
import com.norvino.network.json.bitly.BitlyShortenResult;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * The ApiBitly implementation for providing shortened URLs.
 */
public class ApiBitly {
  private static final String TAG = "ApiBitly";
  private Context mContext = null;
  private RestAdapter mRestAdapter = null;
  private RestShorten mRestShorten = null;
  /**
   * Holds the last result written by the background task.
   */
  private BitlyShortenResult bitlyShortenResult = null;

  public ApiBitly(Context context) {
    mContext = context;
    mRestAdapter = NetUtil.getBitlyApiAdapter(mContext);
    mRestShorten = mRestAdapter.create(RestShorten.class);
  }

  /**
   * Both methods call the same endpoint. The one with a Callback runs asynchronously, and the
   * other returns the result directly.
   */
  public interface RestShorten {
    @GET("/v3/shorten")
    public BitlyShortenResult getShortenedUrl(@Query("access_token") String accessToken,
                                              @Query("longUrl") String longUrl,
                                              @Query("format") String format);
    @GET("/v3/shorten")
    public void getShortenedUrlAsync(@Query("access_token") String accessToken,
                                     @Query("longUrl") String longUrl,
                                     @Query("format") String format,
                                     Callback<BitlyShortenResult> cb);
  }

  /**
   * Get the shortened URL from bit.ly
   *
   * @param longUrl The long version to be shortened
   * @return The shortened version of the URL
   */
  public BitlyShortenResult getShortenedUrl(String longUrl) {

    try {
      // Blocks the caller for up to 10 s. An interrupt, a task exception or a timeout is logged
      // and gives null.
      return new getShortenedUrlTask().execute(longUrl).get(10, TimeUnit.SECONDS);
    } catch (InterruptedException e) {
      Log.d(TAG, "InterruptedException");
    } catch (ExecutionException e) {
      Log.d(TAG, "ExecutionException");
    } catch (TimeoutException e) {
      Log.d(TAG, "TimeoutException");
    } catch (Exception e) {
      Log.d(TAG, "Exception");
    }
    return null;
  }

  /**
   * Get the shortened URL from bit.ly
   *
   * @param longUrl The long version to be shortened
   * @param cb      Callback that is invoked when response is returned
   */
  public void getShortenedUrlAsync(String longUrl, Callback<BitlyShortenResult> cb) {
    // The access token and format are read from string resources on every call.
    mRestShorten.getShortenedUrlAsync(mContext.getString(R.string.BitlyAccessToken),
        longUrl,
        mContext.getString(R.string.BitlyFormat),
        cb);
  }

  /**
   * Makes the synchronous Retrofit call on a background thread. Only strings[0] is used.
   */
  private class getShortenedUrlTask extends AsyncTask<String, Void, BitlyShortenResult> {
    @Override
    protected BitlyShortenResult doInBackground(String... strings) {
      try {
        bitlyShortenResult = mRestShorten.getShortenedUrl(mContext.getString(R.string.BitlyAccessToken),
            strings[0],
            mContext.getString(R.string.BitlyFormat));
      } catch (RetrofitError e) {
        // Thrown on, it would also be rethrown on the AsyncTask thread and end the app; null gives
        // the caller the long URL.
        Log.d(TAG, "RetrofitError");
        bitlyShortenResult = null;
      }
      return bitlyShortenResult;
    }
  }
}
