// Stand-in for the SurveyMonkey Android SDK's feedback fragment (the SDK is not served for this
// support-library build, and there is no survey server here): shows the survey hash and a Submit
// button. Submit reports to the host activity's SMFeedbackFragmentListener, if it has one: the
// hash and the time as the response, or an SMError when there is no hash.
package com.surveymonkey.surveymonkeyandroidsdk;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.surveymonkey.surveymonkeyandroidsdk.utils.SMError;

import org.json.JSONException;
import org.json.JSONObject;

public class SMFeedbackFragment extends Fragment {

    public static final String TAG = "SMFeedbackFragment";
    private static final String HASH = "collectorHash";

    static SMFeedbackFragment newInstance(String collectorHash) {
        SMFeedbackFragment fragment = new SMFeedbackFragment();
        Bundle args = new Bundle();
        args.putString(HASH, collectorHash);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView survey = new TextView(inflater.getContext());
        survey.setText("Survey " + hash());
        layout.addView(survey);
        Button submit = new Button(inflater.getContext());
        submit.setText("Submit");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        layout.addView(submit);
        return layout;
    }

    private String hash() {
        return getArguments() == null ? null : getArguments().getString(HASH);
    }

    private void submit() {
        if (!(getActivity() instanceof SMFeedbackFragmentListener)) {
            return;
        }
        SMFeedbackFragmentListener listener = (SMFeedbackFragmentListener) getActivity();
        String hash = hash();
        if (hash == null || hash.isEmpty()) {
            listener.onFetchRespondentFailure(new SMError("No survey collector hash given"));
            return;
        }
        JSONObject respondent = new JSONObject();
        try {
            respondent.put("hash", hash);
            respondent.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            listener.onFetchRespondentFailure(new SMError(e.getMessage()));
            return;
        }
        listener.onFetchRespondentSuccess(respondent);
    }
}
