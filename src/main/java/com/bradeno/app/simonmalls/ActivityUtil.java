/*
 * Launches the app's screens and provides a few shared helpers. Each show* method wraps a Context
 * in an explicit Intent, attaches the current Mall and any tenant, showcase item, URL or type as
 * extras, and starts the target activity. That activity reads the extras back by the same keys, as
 * BaseActivity.init does for "mall". The remaining static methods find a mall in a list by name or
 * by distance, open a maps route, scale a header font by text length, and turn a null service
 * result into an alert built from SimonAPI's last recorded error. No state is kept between calls.
 */
package com.bradeno.app.simonmalls;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.widget.TextView;

import com.bradeno.app.simonmalls.bo.Mall;
import com.bradeno.app.simonmalls.bo.ShowcaseItem;
import com.bradeno.app.simonmalls.bo.Tenant;
import com.bradeno.app.simonmalls.services.SimonAPI;

import java.util.ArrayList;

public class ActivityUtil {
	
	public enum ViewType {
		DEAL,EVENT,STORE,DINING,ENTERTAINMENT
	}
	
	public enum SortType {
		RECOMMEND,AZ,AZTITLE,AZNOHEADER,CATEGORY,ENDDATE
	}

	/**
	 * The "mall" extra is put even when m is null, so a receiver reading it back simply gets null.
	 */
	public static void showMainActivity(Context ctx,Mall m) {
		Intent intent = new Intent(ctx, SimonMallsActivity.class);
		intent.putExtra("mall", m);
		ctx.startActivity(intent);
	}
	
	public static void showFindMallActivity(Context ctx,Mall m) {
		Intent intent = new Intent(ctx, ChangeMallActivity.class);
		intent.putExtra("mall", m);
		ctx.startActivity(intent);
	}
	
	public static void showFindActivity(Context ctx,Mall m) {
		Intent intent = new Intent(ctx, FindActivity.class);
		intent.putExtra("mall", m);
		ctx.startActivity(intent);
	}
	
	public static void showAboutMallActivity(Context ctx,Mall m) {
		Intent intent = new Intent(ctx, AboutMallActivity.class);
		intent.putExtra("mall", m);
		ctx.startActivity(intent);
	}

	public static void showParkingActivity(Context ctx,Mall m) {
		Intent intent = new Intent(ctx, ParkingActivity.class);
		intent.putExtra("mall", m);
		ctx.startActivity(intent);
	}
	
	public static void showAboutSimonActivity(Context ctx,Mall m) {
		Intent intent = new Intent(ctx, AboutSimonActivity.class);
		intent.putExtra("mall", m);
		ctx.startActivity(intent);
	}
	
	/**
	 * Unlike the other launchers, this one adds the mall extra only when m is non-null, while
	 * store_type is always added, even when it is null.
	 */
	public static void showFindStoreActivity(Context ctx,String storeType,Mall m) {
		Intent intent = new Intent(ctx, FindStoreActivity.class);
		if (m != null) {
			intent.putExtra("mall", m);
		}
		intent.putExtra("store_type", storeType);
		ctx.startActivity(intent);
	}
	
	
	
	public static void showStoreDetails(Context ctx,Tenant tenant,Mall mall) {
		Intent intent = new Intent(ctx, StoreDetailsActivity.class);
		intent.putExtra("tenant", tenant);
		intent.putExtra("mall", mall);
		ctx.startActivity(intent);
	}
	
	public static void showStoreDeals(Context ctx,Tenant tenant,Mall mall) {
		Intent intent = new Intent(ctx, StoreDealListActivity.class);
		intent.putExtra("tenant", tenant);
		intent.putExtra("mall", mall);
		ctx.startActivity(intent);
	}
	
	public static void showDealDetails(Context ctx, ShowcaseItem item, Mall mall) {
		Intent intent = new Intent(ctx, DealDetailsActivity.class);
		intent.putExtra("showcase_item", item);
		intent.putExtra("mall", mall);
		ctx.startActivity(intent);
	}
	
	
	public static void showEventDetails(Context ctx, ShowcaseItem item, Mall mall) {
		Intent intent = new Intent(ctx, EventDetailActivity.class);
		intent.putExtra("showcase_item", item);
		intent.putExtra("mall", mall);
		ctx.startActivity(intent);
	}
	
	public static void showHours(Context ctx,Mall mall,String type) {
		Intent intent = new Intent(ctx, HoursActivity.class);
		intent.putExtra("mall", mall);
		intent.putExtra("type", type);
		ctx.startActivity(intent);
	}
	
	public static void showWebView(Context ctx,Mall mall,String url) {
		Intent intent = new Intent(ctx, WebViewActivity.class);
		intent.putExtra("mall", mall);
		intent.putExtra("url", url);
		ctx.startActivity(intent);
	}
	
	public static void showRegisterActivity(Context ctx,Mall mall) {
		Intent intent = new Intent(ctx, RegisterActivity.class);
		intent.putExtra("mall", mall);
		ctx.startActivity(intent);
	}
	
