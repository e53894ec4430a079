/*
 * Hosts the SurveyMonkey feedback fragment in a plain FragmentActivity, outside the app's
 * BaseActivity. Callers pass a collector hash as an intent extra, and show() always passes the
 * fixed SURVEY_HASH. On first creation only, onCreate reads that hash and adds a feedback fragment
 * for it to the fooFragment container. The fragment's listener callbacks show a thanks or error
 * toast and finish the activity.
 */
package com.norvino.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.norvino.app.simonmalls.R;
import com.surveymonkey.surveymonkeyandroidsdk.SMFeedbackFragment;
import com.surveymonkey.surveymonkeyandroidsdk.SMFeedbackFragmentListener;
import com.surveymonkey.surveymonkeyandroidsdk.SurveyMonkey;
import com.surveymonkey.surveymonkeyandroidsdk.utils.SMError;

import org.json.JSONObject;

public class AppFeedbackFragActivity extends FragmentActivity implements SMFeedbackFragmentListener {
	   
    public static final int    SM_REQUEST_CODE = 0;
	private static final String TAG = "SimonApplication";
	public static final String      RESPONSES         = "responses";
	public static final String      QUESTION_ID       = "question_id";
	public static final String      FEEDBACK_FIVE_STARS_ROW_ID = "9082377273";
	public static final String      FEEDBACK_POSITIVE_ROW_ID_2  = "9082377274";
	public static final String      FEEDBACK_QUESTION_ID = "813797519";
	public static final String      ANSWERS           = "answers";
	public static final String      ROW_ID            = "row_id";
	/**
	 * Intent extra key for the collector hash that onCreate reads.
	 */
	public static final String      COLLECTOR_HASH   = "collectorHash";
	public static final String      SAMPLE_APP        = "Sample App";
	public static final String      SM_ERROR          = "smError";
	public static final String      SM_RESPONDENT     = "smRespondent";
	public static final String      SURVEY_HASH       =  "X7LTXQW";
	private SurveyMonkey      surveyMonkey      = new SurveyMonkey();
	private Toast mErrorToast;
	private Toast mThanksToast;
	private String mCollectorHash;
	
	public static void startActivity(Activity caller, String collectorHash) {
		Intent intent = new Intent(caller, AppFeedbackFragActivity.class);
		// A null hash adds no extra, so getStringExtra in onCreate returns null and that null goes
		// to the fragment factory.
		if (collectorHash != null) {
		    intent.putExtra(COLLECTOR_HASH, collectorHash);
		}
		caller.startActivity(intent);
	}

    public static void show(Context context) {
        // Reuses BaseActivity's intent builder, then adds the fixed survey hash as the collector
        // hash.
        Intent intent = BaseActivity.createBaseIntent(context, AppFeedbackFragActivity.class);
        intent.putExtra(COLLECTOR_HASH, SURVEY_HASH);
        context.startActivity(intent);
    }

    public void takeSurveyFragment(View view) {
        // Starts another instance of this activity on top of the current one, with the fixed
        // survey hash.
        startActivity(AppFeedbackFragActivity.this, SURVEY_HASH);
    }
    	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.app_feedback);
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// Whatever the launcher supplied, or null, becomes the hash the fragment is created for.
		mCollectorHash = intent.getStringExtra(COLLECTOR_HASH);
		// Adds the fragment only on first creation. After recreation the fragment manager restores
		// the existing one, which avoids a duplicate.
		if (savedInstanceState == null) {
		    getSupportFragmentManager()
		            .beginTransaction()
		            .add(R.id.fooFragment, SurveyMonkey.newSMFeedbackFragmentInstance(mCollectorHash),
		                    SMFeedbackFragment.TAG).commit();
		}	

		mErrorToast = Toast.makeText(getApplicationContext(), getString(R.string.error_prompt), Toast.LENGTH_LONG);
		mThanksToast = Toast.makeText(AppFeedbackFragActivity.this, getString(R.string.thanks_prompt), Toast.LENGTH_LONG);

	}
	

	    // Fetch Respondent Success Callback
	    @Override
	    public void onFetchRespondentSuccess(JSONObject smRespondent) {
	    	// Called by the fragment after a response is fetched. It shows the thanks toast and
	    	// closes the activity.
	    	mThanksToast.show();
	    	finish();
	    }

	    // Fetch Respondent Failure Callback
	    @Override
	    public void onFetchRespondentFailure(SMError smError) {
	    	// Logs the SDK error description under the "SM-ERROR" tag after showing the error
	    	// toast, then closes the activity.
	    	mErrorToast.show();
	    	Log.d("SM-ERROR",smError.getDescription());
	        finish();
	    }

}
