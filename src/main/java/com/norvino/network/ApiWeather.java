/*
 * Requests current weather conditions for a zip code through a YQL query sent to the Yahoo-based
 * adapter from NetUtil, and offers static helpers for reading the response. getCurrentConditions
 * fills the query template, asks for JSON and hands the parsed Weather to the caller's callback.
 * getCondition digs the condition out of the nested response, while the two image helpers turn a
 * condition code into either a remote image URL or a local image name.
 */
package com.norvino.network;

import android.content.Context;

import com.norvino.network.json.weather.Channel;
import com.norvino.network.json.weather.Condition;
import com.norvino.network.json.weather.Item;
import com.norvino.network.json.weather.Query;
import com.norvino.network.json.weather.Results;
import com.norvino.network.json.weather.Weather;
import com.norvino.util.ParamUtil;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.GET;

public class ApiWeather {

	private static final String TAG = "ApiWeather";

	/**
	 * The location is inserted between double quotes inside the YQL select, so the zip code
	 * becomes a quoted string literal.
	 */
	private static final String QUERY = "select item.yweather:condition from weather.forecast where location=\"%s\"";
	
	private Context mContext = null;

	private RestAdapter mRestAdapter = null;
	private RestWeather mRestWeather = null;

	//-----------------------------
	// Constructor
	//-----------------------------
	
	public ApiWeather(Context context) {
		mContext = context;

		// Unlike the tenant API, this uses the separate Yahoo adapter, so requests go to that
		// service's base URL.
		mRestAdapter = NetUtil.getYahooApiAdapter(mContext);
		mRestWeather = mRestAdapter.create(RestWeather.class);
	}
	
	//-----------------------------
	// Public Methods
	//-----------------------------

	public void getCurrentConditions(String zipCode, Callback<Weather> cb) {
		// Validate
		ParamUtil.validateObject("cb", cb);
		ParamUtil.validateString("zip", zipCode);
		
		// Do API call
		String query = buildQuery(zipCode);
		// The format argument "json" requests a JSON response, which Retrofit parses into Weather
		// before calling cb.
		mRestWeather.getCurrentConditions(query, "json", cb);
	}
	
	private static final String IMAGE_URL = "http://l.yimg.com/a/i/us/we/52/%s.gif";
	
	public static String getImageUrlFromCode(String code) {
		// The code is inserted unchanged into the URL; a null or blank code yields null.
		if (ParamUtil.checkString(code)) return String.format(IMAGE_URL, code);
		else return null;
	}
	
	private static final String IMAGE_NAME = "w_%s";
	
	/**
	 * Collapses many condition codes onto a smaller set of local image names, e.g. "9" gives
	 * "w_7", "21" gives "w_22" and "0" gives "w_0"; codes are plain digit strings, so
	 * equalsIgnoreCase behaves like equals here.
	 */
	public static String getImageFromCode(String code) {
		if (!ParamUtil.checkString(code)) return null;
		
		String image = null;
		
		if (code.equalsIgnoreCase("0"))		image = "0";
		else if (code.equalsIgnoreCase("3") || code.equalsIgnoreCase("4") || code.equalsIgnoreCase("37") || code.equalsIgnoreCase("38") || code.equalsIgnoreCase("39") || code.equalsIgnoreCase("45") || code.equalsIgnoreCase("47"))		image = "3";
		else if (code.equalsIgnoreCase("9"))		image = "7";
		else if (code.equalsIgnoreCase("8"))		image = "8";
		else if (code.equalsIgnoreCase("11") || code.equalsIgnoreCase("12") || code.equalsIgnoreCase("40"))		image = "12";
		else if (code.equalsIgnoreCase("5") || code.equalsIgnoreCase("6") || code.equalsIgnoreCase("7") || code.equalsIgnoreCase("10") || code.equalsIgnoreCase("13") || code.equalsIgnoreCase("14") || code.equalsIgnoreCase("15") || code.equalsIgnoreCase("41")|| code.equalsIgnoreCase("42")|| code.equalsIgnoreCase("43")|| code.equalsIgnoreCase("46"))		image = "13";
		else if (code.equalsIgnoreCase("17"))		image = "15";
		else if (code.equalsIgnoreCase("16"))		image = "16";
		else if (code.equalsIgnoreCase("18") || code.equalsIgnoreCase("35"))		image = "17";
		else if (code.equalsIgnoreCase("20") || code.equalsIgnoreCase("21"))		image = "22";
		else if (code.equalsIgnoreCase("23"))		image = "23";
		else if (code.equalsIgnoreCase("1") || code.equalsIgnoreCase("2") || code.equalsIgnoreCase("19") || code.equalsIgnoreCase("22") || code.equalsIgnoreCase("24"))		image = "24";
		else if (code.equalsIgnoreCase("25"))		image = "25";
		else if (code.equalsIgnoreCase("26"))		image = "26";
		else if (code.equalsIgnoreCase("27") || code.equalsIgnoreCase("29"))		image = "27";
		else if (code.equalsIgnoreCase("28") || code.equalsIgnoreCase("30") || code.equalsIgnoreCase("44"))		image = "28";
		else if (code.equalsIgnoreCase("31") || code.equalsIgnoreCase("33"))		image = "31";
		else if (code.equalsIgnoreCase("32"))		image = "32";
		else if (code.equalsIgnoreCase("34"))		image = "34";
		else if (code.equalsIgnoreCase("36"))		image = "36";
		
		// A code matched by no branch leaves image null, so unknown codes return null rather than
		// a default image.
		if (ParamUtil.checkString(image)) return String.format(IMAGE_NAME, image);
		else return null;
	}
	
	//-----------------------------
	// Public Statics
	//-----------------------------
	
	public static Condition getCondition(Weather weather) {
		// Walks weather, query, results, channel and item in turn, returning null at the first
		// missing level instead of throwing.
		if (!ParamUtil.checkObject(weather)) return null;
		
		Query query = weather.getQuery();
		if (!ParamUtil.checkObject(query)) return null;
		
		Results results = query.getResults();
		if (!ParamUtil.checkObject(results)) return null;
		
		Channel channel = results.getChannel();
		if (!ParamUtil.checkObject(channel)) return null;
		
		Item item = channel.getItem();
		if (!ParamUtil.checkObject(item)) return null;
		
		return item.getCondition();
	}

	//-----------------------------
	// Private Methods
	//-----------------------------
	
	private String buildQuery(String location) {
		// Returns null for a blank location, though getCurrentConditions has already validated the
		// zip before calling this.
		if (ParamUtil.checkString(location))
			return String.format(QUERY, location);
		else
			return null;
	}
	
	//-----------------------------
	// Interfaces
	//-----------------------------
	
	public interface RestWeather {
		/**
		 * Maps to GET /yql with the query text as q and the response format as format.
		 */
		@GET("/yql") void getCurrentConditions(
				@retrofit.http.Query("q") String query,
				@retrofit.http.Query("format") String format,
				Callback<Weather> cb);
	}
}
