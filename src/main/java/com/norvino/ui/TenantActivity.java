/*
 * Shows a mall's store directory: all tenants, or only those requested with an "Entertainment" or
 * "Restaurants" filter. The device_type string resource picks one of two separate paths. On a
 * tablet, loadView requests tenants and content, and TenantsCallback strips a leading "The " from
 * each name and builds one checkbox per category. The results fill three list fields: mTenants
 * holds everything, the checkboxes narrow it into mNarrowedTenants, and the search box filters
 * that by name prefix into mFilteredTenants, which the grid shows. Tapping a tile fills a detail
 * pane over a shade, and the pane's button or a drag onto the base bar adds the store and its
 * matching content to mMyStores and mMyItems. On a phone, a header with sort buttons, a name
 * filter and a category spinner drives a separate adapter that tenantsCallback fills, and a row
 * tap opens TenantDetailsActivity.
 */
package com.norvino.ui;

import static com.norvino.util.ParamUtil.checkArray;
import static com.norvino.util.ParamUtil.checkObject;
import static com.norvino.util.ParamUtil.checkString;
import static com.norvino.util.ParamUtil.getSafeString;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.DragShadowBuilder;
import android.view.View.OnClickListener;
import android.view.View.OnDragListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvino.app.simonmalls.R;
import com.norvino.network.ApiContent;
import com.norvino.network.ApiContent.ContentFilter;
import com.norvino.network.ApiTenant;
import com.norvino.network.CachedImageDownloader;
import com.norvino.network.ErrorProcessor;
import com.norvino.network.NetUtil;
import com.norvino.network.json.Category;
import com.norvino.network.json.Content;
import com.norvino.network.json.Location;
import com.norvino.network.json.Mall;
import com.norvino.network.json.Tenant;
import com.norvino.ui.adapter.CategorySpinnerAdapter;
import com.norvino.ui.adapter.filter.SimonSortFilterMatcher;
import com.norvino.ui.util.CategoryUtil;
import com.norvino.ui.util.ContentUtil;
import com.norvino.ui.util.FlurryUtil;
import com.norvino.ui.util.TenantUtil;
import com.norvino.ui.viewholder.ProgressBarViewHolder;
import com.norvino.util.Item;
import com.norvino.util.Store;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Displays store directory (brand names, category info). Provides map.
 */
public class TenantActivity extends BaseActivity
{
    /**
     * Debugging.
     */
    private static final String TAG = "TenantActivity";

    /**
     * Intent extra name.
     */
    private static final String DIRECTORY_TYPE_INTENT_EXTRA_NAME = "DIRECTORY_TYPE";

    /**
     * Whether we're showing all tenants, entertainmnet, or restaurant tenants only.
     */
    private DirectoryType mDirectoryType;

    /**
     * Represents the mall.
     */
    private Mall mMall;

    /**
     * View holder pattern elements.
     */
    private ViewHolder mVH;
    
    /**
     * View holder pattern elements for the tablet screen.
     */
    private TabletViewHolder mTabletVH;
    
    /**
     * Tenants callback.
     */
    private class TenantsCallback implements Callback<Tenant[]>
    {
        /**
         * {@inheritDoc}
         */
        @Override
        public void success(
            final Tenant[] tenants, final Response response)
        {
            // hide the progress bar
            mTabletVH.hideProgressBar();
            
            // A null body becomes an empty directory, so neither the code below nor the adapter
            // ever sees a null list. Copying into a new ArrayList makes the list resizable, unlike
            // the fixed-size view that Arrays.asList returns.
            if (tenants != null) {
                mTenants = new ArrayList<Tenant>(Arrays.asList(tenants));
            } else {
                mTenants = new ArrayList<Tenant>();
            }
            
            // construct category list
            mCategories = new ArrayList<String>();
            
            // window context
            LinearLayout lCategories = (LinearLayout)
                findViewById(R.id.categories);
            
            // hard reset of categories in case there are already any there
            lCategories.removeAllViews();
            
            // One pass both cleans the names and gathers the categories, and it must finish before
            // the sort below so that tenants are ordered by their stripped names.
            for(int i = 0; i < mTenants.size(); i++) {
                Tenant t = mTenants.get(i);
                
                // remove "The" at the beginning of the name
                Matcher lMatcher = mThePattern.matcher(t.getName());
                // Renames the Tenant object itself, so the stripped name is what the grid, the
                // detail pane and the search all see. The pattern is anchored and case-sensitive:
                // "The Corner Shop" becomes "Corner Shop", while "Theater Hall" and "the shop" are
                // left unchanged.
                t.setName(lMatcher.replaceAll(""));
                
                // collect the categories of this tenant
                List<Category> tempCategories = TenantUtil.getCategoriesFromTenant(t);
                
                // add to master category list
                for(int c = 0; c < tempCategories.size(); c++) {
                    // Category names are deduplicated with a linear contains check, so if two
                    // tenants both list "Shoes", only one "Shoes" checkbox is made.
                    String tempString = tempCategories.get(c).getName();
                    if(!mCategories.contains(tempString)) 
                        mCategories.add(tempString);
                }
            }
            
            // sort tenants and categories
            Collections.sort(mTenants);
            // Checkboxes are added in list order below, so sorting the names here is what puts
            // them in alphabetical order.
            Collections.sort(mCategories);
            
            // Builds one checkbox per distinct category name; its text doubles as the key that
            // onCheckBoxClicked adds to or removes from mSelectedCategories.
            for(int d = 0; d < mCategories.size(); d++) {
                String catName = mCategories.get(d);
                CheckBox checkBox = new CheckBox(TenantActivity.this);
                
                // set attributes of CheckBox
                checkBox.setText(catName);
                checkBox.setButtonDrawable(R.drawable.custom_checkbox);
                checkBox.setTextColor(Color.BLACK);
                checkBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                // Each box gets its own listener instance, but all of them share the activity's
                // selection list and tenant lists.
                checkBox.setOnClickListener(new onCheckBoxClicked());
                lCategories.addView(checkBox);
            }
            
            // if there are no tenants, display the "Sorry" message
            if(mTenants.size() == 0) {
                // The sorry view is the empty-state message; TenantFilter.publishResults toggles
                // it the same way after each search.
                mSorry.setVisibility(View.VISIBLE);
            } else {
                mSorry.setVisibility(View.GONE);
            }
            
            // make narrowed and tenants lists the same
            mNarrowedTenants = mTenants;
            // All three fields now point at the same list object. The checkbox and filter code
            // later replace mNarrowedTenants and mFilteredTenants with other lists rather than
            // editing this one.
            mFilteredTenants = mNarrowedTenants;
            // Redraws the grid, which takes its size and rows from mFilteredTenants.
            mTenantAdapter.notifyDataSetChanged();
            }
            @Override
            public void failure(
                RetrofitError e)
            {
                // hide the progress bar
                mTabletVH.hideProgressBar();
                // Hands the error to the shared processor, labelled with the request it came from;
                // the tenant lists keep whatever they held before.
                ErrorProcessor.process(TenantActivity.this, e, "Get all stores", true);

            }
        };
        
        /**
         * Tenants callback instance.
         */
        private Callback mTenantsCallback =
            new TenantsCallback();
        
        /**
         * List of tenants.
         */
        private List<Tenant> mTenants = new ArrayList<Tenant>();
        /**
         * Marked volatile because TenantFilter reads this field on the filter's worker thread
         * while checkbox clicks and tenant loads assign it on the main thread; the volatile write
         * makes a newly assigned list visible to the next filtering pass.
         */
        private volatile List<Tenant> mNarrowedTenants = new ArrayList<Tenant>();
        /**
         * The list the grid actually shows; getItemCount and onBindViewHolder both index into it.
         */
        private List<Tenant> mFilteredTenants = new ArrayList<Tenant>();
        /**
         * Distinct, sorted category names of the loaded tenants, rebuilt from scratch on every
         * tenants response.
         */
        private List<String> mCategories = new ArrayList<String>();
        
