/*
 * Shows the About Simon text: after setting the layout, it requests the content through
 * AsyncSimonAPI.retrieveAboutSimon and writes its description into the text view when the call
 * succeeds.
 */
package com.bradeno.app.simonmalls;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.bradeno.app.simonmalls.bo.Simon;
import com.bradeno.app.simonmalls.services.AsyncSimonAPI;
import com.bradeno.app.simonmalls.services.AsyncSimonAPI.APIResult;
import com.norvino.app.simonmalls.R;

public class AboutSimonActivity extends BaseActivity {

	TextView descriptionTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.old_about_simon);
		init();

		descriptionTextView = (TextView) findViewById(R.id.text_view_description);

		AsyncSimonAPI.retrieveAboutSimon(this, new APIResult<Simon>() {

			Simon simon;

			@Override
			public void onSuccess(Simon t) {
				simon = t;
			}

			@Override
			public void onError() {
			}

			// onSuccess keeps the result for onDone, which alone learns whether the call
			// succeeded. On failure the text view keeps the text it had from the layout.
			@Override
			public void onDone(boolean success) {
				if (success) {
					descriptionTextView.setText(simon.description);
				}
			}
		});
	}

}
