/*
 * Supplies the shared base for the app's screens: setContentView wraps each screen's layout inside
 * a drawer layout and fills a navigation list whose entries depend on whether a current mall is
 * known. On devices whose device_type resource reads TABLET, it also shows the mall's hours, a
 * weather readout and saved-item counts. Subclasses call setContentView, then init with the string
 * resource of their drawer label, and on every resume the private init checks the drawer row whose
 * text matches that label. getMall reads the current mall from the application and, unless told to
 * stay quiet, sends the user to mall selection or shows an error. The launch helpers bring an
 * existing instance forward without animation, and onStart and onStop bracket an analytics
 * session.
 */
package com.norvino.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvino.SimonApplication;
import com.norvino.app.simonmalls.R;
import com.norvino.network.ApiWeather;
import com.norvino.network.json.Address;
import com.norvino.network.json.Mall;
import com.norvino.network.json.weather.Condition;
import com.norvino.network.json.weather.Weather;
import com.norvino.ui.adapter.DrawerAdapter;
import com.norvino.ui.util.DrawerUtil;
import com.norvino.ui.util.FlurryUtil;
import com.norvino.ui.util.UserFeedback;
import com.norvino.util.MyItems;
import com.norvino.util.MyStores;
import com.norvino.util.ParamUtil;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class BaseActivity extends FragmentActivity {
    private static final String     TAG                 = BaseActivity.class.getSimpleName();
    private ListView                mDrawerList;
    private DrawerLayout            mDrawerLayout;
    /**
     * Root of the inflated base_activity layout; the screen's own layout is inflated into its
     * activity_frame child, and this root is measured to size the drawer.
     */
    private DrawerLayout            mCompleteLayout;
    private FrameLayout             mActivityFrame;
    private View                    mDrawerListFrame;
    private TextView                mDrawerListWeatherText;
    private TextView                mDrawerListHours;
    private View                    mDrawerListWeatherBlock;
    private ImageView               mDrawerListWeatherImage;
    /**
     * One callback instance, created in the constructor and reused for every weather request; it
     * writes into the drawer weather views looked up in setContentView.
     */
    private DrawerWeatherCallback   mDrawerWeatherCallback;
    private RelativeLayout          mSimonTitleHeader;
    protected MyItems               mMyItems;
    protected MyStores              mMyStores;
    protected TextView              mDealsValue;
    protected TextView              mStoresValue;
    private DrawerAdapter           mDrawerAdapter;
    /**
     * String resource id of the current screen's drawer label, stored by init(Integer) and read by
     * init() on resume and by the item click handlers.
     */
    Integer                         mDrawerResourceId;

    public BaseActivity() {
        mDrawerWeatherCallback = new DrawerWeatherCallback();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shared holders for saved deals and stores, whose sizes feed the counters in
        // updateMyThingsBar.
        mMyItems = MyItems.getInstance(this);
        mMyStores = MyStores.getInstance(this);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Passing 0 for both animations suppresses the transition when this screen returns, in
        // line with the NO_ANIMATION flag set in createBaseIntent.
        overridePendingTransition(0, 0);
        // A drawer tap checks the tapped row before launching another screen, so on returning here
        // the row for this screen has to be checked again.
        init();
    }
    
    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the closing transition is also replaced with none.
        overridePendingTransition(0, 0);
    }
    
    protected Mall getMall() {
        return getMall(true);
    }
    
    /**
     * Returns the application's current mall or null. When showErrors is true, a missing mall on a
     * screen whose requiresMall returns true opens the mall picker, and a missing application
     * object shows an error message. Null is returned in both cases, so callers must handle it.
     * Internal code that only needs to know whether a mall exists passes false.
     */
    protected Mall getMall(boolean showErrors) {
        Mall mall = null;
        SimonApplication app = SimonApplication.getApp();
        if (app != null) {
            mall = app.getCurrentMall();
            if (mall == null && showErrors && requiresMall()) {
                ChangeMallActivity.show(this);
            }
        } else {
            if (showErrors) {
                UserFeedback.displayError(this, "Application has encountered an error, and should be restarted");
            }
        }
        return mall;
    }
    
    public static Intent show(Context context, Class<?> activity) {
        return show(context, activity, null);
    }
    
    public static Intent show(Context context, Class<?> activity, Integer flags) {
        Intent intent = createBaseIntent(context, activity, flags);
        context.startActivity(intent);
        return intent;
    }
    
    public static Intent createBaseIntent(Context context, Class<?> activity) {
        return createBaseIntent(context, activity, null);
    }
    
    /**
     * setFlags replaces any existing flags with REORDER_TO_FRONT and NO_ANIMATION, so a running
     * instance of the activity moves to the front instead of a new one being stacked. Caller flags
     * are OR-ed on top; for example, passing FLAG_ACTIVITY_CLEAR_TOP yields all three flags.
     */
    public static Intent createBaseIntent(Context context, Class<?> activity, Integer flags) {
        Intent intent = new Intent(context, activity);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        if (flags != null) {
            intent.addFlags(flags);
        }
        return intent;
    }
    
    /**
     * Must run after setContentView, because refreshDrawerList uses the adapter created there. It
     * rebuilds the drawer entries for the current mall state and stores the label id that init()
     * uses on resume.
     */
    protected void init(Integer drawerResourceId) {
        refreshDrawerList();
        mDrawerResourceId = drawerResourceId;
        // Without a drawer entry for this screen, clear any checked item
        if (ParamUtil.checkObject(mDrawerResourceId)) { return; }
        if (!ParamUtil.checkObject(mDrawerList)) { return; }
        if (!ParamUtil.checkObject(mDrawerAdapter)) { return; }
        // Unchecks every row and scrolls to the top so no earlier selection stays highlighted.
        final int count = mDrawerAdapter.getCount();
        for (int i = 0; i < count; i++) {
            mDrawerList.setItemChecked(i, false);
        }
        mDrawerList.setSelection(0);
    }
    
    /**
     * Runs on each resume. It resolves the stored label text and walks the adapter, comparing it
     * case-insensitively with each String item; the first match is checked and scrolled into view,
     * and the loop stops. Non-String items are skipped, and if no row matches, nothing changes.
     * Example: for label "Careers" and items "Directory", "careers", row 1 is checked.
     */
    private void init() {
        if (!ParamUtil.checkObject(mDrawerResourceId)) { return; }
        if (!ParamUtil.checkObject(mDrawerList)) { return; }
        if (!ParamUtil.checkObject(mDrawerAdapter)) { return; }
        String drawerName = getResources().getString(mDrawerResourceId);
        if (!ParamUtil.checkString(drawerName)) { return; }
        int count = mDrawerAdapter.getCount();
        for (int i = 0; i < count; i++) {
            Object obj = mDrawerAdapter.getItem(i);
            if (obj instanceof String) {
                String objStr = (String)obj;
                if (drawerName.equalsIgnoreCase(objStr)) {
                    mDrawerList.setItemChecked(i, true);
                    mDrawerList.setSelection(i);
                    return;
                }
            }
        }
    }

    public void onAdBanner(View view) {
        show(this, SubscribeActivity.class);
    }

    public void onMallMain(View view) {
        show(this, MallMainActivity.class);
    }
    
    public void updateMyThingsBar() {
        // Needs mDealsValue and mStoresValue, which only the tablet branch of setContentView
        // assigns; the counts are the current sizes of the saved deals and stores.
        mDealsValue.setText(Integer.toString(mMyItems.size()));
        mStoresValue.setText(Integer.toString(mMyStores.size()));
    }
    
    /**
     * Inflates base_activity without a parent, inflates the requested layout into its
     * activity_frame and installs the combined tree. The device_type string, compared
     * case-insensitively with TABLET, picks the branch: the tablet branch adds the hours, weather
     * and counter views, while the other branch only builds the drawer.
     */
    @SuppressLint("InflateParams")
    @Override
    public void setContentView(int layoutResID) {
    	if (getResources().getString(R.string.device_type).equalsIgnoreCase("TABLET")) 
    	{
    		mCompleteLayout = (DrawerLayout) getLayoutInflater().inflate(R.layout.base_activity, null);
    		mActivityFrame = (FrameLayout) mCompleteLayout.findViewById(R.id.activity_frame);
            getLayoutInflater().inflate(layoutResID, mActivityFrame, true);
            super.setContentView(mCompleteLayout);
            View baseBar = findViewById(R.id.base_bar);
            // This getMall call shows errors, so on screens that require a mall it may open mall
            // selection.
            Mall mall = getMall();
            mDrawerListWeatherBlock = findViewById(R.id.drawer_weather_block);
            mDrawerListWeatherText = (TextView) findViewById(R.id.drawer_weather_textview);
            mDrawerListWeatherImage = (ImageView) findViewById(R.id.drawer_weather_image);
            mDrawerListHours = (TextView) findViewById(R.id.drawer_property_hours_textview);
            if (mall != null) {
            	baseBar.setVisibility(View.VISIBLE);
                mDrawerListHours.setText(ParamUtil.getSafeString(mall.getHoursToday()));
                Address address = mall.getAddress();
                if (ParamUtil.checkObject(address)) {
                    String zipCode = address.getZipCode();
                    if (ParamUtil.checkString(zipCode)) {
                        // Keeps the first five characters, e.g. "12345-6789" becomes "12345"; a
                        // code shorter than five characters makes substring throw.
                        zipCode = zipCode.substring(0, 5);
                        ApiWeather apiWeather = new ApiWeather(this);
                        // The request completes asynchronously through DrawerWeatherCallback,
                        // which fills the weather text and image; a failed request leaves them
                        // unchanged.
                        apiWeather.getCurrentConditions(zipCode, mDrawerWeatherCallback);                      
                    }
                }
                mDrawerListWeatherBlock.setVisibility(View.VISIBLE);
            } else {
            	baseBar.setVisibility(View.VISIBLE);
                mDrawerListWeatherBlock.setVisibility(View.GONE);
            }
            mDealsValue = (TextView) findViewById(R.id.deals_value);
            mStoresValue = (TextView) findViewById(R.id.stores_value);
            updateMyThingsBar();
            mSimonTitleHeader = (RelativeLayout) mCompleteLayout.findViewById(R.id.simon_title_bar_layout);
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
            mDrawerListFrame = findViewById(R.id.left_drawer);
            mDrawerList = (ListView) findViewById(R.id.left_drawer_lv);
            
            if (mSimonTitleHeader != null) {
            	Display display = getWindowManager().getDefaultDisplay(); 
            	int widthSpec = View.MeasureSpec.makeMeasureSpec(display.getWidth(), View.MeasureSpec.EXACTLY);
            	int heightSpec = View.MeasureSpec.makeMeasureSpec(display.getHeight(), View.MeasureSpec.EXACTLY);
            	// Measures the whole tree against the display size before layout so the title
            	// bar's measured height is available at this point.
            	mCompleteLayout.measure(widthSpec, heightSpec);
            	
            	// The drawer frame height is the measured root height minus the title bar and
            	// status bar, e.g. 1200 - (100 + 50) = 1050 px.
            	mDrawerListFrame.getLayoutParams().height = (mCompleteLayout.getMeasuredHeight() - (mSimonTitleHeader.getMeasuredHeight() + getStatusBarHeight()));
            	
            	if (mall != null) 
            	{
            		// With a mall, the list is 70 px shorter than the frame, e.g. 1050 - 70 = 980;
            		// without a mall it matches the frame.
            		mDrawerList.getLayoutParams().height = (mCompleteLayout.getMeasuredHeight() - (mSimonTitleHeader.getMeasuredHeight() + getStatusBarHeight())) - 70;
				}
            	else
            	{
            		mDrawerList.getLayoutParams().height = (mCompleteLayout.getMeasuredHeight() - (mSimonTitleHeader.getMeasuredHeight() + getStatusBarHeight()));
            	}
            }
            boolean hasMall = false;
            Mall lMall = getMall(false);
            if (lMall != null) {
                hasMall = true;
            }
            // The adapter's entries depend on whether a mall exists; refreshDrawerList later
            // updates them using the same test.
            mDrawerAdapter = new DrawerAdapter(this, hasMall);
            mDrawerList.setAdapter(mDrawerAdapter);
            mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String drawerName = (String)mDrawerAdapter.getItem(position);
                    if (ParamUtil.checkString(drawerName)) {
                        // Passes the tapped label along with the current screen's label id; on
                        // this branch the drawer stays open after a tap.
                        DrawerUtil.launchActivity(BaseActivity.this, drawerName, mDrawerResourceId);
                        mDrawerList.setItemChecked(position, true);
                    }
                }
            });
            mDrawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
	            public void onDrawerSlide(View drawerView, float slideOffset) {
	                super.onDrawerSlide(drawerView, slideOffset);
	            }
	            public void onDrawerOpened(View drawerView) {
	                super.onDrawerOpened(drawerView);
	            }
	            public void onDrawerClosed(View drawerView) {
	                super.onDrawerClosed(drawerView);
	            }
	            public void onDrawerStateChanged(int newState) {
	                super.onDrawerStateChanged(newState);
	            }
	        });
        } else {
    		mCompleteLayout = (DrawerLayout) getLayoutInflater().inflate(R.layout.base_activity, null);
    		mActivityFrame = (FrameLayout) mCompleteLayout.findViewById(R.id.activity_frame);
            getLayoutInflater().inflate(layoutResID, mActivityFrame, true);
            super.setContentView(mCompleteLayout);
            mSimonTitleHeader = (RelativeLayout) mCompleteLayout.findViewById(R.id.simon_title_bar_layout);
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
            // On this branch the list itself is the drawer child, so it is sized and closed
            // directly.
            mDrawerList = (ListView) findViewById(R.id.left_drawer);
            
            if (mSimonTitleHeader != null) {
            	Display display = getWindowManager().getDefaultDisplay(); 
            	int widthSpec = View.MeasureSpec.makeMeasureSpec(display.getWidth(), View.MeasureSpec.EXACTLY);
            	int heightSpec = View.MeasureSpec.makeMeasureSpec(display.getHeight(), View.MeasureSpec.EXACTLY);
            	mCompleteLayout.measure(widthSpec, heightSpec);
            	mDrawerList.getLayoutParams().height = (mCompleteLayout.getMeasuredHeight() - (mSimonTitleHeader.getMeasuredHeight() + getStatusBarHeight()));
            	// The drawer width is three quarters of the measured root width, e.g. 1080 * 0.75
            	// = 810 px, truncated by the int cast.
            	mDrawerList.getLayoutParams().width = (int) (mCompleteLayout.getMeasuredWidth() * 0.75);
            }
            boolean hasMall = false;
            Mall lMall = getMall(false);
            if (lMall != null) {
                hasMall = true;
            }
            mDrawerAdapter = new DrawerAdapter(this, hasMall);
            mDrawerList.setAdapter(mDrawerAdapter);
            mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String drawerName = (String)mDrawerAdapter.getItem(position);
                    if (ParamUtil.checkString(drawerName)) {
                        DrawerUtil.launchActivity(BaseActivity.this, drawerName, mDrawerResourceId);
                        mDrawerList.setItemChecked(position, true);
                        // Closes the drawer after a tap, unlike the tablet handler.
                        mDrawerLayout.closeDrawer(mDrawerList);
                    }
                }
            });
            mDrawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
	            public void onDrawerSlide(View drawerView, float slideOffset) {
	                super.onDrawerSlide(drawerView, slideOffset);
	            }
	            public void onDrawerOpened(View drawerView) {
	                super.onDrawerOpened(drawerView);
	            }
	            public void onDrawerClosed(View drawerView) {
	                super.onDrawerClosed(drawerView);
	            }
	            public void onDrawerStateChanged(int newState) {
	                super.onDrawerStateChanged(newState);
	            }
	        });
        }
    }
    
    /**
     * Uses the quiet getMall so rebuilding the list never opens mall selection or an error
     * message. Needs mDrawerAdapter, which exists only after setContentView.
     */
    private void refreshDrawerList() {
        boolean enableMall = false;
        Mall lMall = getMall(false);
        if (lMall != null) {
            enableMall = true;
        }
        mDrawerAdapter.updateDrawerList(enableMall);
    }

    @SuppressLint("RtlHardcoded") 
    public void drawerToggle(View view) {
        if (mDrawerLayout.isDrawerOpen(Gravity.BOTTOM | Gravity.RIGHT)) {
            mDrawerLayout.closeDrawers();
        } else {
            mDrawerLayout.openDrawer(Gravity.BOTTOM | Gravity.RIGHT);
        }
    }
    
    public void closeDrawers()
    {
    	mDrawerLayout.closeDrawers();
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns it in pixels, or 0
     * when getIdentifier finds no such resource.
     */
    public int getStatusBarHeight() { 
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    
    @Override
    public void onStart() {
        super.onStart();
        FlurryUtil.startSession(this);
    }
    
    @Override
    public void onStop() {
        // The analytics session ends before super.onStop, the reverse of the order used in
        // onStart.
        FlurryUtil.endSession(this);
        super.onStop();
    }
    
    public void onMyScreen(View view) {
    	MyActivity.show(this);
    }
    
    /**
     * Screens that work without a chosen mall override this to return false, which stops getMall
     * from opening mall selection.
     */
    public boolean requiresMall() {
    	return true;
    }
    
    /**
     * Errors are ignored, leaving the weather views as they were; on success the image and the
     * temperature are each updated only when their values are present.
     */
    private class DrawerWeatherCallback implements retrofit.Callback<Weather> {

        @Override
        public void failure(RetrofitError error) {}

        @Override
        public void success(Weather weather, Response response) {
            Condition condition = ApiWeather.getCondition(weather);
            if (ParamUtil.checkObject(condition)) {
                String conditionCode = condition.getCode();
                String conditionTemp = condition.getTemp();
                if (ParamUtil.checkString(conditionCode)) {
                    String imageFile = ApiWeather.getImageFromCode(conditionCode);
                    if (ParamUtil.checkString(imageFile)) {
                        // Resolves the image name to a drawable in the app package; an unknown
                        // name yields 0, and setBackgroundResource(0) removes the background.
                        int resID = getResources().getIdentifier(imageFile , "drawable", "com.norvino.app.simonmalls");
                        mDrawerListWeatherImage.setBackgroundResource(resID);
                    }
                }
                if (ParamUtil.checkString(conditionTemp)) {
                    // Appends a degree sign and F, so "72" shows as "72°F".
                    mDrawerListWeatherText.setText(conditionTemp + "\u00B0F");
                }
            }
        }
        
    }
}
