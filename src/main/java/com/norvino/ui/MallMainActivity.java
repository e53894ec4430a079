/*
 * Shows the home screen of the selected mall: title logo, weather, today's hours, a three-page
 * hero pager and a horizontal strip of mall content loaded from the network. onResume rebuilds the
 * whole layout each time and picks one of two paths from the device_type string resource. The
 * tablet path fetches content into mContents for ContentAdapter and tenants into mTenants. Tapping
 * a card opens a modal detail panel over a shade, and a long press drags it onto the base bar;
 * either route can add the item to my items and its brand's stores. The phone path calls loadView,
 * whose contentCallback hands the array to processContent.
 */
package com.norvino.ui;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvino.app.simonmalls.R;
import com.norvino.network.ApiContent;
import com.norvino.network.ApiContent.ContentFilter;
import com.norvino.network.ApiTenant;
import com.norvino.network.CachedImageDownloader;
import com.norvino.network.ErrorProcessor;
import com.norvino.network.json.Content;
import com.norvino.network.json.ContentLocation;
import com.norvino.network.json.Location;
import com.norvino.network.json.Mall;
import com.norvino.network.json.Tenant;
import com.norvino.network.json.Weather;
import com.norvino.ui.adapter.ContentRecyclerAdapter;
import com.norvino.ui.util.FlurryUtil;
import com.norvino.ui.util.TenantUtil;
import com.norvino.ui.viewholder.ProgressBarViewHolder;
import com.norvino.util.Item;
import com.norvino.util.Store;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static com.norvino.network.NetUtil.DateToString;
import static com.norvino.util.ParamUtil.checkArray;
import static com.norvino.util.ParamUtil.checkList;
import static com.norvino.util.ParamUtil.checkObject;
import static com.norvino.util.ParamUtil.checkString;
import static com.norvino.util.ParamUtil.getSafeString;

/**
 * Each lifecycle pass reads the mall again through getMall, so the screen always reflects the mall
 * selected at resume time rather than at creation.
 */
public class MallMainActivity extends BaseActivity
{
    private static final String TAG = "MallMainActivity";

    // Fields
    private Mall mMall;
    private Integer mLocationFilter = null;

    // ViewHolder
    private ViewHolder mVH;

    // Callbacks
    private Callback mWeatherCallback = new WeatherCallback();
    /**
     * Tablet-only content callback; it replaces mContents and refreshes mContentAdapter, unlike
     * contentCallback further down, which the phone path uses.
     */
    private Callback mContentCallback = new ContentCallback();
    /**
     * Backing list of ContentAdapter. It is swapped for a new list rather than mutated, and the
     * adapter reads the field on every call, so a swap must be followed by notifyDataSetChanged.
     */
    private List<Content> mContents = new ArrayList<>();
    /**
     * Fills mTenants, which addDetailItem searches to turn a saved item into its stores.
     */
    private Callback mTenantsCallback = new TenantsCallback();

    // Others
    private Content[] mContent; 			// Last content shown, reused on resume
    private ContentActivity.ContentType mContentType;
    /**
     * Rebuilt on every onResume because setContentView replaces the view tree there.
     */
    private ViewPager mViewPager;

    /**
     * Only looked up in the tablet branch of onResume, so the two handlers below need that branch
     * to have run.
     */
    private View helpView;
    /**
     * The single View parameter is the shape Android requires for a handler named in a layout's
     * onClick attribute.
     */
    public void onHelp(View v)
    {
        helpView.setVisibility(View.VISIBLE);
    }
    public void hideHelp(View v)
    {
        // INVISIBLE rather than GONE keeps the help overlay's space in the layout.
        helpView.setVisibility(View.INVISIBLE);
    }