        private TextView mDetailFallback;
		/**
		 * Category names whose checkboxes are ticked; a tenant is kept when any one of its
		 * categories is in this list.
		 */
		private List<String> mSelectedCategories = new ArrayList<String>();
        /**
         * True while the tablet detail pane is open; onBackPressed and onTapToClose check it so
         * that they close the pane first.
         */
        private Boolean modalVisible = false;
		/**
		 * The Store last tapped or long-pressed. onMyStores and the drop handler both act on it,
		 * so it has to be set before either of them runs.
		 */
		private Store mDetailStore;
		private TextView mDetailHoursToday;
		private TextView mSpecialHoursHeader;
		private TextView mStoreSpecialHours;
		private TextView mBestEntranceHeader;
		private TextView mStoreBestEntrance;
		private TextView mCenterPhoneHeader;
		private EditText mSearch;
        /**
         * Full-screen view shown behind the detail pane; touching it closes the pane.
         */
        private View mShade;
        private View mSorry;
        private View mDetail;
        private ImageView mDetailLogo;
        private TextView mDetailHours;
        private TextView mDetailPhone;
        private TextView mDetailLocation;
        private TextView mDetailDescription;
        private Button mMyStoresButton;
        private ImageView mNavTitle;
        /**
         * Tablet grid adapter; it is only created in the tablet branch of onCreate.
         */
        private TenantAdapter mTenantAdapter;
        
        /**
         * Matches a leading "The " in tenant names.
         */
        private Pattern mThePattern = Pattern.compile("^The ");
        
        /* Request contents */
        private class ContentCallback implements Callback<Content[]>
        {
            /**
             * {@inheritDoc}
             */
            @Override
            public void success(
                final Content[] contents, final Response response)
            {
                // hide the progress bar
                mTabletVH.hideProgressBar();
                
                // As in the tenants callback, a null response is treated as an empty list.
                if (contents != null) {
                    // Kept for addDetailStore, which copies every content entry whose brand id
                    // matches the added store into mMyItems.
                    mContents = new ArrayList<Content>(Arrays.asList(contents));
                } else {
                    mContents = new ArrayList<Content>();
                }
            }
    
            @Override
            public void failure(
                RetrofitError e)
            {
                // hide the progress bar
                mTabletVH.hideProgressBar();
                ErrorProcessor.process(TenantActivity.this, e, "Get Content", true);
            }
        };
        
        /**
         * One shared instance is passed with every content request that loadView makes.
         */
        private Callback mContentCallback = new ContentCallback();
        
        /**
         * Empty until the content response arrives, so a store added before then gets no content
         * items.
         */
        private List<Content> mContents = new ArrayList<Content>();
        
        /**
         * Set once in the tablet branch of onCreate; buildSubtitle compares content dates against
         * these two values.
         */
        private Date mNow;
        private Date mYearFromNow;
        
        private ImageView mThumbImage;
        /**
         * Panel that toggleNarrowControls shows and hides, and that onNewIntent opens again.
         */
        private View mNarrowControls;
        /**
         * Flips the panel between visible and gone and swaps the thumb icon to match: thumb_close
         * while the panel is open, thumb_open while it is hidden. Its public signature with a
         * single View parameter is the form a layout onClick attribute requires.
         */
        public void toggleNarrowControls(View view) {        	
        	if (mNarrowControls.getVisibility()==View.VISIBLE) {        		
        		mNarrowControls.setVisibility(View.GONE);
        		mThumbImage.setImageResource(R.drawable.thumb_open);
        	} else {
        		mNarrowControls.setVisibility(View.VISIBLE);
        		mThumbImage.setImageResource(R.drawable.thumb_close);
        	}
        }
        
        /**
         * Looked up by the support library's title id rather than an app id; loadView sets its
         * text for each directory type.
         */
        private TextView mTitle;
        
    /**
     * Opens the help screen.
     */
    public void onHelp(
        final View view)
    {
        HelpActivity.show(this);
    }

    /**
     * Expose ALL TENANT functionality to other activities.
     * @param context Context
     */
    public static void show(
        final Context context)
    {
        // Passes the enum constant's name as a string extra; loadView turns it back into the enum
        // with Enum.valueOf, which only accepts the exact name.
        TenantActivity.showHelper(context, DirectoryType.ALL.toString());
    }

    /**
     * Expose ENTERTAINMENT functionality to other activities.
     * @param context Context
     */
    public static void showEntertainment(
        final Context context)
    {
        TenantActivity.showHelper(context, DirectoryType.ENTERTAINMENT.toString());
    }

    /**
     * Expose FOOD functionality to other activities.
     * @param context Context
     */
    public static void showResturants(
        final Context context)
    {
        TenantActivity.showHelper(context, DirectoryType.RESTAURANT.toString());
    }

    /**
     * Common process for all incoming show intents.
     * @param context Context
     * @param directoryTypeString Directory type string
     */
    private static void showHelper(
        final Context context,
        final String directoryTypeString)
    {
        // Builds the intent through the base activity and adds the directory type. If the intent
        // reaches an already running instance, onNewIntent reloads the screen with it.
        Intent intent =
            createBaseIntent(
                context,
                TenantActivity.class);
        intent.putExtra(DIRECTORY_TYPE_INTENT_EXTRA_NAME, directoryTypeString);
        context.startActivity(intent);
    }
    
    public void onMapPin(View view) {
    	MallMapActivity.show(this);
    }
    
    /**
     * Masks screenLayout down to its size bits and compares them with the xlarge size. The size
     * constants rise from small to xlarge, so the >= test is true only for xlarge (4); a large (3)
     * screen returns false.
     */
    public static boolean isXLargeScreen(Context context) {
    	return (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) >=
                   Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	if (isXLargeScreen(getApplicationContext())) {
    	} 
    	else
    	
    	{
    	}
    }
    
