/*
 * Shows one deal, event or news item, passed in as JSON in the launching intent, together with the
 * store it belongs to. show() serializes the Content with NetUtil's Gson and stores it and the
 * type name as intent extras. loadView() reads them back on creation and on every new intent,
 * fills the views and, when the first location has a positive id, asks ApiTenant for the store so
 * tenantCallback can fill or hide the store header. mContent, mCurrentStore and mContentType are
 * the state the calendar, call, website and share handlers read later.
 */
package com.norvino.ui;

import android.content.ActivityNotFoundException;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norvino.app.simonmalls.R;
import com.norvino.network.ApiTenant;
import com.norvino.network.CachedImageDownloader;
import com.norvino.network.ErrorProcessor;
import com.norvino.network.NetUtil;
import com.norvino.network.json.Content;
import com.norvino.network.json.ContentLocation;
import com.norvino.network.json.Location;
import com.norvino.network.json.Mall;
import com.norvino.network.json.Tenant;
import com.norvino.ui.ContentActivity.ContentType;
import com.norvino.ui.util.FlurryUtil;
import com.norvino.ui.util.TenantUtil;
import com.norvino.ui.util.UserFeedback;
import com.norvino.ui.viewholder.ProgressBarViewHolder;
import com.norvino.util.ParamUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ContentDetailsActivity extends BaseActivity {
    private static final String TAG = "ContentDetailsActivity";
    /**
     * show() writes and loadView() reads extras under these two keys, so they must stay in step.
     */
    private static final String CONTENT_JSON_INTENT_EXTRA_NAME = "CONTENT_JSON";
    private static final String CONTENT_TYPE_INTENT_EXTRA_NAME = "CONTENT_TYPE";

    private ViewHolder mVH = null;
    private Content mContent = null;
    private Location mCurrentStore = null;
    /**
     * loadView() overwrites this from the intent, falling back to the DEALS name when the type
     * extra is missing or fails checkString.
     */
    private ContentType mContentType = ContentType.DEALS;

    /**
     * The type is stored as contentType.toString() and read back with Enum.valueOf, so that string
     * must equal the constant's name.
     */
    public static void show(Context context, Content content, ContentType contentType)   {
        Intent intent = BaseActivity.createBaseIntent(context, ContentDetailsActivity.class);

        // When content fails checkObject, no activity is started and the caller is not told.
        if (ParamUtil.checkObject(content)) {
            String contentJson = NetUtil.createGson().toJson(content);
            intent.putExtra(CONTENT_JSON_INTENT_EXTRA_NAME, contentJson);
            intent.putExtra(CONTENT_TYPE_INTENT_EXTRA_NAME, contentType.toString());
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation is fixed from a boolean resource: portrait when it is true, landscape
        // otherwise, and it is requested before super.onCreate.
        if (getResources().getBoolean(R.bool.portrait_only))    {
            // Force portrait orientation...
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else  {
            // Force landscape orientation...
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_details);

        // The ViewHolder looks up its views in its constructor, so it must be built after
        // setContentView and before loadView, which uses it.
        mVH = new ViewHolder();
        loadView();
    }

    /**
     * Masks out the size bits of screenLayout and compares them with the xlarge size class, so
     * xlarge or any larger class returns true.
     */
    public static boolean isXLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (!isXLargeScreen(getApplicationContext()))   {
            return;
        }
    }

    @Override
    protected void onNewIntent(Intent intent)   {
        // The intent is replaced first because loadView() reads its extras through getIntent().
        setIntent(intent);
        loadView();
    }

    private void loadView() {
        // loadView() can run more than once on the same views, so reset() clears the previous
        // item's text and images and shows again any views it hid.
        mVH.reset();

        Mall mall = getMall();

        // When getMall() yields nothing that passes checkObject, the screen stays in its reset
        // state and the activity does not finish.
        if (ParamUtil.checkObject(mall)) {
            // Cleared so that an intent with no readable content cannot leave the previous item or
            // store behind for the button handlers.
            mContent = null;
            mCurrentStore = null;

            // Load the Mall Title...
            CachedImageDownloader.load(this, mVH.titleView)
                    .defaultImage(android.R.color.transparent)
                    .execute(mall.getLargeLogoPng());

            // Load from JSON
            Intent intent = getIntent();

            if (ParamUtil.checkObject(intent))  {
                String contentJson = intent.getStringExtra(CONTENT_JSON_INTENT_EXTRA_NAME);
                if (ParamUtil.checkString(contentJson)) {
                    Gson gson = NetUtil.createGson();
                    if (ParamUtil.checkObject(gson)) {
                        mContent = gson.fromJson(contentJson, Content.class);
                    }
                }

                String contentType = intent.getStringExtra(CONTENT_TYPE_INTENT_EXTRA_NAME);
                if (!ParamUtil.checkString(contentType)) {
                    contentType = ContentType.DEALS.toString();
                }
                // Enum.valueOf throws IllegalArgumentException when the extra names no ContentType
                // constant.
                mContentType = Enum.valueOf(ContentType.class, contentType);
            }

            if (ParamUtil.checkObject(mContent)) {
                // Load the content
                switch (mContentType)   {
                    case DEALS:
                        mVH.addToCalendarButton.setText(R.string.content_details_add_deal_to_calendar);
                        mVH.shareStoreButton.setText(R.string.content_details_share_this_deal);
                        break;
                    case EVENTS:
                        mVH.addToCalendarButton.setText(R.string.content_details_add_event_to_calendar);
                        mVH.shareStoreButton.setText(R.string.content_details_share_this_event);
                        break;
                    case NEWS:
                        mVH.addToCalendarButton.setText(R.string.content_details_add_news_to_calendar);
                        mVH.shareStoreButton.setText(R.string.content_details_share_this_news);
                        break;
                    default:
                        break;
                }

                // Only the first image is used
                if (ParamUtil.checkList(mContent.getImages())) {
                    CachedImageDownloader.load(this, mVH.contentImage)
                            .visiblityForFail(View.GONE)
                            .execute(mContent.getImages().get(0));
                } else  {
                    // With no images the view is hidden; reset() makes it visible again for the
                    // next item.
                    mVH.contentImage.setVisibility(View.GONE);
                }
                mVH.contentTitle.setText(ParamUtil.getSafeString(mContent.getTitle()));
                mVH.contentImageFooter.setBackgroundColor(getResources().getColor(R.color.black_transparent_background));

                // Without a description, the text stays empty from reset().
                if (ParamUtil.checkString(mContent.getDescription())) {
                    mVH.contentDescription.setText(ParamUtil.getSafeString(mContent.getDescription()));
                }

                // Builds the subtitle, e.g. location "Shoe Store" with expiry
                // "2015-03-01T15:00:00" gives "at Shoe Store - ends 03/01/2015".
                StringBuffer stringBuffer = new StringBuffer();

                // The subtitle is only set inside these checks, so an item with no locations shows
                // no expiry date even when it has one.
                if (ParamUtil.checkObject(mContent.getLocations())) {
                    if (ParamUtil.checkList(mContent.getLocations())) {
                        if (ParamUtil.checkString(mContent.getLocations().get(0).getLocationName())) {
                            stringBuffer.append("at ");
                            stringBuffer.append(mContent.getLocations().get(0).getLocationName());
                        }

                        // The pattern reads the 24-hour clock, e.g. "2015-03-01T15:00:00". If parsing
                        // fails, date stays null and no " - ends" suffix is shown.
                        if (ParamUtil.checkString(mContent.getExpireDate())) {
                            Date date = null;
                            SimpleDateFormat dateFormatInput =
                                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                            try {
                                // DateFormat.parse(String) reads from the start of the text and
                                // may ignore anything after the seconds.
                                date = dateFormatInput.parse(mContent.getExpireDate());
                            } catch (ParseException pe) {
                                date = null;
                            }

                            if (date != null) {
                                SimpleDateFormat dateFormatDisplay =
                                        new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
                                stringBuffer.append(" - ends ").append(dateFormatDisplay.format(date));
                            }
                        }
                        mVH.contentSubtitle.setText(stringBuffer.toString());

                        // A positive id starts an asynchronous store lookup whose result arrives
                        // in tenantCallback; zero or a negative id hides the store header and
                        // footer buttons.
                        if (mContent.getLocations().get(0).getLocationId() > 0) {
                            // At this point we only have the location ID...
                            getTenantInfo(mContent.getLocations().get(0).getLocationId());
                        } else {
                            hideTenantInfo();
                        }
                    }
                }
                // An item without a location has no store to show.
                if (!ParamUtil.checkList(mContent.getLocations())) {
                    hideTenantInfo();
                }
            } else  {
                // Reached when the intent had no content extra or Gson produced null; the error is
                // shown and the screen closes.
                UserFeedback.displayError(this, R.string.content_details_sorry_no_content_selected);
                finish();
            }
        }
    }

    /**
     * Holds every view this screen changes, looked up once; reset() returns them to a blank,
     * visible state before each load.
     */
    private class ViewHolder extends ProgressBarViewHolder {
        private ImageView titleView;

        private ImageView storeImage;
        private ImageView contentImage;
        private LinearLayout contentImageFooter;

        private TextView contentTitle;
        private TextView contentSubtitle;
        private TextView contentDescription;

        private RelativeLayout storeHeaderInfoLayout;
        private LinearLayout footerButtons;

        private TextView storeName;
        private TextView storeHours;
        private TextView storeLocation;

        private Button callStoreButton;
        private Button shareStoreButton;
        private Button addToCalendarButton;

        private ViewHolder() {
            process();
        }

        private void process() {
            super.process(ContentDetailsActivity.this);

            // Calls to findViewById will have to be custom for each screen...
            titleView = (ImageView)findViewById(R.id.iv_mall_title);

            storeImage = (ImageView)findViewById(R.id.store_image);
            contentImage = (ImageView)findViewById(R.id.content_image);
            contentImageFooter = (LinearLayout)findViewById(R.id.content_image_footer);

            contentTitle = (TextView)findViewById(R.id.content_title);
            contentSubtitle = (TextView)findViewById(R.id.content_subtitle);
            contentDescription = (TextView)findViewById(R.id.content_description);

            storeHeaderInfoLayout = (RelativeLayout)findViewById(R.id.store_header_info_layout);
            footerButtons = (LinearLayout)findViewById(R.id.footer_buttons);

            storeName = (TextView)findViewById(R.id.store_name);
            storeHours = (TextView)findViewById(R.id.store_hours);
            storeLocation = (TextView)findViewById(R.id.store_location);

            callStoreButton = (Button)findViewById(R.id.call_store_button);
            shareStoreButton = (Button)findViewById(R.id.share_content_button);
            addToCalendarButton = (Button)findViewById(R.id.add_to_calendar_button);
        }

        private void reset() {
            titleView.setImageResource(android.R.color.transparent);
            storeImage.setImageResource(android.R.color.transparent);
            contentImage.setImageResource(android.R.color.transparent);
            // An earlier item may have hidden these.
            contentImage.setVisibility(View.VISIBLE);
            storeHeaderInfoLayout.setVisibility(View.VISIBLE);
            footerButtons.setVisibility(View.VISIBLE);

            contentTitle.setText("");
            contentSubtitle.setText("");
            contentDescription.setText("");

            storeName.setText("");
            storeHours.setText("");
            storeLocation.setText("");

            callStoreButton.setText("");
            shareStoreButton.setText("");
            addToCalendarButton.setText("");
        }
    }

    /**
     * One callback instance serves every getTenantInfo call. Success uses only the first tenant
     * and hides the store section for an empty or missing array; failure hides it and hands the
     * error to ErrorProcessor.
     */
    private retrofit.Callback<Tenant[]> tenantCallback =
            new retrofit.Callback<Tenant[]>() {

        @Override
        public void success (Tenant[] tenants, Response response) {
            mVH.hideProgressBar();
            if (ParamUtil.checkArray(tenants)) {
                updateTenantInfo(tenants[0]);
            } else  {
                hideTenantInfo();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            mVH.hideProgressBar();
            hideTenantInfo();

            ErrorProcessor.process(ContentDetailsActivity.this,
                    error,
                    "Get Tenant",
                    false);
        }
    };

    /**
     * Filters only by location id, with the other arguments null. The progress bar shown here is
     * hidden again on both callback paths.
     */
    private void getTenantInfo(int locationId) {
        mVH.showProgressBar();
        new ApiTenant(this).getTenant(
                null,
                null,
                locationId,
                null,
                tenantCallback);

    }

    /**
     * Views set to GONE take no taps, so the footer buttons cannot be used while the store is
     * hidden.
     */
    private void hideTenantInfo()   {
        // Hide the store info and the footer buttons
        mVH.storeHeaderInfoLayout.setVisibility(View.GONE);
        mVH.footerButtons.setVisibility(View.GONE);
    }

    private void updateTenantInfo(Tenant tenant) {
        // Stored for onCallStore and onViewStoreWebsite; it stays null until a lookup succeeds.
        mCurrentStore = TenantUtil.getLocationFromTenant(tenant);

        if  (ParamUtil.checkObject(mCurrentStore))  {
            CachedImageDownloader.load(this, mVH.storeImage)
                    .defaultImage(android.R.color.transparent)
                    .execute(mCurrentStore.getLogoUrl());
            mVH.storeName.setText(ParamUtil.getSafeString(mCurrentStore.getLocationName()));
            // Store hours separated by "|" become separate lines, e.g. "Mon-Fri 10-9|Sat 10-6"
            // shows on two lines.
            mVH.storeHours.setText(
                    ParamUtil.getSafeString(mCurrentStore.getStoreHoursString()).replace("|", "\n"));
            mVH.storeLocation.setText(ParamUtil.getSafeString(mCurrentStore.getWhereDescription()));
            // With an empty phone the label reads just "CALL ".
            mVH.callStoreButton.setText
                ("CALL " + ParamUtil.getSafeString(mCurrentStore.getPhone()));
        } else  {
            hideTenantInfo();
        }
    }

    /**
     * Parses the start and expiry dates with the same pattern as the subtitle. When only one
     * parses, it is used for both ends, e.g. a valid start and an unparseable expiry give begin
     * equal to end. Nothing happens when neither parses or the title is empty.
     */
    public void onAddToCalendar(View v) {
        boolean hasStartDate = false;
        Date startDate = null;
        boolean hasEndDate = false;
        Date endDate = null;
        if (ParamUtil.checkObject(mContent)) {
            if (ParamUtil.checkString(mContent.getStartDate())) {
                SimpleDateFormat dateFormatInput =
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                try {
                    startDate = dateFormatInput.parse(mContent.getStartDate());
                    hasStartDate = ParamUtil.checkObject(startDate);
                } catch (ParseException pe) {
                    hasStartDate = false;
                    startDate = null;
                }
            }

            if (ParamUtil.checkString(mContent.getExpireDate())) {
                SimpleDateFormat dateFormatInput =
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                try {
                    endDate = dateFormatInput.parse(mContent.getExpireDate());
                    hasEndDate = ParamUtil.checkObject(endDate);
                } catch (ParseException pe) {
                    hasEndDate = false;
                    endDate = null;
                }
            }

            // Make sure that we have both a start date and an end date
            // for the calendar event.
            if (hasStartDate && !hasEndDate) {
                endDate = startDate;
                hasEndDate = true;
            } else if (!hasStartDate && hasEndDate) {
                startDate = endDate;
                hasStartDate = true;
            }

            if (hasStartDate && hasEndDate
                    && ParamUtil.checkString(mContent.getTitle())) {
                // This hands a generic calendar event to whichever app handles ACTION_EDIT for
                // that type. If no app does, the user is told so.
                Intent intent = new Intent(Intent.ACTION_EDIT);
                // The MIME type for a single calendar event; beginTime and endTime are epoch
                // milliseconds and allDay marks it as a whole-day event.
                intent.setType("vnd.android.cursor.item/event");
                long startMillis = startDate.getTime();
                long endMillis = endDate.getTime();
                intent.putExtra("beginTime", startMillis);
                intent.putExtra("allDay", true);
                intent.putExtra("endTime", endMillis);
                intent.putExtra("title", mContent.getTitle());

                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    UserFeedback.displayError(this, "Calendar app not found");
                }
            }
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call itself.
     * Nothing happens before the store lookup has filled mCurrentStore or when it has no phone.
     */
    public void onCallStore(View v) {
        if (ParamUtil.checkObject(mCurrentStore)) {

            if (ParamUtil.checkString(mCurrentStore.getPhone())) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + mCurrentStore.getPhone()));
                startActivity(intent);
            }
        }
    }

    /**
     * Opens the store's website in the app's own web view activity, passing the URL as the "url"
     * extra.
     */
    public void onViewStoreWebsite(View v) {
        if (ParamUtil.checkObject(mCurrentStore)) {

            if (ParamUtil.checkString(mCurrentStore.getWebsite())) {
                Uri uri = Uri.parse(ParamUtil.getSafeString(mCurrentStore.getWebsite()));
                if (ParamUtil.checkObject(uri)) {
                    Intent intent = new Intent(this, SimonWebView.class);
                    intent.putExtra("url", uri.toString());
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Passes the item as JSON to the ShareActivity entry for its type; a type with no case here
     * does nothing.
     */
    public void onShare(View v) {
        if (ParamUtil.checkObject(mContent)) {

            switch (mContentType)   {
                case DEALS:
                    ShareActivity.showShareContentDeal(
                            this,
                            NetUtil.createGson().toJson(mContent));

                    break;
                case EVENTS:
                    ShareActivity.showShareContentEvent(
                            this,
                            NetUtil.createGson().toJson(mContent));
                    break;
                case NEWS:
                    ShareActivity.showShareContentNews(
                            this,
                            NetUtil.createGson().toJson(mContent));
                    break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Submits this event each time the screen becomes visible, not only on first creation.
        FlurryUtil.submitFlurryEvent("CONTENT_DETAILS");
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
