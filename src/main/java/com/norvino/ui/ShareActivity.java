package com.norvino.ui;

import static com.norvino.ui.util.UserFeedback.displayError;
import static com.norvino.util.ParamUtil.checkObject;
import static com.norvino.util.ParamUtil.checkString;
import static com.norvino.util.ParamUtil.getSafeString;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.norvino.app.simonmalls.R;
import com.norvino.network.ApiBitly;
import com.norvino.network.CachedImageDownloader;
import com.norvino.network.NetUtil;
import com.norvino.network.json.Address;
import com.norvino.network.json.Content;
import com.norvino.network.json.ContentLocation;
import com.norvino.network.json.Mall;
import com.norvino.network.json.Tenant;
import com.norvino.network.json.bitly.BitlyData;
import com.norvino.network.json.bitly.BitlyShortenResult;
import com.norvino.ui.util.ContentUtil;
import com.norvino.ui.util.FlurryUtil;
import com.norvino.ui.util.TenantUtil;
import com.norvino.util.Share;

/**
 * Activity to facilitate sharing of different things
 * Facebook, Twitter, email and text
 */
public class ShareActivity extends BaseActivity
{
    private static final String TAG = "ShareActivity";
    
    /** Activity intent extra name where the info to be shared is stored */
    private static final String SHARE_DATA_INTENT_EXTRA_NAME = "SHARE_DATA";

    /** Activity intent extra name required so we know what type of data we are dealing with */
    private static final String SHARE_TYPE_INTENT_EXTRA_NAME = "SHARE_TYPE";
    
    /**
     * The different ways we are able to share right now
     */
    public static enum ShareChannel
    {
        EMAIL,
        OTHER,  //all other sharing channels but email
    }

    /**
     * The different types of things we are able to share
     */
    public static enum ShareType
    {
        MALL,
        TENANT,
        CONTENT_DEAL,
        CONTENT_EVENT,
        CONTENT_NEWS,
    }

    /** Our view holder */
    private ViewHolder mVH = null;
    
    /** Type of share we are viewing - mall, tenant etc. */
    private ShareType mShareType = ShareType.MALL;

    /** Mall data we are sharing */
    private Mall mMall;
    
    /** String data of the thing we are sharing */
    private String mShareData;


    /**
     * Display this activity to share a mall
     */
    public static void showShareMall(
            final Context context,      //app context
            final int     mallId        //mall id
    )
    {
        //for mall, data is just pass empty json - we need it to know the share type - and the mall from current selected mall.
        showHelper(context, ShareType.MALL, "{}");
    }
    
    /**
     * Display this activity to share a tenant
     */
    public static void showShareTenant(
            final Context context,          //app context
            final String  shareArgs         //arguments
    )
    {
        showHelper(context, ShareType.TENANT, shareArgs);
    }
    
    /**
     * Display this activity to share a content deal
     */
    public static void showShareContentDeal(
            final Context context,          //app context
            final String  shareArgs         //arguments
    )
    {
        showHelper(context, ShareType.CONTENT_DEAL, shareArgs);
    }
    
    /**
     * Display this activity to share a content event
     */
    public static void showShareContentEvent(
            final Context context,          //app context
            final String  shareArgs         //arguments
    )
    {
        showHelper(context, ShareType.CONTENT_EVENT, shareArgs);
    }
    
    /**
     * Display this activity to share a content news
     */
    public static void showShareContentNews(
            final Context context,          //app context
            final String  shareArgs         //arguments
    )
    {
        showHelper(context, ShareType.CONTENT_NEWS, shareArgs);
    }
    
    /**
     * Helper to assign all the common intent values and start the activity
     */
    private static void showHelper(
            final Context   context,    //app context
            final ShareType shareType,  //type of content we are sharing
            final String    shareData   //data we need to be able to share
    )
    {
        final Intent intent = createBaseIntent(context, ShareActivity.class);
        // The type travels as its enum name and is parsed back with Enum.valueOf in loadView.
        intent.putExtra(SHARE_TYPE_INTENT_EXTRA_NAME, shareType.toString());
        intent.putExtra(SHARE_DATA_INTENT_EXTRA_NAME, shareData);
        context.startActivity(intent);
    }


    /**
     * Process creation of our activity.
     */
    @Override
    protected void onCreate(
            final Bundle savedInstanceState //activity saved state bundle
    )
    {
    	//show portrait for phones and landscape for tablets
    	if (getResources().getBoolean(R.bool.portrait_only)){
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	}else{
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    	}
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share);