    @Override
    public void onCreate(
        final Bundle savedInstanceState)
    {
        // if we want portrait, handle the request
        if (getResources().getBoolean(R.bool.portrait_only))
        {
            // The orientation is requested before super.onCreate, and the portrait_only resource
            // decides it, so each resource configuration locks the screen to a single orientation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onCreate(savedInstanceState);
        // The device type comes from resources, so the path taken is fixed per resource
        // configuration. onBackPressed and onTapToClose read this field rather than the resource.
        deviceType = getResources().getString(R.string.device_type);
        
        // window context
	    if ( deviceType.equalsIgnoreCase("TABLET")) {
	    	// init date objects for content validity
	    	mNow = new Date();
	    	// The 1000l literal makes the whole product a long. 1000*60*60*24*365 is
	    	// 31,536,000,000 ms, or 365 days, which is too large for a 32-bit int.
	    	mYearFromNow = new Date(mNow.getTime() + (1000l*60*60*24*365));
	    	
	        setContentView(R.layout.tenant);
	        // Created after setContentView and before loadView, which calls showProgressBar on it.
	        mTabletVH = new TabletViewHolder();
	        
	        // get a reference to the shade view and set its touch listener
	        mShade = findViewById(R.id.shade);
	        // The shade consumes touches and closes the detail pane; see ShadeTouchListener.
	        mShade.setOnTouchListener(new ShadeTouchListener());
	        
	        mSorry = findViewById(R.id.sorry);
	        // get reference for modal window
	        mDetail = findViewById(R.id.detail);
	        mDetailLogo = (ImageView)findViewById(R.id.detail_logo);
	        mDetailFallback = (TextView)findViewById(R.id.detail_fallback);
	        mDetailHours = (TextView)findViewById(R.id.detail_hours);
	        mDetailHoursToday = (TextView)findViewById(R.id.detail_hours_today);
	        mStoreSpecialHours = (TextView)findViewById(R.id.detail_special_hours);
	        mStoreBestEntrance = (TextView)findViewById(R.id.detail_best_entrance);
	        mSpecialHoursHeader = (TextView)findViewById(R.id.special_hours_header);
	        mBestEntranceHeader = (TextView)findViewById(R.id.best_entrance_header);
	        mCenterPhoneHeader = (TextView)findViewById(R.id.center_phone_header);
	        mDetailPhone = (TextView)findViewById(R.id.detail_phone);
	        mDetailLocation = (TextView)findViewById(R.id.detail_location);
	        mDetailDescription = (TextView)findViewById(R.id.detail_description);
	        mMyStoresButton = (Button)findViewById(R.id.my_stores_button);
	        mNavTitle = (ImageView)findViewById(R.id.iv_mall_title);
	        // This lookup needs the tenant layout to contain a view with the support library's
	        // title id.
	        mTitle = (TextView)findViewById(android.support.v4.R.id.title);
	        mNarrowControls = findViewById(R.id.narrow_controls);
	        mThumbImage = (ImageView)findViewById(R.id.thumb_image);
	        
	        // *** SET LISTENER TO LIST BAR
	        findViewById(R.id.base_bar).setOnDragListener(new ItemDragListener());
	        
	        mSearch = (EditText)findViewById(R.id.search);
	        // Every text change reruns TenantFilter over mNarrowedTenants.
	        mSearch.addTextChangedListener(new SearchWatcher());
	        
	        // set up recycler view
	        RecyclerView tenantRecyclerView = (RecyclerView) findViewById(R.id.tenants);
	        tenantRecyclerView.setHasFixedSize(false);
	        // Two spans with horizontal orientation give two rows of tiles that scroll sideways.
	        // The variable's type is LinearLayoutManager, which GridLayoutManager extends.
	        LinearLayoutManager layoutManager = new GridLayoutManager(this, 2, LinearLayoutManager.HORIZONTAL, false);
	        tenantRecyclerView.setLayoutManager(layoutManager);
	        mTenantAdapter = new TenantAdapter();
	        tenantRecyclerView.setAdapter(mTenantAdapter);
	        
	        // grab the mall
	        mMall = getMall();
	        // The mall is read only once, here, and kept in mMall, so reloads from onNewIntent
	        // reuse it. If it is missing, the tablet part of loadView does nothing.
	        loadView();
	        
	    } else {
	        // set the content view
	        setContentView(R.layout.tenant);
	
	        // The inflater and both adapters must exist before ViewHolder is built: its process
	        // inflates the list header, and HeaderViewHolder attaches mCategoryAdapter to the
	        // spinner.
	        mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
	        // create adapters
	        pTenantDirectoryAdapter = new com.norvino.ui.adapter.TenantAdapter(this);
	        mCategoryAdapter = new CategorySpinnerAdapter(this);
	
	        // create view holder
	        mVH = new ViewHolder(savedInstanceState);
	        loadView();
	        // From now on, the observer toggles the empty-list text whenever the adapter's data
	        // changes.
	        pTenantDirectoryAdapter.registerDataSetObserver(observer);
        }
    }
    
    
    

    /* (non-Javadoc)
     * @see android.app.Activity#onNewIntent(android.content.Intent)
     */
    @Override
    protected void onNewIntent(
        final Intent intent)
    {
    		deviceType = getResources().getString(R.string.device_type);

	    	// get rid of any open drawers or modal window if screen is tablet
	        if ( deviceType.equalsIgnoreCase("TABLET")) {
		    	// reset modal and drawers
		    	closeDrawers();
		    	// Clears tablet state left over from the previous directory before the new type is
		    	// loaded: open drawers, the detail pane, the collapsed panel and the selected
		    	// categories.
		    	closeModal();
		    	
		    	mNarrowControls.setVisibility(View.VISIBLE);
		    	mThumbImage.setImageResource(R.drawable.thumb_close);
		    	
		    	// empty categories and search selection
		    	mSelectedCategories = new ArrayList<String>();
		    	// Clearing the search fires SearchWatcher, which refilters mNarrowedTenants; the
		    	// category checkboxes themselves are rebuilt by the next tenants response.
		    	mSearch.setText("");
	    	
	    		// keep the new intent
	    		setIntent(intent);
	    	
	    		// Runs after setIntent because loadView reads the directory extra from
	    		// getIntent().
	    		loadView();  
        	} 
	        else {
	        	setIntent(intent);
	        	loadView();
	        }
	    }

    /**
     * Loads the directory for the current intent and device type.
     */
    public void loadView() 
    {
        // Loading the image in Tab mode.
    	if ( getResources().getString(R.string.device_type).equalsIgnoreCase("TABLET")) {
    		// keep the mall
            if (checkObject(mMall))
            {
                // Starts loading the mall's large logo into the title image; it runs alongside the
                // tenant and content requests below.
                CachedImageDownloader.load(this, mNavTitle)
                .execute(mMall.getLargeLogoPng());
                
                // get the directory type passed in intent from nav drawer
                String directoryTypeString =
                    getIntent().getStringExtra(DIRECTORY_TYPE_INTENT_EXTRA_NAME);
                // default directory if not found or blank
                if (!checkString(directoryTypeString))
                {
                    // A missing extra, or one that checkString rejects, falls back to the full
                    // directory.
                    directoryTypeString = DirectoryType.ALL.toString();
                }
                
                // Enum.valueOf throws IllegalArgumentException for any name other than ALL,
                // ENTERTAINMENT or RESTAURANT, so the extra must carry an exact constant name.
                mDirectoryType = Enum.valueOf(DirectoryType.class, directoryTypeString);
                
                // update all tenants
                ApiTenant api = new ApiTenant(TenantActivity.this);
                // The progress bar is shown here and again before the content request; each
                // callback hides it when its response or error arrives.
                mTabletVH.showProgressBar();
                
                // Each type sets the drawer entry, the title and the fourth getTenant argument:
                // null for all tenants, or the "Entertainment" or "Restaurants" string. No default
                // branch is needed, because valueOf only yields these three constants.
                switch (mDirectoryType)
                {
                
                case ALL: 
                	// set up drawer
                    init(R.string.drawer_store_directory);
                    mTitle.setText(getString(R.string.tenant_title_all));
                	api.getTenant(
                            mMall.getMallId(), null, null, null,
                            mTenantsCallback);
                	
                	break;
                    
                case ENTERTAINMENT:
                	init(R.string.drawer_entertainment);
                	mTitle.setText(getString(R.string.tenant_title_entertainment));
                	api.getTenant(
                            mMall.getMallId(), null, null, "Entertainment",
                            mTenantsCallback);
                    break;
                    
                case RESTAURANT:
                	init(R.string.drawer_dining);
                	mTitle.setText(getString(R.string.tenant_title_restaurant));
                    api.getTenant(
                            mMall.getMallId(), null, null, "Restaurants",
                            mTenantsCallback);
                    break;
                }
                
                //Content load
                ApiContent contentApi = new ApiContent(TenantActivity.this);
                // show progress bar
                mTabletVH.showProgressBar();
                
	            ContentFilter cf = new ContentFilter();
        		cf.setExpireDate(NetUtil.DateToString());
        		
                // The content response only feeds addDetailStore and not the grid, so the
                // directory still fills if this request fails.
                contentApi.getContentByMallId(mMall.getMallId(), true, true, true, true, cf, mContentCallback);
            }	
        }
        // Loading View in Phone Mode.
    	else
    	{
	        // clear stuff
	        mVH.reset();
	
	        // divy up list view into parts
	        mHVH.setEmptyListToLoading();
	        // The empty-list text shows the loading message until a tenants response replaces it
	        // or the observer hides it.
	        mHVH.showEmpty(true);
	
	        // grab the mall
	        Mall mall = getMall();
	        // Without a mall, the phone header keeps the loading text and no request is sent.
	        if (checkObject(mall))
	        {
	            // get the directory type passed in intent from nav drawer
	            String directoryTypeString =
	                getIntent().getStringExtra(DIRECTORY_TYPE_INTENT_EXTRA_NAME);
	
	            // default directory if not found or blank
	            if (!checkString(directoryTypeString))
	            {
	                directoryTypeString = DirectoryType.ALL.toString();
	            }
	
	            mDirectoryType =
	                Enum.valueOf(DirectoryType.class, directoryTypeString);
	
	            // Unlike the tablet branch, the entertainment and restaurant directories hide the
	            // category header, frame and spinner, leaving only the name filter and the sort
	            // buttons.
	            switch (mDirectoryType)
	            {
	            case ALL:
	                // set up header
	                mHVH.titleTextView.setText(R.string.tenant_directory_title_all);
	                mHVH.filterEditText.setHint(R.string.tenant_search_by_store_name_hint);
	                mHVH.filterHeaderTextView.setVisibility(View.VISIBLE);
	                mHVH.categoryFrame.setVisibility(View.VISIBLE);
	                mHVH.categorySpinner.setVisibility(View.VISIBLE);
	
	                // update header and footer
	                init(R.string.drawer_store_directory);
	
	                break;
	
	            case ENTERTAINMENT:
	                // set up header
	                mHVH.titleTextView.setText(R.string.tenant_directory_title_entertainment);
	                mHVH.filterEditText.setHint(R.string.tenant_search_by_entertainment_name_hint);
	                mHVH.filterHeaderTextView.setVisibility(View.GONE);
	                mHVH.categoryFrame.setVisibility(View.GONE);
	                mHVH.categorySpinner.setVisibility(View.GONE);
	
	                // update header and footer
	                init(R.string.drawer_entertainment);
	
	                break;
	
	            case RESTAURANT:
	                // set up header
	                mHVH.titleTextView.setText(R.string.tenant_directory_title_resturants);
	                mHVH.filterEditText.setHint(R.string.tenant_search_by_dining_name_hint);
	                mHVH.filterHeaderTextView.setVisibility(View.GONE);
	                mHVH.categoryFrame.setVisibility(View.GONE);
	                mHVH.categorySpinner.setVisibility(View.GONE);
	
	                // update header and footer
	                init(R.string.drawer_dining);
	
	                break;
	
	            default :
	                // can't panic, just go with most inclusive directory
	                mDirectoryType = DirectoryType.ALL;
	
	                // set up header
	                mHVH.titleTextView.setText(R.string.tenant_directory_title_all);
	                mHVH.filterEditText.setHint(R.string.tenant_search_by_store_name_hint);
	                mHVH.filterHeaderTextView.setVisibility(View.VISIBLE);
	                mHVH.categoryFrame.setVisibility(View.VISIBLE);
	                mHVH.categorySpinner.setVisibility(View.VISIBLE);
	
	                // update header and footer
	                init(R.string.drawer_store_directory);
	            break;
	            }
	
	            // now update icon
	            CachedImageDownloader.load(this, mVH.titleView)
	            .defaultImage(android.R.color.transparent)
	            .execute(mall.getLargeLogoPng());
	
	            // update all tenants
	            updateAllTenants(mall);
        	}
    	}
    }
    
    /**
     * Phone counterpart of the tablet request. It shows mVH's progress bar and sends the same
     * getTenant filters, but the answer goes to tenantsCallback instead of TenantsCallback.
     */
    private void updateAllTenants(
            final Mall mall)
        {
    	
            // update all tenants
            ApiTenant api = new ApiTenant(TenantActivity.this);
            mVH.showProgressBar();
            switch (mDirectoryType)
            {
            case ALL:
                api.getTenant(
                    mall.getMallId(), null, null, null,
                    tenantsCallback);
                break;
            case ENTERTAINMENT:
                api.getTenant(
                    mall.getMallId(), null, null, "Entertainment",
                    tenantsCallback);
                break;
            case RESTAURANT:
                api.getTenant(
                    mall.getMallId(), null, null, "Restaurants",
                    tenantsCallback);
                break;
            default:
                // default to ALL
                api.getTenant(
                    mall.getMallId(), null, null, null,
                    tenantsCallback);
                break;
            }
        }

    /**
     * Handles an update to the list of tenants.
     *
     * @param allTenants
     *            array of all tenants
     */
    private void updateTenantsList(
        Tenant[] allTenants)
    {
        // When checkArray rejects the array, the adapter gets an empty list and the header shows
        // the no-tenants text.
        if (checkArray(allTenants))
        {
            // Arrays.asList wraps the array without copying it. The category list built from it
            // gets the All entry at index 0, which is the spinner position that
            // HeaderViewHolder.reset restores.
            List<Tenant> tenantList = Arrays.asList(allTenants);
            // update tenants
            pTenantDirectoryAdapter.setTenants(tenantList);

            // update header
            mHVH.setEmptyListToFilter();

            // generate list of categories for current tenantList
            ArrayList<Category> categoryList =
                CategoryUtil.getCategoriesFromTenants(tenantList);

            // put in the all category
            categoryList.add(0, CategoryUtil.getAllCategory(this));

            // update categories
            mCategoryAdapter.setCategories(categoryList);
        }
        else
        {
            // update tenants
            pTenantDirectoryAdapter.setTenants(new ArrayList<Tenant>());

            // update header
            mHVH.setEmptyListToNoTenants();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart()
    {

        super.onStart();
       
        // Submits the "TENANT" event on every start, so coming back from another screen submits it
        // again.
        FlurryUtil.submitFlurryEvent("TENANT");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStop()
    {
        super.onStop();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed()
    {
    	// On a tablet, Back first closes an open detail pane and only leaves the activity when no
    	// pane is open.
    	if ( deviceType.equalsIgnoreCase("TABLET")) {
    		if(modalVisible)
    			closeModal();
    		else 
    			super.onBackPressed();
    	}
    	else {
    		super.onBackPressed();
    	}
    }
    
    public class ShadeTouchListener implements OnTouchListener {
    	
		/**
		 * Returning true consumes every touch on the shade, so taps never reach the grid
		 * underneath it.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			if ( getResources().getString(R.string.device_type).equalsIgnoreCase("TABLET")) {
				closeModal();
			}
			return true;
		}
    }
    
    public void onTapToClose(View view) {
    	if (deviceType.equalsIgnoreCase("TABLET")) {
	        if (modalVisible)
	        	closeModal();
    	}
    }
    
    /**
     * Hides the pane and its shade and clears modalVisible. The device check keeps it away from
     * mDetail and mShade, which only the tablet branch of onCreate looks up.
     */
    public void closeModal() {
    	if ( getResources().getString(R.string.device_type).equalsIgnoreCase("TABLET")) {
	    	modalVisible = false;
		    mDetail.setVisibility(View.GONE);
		    mShade.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Toggles the detail store in My Stores. If the store is already there, it removes the store
     * and every item in mMyItems with the same brand id; otherwise it adds the store with its
     * content items. The bar and the grid are then refreshed so the tile's check mark matches, and
     * the pane is closed.
     */
    public void onMyStores(View view) {
    	if(mMyStores.contains(mDetailStore)) {
    		// contains item already, remove it
    		mMyStores.remove(mDetailStore, this);
    		
    		// Walks backward so that, if a removal shifts later entries down, no entry still to be
    		// checked is skipped.
    		for (int index=mMyItems.size()-1; index >= 0; index-- ) {
    			Item item = mMyItems.get(index);
    			if (item.getBrandId().equals(mDetailStore.getBrandId()))
    				mMyItems.remove(item, this);
    		}
    		
    	} else {
    		// doesn't contain, need to add
    		addDetailStore();
    	}
    	
    	// tell the adapter to update the items
    	updateMyThingsBar();
        mTenantAdapter.notifyDataSetChanged();
        
        // reset modal
        closeModal();
    }
    
    /**
     * Adds mDetailStore, then one Item for each loaded content entry with the same brand id, such
     * as a coupon or an event. Only content already held in mContents counts; nothing is fetched
     * here.
     */
    private void addDetailStore() {
    	mMyStores.add(mDetailStore, this);
		
		for (int index = 0; index < mContents.size(); index++) {
			Content content = mContents.get(index);
			if (content.getBrandId().equals(mDetailStore.getBrandId())) {
				// either it's a coupon or it's an event
				String imageURL = null;
				// Uses the first image only when the list is non-empty and its first entry passes
				// checkString; otherwise the item gets a null image URL.
				if (content.getImages().size()!=0 && checkString(content.getImages().get(0))) {
					imageURL = content.getImages().get(0);
				}
				// A new formatter is created on each pass because SimpleDateFormat is not thread
				// safe.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",Locale.getDefault());
				Date date = null;
				try {
					date = dateFormat.parse(content.getExpireDate());
				} catch (ParseException e) {
					// no date, we ignore
				}				
				
				// An expire date that fails to parse becomes -1, and the item is still added with
				// that value as its timestamp.
				long timestamp = (date==null) ? -1l : date.getTime();
				
				mMyItems.add(new Item(
						content.getItemId(), 
						content.getType(), 
						imageURL,
						content.getTitle(), 
						buildSubtitle(content),
						content.getBrandId(), 
						timestamp,
						content.getDescription()),
						this);
			}
		}
	}

	/**
	 * Builds a subtitle of up to two parts. The first is "at <location>" on its own line, when a
	 * location name exists. The second is a date line: a start date after mNow gives "Valid From:
	 * start", plus " - expiry" when an expiry exists; otherwise an expiry before mYearFromNow
	 * gives "until expiry". For example, content at "Level 2" that starts next week and ends next
	 * month yields "at Level 2", a newline, then "Valid From: " with both dates in MM/dd/yyyy
	 * form.
	 */
	private String buildSubtitle(Content content) {
		StringBuffer result = new StringBuffer();
		String whereDescription = ContentUtil.getLocationNameFromContent(content); 

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",Locale.getDefault());
		// Parsing and printing use separate formats: the timestamp pattern for input and the short
		// MM/dd/yyyy pattern for display.
		SimpleDateFormat datePrintFormat = new SimpleDateFormat("MM/dd/yyyy",Locale.getDefault());
		
		Date startDate = null;
		try {
			startDate = dateFormat.parse(content.getStartDate());
		} catch (ParseException e) {
			// no start date, doesn't matter for subtitle, we ignore it
		}
		Date expireDate = null;
		try {
			expireDate = dateFormat.parse(content.getExpireDate());
		} catch (ParseException e) {
			// no end date, doesn't matter for subtitle, we ignore it
		}
		
		if (checkString(whereDescription)) {
			result.append("at ").append(whereDescription).append("\n");
		}
		
		// mNow and mYearFromNow are set only in the tablet branch of onCreate, so this method
		// depends on that branch having run.
		if (startDate != null && startDate.after(mNow)) {
			result.append("Valid From: ").append(datePrintFormat.format(startDate));
			if (expireDate != null)
				result.append(" - ").append(datePrintFormat.format(expireDate));
		} else {
			// An expiry a year or more away adds no date line, so long-running content shows only
			// its location.
			if ( expireDate !=null && expireDate.before(mYearFromNow)) {
				result.append("until ").append(datePrintFormat.format(expireDate));
			}
		}
		return result.toString();
	}

    /**
     * Sort handlers for the phone header. Each one clears all four buttons, marks the tapped one,
     * then sets a filter type on the phone adapter. The null check skips everything on a tablet,
     * where that adapter is never created.
     */
    public void onShowSortAll(View view) {
        if (checkObject(pTenantDirectoryAdapter)) {
            clearSortButtons();
            setSortButton(view);
            pTenantDirectoryAdapter.setSortFilter(SimonSortFilterMatcher.FilterType.ALL);
        }
    }

    public void onShowSortAL(View view) {
        if (checkObject(pTenantDirectoryAdapter)) {
            clearSortButtons();
            setSortButton(view);
            pTenantDirectoryAdapter.setSortFilter(SimonSortFilterMatcher.FilterType.ATOL);
        }
    }

    public void onShowSortMZ(View view) {
        if (checkObject(pTenantDirectoryAdapter)) {
            clearSortButtons();
            setSortButton(view);
            pTenantDirectoryAdapter.setSortFilter(SimonSortFilterMatcher.FilterType.MTOZ);
        }
    }

    public void onShowSortSpec(View view) {
        if (checkObject(pTenantDirectoryAdapter)) {
            clearSortButtons();
            setSortButton(view);
            pTenantDirectoryAdapter.setSortFilter(SimonSortFilterMatcher.FilterType.SPECIAL);
        }
    }

    /**
     * Puts all sort buttons into their unselected look.
     */
    private void clearSortButtons() {
        clearSortButton(mHVH.sortAll);
        clearSortButton(mHVH.sortAL);
        clearSortButton(mHVH.sortMZ);
        clearSortButton(mHVH.sortMisc);
    }

    /**
     * Unselected look: black text on the stroked rectangle. setSortButton applies the opposite,
     * white text on the solid rectangle.
     */
    private void clearSortButton(Button button) {
        button.setTextColor(getResources().getColor(R.color.Black));
        button.setBackgroundResource(R.drawable.background_rectangle_stroke);
    }

    /**
     * The cast throws ClassCastException if the view passed in is not a Button.
     */
    private void setSortButton(View view) {
        ((Button) view).setTextColor(getResources().getColor(R.color.White));
        view.setBackgroundResource(R.drawable.background_rectangle_solid);
    }

	/**
	 * Click listener for the tablet category checkboxes. It updates mSelectedCategories from the
	 * box's checked state and text, rebuilds mNarrowedTenants from mTenants, and then refreshes
	 * the grid.
	 */
	public class onCheckBoxClicked implements OnClickListener {

		public void onClick(View v) {
			// get checkbox info
			CheckBox checkBox = (CheckBox)v;
			if(checkBox.isChecked()) {
				// The box text is the category name, and toggling adds or removes exactly that
				// string. For example, ticking "Shoes" and then "Toys" narrows the grid to tenants
				// in either category, and unticking both restores all of mTenants.
				mSelectedCategories.add(checkBox.getText().toString());
			} else {
				mSelectedCategories.remove(checkBox.getText().toString());
			}
			
			// if category list is 0, show all tenants
			if(mSelectedCategories.size() == 0) {
				// With nothing ticked, the full list is shared rather than copied.
				mNarrowedTenants = mTenants;
			}
			// update narrowed tenants list based on the current tenant list
			// (built aside, as the search filter may be reading mNarrowedTenants in the background)
			else {
				List<Tenant> narrowedTenants = new ArrayList<Tenant>();
				for(int c = 0; c < mTenants.size(); c++) {
					Tenant currentTenant = mTenants.get(c);
					if(categoryMatch(currentTenant)) {
						narrowedTenants.add(currentTenant);
					}
				}
				mNarrowedTenants = narrowedTenants;
			}
			
			mFilteredTenants = mNarrowedTenants;
			// if the search editText is empty, notify tenant adapter
			// otherwise, set the text to empty and notify handles it
			if(mSearch.getText().toString().equals("")) {
				// With an empty search box there is nothing to filter, so the grid is simply
				// redrawn.
				mTenantAdapter.notifyDataSetChanged();
			}
			else {
				// Clearing a non-empty search fires SearchWatcher, whose filter pass publishes
				// mNarrowedTenants and redraws the grid.
				mSearch.setText("");
			}
		}
		
		/**
		 * Returns true at the first of the tenant's categories that is ticked; a tenant with no
		 * categories never matches.
		 */
		private boolean categoryMatch(Tenant t) {
            List<Category> cats = TenantUtil.getCategoriesFromTenant(t);
            for(int i = 0; i < cats.size(); i++) {
            	Category c = cats.get(i);
            	if(mSelectedCategories.contains(c.getName())) {
            		return true;
            	}
            }
            return false;
        }
	}
    
	public class SearchWatcher implements TextWatcher {

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Filters on every keystroke. Filter does the matching on a worker thread and
			// publishes the results back on the main thread.
			mTenantAdapter.getFilter().filter(s.toString());
		}

		public void afterTextChanged(Editable s) {			
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
	}
    
    /**
     * Stores
     */
    public class TenantAdapter extends RecyclerView.Adapter<TenantViewHolder>
    {
    	/**
    	 * One filter instance per adapter; getFilter hands it to SearchWatcher.
    	 */
    	private Filter mFilter = new TenantFilter();
    	
        public TenantAdapter()
        {

        }

        @Override
        public TenantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates tenant_item without attaching it, because the RecyclerView attaches item
            // views itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tenant_item, parent, false);
            return new TenantViewHolder(itemView);
        }

        @Override
        public int getItemCount()
        {
            // The count comes from mFilteredTenants, so every change to that field must be
            // followed by a notify call, as TenantFilter.publishResults and the checkbox listener
            // do.
            return mFilteredTenants.size();
        }
        
        @Override
        public void onBindViewHolder(TenantViewHolder holder, int position)
        {
            // update item state
            final Tenant tenant = mFilteredTenants.get(position);
            holder.mTenant = tenant;
            
            String tenantName = tenant.getName();
            
            String logoUrl = TenantUtil.getLogoUrlFromTenant(tenant);
            // A tile with a logo shows the image and blank text; a tile without one hides the
            // image and shows the name instead.
            if (logoUrl != null && logoUrl.length() != 0) {
            	holder.mImage.setVisibility(View.VISIBLE);
            	holder.loadImage(logoUrl);
            	// a recycled holder may still hold a logoless tenant's name
            	holder.mTitleText.setText("");
            } else {
            	// An empty URL is stored as null, so the Store of a logo-less tenant carries no
            	// URL.
            	logoUrl = null;
            	holder.mImage.setVisibility(View.GONE);
            	holder.mTitleText.setText(tenant.getName());
            }
            
            // A new Store is built from the tenant's location on every bind. The mMyStores check
            // below compares against it, and a click on the tile makes it the detail store.
            Location location = TenantUtil.getLocationFromTenant(tenant);
            holder.mStore = new Store(
                        tenant.getBrandId(),
                        logoUrl,
                        tenantName,
                        tenant.getDescription(),
                        getSafeString(location.getHoursToday()),
                        getSafeString(location.getPhone()));
            
            // set to mymode if applicable
            if(mMyStores.contains(holder.mStore)) {
            	// A store already in My Stores gets the shade and check overlays, and every other
            	// store hides them, because a recycled holder may still show the previous row's
            	// overlays.
            	holder.mContentShade.setVisibility(View.VISIBLE);
            	holder.mContentChecked.setVisibility(View.VISIBLE);
            } else {
            	holder.mContentShade.setVisibility(View.GONE);
            	holder.mContentChecked.setVisibility(View.GONE);
            }
        }

		public Object getItem(int position) {
			// not used
			return null;
		}

		public long getItemId(int position) {
			// not used
			return 0;
		}	
		
		public Filter getFilter() {
            return mFilter;
        }
		
		/**
         * Handles filtering of the item list based on the name filter.
         */
        private class TenantFilter extends Filter
        {
            /**
             * {@inheritDoc}
             */
            @Override
            protected FilterResults performFiltering(
                CharSequence constraint)
            {
                // performFiltering runs on Filter's worker thread, so it works only on the
                // snapshot read below and builds a new result list.
                FilterResults oResults = new FilterResults();
                // This runs on a background thread while the main thread may replace
                // mNarrowedTenants, so the list is read once; it is never changed once assigned.
                final List<Tenant> narrowedTenants = mNarrowedTenants;

                // if there's no name to filter on, return all tenants
                if (constraint == null || constraint.length() == 0)
                {
                    oResults.values = narrowedTenants;
                    oResults.count = narrowedTenants.size();
                }
                else
                {
                    // compare both in lower case
                    String sNameLowercase = constraint.toString().toLowerCase();

                    // list of filtered tenants
                    List<Tenant> filteredTenants = new ArrayList<Tenant>();

                    // filter against all tenants
                    for (int i = 0; i < narrowedTenants.size(); i++)
                    {
                        // Case-insensitive prefix match on the stored name, which has already lost
                        // any leading "The ". Typing "co" matches "Corner Shop" but not "Taco
                        // Place", and typing "the" no longer finds "The Corner Shop".
                        if (narrowedTenants.get(i).getName().toLowerCase().startsWith(
                            sNameLowercase))
                        {
                            filteredTenants.add(narrowedTenants.get(i));
                        }
                    }

                    // set results
                    oResults.values = filteredTenants;
                    oResults.count = filteredTenants.size();
                }

                return oResults;
            }

            /**
             * {@inheritDoc}
             */
            @Override
            protected void publishResults(
                CharSequence constraint,
                FilterResults results)
            {
            	// Runs on the main thread, so it can change views and swap the adapter's list.
            	if (results.count == 0)
                {
                    mSorry.setVisibility(View.VISIBLE);
                }
                else
                {
                    mSorry.setVisibility(View.GONE);
                }
                // Unchecked cast of the list produced by performFiltering; for an empty query it
                // is the mNarrowedTenants list itself.
                mFilteredTenants = (List<Tenant>) results.values;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * View holder.
     */
    public class TenantViewHolder extends RecyclerView.ViewHolder
    implements OnClickListener, OnLongClickListener
    {
        /**
         * The holder's in-flight logo download; loadImage cancels it before starting a new one.
         */
        private CachedImageDownloader mCachedImageDownloader;
        private View mContentShade;
        private View mContentChecked;
        private ImageView mImage;
        private TextView mTitleText;
        
        private Store mStore;
        private Tenant mTenant;
        
        /**
         * Each holder handles its own click and long click, acting on whichever tenant it was last
         * bound to.
         */
        TenantViewHolder(View view) 
        {
        	super(view);
        	mContentShade = view.findViewById(R.id.content_shade);
            mContentChecked = view.findViewById(R.id.content_checked);
            mImage = (ImageView)view.findViewById(R.id.logo);
            mTitleText = (TextView)view.findViewById(R.id.fallback);
        	view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }
        
        /**
        * Load image if present with use of LRU cache and
        * image downloader for asynchronous retrieval.
        * @param url
        */
        public void loadImage(final String url)
        {
            // Cancelling the old download keeps a slow response for a previous row from landing in
            // this recycled image view.
            if (mCachedImageDownloader != null) {
                mCachedImageDownloader.cancel(true);
            }
            
            // Clears the old row's logo straight away so it does not show while the new one loads.
            mImage.setImageResource(android.R.color.transparent);
            
            mCachedImageDownloader = new CachedImageDownloader(
                TenantActivity.this, mImage);
            // Grid logos are scaled to 150 by 150; the detail pane uses 125 by 125.
            mCachedImageDownloader.scaleDownloadedImage(150, 150);
            mCachedImageDownloader.defaultImage(android.R.color.transparent);
            mCachedImageDownloader.execute(url);
        }

		/**
		 * Fills and opens the detail pane for this tile. It notes the Store for onMyStores, shows
		 * the shade, and copies the location's hours, special hours, entrance, phone, place and
		 * description into the pane. It then loads the logo or falls back to the name, and labels
		 * the button add or remove.
		 */
		public void onClick(View v) {
			// note store
			mDetailStore = mStore;
			
			// open pane
			modalVisible = true;
			// The shade becomes visible first, and the pane itself only at the end, once all its
			// fields are filled.
			mShade.setVisibility(View.VISIBLE);
			
			
	        // load store details
			Location location = TenantUtil.getLocationFromTenant(mTenant);
			
			mDetailHoursToday.setText(getSafeString(location.getHoursToday()));
			if (checkString(location.getStoreSpecialHoursString())) {
				mSpecialHoursHeader.setVisibility(View.VISIBLE);
				mStoreSpecialHours.setVisibility(View.VISIBLE);
				// Special hours arrive as "|"-separated text: ")|" becomes a line break and ":|"
				// becomes ": ". For example, "Early (sale):|9-9)|Late (event):|8-6" shows "Early
				// (sale): 9-9)" and "Late (event): 8-6" on two lines.
				mStoreSpecialHours.setText(getSafeString(location.getStoreSpecialHoursString()).replace(")|", ")\n").replace(":|", ": "));
			} else {
				mSpecialHoursHeader.setVisibility(View.GONE);
				mStoreSpecialHours.setVisibility(View.GONE);
			}
			if (checkString(location.getBestEntranceDescription())) {
				mBestEntranceHeader.setVisibility(View.VISIBLE);
				mStoreBestEntrance.setVisibility(View.VISIBLE);
				mStoreBestEntrance.setText(getSafeString(location.getBestEntranceDescription()));
			} else {
				mBestEntranceHeader.setVisibility(View.GONE);
				mStoreBestEntrance.setVisibility(View.GONE);
			}
			// Regular hours use "|" only as a line separator.
			mDetailHours.setText(getSafeString(location.getStoreHoursString()).replace("|", "\n"));
			String phone = getSafeString(location.getPhone());
			// An empty phone number hides both the phone header and the number.
			if (!phone.equals("")) {
				mDetailPhone.setText("Phone: " + phone);
				mCenterPhoneHeader.setVisibility(View.VISIBLE);
				mDetailPhone.setVisibility(View.VISIBLE);
			} else {
				mCenterPhoneHeader.setVisibility(View.GONE);
				mDetailPhone.setVisibility(View.GONE);
			}
			mDetailLocation.setText("Location: " + getSafeString(location.getWhereDescription()));
			mDetailDescription.setText(location.getDescription());
			String logoURL = TenantUtil.getLogoUrlFromTenant(mTenant);
			if (logoURL==null || logoURL.length()==0) {
				// A logo-less tenant shows its name in place of the logo, just as its grid tile
				// does.
				mDetailFallback.setVisibility(View.VISIBLE);
				mDetailLogo.setVisibility(View.GONE);
				mDetailFallback.setText(mTenant.getName());
			} else {
				mDetailLogo.setVisibility(View.VISIBLE);
				mDetailFallback.setVisibility(View.GONE);
			    mDetailLogo.setImageResource(android.R.color.transparent);
			    
			    CachedImageDownloader cachedImageDownloader = new CachedImageDownloader(TenantActivity.this, mDetailLogo);
			    cachedImageDownloader.scaleDownloadedImage(125, 125);
			    cachedImageDownloader.defaultImage(android.R.color.transparent);
			    cachedImageDownloader.execute(logoURL);
			}
			
			// update button with correct text
			if (mMyStores.contains(mStore))
				mMyStoresButton.setText(getString(R.string.mall_main_remove_my_items));
			else
				mMyStoresButton.setText(getString(R.string.mall_main_add_my_items));
			
			// make detail visible
			mDetail.setVisibility(View.VISIBLE);
		}

		/**
		 * Starts a drag only for stores not yet in My Stores. Returning true in both cases
		 * consumes the long press. The store is noted before the drag because the drop handler
		 * reads mDetailStore, not the drag data.
		 */
		public boolean onLongClick(View v) {
			if (mMyStores.contains(mStore)) return true;
			// note store
			mDetailStore = mStore;
	        ClipData data = ClipData.newPlainText("", "");
	        DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
	        // The ClipData is empty and the local state is the tile view; the drop side reads
	        // neither and uses mDetailStore instead.
	        v.startDrag(data, shadowBuilder, v, 0);
	        return true;
		}
    }
    
    /**
     * Listens on the base bar. A drop there adds the noted detail store, as the pane's button
     * does, and then refreshes the bar and the grid. Returning true for every event keeps the bar
     * receiving the rest of the drag, including the drop.
     */
    class ItemDragListener implements  OnDragListener {
        public boolean onDrag(View v, DragEvent event) {
            final int action = event.getAction(); 
            // Handles each of the expected events  
            if (getResources().getString(R.string.device_type).equalsIgnoreCase("TABLET")) {
	            switch(action) {         
	              case DragEvent.ACTION_DRAG_ENTERED:
	                 break;
	              case DragEvent.ACTION_DRAG_ENDED:
	                   break;
	              case DragEvent.ACTION_DRAG_EXITED:        
	                   break;
	              case DragEvent.ACTION_DROP:
	            	  // No duplicate check is made here, because onLongClick refuses to start a
	            	  // drag for a store already in My Stores.
	            	  addDetailStore();
	            	  updateMyThingsBar();
	                  mTenantAdapter.notifyDataSetChanged();
	                  break;
	            }
	        }
            return true;
         }
    }
    
    

	/**
     * Store directory type.
     */
    private enum DirectoryType
    {
        /**
         * All tenants.
         */
        ALL,
        /**
         * Entertainment only.
         */
        ENTERTAINMENT,
        /**
         * Restaurants only.
         */
        RESTAURANT
    }

    /**
     * Device type.
     */
    private String deviceType = null;

    /**
     * Available inflater for creating views from xml. Holds nothing by default.
     */
    private LayoutInflater mLayoutInflater;

    /**
     * Header view holder. Takes care of loading views from xml and holding
     * handles to them as well.
     */
    private class HeaderViewHolder
    {
        /**
         * Header components.
         */
        private TextView titleTextView;
        private EditText filterEditText;
        private Button sortAll;
        private Button sortAL;
        private Button sortMZ;
        private Button sortMisc;
        private RelativeLayout categoryFrame;
        private Spinner categorySpinner;
        private TextView filterHeaderTextView;
        private TextView emptyListText;

        /**
         * Private constructor. Takes care of all processing.
         *
         * @param headerView
         *            header view
         */
        private HeaderViewHolder(
            final View headerView)
        {
            // All the lookups and wiring happen in process, including the spinner adapter and the
            // text watcher.
            process(headerView);
        }

        /**
         * Takes care of processing.
         *
         * @param headerView
         *            header view
         */
        private void process(
            final View headerView)
        {
            titleTextView =
                (TextView) headerView.findViewById(
                R.id.text_view_tenant_directory_title);

            filterEditText = (EditText) headerView.findViewById(R.id.filterEditText);
            sortAll = (Button) headerView.findViewById(R.id.sort_all_button);
            sortAL = (Button) headerView.findViewById(R.id.sort_al_button);
            sortMZ = (Button) headerView.findViewById(R.id.sort_mz_button);
            sortMisc = (Button) headerView.findViewById(R.id.sort_misc_button);
            categoryFrame = (RelativeLayout) headerView.findViewById(R.id.spinner_frame);
            categorySpinner = (Spinner) headerView.findViewById(R.id.category_spinner);
            filterHeaderTextView = (TextView) headerView.findViewById(R.id.filter_tenants_header);
            
            // *** SPINNER LISTENER ***
            categorySpinner.setOnItemSelectedListener(categorySelected);
            emptyListText = (TextView)headerView.findViewById(R.id.empty_list_view);
            // Starts in the loading state; loadView sets it again on each reload.
            setEmptyListToLoading();
            // mCategoryAdapter must already exist at this point; onCreate creates it before the
            // ViewHolder that constructs this class.
            categorySpinner.setAdapter(mCategoryAdapter);
            
            // filter by name while typing
            filterEditText.addTextChangedListener(mTextWatcher);
        }

        private void showEmpty(boolean show) {
            if (show) {
                // show empty
                emptyListText.setVisibility(View.VISIBLE);
            }
            else {
                // it can be hidden
                emptyListText.setVisibility(View.GONE);
            }
        }

        private void setEmptyListToLoading() {
            emptyListText.setText(R.string.list_view_empty_loading);
        }

        private void setEmptyListToFilter() {
            emptyListText.setText(R.string.generic_list_empty_filter);
        }

        private void setEmptyListToNoTenants() {
            emptyListText.setText(R.string.generic_list_empty_filter);
        }

        /**
         * Returns sorting to All, clears the filter text and moves the spinner back to position 0,
         * the All category. The spinner is only reset when its adapter has entries.
         */
        private void reset() {
            // reset filters
            clearSortButtons();
            setSortButton(sortAll);
            // Clearing the text fires mTextWatcher, which clears the adapter's name filter as
            // well.
            filterEditText.setText("");
            
            /* just set category spinner to first selection */
            if ((checkObject(mCategoryAdapter))
                && (mCategoryAdapter.getCount() > 0))
            {
                categorySpinner.setSelection(0);
            }
        }
    }

    /**
     * Progress bar holder for the tablet screen.
     */
    private class TabletViewHolder extends ProgressBarViewHolder
    {
        private TabletViewHolder()
        {
            // Sets up the progress bar through the inherited process, using this activity.
            process(TenantActivity.this);
        }
    }

    /**
     * Tenant view holder. Takes care of loading views from xml and holding
     * handles to them as well.
     */
    private class ViewHolder extends ProgressBarViewHolder
    {
        /**
         * Views.
         */
        private StickyListHeadersListView tenantListView;
        private ImageView titleView;

        /**
         * Adapter.
         */
        private TenantAdapter mTenantDirectoryAdapter = null;
        
        /**
         * Private constructor. Takes care of all processing.
         */
        private ViewHolder(final Bundle savedInstanceState)
        {
        	 // On a tablet the holder only does the inherited progress-bar setup; on a phone it
        	 // also inflates the list header and wires the list.
        	 if ( getResources().getString(R.string.device_type).equalsIgnoreCase("TABLET")) {
        		 process(TenantActivity.this);
        	 }
        	 else
        	{
        		 process(savedInstanceState);
        	}
        }

        /**
         * Takes care of processing.
         */
        private void process(
            final Bundle savedInstanceState)
        {
            // call super
            super.process(TenantActivity.this);

            // get normal views
            titleView =
                (ImageView) findViewById(R.id.iv_mall_title);
            tenantListView =
                (StickyListHeadersListView) findViewById(R.id.tenant_list_view);

            // set up header
            View headerView =
                mLayoutInflater.inflate(R.layout.list_header_tenant, null, false);
            // The header is added before setAdapter. mHVH is created from it here, so it stays
            // null until a ViewHolder exists.
            tenantListView.addHeaderView(headerView);
            mHVH = new HeaderViewHolder(headerView);

            // set adapters
            tenantListView.setOnItemClickListener(tenantsListOnClick);
            // The click listener and the adapter are set last, once the header is in place.
            tenantListView.setAdapter(pTenantDirectoryAdapter);
            // we do not restore state in list view or headerview at this point
        }

        /**
         * Reset.
         */
        private void reset()
        {
            // reset header views
            mHVH.reset();

            // now reset list view
            pTenantDirectoryAdapter.clearFilters();
            // Clearing the filters and setting an empty list leaves the directory empty until the
            // next response arrives.
            pTenantDirectoryAdapter.setTenants(new ArrayList<Tenant>());
        }
    }

    /**
     * Header view holder.
     */
    private HeaderViewHolder mHVH = null;

    /**
     * Category spinner adapter.
     */
    private CategorySpinnerAdapter mCategoryAdapter = null;

    /**
     * Tenant directory adapter for TABLET device.
     */
    private TenantAdapter mTenantDirectoryAdapter = null;
    
    /**
     * Tenant directory adapter for phone device.
     */
    private com.norvino.ui.adapter.TenantAdapter pTenantDirectoryAdapter = null;

    /**
     * Tenants callback for phone device.
     */
    private Callback<Tenant[]> tenantsCallback = new Callback<Tenant[]>()
    {
        @Override
        public void success(Tenant[] tenants, Response response)
        {
            // hide the progress bar
            mVH.hideProgressBar();
            // Phone path only; updateTenantsList decides between a filled list and the no-tenants
            // text.
            updateTenantsList(tenants);
        }

        @Override
        public void failure(RetrofitError e)
        {
            // hide the progress bar
            mVH.hideProgressBar();
            ErrorProcessor.process(TenantActivity.this, e, "Get all stores", true);
        }
    };
    
    /**
     * Tenants list view.
     */
    private AdapterView.OnItemClickListener tenantsListOnClick =
        new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(
                AdapterView<?> adapterView, View view, int i, long l)
            {
                if (checkObject(pTenantDirectoryAdapter))
                {
                    // Reads the row through the list view, whose positions count the header view
                    // added in ViewHolder.process, so the position maps to the right tenant.
                    Tenant tenant = (Tenant) mVH.tenantListView.getItemAtPosition(i);
                    // call details
                    TenantDetailsActivity.show(TenantActivity.this, tenant);
                }
            }
        };

    /**
     * Tenant Observer.
     */
    private DataSetObserver observer = new DataSetObserver()
    {
        @Override
        public void onChanged()
        {
            // Hides the empty-list text once the adapter has at least one row, and shows it again
            // when the filters leave none.
            if (pTenantDirectoryAdapter.getCount() > 0)
            {
                mHVH.showEmpty(false);
            }
            else
            {
                mHVH.showEmpty(true);
            }
        }
    };

    /**
     * Category selection listener.
     */
    private AdapterView.OnItemSelectedListener categorySelected =
        new AdapterView.OnItemSelectedListener()
    {
        @Override
        public void onItemSelected(
            AdapterView<?> adapterView, View view, int i, long l)
        {
            if (checkObject(pTenantDirectoryAdapter)
                && checkObject(mCategoryAdapter))
            {
                // note id is categoryId
                int categoryId = (int) mCategoryAdapter.getItemId(i);

                pTenantDirectoryAdapter.setCategoryFilter(categoryId);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView)
        {
        }
    };

    /**
     * Text watcher.
     */
    private TextWatcher mTextWatcher = new TextWatcher()
    {
        public void afterTextChanged(
            Editable editable)
        {
            // update filtering text
            if (checkObject(pTenantDirectoryAdapter))
            {
                // After each edit, the whole current text of the field becomes the adapter's name
                // filter.
                String name = mHVH.filterEditText.getText().toString();
                pTenantDirectoryAdapter.setNameFilter(name);
            }
        }

        public void beforeTextChanged(
            CharSequence charSequence, int start, int count,
            int after)
        {
            // currently not used
        }

        public void onTextChanged(
            CharSequence charSequence, int start, int before,
            int count)
        {
            // currently not used
        }
    };
}
