/*
 * Fetches mall, tenant, map, showcase, version, recommendation and registration data from HTTP GET
 * endpoints whose URLs come from string resources, and turns each XML reply into the app's bo
 * objects with a pull parser. Every network request is preceded by testNetworkEnabled, which
 * resets the shared static errorType to NONE and throws NetworkException when no network is
 * active. Any failure goes to processException, which logs it and sets errorType, and the method
 * returns null; the one exception is recommends, which substitutes defaults for an XML parse
 * error. After a null result, callers read getLastError to tell a connectivity failure from any
 * other. The mall list, a mall's tenants and a mall's details are also kept as Java-serialized
 * files in the app cache directory. These files are read back while younger than a
 * resource-configured number of seconds and rewritten after a usable network fetch.
 */
package com.bradeno.app.simonmalls.services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.bradeno.app.simonmalls.bo.Floor;
import com.bradeno.app.simonmalls.bo.GiftCard;
import com.bradeno.app.simonmalls.bo.GuestService;
import com.bradeno.app.simonmalls.bo.Mall;
import com.bradeno.app.simonmalls.bo.OperationHours;
import com.bradeno.app.simonmalls.bo.Recommends;
import com.bradeno.app.simonmalls.bo.Register;
import com.bradeno.app.simonmalls.bo.ShowcaseItem;
import com.bradeno.app.simonmalls.bo.Simon;
import com.bradeno.app.simonmalls.bo.Tenant;
import com.bradeno.app.simonmalls.bo.Version;
import com.norvino.app.simonmalls.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SimonAPI {
	/**
	 * Holds the outcome of the latest network attempt by any method here. It is static, so all
	 * callers and threads share it and concurrent calls overwrite one another's value. volatile
	 * makes a write from a background fetch visible to a UI thread calling getLastError. A cache
	 * hit returns before any reset, which leaves the previous value in place.
	 */
	public static volatile ErrorType errorType = ErrorType.NONE;
	
	/**
	 * CONNECTVITY is set only for NetworkException, meaning no active network. EXCEPTION covers
	 * I/O, XML parse and every other failure. NONE is set at the start of each network check.
	 */
	public enum ErrorType {
		NONE,
		CONNECTVITY,
		EXCEPTION
		}  

	/**
	 * Mainly meaningful right after a method here returned null, and only if no other call has run
	 * since.
	 */
	public static ErrorType getLastError() { return SimonAPI.errorType; }
	
	/**
	 * Thrown by testNetworkEnabled when the device has no connected or connecting network;
	 * processException maps it to CONNECTVITY.
	 */
	public static class NetworkException extends Exception
	{
		private static final long serialVersionUID = 8980580689711493845L;
		  public NetworkException()
		  {
		    super("Network Error");
		  }
		  /**
		   * Keeps the same fixed message but carries another exception as the cause.
		   */
		  public NetworkException(Exception e)
		  {
		    super("Network Error", e);
		  }
	}
	
	
   	/**
   	 * Returns every mall, taken from the cache file when it is fresh and non-empty and otherwise
   	 * from the mall list service. Returns null when the network check, the request or the parse
   	 * fails.
   	 */
   	public static ArrayList <Mall> retrieveMallList(Context context)
   	{
   		// Retrieve list of malls on network
   		HttpClient httpClient = null;
		HttpGet httpGet = null;
		HttpResponse response = null;
		ArrayList <Mall> mallList = new ArrayList <Mall> ();
		// One Mall object is filled while its element is open and replaced by a new one when the
		// element closes, so each list entry is a distinct object.
		Mall mall = new Mall();
		// Name of the most recently opened element. It is cleared on every end tag, so text that
		// sits between tags is never assigned to a field.
		String element = new String();
		String serviceURL;
		String resultsCacheFilename = context.getString(R.string.MallListServiceCacheFilename);
		try 
		{
			// The resource value is in seconds, so "3600" gives 3,600,000 ms. A non-numeric value
			// throws NumberFormatException; the outer catch logs it, the cache read is skipped and
			// the code goes straight to the network.
			long longCacheInterval = 1000L*Long.parseLong(context.getString(R.string.MallListServiceCacheInterval));
			File resultsCache = new File (context.getCacheDir(), resultsCacheFilename);
			// File.lastModified returns 0 for a missing file. Now minus 0 then exceeds any
			// realistic interval, so the cache is skipped.
			long lastModified = resultsCache.lastModified();
			long now = System.currentTimeMillis();

			// With a 3600-second interval, a file written ten minutes ago gives 600,000 <
			// 3,600,000 and is read. One written two hours ago gives 7,200,000, which fails the
			// test, so the service is called instead.
			if( now-lastModified < longCacheInterval )
			{
				try
				{
					FileInputStream  rcs = new FileInputStream(resultsCache);
					ObjectInputStream oi = new ObjectInputStream(rcs);
					mallList = (ArrayList<Mall>) oi.readObject();
					oi.close();
					// A null or empty deserialized list is not returned; control falls through to
					// the network fetch.
					if( mallList != null && mallList.size()>0 )
					{
						return mallList;
					}
				}
				catch (FileNotFoundException e)
				{
				  Log.v("FileNotFoundException", e.getMessage());
				}
				catch (IOException e)
				{
					// String.valueOf logs the text null when the exception carries no message.
					Log.v("IOException", String.valueOf(e.getMessage()));
				}
				catch (ClassNotFoundException e)
				{
					Log.v("ClassNotFoundException", e.getMessage());
				}
				catch (Exception e)
				{
					// Any other failure while reading the cache is logged only, and the network
					// path is taken.
					Log.v("Exception", e.getMessage());
				}
			}
		}
		catch (NumberFormatException e)
		{
		  Log.v("NumberFormatException", e.getMessage());
		}

		try
		{
			// Throws NetworkException when offline. The catch below handles it, so errorType
			// becomes CONNECTVITY and the result is null.
			testNetworkEnabled (context);
			httpClient = new DefaultHttpClient();
			serviceURL = context.getString(R.string.MallListServiceURL);
			httpGet = new HttpGet(serviceURL);
			response = httpClient.execute(httpGet);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(false);
			XmlPullParser xpp = factory.newPullParser();
			// The body is always decoded as UTF-8, whatever charset the response declares.
			BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			xpp.setInput(rd);
			int eventType = xpp.getEventType();
			// Pull loop: START_TAG records the element name, TEXT goes to the current mall's field
			// for that name, and the END_TAG of mall commits the record. For example, <mall
			// id="42"><city>Springfield</city></mall> yields a Mall with mallID "42" and city
			// "Springfield".
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_DOCUMENT) {
					mallList.clear();
					
				}
				else if(eventType == XmlPullParser.START_TAG) {
					element = xpp.getName();
					if( element.equals("mall") )
					{
						// The mall id comes from the id attribute, not from a child element.
						mall.mallID = xpp.getAttributeValue(null, "id");
					}
				}
				else if(eventType == XmlPullParser.END_TAG) {
					if( xpp.getName().equals("mall") )
					{
						mallList.add(mall);
						mall = new Mall();
					}
					// Because the name is cleared here, text after a child closes is ignored, such
					// as the newline before the next sibling.
					element = "";
				}
				else if(eventType == XmlPullParser.TEXT) {
					// Each field takes the text of its element. If the same element appears twice
					// within one mall, the later value overwrites the earlier one.
					if( !element.equals("") )
					{
						if( element.equals("mall_display_name") )
							mall.mallDisplayName = xpp.getText();
						if( element.equals("addr") )
							mall.address = xpp.getText();
						if( element.equals("addr_2") )
							mall.address2 = xpp.getText();
						if( element.equals("city") )
							mall.city = xpp.getText();
						if( element.equals("state_cd") )
							mall.state = xpp.getText();
						if( element.equals("zip") )
							mall.zip = xpp.getText();
						if( element.equals("phone_number") )
							mall.phone = xpp.getText();
						if( element.equals("SimonWebsiteFlag") )
							mall.simonWebsiteFlag = xpp.getText();
						if( element.equals("latitude") )
							mall.latitude = xpp.getText();
						if( element.equals("longitude") )
							mall.longitude = xpp.getText();
						if( element.equals("isSearchable") )
							mall.isSearchable = xpp.getText();					
					}
				}
				eventType = xpp.next();
			}			
		} 
		catch (Exception e) 
		{
			// Logs the failure and records its type. Setting the list to null also skips the cache
			// write below, so a failed fetch never replaces the cached list.
			processException(e);
			mallList = null;
		} 
		if( mallList != null ) 
		{
			try 
			{
				// An empty reply is not cached. The next call therefore goes to the network again
				// instead of serving an empty list.
				if( mallList.size() > 0 )
				{
					File resultsCache = new File (context.getCacheDir(), resultsCacheFilename);
					// Overwrites the previous cache file and updates its modification time, which
					// starts a new freshness interval.
					FileOutputStream rcs = new FileOutputStream(resultsCache);
					ObjectOutputStream oo = new ObjectOutputStream(rcs);
					oo.writeObject(mallList);
					oo.close();
				}
			}
			catch (FileNotFoundException e)
			{
			  Log.v("FileNotFoundException", e.getMessage());
			}
			catch (IOException e)
			{
				Log.v("IOException", e.getMessage());
			}
			catch (Exception e)
			{
				Log.v("Exception", e.getMessage());
			}
		}

		// Null after a failure, possibly empty when the service listed no malls, otherwise the
		// parsed or cached list.
		return mallList;
   	}

   	/**
   	 * Searches tenants by name text and is not cached. Returns an empty list for a null or empty
   	 * search and null on failure. Otherwise returns one Tenant per tenant element, with the name
   	 * taken from its name element.
   	 */
   	public static ArrayList <Tenant> findStore(Context context, String searchStr, String storeType)
   	{
   		// Search tenants by name
   		HttpClient httpClient = null;
		HttpGet httpGet = null;
		HttpResponse response = null;
		ArrayList <Tenant> tenantList = new ArrayList <Tenant> ();
		Tenant tenant = new Tenant();
		String element = new String();
		StringBuffer serviceURLBuffer;
	   	try 
   		{
			// The network check runs before the empty-search check. An empty search while offline
			// therefore returns null, not an empty list.
			testNetworkEnabled (context);
			httpClient = new DefaultHttpClient();
			serviceURLBuffer = new StringBuffer(context.getString(R.string.FindStoreServiceURL));
			if( searchStr != null && searchStr.length() > 0 )
			{
				StringBuffer searchURL = new StringBuffer("?");
				// The search text is URL-encoded as UTF-8; for example, "A & B" becomes "A+%26+B".
				searchURL.append("query=").append(URLEncoder.encode(searchStr,"UTF-8") );
				// The type filter is sent only when it is exactly one character; longer or empty
				// values are dropped. The character itself is appended without encoding.
				if( storeType != null && storeType.length() == 1 )
					searchURL.append("&").append("type=").append( storeType );
				serviceURLBuffer.append(searchURL);
			}
			else return tenantList;
			httpGet = new HttpGet(serviceURLBuffer.toString());
			response = httpClient.execute(httpGet);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(false);
			XmlPullParser xpp = factory.newPullParser();
			BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			xpp.setInput(rd);
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_DOCUMENT) {
					tenantList.clear();
				}
				else if(eventType == XmlPullParser.START_TAG) {
					// Only the element name is tracked; no attributes are read from this reply.
					element = xpp.getName();
				}
				else if(eventType == XmlPullParser.END_TAG) {
					// A tenant is added when its element closes, even if it had no name element,
					// in which case its name is left unset.
					if( xpp.getName().equals("tenant") )
					{
						tenantList.add(tenant);
						tenant = new Tenant();
					}
					element = "";
				}
				else if(eventType == XmlPullParser.TEXT) {
					if( !element.equals("") )
					{
						// Any name element, wherever it sits, sets the name of the tenant
						// currently being built.
						if( element.equals("name") )
							tenant.tenantName = xpp.getText();
					}
				}
				eventType = xpp.next();
			}			
		} 
		catch (Exception e) 
		{
			processException(e);
			return null;
		} 
		
		return tenantList;
   	}

   	/**
   	 * Lists the malls that carry the named store and is not cached. It builds its URL by the same
   	 * rules as findStore, but sends the search as name= instead of query=.
   	 */
   	public static ArrayList <Mall> retrieveStoreLocations(Context context, String searchStr, String storeType)
   	{
   		// Retrieve list of malls carrying the named store
   		HttpClient httpClient = null;
		HttpGet httpGet = null;
		HttpResponse response = null;
		ArrayList <Mall> mallList = new ArrayList <Mall> ();
		Mall mall = new Mall();
		String element = new String();
		StringBuffer serviceURLBuffer;
	   	try 
   		{
			testNetworkEnabled (context);
			httpClient = new DefaultHttpClient();
			serviceURLBuffer = new StringBuffer (context.getString(R.string.StoreLocationsServiceURL));
			if( searchStr != null && searchStr.length() > 0 )
			{
				StringBuffer searchURL = new StringBuffer("?");
				searchURL.append("name=").append(URLEncoder.encode(searchStr,"UTF-8") );
				if( storeType != null && storeType.length() == 1 )
					searchURL.append("&").append("type=").append( storeType );
				serviceURLBuffer.append(searchURL);
			}
			else return mallList;
			httpGet = new HttpGet(serviceURLBuffer.toString());
			response = httpClient.execute(httpGet);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(false);
			XmlPullParser xpp = factory.newPullParser();
			BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			xpp.setInput(rd);
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_DOCUMENT) {
					mallList.clear();
				}
				else if(eventType == XmlPullParser.START_TAG) {
					element = xpp.getName();
					if( element.equals("mall") )
					{
						// Both ids come from attributes of the mall element, and tenant_id is
						// copied into the Mall's tenantID.
						mall.mallID = xpp.getAttributeValue(null, "mall_id");
						mall.tenantID = xpp.getAttributeValue(null, "tenant_id");
					}
				}
				else if(eventType == XmlPullParser.END_TAG) {
					if( xpp.getName().equals("mall") )
					{
						mallList.add(mall);
						mall = new Mall();
					}
					element = "";
				}
				else if(eventType == XmlPullParser.TEXT) {
					if( !element.equals("") )
					{
						if( element.equals("mall_display_name") )
							mall.mallDisplayName = xpp.getText();
						if( element.equals("addr") )
							mall.address = xpp.getText();
						if( element.equals("addr_2") )
							mall.address2 = xpp.getText();
						if( element.equals("city") )
							mall.city = xpp.getText();
						if( element.equals("state_cd") )
							mall.state = xpp.getText();
						if( element.equals("zip") )
							mall.zip = xpp.getText();
						if( element.equals("phone_number") )
							mall.phone = xpp.getText();
						if( element.equals("latitude") )
							mall.latitude = xpp.getText();
						if( element.equals("longitude") )
							mall.longitude = xpp.getText();
					}
				}
				eventType = xpp.next();
			}			
		} 
		catch (Exception e) 
		{
			processException(e);
			return null;
		} 
		
		return mallList;
   	}
   	
   	/**
   	 * Returns a mall's tenants together with their categories. They come from a per-mall cache
   	 * file when it is fresh and otherwise from the service; the result is null on failure.
   	 */
   	public static ArrayList <Tenant> retrieveMallTenants(Context context, String searchStr, String type)
   	{
   		// Retrieve list of tenants of a mall
   		HttpClient httpClient = null;
		HttpGet httpGet = null;
		HttpResponse response = null;
		ArrayList <Tenant> tenantList = new ArrayList <Tenant> ();
		Tenant tenant = new Tenant();
		String element = new String();
		String categoryID = new String();
		StringBuffer serviceURLBuffer;
		Boolean inCategories = false;
		String serviceURL;
		// The cache file name is the resource prefix plus the mall id plus the type, when the type
		// is one character, so each mall and type pair gets its own file. For example, id "123"
		// with type "S" gives prefix + "123S". A type of "SS" is ignored both here and in the URL,
		// giving prefix + "123".
		StringBuffer resultsCacheFilenameBuffer = new StringBuffer(context.getString(R.string.MallTenantsServiceCacheFilename));
		resultsCacheFilenameBuffer.append(searchStr);
		if( type != null && type.length() == 1 ) resultsCacheFilenameBuffer.append(type);
		String resultsCacheFilename = resultsCacheFilenameBuffer.toString();
		try 
		{
			// Same cache rule as the mall list: the interval is in seconds from resources, and a
			// stale or missing file skips the read.
			long longCacheInterval = 1000L*Long.parseLong(context.getString(R.string.MallTenantsServiceCacheInterval));
			File resultsCache = new File (context.getCacheDir(), resultsCacheFilename);
			long lastModified = resultsCache.lastModified();
			long now = System.currentTimeMillis();

			if( now-lastModified < longCacheInterval )
			{
				try
				{
					FileInputStream  rcs = new FileInputStream(resultsCache);
					ObjectInputStream oi = new ObjectInputStream(rcs);
					tenantList = (ArrayList<Tenant>) oi.readObject();
					oi.close();
					// Only a non-empty cached list is returned; anything else leads on to the
					// service call.
					if( tenantList != null && tenantList.size()>0 )
					{
						return tenantList;
					}
				}
				catch (FileNotFoundException e)
				{
				  Log.v("FileNotFoundException", e.getMessage());
				}
				catch (IOException e)
				{
					Log.v("IOException", String.valueOf(e.getMessage()));
				}
				catch (ClassNotFoundException e)
				{
					Log.v("ClassNotFoundException", e.getMessage());
				}
				catch (Exception e)
				{
					Log.v("Exception", e.getMessage());
				}
			}
		}
		catch (NumberFormatException e)
		{
		  Log.v("NumberFormatException", e.getMessage());
		}
		
	   	try 
   		{
			// Reached on a cache miss, a stale cache, an empty cached list or a failed cache read.
			testNetworkEnabled (context);
			httpClient = new DefaultHttpClient();
			serviceURLBuffer = new StringBuffer(context.getString(R.string.MallTenantsServiceURL));
			if( searchStr != null && searchStr.length() > 0 )
			{
				StringBuffer searchURL = new StringBuffer("?");
				// The mall id is appended as is, without URL encoding, unlike the search text in
				// findStore.
				searchURL.append("id=").append( searchStr );
				if( type != null && type.length() == 1 ) 
					searchURL.append("&").append("type=").append(type);
				serviceURLBuffer.append(searchURL);
			}
			else return tenantList;
			serviceURL = serviceURLBuffer.toString();
			httpGet = new HttpGet(serviceURL);
			response = httpClient.execute(httpGet);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(false);
			XmlPullParser xpp = factory.newPullParser();
			BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			xpp.setInput(rd);
			int eventType = xpp.getEventType();
			// Flags track nesting: inCategories is true between categories tags, and categoryID
			// holds the id attribute of the open category so that its type text can be keyed.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_DOCUMENT) {
					tenantList.clear();
				}
				else if(eventType == XmlPullParser.START_TAG) {
					element = xpp.getName();
					// Tags are checked in order: categories, then tenant, then category. A
					// category outside categories is ignored and leaves categoryID unchanged.
					if( element.equals("categories") )
					{
						inCategories = true;
					}
					else if( element.equals("tenant") )
					{
						tenant.tenantID = xpp.getAttributeValue(null, "id");
					}
					else if( element.equals("category") && inCategories )
					{
						categoryID = xpp.getAttributeValue(null, "id");
					}
				}
				else if(eventType == XmlPullParser.END_TAG) {
					if( xpp.getName().equals("tenant") )
					{
						tenantList.add(tenant);
						tenant = new Tenant();
					}
					else if( xpp.getName().equals("categories") )
					{
						inCategories = false;
					}
					else if( xpp.getName().equals("category") )
					{
						// Cleared so that a type appearing after a category closes is not filed
						// under the old id.
						categoryID = "";
					}
					element = "";
				}
				else if(eventType == XmlPullParser.TEXT) {
					if( !element.equals("") )
					{
						if( element.equals("mall_id") )
						{
							tenant.mallID = xpp.getText();
						}
						else if( element.equals("name") )
						{
							tenant.tenantName = xpp.getText();
						}
						else if( element.equals("recommends") )
						{
							tenant.recommends = xpp.getText();
						}
						else if( element.equals("coming_soon") )
						{
							tenant.comingSoon = xpp.getText();
						}
						else if( element.equals("now_open") )
						{
							tenant.nowOpen = xpp.getText();
						}
						else if( element.equals("has_deal") )
						{
							tenant.hasDeal = xpp.getText();
						}
						else if( element.equals("type") )
						{
							// A type inside categories becomes a category entry keyed by the open
							// category's id; outside, it is the tenant's own type. For example,
							// <category id="3"><type>Food</type></category> maps "3" to "Food" in
							// categories.
							if( inCategories )
							{
								tenant.categories.put(categoryID, xpp.getText());
							}
							else
								tenant.type = xpp.getText();
						}
					}
				}
				eventType = xpp.next();
			}			
		} 
		catch (Exception e) 
		{
			processException(e);
			return null;
		} 
		
		if( tenantList == null ) return tenantList;
		
		try
		{
			// Only non-empty replies are written, which matches the cache read that ignores empty
			// lists.
			if( tenantList.size() > 0 )
			{
				File resultsCache = new File (context.getCacheDir(), resultsCacheFilename);
				FileOutputStream rcs = new FileOutputStream(resultsCache);
				ObjectOutputStream oo = new ObjectOutputStream(rcs);
				oo.writeObject(tenantList);
				oo.close();
			}
		}
		catch (FileNotFoundException e)
		{
		  Log.v("FileNotFoundException", e.getMessage());
		}
		catch (IOException e)
		{
			Log.v("IOException", e.getMessage());
		}
		catch (Exception e)
		{
			Log.v("Exception", e.getMessage());
		}
		
		return tenantList;
   	}

   	/**
   	 * Fetches one tenant's details by tid and is not cached. Returns null for an empty id, after
   	 * the network check, or on failure. Otherwise returns a Tenant filled from the reply, which
   	 * may have no fields set if the reply held none of the expected elements.
   	 */
   	public static Tenant retrieveStoreDetails(Context context, String searchStr)
   	{
		Tenant tenant = new Tenant();
		Boolean inCategories = false;
		Boolean inTenantList = false;
		String categoryID = new String();
		String element = new String();
   		HttpClient httpClient = null;
		HttpGet httpGet = null;
		HttpResponse response = null;
		StringBuffer serviceURLBuffer;
		String serviceURL;
	   	try 
   		{
			testNetworkEnabled (context);
			httpClient = new DefaultHttpClient();
			serviceURLBuffer = new StringBuffer(context.getString(R.string.StoreDetailsServiceURL));
			if( searchStr != null && searchStr.length() > 0 )
			{
				StringBuffer searchURL = new StringBuffer("?");
				// The id is appended without URL encoding.
				searchURL.append("tid=").append( searchStr );
				serviceURLBuffer.append(searchURL);
			}
			else return null;
			serviceURL = serviceURLBuffer.toString();
			httpGet = new HttpGet(serviceURL);
			response = httpClient.execute(httpGet);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(false);
			XmlPullParser xpp = factory.newPullParser();
			BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			xpp.setInput(rd);
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_DOCUMENT) {
				}
				else if(eventType == XmlPullParser.START_TAG) {
					element = xpp.getName();
					// Category and TenantList are tested independently rather than with else; a
					// tag can match only one of them.
					if( element.equals("Category") )
					{
						inCategories = true;
					}
					if( element.equals("TenantList") )
					{
						inTenantList = true;
					}
				}
				else if(eventType == XmlPullParser.END_TAG) {
					// Leaving a Category clears its id, so the next Category starts with an empty
					// key.
					if( xpp.getName().equals("Category") )
					{
						inCategories = false;
						categoryID = "";
					}
					if( xpp.getName().equals("TenantList") )
					{
						inTenantList = false;
					}
					element = "";
				}
				else if(eventType == XmlPullParser.TEXT) {
					// All text inside TenantList is ignored, so its nested ID, Name and similar
					// elements cannot overwrite this tenant's own fields.
					if( !element.equals("") && !inTenantList )
					{
						// Inside a Category the ID is the category key; elsewhere it is the tenant
						// id.
						if( element.equals("ID") )
						{
							if( inCategories )
								categoryID = xpp.getText();
							else
								tenant.tenantID = xpp.getText();
						}
						else if( element.equals("MallID") )
						{
							tenant.mallID = xpp.getText();
						}
						else if( element.equals("BaseTenantID") )
						{
							tenant.baseTenantID = xpp.getText();
						}
						else if( element.equals("Name") )
						{
							tenant.tenantName = xpp.getText();
						}
						else if( element.equals("TenantType") )
						{
							tenant.type = xpp.getText();
						}
						else if( element.equals("AreaCode") )
						{
							tenant.areaCode = xpp.getText();
						}
						else if( element.equals("Number") )
						{
							tenant.phoneNumber = xpp.getText();
						}
						else if( element.equals("BaseTenantDescriptionText") )
						{
							tenant.description = xpp.getText();
						}
						else if( element.equals("isComingSoon") )
						{
							tenant.comingSoon = xpp.getText();
						}
						else if( element.equals("isNowOpen") )
						{
							tenant.nowOpen = xpp.getText();
						}
						else if( element.equals("hasPromotion") )
						{
							tenant.hasPromotion = xpp.getText();
						}
						else if( element.equals("Recommends") )
						{
							tenant.recommends = xpp.getText();
						}
						else if( element.equals("EventCount") )
						{
							tenant.eventCount = xpp.getText();
						}
						else if( element.equals("Description") && inCategories )
						{
							// Relies on the category's ID coming before its Description. A
							// Description that comes first is stored under the empty key left by
							// the start of the call or by the previous Category's end.
							tenant.categories.put(categoryID, xpp.getText());
						}
					}
				}
				eventType = xpp.next();
			}
		} 
		catch (Exception e) 
		{
			processException(e);
			return null;
		} 
		return tenant;
   }

   	/**
   	 * Fetches the about text. Returns a Simon whose description is the text of the last text
   	 * element in the reply, or null on failure.
   	 */
   	public static Simon retrieveAboutSimon(Context context)
   	{
   		Simon simon = new Simon();
		String element = new String();
		XmlPullParserFactory factory;
		XmlPullParser xpp;
		int eventType;
   		HttpClient httpClient = null;
		HttpGet httpGet = null;
		HttpResponse response = null;
		String serviceURL;
		StringBuffer serviceURLBuffer = new StringBuffer(context.getString(R.string.AboutSimonServiceURL));
		// The client and request are built before the try, but the network check runs inside it,
		// so a missing network still yields null with CONNECTVITY.
		httpClient = new DefaultHttpClient();
		serviceURL = serviceURLBuffer.toString();
		httpGet = new HttpGet(serviceURL);
		try 
		{
			testNetworkEnabled (context);
			response = httpClient.execute(httpGet);
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(false);
			xpp = factory.newPullParser();
			BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			xpp.setInput(rd);
			eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_DOCUMENT) {
				}
				else if(eventType == XmlPullParser.START_TAG) {
					element = xpp.getName();
				}
				else if(eventType == XmlPullParser.END_TAG) {
					element = "";
				}
				else if(eventType == XmlPullParser.TEXT) {
					if( !element.equals("") )
					{
						if( element.equals("text") )
						{
							// If several text elements appear, each overwrites the previous one.
							simon.description = xpp.getText();
						}
					}
				}
				eventType = xpp.next();
			}
		} 
		catch (Exception e) 
		{
			processException(e);
			return null;
		} 
		return simon;
   }

   	/**
   	 * Returns one mall's details, including its opening hours, guest services and gift cards. The
   	 * mall comes from a per-mall cache file when it is fresh and its id matches, and otherwise
   	 * from the service; the result is null for an empty id or on failure.
   	 */
   	public static Mall retrieveMallDetails(Context context, String searchStr)
   	{
   		Mall mall = new Mall();
		String element = new String();
   		HttpClient httpClient = null;
		HttpGet httpGet = null;
		HttpResponse response = null;
		String serviceURL;
		StringBuffer serviceURLBuffer;
		Boolean inOpHours = false;
		Boolean inGuestService = false;
		Boolean inGiftCard = false;
		String endElement = new String();
		// These three objects are replaced at each matching start tag. Opening-hours fields are
		// not checked against inOpHours, so such a field received outside an OperationHours
		// section still lands in whichever opHours object is current.
		OperationHours opHours = new OperationHours();
		GuestService guestService = new GuestService();
		GiftCard giftCard = new GiftCard();
		// The cache file name is the prefix plus the mall id, giving one file per mall.
		StringBuffer resultsCacheFilenameBuffer = new StringBuffer(context.getString(R.string.MallDetailsServiceCacheFilename));
		resultsCacheFilenameBuffer.append(searchStr);
		String resultsCacheFilename = resultsCacheFilenameBuffer.toString();
		try 
		{
			long longCacheInterval = 1000L*Long.parseLong(context.getString(R.string.MallDetailsServiceCacheInterval));
			File resultsCache = new File (context.getCacheDir(), resultsCacheFilename);
			long lastModified = resultsCache.lastModified();
			long now = System.currentTimeMillis();

			if( now-lastModified < longCacheInterval )
			{
				try
				{
					FileInputStream  rcs = new FileInputStream(resultsCache);
					ObjectInputStream oi = new ObjectInputStream(rcs);
					mall = (Mall) oi.readObject();
					oi.close();
					// The cached mall is used only if its id matches the requested one ignoring
					// case, so "ABC" matches "abc"; otherwise the service is queried.
					if( mall != null && mall.mallID.equalsIgnoreCase(searchStr) )
					{
						return mall;
					}
				}
				catch (FileNotFoundException e)
				{
				  Log.v("FileNotFoundException", e.getMessage());
				}
				catch (IOException e)
				{
					Log.v("IOException", String.valueOf(e.getMessage()));
				}
				catch (ClassNotFoundException e)
				{
					Log.v("ClassNotFoundException", e.getMessage());
				}
				catch (Exception e)
				{
					Log.v("Exception", e.getMessage());
				}
			}
		}
		catch (NumberFormatException e)
		{
		  Log.v("NumberFormatException", e.getMessage());
		}
		
		try 
		{
			testNetworkEnabled (context);
			httpClient = new DefaultHttpClient();
			serviceURLBuffer = new StringBuffer(context.getString(R.string.MallDetailsServiceURL));
			// An empty id returns null, but only after the network check has passed.
			if( searchStr != null && searchStr.length() > 0 )
			{
				StringBuffer searchURL = new StringBuffer("?");
				searchURL.append("id=").append( searchStr );
				serviceURLBuffer.append(searchURL);
			}
			else return null;
			serviceURL = serviceURLBuffer.toString();
			httpGet = new HttpGet(serviceURL);
			response = httpClient.execute(httpGet);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(false);
			XmlPullParser xpp = factory.newPullParser();
			BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			xpp.setInput(rd);
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_DOCUMENT) {
					// The id is taken from the request, because the reply's ID elements are routed
					// only to hours and gift cards.
					mall.mallID = searchStr;					
				}
				else if(eventType == XmlPullParser.START_TAG) {
					element = xpp.getName();
					// Each section start creates a new object, so the entries in the mall's lists
					// are distinct.
					if( element.equals("OperationHours") )
					{
						inOpHours = true;
						opHours = new OperationHours();
					}
					else if( element.equals("GuestService") )
					{
						inGuestService = true;
						guestService = new GuestService();
					}
					else if( element.equals("Giftcard") )
					{
						inGiftCard = true;
						giftCard = new GiftCard();
					}
				}
				else if(eventType == XmlPullParser.END_TAG) {
					endElement = xpp.getName();
					if( endElement.equals("OperationHours") )
					{
						inOpHours = false;
						// Every closed OperationHours section is added, even one whose fields were
						// never set.
						mall.hours.add(opHours);
					}
					// If Guest Service returns without a MallID, don't add it to list
					else if( endElement.equals("GuestService") )
					{
						inGuestService = false;
						if( guestService.mallID != null ) {
							mall.guestServices.add(guestService);
						}
					}
					else if( endElement.equals("Giftcard") )
					{
						inGiftCard = false;
						mall.giftCards.add(giftCard);
					}
					element = "";
				}
				else if(eventType == XmlPullParser.TEXT) {
					if( !element.equals("") )
					{
						// ID is routed by section, with hours taking precedence if both flags are
						// set. Outside both sections it is dropped.
						if( element.equals("ID") )
						{
							if( inOpHours )
								opHours.operationHoursID = xpp.getText();
							else if( inGiftCard ) 
								giftCard.giftCardID = xpp.getText();
						}
						
						else if( element.equals("DisplayName") )
						{
							// Mall-level elements are not checked against the section flags, so
							// the last occurrence anywhere in the reply wins.
							mall.mallDisplayName = xpp.getText();
						}
						else if( element.equals("DescriptionText") )
						{
							mall.description = xpp.getText();
						}
						else if( element.equals("AreaCode") )
						{
							mall.areaCode = xpp.getText();
						}
						else if( element.equals("Number") )
						{
							mall.phone = xpp.getText();
						}
						else if( element.equals("Address1") )
						{
							mall.address = xpp.getText();
						}
						else if( element.equals("Address2") )
						{
							mall.address2 = xpp.getText();
						}
						else if( element.equals("City") )
						{
							mall.city = xpp.getText();
						}
						else if( element.equals("StateCode") )
						{
							mall.state = xpp.getText();
						}
						else if( element.equals("ZIP") )
						{
							mall.zip = xpp.getText();
						}
						else if( element.equals("MallImagePath") )
						{
							mall.mallImagePath = xpp.getText();
						}
						else if( element.equals("Latitude") )
						{
							mall.latitude = xpp.getText();
						}
						else if( element.equals("Longitude") )
						{
							mall.longitude = xpp.getText();
						}
						else if( element.equals("PropertyType") )
						{
							mall.propertyType = xpp.getText();
						}
						else if( element.equals("facebookUrl") )
						{
							mall.facebookURL = xpp.getText();
						}
						else if( element.equals("facebookAcctId") )
						{
							mall.facebookAcctID = xpp.getText();
						}
						else if( element.equals("facebookActive") )
						{
							mall.facebookActive = xpp.getText();
						}
						else if( element.equals("facebookAPIId") )
						{
							mall.facebookAPIID = xpp.getText();
						}
						else if( element.equals("twitterAcctId") )
						{
							mall.twitterAcctID = xpp.getText();
						}
						else if( element.equals("twitterActive") )
						{
							mall.twitterActive = xpp.getText();
						}
						else if( element.equals("foursquareVenueID") )
						{
							mall.foursquareVenueID = xpp.getText();
						}
						else if( element.equals("foursquareActive") )
						{
							mall.foursquareActive = xpp.getText();
						}
						else if( element.equals("GooglePlacesID") )
						{
							mall.googlePlacesID = xpp.getText();
						}
						else if( element.equals("SimonWebsiteFlag") )
						{
							mall.simonWebsiteFlag = xpp.getText();
						}
						else if( element.equals("StartDaysOfWeekID") )
						{
							// The hours fields write into the current opHours object without
							// checking inOpHours.
							opHours.startDaysOfWeekID = xpp.getText();
						}
						else if( element.equals("StartDaysOfWeekDescription") )
						{
							opHours.startDaysOfWeekDescription = xpp.getText();
						}
						else if( element.equals("StartDaysOfWeekAbbreviation") )
						{
							opHours.startDaysOfWeekAbreviation = xpp.getText();
						}
						else if( element.equals("EndDaysOfWeekID") )
						{
							opHours.endDaysOfWeekID = xpp.getText();
						}
						else if( element.equals("EndDaysOfWeekDescription") )
						{
							opHours.endDaysOfWeekDescription = xpp.getText();
						}
						else if( element.equals("EndDaysOfWeekAbbreviation") )
						{
							opHours.endDaysOfWeekAbreviation = xpp.getText();
						}
						else if( element.equals("OpenTimeDescription") )
						{
							opHours.openTimeDescription = xpp.getText();
						}
						else if( element.equals("CloseTimeDescription") )
						{
							opHours.closeTimeDescription = xpp.getText();
						}
						else if( element.equals("ClosedFlag") )
						{
							opHours.closedFlag = xpp.getText();
						}
						else if( element.equals("MallID") )
						{
							// Guest service and gift card fields are kept only inside their own
							// section; the same tag names elsewhere are ignored.
							if( inGuestService )
								guestService.mallID = xpp.getText();
						}
						else if( element.equals("TypeID") )
						{
							if( inGuestService )
								guestService.guestServiceTypeID = xpp.getText();
						}
						else if( element.equals("TypeDescription") )
						{
							if( inGuestService )
								guestService.typeDescription = xpp.getText();
						}
						else if( element.equals("IconFilename") )
						{
							if( inGuestService )
								guestService.iconFilename = xpp.getText();
						}
						else if( element.equals("DisplayOptionCode") )
						{
							if( inGuestService )
								guestService.displayOptionCode = xpp.getText();
						}
						else if( element.equals("Name") )
						{
							// Name is read only inside a gift card; the mall's own name comes from
							// DisplayName.
							if( inGiftCard )
								giftCard.giftCardName = xpp.getText();
						}
						else if( element.equals("LargeImageFilename") )
						{
							if( inGiftCard )
								giftCard.largeImageFilename = xpp.getText();
						}
						else if( element.equals("SmallImageFilename") )
						{
							if( inGiftCard )
								giftCard.smallImageFilename = xpp.getText();
						}
						else if( element.equals("HeaderImageFilename") )
						{
							if( inGiftCard )
								giftCard.headerImageFilename = xpp.getText();
						}
						else if( element.equals("Status") )
						{
							if( inGiftCard )
								giftCard.status = xpp.getText();
						}
					}
				}
				eventType = xpp.next();
			}			
		} 
		catch (Exception e) 
		{
			processException(e);
			return null;
		} 
		
		if( mall == null ) return mall;
		
		try
		{
			// The mall is written only when its id matches the request ignoring case, the same
			// test the cache read applies.
			if( mall.mallID.equalsIgnoreCase(searchStr) )
			{
				File resultsCache = new File (context.getCacheDir(), resultsCacheFilename);
				// Overwrites this mall's previous cache file and restarts its freshness interval.
				FileOutputStream rcs = new FileOutputStream(resultsCache);
				ObjectOutputStream oo = new ObjectOutputStream(rcs);
				oo.writeObject(mall);
				oo.close();
			}
		}
		catch (FileNotFoundException e)
		{
		  Log.v("FileNotFoundException", e.getMessage());
		}
		catch (IOException e)
		{
			Log.v("IOException", e.getMessage());
		}
		catch (Exception e)
		{
			Log.v("Exception", e.getMessage());
		}
		
		
		return mall;
   }

   	/**
   	 * Fetches showcase items, optionally filtered, and is not cached. Returns a list that may be
   	 * empty, or null on failure.
   	 */
   	public static ArrayList <ShowcaseItem> retrieveShowcaseItems(Context context, String id, String tid, String type, String scid)
   	{
		ArrayList <ShowcaseItem> showcaseItemList = new ArrayList <ShowcaseItem> ();
		ShowcaseItem showcaseItem = new ShowcaseItem();
		String element = new String();
		String endElement = new String();
   		HttpClient httpClient = null;
		HttpGet httpGet = null;
		HttpResponse response = null;
		String serviceURL;
		StringBuffer serviceURLBuffer;
		Boolean inTemplate = false;
		try 
		{
			testNetworkEnabled (context);
			httpClient = new DefaultHttpClient();
			serviceURLBuffer = new StringBuffer(context.getString(R.string.ShowcaseItemsServiceURL));
			// Filters are added only when id is non-empty. Without an id, the bare service URL is
			// requested and tid, type and scid are dropped. For example, id "12", an empty tid,
			// type "E" and a null scid give ?id=12&type=E. None of the values are URL-encoded.
			if( id != null && id.length() > 0 )
			{
				StringBuffer searchURL = new StringBuffer("?");
				searchURL.append("id=").append( id );
				// tid is sent under the parameter name btid.
				if( tid != null && tid.length() > 0 )
					searchURL.append("&").append("btid=").append( tid );			
				if( type != null && type.length() > 0 )
					searchURL.append("&").append("type=").append( type );			
				if( scid != null && scid.length() > 0 )
					searchURL.append("&").append("scid=").append( scid );			
				serviceURLBuffer.append(searchURL);
			}
			serviceURL = serviceURLBuffer.toString();
			httpGet = new HttpGet(serviceURL);
			response = httpClient.execute(httpGet);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(false);
			XmlPullParser xpp = factory.newPullParser();
			BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			xpp.setInput(rd);
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_DOCUMENT) {
					showcaseItemList.clear();
				}
				else if(eventType == XmlPullParser.START_TAG) {
					element = xpp.getName();
					// Template marks a nested block whose Description must not replace the item's
					// own.
					if( element.equals("Template") )
					{
						inTemplate = true;
					}
				}
				else if(eventType == XmlPullParser.END_TAG) {
					endElement = xpp.getName();
					// An item is committed at the end of ShowcaseItemBase. Fields seen after the
					// last such end tag stay on an object that is never added.
					if( endElement.equals("ShowcaseItemBase") )
					{
						showcaseItemList.add(showcaseItem);
						showcaseItem = new ShowcaseItem();
					}
					else if( endElement.equals("Template") )
					{
						inTemplate = false;
					}
					element = "";
				}
				else if(eventType == XmlPullParser.TEXT) {
					if( !element.equals("") )
					{
						if( element.equals("AltTenantName") )
						{
							showcaseItem.altTenantName = xpp.getText();
						}
						else if( element.equals("BaseTenantId") )
						{
							showcaseItem.baseTenantID = xpp.getText();
						}
						else if( element.equals("Description") )
						{
							// Description inside Template is skipped. Every other field is taken
							// wherever it appears, and the last value wins.
							if( !inTemplate )
								showcaseItem.description = xpp.getText();
						}
						else if( element.equals("Disclaimer") )
						{
							showcaseItem.disclaimer = xpp.getText();
						}
						else if( element.equals("EndDate") )
						{
							showcaseItem.endDate = xpp.getText();
						}
						else if( element.equals("EndDateDisplay") )
						{
							showcaseItem.endDateDisplay = xpp.getText();
						}
						else if( element.equals("PriorityRanking") )
						{
							showcaseItem.priorityRanking = xpp.getText();
						}
						else if( element.equals("Id") )
						{
							showcaseItem.showcaseID = xpp.getText();
						}
						else if( element.equals("IsExclusiveOffer") )
						{
							showcaseItem.isExclusiveOffer = xpp.getText();
						}
						else if( element.equals("IsFeatured") )
						{
							showcaseItem.isFeatured = xpp.getText();
						}
						else if( element.equals("IsHiddenOnMallListing") )
						{
							showcaseItem.isHiddenOnMallListing = xpp.getText();
						}
						else if( element.equals("ShowcaseItemType") )
						{
							showcaseItem.showcaseItemType = xpp.getText();
						}
						else if( element.equals("PostDate") )
						{
							showcaseItem.postDate = xpp.getText();
						}
						else if( element.equals("PostDateDisplay") )
						{
							showcaseItem.postDateDisplay = xpp.getText();
						}
						else if( element.equals("PullDate") )
						{
							showcaseItem.pullDate = xpp.getText();
						}
						else if( element.equals("PullDateDisplay") )
						{
							showcaseItem.pullDateDisplay = xpp.getText();
						}
						else if( element.equals("ShortDescription") )
						{
							showcaseItem.shortDescription = xpp.getText();
						}
						else if( element.equals("StartDate") )
						{
							showcaseItem.startDate = xpp.getText();
						}
						else if( element.equals("StartDateDisplay") )
						{
							showcaseItem.startDateDisplay = xpp.getText();
						}
						else if( element.equals("Title") )
						{
							showcaseItem.title = xpp.getText();
						}
						else if( element.equals("RecommendCt") )
						{
							// RecommendCt, CommentCount and LikeCount are kept as text; no numbers
							// are parsed here.
							showcaseItem.recommends = xpp.getText();
						}
						else if( element.equals("CommentCount") )
						{
							showcaseItem.comments = xpp.getText();
						}
						else if( element.equals("LikeCount") )
						{
							showcaseItem.likes = xpp.getText();
						}
					}
				}
				eventType = xpp.next();
			}
		} 
		catch (Exception e) 
		{
			processException(e);
			return null;
		} 
		return showcaseItemList;
}

   	/**
   	 * Returns a Mall that holds the map: its display name and a list of floors, each with the
   	 * tenants placed on it. The result is null for an empty id or on failure.
   	 */
   	public static Mall retrieveMapDetails(Context context, String searchStr)
   	{
   		Mall mall = new Mall();
		String element = new String();
		Floor floor = new Floor();
		Tenant tenant = new Tenant();
   		HttpClient httpClient = null;
		HttpGet httpGet = null;
		HttpResponse response = null;
		String serviceURL;
		StringBuffer serviceURLBuffer;
		try 
		{
			testNetworkEnabled (context);
			httpClient = new DefaultHttpClient();
			serviceURLBuffer = new StringBuffer(context.getString(R.string.MapDetailsServiceURL));
			// The id is appended without URL encoding. An empty id returns null after the network
			// check.
			if( searchStr != null && searchStr.length() > 0 )
			{
				StringBuffer searchURL = new StringBuffer("?");
				searchURL.append("id=").append( searchStr );
				serviceURLBuffer.append(searchURL);
			}
			else return null;
			serviceURL = serviceURLBuffer.toString();
			httpGet = new HttpGet(serviceURL);
			response = httpClient.execute(httpGet);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(false);
			XmlPullParser xpp = factory.newPullParser();
			BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			xpp.setInput(rd);
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_DOCUMENT) {
					// The id comes from the request, since the reply supplies only the display
					// name at mall level.
					mall.mallID = searchStr;
				}
				else if(eventType == XmlPullParser.START_TAG) {
					element = xpp.getName();
					if( element.equals("floor") )
					{
						// The floor label comes from the label attribute.
						floor.floorName = xpp.getAttributeValue(null, "label");
					}
					else if( element.equals("tenant") )
					{
					}
				}
				else if(eventType == XmlPullParser.END_TAG) {
					String endElement = xpp.getName();
					if( endElement.equals("floor") )
					{
						 mall.floors.add(floor);
						 floor = new Floor();
					}
					else if( endElement.equals("tenant") )
					{
						// A tenant is added to the floor being built, so its closing tag must come
						// before its floor's closing tag. A tenant that appears after a floor has
						// closed joins the next floor instead.
						floor.tenants.add(tenant);
						tenant = new Tenant();
					}
					element = "";
				}
				else if(eventType == XmlPullParser.TEXT) {
					if( !element.equals("") )
					{
						if( element.equals("mall_display_name") )
						{
							mall.mallDisplayName = xpp.getText();
						}
						else if( element.equals("tenant_id") )
						{
							// Ids, coordinates, angles and flags are all kept as text, so callers
							// must parse any numbers themselves.
							tenant.tenantID = xpp.getText();
						}
						else if( element.equals("xCoordinate") )
						{
							tenant.xCoordinate = xpp.getText();
						}
						else if( element.equals("yCoordinate") )
						{
							tenant.yCoordinate = xpp.getText();
						}
						else if( element.equals("TenantLocationX") )
						{
							tenant.tenantLocationX = xpp.getText();
						}
						else if( element.equals("TenantLocationY") )
						{
							tenant.tenantLoacationY = xpp.getText();
						}
						else if( element.equals("labelAngle") )
						{
							tenant.labelAngle = xpp.getText();
						}
						else if( element.equals("labelImage") )
						{
							tenant.labelImage = xpp.getText();
						}
						else if( element.equals("hasOffers") )
						{
							tenant.hasOffers = xpp.getText();
						}
					}
				}
				eventType = xpp.next();
			}
		} 
		catch (Exception e) 
		{
			processException(e);
			return null;
		} 
		return mall;
}

   	/**
   	 * Returns a Version whose version is the text of the last version element, or null on failure.
   	 */
   	public static Version retrieveSimonAPIVersion(Context context)
   	{
   		Version version = new Version();
		String element = new String();
   		HttpClient httpClient = null;
		HttpGet httpGet = null;
		HttpResponse response = null;
		String serviceURL;
		StringBuffer serviceURLBuffer = new StringBuffer(context.getString(R.string.VersionServiceURL));
		httpClient = new DefaultHttpClient();
		serviceURL = serviceURLBuffer.toString();
		httpGet = new HttpGet(serviceURL);
		try 
		{
			testNetworkEnabled (context);
			response = httpClient.execute(httpGet);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(false);
			XmlPullParser xpp = factory.newPullParser();
			BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			xpp.setInput(rd);
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_DOCUMENT) {
				}
				else if(eventType == XmlPullParser.START_TAG) {
					element = xpp.getName();
				}
				else if(eventType == XmlPullParser.END_TAG) {
					element = "";
				}
				else if(eventType == XmlPullParser.TEXT) {
					if( !element.equals("") )
					{
						if( element.equals("version") )
						{
							// An empty reply still returns a Version object, with its version left
							// unset.
							version.version = xpp.getText();
						}
					}
				}
				eventType = xpp.next();
			}
		} 
		catch (Exception e) 
		{
			processException(e);
			return null;
		} 
		return version;
   	}

   	/**
   	 * Calls the recommend service with the given action and returns its counts and flags. Returns
   	 * null for an empty action or for any failure other than an XML parse error.
   	 */
   	public static Recommends recommends(Context context, 
			String action,
   			String recommendType,
   			String recommendTypeID,
			String udid) 			// (Unique device Id)
	{
		Recommends recommends = new Recommends();
   		HttpClient httpClient = null;
		HttpGet httpGet = null;
		HttpResponse response = null;
		String serviceURL;
		StringBuffer serviceURLBuffer;
		String element = new String();
	   	try 
   		{
			testNetworkEnabled (context);
			httpClient = new DefaultHttpClient();
			serviceURLBuffer = new StringBuffer(context.getString(R.string.RecommendsServiceURL));
			// An empty action returns null after the network check. The optional values are added
			// only when non-empty.
			if( action != null && action.length() > 0 )
			{
				StringBuffer searchURL = new StringBuffer("?");
				// The action and the other values are appended without URL encoding, and
				// recommendTypeID is sent under the parameter name key.
				searchURL.append("action=").append(action);
				if( recommendType != null && recommendType.length() > 0 )
					searchURL.append("&").append("type=").append( recommendType );			
				if( recommendTypeID != null && recommendTypeID.length() > 0 )
					searchURL.append("&").append("key=").append( recommendTypeID );			
				if( udid != null && udid.length() > 0 )
					searchURL.append("&").append("udid=").append( udid );			
				serviceURLBuffer.append(searchURL);
			}
			else return null;
			serviceURL = serviceURLBuffer.toString();
			httpGet = new HttpGet(serviceURL);
			response = httpClient.execute(httpGet);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(false);
			XmlPullParser xpp = factory.newPullParser();
			BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			xpp.setInput(rd);
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_DOCUMENT) {
				}
				else if(eventType == XmlPullParser.START_TAG) {
					element = xpp.getName();
				}
				else if(eventType == XmlPullParser.END_TAG) {
					element = "";
				}
				else if(eventType == XmlPullParser.TEXT) {
					if( !element.equals("") )
					{
						if( element.equals("Key") )
						{
							recommends.recommendTypeID = xpp.getText();
						}
						else if( element.equals("RecommendType") )
						{
							recommends.recommendType = xpp.getText();
						}
						else if( element.equals("Count") )
						{
							recommends.count = xpp.getText();
						}
						else if( element.equals("UserID") )
						{
							recommends.userID = xpp.getText();
						}
						else if( element.equals("IsAlreadyRecommended") )
						{
							recommends.isAlreadyRecommended = xpp.getText();
						}
					}
				}
				eventType = xpp.next();
			}
		} 
		catch (XmlPullParserException e) 
		{
			// A reply that is not valid XML yields defaults instead of null: a count of zero and
			// not yet recommended. recommendTypeID keeps whatever was parsed before the error.
			// errorType stays at NONE from the network check unless another call has changed it.
			recommends.count = "0";
			recommends.isAlreadyRecommended = "false";
			recommends.userID = "";
			recommends.recommendType = "";
		}
		catch (Exception e) 
		{
			processException(e);
			return null;
		} 
		return recommends;
	}

   	/**
   	 * Sends a registration as a query string. Returns a Register that echoes the submitted values
   	 * along with the service's response text, or null when both email and mobile are empty or on
   	 * failure.
   	 */
   	public static Register register(Context context, String id, String email, String firstname, String lastname, String mobile, Boolean optin)
   	{
   		Register register = new Register();
		String element = new String();
   		HttpClient httpClient = null;
		HttpGet httpGet = null;
		HttpResponse response = null;
		String serviceURL;
		StringBuffer serviceURLBuffer;
		try 
		{
			testNetworkEnabled (context);
			httpClient = new DefaultHttpClient();
			serviceURLBuffer = new StringBuffer(context.getString(R.string.RegisterServiceURL));
			// At least one of email and mobile is required. This check comes after the network
			// test, so an offline caller gets null with CONNECTVITY either way.
			if ( (email == null || email.length() <= 0) && (mobile == null || mobile.length() <= 0) )
				return null;
			StringBuffer searchURL = new StringBuffer("?");
			if( email != null && email.length() > 0 ) {
				register.emailAddress = email;
				searchURL.append("email=").append( URLEncoder.encode(email,"UTF-8") );
			} else {
				register.emailAddress = "";
				// The email parameter is always sent, and it is empty when only a mobile number is
				// given.
				searchURL.append("email=");
			}
			if( id != null && id.length() > 0 ) {
				register.mallID = id;
				searchURL.append("&").append("id=").append( URLEncoder.encode(id,"UTF-8") );
			}
			if( firstname != null && firstname.length() > 0 ) {
				register.firstName = firstname;
				searchURL.append("&").append("first_name=").append( URLEncoder.encode(firstname,"UTF-8") );
			}
			if( lastname != null && lastname.length() > 0 ) {
				register.lastName = lastname;
				searchURL.append("&").append("last_name=").append( URLEncoder.encode(lastname,"UTF-8") );
			}
			if( mobile != null && mobile.length() > 0 ) {
				register.mobile = mobile;
				searchURL.append("&").append("mobile=").append( URLEncoder.encode(mobile,"UTF-8") );
			}
			// optin is unboxed here. A null value throws NullPointerException, which the catch
			// turns into a null result with EXCEPTION.
			if( optin ) {
				register.optIn = "true";
				searchURL.append("&").append("optin=").append("1");
			} else {
				register.optIn = "false";
				searchURL.append("&").append("optin=").append("0");
			}
			serviceURLBuffer.append(searchURL);
			serviceURL = serviceURLBuffer.toString();
			httpGet = new HttpGet(serviceURL);
			response = httpClient.execute(httpGet);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(false);
			XmlPullParser xpp = factory.newPullParser();
			BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			xpp.setInput(rd);
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_DOCUMENT) {
				}
				else if(eventType == XmlPullParser.START_TAG) {
					element = xpp.getName();
				}
				else if(eventType == XmlPullParser.END_TAG) {
					element = "";
				}
				else if(eventType == XmlPullParser.TEXT) {
					if( !element.equals("") )
					{
						// Only the response element is read. The other fields of the result hold
						// the values sent, not values from the service.
						if( element.equals("response") )
						{
							register.response = xpp.getText();
						}
					}
				}
				eventType = xpp.next();
			}
		} 
		catch (Exception e) 
		{
			processException(e);
			// Null rather than the partly filled object, so callers never see echoed values from a
			// failed call.
			register = null;
		} 
		return register;
   	}

   	/**
   	 * Logs at error level, tagged with the exception type, and sets errorType: CONNECTVITY for
   	 * NetworkException, EXCEPTION otherwise. The checks run from IOException downward;
   	 * NetworkException is not an IOException, so it reaches its own branch.
   	 */
   	private static void processException (Exception e)
   	{
   		if( e instanceof IOException )
   		{
   			// String.valueOf logs the text null when the exception carries no message.
   			Log.e("IOException", String.valueOf(e.getMessage()));
   			errorType = ErrorType.EXCEPTION;
   		}
   		else if( e instanceof XmlPullParserException )
   		{
   			Log.e("XmlPullParserException", String.valueOf(e.getMessage()));
   			errorType = ErrorType.EXCEPTION;
   		}
   		else if( e instanceof NetworkException )
   		{
   			Log.e("NetworkException", String.valueOf(e.getMessage()));
   			errorType = ErrorType.CONNECTVITY;
   		}
   		else
   		{
   			Log.e("Exception", String.valueOf(e.getMessage()));
   			errorType = ErrorType.EXCEPTION;
   		}
   	}
   	

	/**
	 * Asserts that there is a network connection on the given Context
	 */
	public static boolean testNetworkEnabled(Context ctx) throws NetworkException
	{
		// Every network request starts with this call, so this reset is what clears a previous
		// failure and makes getLastError describe the latest attempt.
		errorType = ErrorType.NONE;
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A network that is still connecting also passes. The method never returns false: it
		// either returns true or throws NetworkException.
		if( (netInfo != null) && netInfo.isConnectedOrConnecting()) 
		      return true; 
		else 
			  throw new NetworkException();
	}


}
