/*
 * Hosts a SurveyMonkey feedback fragment under the app's title bar, which shows the mall logo.
 * onCreate locks the orientation, builds the view holder, and loads the title image. On first
 * creation only, it also adds a feedback fragment for SURVEY_HASH to the fooFragment container.
 * The fragment reports back through the SMFeedbackFragmentListener callbacks, which show a thanks
 * or error toast created at the end of onCreate and then close the screen.
 */
package com.norvino.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.norvino.app.simonmalls.R;
import com.norvino.network.CachedImageDownloader;
import com.norvino.network.json.Mall;
import com.norvino.ui.util.FlurryUtil;
import com.norvino.util.ParamUtil;
import com.surveymonkey.surveymonkeyandroidsdk.SMFeedbackFragment;
import com.surveymonkey.surveymonkeyandroidsdk.SMFeedbackFragmentListener;
import com.surveymonkey.surveymonkeyandroidsdk.SurveyMonkey;
import com.surveymonkey.surveymonkeyandroidsdk.utils.SMError;

import org.json.JSONObject;

public class AppFeedbackActivity extends BaseActivity implements SMFeedbackFragmentListener {
	   
    public static final int    SM_REQUEST_CODE = 0;
	private static final String TAG = "SimonApplication";
	public static final String      RESPONSES         = "responses";
	public static final String      QUESTION_ID       = "question_id";
	public static final String      FEEDBACK_FIVE_STARS_ROW_ID = "9082377273";
	public static final String      FEEDBACK_POSITIVE_ROW_ID_2  = "9082377274";
	public static final String      FEEDBACK_QUESTION_ID = "813797519";
	public static final String      ANSWERS           = "answers";
	public static final String      ROW_ID            = "row_id";
	public static final String      SAMPLE_APP        = "Sample App";
	public static final String      SM_ERROR          = "smError";
	public static final String      SM_RESPONDENT     = "smRespondent";
	/**
	 * Passed as the survey hash to newSMFeedbackFragmentInstance in onCreate. startActivity also
	 * uses it as the extra key for a caller's hash.
	 */
	public static final String      SURVEY_HASH       =  "X7LTXQW";
	private SurveyMonkey      surveyMonkey      = new SurveyMonkey();
	private Toast mErrorToast;
	private Toast mThanksToast;
	private ViewHolder mVH = null;
	
	public static void show(Context context) {
		BaseActivity.show(context, AppFeedbackActivity.class);
	}

	public static void startActivity(Activity caller, String hash) {
		Intent intent = new Intent(caller, AppFeedbackActivity.class);
		if (hash != null) {
		    intent.putExtra(SURVEY_HASH, hash);
		}
		caller.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if(getResources().getBoolean(R.bool.portrait_only)){
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_feedback);
		
		getIntent();
		mVH = new ViewHolder(savedInstanceState);
		
		loadView();
		
		// Runs only on first creation. After recreation the fragment manager restores the fragment
		// it already holds, and adding again would stack a second copy.
		if (savedInstanceState == null) {
		    getSupportFragmentManager()
		            .beginTransaction()
		            .add(R.id.fooFragment, SurveyMonkey.newSMFeedbackFragmentInstance(SURVEY_HASH),
		                    SMFeedbackFragment.TAG).commit();
		}
	

		// The error toast is built on the application context and the thanks toast on the
		// activity. Each is created once and reused by its callback.
		mErrorToast = Toast.makeText(getApplicationContext(), getString(R.string.error_prompt), Toast.LENGTH_LONG);
		mThanksToast = Toast.makeText(AppFeedbackActivity.this, getString(R.string.thanks_prompt), Toast.LENGTH_LONG);

	}

	    // Fetch Respondent Success Callback
	    public void onFetchRespondentSuccess(JSONObject smRespondent) {
	    	// Called by the feedback fragment once a response is fetched. It shows the thanks
	    	// toast and closes this screen.
	    	mThanksToast.show();
	    	finish();
	    }

	    // Fetch Respondent Failure Callback
	    public void onFetchRespondentFailure(SMError smError) {
	    	// Logs the SDK error description under the "SM-ERROR" tag before closing.
	    	mErrorToast.show();
	    	Log.d("SM-ERROR",smError.getDescription());
	        finish();
	    }

	public void takeSurvey(View view) {
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void loadView() {
		init(R.string.drawer_app_feedback);
	
		// Same title-image fallback as the other detail screens: the mall's large logo, or
		// simon_title_bar when there is no mall.
		final Mall mall = getMall(false);
		
		if (ParamUtil.checkObject(mall)) {
			CachedImageDownloader.load(this, mVH.titleView).defaultImage(R.drawable.simon_title_bar).execute(
					mall.getLargeLogoPng());
		} else {
			mVH.titleView.setBackgroundResource(R.drawable.simon_title_bar);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		FlurryUtil.submitFlurryEvent("APP_FEEDBACK");
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Only titleView is assigned. The saved-state bundle is passed through but not read.
	 */
	private class ViewHolder {
		private WebView appFeedbackWebView;
		private ImageView titleView;
		
		private ViewHolder(Bundle savedInstanceState) {
			process(savedInstanceState);
		}
		
		private void process(Bundle savedInstanceState) {
			titleView = (ImageView)findViewById(R.id.iv_mall_title);
		}
	}

	@Override
	public boolean requiresMall() {
		return false;
	}
}
