/*
 * Builds a mall detail screen from the inherited mall object: onCreate binds the views, then
 * initView fills them. The mall photo, gift card images and guest service icons are fetched on one
 * background thread. Each of those three steps posts its view changes back through runOnUiThread
 * and then calls doneRemote, which dismisses the blocking progress dialog once the count reaches
 * three. The recommendation text comes from AsyncSimonAPI callbacks. The public methods that take
 * a View have the shape of layout click handlers; they open web pages, share the mall by email,
 * dial the mall, or show maps and hours.
 */
package com.bradeno.app.simonmalls;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradeno.app.simonmalls.bo.GiftCard;
import com.bradeno.app.simonmalls.bo.GuestService;
import com.bradeno.app.simonmalls.bo.Recommends;
import com.bradeno.app.simonmalls.services.AsyncSimonAPI;
import com.bradeno.app.simonmalls.services.AsyncSimonAPI.APIResult;
import com.norvino.app.simonmalls.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

public class AboutMallActivity extends BaseActivity {

	ImageView mallImageView;

	TextView mallNameTextView;
	TextView cityStateTextView;
	TextView recommendTextView;

	ImageView googlePlacesImageView;
	ImageView foursquareImageView;
	ImageView twitterImageView;
	ImageView facebookImageView;

	LinearLayout addressLinearLayout;
	TextView address1TextView;
	TextView address2TextView;
	TextView cityStateZipTextView;

	LinearLayout giftcardLinearLayoutCell;
	LinearLayout giftcardLinearLayout;

	LinearLayout servicesLinearLayoutCell;
	LinearLayout servicesLinearLayout;

	LinearLayout descriptionLinearLayout;
	TextView mallDescriptionTextView;

	private WebView webView;

	// Buttons
	Button mapsButton;
	Button foursquareButton;
	Button callButton;
	Button viewHoursButton;
	Button homeButton;

	/**
	 * Set in initButtons only when both area code and phone are present, and read later by
	 * callMall to build the tel: URI.
	 */
	String number;

	ProgressDialog pd;

	/**
	 * Counts finished background steps; the expected total is three: image, gift cards and
	 * services.
	 */
	int progCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Hide the title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The layout must be set before the findViewById lookups below, because those lookups
		// return null without it.
		setContentView(R.layout.old_about_mall);
		init();
		updateMallHeader(true);

		mallImageView = (ImageView) findViewById(R.id.image_view_mall);

		mallNameTextView = (TextView) findViewById(R.id.text_view_mall_name2);
		cityStateTextView = (TextView) findViewById(R.id.text_view_city_state);
		recommendTextView = (TextView) findViewById(R.id.text_view_recommend);

		googlePlacesImageView = (ImageView) findViewById(R.id.image_view_googleplaces_icon);
		foursquareImageView = (ImageView) findViewById(R.id.image_view_4square_icon);
		twitterImageView = (ImageView) findViewById(R.id.image_view_twitter_icon);
		facebookImageView = (ImageView) findViewById(R.id.image_view_facebook_icon);

		addressLinearLayout = (LinearLayout) findViewById(R.id.linear_layout_address);
		address1TextView = (TextView) findViewById(R.id.text_view_address_1);
		address2TextView = (TextView) findViewById(R.id.text_view_address_2);
		cityStateZipTextView = (TextView) findViewById(R.id.text_view_city_state_zip);

		giftcardLinearLayoutCell = (LinearLayout) findViewById(R.id.linear_layout_giftcards_cell);
		giftcardLinearLayout = (LinearLayout) findViewById(R.id.linear_layout_giftcards);

		servicesLinearLayoutCell = (LinearLayout) findViewById(R.id.linear_layout_services_cell);
		servicesLinearLayout = (LinearLayout) findViewById(R.id.linear_layout_services);

		descriptionLinearLayout = (LinearLayout) findViewById(R.id.linear_layout_description);
		mallDescriptionTextView = (TextView) findViewById(R.id.text_view_description);
		webView = (WebView) findViewById(R.id.web_engine);

		// Buttons
		mapsButton = (Button) findViewById(R.id.button_maps);
		foursquareButton = (Button) findViewById(R.id.button_foursquare);
		callButton = (Button) findViewById(R.id.button_call);
		viewHoursButton = (Button) findViewById(R.id.button_view_hours);
		homeButton = (Button) findViewById(R.id.button_home);

		// Home tab is shown as active and no longer clickable
		if (!mall.showHome()) {
			Button homeTabButton = (Button) findViewById(R.id.tabbar_button_home);
			homeTabButton.setOnClickListener(null);
			Drawable d = getResources().getDrawable(
					R.drawable.tab_home_active_selector);
			homeTabButton.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);