    /**
     * Passes FLAG_ACTIVITY_CLEAR_TOP to BaseActivity.show, so an instance already in the task is
     * brought forward with the activities above it finished instead of a second copy being
     * stacked.
     */
    public static void show(Context context)
    {
        BaseActivity.show(context, MallMainActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /**
     * Orientation is requested before super.onCreate, and no layout is set here; onResume calls
     * setContentView on every resume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Set orientation based on device
        if (getResources().getBoolean(R.bool.portrait_only))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        super.onCreate(savedInstanceState);
    }


    // Tablet dialogs
    private TextView mNoContent;
    /**
     * Overlay shown after onResume cleared saved stores and items because the mall changed since
     * the last visit.
     */
    private View mClearDialog;
    /**
     * Overlay shown after onResume removed saved items whose expiry time had passed.
     */
    private View mExpiredDialog;

    // Hides the dialog shown when my items were cleared after the mall changed
    public void onClearDialogOk(View v) {
        // The base bar was hidden while the dialog was up; it only comes back when a mall is
        // loaded.
        mClearDialog.setVisibility(View.GONE);
        if (mMall != null)
            mBaseBar.setVisibility(View.VISIBLE);
    }

    // Checks to see if the screen is XLarge
    public static boolean isXLargeScreen(Context context) {
        // The mask keeps only the size bits of screenLayout. For a large tablet the size value is
        // SCREENLAYOUT_SIZE_LARGE (3), which is below XLARGE (4), so this returns false.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Smaller screens return at once; xlarge screens fall through to the end, so the method
        // does nothing past the super call either way.
        if(!isXLargeScreen(getApplicationContext()))
            return;

        // No action on configuration change

    }

    // Hides the dialog shown when expired items were removed
    public void onExpiredDialogOk(View v)
    {
        // Mirrors onClearDialogOk: hides the expired notice and restores the base bar only when a
        // mall is loaded.
        mExpiredDialog.setVisibility(View.GONE);

        if (mMall != null)
            mBaseBar.setVisibility(View.VISIBLE);

    }

    @Override
    public void onResume()
    {

        // Everything below runs on every resume, including both content requests, so returning
        // from another screen refetches the data.
        super.onResume();

        // Date info for various filters
        mNow = new Date();
        // One year in milliseconds is 365 × 24 × 60 × 60 × 1000 = 31,536,000,000. The L suffixes
        // keep the product in long arithmetic; in int it would overflow past 2,147,483,647.
        // buildSubtitle uses the result to decide whether an end date is near enough to show.
        mYearFromNow = new Date(mNow.getTime() + 365L * 24L * 60L * 60L * 1000L);

        // onResume stores mMall here; the button handlers further down read mMall without a null
        // check.
        mMall = getMall();

        // The same resource check chooses between the tablet and phone paths in ViewHolder and
        // processContent as well.
        if (getResources().getString(R.string.device_type).equalsIgnoreCase("TABLET"))
        {

            // The whole tablet build, including both network requests, runs only when a mall is
            // selected. Without one, getMall has sent the user to the mall list and the base bar and
            // dialog setup below is skipped.
            if(checkObject(mMall))
            {
                // Replaces the view tree, so every findViewById call and listener below must run
                // after this line.
                setContentView(R.layout.mall_main);

                mViewPager = (ViewPager) findViewById(R.id.pager);
                // A fresh adapter on each resume; FragmentStatePagerAdapter asks getItem for each
                // page as it is needed.
                mViewPager.setAdapter(new HeroFragmentPagerAdapter(getSupportFragmentManager()));
                mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
                {
                    @Override
                    public void onPageSelected(int position)
                    {
                        // Maps the page index to the dot image: page 0 → dots_1, 1 → dots_2, 2 →
                        // dots_3. Any other index leaves the dots unchanged, which matches
                        // getCount returning 3.
                        switch (position)
                        {

                            case 0:
                                mDots.setImageResource(R.drawable.dots_1);
                                break;

                            case 1:
                                mDots.setImageResource(R.drawable.dots_2);
                                break;

                            case 2:
                                mDots.setImageResource(R.drawable.dots_3);
                                break;
                        }
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset,
                                               int positionOffsetPixels)
                    {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state)
                    {
                    }
                });


                // The ViewHolder.
                mVH = new ViewHolder();

                // Shade
                mShade = findViewById(R.id.shade);
                // Touching the shade closes the detail modal; see ShadeTouchListener.
                mShade.setOnTouchListener(new ShadeTouchListener());

                // Detail
                mDetail = findViewById(R.id.detail);
                // The detail panel swallows its own touches so a tap on it does not reach views
                // beneath it.
                mDetail.setOnTouchListener(new DetailTouchListener());

                mDetailImage = (ImageView) findViewById(R.id.detail_image);


                // If the Tablet is in "Large" Size mode, reduce image.

                if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
                {
                    // Sizes are raw pixel values: 110 wide and 125 high. requestLayout is needed
                    // because changing LayoutParams fields in place does not trigger a new layout
                    // pass.
                    mDetailImage.getLayoutParams().width = 110; // Set it to 110
                    // width
                    mDetailImage.getLayoutParams().height = 125; // Set it to 125
                    // height
                    mDetailImage.requestLayout();
                }

                helpView = findViewById(R.id.newHelp);

                mDetailTitle = (TextView) findViewById(R.id.detail_title);
                mDetailSubtitle = (TextView) findViewById(R.id.detail_subtitle);

                mDetailDescription = (TextView) findViewById(R.id.detail_description);
                // The base bar is the drop target for the drag started in
                // ContentViewHolder.onLongClick.
                findViewById(R.id.base_bar).setOnDragListener(new ItemDragListener());

                mDetailOnlyAt = findViewById(R.id.only_at);
                mDetailOnlyAtStore = (TextView) findViewById(R.id.only_at_store);

                mMyItemsButton = (Button) findViewById(R.id.my_item_buttons);

                mDots = (ImageView) findViewById(R.id.dots);

                init(null);

                // Weather
                List<Weather> weatherList = mMall.getWeatherData();

                final ImageView weatherImage = (ImageView) findViewById(R.id.weather_image);
                final TextView weatherTextview = (TextView) findViewById(R.id.weather_textview);

                // Only the first weather entry is used; an empty or missing list leaves the
                // weather views as the layout defines them.
                if (checkObject(weatherList) && weatherList.size() != 0)
                {
                    String iconName = weatherList.get(0).getIcon();
                    String temperature = weatherList.get(0).getForecasttemp();
                    if (checkString(iconName))
                    {
                        // getIdentifier returns 0 when no drawable has the icon name, and a
                        // resource id of 0 clears the background instead of failing.
                        weatherImage.setBackgroundResource(getResources().getIdentifier(iconName, "drawable", "com.norvino.app.simonmalls"));
                        // Tints the weather image white through a color filter.
                        weatherImage.setColorFilter(Color.parseColor("#FFFFFF"));
                        CachedImageDownloader.load(this, weatherImage).defaultImage(android.R.color.white).execute(iconName);
                    }
                    if (checkString(temperature))
                    {
                        // Appends the degree sign and F to the forecast temperature text as
                        // received.
                        weatherTextview.setText(temperature + "\u00B0F");
                    }
                }

                // Hours

                TextView hoursTextView = (TextView) findViewById(R.id.property_hours_textview);
                // getSafeString guards the hours text before it is set on the view.
                hoursTextView.setText(getSafeString(mMall.getHoursToday()));

                // Content
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                RecyclerView recyclerView = (RecyclerView) findViewById(R.id.contents);
                // The card count changes when the content answer arrives, so the list is not
                // marked fixed-size.
                recyclerView.setHasFixedSize(false);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                recyclerView.setLayoutManager(layoutManager);

                // The adapter reads mContents, which stays empty until ContentCallback succeeds.
                mContentAdapter = new ContentAdapter();
                recyclerView.setAdapter(mContentAdapter);

                ApiContent contentApi = new ApiContent(this);
                // Both requests below hide the progress bar in their own callbacks, so it goes
                // away when either one answers.
                mVH.showProgressBar();
                final ContentFilter filter = new ApiContent.ContentFilter();
                filter.setExpireDate(DateToString());
                // The filter carries an expire date from DateToString; results arrive in
                // mContentCallback.
                contentApi.getContentByMallId(mMall.getMallId(), true, true, true, true, filter, mContentCallback);

                mVH.showProgressBar();
                ApiTenant tenantApi = new ApiTenant(this);
                // The answer fills mTenants. Until it arrives, addDetailItem finds no tenant for a
                // branded item.
                tenantApi.getTenant(mMall.getMallId(), null, null, null, mTenantsCallback);
            }
            else
            {
                // Without a mall nothing else in the tablet branch runs, since the code below
                // reads mMall.
                return;
            }

            // Base Bar
            mBaseBar = findViewById(R.id.base_bar);

            // Both dialogs are checked for null because the current layout may not contain them;
            // their listeners keep touches from passing through.
            mClearDialog = findViewById(R.id.clear_dialog);
            if (mClearDialog != null)
            {
                mClearDialog.setOnTouchListener(new DialogTouchListener());
            }

            //Expired Content
            mExpiredDialog = findViewById(R.id.expired_dialog);
            if (mExpiredDialog != null)
            {
                mExpiredDialog.setOnTouchListener(new DialogTouchListener());
            }

            // Handle Reset of items based on mall_id
            SharedPreferences prefs = getSharedPreferences("tablet", Context.MODE_PRIVATE);
            // -1 is the value on first run, when nothing has been saved yet. It never equals a
            // real mall id, so the first visit takes the "different mall" path and records the id.
            int lastMallId = prefs.getInt("last_mall_id", -1);

            if(checkObject(lastMallId))
            {
                // Example: last visit was mall 12, now mall 40. Saved stores and items are cleared
                // (with the dialog shown) only if either list is non-empty, and then 40 is saved
                // as the new last mall.
                if (lastMallId != mMall.getMallId()) // If not Equal it means
                {
                    // This is a different
                    // mall

                    // Hide the base bar while the clear dialog is shown

                    if (mMyStores.size() != 0 || mMyItems.size() != 0)
                    {
                        // The base bar is hidden while the clear dialog covers the screen;
                        // onClearDialogOk restores it.
                        mBaseBar.setVisibility(View.GONE);
                        mClearDialog.setVisibility(View.VISIBLE);
                        // If the last mall id is different and we have things in our stores/bags, clear them
                        mMyStores.clear(this);
                        // Items and stores are cleared through calls that take this activity as an
                        // argument, which the item-add and item-remove calls elsewhere in this
                        // class also pass.
                        mMyItems.clear(this);
                    }

                    // Update the last mall
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putInt("last_mall_id", mMall.getMallId());
                    // commit writes synchronously and returns whether the write succeeded; the
                    // result is ignored here.
                    edit.commit();

                } else if (lastMallId == mMall.getMallId())
                {
                    // Check my items for expiration date against the
                    // current time

                    boolean itemWasDeleted = false;
                    // Iterating from the end means removing an entry cannot shift entries that
                    // have not been visited yet.
                    for (int i = mMyItems.size() - 1; i >= 0; i--)
                    {
                        Item tItem = mMyItems.get(i);

                        Long itemExpires = tItem.getExpires();
                        // -1 marks an item with no expiry, matching the value onBindViewHolder
                        // stores when the expire date does not parse. Example: expires 1,000 ms
                        // and now 2,000 ms means the item is removed; expires -1 means it is
                        // always kept.
                        if (itemExpires != -1 && itemExpires <= mNow.getTime())
                        {
                            // Delete out items

                            mMyItems.remove(tItem, this);
                            // One flag covers any number of removals, so the dialog is shown once.
                            itemWasDeleted = true;
                        }
                    }

                    if (itemWasDeleted)
                    {
                        // Hide the my things bar while the expired dialog is shown
                        mBaseBar.setVisibility(View.GONE);

                        // Only visible if expired items were removed
                        mExpiredDialog.setVisibility(View.VISIBLE);

                    }
                }
            }
            // Counters are set after the clear and expiry passes above, so they show the lists as
            // they stand now.
            mDealsValue.setText(Integer.toString(mMyItems.size()));
            mStoresValue.setText(Integer.toString(mMyStores.size()));

            // Title Image
            ImageView titleView = (ImageView) findViewById(R.id.iv_mall_title);
            String logo = mMall.getLargeLogoPng();
            // No logo leaves the title view empty instead of starting a download.
            if (checkString(logo))
            {
                CachedImageDownloader.load(this, titleView).defaultImage(android.R.color.transparent).execute(logo);
            }
        }
        else
        {
            // Phone path. It does not return early when no mall is set; loadView does its own mall
            // check.
            setContentView(R.layout.mall_main);

            mViewPager = (ViewPager) findViewById(R.id.pager);
            mViewPager.setAdapter(new HeroFragmentPagerAdapter(getSupportFragmentManager()));
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
                @Override
                public void onPageSelected(int position)
                {
                    switch (position)
                    {

                        case 0:
                            mDots.setImageResource(R.drawable.dots_1);
                            break;

                        case 1:
                            mDots.setImageResource(R.drawable.dots_2);
                            break;

                        case 2:
                            mDots.setImageResource(R.drawable.dots_3);
                            break;
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels)
                {
                }

                @Override
                public void onPageScrollStateChanged(int state)
                {
                }
            });

            // The VH.
            mVH = new ViewHolder();

            // The ViewHolder must be built first, because loadView resets and fills its views.
            loadView();

            mDots = (ImageView) findViewById(R.id.dots);
            // mContent is cleared in onNewIntent; processContent is called here only when the
            // field still holds an array.
            if(checkObject(mContent))
                processContent(mContent);
        }
    }


