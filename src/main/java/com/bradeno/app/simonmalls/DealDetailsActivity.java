/*
 * Shows one deal. onCreate takes the ShowcaseItem from the "showcase_item" extra, lets
 * BaseActivity.init load the mall and device ID, and fills the header and detail text views. meToo
 * posts a recommendation through AsyncSimonAPI and, once it succeeds, disables the button and
 * shows the updated recommend text. sendEmail fills an HTML template from assets with the deal,
 * the mall address and a link, then hands it to a send intent. Both rely on onCreate having set
 * showcaseItem, and sendEmail also relies on mall.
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

public class DealDetailsActivity extends BaseActivity {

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
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.deal_details);
		
		// The setText calls below require this extra to be present, and
		// ActivityUtil.showDealDetails supplies it.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			showcaseItem = (ShowcaseItem) extras.getSerializable("showcase_item");
		}
		
		nameTextView = (TextView)findViewById(R.id.text_view_name);
		titleTextView = (TextView)findViewById(R.id.text_view_title);
		validTextView = (TextView)findViewById(R.id.text_view_valid);
		recommendTextView = (TextView)findViewById(R.id.text_view_recommend);
		descriptionTextView = (TextView)findViewById(R.id.text_view_description);
		disclaimerTextView = (TextView)findViewById(R.id.text_view_disclaimer);
		
		init();
		// Passing true scales the mall name's font by its length, keeping long names within the
		// header.
		updateMallHeader(true);
		
		nameTextView.setText(showcaseItem.altTenantName);
		titleTextView.setText(showcaseItem.title);
		validTextView.setText(showcaseItem.startDateDisplay+" to "+showcaseItem.endDateDisplay);
		recommendTextView.setText(showcaseItem.getRecommend());
		descriptionTextView.setText(showcaseItem.shortDescription);
		disclaimerTextView.setText(showcaseItem.disclaimer);
	}
	
	public void meToo(final View v) {
		// onSuccess stores the result in recs and onDone reads it. The button changes only when
		// onDone reports success, so a failed call leaves it active for another try, and onError
		// needs no action.
		AsyncSimonAPI.recommends(this, "m", "d", showcaseItem.showcaseID,meTooUUID,new AsyncSimonAPI.APIResult<Recommends>() {
			Recommends recs;
			
			@Override
			public void onSuccess(Recommends t) {
				recs = t;
			}
			
			@Override
			public void onError() {
				
			}
			
			@Override
			public void onDone(boolean success) {
				if (success) {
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
		String file = "Template/deal_email.html";
		
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Simon App | Share Deal");
		
		AssetManager assetManager = getAssets();
		InputStream inputStream;
		try {
		inputStream = assetManager.open(file);
		InputStreamReader isReader = new InputStreamReader(inputStream);
        BufferedReader bufReader = new BufferedReader(isReader);
        String email = "";
        boolean done = false;
        // Appends each line without its line break until readLine returns null at end of file; the
        // result is parsed as HTML, where those line breaks carry no layout.
        while (!done) {
        	
        	String tmp = bufReader.readLine();
        	if (tmp != null) {
        		email += tmp;
        		
        	} else {
        		done = true;
        	}
        }
        bufReader.close();
        
        String dealInfo = showcaseItem.title + "<br/>";
        dealInfo += showcaseItem.altTenantName + "<br/>";
        
        String address = mall.mallDisplayName + "<br/>";
        address += mall.address + "<br/>";
        address += mall.city + ", " + mall.state + " " + mall.zip + "<br/>";
        
        // Points to the mall's page with this deal selected, using the mall and showcase IDs.
        String link = "http://www.norvino.com/Mall/?id=" + mall.mallID + "&rsItem=OfferItem" + showcaseItem.showcaseID +"&tab=1";
        
        // String.format fills the template's format specifiers in order with the deal lines, the
        // address and the link. Html.fromHtml then turns the result into styled text for the mail
        // body.
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,Html.fromHtml(String.format(email,dealInfo,address,link)));
		} catch (IOException e) {
		}
		// If reading the template fails, the exception is ignored and the intent is still started,
		// with the subject but no body.
		startActivity(emailIntent);
	}
}
