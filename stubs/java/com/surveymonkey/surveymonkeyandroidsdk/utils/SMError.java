// Stand-in for the SurveyMonkey Android SDK's SMError (the SDK is not served for this support-
// library build): why a survey response could not be had.
package com.surveymonkey.surveymonkeyandroidsdk.utils;

public class SMError {

    private final String description;

    public SMError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
