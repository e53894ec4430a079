/*
 * Shows a mall's deals, news or events, with two separate screen setups chosen by the device_type
 * string resource. On tablets the content appears as horizontal cards in a RecyclerView, with
 * category checkboxes, a name search, a detail overlay, and drag or button actions that add items
 * to the user's saved items. On other devices it is a ListView whose header holds category and
 * tenant spinners and sort buttons, all driven by a separate list adapter. The static show methods
 * start the activity with a content type and an optional location id, and loadView reads these
 * extras and requests the data from the network. The Retrofit callbacks then fill the adapters. On
 * the tablet path, mContents is narrowed by the selected categories into mNarrowedContents, then
 * by the search text into mFilteredContents, and the card adapter reads only mFilteredContents.
 */
package com.norvino.ui;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.Adapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvino.app.simonmalls.R;
import com.norvino.network.ApiContent;
import com.norvino.network.ApiTenant;
import com.norvino.network.CachedImageDownloader;
import com.norvino.network.ErrorProcessor;
import com.norvino.network.json.Category;
import com.norvino.network.json.Content;
import com.norvino.network.json.Location;
import com.norvino.network.json.Mall;
import com.norvino.network.json.Tenant;
import com.norvino.ui.adapter.CategorySpinnerAdapter;
import com.norvino.ui.adapter.TenantSpinnerAdapter;
import com.norvino.ui.adapter.filter.SimonSortFilterMatcher;
import com.norvino.ui.util.CategoryUtil;
import com.norvino.ui.util.ContentUtil;
import com.norvino.ui.util.FlurryUtil;
import com.norvino.ui.util.TenantUtil;
import com.norvino.ui.viewholder.ProgressBarViewHolder;
import com.norvino.util.Item;
import com.norvino.util.ParamUtil;
import com.norvino.util.Store;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fields declared near the top serve the phone list path, and most fields declared further down
 * serve the tablet card path. A field that belongs to the path not taken keeps its initial value
 * for the life of the activity.
 */
public class ContentActivity extends BaseActivity {
    @SuppressWarnings("unused")
    private static final String  TAG                          = ContentActivity.class.getSimpleName();
    /**
     * Holds the name of a ContentType constant. loadView turns it back into the enum with valueOf,
     * so the value must match a constant name exactly.
     */
    private static final String  DIRECTORY_TYPE_INTENT_EXTRA_NAME = "DIRECTORY_TYPE";
    /**
     * The list adapter used by the phone path. Do not confuse it with mContentAdapter, the inner
     * card adapter used on tablets.
     */
    private        com.norvino.ui.adapter.ContentAdapter pContentAdapter;
    private        CategorySpinnerAdapter mCategoryAdapter;
    private TenantSpinnerAdapter mTenantAdapter;
    /**
     * Location id of the last tenant choice that triggered a reload, or -1 after loadView. Because
     * it starts at -1, choosing an entry whose location id is -1 causes no reload until some other
     * location has been chosen.
     */
    private        int                      mCurrentTenant;
    private        LayoutInflater           mLayoutInflater;
    /**
     * Optional intent extra with a location id that the tenant spinner should preselect.
     */
    private static final String STORE_FILTER_INTENT_EXTRA_NAME = "LOCATION_ID";


    /**
     * Shows or hides the narrowing panel and swaps the thumb icon to match. The two views it
     * touches are looked up only in the tablet branch of onCreate.
     */
    public void toggleNarrowControls(View view) {
        if (mNarrowControls.getVisibility() == View.VISIBLE) {
            mNarrowControls.setVisibility(View.GONE);
            mThumbImage.setImageResource(R.drawable.thumb_open);
        } else {
            mNarrowControls.setVisibility(View.VISIBLE);
            mThumbImage.setImageResource(R.drawable.thumb_close);
        }
    }

    /**
     * Pass a null location id to open the whole mall without preselecting a tenant. The same
     * applies to showNews and showEvents.
     */
    public static void showDeals(Context context, Integer pLocationId) {
        showHelper(context, ContentType.DEALS.toString(), pLocationId);
    }

    public static void showNews(Context context, Integer pLocationId) {
        showHelper(context, ContentType.NEWS.toString(), pLocationId);
    }

    public static void showEvents(Context context, Integer pLocationId) {
        showHelper(context, ContentType.EVENTS.toString(), pLocationId);
    }

    /**
     * The location extra is written only when ParamUtil.checkObject accepts the id. Without it,
     * loadView leaves mLocationFilter as it was.
     */
    private static void showHelper(Context context, String directoryType, Integer pLocationId) {
        Intent intent = BaseActivity.createBaseIntent(context, ContentActivity.class);
        intent.putExtra(DIRECTORY_TYPE_INTENT_EXTRA_NAME, directoryType);
        if (ParamUtil.checkObject(pLocationId)) {
            intent.putExtra(STORE_FILTER_INTENT_EXTRA_NAME, pLocationId);
        }
        context.startActivity(intent);
    }