        mVH = new ViewHolder(savedInstanceState);
        loadView();
    }

    /**
     * Brought to the front again (REORDER_TO_FRONT) to share another item: take the new intent.
     */
    @Override
    protected void onNewIntent(
            final Intent intent //the new intent
    )
    {
        super.onNewIntent(intent);
        setIntent(intent);
        loadView();
    }
    
    public static boolean isXLargeScreen(final Context context) {
        return ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
                       >= Configuration.SCREENLAYOUT_SIZE_XLARGE);
    }
    
    /**
     * Called whenever the configuration of the Activity changes
     * 
     * @param newConfig The new configuration
     */
    @Override
    public void onConfigurationChanged( 
            final Configuration newConfig   //The new configuration
    ) 
    { 
        super.onConfigurationChanged(newConfig); 
        
        // This check has no effect either way; the method does nothing beyond the super call.
        if (!ShareActivity.isXLargeScreen(getApplicationContext()))
        	return;
    } 
    
    /**
     * Force a reload of the view and all of it's contents.
     */
    private void loadView()
    {
        // reset() is currently empty, so calling it changes nothing.
        mVH.reset(); // reset defaults to start

        mMall = getMall();
        // If there is no current mall nothing is set up and the activity stays open with default
        // button labels; every click handler then does nothing because it re-checks mMall.
        if (checkObject(mMall))
        {
            final String mallLogoUrl = mMall.getLargeLogoPng();
            if (checkString(mallLogoUrl))
            {
                CachedImageDownloader.load(this, mVH.titleView)
                .defaultImage(android.R.color.transparent)
                .execute(mallLogoUrl);
            }

            final Intent intent = getIntent();
            final String shareTypeString = intent.getStringExtra(SHARE_TYPE_INTENT_EXTRA_NAME);
            mShareData = intent.getStringExtra(SHARE_DATA_INTENT_EXTRA_NAME);

            // Both extras must be non-empty; the MALL path passes "{}" rather than an empty string
            // only so this check passes.
            if (checkString(shareTypeString) && checkString(mShareData))
            {
                // Enum.valueOf throws IllegalArgumentException if the extra is not an exact
                // ShareType constant name, so showHelper must keep writing shareType.toString()
                // and the two must stay in step.
                mShareType = Enum.valueOf(ShareType.class, shareTypeString);

                switch (mShareType)
                {
                case MALL:
                    updateView(R.string.share_mall);
                    break;
                case TENANT:
                    updateView(R.string.share_tenant);
                    break;
                case CONTENT_DEAL:
                    updateView(R.string.share_content_deal);
                    break;
                case CONTENT_EVENT:
                    updateView(R.string.share_content_event);
                    break;
                case CONTENT_NEWS:
                    updateView(R.string.share_content_news);
                    break;
                default:
                    displayError(this, R.string.share_error_sorry_error_while_trying_to_share);
                    finish();
                    return;
                }
            }
            else
            {
                displayError(this, R.string.share_error_sorry_error_while_trying_to_share);
                finish();
                return;
            }
        }
    }
    
    /**
     * update the view for the correct string id
     */
    private void updateView(
            final int shareStringId
    )
    {
        final Resources resources = getResources();
        final String shareName = resources.getString(shareStringId);

        updateFacebookButton(shareName);
        updateTwitterButton(shareName);
        updateEmailButton(shareName);
        updateTextButton(shareName);
    }
    
    /**
     * Update the facebook button to say the correct share text
     */
    private void updateFacebookButton(
        final String name    //current name
    )
    {
        final Resources resources = getResources();
        final String newLabel = resources.getString(R.string.share_facebook_button, name);
        mVH.facebookButton.setText(newLabel);
    }
    
    /**
     * Update the twitter button to say the correct share text
     */
    private void updateTwitterButton(
        final String name   //current name
    )
    {
        final Resources resources = getResources();
        final String newLabel = resources.getString(R.string.share_twitter_button, name);
        mVH.twitterButton.setText(newLabel);
    }
    
    /**
     * Update the email button to say the correct share text
     */
    private void updateEmailButton(
        final String name   //current name
    )
    {
        final Resources resources = getResources();
        final String newLabel = resources.getString(R.string.share_email_button, name);
        mVH.emailButton.setText(newLabel);
    }
    
    /**
     * Update the text button to say the correct share text
     */
    private void updateTextButton(
        final String name   //current name
    )
    {
        final Resources resources = getResources();
        final String newLabel = resources.getString(R.string.share_text_button, name);
        mVH.textButton.setText(newLabel);
    }
    
    public void onFacebook(
            final View view //the button view that was clicked
    )
    {
        if (checkObject(mMall))
        {
        	new ShareMessageTask(ShareChannel.OTHER)
        	{
        		@Override
        		protected void share(final String facebookMessage)
        		{
        			if (checkString(facebookMessage))
        				Share.shareFacebook(ShareActivity.this, facebookMessage);
        			else {
        				displayError(ShareActivity.this, R.string.share_error_sorry_error_while_trying_to_share);
        			}
        		}
        	}.start();
        }
    }

    public void onTwitter(
            final View view //the button view that was clicked
    )
    {
        if (checkObject(mMall))
        {
            new ShareMessageTask(ShareChannel.OTHER)
            {
                @Override
                protected void share(final String twitterMessage)
                {
                    if (checkString(twitterMessage))
                    	Share.shareTwitter(ShareActivity.this, twitterMessage);
                    else 
                    	displayError(ShareActivity.this, R.string.share_error_sorry_error_while_trying_to_share);
                }
            }.start();
        }
    }
    
    public void onEmail(
            final View view //the button view that was clicked
    )
    {
        if (checkObject(mMall))
        {
            new ShareMessageTask(ShareChannel.EMAIL)
            {
                @Override
                protected void share(final String emailMessage)
                {
                    if (checkString(emailMessage))
                    	Share.shareEmail(ShareActivity.this, emailMessage);
                    else 
                    	displayError(ShareActivity.this, R.string.share_error_sorry_error_while_trying_to_share);
                }
            }.start();
        }
    }
    
    public void onText(
            final View view //the button view that was clicked
    )
    {
        if (checkObject(mMall))
        {
            new ShareMessageTask(ShareChannel.OTHER)
            {
                @Override
                protected void share(final String textMessage)
                {
                    if (checkString(textMessage))
                    	Share.shareSms(ShareActivity.this, textMessage);
                    else 
                    	displayError(ShareActivity.this, R.string.share_error_sorry_error_while_trying_to_share);
                }
            }.start();
        }
    }

    /**
     * Builds a channel's message off the main thread, because shortening its links waits on the
     * network, then hands it to share() on the main thread.
     */
    private abstract class ShareMessageTask extends Thread
    {
        private final ShareChannel mChannel;

        private ShareMessageTask(
                final ShareChannel channel  //channel the message is for
        )
        {
            mChannel = channel;
        }

        @Override
        public void run()
        {
            final String message = getShareMessage(mChannel);
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    share(message);
                }
            });
        }

        /** Shares the message, or shows the error when it is empty. */
        protected abstract void share(String message);
    }
    
    /**
     * Returns the shortened link when the response has status 200 and data, otherwise the original
     * URL, so a network or parse failure never blocks sharing. Any exception is only logged.
     */
    private String bitlyUrl(String url) {
    	ApiBitly bitly = new ApiBitly(this);
    	  try {
    	  	BitlyShortenResult shortenResult = bitly.getShortenedUrl(url);
    	  	if (checkObject(shortenResult) && shortenResult.getStatus_code() == 200) {
    	  		BitlyData bitlyData = shortenResult.getData();
    	  		if (checkObject(bitlyData))
    	  			return getSafeString(bitlyData.getUrl());
    		}
    	  }catch (Exception e){
    		Log.d(TAG,"Bitly Exception");
    	  }
    	  //if we won't get short URL, go with long one.
    	  return getSafeString(url);    	
    }
    
    /**
     * Builds the text for a channel, or returns an empty string when any required piece is
     * missing; callers treat empty as failure and show an error.
     */
    @SuppressLint("StringFormatMatches")
	private String getShareMessage(ShareChannel channel)
    {
    	String mallName = mMall.getMallName();
    	String mallSimpleUrl = mMall.getUrlFriendlyName(); 
		String shareMsg = "";
		String bitlyUrl = "";
		
		//make bitly from mall url
		if (checkString(mallSimpleUrl)) {
			bitlyUrl = getString(R.string.share_mall_url,mMall.getUrlFriendlyName());	
			bitlyUrl = this.bitlyUrl(bitlyUrl);
		}
		
		// bail if we don't have proper data
		if (!checkObject(mMall) || !checkString(bitlyUrl) 
				|| !checkString(mallName) || !checkString(mShareData))
		{
			return shareMsg;
		} else {
			// Email takes its own path and builds an HTML message with the mall address instead of
			// the one-line text used by the other channels.
			if (channel == ShareChannel.EMAIL)
			{
				return getEmailMessage(mallName, bitlyUrl);
	        } else {
	        	switch (mShareType)
	        	{
	        	case MALL:
	        		shareMsg = getString(R.string.share_mall_message, mallName, bitlyUrl);
	        		break;
	        	case TENANT:
	        		// mShareData holds the tenant as JSON; if parsing gives no tenant or no name,
	        		// shareMsg stays empty and the share fails.
	        		Tenant tenant = NetUtil.createGson().fromJson(mShareData, Tenant.class);
	        		if (checkObject(tenant))
	        		{
	        			final String tenantName = tenant.getName();
	        			if (checkString(tenantName))
	        			{
	        				final int mallId = mMall.getMallId();
        					final int locationId = TenantUtil.getLocationIdFromTenant(tenant);
        					// The mall-level short URL is replaced here by a tenant link built
        					// from the mall id and location id, shortened separately.
        					bitlyUrl = this.bitlyUrl(getString(R.string.share_tenant_url, mallId, locationId));
        					shareMsg = getString(R.string.share_tenant_message, tenantName, mallName, bitlyUrl);
	        			}
	        		}
	        		break;
	        	case CONTENT_DEAL:
	                shareMsg = getContentShareMessage(mallName, channel);
	        		break;
	        	case CONTENT_EVENT:
	                shareMsg = getContentShareMessage(mallName, channel);
	                break;
	        	case CONTENT_NEWS:
	                shareMsg = getContentShareMessage(mallName, channel);
	                break;
	        	default:
	        		return shareMsg;
	        	}
	        	return shareMsg;
	        }
		}
    }
   
    // ---------------------------------
    // Content
    // ---------------------------------
    @SuppressLint("StringFormatMatches")
	private String getContentShareMessage(String mallName, ShareChannel channel)
    {
    	String shareMessage = ""; 
        final Content content = ContentUtil.getContentFromJson(mShareData);
        if (checkObject(content))
        {
            final String contentTitle = content.getTitle();
            final String locationName = ContentUtil.getLocationNameFromContent(content);
            String contentUrl="";
            switch (mShareType)
            {
            case CONTENT_DEAL:
            	// Text shares put getSourceId() in the link, while the email path uses getItemId()
            	// for the same URL format.
            	contentUrl = bitlyUrl(getString(R.string.share_deal_url, mMall.getUrlFriendlyName(), 
						getLocationId(content), content.getSourceId()));
            	// Deals require a location name; events and news fall back to the "no tenant"
            	// message when it is missing.
            	if (checkString(contentTitle) && checkString(locationName) && checkString(contentUrl))
            		shareMessage = getString(R.string.share_deal_message, contentTitle, locationName, mallName, contentUrl);
                break;
        	case CONTENT_EVENT:
        		contentUrl = bitlyUrl(getString(R.string.share_event_url, mMall.getUrlFriendlyName(), 
						getLocationId(content), content.getSourceId()));
        		if (checkString(contentTitle) && checkString(contentUrl)) 
            		shareMessage = checkString(locationName) ? 
        							getString(R.string.share_event_message, contentTitle, locationName, mallName, contentUrl) :
        								getString(R.string.share_event_message_no_tenant, contentTitle, mallName, contentUrl);                    	    
                break;
        	case CONTENT_NEWS:
        		contentUrl = bitlyUrl(getString(R.string.share_news_url, mMall.getUrlFriendlyName(), 
						getLocationId(content), content.getSourceId()));
        		if (checkString(contentTitle) && checkString(contentUrl)) 
                	shareMessage = checkString(locationName) ? 
                					getString(R.string.share_news_message, contentTitle, locationName, mallName, contentUrl) :
                					getString(R.string.share_news_message_no_tenant, contentTitle, mallName, contentUrl);
                break;
            }
            return shareMessage;
        } else {
        	return shareMessage;
        }
    }
    
    /**
     * The id of the item's first location, or 0 (no store) when it has none, so an item without a
     * location is linked as one of the mall's.
     */
    private static int getLocationId(final Content content)
    {
        final ContentLocation location = ContentUtil.getLocationFromContent(content);
        return checkObject(location) ? location.getLocationId() : 0;
    }

    @SuppressLint("StringFormatMatches")
	private String getEmailMessage(String mallName, String bitlyUrl)
    {
    	String result=""; 
    	String shareUnitType = "";
    	String locationNameFromMall="";
    	String locationNameFromContent="";
    	
    	switch (mShareType)
        {
    	case MALL:
    		shareUnitType = getString(R.string.share_name_mall);
    	    break;
    	case TENANT:
    		shareUnitType = getString(R.string.share_name_store);
    		// The tenant is passed to getLocationIdFromTenant even when parsing gave null.
    		final Tenant tenant = NetUtil.createGson().fromJson(mShareData, Tenant.class);
        	if (checkObject(tenant)) {
        		final String tenantName = tenant.getName();
        		if (checkString(tenantName))
        			locationNameFromContent = tenantName;
        	}            	   
        	final int mallId = mMall.getMallId();
        	final int locationId = TenantUtil.getLocationIdFromTenant(tenant);
        	// The bitlyUrl parameter is overwritten per type with the item's own shortened link;
        	// only MALL keeps the mall URL passed in.
        	bitlyUrl = this.bitlyUrl(getString(R.string.share_tenant_url, mallId, locationId));
        	break;
    	case CONTENT_DEAL:
    		shareUnitType = getString(R.string.share_name_deal);
    		final Content contentDeal = ContentUtil.getContentFromJson(mShareData);
    		locationNameFromContent = ContentUtil.getLocationNameFromContent(contentDeal);
    		bitlyUrl = checkObject(contentDeal) ? bitlyUrl(getString(R.string.share_deal_url, mMall.getUrlFriendlyName(), 
    				getLocationId(contentDeal), contentDeal.getItemId())) : "";
    		break;
    	case CONTENT_EVENT:
    		shareUnitType = getString(R.string.share_name_event);
    		final Content contentEvent = ContentUtil.getContentFromJson(mShareData);
    		locationNameFromContent = ContentUtil.getLocationNameFromContent(contentEvent);
    		bitlyUrl = checkObject(contentEvent) ? bitlyUrl(getString(R.string.share_event_url, mMall.getUrlFriendlyName(), 
    				getLocationId(contentEvent), contentEvent.getItemId())) : "";
    		break;
    	case CONTENT_NEWS:
    		shareUnitType = getString(R.string.share_name_news);
    		final Content contentNews = ContentUtil.getContentFromJson(mShareData);
    		locationNameFromContent = ContentUtil.getLocationNameFromContent(contentNews);
    		bitlyUrl = checkObject(contentNews) ? bitlyUrl(getString(R.string.share_news_url, mMall.getUrlFriendlyName(), 
    				getLocationId(contentNews), contentNews.getItemId())) : "";
    		break;
    	default:
    		bitlyUrl = "";
    		break;
        }
    	final Address mallAddress = mMall.getAddress();
    	if (checkObject(mallAddress)) {
    		// The mall address is joined with "<br/>", so the email text is HTML. For example,
    		// "Mall<br/>1 Main St<br/>City, ST 12345".
    		locationNameFromMall = mMall.getMallName() + "<br/>" + 
									mallAddress.getStreet1() + "<br/>" + 
									mallAddress.getCity() + ", " +
									mallAddress.getState() + " " +
									mallAddress.getZipCode();		
		}
		
		// A tenant or content location name is put above the mall address only when both are
		// present.
		if (checkString(locationNameFromContent) && checkString(locationNameFromMall)) 
			locationNameFromMall = locationNameFromContent + "<br/>" + locationNameFromMall;
		
		return checkString(shareUnitType) && checkString(locationNameFromMall) && checkString(bitlyUrl) ? 
					getString(R.string.share_message_email, shareUnitType, locationNameFromMall, bitlyUrl) : result;    	
    }
    
    /**
     * ViewHolder for activity
     */
    private class ViewHolder
    {
        private ImageView titleView;              
        private Button facebookButton;
        private Button twitterButton;
        private Button emailButton;
        private Button textButton;

        /**
         * Create and inflate this ViewHolder
         * 
         * @param savedInstanceState Any saved state
         */
        private ViewHolder(
                final Bundle savedInstanceState // state
        )
        {
            // process() must run after setContentView, since findViewById returns null before the
            // layout is set.
            process(savedInstanceState);
        }

        private void process(
                final Bundle savedInstanceState // state
        )
        {
            titleView               = (ImageView)   findViewById(R.id.iv_mall_title);
            facebookButton          = (Button)      findViewById(R.id.share_facebook_button);
            twitterButton           = (Button)      findViewById(R.id.share_twitter_button);
            emailButton             = (Button)      findViewById(R.id.share_email_button);
            textButton              = (Button)      findViewById(R.id.share_text_button);
        }
        
        private void reset()
        {
        }
    }
    
    /**
     * Perform any common UI setup
     */
    @Override
    public void onStart()
    {
        super.onStart();
        // Logs an analytics event on every onStart, including returning from a share app, not only
        // on first creation.
        FlurryUtil.submitFlurryEvent("SHARE");
    }

    /**
     * Perform any common shutdown
     */
    @Override
    public void onStop()
    {
        super.onStop();
    }
}
