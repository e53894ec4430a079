/*
 * Shows the details of one store, which arrives as a Tenant serialized to JSON in the launch
 * intent. show() writes that JSON with NetUtil's Gson, and loadView() parses it back and fills a
 * ViewHolder of views. loadView() then starts an asynchronous request for the store's content; the
 * callback turns the returned content types into visible or hidden deal, news and event buttons.
 * mTenant and mTenantLocation hold the store for the button handlers that run later. onNewIntent
 * swaps in a new intent and reloads, so one instance can show several stores in turn.
 */
package com.norvino.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norvino.app.simonmalls.R;
import com.norvino.network.ApiContent;
import com.norvino.network.CachedImageDownloader;
import com.norvino.network.ErrorProcessor;
import com.norvino.network.NetUtil;
import com.norvino.network.json.Content;
import com.norvino.network.json.Location;
import com.norvino.network.json.Mall;
import com.norvino.network.json.Tenant;
import com.norvino.ui.util.FlurryUtil;
import com.norvino.ui.util.TenantUtil;
import com.norvino.ui.util.UserFeedback;
import com.norvino.ui.viewholder.ProgressBarViewHolder;
import com.norvino.util.ParamUtil;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TenantDetailsActivity extends BaseActivity {

	@SuppressWarnings("unused")
    private static final String TAG = "StoreDetailsActivity";
	
	/**
	 * Extra key shared by show(), which writes the JSON, and loadView(), which reads it; both must
	 * use this same constant.
	 */
	private static final String TENANT_JSON_INTENT_EXTRA_NAME = "TENANT_JSON";
	private ViewHolder mVH = null;
	/**
	 * Parsed store. It is reset to null at the start of each load that finds a mall, so a failed
	 * parse reaches the error branch instead of keeping the previous store.
	 */
	private Tenant mTenant = null;
	/**
	 * Location derived from mTenant through TenantUtil; the phone and website handlers read it and
	 * do nothing while it is null.
	 */
	private Location mTenantLocation = null;
	
	/**
	 * When the tenant fails ParamUtil.checkObject, no intent is sent and nothing opens.
	 */
	public static void show( Context context, Tenant tenant ) {
		Intent intent = createBaseIntent(context, TenantDetailsActivity.class);
		if( ParamUtil.checkObject(tenant) ) {
			// The same NetUtil.createGson() builds the parser in loadView, so writing and reading
			// use matching Gson settings.
			intent.putExtra(TENANT_JSON_INTENT_EXTRA_NAME, NetUtil.createGson().toJson(tenant));
			context.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		if( getResources().getBoolean(R.bool.portrait_only) ) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		// The orientation is requested before super.onCreate and before the layout is inflated.
		super.onCreate(savedInstanceState);

		// Set the content view
		setContentView(R.layout.tenant_details);
				
		// Create viewHolder
		mVH = new ViewHolder();		
		
	    // Must follow creation of the ViewHolder, because loadView calls mVH.reset() first; the
	    // ViewHolder in turn needs the layout set above, since its constructor looks up views.
	    loadView();		
	}

    public static boolean isXLargeScreen(Context context){
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // Checks the size of the screen
        if(!isXLargeScreen( getApplicationContext() )){
        	return;
        }
    }

    /**
     * 
     * @see android.app.Activity#onNewIntent(android.content.Intent)
     */
	@Override
	protected void onNewIntent(Intent intent) {
		// Without setIntent, getIntent() inside loadView would keep returning the launch intent
		// and show the old store again.
		setIntent(intent);
		loadView();
	}
    
	//====================================================
	// Private
	//====================================================

	private void loadView() {
		
		// Clears the previous store's text and images so a reused instance does not show stale
		// data.
		mVH.reset();
		// When no mall passes the check, nothing below runs, and the views stay as reset left
		// them.
		Mall mall = getMall();
		if( ParamUtil.checkObject(mall)) {
			mTenant = null;
			mTenantLocation = null;
			// A transparent default fills the title until the mall logo loads, or stays if it
			// doesn't.
			CachedImageDownloader.load(this, mVH.titleView).defaultImage(android.R.color.transparent).execute(mall.getLargeLogoPng());

			// Check for a store passed as a JSON string and create a store object
			Intent intent = getIntent();
			if( ParamUtil.checkObject(intent) ) {
				String tenantJSON = intent.getStringExtra(TENANT_JSON_INTENT_EXTRA_NAME);
				// Only a string that passes ParamUtil.checkString is parsed; otherwise mTenant
				// stays null and the error branch runs.
				if( ParamUtil.checkString(tenantJSON) ) {
					Gson gson = NetUtil.createGson();
					if( ParamUtil.checkObject(gson)) {
						// Create store object
						mTenant = gson.fromJson(tenantJSON, Tenant.class);
					}
				}
			}
			if( ParamUtil.checkObject(mTenant)) {
				// Starts the content request before the location is derived here;
				// getContentForTenant derives the location id from mTenant on its own.
				getContentForTenant();

				mTenantLocation = TenantUtil.getLocationFromTenant(mTenant);
				
				// A tenant without a location keeps the cleared fields and shows no error.
				if( ParamUtil.checkObject(mTenantLocation)) {

					// Store image
					CachedImageDownloader.load(this, mVH.storeImage).defaultImage(android.R.color.transparent).execute(mTenantLocation.getLogoUrl());
					
					// Store name
					mVH.storeName.setText(ParamUtil.getSafeString(mTenantLocation.getLocationName()));
					
					// Store hours
					String hours = ParamUtil.getSafeString(mTenantLocation.getStoreHoursString());
					// Pipe-separated hours go one per line, e.g. "Mon-Fri 10-9|Sat 10-8" becomes
					// two lines.
					mVH.storeHours.setText(hours.replace("|", "\n"));

					// Store special hours
                    if(ParamUtil.checkString(mTenantLocation.getStoreSpecialHoursString())) {
                        mVH.storeSpecialHourHeader.setVisibility(View.VISIBLE);
                        mVH.storeSpecialHours.setVisibility(View.VISIBLE);
                        String specialHours = ParamUtil.getSafeString(mTenantLocation.getStoreSpecialHoursString());
                        // Order of replacement shown on "A:|10-6 (x)|B:|Closed": ")|" first gives
                        // "A:|10-6 (x)\nB:|Closed", then ":|" gives "A: 10-6 (x)\nB: Closed".
                        mVH.storeSpecialHours.setText(specialHours.replace(")|", ")\n").replace(":|", ": "));
                    } else {
                        mVH.storeSpecialHours.setVisibility(View.GONE);
                        mVH.storeSpecialHourHeader.setVisibility(View.GONE);
                    }
					
					// Location
					mVH.storeLocation.setText(ParamUtil.getSafeString(mTenantLocation.getWhereDescription()));
					
					// Entrance description
					if( ParamUtil.checkString(mTenantLocation.getBestEntranceDescription())) {
						mVH.storeEntrance.setText(ParamUtil.getSafeString(mTenantLocation.getBestEntranceDescription()));
						mVH.storeEntranceHeader.setVisibility(View.VISIBLE);
						mVH.storeEntrance.setVisibility(View.VISIBLE);
					} else {
						mVH.storeEntranceHeader.setVisibility(View.GONE);
						mVH.storeEntrance.setVisibility(View.GONE);
					}
					
					// Description
					mVH.storeDescription.setText(ParamUtil.getSafeString(mTenantLocation.getDescription()));
					
					if(ParamUtil.checkString(mTenantLocation.getPhone())) {
						// The call button's label is the prefix string followed by the raw phone
						// number.
						mVH.callStore.setText(getResources().getString(R.string.tenant_details_phone_prefix)+ ParamUtil.getSafeString(mTenantLocation.getPhone()));
						mVH.callStore.setVisibility(View.VISIBLE);
					} else {
						mVH.callStore.setVisibility(View.GONE);
					}
				}
			} else {
				// With a mall but no parsable tenant, the user sees an error and the screen
				// closes.
				UserFeedback.displayError(this, R.string.tentant_details_sorry_no_tenant_selected);
				finish();
			}
		}
	}
	
	
	/**
	 * Each flag turns on when at least one element has that type, compared case-insensitively.
	 * Other types are ignored, and a null type matches none of them. For ["Deal","news"], deals
	 * and news are shown, events is hidden, and the separator is shown. An empty array hides all
	 * three buttons and the separator.
	 */
	private void updateViewForContents(Content []contents) {
		boolean hasDeals = false;
		boolean hasNews = false;
		boolean hasEvents = false;
		for (Content content : contents) {
			String type = content.getType();
			if("deal".equalsIgnoreCase(type)){
				hasDeals = true;
			}
			else if("news".equalsIgnoreCase(type)){
				hasNews = true;
			}
			else if("event".equalsIgnoreCase(type)){
				hasEvents = true;
			}
		}
		
		boolToVisible(mVH.dealsButton, hasDeals);
		boolToVisible(mVH.newsButton, hasNews);
		boolToVisible(mVH.eventsButton, hasEvents);
		
		// if hide all hide separator.
		if(hasDeals || hasNews || hasEvents) {
			mVH.buttonSeparator.setVisibility(View.VISIBLE);
		} else {
			mVH.buttonSeparator.setVisibility(View.GONE);
		}
	}
	
	/**
	 * A null view is skipped. GONE, not INVISIBLE, is used so a hidden button leaves no empty
	 * space.
	 */
	private  void boolToVisible(View view, boolean viz){
		if(ParamUtil.checkObject(view)){
			if(viz){
				view.setVisibility(View.VISIBLE);
			}
			else {
				view.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * When the tenant has no location id, no request is made and the progress bar is never shown.
	 * Otherwise the bar is shown before the call and hidden by either callback branch.
	 */
	public void getContentForTenant() {
		if( ParamUtil.checkObject(mTenant)) {
			Integer id = TenantUtil.getLocationIdFromTenant(mTenant);
			if( ParamUtil.checkObject(id) ) {
				mVH.showProgressBar();
				ApiContent apiContent = new ApiContent(this);
				apiContent.getContentByLocationId(id, true, true, true, true, null, contentForTenantCallback);
			}
		}
	}
	
	// Callback for content for tenant
	Callback<Content[]> contentForTenantCallback = new Callback<Content[]>() {
		// A null result hides the progress bar but leaves the buttons as the layout or an earlier
		// load set them.
		@Override
		public void success(Content[] contents, Response response) {
			mVH.hideProgressBar();
			if(contents != null) {
				updateViewForContents(contents);
			}
		}

		// Hides the bar as well, so a failed request never leaves it spinning, then passes the
		// error and a label to ErrorProcessor.
		@Override
		public void failure(RetrofitError error) {
			mVH.hideProgressBar();
			ErrorProcessor.process(TenantDetailsActivity.this, error, "Get content for store", true);
		}
	};
	
	/**
	 * The deals, news and events handlers each derive the location id from mTenant when tapped and
	 * open ContentActivity for that kind of content.
	 */
	public void onViewDeals( View v ) {
		if( ParamUtil.checkObject(mTenant)) {	
			Integer id = TenantUtil.getLocationIdFromTenant(mTenant);
			ContentActivity.showDeals(this, id);
		}
	}
	public void onViewNews( View v ) {
		if( ParamUtil.checkObject(mTenant)) {	
			Integer id = TenantUtil.getLocationIdFromTenant(mTenant);
			ContentActivity.showNews(this, id);
		}
	}
	public void onViewEvents( View v ) {
		if( ParamUtil.checkObject(mTenant)) {	
			Integer id = TenantUtil.getLocationIdFromTenant(mTenant);
			ContentActivity.showEvents(this, id);
		}
	}
	public void onCallStore( View v ) {
		// A store without a location leaves the previous store's button showing.
		if( ParamUtil.checkObject(mTenantLocation) && ParamUtil.checkString(mTenantLocation.getPhone())) {
		    // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call
		    // to the user.
		    Intent intent = new Intent(Intent.ACTION_DIAL); 
			Uri uri = Uri.parse("tel:" + mTenantLocation.getPhone());
			intent.setData(uri);
		    startActivity(intent); 
		}
	}
	
	public void onViewStoreWebsite(View v) {
		// The website opens inside the app's SimonWebView, passed under the "url" extra, rather
		// than in an external browser.
		if( ParamUtil.checkObject(mTenantLocation) && ParamUtil.checkString( mTenantLocation.getWebsite())) {
			Uri uri = Uri.parse(ParamUtil.getSafeString(mTenantLocation.getWebsite()));
			if( ParamUtil.checkObject(uri) ) {
				Intent intent = new Intent(this, SimonWebView.class);
				intent.putExtra("url", uri.toString());
				startActivity(intent);
			}
		}
	}

	public void onShare(View v) {
		if( ParamUtil.checkObject(mTenant)) {	
			// Shares the same JSON form of the tenant that show() puts into the intent.
			ShareActivity.showShareTenant(this, NetUtil.createGson().toJson(mTenant));
		}
	}

	public void onBack( View v )
	{
		// Does the same thing as the system back key.
		super.onBackPressed();
	}
	
//================================================
// Inner classes
//================================================

//----------------------
// ViewHolder Class
//----------------------
	private class ViewHolder  extends ProgressBarViewHolder {
		// Title
		private ImageView titleView;

		// Store info
		private TextView storeName;
		private TextView storeHours;
		/**
		 * Special hours and their header are shown and hidden as a pair by loadView.
		 */
		private TextView storeSpecialHours;
        private TextView storeSpecialHourHeader;
		private TextView storeLocation;
		private TextView storeEntrance;
		private TextView storeEntranceHeader;
		private TextView storeDescription;
		private ImageView storeImage;
		
		//Buttons
		private Button callStore;
		private Button dealsButton;
		private Button newsButton;
		private Button eventsButton;

		/**
		 * Visible only while at least one of the three content buttons is visible.
		 */
		private LinearLayout buttonSeparator;
		
		/**
		 * ViewHolder constructor
		 */
		private ViewHolder()
		{
			// Runs in the constructor, so the ViewHolder can only be built after setContentView.
			process();
		}
		
		/**
		 * Process the view.  This can be heavyweight so it should only be called once if possible.
		 */
		private void process() {
			super.process(TenantDetailsActivity.this);
			
            // Get mall title          
            titleView = (ImageView)findViewById(R.id.iv_mall_title);        
            
            // Get the store image
            storeImage = (ImageView)findViewById(R.id.store_image);
            
            // Get the store name
            storeName = (TextView) findViewById(R.id.store_name);
            
            // Store hours
            storeHours = (TextView) findViewById(R.id.store_hours);
            
            // Store special hours
            storeSpecialHours = (TextView) findViewById(R.id.store_special_hours);

            storeSpecialHourHeader = (TextView) findViewById(R.id.about_Tenant_special_hours);
            // Store location
            storeLocation = (TextView) findViewById(R.id.store_location);
            
            // Store entrance
            storeEntrance = (TextView) findViewById(R.id.store_location_entrance);
            
            // Store entrance header
            storeEntranceHeader = (TextView) findViewById(R.id.store_entrance_header);
            
            // Store description
            storeDescription = (TextView) findViewById(R.id.store_description);
            
            dealsButton = (Button) findViewById(R.id.view_deals_button);
            newsButton = (Button) findViewById(R.id.view_news_button);
            eventsButton = (Button) findViewById(R.id.view_events_button);
            callStore = (Button) findViewById(R.id.call_store_button);
            buttonSeparator = (LinearLayout) findViewById(R.id.button_separator);
		}
		
		/**
		 * Reset the views to the unselected state. 
		 */
		private void reset() {
			// Clears text and images only; visibility is left as it was and is set again by
			// loadView.
			titleView.setImageResource(android.R.color.transparent);
			storeImage.setImageResource(android.R.color.transparent);
			storeName.setText("");
			storeHours.setText("");
			storeSpecialHours.setText("");
			storeLocation.setText("");
			storeEntrance.setText("");
			storeDescription.setText("");
		}
	}
	@Override
	public void onStart() {
		super.onStart();		
        // Sent on each onStart, so once per visit to the screen.
        FlurryUtil.submitFlurryEvent("TENANT_DETAILS");
	}

	@Override
	public void onStop() {
	   super.onStop();
	}
}
