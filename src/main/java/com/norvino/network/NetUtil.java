package com.norvino.network;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norvino.app.simonmalls.R;
import com.norvino.network.json.GzippedClient;
import com.squareup.okhttp.OkHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

/**
 * Shared network setup: the RestAdapters of the services (their base URLs come from string
 * resources), the Gson that reads and writes every json class, and small stream and date helpers.
 */
public class NetUtil {

	private static final int CONNECT_TIMEOUT_SECS = 15;
	private static final int READ_TIMEOUT_SECS = 30;

	private NetUtil() {
	}

	public static RestAdapter getApiAdapter(Context context) {
		return buildAdapter(context.getString(R.string.SimonApiUrl));
	}

	public static RestAdapter getBitlyApiAdapter(Context context) {
		return buildAdapter(context.getString(R.string.BitlyApiUrl));
	}

	public static RestAdapter getYahooApiAdapter(Context context) {
		return buildAdapter(context.getString(R.string.YahooApiUrl));
	}

	private static RestAdapter buildAdapter(String endpoint) {
		OkHttpClient client = new OkHttpClient();
		setTimeout(client);
		return new RestAdapter.Builder()
				.setEndpoint(endpoint)
				.setClient(new GzippedClient(new OkClient(client)))
				.setConverter(new GsonConverter(createGson()))
				.setLogLevel(RestAdapter.LogLevel.NONE)
				.build();
	}

	public static void setTimeout(OkHttpClient client) {
		client.setConnectTimeout(CONNECT_TIMEOUT_SECS, TimeUnit.SECONDS);
		client.setReadTimeout(READ_TIMEOUT_SECS, TimeUnit.SECONDS);
	}

	/**
	 * Only fields marked @Expose are read and written.
	 */
	public static Gson createGson() {
		return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
	}

	public static String convertStreamToString(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = is.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		is.close();
		return out.toString("UTF-8");
	}

	/**
	 * Today's date (yyyy-MM-dd), the form the content filters send. It stays the same all day, so
	 * it also keys the content cache.
	 */
	public static String DateToString() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}
}
