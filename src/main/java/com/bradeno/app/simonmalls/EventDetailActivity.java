/*
 * Shows one showcase event handed over in the launching intent under "showcase_item", and lets the
 * user recommend it or share it by email. onCreate must run first because it stores showcaseItem,
 * which the title, description, recommend text and both click handlers all read. meToo sends a
 * recommendation and only changes the screen once the callback reports success. sendEmail fills an
 * HTML template from the assets with the event title, the inherited mall's address and a link,
 * then hands the result to an ACTION_SEND intent.
 */
package com.bradeno.app.simonmalls;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bradeno.app.simonmalls.bo.Recommends;
import com.bradeno.app.simonmalls.bo.ShowcaseItem;
import com.bradeno.app.simonmalls.services.AsyncSimonAPI;
import com.norvino.app.simonmalls.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class EventDetailActivity extends BaseActivity {

	private TextView nameTextView;
	private TextView titleTextView;
	private TextView validTextView;
	private TextView recommendTextView;
	private TextView descriptionTextView;
	private TextView disclaimerTextView;

	private ShowcaseItem showcaseItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView, because Android rejects
		// window features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.event_details);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			showcaseItem =(ShowcaseItem)extras.getSerializable("showcase_item");
		}
		
		nameTextView = (TextView) findViewById(R.id.text_view_name);
		titleTextView = (TextView) findViewById(R.id.text_view_title);
		validTextView = (TextView) findViewById(R.id.text_view_valid);
		recommendTextView = (TextView) findViewById(R.id.text_view_recommend);
		descriptionTextView = (TextView) findViewById(R.id.text_view_description);
		
		disclaimerTextView = (TextView) findViewById(R.id.text_view_disclaimer);

		init();
		
		updateMallHeader(true);
		
		nameTextView.setText(showcaseItem.title);
		// The start and end display dates are joined with " to ", as on the deal screen.
		titleTextView.setText("Valid from " + showcaseItem.startDateDisplay+ " to "+ showcaseItem.endDateDisplay);
		// The validity range is already written into titleTextView above, so this view is left
		// blank.
		validTextView.setText("");
		recommendTextView.setText(showcaseItem.getRecommend());
		descriptionTextView.setText(showcaseItem.shortDescription);
		disclaimerTextView.setText(showcaseItem.disclaimer);
	}

	/**
	 * Click handler that posts a recommendation for the current showcase item with meTooUUID; the
	 * result only reaches the screen in onDone, and only when success is true.
	 */
	public void meToo(final View v) {		
		AsyncSimonAPI.recommends(this, "m", "d", 
				showcaseItem.showcaseID, 
				meTooUUID,
				new AsyncSimonAPI.APIResult<Recommends>() {
					// Holds the result between onSuccess and onDone, since only onDone is told
					// whether the request worked.
					Recommends recs;
					
					@Override
					public void onSuccess(Recommends result) {
						recs = result;
					}

					@Override
					public void onError() {
						
					}

					@Override
					public void onDone(boolean success) {
						if (success) {						
							// After a successful recommendation the clicked view stops taking
							// clicks and shows the disabled drawable, so it cannot send again from
							// this screen.
							v.setClickable(false);
							v.setBackgroundResource(R.drawable.metoobutton_disabled);
							
							recommendTextView.setText(recs.getRecommend());
						}
					}
				});
	}
	
	public void sendEmail(View v) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("plain/text");		
		
		String file = "Template/event_email.html";
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Mall App | Share Event");

		AssetManager assetManager = getAssets();		
		try {
		  InputStream inputStream = assetManager.open(file);
		  InputStreamReader isReader = new InputStreamReader(inputStream); 
		  BufferedReader bufReader= new BufferedReader(isReader);
		  String email = "";
		  
		  boolean done = false;
		  
		  // Reads the template line by line until readLine returns null; line breaks are not kept,
		  // so any layout in the result comes from the HTML markup, such as the <br/> tags added
		  // below.
		  while (!done) {
			  String tmp = bufReader.readLine();
			  
			  if (tmp != null)
				email += tmp;
			else
				done = true;
		  }
		  
		  bufReader.close();
		  
		  String eventInfo = showcaseItem.title + "<br/>"; 
		  
		  // Three address lines, each ending in <br/>; for example city Springfield, state IL and
		  // zip 62701 give "Springfield, IL 62701<br/>".
		  String address = mall.mallDisplayName + "<br/>" +
			  			   mall.address + "<br/>" +
			  			   mall.city + ", " + mall.state + " " + mall.zip + "<br/>";
		 
		  // The link carries the mall ID and the showcase ID as query parameters, with tab fixed
		  // at 2.
		  String link = "http://www.mall-portal.example/Mall/?id=" + mall.mallID + "&rsItem=" + showcaseItem.showcaseID + "&tab=2";
		  
		  // The template is a format string: its first three %s receive, in order, the event title,
		  // the mall address and the link.
		  emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(String.format(email, eventInfo, address, link)));		 		  		  
		} catch (IOException e) { }	
		
		// This runs even when reading the template threw IOException; the intent then has a
		// subject but no body text.
		startActivity(emailIntent);
	};


}