	/**
	 * Scans the list in order and returns the first mall whose display name equals name exactly
	 * (case-sensitive), or null when the list is empty or nothing matches. Each mall's display
	 * name must be non-null, because equals is called on it.
	 */
	public static Mall getMallByName(ArrayList<Mall> malls,String name){
		Mall result = null;
		
		for(Mall m : malls) {
			if(m.mallDisplayName.equals(name)) {
				result = m;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Builds a maps URL whose query is the mall's name and full address joined by single spaces,
	 * then opens it with ACTION_VIEW so any app that handles the URL can show the route.
	 */
	public static void showDirections(Context ctx,Mall mall){
	        
        String uri = "http://maps.google.com/maps?daddr=";
        
        String tmp = "";
        tmp += mall.mallDisplayName + " ";    
        tmp += mall.address + " ";
        tmp += mall.city + " ";
        tmp += mall.state + " ";
        tmp += mall.zip;
        
        // Encoding keeps spaces and characters such as & or # from breaking the query; for example
        // "Main St" becomes "Main%20St".
        tmp = Uri.encode(tmp);
        
        uri += tmp;

        
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        ctx.startActivity(intent); 
	}
	
	
	/**
	 * Runs when the user taps the alert's Ok button; showAlert and testLastServiceCall accept null
	 * to mean no follow-up action.
	 */
	public interface ErrorCallback {
		public void callback(); 
	}
	
	/**
	 * The dialog is configured on the calling thread but shown only on the UI thread. Pass
	 * backgroundThread as true when calling from a worker thread, since Android does not allow
	 * showing a dialog from any other thread.
	 */
	public static void showAlert(String title,String description,Activity activity,boolean backgroundThread,final ErrorCallback callback) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(description);
 		builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int which) {
		        	   if(callback != null) {
		        		   callback.callback();
		        	   }
		           }
		       });
 		
 		if (backgroundThread) {
 			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					builder.show();
				}
			});
 		} else {
 			builder.show();
 		}
	}
	
	/**
	 * A null object is treated as a failed service call: the method reads SimonAPI.getLastError,
	 * picks a title and message for that error type, shows the alert and returns false. A non-null
	 * object returns true with no dialog, so callers can stop early with if
	 * (!testLastServiceCall(...)) return.
	 */
	public static boolean testLastServiceCall(Object object,Activity activity,boolean backgroundThread,ErrorCallback callback) {
		boolean result = true;
		
		if (object == null) {
			result = false;
			SimonAPI.ErrorType errorType = SimonAPI.getLastError();
			String title ="";
			String description = "";
			switch (errorType) {
				case CONNECTVITY:
					title = "Could not connect to the internet";
					description = "We're unable to connect to the network. Please check your settings and try again. (222)";
					break;
				case EXCEPTION:
					title = "An error has occurred";
					description = "We're sorry, but we've encountered an error. Please try again (111)";
					break;
				// Any error type other than the two above shares the generic title but carries a
				// different code in its message.
				default:
					title = "An error has occurred";
					description =  "We're sorry, but we've encountered an error. Please try again (555)";	
			}
			showAlert(title,description,activity,backgroundThread,callback);
			
		}		
		
		return result;
	}
	
	
	/**
	 * Returns the closest mall within minDistance metres. With searchFlag set, only malls whose
	 * isSearchable is "true" (any case) are considered; malls without valid coordinates are always
	 * skipped. Returns null when no mall qualifies.
	 */
	public static Mall getNearestMall(ArrayList<Mall> mallList,double minDistance,double curLat,double curLng, boolean searchFlag) {
		Mall result = null;
		// Starting sentinel in metres. If every mall is skipped it stays unchanged, so the result is
		// null unless minDistance is at least this value.
		double distance = 9999999;

       curLat = Math.toRadians(curLat);
       curLng = Math.toRadians(curLng);
       
		// An empty list, or one in which every mall is skipped, leaves result null.
		for( Mall m : mallList) {
			if ( (searchFlag && !"true".equalsIgnoreCase(m.isSearchable) ) || !m.hasValidCoords())  {
				continue;
			}
			double mallLat = m.getLatitude();
			double mallLng = m.getLongitude();
			
			mallLat = Math.toRadians(mallLat);
			mallLng = Math.toRadians(mallLng);
			
			
			int R = 6371000; // m (LoadSimonActivity passes metres)
	     
	   	    // Equirectangular approximation: the longitude gap is scaled by cos(mean latitude).
	   	    // For example, 1 degree of latitude at equal longitude gives 0.01745 rad * 6371000 ≈ 111,000
	   	    // m.
	   	    double x = (mallLng - curLng) * Math.cos((curLat +  mallLat)/2);
	   	    double y = (mallLat -  curLat);
	   	    double curDistance = Math.sqrt(x*x + y*y) * R;
	   	    
	   	    // The strict less-than keeps the earlier mall in the list when two malls are equally
	   	    // distant.
	   	    if(curDistance < distance) {
	   	    	distance = curDistance;
	   	    	result = m;
	   	    }
		}
		
		// The nearest mall is found first and only then checked against minDistance. For example,
		// a nearest mall at 12,000 m with minDistance 10,000 gives null, even though other malls
		// exist.
		if (distance > minDistance) {
			result = null;
		}	
			
		return result;
	}
	
    /**
     * Picks a smaller size for longer headers in 5-character bands: under 20 characters gives
     * 16sp, then 13, 11, 10 and 8, and 40 or more gives 6sp. For example, a 27-character name
     * falls in the 25–29 band and gets 11sp. s must be non-null.
     */
    public static void scaleFontForHeader(TextView tv,String s){
        int charNum = s.length();

        if(charNum<20){
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }else if(charNum>=20 && charNum<25){
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        }else if(charNum>=25 && charNum<30){
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        }else if(charNum>=30 && charNum<35){
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        }else if(charNum>=35 && charNum<40){
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        }else{
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 6);
        }
    }

}
