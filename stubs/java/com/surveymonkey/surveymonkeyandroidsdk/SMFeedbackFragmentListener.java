// Stand-in for the SurveyMonkey Android SDK's SMFeedbackFragmentListener (the SDK is not served
// for this support-library build): what a host activity implements to hear how a survey ended.
package com.surveymonkey.surveymonkeyandroidsdk;

import com.surveymonkey.surveymonkeyandroidsdk.utils.SMError;

import org.json.JSONObject;

public interface SMFeedbackFragmentListener {

    void onFetchRespondentSuccess(JSONObject smRespondent);

    void onFetchRespondentFailure(SMError smError);
}