    /**
     * setIntent makes getIntent return the new intent, and clearing mContent stops onResume from
     * redrawing the previous content.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        mContent = null;
        setIntent(intent);
    }

    /**
     * Phone loader: clears the cached views, then fills logo, weather and hours from the mall, and
     * requests content that arrives in contentCallback.
     */
    private void loadView()
    {
        // Clearing first stops a previous mall's logo, weather or hours from showing while the new
        // data loads.
        mVH.reset();

        mMall = getMall();

        if (checkObject(mMall))
        {
            init(null);

            // Title Logo
            String logo = mMall.getLargeLogoPng();

            if (checkString(logo))
            {
                CachedImageDownloader.load(this, mVH.titleView).defaultImage(android.R.color.transparent).execute(logo);
            }


            // Weather
            ImageView weatherImage = (ImageView) findViewById(R.id.weather_image);
            TextView weatherTextview = (TextView) findViewById(R.id.weather_textview);

            List<Weather> weatherList = mMall.getWeatherData();
            if (checkObject(weatherList) && weatherList.size() != 0)
            {
                final String iconName = weatherList.get(0).getIcon();
                final String temperature = weatherList.get(0).getForecasttemp();
                if (checkString(iconName))
                {

                    // Same drawable lookup as the tablet branch, but without the white tint and
                    // with a transparent default image.
                    weatherImage.setBackgroundResource(getResources().getIdentifier(iconName, "drawable", "com.norvino.app.simonmalls"));
                    CachedImageDownloader.load(this, weatherImage).defaultImage(android.R.color.transparent).execute(iconName);
                }
                if (checkString(temperature))
                {
                    weatherTextview.setText(temperature + "\u00B0F");
                }
            }


            // Hours
            mVH.mallHours.setText(getSafeString(mMall.getHoursToday()));

            // Content
            ApiContent contentApi = new ApiContent(this);

            final ContentFilter filter = new ApiContent.ContentFilter();
            filter.setExpireDate(DateToString());
            // contentCallback, not mContentCallback: the phone path shows content through
            // processContent rather than ContentAdapter.
            contentApi.getContentByMallId(mMall.getMallId(), true, true, true, true, filter, contentCallback);
        }
    }
    /**
     * Reloads only the title logo through mVHOC, whose holder keeps just the title view.
     */
    private void loadViewOC()
    {
        mVHOC.reset();

        mMall = getMall();

        if (checkObject(mMall))
        {
            init(null);

            // Title Logo
            String logo = mMall.getLargeLogoPng();

            if (checkString(logo))
            {
                CachedImageDownloader.load(this, mVHOC.titleView).defaultImage(android.R.color.transparent).execute(logo);
            }
        }
    }
    /**
     * Tablet builds one card view per item into the gallery by hand; phone hands the whole array
     * to a ContentRecyclerAdapter.
     */
    private void processContent(Content[] content)
    {
        if (getResources().getString(R.string.device_type).equalsIgnoreCase("TABLET"))
        {
            if (checkArray(content))
            {
                // Only show a given maximum of galleries so we can create our
                // UI
                if (content.length > 10)
                    content = Arrays.copyOfRange(content, 0, 10);

                // Stores the array after it has been cut to at most 10 entries. Example: 14 items
                // keep indices 0 through 9 only.
                mContent = content;

                // Items without a non-blank first image add no card at all, so fewer than ten
                // cards can appear.
                for (Content c : content)
                {
                    // Create Layout to add
                    final RelativeLayout frameLayout = new RelativeLayout(this);
                    final LinearLayout descriptionFrame = new LinearLayout(this);
                    final ImageView image = new ImageView(this);
                    TextView title = new TextView(this);
                    TextView description = new TextView(this);

                    // Create LayoutParams for second LinearLayout
                    LinearLayout.LayoutParams paramsMain = new LinearLayout.LayoutParams(350,
                            400);
                    // Each card is 350 by 400 pixels with a 10-pixel margin left and right and 20
                    // top and bottom.
                    paramsMain.setMargins(10, 20, 10, 20);

                    // Full-width, 150-pixel caption band pinned to the bottom of the card over the
                    // image.
                    RelativeLayout.LayoutParams paramsDescriptionLinearLayout = new RelativeLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, 150);
                    paramsDescriptionLinearLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                    // Widget Appearance modifications and layout
                    descriptionFrame.setBackgroundColor(Color.parseColor("#BF000000"));
                    // Vertical, so the title stacks above the location and date line.
                    descriptionFrame.setOrientation(LinearLayout.VERTICAL);

                    descriptionFrame.setClickable(false);	// necessary for preventing click interception
                    if (checkList(c.getImages()))
                    {
                        final String imageUrl = c.getImages().get(0);

                        if (checkString(imageUrl))
                        {
                            RelativeLayout.LayoutParams paramsImage = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

                            // Downloads are scaled to the card's 350 by 400 size; the transparent
                            // default keeps the card plain until the image loads or if it fails.
                            CachedImageDownloader.load(this, image).scaleDownloadedImage(350, 400).defaultImage(
                                    android.R.color.transparent).execute(imageUrl);

                            image.setClickable(false);	// necessary for preventing click interception

                            frameLayout.addView(image, paramsImage);


                            if (checkString(c.getTitle()))
                            {
                                title.setText(c.getTitle());
                                title.setGravity(Gravity.CENTER);
                                title.setTextColor(getResources().getColor(R.color.White));
                                title.setTextSize(12.0F);
                                title.setPadding(20, 20, 20, 10);

                                title.setClickable(false);	// necessary for preventing click interception

                                // Index 0 keeps the title first; the description is added at index
                                // 1.
                                descriptionFrame.addView(title, 0); // Adds the title
                            }

                            StringBuffer descriptionBuffer = new StringBuffer();
                            // The description line is only built when the first location has a
                            // non-blank name; otherwise the band shows just the title.
                            if (checkObject(c.getLocations()) && checkList(c.getLocations()) && checkString((c.getLocations().get(0)).getLocationName()))
                            {
                                // Location name found

                                descriptionBuffer.append(c.getLocations().get(0).getLocationName());

                                // Expires
                                if (checkString(c.getExpireDate()))
                                {
                                    // The expire date is read as a local date-time with no zone,
                                    // using the default locale and time zone.
                                    DateFormat expireDateFormat = new SimpleDateFormat(
                                            "yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

                                    Date expireDate = null;
                                    try
                                    {
                                        // A parse failure leaves expireDate null, so the " - ends"
                                        // part is left off and the location name stands alone.
                                        expireDate = expireDateFormat.parse(c.getExpireDate());
                                    }
                                    catch (ParseException e)
                                    {
                                        // Do Nothing
                                    }


                                    if (expireDate != null)
                                    {
                                        DateFormat dateFormat = new SimpleDateFormat("MM/dd",
                                                Locale.getDefault());

                                        descriptionBuffer.append(" - ends ");
                                        // The end date is shown as month and day only, in the
                                        // format MM/dd.
                                        descriptionBuffer.append(dateFormat.format(expireDate));
                                    }
                                }

                                description.setText(descriptionBuffer.toString());
                                description.setGravity(Gravity.CENTER);
                                description.setTextColor(getResources().getColor(R.color.White));
                                description.setTextSize(8.0F);
                                description.setPadding(20, 0, 20, 20);

                                description.setClickable(false);	// necessary for preventing click interception

                                descriptionFrame.addView(description, 1); // Adds the text only if the location is filled in
                            }

                            frameLayout.addView(descriptionFrame, paramsDescriptionLinearLayout);

                            // The Content is stored as the view's tag, and the click handler reads
                            // it back from the clicked view.
                            frameLayout.setTag(c);
                            frameLayout.setClickable(true);
                            frameLayout.setOnClickListener(new View.OnClickListener()
                            {

                                @Override
                                public void onClick(View v)
                                {
                                    Content content = (Content) v.getTag();
                                    // Every card opens the details screen as DEALS, whatever the
                                    // item's own type.
                                    ContentDetailsActivity.show(MallMainActivity.this, content, ContentActivity.ContentType.DEALS);
                                }

                            });
                            // Cards are added in array order, so the gallery keeps the order of
                            // the server's answer.
                            mVH.contentGallery.addView(frameLayout, paramsMain);
                        }
                    }



                }


            }
        }
        else
        {
            if (checkArray(content))
            {
                // Phone path: a horizontal list whose adapter is replaced with a new one on each
                // call.
                mVH.contentRecycler.setHasFixedSize(false);
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

                mVH.contentRecycler.setLayoutManager(layoutManager);
                mVH.contentRecyclerAdapter = new ContentRecyclerAdapter(MallMainActivity.this, content);


                mVH.contentRecycler.setAdapter(mVH.contentRecyclerAdapter);
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // The new list is not handed to mContentAdapter here; onResume rebuilds the views and
        // requests content again before the list is shown.
        mContents = new ArrayList<Content>();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Sends the MALL_MAIN analytics event on each start, including returns from other screens.
        FlurryUtil.submitFlurryEvent("MALL_MAIN");
    }



    @Override
    public void onStop()
    {


        super.onStop();
    }

    /** Button Handlers **/

    public void onHours(View v)
    {
        // The View parameter lets this method serve as a layout onClick handler, like the other
        // button handlers here.
        AboutMallActivity.show(this);
    }

    public void onPremiumCentersStoreListings(View v) {
        // The listing URL is a string resource formatted with the mall's PO id. Without that id
        // the tap does nothing. mMall must already be set by onResume.
        if(mMall.getPOId()!=null)
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.premium_centers_store_listings_url, mMall.getPOId()))));
    }

    public void onPremiumCentersSalesAndEvents(View v) {
        // Same pattern: the sales and events URL is formatted with the PO id, and nothing happens
        // without it.
        if(mMall.getPOId()!=null)
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.premium_centers_sales_events_url, mMall.getPOId()))));
    }

    public void onPremiumCentersHours(View v) {
        // Same pattern for the hours page.
        if(mMall.getPOId()!=null)
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.premium_centers_hours_url, mMall.getPOId()))));
    }

    public void onPremiumCentersInfo(View v) {
        // Same pattern for the info page.
        if(mMall.getPOId()!=null)
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.premium_centers_info_url, mMall.getPOId()))));
    }

    public void onAdBanner_PremiumCenter(View v) {
        // The VIP URL takes no mall value, so this handler works with any mall or with none.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.premium_centers_vip_url))));
    }

    @Override
    public void onBackPressed()
    {
        // Back first closes an open detail modal; only a second press leaves the screen.
        if (modalVisible)
            closeModal();
        else
        {
            super.onBackPressed();

            // After finishing through super, the mall chooser is started, so back from this screen
            // leads to picking a mall.
            startActivity(new Intent(this, ChangeMallActivity.class));
        }
    }

    public void onTapToClose(View v)
    {
        // Same close as back or a touch on the shade.
        closeModal();
    }

    public void onMapPin(View v)
    {
        MallMapActivity.show(this);
    }



    /** Handler Classes **/

    public class HeroFragmentPagerAdapter extends FragmentStatePagerAdapter
    {

        /**
         * Serves the three hero pages; the page index is the only input each fragment receives.
         */
        public HeroFragmentPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {

            // A new fragment per call, with its position passed in arguments so it survives
            // recreation by the FragmentManager.
            HeroFragment fragment = new HeroFragment();

            Bundle args = new Bundle();
            args.putInt("position", position);
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public int getCount()
        {
            // Fixed at three pages, matching the three dot images chosen in onPageSelected.
            return 3;
        }
    }


    /**
     * Tablet content strip. It holds no data of its own and reads the activity's mContents on
     * every call.
     */
    public class ContentAdapter extends RecyclerView.Adapter<ContentViewHolder>
    {

        public ContentAdapter()
        {
        }

        @Override
        public ContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View cardView = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_card, parent, false);
            return new ContentViewHolder(cardView);
        }

        @Override
        public int getItemCount()
        {
            // Empty until ContentCallback succeeds, and reset to empty in onPause.
            return mContents.size();
        }

        @Override
        public void onBindViewHolder(ContentViewHolder holder, int position)
        {
            // Builds the card text, picks the image and creates a fresh Item for this content; the
            // checked look depends on whether my items already contains that Item.
            Content content = mContents.get(position);

            String title = content.getTitle();
            String subTitle = buildSubtitle(content);

            String imageUrl = null;
            // Only the first image is used, and a blank URL counts as no image.
            if (content.getImages().size() != 0)
            {
                String possible = content.getImages().get(0);
                if (checkString(possible))
                {
                    imageUrl = possible;
                }
            }
            DateFormat expireDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

            Date expires = null;
            try
            {
                // A missing or malformed expire date leaves expires null and the Item gets -1,
                // which onResume treats as never expiring.
                expires = expireDateFormat.parse(content.getExpireDate());
            }
            catch (ParseException e)
            {
                // Do Nothing
            }

            long expireLong = -1;
            if (expires != null)
                expireLong = expires.getTime();


            holder.mContent = content;
            holder.mTitleText.setText(title);
            holder.mSubTitleText.setText(subTitle);

            // No image URL shows the type placeholder; loadBlank reads holder.mContent, which is
            // set just above.
            if (imageUrl != null)
                holder.loadImage(imageUrl);
            else
                holder.loadBlank();

            // The Item is rebuilt on each bind, so the contains check and later adds compare a new
            // object against the saved list.
            holder.mItem = new Item(content.getItemId(), content.getType(), imageUrl, title, subTitle, content.getBrandId(), expireLong,
                    content.getDescription());

            if (mMyItems.contains(holder.mItem))
            {
                // Already saved: the shade and check mark are shown; otherwise both are hidden so
                // a recycled card does not keep a previous item's mark.
                holder.mContentShade.setVisibility(View.VISIBLE);
                holder.mContentChecked.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.mContentShade.setVisibility(View.GONE);
                holder.mContentChecked.setVisibility(View.GONE);
            }

        }
    }

    /**
     * One card in the tablet strip. A tap opens the detail modal, a long press starts a drag to
     * the base bar; both read mContent and mItem from the last bind.
     */
    public class ContentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener
    {

        /**
         * Set in onBindViewHolder; the click handlers depend on it being current.
         */
        private Content mContent;
        private Item mItem;

        private View mContentShade;
        private View mContentChecked;

        private ImageView mImage;
        private TextView mTitleText;
        private TextView mSubTitleText;

        /**
         * Remembers this card's running download so the next bind can cancel it.
         */
        private CachedImageDownloader mCachedImageDownloader;

        ContentViewHolder(View itemView)
        {
            super(itemView);

            mContentShade = itemView.findViewById(R.id.content_shade);
            mContentChecked = itemView.findViewById(R.id.content_checked);

            mImage = (ImageView) itemView.findViewById(R.id.image);
            mTitleText = (TextView) itemView.findViewById(R.id.title);
            mSubTitleText = (TextView) itemView.findViewById(R.id.subtitle);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void loadImage(String imageUrl)
        {
            // Asks the previous download to cancel before a new one targets the same ImageView,
            // since recycled cards are rebound to other content.
            if (mCachedImageDownloader != null)
                mCachedImageDownloader.cancel(true);

            // Cleared first so the previous item's picture does not show while the new one loads.
            mImage.setImageResource(android.R.color.transparent);
            mCachedImageDownloader = new CachedImageDownloader(MallMainActivity.this, this.mImage);
            // Card images are scaled to 250 by 250.
            mCachedImageDownloader.scaleDownloadedImage(250, 250);
            mCachedImageDownloader.defaultImage(android.R.color.transparent);

            mCachedImageDownloader.execute(imageUrl);
        }

        /**
         * Placeholder by type: "event" and "news" get their own drawables, and every other type
         * gets the deal drawable.
         */
        public void loadBlank()
        {
            String contentType = mContent.getType();

            if (contentType.equals("event"))
            {
                mImage.setImageResource(R.drawable.content_event);
            }
            else if (contentType.equals("news"))
            {
                mImage.setImageResource(R.drawable.content_news);
            }
            else
            {
                mImage.setImageResource(R.drawable.content_deal);
            }
        }

        /**
         * Fills the shared detail panel from this card and shows it over the shade. mDetailItem is
         * what onMyItems later adds or removes.
         */
        @Override
        public void onClick(View view)
        {


            // Sets up the values of the header bar and change the button to reflect
            // appropriate actions
            modalVisible = true;
            mShade.setVisibility(View.VISIBLE);

            mDetailTitle.setText(mContent.getTitle());
            mDetailSubtitle.setText(buildSubtitle(mContent));

            // The detail panel acts on this Item, so the add and remove button works on the card
            // last opened.
            mDetailItem = mItem;

            // Add my items button will change to remove myitem depending on if you
            // have it in your view or not
            if (mMyItems.contains(mItem))
            {
                // The button label reflects the current state: remove when already saved, add
                // otherwise.
                mMyItemsButton.setText(getString(R.string.mall_main_remove_my_items));
            }
            else
            {
                mMyItemsButton.setText(getString(R.string.mall_main_add_my_items));
            }

            if (mContent.getImages().size() != 0)
            {
                String imageUrl = mContent.getImages().get(0);
                if (checkString(imageUrl))
                {
                    mDetailImage.setImageResource(android.R.color.transparent);
                    // Detail images are scaled to 150 by 150, smaller than the 250 by 250 card
                    // images.
                    CachedImageDownloader imageDownloader = new CachedImageDownloader(MallMainActivity.this, mDetailImage).scaleDownloadedImage(150, 150);
                    imageDownloader.defaultImage(android.R.color.transparent);
                    imageDownloader.execute(imageUrl);
                }
                else
                {
                    // A blank first image falls back to the type placeholder, the same choice
                    // loadBlank makes for the card.
                    String contentType = mContent.getType();

                    if (contentType.equals("event"))
                    {
                        mDetailImage.setImageResource(R.drawable.content_event);
                    }
                    else if (contentType.equals("news"))
                    {
                        mDetailImage.setImageResource(R.drawable.content_news);
                    }
                    else
                    {
                        mDetailImage.setImageResource(R.drawable.content_deal);
                    }
                }
            }
            else
            {
                String contentType = mContent.getType();

                if (contentType.equals("event"))
                {
                    mDetailImage.setImageResource(R.drawable.content_event);
                }
                else if (contentType.equals("news"))
                {
                    mDetailImage.setImageResource(R.drawable.content_news);
                }
                else
                {
                    mDetailImage.setImageResource(R.drawable.content_deal);
                }
            }
            // The description is shown as received, with no null guard.
            mDetailDescription.setText(mContent.getDescription());

            // An item without locations names no store. buildSubtitle does the same.
            String storeLocation = checkList(mContent.getLocations()) ? mContent.getLocations().get(0).getLocationName() : null;
            // The "only at" row shows only when the first location has a non-blank name.
            if (checkString(storeLocation))
            {
                // The store name is shown in upper case.
                mDetailOnlyAtStore.setText(storeLocation.toUpperCase());
                mDetailOnlyAt.setVisibility(View.VISIBLE);
            }
            else
            {
                mDetailOnlyAt.setVisibility(View.GONE);
            }

            // The shade was shown at the start of this method, so both become visible together.
            mDetail.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean onLongClick(View v)
        {
            // Returning true consumes the long press, so an item already saved starts no drag and
            // no click follows.
            if (mMyItems.contains(mItem))
            {
                // If in my items return True to the event, so that no drag will occur
                return true;
            }
            // ItemDragListener adds mDetailItem on drop, so it must point at the dragged card
            // before the drag starts.
            mDetailItem = mItem;

            // Implementation of the Drag and Drop on selected content element to my
            // items bar

            ClipData dragData = ClipData.newPlainText("", "");
            // The drag shadow is drawn from the card view itself.
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);

            // The card view is passed as local state, and flag 0 keeps the drag inside this app.
            v.startDrag(dragData, shadowBuilder, v, 0);

            return true;
        }

    }

    /**
     * Drop target on the base bar; a drop adds the item dragged last and refreshes both the bar
     * and the card marks.
     */
    class ItemDragListener implements View.OnDragListener
    {

        @Override
        public boolean onDrag(View v, DragEvent event)
        {
            switch (event.getAction())
            {
                case DragEvent.ACTION_DROP:
                    // Adds the item and, through addDetailItem, the matching stores, just like the
                    // add button in the detail panel.
                    addDetailItem();

                    // Update the My Things bar
                    updateMyThingsBar();

                    // Update the content gallery
                    mContentAdapter.notifyDataSetChanged();
                    break;
            }
            // Returning true for every event, including ACTION_DRAG_STARTED, tells the system this
            // view wants the rest of the drag's events.
            return true;
        }

    }

    /**
     * Holds the views the phone path fills. The tablet path sets its views through the inherited
     * process call, and reset is only reached from loadView, which only the phone branch calls.
     */
    private class ViewHolder extends ProgressBarViewHolder
    {

        // Footer
        private ImageView titleView;
        private LinearLayout contentGallery;
        private TextView weatherText;
        private ImageView weatherImage;
        private TextView mallHours;

        private RecyclerView contentRecycler;
        private LinearLayoutManager contentRecyclerLayoutManager;
        private ContentRecyclerAdapter contentRecyclerAdapter;


        private ViewHolder()
        {
            // Uses the same device_type check as onResume, so the holder matches the layout that
            // was just set.
            if (MallMainActivity.this.getResources().getString(R.string.device_type).equalsIgnoreCase("TABLET"))
            {
                process(MallMainActivity.this);
            }
            else {
                processPhone();
            }
        }

        /**
         * Must run after setContentView, because it looks the views up in the current layout;
         * onResume creates the holder right after setting the layout.
         */
        private void processPhone()
        {
            titleView = (ImageView) MallMainActivity.this.findViewById(R.id.iv_mall_title);
            mallHours = (TextView) MallMainActivity.this.findViewById(R.id.property_hours_textview);
            weatherImage = (ImageView) MallMainActivity.this.findViewById(R.id.weather_image);
            weatherText = (TextView) MallMainActivity.this.findViewById(R.id.weather_textview);
            contentRecycler = (RecyclerView) MallMainActivity.this.findViewById(R.id.ad_gallery_recyclerview);
        }

        /**
         * Clears the logo, weather and hours so stale values never show while new ones load.
         */
        private void reset()
        {
            titleView.setImageResource(android.R.color.transparent);
            weatherText.setText("");
            weatherImage.setImageResource(android.R.color.transparent);
            mallHours.setText("");

            if (MallMainActivity.this.getResources().getString(R.string.device_type).equalsIgnoreCase("TABLET"))
            {
                // The gallery only exists on tablet, so only there are its cards removed.
                contentGallery.removeAllViews();
            }
        }


    }

    /**
     * Single point that closes the modal; back, the shade, onTapToClose and onMyItems all close it
     * through here.
     */
    public void closeModal()
    {


        // Reset first so a back press after this leaves the screen.
        modalVisible = false;

        mDetail.setVisibility(View.GONE);
        mShade.setVisibility(View.GONE);
    }

    /**
     * Any touch on the shade closes the modal, and returning true stops the touch from reaching
     * anything beneath.
     */
    public class ShadeTouchListener implements View.OnTouchListener
    {

        @Override
        public boolean onTouch(View v, MotionEvent e)
        {
            closeModal();
            return true;
        }

    }

    /**
     * Returning true swallows touches that reach the panel itself, so they do not pass through to
     * the shade and close it.
     */
    public class DetailTouchListener implements View.OnTouchListener
    {
        public DetailTouchListener()
        {
        }

        @Override
        public boolean onTouch(View v, MotionEvent e)
        {
            return true;
        }
    }

    /**
     * Same swallowing for the clear and expired dialogs, so only their OK handlers dismiss them.
     */
    public class DialogTouchListener implements View.OnTouchListener
    {
        public DialogTouchListener()
        {
        }

        @Override
        public boolean onTouch(View v, MotionEvent e)
        {
            return true;
        }
    }

    /** Helper Methods **/

    private String buildSubtitle(Content content)
    {
        // Builds "at <store>" on its own line, then a date line. A start after mNow gives "Valid
        // From: start - end"; otherwise an end before mYearFromNow gives "until end". An end more
        // than a year off, or no parsable date, adds no date line.
        StringBuffer subtitle = new StringBuffer();

        String storeLocation = checkList(content.getLocations()) ? content.getLocations().get(0).getLocationName() : null;

        DateFormat expireDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        // The output uses MM/dd/yyyy, unlike the MM/dd used for tablet gallery cards.
        DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());

        Date start = null;
        try
        {
            // A bad start date leaves start null, which skips the "Valid From" branch.
            start = expireDateFormat.parse(content.getStartDate());
        }
        catch (ParseException e)
        {
            // Do nothing
        }

        Date expire = null;
        try
        {
            // A bad expire date leaves expire null, so neither branch prints an end date.
            expire = expireDateFormat.parse(content.getExpireDate());
        }
        catch (ParseException e)
        {
            // Do nothing
        }

        if (checkString(storeLocation))
        {
            subtitle.append("at ");
            subtitle.append(storeLocation);
            subtitle.append("\n");
        }

        // Needs mNow, which onResume sets; a future start wins over the "until" form even if an
        // end date exists.
        if (start != null && start.after(mNow))
        {
            subtitle.append("Valid From: ");
            subtitle.append(dateFormat.format(start));

            if (expire != null)
            {
                subtitle.append(" - ");
                subtitle.append(dateFormat.format(expire));
            }
        }
        else if (expire != null && expire.before(mYearFromNow))
        {
            subtitle.append("until ");
            // Example: an end date within the next year and no future start gives "until
            // MM/dd/yyyy".
            subtitle.append(dateFormat.format(expire));
        }

        return subtitle.toString();
    }

    /**
     * Toggles the item open in the detail panel. Removing an item does not remove the stores its
     * add put in mMyStores.
     */
    public void onMyItems(View v)
    {
        // Add my Item
        if (mMyItems.contains(mDetailItem))
        {
            mMyItems.remove(mDetailItem, this);
        }
        else
        {
            addDetailItem();
        }

        // The bar counters, the card marks and the modal are refreshed after either branch.
        updateMyThingsBar();

        // Update the content adapter
        mContentAdapter.notifyDataSetChanged();

        closeModal();
    }

    /**
     * Adds mDetailItem and then the stores it belongs to: a brand id of 0 gives one fixed national
     * store, and any other id gives each matching tenant.
     */
    private void addDetailItem()
    {


        // Update the my items
        mMyItems.add(mDetailItem, this);

        // Get the store info
        if (mDetailItem.getBrandId() == 0)
        {
            // No brand: add the national announcement store
            Store simon = new Store(0, null, "National Announcement",
                    getString(R.string.national_announcment_decription), "", "");

            // contains keeps the national store from being added twice across several unbranded
            // items.
            if (!mMyStores.contains(simon))
                mMyStores.add(simon, this);
        }
        else
        {

            // mTenants is filled by TenantsCallback; until it answers, or when it failed, no store
            // is added. Every tenant with the matching brand id is checked, and contains() keeps
            // duplicate stores out.
            for (int i = 0; mTenants != null && i < mTenants.size(); i++)
            {
                Tenant tenant = mTenants.get(i);

                // Every matching tenant adds its own store, so a brand with several tenants can
                // add several stores.
                if (tenant.getBrandId().equals(mDetailItem.getBrandId()))
                {
                    String name = tenant.getName();
                    String logo = TenantUtil.getLogoUrlFromTenant(tenant);

                    // An empty logo URL is stored as null rather than an empty string.
                    if (logo.length() == 0)
                        logo = null;

                    Location tenantLocation = TenantUtil.getLocationFromTenant(tenant);
                    // The store takes today's hours and the phone of the tenant's location, with
                    // getSafeString guarding both strings.
                    Store found = new Store(tenant.getBrandId(), logo, name, tenant.getDescription(), getSafeString(tenantLocation.getHoursToday()),
                            getSafeString(tenantLocation.getPhone()));

                    if (!mMyStores.contains(found))
                    {
                        mMyStores.add(found, this);
                    }
                }
            }
        }

    }

    /** Callback Classes **/

    private class WeatherCallback implements Callback<Weather>
    {

        /**
         * Success changes nothing on screen; the weather shown comes from the mall object instead.
         */
        @Override
        public void success(Weather weather, Response response)
        {


        }

        @Override
        public void failure(RetrofitError error)
        {

            // Failures go to ErrorProcessor under the "Weather" label.
            ErrorProcessor.process(MallMainActivity.this, error, "Weather", true);
        }

    }

    /**
     * Tablet content answer; drives ContentAdapter through mContents.
     */
    private class ContentCallback implements Callback<Content[]>
    {

        @Override
        public void failure(RetrofitError error)
        {
            // The bar is hidden on failure too, so it never stays on screen after an error.
            mVH.hideProgressBar();

            ErrorProcessor.process(MallMainActivity.this, error, "Get Content", true);
        }

        @Override
        public void success(Content[] data, Response response)
        {
            // A new list is built from the array, and the adapter is notified after the swap
            // because it reads the field directly.
            mContents = new ArrayList<Content>(Arrays.asList(data));
            mContentAdapter.notifyDataSetChanged();

            mVH.hideProgressBar();
        }

    }




    /** Footer **/

    private Callback<Content[]> contentCallback = new Callback<Content[]>()
    {

        @Override
        public void success(Content[] data, Response response)
        {
            // processContent builds the views first; the progress bar and list swap happens
            // afterward.
            processContent(data);

            // Hide the progress footer
            final ProgressBar progress = (ProgressBar) findViewById(R.id.progressBar);
            final RecyclerView list = (RecyclerView)findViewById(R.id.ad_gallery_recyclerview);
            // The progress bar is hidden and the list shown, whatever processContent added.
            progress.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }

        @Override
        public void failure(RetrofitError error)
        {

            // On failure the same swap happens, so the list area shows even when it is empty.
            ErrorProcessor.process(MallMainActivity.this, error, "Mall Content", true);

            final ProgressBar progress = (ProgressBar) findViewById(R.id.progressBar);
            final RecyclerView list = (RecyclerView)findViewById(R.id.ad_gallery_recyclerview);
            progress.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }

    };

    /**
     * Holder used by loadViewOC; it holds only the title view.
     */
    private ViewHolderOC mVHOC = null;
    private class ViewHolderOC
    {
        private ImageView titleView;

        private ViewHolderOC()
        {
            process();
        }

        private void process()
        {
            // Looks up the title view in the current layout, so the holder must be built after
            // setContentView.
            titleView = (ImageView) findViewById(R.id.iv_mall_title);
        }

        private void reset()
        {
            titleView.setImageResource(android.R.color.transparent);
        }
    }


    /** Stores/Items **/

    private View mBaseBar;
    /**
     * Shows the add or remove label set in ContentViewHolder.onClick.
     */
    private Button mMyItemsButton;

    /**
     * Row naming the store; hidden when the item has no location name.
     */
    private View mDetailOnlyAt;
    private TextView mDetailOnlyAtStore;


    // Detail Item
    private View mDetail;
    private ImageView mDetailImage;
    private TextView mDetailTitle;
    private TextView mDetailSubtitle;
    private TextView mDetailDescription;

    /**
     * The item the detail panel or the drag acts on; set by onClick and onLongClick, read by
     * onMyItems and addDetailItem.
     */
    private Item mDetailItem;
    /**
     * Boxed Boolean, unboxed in onBackPressed; set true in onClick and false in closeModal.
     */
    private Boolean modalVisible = false;

    /** Tenants Callback **/

    private class TenantsCallback implements Callback<Tenant[]>
    {
        /**
         * Tenant answer for the tablet path. A null array becomes an empty list, so
         * addDetailItem's loop simply finds nothing.
         */
        @Override
        public void success(Tenant[] tenants, Response response)
        {
            mVH.hideProgressBar();

            if (tenants != null)
            {
                mTenants = new ArrayList<Tenant>(Arrays.asList(tenants));
            }
            else
            {
                mTenants = new ArrayList<Tenant>();
            }
        }

        @Override
        public void failure(RetrofitError error)
        {
            // On failure mTenants keeps its previous value, null if no request has succeeded yet,
            // and addDetailItem then adds no branded store.
            mVH.hideProgressBar();

            ErrorProcessor.process(MallMainActivity.this, error, "Get all stores", true);
        }
    }


    /**
     * Dimming layer behind the detail panel; visible exactly while modalVisible is true.
     */
    private View mShade;

    /**
     * Shows which of the three hero pages is on screen.
     */
    private ImageView mDots;

    private List<Tenant> mTenants;

    /**
     * Created only in the tablet branch, while onMyItems, the drop listener and ContentCallback
     * call notifyDataSetChanged on it.
     */
    private ContentAdapter mContentAdapter;

    /**
     * Both dates are set at the start of onResume and stay fixed until the next resume, so
     * buildSubtitle compares against resume time.
     */
    private Date mNow;
    private Date mYearFromNow;





}
