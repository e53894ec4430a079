// Stand-in for the SurveyMonkey Android SDK's SurveyMonkey entry point (the SDK is not served for
// this support-library build): makes the stand-in feedback fragment for a survey hash.
package com.surveymonkey.surveymonkeyandroidsdk;

public class SurveyMonkey {

    public static SMFeedbackFragment newSMFeedbackFragmentInstance(String collectorHash) {
        return SMFeedbackFragment.newInstance(collectorHash);
    }
}