    /**
     * Requests an orientation, then builds one of the two screen setups. Nothing is shared between
     * them beyond the layout resource and loadView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The resource picks one of only two orientations, portrait or landscape. The request is
        // made before super.onCreate.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onCreate(savedInstanceState);
        String deviceType = getResources().getString(R.string.device_type);
        if (deviceType.equalsIgnoreCase("TABLET")) {
            mNow = new Date();
            // The 365L literal makes the arithmetic long. 365*24*60*60*1000 = 31,536,000,000 ms,
            // which is far above the int maximum of about 2.1 billion. buildSubtitle uses this
            // bound to decide whether an end date is shown.
            mYearFromNow = new Date(mNow.getTime() + (365L * 24 * 60 * 60 * 1000));
            setContentView(R.layout.content);

            mTabletVH = new TabletViewHolder();

            mShade = findViewById(R.id.shade);
            mShade.setOnTouchListener(new ShadeTouchListener());
            mSorry = findViewById(R.id.sorry);
            mDetail = findViewById(R.id.detail);
            mDetail.setOnTouchListener(new DetailTouchListener());
            mDetailImage = (ImageView) findViewById(R.id.detail_image);
            int screenLayout = getResources().getConfiguration().screenLayout;
            // This applies only to size LARGE; XLARGE screens keep the layout's own image size.
            boolean largeScreen = (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;

            if (largeScreen) {
                // LayoutParams sizes are raw pixels, not dp, so these 110x125 values are not
                // scaled by screen density.
                mDetailImage.getLayoutParams().width = 110;
                mDetailImage.getLayoutParams().height = 125;
                mDetailImage.requestLayout();
            }
            mDetailTitle = (TextView) findViewById(R.id.detail_title);
            mDetailSubtitle = (TextView) findViewById(R.id.detail_subtitle);
            mDetailDescription = (TextView) findViewById(R.id.detail_description);
            mDetailOnlyAt = findViewById(R.id.only_at);
            mDetailOnlyAtStore = (TextView) findViewById(R.id.only_at_store);
            mMyItemsButton = (Button) findViewById(R.id.my_item_buttons);
            mNavTitle = (ImageView) findViewById(R.id.iv_mall_title);

            mTitle = (TextView) findViewById(android.support.v4.R.id.title);

            mNarrowControls = findViewById(R.id.narrow_controls);

            mThumbImage = (ImageView) findViewById(R.id.thumb_image);
            // The bottom bar receives drops from cards started by ContentViewHolder.onLongClick.
            findViewById(R.id.base_bar).setOnDragListener(new ItemDragListener());
            mCategoryScroll = findViewById(R.id.category_scroll);
            mSearch = (EditText) findViewById(R.id.search);
            mSearch.addTextChangedListener(new SearchWatcher());

            // Horizontal card strip. Its adapter reads mFilteredContents, so the strip shows
            // whatever the category and search filters last produced.
            RecyclerView contents = (RecyclerView) findViewById(R.id.contents);
            contents.setHasFixedSize(false);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            contents.setLayoutManager(layoutManager);
            mContentAdapter = new ContentAdapter();
            contents.setAdapter(mContentAdapter);

            mMall = getMall();
            loadView();
        } else {
            setContentView(R.layout.content);
            mCurrentTenant = -1;

            // The inflater must exist before the ViewHolder is built, because ViewHolder.process
            // uses it to inflate the list header.
            mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            pContentAdapter = new com.norvino.ui.adapter.ContentAdapter(this);
            mCategoryAdapter = new CategorySpinnerAdapter(this);
            mTenantAdapter = new TenantSpinnerAdapter(this);

            // The adapters above must already exist, because this constructor binds them to the
            // list and, through HeaderViewHolder, to both spinners. On this branch the device type
            // is not TABLET, so the Bundle overload of process runs.
            mVH = new ViewHolder(savedInstanceState);
            // Keeps the empty-list text in step with the adapter count after every data change.
            pContentAdapter.registerDataSetObserver(observer);
            loadView();
        }


    }

    /**
     * Masks out the size bits of screenLayout. For example, a LARGE screen (3) is below XLARGE (4)
     * and returns false, while XLARGE or larger returns true.
     */
    public static boolean isXLargeScreen(Context context) {
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        return ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!isXLargeScreen(getApplicationContext())) {
            return;
        }

    }

    /**
     * Phone-path reload for the whole mall. The first three flags select deals, news or events in
     * that order to match mContentType. The fourth flag and the null argument are the same in
     * every case. Results go to contentCallback.
     */
    private void updateContent(Mall mall) {
        ApiContent apiContent = new ApiContent(this);
        mVH.showProgressBar();
        switch (mContentType) {
            case DEALS:
                apiContent.getContentByMallId(mall.getMallId(), true, false, false, true, null, contentCallback);
                break;
            case NEWS:
                apiContent.getContentByMallId(mall.getMallId(), false, true, false, true, null, contentCallback);
                break;
            case EVENTS:
                apiContent.getContentByMallId(mall.getMallId(), false, false, true, true, null, contentCallback);
                break;
            default:
                apiContent.getContentByMallId(mall.getMallId(), true, false, false, true, null, contentCallback);
                break;
        }
    }

    /**
     * Each sort handler does nothing until the phone adapter exists. It un-highlights all four
     * sort buttons, highlights the tapped one, then applies that sort filter type.
     */
    public void onShowSortAll(View view) {
        if (ParamUtil.checkObject(pContentAdapter)) {
            clearSortButtons();
            setSortButton(view);
            pContentAdapter.setSortFilter(SimonSortFilterMatcher.FilterType.ALL);
        }
    }

    public void onShowSortAL(View view) {
        if (ParamUtil.checkObject(pContentAdapter)) {
            clearSortButtons();
            setSortButton(view);
            pContentAdapter.setSortFilter(SimonSortFilterMatcher.FilterType.ATOL);
        }
    }

    public void onShowSortMZ(View view) {
        if (ParamUtil.checkObject(pContentAdapter)) {
            clearSortButtons();
            setSortButton(view);
            pContentAdapter.setSortFilter(SimonSortFilterMatcher.FilterType.MTOZ);
        }
    }

    public void onShowSortSpec(View view) {
        if (ParamUtil.checkObject(pContentAdapter)) {
            clearSortButtons();
            setSortButton(view);
            pContentAdapter.setSortFilter(SimonSortFilterMatcher.FilterType.SPECIAL);
        }
    }

    /**
     * Resets the four header sort buttons through mHVH, so it needs the phone header to have been
     * built.
     */
    private void clearSortButtons() {
        clearSortButton(mHVH.sortAll);
        clearSortButton(mHVH.sortAL);
        clearSortButton(mHVH.sortMZ);
        clearSortButton(mHVH.sortMisc);
    }

    private void clearSortButton(Button button) {
        button.setTextColor(getResources().getColor(R.color.Black));
        button.setBackgroundResource(R.drawable.background_rectangle_stroke);
    }

    /**
     * The tapped view must be a Button, because of the cast.
     */
    private void setSortButton(View view) {
        ((Button) view).setTextColor(getResources().getColor(R.color.White));
        view.setBackgroundResource(R.drawable.background_rectangle_solid);
    }

    /**
     * Same request as the mall version but scoped to one location id. tenantSelected calls it when
     * a specific tenant is chosen.
     */
    private void updateContent(Integer pLocationId) {
        ApiContent apiContent = new ApiContent(this);
        mVH.showProgressBar();
        switch (mContentType) {
            case DEALS:
                apiContent.getContentByLocationId(pLocationId, true, false, false, true, null, contentCallback);
                break;
            case NEWS:
                apiContent.getContentByLocationId(pLocationId, false, true, false, true, null, contentCallback);
                break;
            case EVENTS:
                apiContent.getContentByLocationId(pLocationId, false, false, true, true, null, contentCallback);
                break;
            default:
                apiContent.getContentByLocationId(pLocationId, true, false, false, true, null, contentCallback);
                break;
        }
    }


    /**
     * Phone-path content callback. The progress bar is hidden on both success and failure.
     */
    private Callback<Content[]> contentCallback = new Callback<Content[]>() {

        @Override
        public void success(Content[] pContents, Response pResponse) {
            mVH.hideProgressBar();
            updateContentList(pContents);
            // The tenant list is built once per load, from the mall's contents (see loadView).
            if (mTenantAdapter.getCount() == 0) {
                updateTenants(mMall);
            }
        }

        @Override
        public void failure(RetrofitError pRetrofitError) {
            mVH.hideProgressBar();
            ErrorProcessor.process(ContentActivity.this, pRetrofitError, "Get Content", true);
        }
    };

    /**
     * Sorts the array in place by location name, with case ignored by upper-casing in the default
     * locale and a missing name treated through getSafeString. For example, "apple" and "Banana"
     * compare as "APPLE" < "BANANA". It then loads the contents and rebuilds the category spinner
     * with the "All" entry at index 0. A null or empty array leaves only "All" and switches the
     * empty text to its no-items message.
     */
    private void updateContentList(Content[] pContents) {
        if (ParamUtil.checkArray(pContents)) {
            Arrays.sort(pContents, new Comparator<Content>() {

                @Override
                public int compare(Content lhs, Content rhs) {
                    return ParamUtil.getSafeString(ContentUtil.getLocationNameFromContent(lhs)).toUpperCase(Locale.getDefault()).compareTo(
                            ParamUtil.getSafeString(ContentUtil.getLocationNameFromContent(rhs)).toUpperCase(Locale.getDefault()));
                }
            });

            // A fixed-size view over the sorted array, used only to derive the categories.
            List<Content> contentList = Arrays.asList(pContents);
            // The filter message is shown only when the observer finds the filtered adapter empty
            // even though contents exist.
            mHVH.setEmptyListToFilter();
            if (ParamUtil.checkObject(pContentAdapter) && ParamUtil.checkObject(pContents)) {
                pContentAdapter.setContents(Arrays.asList(pContents));
                ArrayList<Category> categories = CategoryUtil.getCategoriesFromContent(contentList);
                // The "All" entry is inserted at index 0, so spinner position 0 always means no
                // category filter.
                categories.add(0, CategoryUtil.getAllCategory(this));
                mCategoryAdapter.setCategories(categories);
            }
        } else {
            pContentAdapter.setContents(new ArrayList<Content>());
            ArrayList<Category> categories = new ArrayList<>();
            categories.add(0, CategoryUtil.getAllCategory(this));
            mCategoryAdapter.setCategories(categories);
            mHVH.setEmptyListToNoItems();
        }
    }

    /**
     * setIntent must come before loadView, because loadView reads its extras through getIntent().
     * Without it the extras from the first launch would be reused.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        String deviceType = getResources().getString(R.string.device_type);
        if (deviceType.equalsIgnoreCase("TABLET")) {
            mNow = new Date();
            mYearFromNow = new Date(mNow.getTime() + (365L * 24 * 60 * 60 * 1000));

            // Tablet reuse resets the overlay, the narrowing panel, the selected categories and
            // the search box before reloading.
            closeDrawers();
            closeModal();
            mNarrowControls.setVisibility(View.VISIBLE);
            mThumbImage.setImageResource(R.drawable.thumb_close);
            mSelectedCategories = new ArrayList<String>();
            // Clearing the search text fires SearchWatcher, which filters the current
            // mNarrowedContents until the new response replaces it.
            mSearch.setText("");

            setIntent(intent);
            loadView();
        } else {
            setIntent(intent);
            loadView();
        }

    }

    /**
     * Reads the mall and the intent extras, configures the header or title for the content type,
     * and starts the network requests. The tablet path requests contents and tenants together. The
     * phone path requests contents only and gets tenants later from contentCallback.
     */
    public void loadView() {// loadview is to update the screen
        mMall = getMall(); //mMall is the current mall here

        String deviceType = getResources().getString(R.string.device_type);
        if (deviceType.equalsIgnoreCase("TABLET")) {
            if (ParamUtil.checkObject(mMall)) { //checks mMall is null or not.
                CachedImageDownloader.load(this, mNavTitle).execute(mMall.getLargeLogoPng());
                Intent intent = getIntent();//getting intent from the activity
                String directoryTypeName = intent.getStringExtra(DIRECTORY_TYPE_INTENT_EXTRA_NAME);
                // A missing or empty extra falls back to DEALS. Any other string that is not a
                // constant name makes valueOf throw IllegalArgumentException.
                directoryTypeName = !ParamUtil.checkString(directoryTypeName) ? ContentType.DEALS.toString() : directoryTypeName;
                mContentType = ContentType.valueOf(directoryTypeName);//getting directory type deals, news and events

                ApiContent apiContent = new ApiContent(this); //initializing api content
                // The progress bar is shown again for the tenant request below. Each of the two
                // callbacks hides it independently.
                mTabletVH.showProgressBar(); //progress bar for loading
                switch (mContentType) {
                    case DEALS:
                        init(R.string.drawer_deals);
                        mTitle.setText(getString(R.string.content_title_deals));
                        // The category panel is visible only for deals, matching ContentCallback,
                        // which builds checkboxes only for deals.
                        mCategoryScroll.setVisibility(View.VISIBLE);
                        apiContent.getContentByMallId(mMall.getMallId(), true, false, false, true, null, mContentCallback);
                        break;
                    case NEWS:
                        init(R.string.drawer_news);
                        mTitle.setText(getString(R.string.content_title_news));
                        mCategoryScroll.setVisibility(View.GONE);
                        apiContent.getContentByMallId(mMall.getMallId(), false, true, false, true, null, mContentCallback);
                        break;
                    case EVENTS:
                        init(R.string.drawer_events);
                        mTitle.setText(getString(R.string.content_title_events));
                        mCategoryScroll.setVisibility(View.GONE);
                        apiContent.getContentByMallId(mMall.getMallId(), false, false, true, true, null, mContentCallback);
                        break;
                    default:
                        apiContent.getContentByMallId(mMall.getMallId(), true, false, false, true, null, mContentCallback);
                        break;
                }

                mTabletVH.showProgressBar();
                // The tenants fill mTenants, which addDetailItem reads to build saved-store
                // entries.
                new ApiTenant(this).getTenant(mMall.getMallId(), null, null, null, mTenantsCallback);// method for updating brands list
            }
        } else {
            mCurrentTenant = -1;
            // Sets the type back to DEALS and empties every adapter and filter, so nothing from an
            // earlier load shows while the new request runs.
            mVH.reset();
            mHVH.setEmptyListToLoading();
            // The empty text stays visible with the loading message until the observer sees
            // contents.
            mHVH.showEmpty(true);
            if (ParamUtil.checkObject(mMall)) {// checks mMall is null or not
                Intent intent = getIntent();
                String directoryTypeName = intent.getStringExtra(DIRECTORY_TYPE_INTENT_EXTRA_NAME);

                // The filter is replaced only when the extra is present, and a stored -1 becomes
                // null. An intent without the extra keeps the value from an earlier intent.
                if (intent.hasExtra(STORE_FILTER_INTENT_EXTRA_NAME)) {
                    mLocationFilter = intent.getIntExtra(STORE_FILTER_INTENT_EXTRA_NAME, -1);
                    if (mLocationFilter == -1) {
                        mLocationFilter = null;
                    }
                }

                directoryTypeName = !ParamUtil.checkString(directoryTypeName) ? ContentType.DEALS.toString() : directoryTypeName;
                mContentType = ContentType.valueOf(directoryTypeName);//getting directory type deals, news and events

                CachedImageDownloader.load(this, mVH.titleView)
                                     .defaultImage(android.R.color.transparent)
                                     .execute(mMall.getLargeLogoPng());

                // News and events hide both spinners and the filter label and pass -1 as the
                // category filter. Deals show all of them.
                switch (mContentType) {
                    case DEALS:
                        mHVH.contentHeaderImage.setImageResource(R.drawable.deals);
                        mHVH.filterHeaderTextView.setVisibility(View.VISIBLE);
                        mHVH.categorySpinnerFrame.setVisibility(View.VISIBLE);
                        mHVH.categorySpinner.setVisibility(View.VISIBLE);
                        mHVH.tenantSpinnerFrame.setVisibility(View.VISIBLE);
                        mHVH.tenantSpinner.setVisibility(View.VISIBLE);

                        mHVH.sortContentHeaderTextView.setText(R.string.content_header_sort_deals_by);
                        pContentAdapter.setDefaultContentListIcon(R.drawable.deal_list_icon);

                        init(R.string.drawer_deals);
                        break;
                    case NEWS:
                        mHVH.contentHeaderImage.setImageResource(R.drawable.new1);
                        mHVH.filterHeaderTextView.setVisibility(View.GONE);
                        mHVH.categorySpinnerFrame.setVisibility(View.GONE);
                        mHVH.categorySpinner.setVisibility(View.GONE);
                        pContentAdapter.setCategoryFilter(-1);
                        mHVH.tenantSpinnerFrame.setVisibility(View.GONE);
                        mHVH.tenantSpinner.setVisibility(View.GONE);

                        mHVH.sortContentHeaderTextView.setText(R.string.content_header_sort_news_by);
                        pContentAdapter.setDefaultContentListIcon(R.drawable.news_list_icon);
                        init(R.string.drawer_news);
                        break;
                    case EVENTS:
                        mHVH.contentHeaderImage.setImageResource(R.drawable.events);
                        mHVH.filterHeaderTextView.setVisibility(View.GONE);
                        mHVH.categorySpinnerFrame.setVisibility(View.GONE);
                        mHVH.categorySpinner.setVisibility(View.GONE);
                        pContentAdapter.setCategoryFilter(-1);
                        mHVH.tenantSpinnerFrame.setVisibility(View.GONE);
                        mHVH.tenantSpinner.setVisibility(View.GONE);

                        mHVH.sortContentHeaderTextView.setText(R.string.content_header_sort_events_by);
                        pContentAdapter.setDefaultContentListIcon(R.drawable.event_list_icon);
                        init(R.string.drawer_events);
                        break;
                    default:
                        mContentType = ContentType.DEALS;
                        mHVH.contentHeaderImage.setImageResource(R.drawable.deals);
                        mHVH.filterHeaderTextView.setVisibility(View.VISIBLE);
                        mHVH.categorySpinnerFrame.setVisibility(View.VISIBLE);
                        mHVH.categorySpinner.setVisibility(View.VISIBLE);
                        mHVH.tenantSpinnerFrame.setVisibility(View.VISIBLE);
                        mHVH.tenantSpinner.setVisibility(View.VISIBLE);

                        mHVH.sortContentHeaderTextView.setText(R.string.content_header_sort_deals_by);
                        pContentAdapter.setDefaultContentListIcon(R.drawable.deal_list_icon);
                        init(R.string.drawer_deals);
                        break;
                }

                // The tenants are requested once the contents arrive (contentCallback), because
                // updateTenantList reads the adapter's contents for deals.
                updateContent(mMall);
            }
        }
    }

    /**
     * Phone-path tenant request for the whole mall. Results go to tenantCallback.
     */
    private void updateTenants(Mall pMall) {
        mVH.showProgressBar();
        new ApiTenant(this).getTenant(pMall.getMallId(), null, null, null, tenantCallback);
    }


    private Callback<Tenant[]> tenantCallback = new Callback<Tenant[]>() {

        @Override
        public void success(Tenant[] pTenants, Response pResponse) {
            mVH.hideProgressBar();
            updateTenantList(pTenants);
        }

        @Override
        public void failure(RetrofitError pRetrofitError) {
            mVH.hideProgressBar();
            ErrorProcessor.process(ContentActivity.this, pRetrofitError, "Get Content", true);
        }
    };

    /**
     * For deals, a tenant is kept only if its brand id equals the brand id of some loaded content
     * of type "deal", and each tenant is added once. For example, deal brands 5, 5, 7 and tenants
     * 5, 6, 7 give tenants 5 and 7. Other types keep every tenant. The "All" tenant is then put at
     * index 0 and any location filter is preselected. A null or empty array leaves only "All".
     */
    private void updateTenantList(Tenant[] pTenants) {
        ArrayList<Tenant> tenantList = new ArrayList<Tenant>();
        if (ParamUtil.checkArray(pTenants)) {
            for (Tenant tenant : pTenants) {
                switch (mContentType) {
                    case DEALS:
                        for (Content content : pContentAdapter.getContents()) {
                            // The type is compared ignoring case, unlike the exact "event" and
                            // "news" checks in the card code.
                            if (content.getType().equalsIgnoreCase("deal")) {
                                if (tenant.getBrandId().equals(content.getBrandId()) && !tenantList.contains(tenant)) {
                                    tenantList.add(tenant);
                                }
                            }
                        }
                        break;

                    default:
                        tenantList.add(tenant);
                        break;
                }
            }
            tenantList.add(0, TenantUtil.getAllTenant(this));
            mTenantAdapter.setTenants(tenantList);
            selectLocation(tenantList, mLocationFilter);
        } else {
            ArrayList<Tenant> allTenantList = new ArrayList<Tenant>();
            allTenantList.add(0, TenantUtil.getAllTenant(this));
            mTenantAdapter.setTenants(allTenantList);
        }

    }

    /**
     * A null filter leaves the spinner where it is. Otherwise setSelection fires tenantSelected,
     * which reloads the contents for that tenant's location.
     */
    private void selectLocation(ArrayList<Tenant> pTenants, Integer pLocationFilter) {
        if (pLocationFilter != null) {
            int index = TenantUtil.getIndexOfLocationId(pTenants, pLocationFilter);
            mHVH.tenantSpinner.setSelection(index);
        }
    }

    /**
     * Records the CONTENT analytics event each time the activity becomes visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        FlurryUtil.submitFlurryEvent("CONTENT");

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Back first closes an open tablet overlay. Only when none is open does it leave the activity.
     */
    @Override
    public void onBackPressed() {
        if (modalVisible) {
            closeModal();
        } else {
            super.onBackPressed();
        }
    }

    public void onHelp(View view) {
        HelpActivity.show(this);
    }

    public void onTapToClose(View view) {
        closeModal();
    }

    public void onMapPin(View view) {
        MallMapActivity.show(this);
    }

    /**
     * Acts only on tablets, because the overlay views and the modalVisible flag are used only by
     * the card path.
     */
    public void closeModal() {
        String deviceType = getResources().getString(R.string.device_type);
        if (deviceType.equalsIgnoreCase("TABLET")) {
            modalVisible = false;
            mDetail.setVisibility(View.GONE);
            mShade.setVisibility(View.GONE);
        }
    }

    /**
     * Set only on the phone path. mTabletVH below is set only on the tablet path.
     */
    private ViewHolder mVH;
    private TabletViewHolder mTabletVH;
    /**
     * Assigned inside ViewHolder.process, so it is available only after the phone ViewHolder has
     * been constructed.
     */
    private HeaderViewHolder mHVH = null;
    private ContentAdapter mContentAdapter;
    private Mall mMall;
    private Callback mContentCallback = new ContentCallback();
    /**
     * Full response list. The next two fields start as the same object and get new lists only when
     * a category selection or search produces a subset.
     */
    private List<Content> mContents = new ArrayList<Content>();
    private List<Content> mNarrowedContents = new ArrayList<Content>();
    private List<Content> mFilteredContents = new ArrayList<Content>();
    /**
     * Sorted, unique category names of the current deals, one per checkbox.
     */
    private List<String> mCategories = new ArrayList<String>();
    /**
     * Names of the checked categories. Clicking a checkbox adds or removes its name.
     */
    private List<String> mSelectedCategories = new ArrayList<String>();
    private Boolean modalVisible = false;
    private View mCategoryScroll;
    private EditText mSearch;
    private ImageView mNavTitle;
    /**
     * The item the overlay button or a drop acts on. It is set by a card tap or long press.
     */
    private Item mDetailItem;
    private Date mNow;
    private Date mYearFromNow;
    /**
     * Stays empty until TenantsCallback succeeds.
     */
    private List<Tenant> mTenants = new ArrayList<Tenant>();
    private TextView mTitle;
    private View mShade;
    private View mSorry;
    private View mDetail;
    private ImageView mDetailImage;
    private TextView mDetailTitle;
    private TextView mDetailSubtitle;
    private TextView mDetailDescription;
    private View mDetailOnlyAt;
    private TextView mDetailOnlyAtStore;
    private Button mMyItemsButton;
    private View mNarrowControls;
    private ImageView mThumbImage;

    private ContentType mContentType;

    private Callback mTenantsCallback = new TenantsCallback();
    /**
     * Location id to preselect in the tenant spinner, or null for none.
     */
    private Integer mLocationFilter = null;


    /**
     * The constant names travel through intents as strings via toString and valueOf.
     */
    public enum ContentType {DEALS, NEWS, EVENTS}

    /**
     * Phone-path holder for the progress bar, the title logo and the content list with its header.
     * The deviceType field initializer runs before the constructor body, so the constructor can
     * read it.
     */
    private class ViewHolder extends ProgressBarViewHolder {
        private ImageView titleView;

        private ListView  contentListView;
        String deviceType = ContentActivity.this.getResources().getString(R.string.device_type);
        /**
         * A TABLET device calls the inherited process(Activity) overload, which sets up only the
         * progress bar part. Any other device calls the Bundle overload below, which also builds
         * the list. The Bundle itself is not read.
         */
        private ViewHolder(Bundle savedInstanceState) {
            if (deviceType.equalsIgnoreCase("TABLET")) {
                this.process(ContentActivity.this);
            } else {
                this.process(savedInstanceState);
            }
        }

        /**
         * The header is inflated against the list with attachToRoot false so it gets list layout
         * params. It is added before setAdapter, which older ListView versions require, or they
         * throw IllegalStateException.
         */
        private void process(Bundle savedInstanceState) {
            super.process(ContentActivity.this);
            titleView = (ImageView) ContentActivity.this.findViewById(R.id.iv_mall_title);

            contentListView = (ListView) ContentActivity.this.findViewById(R.id.content_list_view);

            View view = mLayoutInflater.inflate(R.layout.list_header_content, contentListView, false);
            contentListView.addHeaderView(view);
            mHVH = new HeaderViewHolder(view);
            contentListView.setOnItemClickListener(contentListOnClick);
            contentListView.setAdapter(pContentAdapter);
        }

        /**
         * Empties the adapters in place instead of replacing them, so the list and both spinners
         * stay bound to the same adapter objects.
         */
        private void reset() {
            mContentType = ContentType.DEALS;
            pContentAdapter.clearFilters();
            pContentAdapter.setContents(new ArrayList<Content>());
            mCategoryAdapter.setCategories(new ArrayList<Category>());
            mTenantAdapter.setTenants(new ArrayList<Tenant>());
            mHVH.reset();
        }
    }

    /**
     * Holds the list header views: the type image, the two filter spinners, the four sort buttons
     * and the empty-list text.
     */
    private class HeaderViewHolder {
        private ImageView      contentHeaderImage;
        private TextView       filterHeaderTextView;
        private RelativeLayout categorySpinnerFrame;
        private Spinner        categorySpinner;
        private RelativeLayout tenantSpinnerFrame;
        private Spinner        tenantSpinner;
        private TextView sortContentHeaderTextView;
        private Button sortAll;
        private Button sortAL;
        private Button sortMZ;
        private Button sortMisc;
        private TextView emptyListText;

        private HeaderViewHolder(View view) {
            process(view);
        }

        private void process(View view) {
            // These two views are looked up through the activity's view tree, while the rest come
            // from the inflated header view.
            contentHeaderImage = (ImageView) findViewById(R.id.content_image);
            filterHeaderTextView = (TextView) findViewById(R.id.filter_content_header);
            categorySpinnerFrame = (RelativeLayout) view.findViewById(R.id.category_spinner_frame);
            categorySpinner = (Spinner) view.findViewById(R.id.category_spinner);
            tenantSpinnerFrame = (RelativeLayout) view.findViewById(R.id.tenant_spinner_frame);
            tenantSpinner = (Spinner) view.findViewById(R.id.tenant_spinner);
            sortContentHeaderTextView = (TextView) view.findViewById(R.id.sort_content_header);
            sortAll = (Button) view.findViewById(R.id.sort_all_button);
            sortAL = (Button) view.findViewById(R.id.sort_al_button);
            sortMZ = (Button) view.findViewById(R.id.sort_mz_button);
            sortMisc = (Button) view.findViewById(R.id.sort_misc_button);

            emptyListText = (TextView) findViewById(R.id.empty_list_view);

            // Selecting a spinner entry reloads or filters immediately through categorySelected
            // and tenantSelected.
            categorySpinner.setOnItemSelectedListener(categorySelected);
            categorySpinner.setAdapter(mCategoryAdapter);
            tenantSpinner.setOnItemSelectedListener(tenantSelected);
            tenantSpinner.setAdapter(mTenantAdapter);
            setEmptyListToLoading();
        }

        private void showEmpty(boolean pShow) {
            if (pShow) {
                emptyListText.setVisibility(View.VISIBLE);
            } else {
                emptyListText.setVisibility(View.GONE);
            }
        }

        private void setEmptyListToLoading() {
            emptyListText.setText(R.string.list_view_empty_loading);
        }

        private void setEmptyListToFilter() {
            emptyListText.setText(R.string.generic_list_empty_filter);
        }

        private void setEmptyListToNoItems() {
            emptyListText.setText(R.string.generic_list_empty_filter);
        }

        /**
         * The same reset as the activity-level helpers, used here by reset.
         */
        private void clearSortButtons() {
            clearSortButton(mHVH.sortAll);
            clearSortButton(mHVH.sortAL);
            clearSortButton(mHVH.sortMZ);
            clearSortButton(mHVH.sortMisc);
        }

        private void clearSortButton(Button button) {
            button.setTextColor(getResources().getColor(R.color.Black));
            button.setBackgroundResource(R.drawable.background_rectangle_stroke);
        }

        private void setSortButton(View view) {
            ((Button) view).setTextColor(getResources().getColor(R.color.White));
            view.setBackgroundResource(R.drawable.background_rectangle_solid);
        }

        /**
         * Hides the empty text, highlights the All sort button, and moves each spinner to position
         * 0 only when its adapter has entries.
         */
        private void reset() {
            showEmpty(false);
            clearSortButtons();
            setSortButton(sortAll);
            if (ParamUtil.checkObject(mCategoryAdapter) && mCategoryAdapter.getCount() > 0) {
                categorySpinner.setSelection(0);
            }
            if (ParamUtil.checkObject(mTenantAdapter) && mTenantAdapter.getCount() > 0) {
                tenantSpinner.setSelection(0);
            }
        }
    }

    /**
     * Tablet content callback. It replaces mContents, rebuilds the category checkboxes for deals,
     * and resets both derived lists to the full list. New checkboxes start unchecked. onNewIntent
     * clears mSelectedCategories before reloading, so the two agree.
     */
    private class ContentCallback implements Callback<Content[]> {

        @Override
        public void success(Content[] pContents, Response pResponse) {
            mTabletVH.hideProgressBar();
            // A null response (an empty body) is treated as an empty list.
            if (pContents != null) {
                mContents = new ArrayList<Content>(Arrays.asList(pContents));
            } else {
                mContents = new ArrayList<Content>();
            }

            mCategories = new ArrayList<String>();
            LinearLayout categories = (LinearLayout) findViewById(R.id.categories);
            // Old checkboxes are removed for every type, so news and events never show categories
            // left from a deals load.
            categories.removeAllViews();
            if (mContentType == ContentType.DEALS) {
                for (int i = 0; i < mContents.size(); i++) {
                    Content c = mContents.get(i);
                    List<Category> contentCategories = c.getCategories();
                    for (int j = 0; j < contentCategories.size(); j++) {
                        String category = contentCategories.get(j).getName();
                        if (!mCategories.contains(category)) {
                            mCategories.add(category);
                        }
                    }
                }
                // Natural String order is case-sensitive, so "Zara" sorts before "art" because
                // uppercase letters come first.
                Collections.sort(mCategories);
                for (int i = 0; i < mCategories.size(); i++) {
                    String category = mCategories.get(i);

                    CheckBox checkBox = new CheckBox(ContentActivity.this);
                    checkBox.setText(category);
                    checkBox.setButtonDrawable(R.drawable.custom_checkbox);
                    checkBox.setTextColor(Color.BLACK);
                    checkBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                    checkBox.setOnClickListener(new onCheckBoxClicked());

                    categories.addView(checkBox);
                }
            }
            // After this, all three list fields point at one list, so the cards show everything
            // until a category or search filter runs.
            mNarrowedContents = mContents;
            mFilteredContents = mNarrowedContents;
            mContentAdapter.notifyDataSetChanged();
        }

        @Override
        public void failure(RetrofitError pRetrofitError) {
            mTabletVH.hideProgressBar();
            ErrorProcessor.process(ContentActivity.this, pRetrofitError, "Get Content", true);
        }
    }

    /**
     * A content item is kept when any of its categories is checked, so checking more boxes widens
     * the result. For example, with Food and Shoes checked, an item tagged only Food stays.
     */
    public class onCheckBoxClicked implements OnClickListener {

        @Override
        public void onClick(View v) {
            CheckBox checkBox = (CheckBox) v;
            if (checkBox.isChecked()) {
                mSelectedCategories.add(checkBox.getText().toString());
            } else {
                mSelectedCategories.remove(checkBox.getText().toString());
            }

            // Unchecking the last box restores the full list without re-filtering.
            if (mSelectedCategories.size() == 0) {
                mNarrowedContents = mContents;
            } else {
                mNarrowedContents = new ArrayList<Content>();
                for (int i = 0; i < mContents.size(); i++) {
                    Content content = mContents.get(i);
                    if (categoryMatch(content)) {
                        mNarrowedContents.add(content);
                    }
                }
            }

            mFilteredContents = mNarrowedContents;

            String search = mSearch.getText().toString();
            // Clearing a non-empty search re-runs the filter and refreshes the list
            if (search.equals("")) {
                mContentAdapter.notifyDataSetChanged();
            } else {
                mSearch.setText("");
            }
        }

        /**
         * Returns true at the first category whose name is selected. A content item with no
         * categories never matches.
         */
        private boolean categoryMatch(Content pContent) {
            List<Category> categories = pContent.getCategories();
            for (int i = 0; i < categories.size(); i++) {
                Category category = categories.get(i);
                if (mSelectedCategories.contains(category.getName())) {
                    return true;
                }
            }
            return false;
        }
    }

    public class DetailTouchListener implements View.OnTouchListener {
        /**
         * The lint suppression covers an onTouch listener that never calls performClick.
         */
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Consume all touches on the detail view
            return true;
        }
    }

    /**
     * A touch anywhere on the shade closes the overlay and is consumed there.
     */
    public class ShadeTouchListener implements View.OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            closeModal();
            return true;
        }
    }

    /**
     * Every text change starts a new filter pass over mNarrowedContents. Results are applied in
     * publishResults.
     */
    public class SearchWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence cs, int start, int before, int count) {
            mContentAdapter.getFilter().filter(cs.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    /**
     * Tablet card adapter. Its item count and bindings come from mFilteredContents, and its filter
     * narrows by location name.
     */
    public class ContentAdapter extends Adapter<ContentViewHolder> {
        private Filter mFilter = new ContentFilter();

        /**
         * Keeps items whose location name starts with the typed text, with case ignored. For
         * example, "ga" matches "Garden Shop" but not "The Garden". An empty or null constraint
         * returns mNarrowedContents itself.
         */
        private class ContentFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                if (constraint != null && constraint.length() != 0) {
                    // Both sides are lowercased with the default locale, so the match ignores case
                    // the same way for both strings.
                    String lowerCaseConstraint = constraint.toString().toLowerCase();
                    List<Content> filtered = new ArrayList<Content>();

                    for (int i = 0; i < mNarrowedContents.size(); i++) {
                        if (ParamUtil.getSafeString(ContentUtil.getLocationNameFromContent(mNarrowedContents.get(i)))
                                             .toLowerCase()
                                             .startsWith(lowerCaseConstraint)) {
                            filtered.add(mNarrowedContents.get(i));
                        }
                    }

                    results.values = filtered;
                    results.count = filtered.size();
                } else {
                    results.values = mNarrowedContents;
                    results.count = mNarrowedContents.size();
                }
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The sorry view appears whenever the pass yields zero items, including when the
                // unfiltered list is empty.
                if (results.count == 0) {
                    mSorry.setVisibility(View.VISIBLE);
                } else {
                    mSorry.setVisibility(View.GONE);
                }
                // The cast holds because performFiltering stores a List<Content> in every case.
                mFilteredContents = (List<Content>) results.values;
                notifyDataSetChanged();
            }
        }

        /**
         * One card layout is used for every item, and the view type argument is ignored.
         */
        @Override
        public ContentViewHolder onCreateViewHolder(ViewGroup pViewGroup, int pI) {
            View v = LayoutInflater.from(pViewGroup.getContext())
                                   .inflate(R.layout.content_card, pViewGroup, false);
            return new ContentViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return mFilteredContents.size();
        }

        /**
         * Binds title, subtitle and image, builds the Item used for saving, and shades cards
         * already in the saved items. Only the first image URL is used, and an empty one counts as
         * none. The expiry time is kept in epoch milliseconds, or -1 when there is no expiry date.
         */
        @Override
        public void onBindViewHolder(ContentViewHolder pViewHolder, int i) {
            Content content = mFilteredContents.get(i);
            String title = content.getTitle();
            String subtitle = buildSubtitle(content);
            String imageUrl = null;
            if (content.getImages().size() != 0) {
                imageUrl = content.getImages().get(0);
                if (!ParamUtil.checkString(imageUrl)) {
                    imageUrl = null;
                }
            }

            long expires = -1;
            // "HH" is the 24-hour field. A missing or unparseable date leaves expires at -1.
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            Date expireDate = null;
            try {
                expireDate = dateFormatter.parse(content.getExpireDate());
            } catch (ParseException pe) { }

            if (expireDate != null) {
                expires = expireDate.getTime();
            }

            // mContent must be set before loadBlank, which reads its type.
            pViewHolder.mContent = content;

            pViewHolder.mTitleText.setText(title);
            pViewHolder.mSubTitleText.setText(subtitle);

            if (imageUrl != null) {
                pViewHolder.loadImage(imageUrl);
            } else {
                pViewHolder.loadBlank();
            }

            pViewHolder.mItem = new Item(content.getItemId(), content.getType(), imageUrl, title, subtitle,
                    content.getBrandId(), expires, content.getDescription());
            // A card matching a saved item gets the shade and check mark. Otherwise both are
            // hidden, which clears them on a recycled card.
            if (mMyItems.contains(pViewHolder.mItem)) {
                pViewHolder.mContentShade.setVisibility(View.VISIBLE);
                pViewHolder.mContentChecked.setVisibility(View.VISIBLE);
            } else {
                pViewHolder.mContentShade.setVisibility(View.GONE);
                pViewHolder.mContentChecked.setVisibility(View.GONE);
            }
        }

        public Filter getFilter() {
            return mFilter;
        }
    }

    /**
     * Card holder. A tap opens the detail overlay and a long press starts a drag toward the bottom
     * bar.
     */
    public class ContentViewHolder extends RecyclerView.ViewHolder implements OnClickListener, OnLongClickListener {

        private CachedImageDownloader mCachedImageDownloader;
        private Content mContent;
        private Item mItem;
        private View mContentShade;

        ContentViewHolder(View view) {
            super(view);
            mContentShade = view.findViewById(R.id.content_shade);
            mContentChecked = view.findViewById(R.id.content_checked);
            mImage = (ImageView) view.findViewById(R.id.image);
            mTitleText = (TextView) view.findViewById(android.support.v4.R.id.title);
            mSubTitleText = (TextView) view.findViewById(R.id.subtitle);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        private View mContentChecked;
        private ImageView mImage;
        private TextView mTitleText;
        private TextView mSubTitleText;

        /**
         * Cancels the previous download first, so a recycled card does not later show an image
         * meant for an earlier item. The image is cleared to transparent while the new one, scaled
         * to 200x200, loads.
         */
        public void loadImage(String pUrl) {
            if (mCachedImageDownloader != null) {
                mCachedImageDownloader.cancel(true);
            }
            mImage.setImageResource(android.R.color.transparent);
            mCachedImageDownloader = new CachedImageDownloader(ContentActivity.this, mImage);
            mCachedImageDownloader.scaleDownloadedImage(200, 200);
            mCachedImageDownloader.defaultImage(android.R.color.transparent);
            mCachedImageDownloader.execute(pUrl);
        }

        /**
         * Picks a placeholder by exact, case-sensitive type: "event", "news", or any other type
         * shows the deal image.
         */
        public void loadBlank() {
            String type = mContent.getType();
            if (type.equals("event")) {
                mImage.setImageResource(R.drawable.content_event);
            } else if (type.equals("news")) {
                mImage.setImageResource(R.drawable.content_news);
            } else {
                mImage.setImageResource(R.drawable.content_deal);
            }
        }

        /**
         * Fills and shows the overlay for this card. The button offers removal when the item is
         * already saved and adding otherwise. The image follows the card's rules but is scaled to
         * 150x150. The "only at" row appears only when the location name is non-empty, and the
         * name is shown in uppercase.
         */
        @Override
        public void onClick(View v) {
            modalVisible = true;
            mShade.setVisibility(View.VISIBLE);
            mDetailTitle.setText(mContent.getTitle());
            mDetailSubtitle.setText(buildSubtitle(mContent));
            mDetailItem = mItem;
            if (mMyItems.contains(mItem)) {
                mMyItemsButton.setText(getString(R.string.mall_main_remove_my_items));
            } else {
                mMyItemsButton.setText(getString(R.string.mall_main_add_my_items));
            }
            if (mContent.getImages().size() != 0) {
                String url = mContent.getImages().get(0);
                if (ParamUtil.checkString(url)) {
                    mDetailImage.setImageResource(android.R.color.transparent);
                    CachedImageDownloader dl = new CachedImageDownloader(ContentActivity.this, mDetailImage);
                    dl.scaleDownloadedImage(150, 150);
                    dl.defaultImage(android.R.color.transparent);
                    dl.execute(url);
                } else {
                    String type = mContent.getType();
                    if (type.equals("event")) {
                        mDetailImage.setImageResource(R.drawable.content_event);
                    } else if (type.equals("news")) {
                        mDetailImage.setImageResource(R.drawable.content_news);
                    } else {
                        mDetailImage.setImageResource(R.drawable.content_deal);
                    }
                }
            } else {
                String type = mContent.getType();
                if (type.equals("event")) {
                    mDetailImage.setImageResource(R.drawable.content_event);
                } else if (type.equals("news")) {
                    mDetailImage.setImageResource(R.drawable.content_news);
                } else {
                    mDetailImage.setImageResource(R.drawable.content_deal);
                }
            }

            mDetailDescription.setText(mContent.getDescription());
            String atStore = ContentUtil.getLocationNameFromContent(mContent);
            if (ParamUtil.checkString(atStore)) {
                mDetailOnlyAtStore.setText(atStore.toUpperCase());
                mDetailOnlyAt.setVisibility(View.VISIBLE);
            } else {
                mDetailOnlyAt.setVisibility(View.GONE);
            }

            mDetail.setVisibility(View.VISIBLE);
        }

        /**
         * Saved items start no drag. Otherwise mDetailItem is set, so the drop handler adds this
         * card's item. Returning true in both cases consumes the long press, so no click follows
         * it.
         */
        @Override
        public boolean onLongClick(View v) {
            if (mMyItems.contains(mItem)) {
                return true;
            }

            mDetailItem = mItem;
            // The clip data is empty; the drop handler reads mDetailItem instead.
            ClipData data = ClipData.newPlainText("", "");
            View.DragShadowBuilder shadow = new View.DragShadowBuilder(v);
            v.startDrag(data, shadow, v, 0);

            return true;
        }
    }

    private DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Shows the empty text when the phone adapter has no rows and hides it otherwise.
            if (pContentAdapter.getCount() > 0) {
                mHVH.showEmpty(false);
            } else {
                mHVH.showEmpty(true);
            }
        }

    };

    /**
     * Uses the first location of the chosen tenant and reloads only when its id differs from
     * mCurrentTenant. For example, choosing a tenant at location 42 loads location 42, choosing it
     * again does nothing, and an id of -1 reloads the whole mall. Tenants without a usable
     * location are ignored.
     */
    private OnItemSelectedListener tenantSelected = new OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> pParent, View pView, int pPosition, long pId) {
            Tenant tenant = (Tenant) mTenantAdapter.getItem(pPosition);
            List<Location> locations = tenant.getLocations();
            if (ParamUtil.checkList(locations)) {
                Location location = locations.get(0);
                if (ParamUtil.checkObject(location)) {
                    Integer locationId = location.getLocationId();
                    if (ParamUtil.checkObject(locationId) && mCurrentTenant != locationId) {
                        mCurrentTenant = locationId;
                        if (locationId == -1) {
                            updateContent(mMall);
                        } else {
                            updateContent(locationId);
                        }
                    }
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> pParent) {
        }
    };

    private OnItemSelectedListener categorySelected = new OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> pParent, View pView, int pPosition, long pId) {
            // The spinner's item id is narrowed to int and used as the category filter.
            int categoryId = (int) mCategoryAdapter.getItemId(pPosition);
            pContentAdapter.setCategoryFilter(categoryId);
        }

        @Override
        public void onNothingSelected(AdapterView<?> pParent) {
        }
    };

    private OnItemClickListener contentListOnClick = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long pId) {
            // Uses the list's getItemAtPosition rather than the adapter, so the header row's
            // offset is handled by the list.
            Content content = ((Content) mVH.contentListView.getItemAtPosition(pPosition));
            ContentDetailsActivity.show(ContentActivity.this, content, mContentType);
        }
    };

    /**
     * Builds "at <location>" on its own line, then one date phrase. If the start is after mNow, it
     * adds "Valid From: <start>", plus " - <end>" when an end exists. Otherwise, if the end is
     * before mYearFromNow, it adds "until <end>". For example, an item that has started and ends
     * next month reads "until <end>", while one ending two years out gets no date.
     */
    private String buildSubtitle(Content pContent) {
        StringBuffer bf = new StringBuffer();

        String location = ContentUtil.getLocationNameFromContent(pContent);

        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        // Display dates are month/day/year in the default locale.
        SimpleDateFormat dateDisplay = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());

        Date startDate = null;
        try {
            startDate = dateFormatter.parse(pContent.getStartDate());
        } catch (ParseException pe) {
        }

        Date endDate = null;

        try {
            endDate = dateFormatter.parse(pContent.getExpireDate());
        } catch (ParseException pe) {
        }

        if (ParamUtil.checkString(location)) {
            bf.append("at ");
            bf.append(location);
            bf.append("\n");
        }

        if (startDate != null && startDate.after(mNow)) {
            bf.append("Valid From: ");
            bf.append(dateDisplay.format(startDate));
            if (endDate != null) {
                bf.append(" - ");
                bf.append(dateDisplay.format(endDate));
            }
        } else if (endDate != null && endDate.before(mYearFromNow)) {
            bf.append("until ");
            bf.append(dateDisplay.format(endDate));
        }

        return bf.toString();
    }

    /**
     * Toggles the overlay item in the saved items, refreshes the bar and the card shading, then
     * closes the overlay.
     */
    public void onMyItems(View view) {
        if (mMyItems.contains(mDetailItem)) { // remove
            mMyItems.remove(mDetailItem, this);
        } else { // add
            addDetailItem();
        }

        updateMyThingsBar();
        mContentAdapter.notifyDataSetChanged();

        closeModal();
    }

    /**
     * Saves the item and, when not already present, a matching store entry. Brand id 0 gets a
     * fixed national-announcement store. Any other brand gets one store per tenant with that brand
     * id, and an empty logo URL is stored as null.
     */
    private void addDetailItem() {
        mMyItems.add(mDetailItem, this);
        if (mDetailItem.getBrandId() == 0) {
            Store store = new Store(0, null, "National Announcement", getString(R.string.national_announcment_decription), "", "");
            if (!mMyStores.contains(store)) {
                mMyStores.add(store, this);
            }
        } else {
            // mTenants stays empty until the tenant request succeeds, so the store is not added
            // before then.
            for (int i = 0; i < mTenants.size(); i++) {
                Tenant tenant = mTenants.get(i);
                if (tenant.getBrandId().equals(mDetailItem.getBrandId())) {
                    String tenantName = tenant.getName();
                    String logo = TenantUtil.getLogoUrlFromTenant(tenant);
                    if (logo.length() == 0) {
                        logo = null;
                    }
                    Location location = TenantUtil.getLocationFromTenant(tenant);
                    Store store = new Store(tenant.getBrandId(), logo, tenantName, tenant.getDescription(),
                            ParamUtil.getSafeString(location.getHoursToday()), ParamUtil.getSafeString(location.getPhone()));
                    if (!mMyStores.contains(store)) {
                        mMyStores.add(store, this);
                    }
                }
            }
        }
    }

    /**
     * Returning true for every event, including ACTION_DRAG_STARTED, keeps the bar receiving the
     * drag so the drop arrives. A drop saves mDetailItem, which was set by the long press.
     */
    class ItemDragListener implements View.OnDragListener {

        @Override
        public boolean onDrag(View v, DragEvent event) {
            if (event.getAction() == DragEvent.ACTION_DROP) {
                addDetailItem();
                updateMyThingsBar();
                mContentAdapter.notifyDataSetChanged();
            }

            return true;
        }
    }

    /**
     * Tablet tenant callback. A null body leaves mTenants empty.
     */
    private class TenantsCallback implements Callback<Tenant[]> {
        @Override
        public void success(Tenant[] pTenants, Response pResponse) {
            mTabletVH.hideProgressBar();
            if (pTenants != null) {
                mTenants = new ArrayList<Tenant>(Arrays.asList(pTenants));
            } else {
                mTenants = new ArrayList<Tenant>();
            }
        }

        @Override
        public void failure(RetrofitError pRetrofitError) {
            mTabletVH.hideProgressBar();
            ErrorProcessor.process(ContentActivity.this, pRetrofitError, "Get all stores", true);
        }
    }

    /**
     * Tablet holder that sets up only the inherited progress bar.
     */
    private class TabletViewHolder extends ProgressBarViewHolder {
        private TabletViewHolder() {
            this.process(ContentActivity.this);
        }
    }

}