			// The home button becomes 'change mall'
			homeButton.setBackgroundResource(R.drawable.change_mall_selector);
			homeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityUtil.showFindMallActivity(AboutMallActivity.this,
							mall);
				}
			});
		}

		// Runs after every lookup above, since each init step writes into these fields.
		initView();
	}

	/**
	 * initRemote goes first so the dialog shows and the network thread starts. The remaining steps
	 * then run synchronously on the UI thread while that thread may still be working.
	 */
	private void initView() {
		initRemote();
		initMain();
		initSocial();
		initAddress();
		initDescription();
		initButtons();
	}

	/**
	 * Called from the background thread after each remote step. The dialog is dismissed only when
	 * the count equals exactly 3, so it is dismissed at most once.
	 */
	private void doneRemote() {
		progCount++;
		if (progCount == 3 && pd != null) {
			pd.dismiss();
		}
	}

	private void initRemote() {
		// Indeterminate and not cancelable, so the dialog stays up until doneRemote dismisses it.
		pd = ProgressDialog.show(this, "Please wait", "Loading...", true, false);
		// The three steps run one after another on a single thread, so gift cards and services
		// load only after the mall image attempt finishes.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				initImage();
				initGiftcards();
				initServices();
			}
		});
		thread.start();
	}

	private void initImage() {
		String file = mall.mallImagePath;
		// For example, mallID 12 and file "front.jpg" give MallImagesURL followed by
		// "12/images/front.jpg".
		String url = getString(R.string.MallImagesURL) + mall.mallID
				+ "/images/" + file;
		try {
			URL thumb_u = new URL(url);
			final Drawable thumb_d = Drawable.createFromStream(
					thumb_u.openStream(), "src");

			// If no drawable is produced, the view keeps whatever the layout gave it.
			if (thumb_d != null) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mallImageView.setImageDrawable(thumb_d);
					}
				});
			}
		} catch (Exception e) {
			// Any failure, such as a malformed URL or a network error, shows the noimage
			// placeholder instead.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mallImageView.setImageResource(R.drawable.noimage);
				}
			});
		}

		// Reached on both success and failure, so the progress count always advances for this
		// step.
		doneRemote();

	}

	private void initMain() {
		mallNameTextView.setText(mall.mallDisplayName);
		cityStateTextView.setText(mall.city + ", " + mall.state);

		// onSuccess only stores the result; onDone applies it, because only onDone receives the
		// success flag. When success is true, onDone depends on onSuccess having already run; on
		// failure the text is cleared.
		AsyncSimonAPI.recommends(this, "g", "m", mall.mallID, null,
				new APIResult<Recommends>() {

					Recommends recs;

					@Override
					public void onError() {
					}

					@Override
					public void onSuccess(Recommends t) {
						recs = t;
					}

					@Override
					public void onDone(boolean success) {
						if (success) {
							recommendTextView.setText(recs.getRecommend());
						} else {
							recommendTextView.setText("");
						}
					}
				});
	}

	/**
	 * Each icon is shown only when its ID is non-blank after trimming. Foursquare, Twitter and
	 * Facebook also need their active flag to equal "true", ignoring case. For example,
	 * twitterActive "TRUE" with twitterAcctID "  " hides the Twitter icon.
	 */
	private void initSocial() {
		// GooglePlaces
		if (mall.googlePlacesID == null
				|| mall.googlePlacesID.trim().equals("")) {
			googlePlacesImageView.setVisibility(View.GONE);
		} else {
			googlePlacesImageView.setVisibility(View.VISIBLE);
		}

		// FourSquare
		if ("true".equalsIgnoreCase(mall.foursquareActive)
				&& mall.foursquareVenueID != null
				&& !mall.foursquareVenueID.trim().equals("")) {
			foursquareImageView.setVisibility(View.VISIBLE);
		} else {
			foursquareImageView.setVisibility(View.GONE);
		}

		// Twitter
		if ("true".equalsIgnoreCase(mall.twitterActive)
				&& mall.twitterAcctID != null
				&& !mall.twitterAcctID.trim().equals("")) {
			twitterImageView.setVisibility(View.VISIBLE);
		} else {
			twitterImageView.setVisibility(View.GONE);
		}

		// Facebook
		if ("true".equalsIgnoreCase(mall.facebookActive)
				&& mall.facebookAcctID != null
				&& !mall.facebookAcctID.trim().equals("")) {
			facebookImageView.setVisibility(View.VISIBLE);
		} else {
			facebookImageView.setVisibility(View.GONE);
		}
	}

	/**
	 * The first address line repeats the display name. The last line has the form city, state and
	 * zip, for example "Springfield, IL 62701".
	 */
	private void initAddress() {
		address1TextView.setText(mall.mallDisplayName);
		address2TextView.setText(mall.address);
		cityStateZipTextView.setText(mall.city + ", " + mall.state + " "
				+ mall.zip);
	}

	private void initDescription() {
		// A null or blank description hides the whole section. Otherwise the plain TextView is
		// hidden and the description is rendered as HTML in the WebView, with relative links
		// resolved against the given base URL.
		if (mall.description == null || mall.description.trim().equals("")) {
			descriptionLinearLayout.setVisibility(View.GONE);
		} else {
			mallDescriptionTextView.setVisibility(View.GONE);
			webView.loadDataWithBaseURL(
					"http://www.mallsite.example", mall.description, "text/html",
					"UTF-8", null);
		}
	}

	private void initGiftcards() {
		// This runs on the background thread, so hiding the cell is posted to the UI thread.
		if (mall.giftCards == null || mall.giftCards.size() == 0) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					giftcardLinearLayoutCell.setVisibility(View.GONE);

				}
			});
		} else {
			for (GiftCard card : mall.giftCards) {
				// The ImageView is built and given its image off the UI thread; only addView is
				// posted back.
				final ImageView iv = new ImageView(this);
				String url = getString(R.string.GiftcardImagesURL)
						+ card.largeImageFilename;
				try {
					URL thumb_u = new URL(url);
					Drawable thumb_d = Drawable.createFromStream(
							thumb_u.openStream(), "src");

					iv.setImageDrawable(thumb_d);
					iv.setPadding(0, 0, 10, 0);

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							giftcardLinearLayout.addView(iv);
						}
					});

				} catch (MalformedURLException e) {
				} catch (IOException e) {
				}
			}
		}
		// Reached after the loop whether or not any images loaded, so the progress count advances.
		doneRemote();
	}

	private void initServices() {
		if (mall.guestServices == null || mall.guestServices.size() == 0) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					servicesLinearLayoutCell.setVisibility(View.GONE);
				}
			});
		} else {
			// Screen density is read once and reused for every service icon.
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			for (GuestService service : mall.guestServices) {
				final Button serviceButton = new Button(this);
				// Only services whose display code equals "CustomerService", ignoring case, get a
				// button; all others are skipped.
				if (service.displayOptionCode
						.equalsIgnoreCase("CustomerService")) {
					// Splits the filename at the last dot, e.g. "info.png" gives "info" and
					// ".png", so the density suffix is inserted before the extension:
					// "info_hdpi.png". A name with no dot is all base, with no extension.
					int dot = service.iconFilename.lastIndexOf(".");
					if (dot < 0) dot = service.iconFilename.length();
					String baseIconName = service.iconFilename.substring(0, dot);
					String iconNameExtension = service.iconFilename.substring(dot);

					// Pick the icon variant matching the screen density
					StringBuffer url = new StringBuffer();
					// Low and medium density use the _mdpi variant, high and xhigh use _hdpi, and
					// any other density uses the raw filename. For example, "info.png" on a
					// high-density screen becomes GuestServiceImagesURL plus "info_hdpi.png".
					if ((metrics.densityDpi == DisplayMetrics.DENSITY_LOW)
							|| (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM)
							|| (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM)) {
						url.append(getString(R.string.GuestServiceImagesURL))
								.append(baseIconName).append("_mdpi")
								.append(iconNameExtension);
					} else if ((metrics.densityDpi == DisplayMetrics.DENSITY_HIGH)
							|| (metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH)) {
						url.append(getString(R.string.GuestServiceImagesURL))
								.append(baseIconName).append("_hdpi")
								.append(iconNameExtension);
					} else {
						url.append(getString(R.string.GuestServiceImagesURL))
								.append(service.iconFilename);
					}
					try {
						URL thumb_u = new URL(url.toString());
						Drawable thumb_d = Drawable.createFromStream(
								thumb_u.openStream(), "src");

						serviceButton.setCompoundDrawablesWithIntrinsicBounds(null,
								thumb_d, null, null);
						// The button is made non-clickable and transparent, so it acts as a
						// labelled icon rather than a control.
						serviceButton.setClickable(false);
						serviceButton.setBackgroundColor(Color.TRANSPARENT);
						serviceButton.setGravity(Gravity.CENTER_HORIZONTAL);
						serviceButton.setTextSize(11);
						serviceButton.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
						serviceButton.setText(service.typeDescription);

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								servicesLinearLayout.addView(serviceButton);
							}
						});

					} catch (MalformedURLException e) {
					} catch (IOException e) {
					}
				}
			}
		}
		doneRemote();
	}

	/**
	 * The Foursquare button is set to GONE whichever branch runs. The Maps button is always made
	 * visible.
	 */
	private void initButtons() {
		// Show Maps
		mapsButton.setVisibility(View.VISIBLE);

		// FourSquare
		if ("true".equalsIgnoreCase(mall.foursquareActive)
				&& mall.foursquareVenueID != null
				&& !mall.foursquareVenueID.trim().equals("")) {
			foursquareButton.setVisibility(View.GONE);
		} else {
			foursquareButton.setVisibility(View.GONE);
		}

		// Call
		if (isNotNullorEmpty(mall.areaCode) && isNotNullorEmpty(mall.phone)) {
			callButton.setVisibility(View.VISIBLE);

			// For example, areaCode "312" and phone "555-0100" give "312-555-0100", which is used
			// in both the button label and the dialled number.
			number = mall.areaCode + "-" + mall.phone;

			callButton.setText("Call " + number);
		} else {
			callButton.setVisibility(View.GONE);
		}

		// View Hours
		if (mall.hours != null && mall.hours.size() != 0) {
			viewHoursButton.setVisibility(View.VISIBLE);
		} else {
			viewHoursButton.setVisibility(View.GONE);
		}

	}

	/**
	 * The Google Places ID is appended unencoded. The matching icon is visible only when
	 * initSocial found that ID non-blank.
	 */
	public void showGooglePlacesWeb(View v) {
		Uri uri = Uri.parse("http://maps.google.com/maps/place?hl=en&georestrict=input_srcid:"
				+ mall.googlePlacesID);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	public void showFoursquareWeb(View v) {
		Uri uri = Uri.parse("https://foursquare.com/venue/"
				+ mall.foursquareVenueID);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	public void showTwitterWeb(View v) {
		Uri uri = Uri.parse("http://twitter.com/" + mall.twitterAcctID);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	public void showFacebookWeb(View v) {
		Uri uri = Uri.parse("http://facebook.com/" + mall.facebookAcctID);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	/**
	 * Sends a recommendation with meTooUUID. On success the tapped view is disabled and restyled,
	 * and the new text is shown. On error the view stays clickable and the text is unchanged.
	 */
	public void meToo(final View v) {
		AsyncSimonAPI.recommends(this, "m", "m", mall.mallID, meTooUUID,
				new APIResult<Recommends>() {

					Recommends recs;

					@Override
					public void onError() {
					}

					@Override
					public void onSuccess(Recommends t) {
						recs = t;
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

	/**
	 * Reads the HTML template from assets line by line into one string; readLine drops the line
	 * breaks. String.format then fills the template's format specifiers in order with the address
	 * block and the mall link. Html.fromHtml turns the result into styled text for the email body.
	 */
	public void sendEmail(View v) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				"Simon App | Share Mall");

		String file = "Template/email.html";
		AssetManager assetManager = getAssets();
		InputStream inputStream;
		try {
			inputStream = assetManager.open(file);

			InputStreamReader isReader = new InputStreamReader(inputStream);
			BufferedReader bufReader = new BufferedReader(isReader);

			boolean done = false;
			String email = "";

			while (!done) {
				String tmp = bufReader.readLine();
				if (tmp != null) {
					email = email + tmp;
				} else {
					done = true;
				}
			}
			bufReader.close();

			String address = mall.mallDisplayName + "<br/>" + mall.address
					+ "<br/>" + mall.city + ", " + mall.state + " " + mall.zip
					+ "<br/>";
			String link = "http://www.mallsite.example/Mall/?id=" + mall.mallID;

			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html
					.fromHtml(String.format(email, address, link)));
		} catch (IOException e) {
		}

		// The chooser or target app starts even when the body could not be built.
		startActivity(emailIntent);
	}

	public void showMaps(View v) {
		ActivityUtil.showDirections(this, mall);
	}

	public void showFoursquareOptions(View v) {
	}

	public void callMall(View v) {
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		// Dials directly through ACTION_CALL using the number formatted in initButtons.
		callIntent.setData(Uri.parse("tel:" + number));
		startActivity(callIntent);
	}

	public void showHours(View v) {
		ActivityUtil.showHours(this, mall, "mall");
	}
}
