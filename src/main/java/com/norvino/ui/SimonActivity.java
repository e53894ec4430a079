/*
 * Runs the app's start screen: it asks once for acceptance of the terms, waits briefly for a
 * location fix, then picks the first real screen. On tablets the terms prompt is an inline dialog
 * view with a random slogan. On phones it is an AlertDialog shown over an animated logo. Once the
 * terms are accepted, a worker thread polls SimonApplication for a location and stores any result
 * in mLocation, then calls continueToApp. afterAnimation reads mLocation on the UI thread: with no
 * fix it opens ChangeMallActivity, otherwise it asks ApiMall for the closest mall and opens
 * MallMainActivity or ChangeMallActivity. onAnimationEnd also calls afterAnimation once the logo
 * animation set ends.
 */
package com.norvino.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvino.SimonApplication;
import com.norvino.SimonException;
import com.norvino.app.simonmalls.R;
import com.norvino.network.ApiMall;
import com.norvino.network.ErrorProcessor;
import com.norvino.network.json.Mall;
import com.norvino.ui.util.LogoView;
import com.norvino.util.UserPrefs;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SimonActivity extends Activity implements Animation.AnimationListener {
private static final String TAG = "SimonActivity";
    
    /**
     * The loading text view, logo, logo container and loading container are set only in the phone
     * branch of onCreate and stay null on tablets; the null check in continueToApp relies on this.
     */
    private TextView mLoadingTextView;
    private LogoView mLogo;
    private RelativeLayout mLogoViewContainer;
    private RelativeLayout mLoadingViewContainer;
    /**
     * Inline terms view, found only on tablets; onResume, onDialogAgree and onDialogView use it
     * only when device_type is TABLET.
     */
    private View mDialog;
    /**
     * Kept so onPause can dismiss the phone terms dialog; reset to null after dismissal.
     */
    private AlertDialog mAlertDialog = null;
    
    /**
     * Written by the worker thread in waitForLocationFix and read on the UI thread in
     * afterAnimation; null means no fix was found.
     */
    private Location mLocation = null;
    
    // Constants
    private static final int LOC_FIX_WAIT_COUNT = 50; 
    /**
     * Together with LOC_FIX_WAIT_COUNT this caps the wait at 50 × 100 ms, about 5 seconds.
     */
    private static final int LOC_FIX_WAIT_TIME = 100; // In milliseconds
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        // Orientation is requested before super.onCreate and before the layout is inflated.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.simon);
        
        
        // The device_type string decides which views exist; onResume and onPause test the same
        // string, so all three must agree.
        if (getResources().getString(R.string.device_type).equalsIgnoreCase("TABLET")) {
            mDialog = this.findViewById(R.id.dialog);
            mDialog.setOnTouchListener(new DialogTouchListener());
            
            // The slogans hold HTML entities and sup tags, so they go through Html.fromHtml rather
            // than straight into setText.
            String[] slogans = new String[] {
                    "FIND GREAT IN-STORE DEALS &amp; STEALS",
                    "DISCOVER STORES YOU'LL LOVE",
                    "PLOT YOUR MALL'S VISIT WITH MALL MAPS",
                    "GET THE 411 ON YOUR FAVORITE MALL",
                    "CHECK YOUR SIMON GIFTCARD<sup>&#174;</sup> BALANCE",
                    "BE IN THE KNOW OF WHAT IS NEW",
                    "SIGN UP TO BECOME A MALL INSIDER<sup>&#174;</sup>",
                    "PLAN TO ATTEND ENTERTAINING EVENTS"
            };
            
            // Math.random() * slogans.length lies in [0, 8), so each of the eight slogans is
            // equally likely.
            String text = slogans[(int) Math.floor(Math.random() * slogans.length)];
            
            TextView slogan = (TextView)this.findViewById(R.id.slogan);
            slogan.setText(Html.fromHtml(text));
        } else {
            mLogoViewContainer = (RelativeLayout) this.findViewById(R.id.logoView);
            mLoadingViewContainer = (RelativeLayout) this.findViewById(R.id.loadingView);
            mLoadingTextView = (TextView) findViewById(R.id.simon_loading_textview);
            
            mLogo = new LogoView(this);
            // LayoutParams sizes are in pixels, so the logo is 170 by 70 pixels, centered in its
            // container.
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(170, 70);
            rl.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            mLogo.setLayoutParams(rl);
            mLogoViewContainer.addView(mLogo);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Checked on every resume, so coming back from the terms screen without accepting shows
        // the prompt again.
        if (!UserPrefs.areTermsAccepted(this)) {
            if (getResources().getString(R.string.device_type).equalsIgnoreCase("TABLET")) {
                mDialog.setVisibility(View.VISIBLE);
            } else {
                showAcceptTerms();
            }
        } else {
            waitForLocationFix();
        }
    }
     
    /**
     * 
     * Wait 5 seconds for valid lat/lon fix
     * 
     */
    private void waitForLocationFix() {
        // Cleared first so a fix from an earlier resume is never reused if this attempt fails.
        mLocation = null;
        
        Runnable rb = new Runnable() {

            @Override
            public void run() {
                SimonApplication sa = SimonApplication.getApp();
                int count = 0;
                
                try {
                    Location location = sa.getLocation();
                     
                    // Each pass sleeps 100 ms, then checks the count: a fix on the third poll ends
                    // the loop after about 200 ms, while 50 empty polls throw after about 5000 ms.
                    while (location == null) {
                        count++;
                        Thread.sleep(LOC_FIX_WAIT_TIME);
                        
                        if (count >= LOC_FIX_WAIT_COUNT) {
                            throw new SimonException("", "Location fix timed out");
                        }
                        
                        location = sa.getLocation();
                    }
                    
                    // Set only when a fix was found; on timeout or interruption it stays null.
                    mLocation = location;
                } catch (SimonException se) {
                    Log.e(TAG, "Location fix on startup failed", se);
                } catch (InterruptedException ie) {
                    Log.e(TAG, "Location fix on startup failed", ie);
                }
                
                continueToApp();
            }
        };
        
        // Runs on its own thread so the sleeps never block the UI thread.
        new Thread(rb).start();
    }
    
    public static boolean isXLargeScreen(Context context) {
        // The size bits are masked out of screenLayout; any size class at or above XLARGE counts
        // as extra large.
        Configuration config = context.getResources().getConfiguration();
        if(((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE)) {
          return true;
        }
        return false;
      }
    
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        
        if (!isXLargeScreen(getApplicationContext())) { 
                    
        }
    }
    
    /*
     * When the terms haven't been accepted lets prompt the user to agree to them before continuing.  If
     * not then we close out the app, essentially. if they decide to view the terms from within the alertdialog
     * we send them waltzing off to try their darn best to read em
     */
    private void showAcceptTerms() {
        // The positive button saves acceptance and starts the location wait. The negative button
        // opens the terms screen, and the dialog closes as usual. Cancelling with back finishes
        // this activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        builder.setMessage("Do you agree with the Terms of Use conditions?");
        builder.setTitle("APP TERMS OF USE");
        
        builder.setPositiveButton("AGREE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UserPrefs.setTermsAccepted(SimonActivity.this, true);
                waitForLocationFix();
            }
        });
    
        builder.setNegativeButton("VIEW", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                TermsofUseActivity.show(SimonActivity.this);
            } 
        });

        mAlertDialog = builder.create();

        // Touches outside cannot dismiss the dialog, so it only closes through a button or the
        // back key.
        mAlertDialog.setCanceledOnTouchOutside(false);

        mAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });

        mAlertDialog.show();
        
        // Dialog buttons exist only after show(), so styling happens here, with null checks in
        // case a button is absent.
        Button neg = mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (neg != null) {
            neg.setBackgroundResource(R.drawable.alertdialog_selector);
        }
        Button pos = mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (pos != null) {
            pos.setBackgroundResource(R.drawable.alertdialog_selector);
        }
    }
    
    private void continueToApp() {
        // Both afterAnimation and the animation setup post to the UI thread, because continueToApp
        // is called from the worker thread.
        afterAnimation();
        
        
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                
                // Moves 300 pixels down over 1500 ms; the anticipate interpolator with tension 3
                // pulls back first, and fill-after keeps the end position.
                TranslateAnimation slowPane = new TranslateAnimation(0f, 0f, 0f, 300f);
                slowPane.setInterpolator(new AnticipateInterpolator(3));
                slowPane.setDuration(1500);
                slowPane.setFillAfter(true);
                slowPane.setFillEnabled(true);
                slowPane.setFillBefore(false);
            
                //Initialize scale animation both are pretty much same
                Animation scaleAnimation = new ScaleAnimation(1f,1.25f,1f,1.25f, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF,0.5f);
                // Grows to 125% about the view's center over 1000 ms, running alongside slowPane
                // in the logo set.
                scaleAnimation.setInterpolator(new LinearInterpolator());
                scaleAnimation.setDuration(1000);
                scaleAnimation.setFillAfter(true);
                scaleAnimation.setFillEnabled(true);
                scaleAnimation.setFillBefore(false);
            
                //set a cool slide down
                TranslateAnimation loadSlide = new TranslateAnimation(0f, 0f, 0f, 300f);
                loadSlide.setInterpolator(new AnticipateInterpolator(3));
                loadSlide.setDuration(1500);
                loadSlide.setFillAfter(true);
                loadSlide.setFillEnabled(true);
                loadSlide.setFillBefore(false);
            
                //a short slide, not used by any set
                TranslateAnimation titleSlide = new TranslateAnimation(0f, 0f, -50f, 50f);
                titleSlide.setInterpolator(new AnticipateInterpolator(2));
                titleSlide.setDuration(1500);
                titleSlide.setFillAfter(true);
                titleSlide.setFillEnabled(true);
                titleSlide.setFillBefore(false);
            
                //set a scale up
                Animation titleScale = new ScaleAnimation(1f,1f,1f,1.25f,Animation.RELATIVE_TO_SELF,1f,Animation.RELATIVE_TO_SELF,1f);
                titleScale.setInterpolator(new LinearInterpolator());
                titleScale.setDuration(1000);
                titleScale.setFillAfter(true);
                titleScale.setFillEnabled(true);
                titleScale.setFillBefore(false);
            
                // Negative y scale mirrors the view vertically; the 1000 ms start offset makes it
                // begin as titleScale ends.
                Animation titleScale2 = new ScaleAnimation(1f,1f,1f,-1.25f,Animation.RELATIVE_TO_SELF,1f,Animation.RELATIVE_TO_SELF,1f);
                titleScale2.setInterpolator(new LinearInterpolator());
                titleScale2.setDuration(1000);
                titleScale2.setFillAfter(true);
                titleScale2.setFillEnabled(true);
                titleScale2.setFillBefore(false);
                titleScale2.setStartOffset(1000);
            
            
                //Initialize the animation set which will slide down and scale up the logo at the same time
                final AnimationSet loadingViewLogoAnimationSet = new AnimationSet(false);
                // Built with false, so each child keeps its own interpolator; this is the only set
                // with a listener, so onAnimationEnd fires when it finishes.
                loadingViewLogoAnimationSet.addAnimation(scaleAnimation);
                loadingViewLogoAnimationSet.addAnimation(slowPane);
                loadingViewLogoAnimationSet.setAnimationListener(SimonActivity.this);
            
                //Initialize the animation set which will scale the loading view
                final AnimationSet loadingViewTextAnimationSet = new AnimationSet(true);
                // Built with true, so both children share the set's interpolator instead of their
                // own.
                loadingViewTextAnimationSet.addAnimation(titleScale);
                loadingViewTextAnimationSet.addAnimation(titleScale2);
                        
            
                final AnimationSet connectingViewTextAnimationSet = new AnimationSet(false);
                connectingViewTextAnimationSet.addAnimation(loadSlide);
        
                
                // On tablets these phone-only views are null, so no animation runs and
                // onAnimationEnd never fires.
                if (mLogoViewContainer == null || mLogo == null || mLoadingViewContainer == null || mLoadingTextView == null) {
                    Log.d(TAG, "An animation set is null, skipping animation of loading view.");
                } else {
                    mLoadingViewContainer.startAnimation(loadingViewTextAnimationSet);
                    mLogoViewContainer.startAnimation(loadingViewLogoAnimationSet);
                    mLoadingTextView.startAnimation(connectingViewTextAnimationSet);
                }
            }
        });
    }
    
    public void afterAnimation() {
        
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLocation == null) {
                    //Show Change Mall Page
                    ChangeMallActivity.show(SimonActivity.this);
                    finish();
                } else {
                    // Coordinates are boxed and turned into decimal strings because getClosestMall
                    // takes strings.
                    String latitude = ((Double)mLocation.getLatitude()).toString();
                    String longitude = ((Double)mLocation.getLongitude()).toString();
                    
                    Log.i(TAG, String.format("Location Fixed: %s %s", latitude, longitude));
                    
                    ApiMall apiMall = new ApiMall(SimonActivity.this);
                    
                    apiMall.getClosestMall(latitude, longitude, false, new Callback<Mall>() {
    
                        @Override
                        public void failure(RetrofitError error) {
                            // The error is reported first, then the user is sent to pick a mall by
                            // hand.
                            ErrorProcessor.process(SimonActivity.this, error, "Get Nearest Mall", true);
                            
                            ChangeMallActivity.show(SimonActivity.this);
                            finish();
                        }
    
                        @Override
                        public void success(Mall mall, Response response) {
                            // The mall is stored before MallMainActivity starts, so that screen
                            // can read it as the current mall.
                            SimonApplication.getApp().setCurrentMall(mall);
                            MallMainActivity.show(SimonActivity.this);
                            finish();
                        }
                        
                    });
                }
            }
        });
    }
    
    /**
     * Tablet counterpart of the AGREE button: hides the inline dialog, saves acceptance and starts
     * the location wait; it takes a View so it can act as a click handler.
     */
    public void onDialogAgree(View view) {
        mDialog.setVisibility(View.GONE);
        UserPrefs.setTermsAccepted(this, true);
        waitForLocationFix();
    }
    
    public void onDialogView(View view) {
        // The dialog is hidden, and onResume shows it again on return while the terms remain
        // unaccepted.
        mDialog.setVisibility(View.GONE);
        TermsofUseActivity.show(this);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Assumes the phone views exist, which holds because only the phone branch attaches this
        // listener.
        mLoadingTextView.setVisibility(View.INVISIBLE);
        mLogo.setVisibility(View.INVISIBLE);
        mLoadingViewContainer.setVisibility(View.INVISIBLE);
        afterAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onAnimationStart(Animation animation) {}
    
    // Swallows touches so the terms dialog on tablets stays modal
    public class DialogTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    }
    
    @Override
    protected void onPause() {
        // Make sure the alert dialog is dismissed so we don't get window leaks
        if (getResources().getString(R.string.device_type).equalsIgnoreCase("PHONE")
                && mAlertDialog != null) {
            // Only phones build the AlertDialog; nulling it lets showAcceptTerms build a new one
            // on the next resume.
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
        
        super.onPause();
    }
}
