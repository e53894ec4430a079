/*
 * Builds the mall information screen from the Mall returned by getMall(), choosing between a
 * tablet and a phone layout by the device_type string resource. onCreate inflates about_mall,
 * builds a ViewHolder that binds the views for the chosen layout, then calls loadView to fill them
 * and hide sections with no data. The map is requested twice: once for this activity's onMapReady,
 * and again on each resume for the ViewHolder, whose map updatePropertyMap later centers on the
 * mall. The public methods that take a View read mMall to open the dialer, a browser, an in-app
 * web view, the share screen or a dialog. ViewHolder must be built after setContentView and before
 * loadView, since loadView reads only holder fields.
 */
package com.norvino.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norvino.app.simonmalls.R;
import com.norvino.network.CachedImageDownloader;
import com.norvino.network.json.Address;
import com.norvino.network.json.FeaturedStore;
import com.norvino.network.json.Hour;
import com.norvino.network.json.Mall;
import com.norvino.network.json.MallDirection;
import com.norvino.network.json.Phones;
import com.norvino.network.json.SocialLinks;
import com.norvino.network.json.SpecialHour;
import com.norvino.network.json.Weather;
import com.norvino.ui.util.FlurryUtil;
import com.norvino.ui.util.UiUtil;
import com.norvino.ui.util.UserFeedback;
import com.norvino.util.ParamUtil;

import java.util.List;

/**
 * Implements OnMapReadyCallback so onCreate can pass this activity to getMapAsync; the inner
 * ViewHolder implements the same callback separately.
 */
public class AboutMallActivity extends BaseActivity implements OnMapReadyCallback {

	private static final String TAG = "AboutMallActivity";

	/**
	 * Set only by this activity's onMapReady; updatePropertyMap reads the holder's map, mVH.mMap,
	 * not this one.
	 */
	private GoogleMap mMap;

	/**
	 * Null until onCreate builds it after setContentView; loadView and every handler that touches
	 * views dereference it.
	 */
	private ViewHolder mVH = null;
	/**
	 * Assigned in loadView from getMall(); every handler and both onMapReady callbacks read mall
	 * data from here.
	 */
	private Mall mMall = null;

	/**
	 * Passed to getErrorDialog so the result of the recovery screen it launches comes back tagged
	 * with this code.
	 */
	private static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1001;

	/**
	 * Tracks whether the three phone call buttons are shown; onCallMall flips it and loadView
	 * resets it to false when it collapses them.
	 */
	private boolean isCallMallExpanded = false;

	// ////////////////////////////////////////////////////////////////////////////////
	// PUBLIC STATIC INSTANCE METHODS
	// ////////////////////////////////////////////////////////////////////////////////

	public static void show(Context context) {
		// Delegates to the two-argument show, which takes the class to launch.
		show(context, AboutMallActivity.class);
	}

	public static boolean isXLargeScreen(Context context) {
		// The mask keeps only the size bits of screenLayout, giving the size bucket SMALL=1,
		// NORMAL=2, LARGE=3 or XLARGE=4; only 4, or a larger bucket, passes the >= test.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	// ////////////////////////////////////////////////////////////////////////////////
	// OVERRIDDEN METHODS
	// ////////////////////////////////////////////////////////////////////////////////

	/* (non-Javadoc)
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (!AboutMallActivity.isXLargeScreen(this.getApplicationContext())) {

		}
	}

	/**
	 * Opens the help screen.
	 */
	public void onHelp(View v) {
		HelpActivity.show(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.norvino.ui.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Locks orientation by the portrait_only boolean resource: true gives portrait, false
		// gives landscape, so this screen does not follow the sensor.
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_mall);

		// Must follow setContentView, because the holder's constructor looks up views in the
		// inflated layout; before it findViewById would find nothing.
		mVH = new ViewHolder(savedInstanceState);

		// Load a view given the data
		loadView();

		// The map fragment is declared in the layout under R.id.map; getMapAsync later delivers
		// the map to this activity's onMapReady.
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);
	}

	private void loadView() {

		// Stores the mall first, since the trip button test below and every later step read mMall.
		mMall = this.getMall();
		// The trip button is shown only when the trip URL passes checkString, matching the test
		// onShowUber makes before launching it.
		if (ParamUtil.checkString(mMall.getUberTripUrl())) {
			setVisibilityViews(View.VISIBLE, mVH.uberLaunchButton);
		} else {
			setVisibilityViews(View.GONE, mVH.uberLaunchButton);
		}
		// Case-insensitive match on "TABLET" picks the tablet branch; any other value takes the
		// phone branch. process, onMapReady and updatePropertyMap make the same test, so loadView
		// only touches holder fields bound for the same layout.
		if (getResources().getString(R.string.device_type).equalsIgnoreCase("TABLET")) {

			if (mMall != null) {
				init(R.string.drawer_about_mall);

				// The logo downloads asynchronously into the title image view.
				CachedImageDownloader.load(this, mVH.titleView).execute(mMall.getLargeLogoPng());
				mVH.propertyName.setText(ParamUtil.getSafeString(mMall.getMallName()));
				mVH.propertyAddress.setText(UiUtil.getSafeAddressString(mMall.getAddress()));

				// Only the first weather entry is used; a null or empty list leaves the weather
				// image and text as the layout defines them.
				List<Weather> weatherList = mMall.getWeatherData();
				ImageView ivw = (ImageView) findViewById(R.id.weather_image);
				TextView tvw = (TextView) findViewById(R.id.weather_textview);
				if (ParamUtil.checkObject(weatherList) && weatherList.size() != 0) {
					String weatherIcon = weatherList.get(0).getIcon();
					String weatherTemp = weatherList.get(0).getForecasttemp();

					if (ParamUtil.checkString(weatherIcon)) {
						// set the image here
						int imageWeatherId = getResources().getIdentifier(weatherIcon, "drawable", "com.norvino.app.simonmalls");
						ivw.setBackgroundResource(imageWeatherId);
						CachedImageDownloader.load(this, ivw)
								.defaultImage(android.R.color.white)
								.execute(weatherIcon);
					}

					if (ParamUtil.checkString(weatherTemp)) {
						// Appends a degree sign and F, so a forecast of "72" shows as "72°F".
						tvw.setText(weatherTemp + "\u00b0F");
					}
				}

				// The header and hours text are shown or hidden together, so a header never stands
				// alone.
				if (ParamUtil.checkList(mMall.getHours())) {
					setVisibilityViews(View.VISIBLE, mVH.mallHoursHeader, mVH.mallHours);
					mVH.mallHours.setText(formatMallHours(mMall.getHours()));
				} else {
					setVisibilityViews(View.GONE, mVH.mallHoursHeader, mVH.mallHours);
				}

				if (ParamUtil.checkList(mMall.getSpecialHours())) {
					// Tablets show special hours behind a button that opens a dialog. Phones
					// instead print them inline.
					setVisibilityViews(View.VISIBLE, mVH.specialHoursButton);
				} else {
					setVisibilityViews(View.GONE, mVH.specialHoursButton);
				}

				// Each of the five social icons is visible only when its own link passes
				// checkString; without a SocialLinks object all five are hidden.
				SocialLinks socialLinks = mMall.getSocialLinks();
				if (ParamUtil.checkObject(socialLinks)) {
					setViewFromBoolean(mVH.connectFacebook, ParamUtil.checkString(socialLinks.getFacebook()));
					setViewFromBoolean(mVH.connectInstagram, ParamUtil.checkString(socialLinks.getInstagram()));
					setViewFromBoolean(mVH.connectStyleSetter, ParamUtil.checkString(socialLinks.getStyleSetter()));
					setViewFromBoolean(mVH.connectTwitter, ParamUtil.checkString(socialLinks.getTwitter()));
					setViewFromBoolean(mVH.connectYouTube, ParamUtil.checkString(socialLinks.getYouTube()));
				} else {
					setVisibilityViews(View.GONE, mVH.connectFacebook, mVH.connectTwitter,
							mVH.connectStyleSetter, mVH.connectInstagram, mVH.connectYouTube);
				}

				// If the property photo download fails, visiblityForFail hides the view rather
				// than leaving an empty slot.
				CachedImageDownloader.load(this, mVH.propertyPhoto).visiblityForFail(View.GONE).execute(mMall.getPropertyPhoto());

				// The tablet passes only the text view, so no header visibility changes here; the
				// phone branch also passes aboutUsHeader.
				updateTextView(mMall.getDescriptionClean(), mVH.aboutUs);

				Phones phones = mMall.getPhones();
				// Contact text is set only when at least one of the three numbers passes
				// checkString; otherwise both the header and the text are hidden.
				if (ParamUtil.checkObject(phones) &&
						(ParamUtil.checkString(phones.getOffice()) ||
						ParamUtil.checkString(phones.getInformation()) ||
						ParamUtil.checkString(phones.getSecurity()))) {
					mVH.contactUs.setText(formatContactUs(phones));
				} else {
					setVisibilityViews(View.GONE, mVH.contactUsHeader, mVH.contactUs);
				}
			}

		} else {
			if (mMall != null) {
				init(R.string.drawer_about_mall);

				CachedImageDownloader.load(this, mVH.titleView).execute(mMall.getLargeLogoPng());
				mVH.propertyName.setText(ParamUtil.getSafeString(mMall.getMallName()));
				mVH.propertyAddress.setText(UiUtil.getSafeAddressString(mMall.getAddress()));

				List<Weather> weatherList = mMall.getWeatherData();
				ImageView ivw = (ImageView) findViewById(R.id.weather_image);
				TextView tvw = (TextView) findViewById(R.id.weather_textview);
				if (ParamUtil.checkObject(weatherList) && weatherList.size() != 0) {
					String weatherIcon = weatherList.get(0).getIcon();
					String weatherTemp = weatherList.get(0).getForecasttemp();

					if (ParamUtil.checkString(weatherIcon)) {
						// set the image here
						int imageWeatherId = getResources().getIdentifier(weatherIcon, "drawable", "com.norvino.app.simonmalls");
						ivw.setBackgroundResource(imageWeatherId);
						CachedImageDownloader.load(this, ivw)
								.defaultImage(android.R.color.white)
								.execute(weatherIcon);
					}

					if (ParamUtil.checkString(weatherTemp)) {
						tvw.setText(weatherTemp + "\u00b0F");
					}
				}

				// Phones alone show today's hours as a single line.
				mVH.currentMallHours.setText(ParamUtil.getSafeString(mMall.getHoursToday()));
				
				// The featured stores header and list are shown only when checkList accepts the
				// list; formatFeaturedStores joins the names.
				if (ParamUtil.checkList(mMall.getFeaturedStores())) {
					setVisibilityViews(View.VISIBLE, mVH.featuredStoresHeader, mVH.featuredStores);
					mVH.featuredStores.setText(formatFeaturedStores(mMall.getFeaturedStores()));
				} else {
					setVisibilityViews(View.GONE, mVH.featuredStoresHeader, mVH.featuredStores);
				}
				
				if (ParamUtil.checkList(mMall.getHours())) {
					setVisibilityViews(View.VISIBLE, mVH.mallHoursHeader, mVH.mallHours);
					mVH.mallHours.setText(formatMallHours(mMall.getHours()));
				} else {
					setVisibilityViews(View.GONE, mVH.mallHoursHeader, mVH.mallHours);
				}

				// On phones special hours are printed inline; the tablet branch instead shows a
				// button that opens viewHours.
				if (ParamUtil.checkList(mMall.getSpecialHours())) {
					setVisibilityViews(View.VISIBLE, mVH.specialHoursHeader, mVH.specialHours);
					mVH.specialHours.setText(formatSpecialMallHours(mMall.getSpecialHours()));
				} else {
					setVisibilityViews(View.GONE, mVH.specialHoursHeader, mVH.specialHours);
				}

				SocialLinks socialLinks = mMall.getSocialLinks();
				if (ParamUtil.checkObject(socialLinks)) {
					setViewFromBoolean(mVH.connectFacebook, ParamUtil.checkString(socialLinks.getFacebook()));
					setViewFromBoolean(mVH.connectInstagram, ParamUtil.checkString(socialLinks.getInstagram()));
					setViewFromBoolean(mVH.connectStyleSetter, ParamUtil.checkString(socialLinks.getStyleSetter()));
					setViewFromBoolean(mVH.connectTwitter, ParamUtil.checkString(socialLinks.getTwitter()));
					setViewFromBoolean(mVH.connectYouTube, ParamUtil.checkString(socialLinks.getYouTube()));
				} else {
					setVisibilityViews(View.GONE, mVH.connectFacebook, mVH.connectTwitter,
							mVH.connectStyleSetter, mVH.connectInstagram, mVH.connectYouTube);
				}

				CachedImageDownloader.load(this, mVH.propertyPhoto).visiblityForFail(View.GONE).execute(mMall.getPropertyPhoto());

				updateTextView(mMall.getDescriptionClean(), mVH.aboutUs, mVH.aboutUsHeader);

				Phones phones = mMall.getPhones();
				if (ParamUtil.checkObject(phones) &&
						(ParamUtil.checkString(phones.getOffice()) ||
						ParamUtil.checkString(phones.getInformation()) ||
						ParamUtil.checkString(phones.getSecurity()))) {
					// Header, text and the two call controls are made visible here; the three
					// per-number buttons stay hidden until onCallMall expands them.
					setVisibilityViews(View.VISIBLE, mVH.contactUsHeader, mVH.contactUs);
					mVH.contactUs.setText(formatContactUs(phones));

					mVH.callMall.setVisibility(View.VISIBLE);
					mVH.callMallExpander.setVisibility(View.VISIBLE);

					// A missing number sets the label to "", which onCallMall reads back to keep
					// that button hidden when the list is expanded.
					if (ParamUtil.checkString(phones.getOffice())) {
						mVH.callMallOffice.setText("CALL MALL OFFICE " + phones.getOffice());
					} else {
						mVH.callMallOffice.setText("");
					}

					if (ParamUtil.checkString(phones.getInformation())) {
						mVH.callMallShopping.setText("CALL SHOPPING LINE " + phones.getInformation());
					} else {
						mVH.callMallShopping.setText("");
					}

					if (ParamUtil.checkString(phones.getSecurity())) {
						mVH.callMallSecurity.setText("CALL MALL SECURITY " + phones.getSecurity());
					} else {
						mVH.callMallSecurity.setText("");
					}

					// Starts collapsed, and the flag below is set to match, so the first tap on
					// the expander opens the list.
					setVisibilityViews(View.GONE, mVH.callMallOffice, mVH.callMallShopping,
							mVH.callMallSecurity);

					isCallMallExpanded = false;

				} else {
					setVisibilityViews(View.GONE, mVH.contactUsHeader, mVH.contactUs, mVH.callMall,
							mVH.callMallExpander, mVH.callMallOffice, mVH.callMallShopping,
							mVH.callMallSecurity);
				}
			}
		}
	}
	
	/**
	 * Joins location names with ", " and ends with one newline; a separator follows each name
	 * except the last, so ["A","B","C"] gives "A, B, C\n". A list rejected by checkList gives "".
	 */
	private String formatFeaturedStores(List<FeaturedStore> fStoreList) {
		StringBuffer sb = new StringBuffer();
		
		String fStoreName = "";
		if (ParamUtil.checkList(fStoreList)) {
			for (int i = 0; i < fStoreList.size(); i++) {
				fStoreName = fStoreList.get(i).getLocationName();
				sb.append(fStoreName);
				if (fStoreList.size() > i + 1) sb.append(", ");
			}
			sb.append("\n");
		} else {
			sb.append("");
		}
		
		return sb.toString();
	}

	/**
	 * The text goes to the first view only, which must be a TextView, and every passed view then
	 * shares one visibility: a blank text hides them all. An array rejected by checkArray is left
	 * untouched.
	 */
	private void updateTextView(String text, View... view) {
		if (ParamUtil.checkArray(view)) {
			int visibility = View.GONE;
			if (ParamUtil.checkString(text)) {
				((TextView) view[0]).setText(text);
				visibility = View.VISIBLE;
			}
			for (View v : view)
				v.setVisibility(visibility);
		}
	}

	/**
	 * Shows the view when ok is true and removes it from layout when false.
	 */
	private void setViewFromBoolean(View v, boolean ok){
		if (ok) {
			v.setVisibility(View.VISIBLE);
		} else {
			v.setVisibility(View.GONE);
		}
	}

	/**
	 * Applies one visibility to each passed view.
	 */
	private void setVisibilityViews(int visibility, View... views) {
		for (View v : views) {
			v.setVisibility(visibility);
		}
	}

	/**
	 * Tablet only: shows the special hours in a dialog with an OK button that just dismisses it.
	 */
	public void viewHours(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(formatSpecialMallHours(mMall.getSpecialHours())).setTitle("Special Hours");
		builder.setPositiveButton("OK", null);
		AlertDialog dialog = builder.create();
		dialog.show();
	
		// Override dialog button style
		Button b = dialog.getButton(Dialog.BUTTON_POSITIVE);
		// AlertDialog creates its buttons only once shown, so getButton is called after
		// dialog.show(); earlier it would return null.
		b.setBackgroundResource(R.drawable.special_hours_selector);
		b.setTextColor(getResources().getColor(R.color.White));
	}
	
	/**
	 * Format the Special Mall hours string.
	 * @param hoursList
	 * @return
	 */
	private String formatSpecialMallHours(List<SpecialHour> hoursList) {
		// Builds one entry per SpecialHour; an empty list returns "" before any work.
		StringBuffer sb = new StringBuffer();
		
		if (hoursList.isEmpty()) {
			return "";
		}
		
		// Put each line into the StringBuffer.
		for(SpecialHour hours : hoursList) {
			// Compares start and end dates ignoring case; equal dates give a one-day line such as
			// "Desc: D open 10:00 - 18:00\n".
			if (hours.getStartDate().equalsIgnoreCase(hours.getEndDate())) {
				// These days are the same.
				if (hours.getIsClosed()) {
					sb.append(hours.getDescription()).append(": ").append(hours.getStartDate()).append(" ").append("closed").append("\n");
				} else {
					sb.append(hours.getDescription()).append(": ").append(hours.getStartDate()).append(" ").append("open ").append(hours.getStartTime()).append(" - ").append(hours.getEndTime()).append("\n");
				}
			} else {
				// These days are different.
				if (hours.getIsClosed()) {
					// A closed range puts "closed" on its own line, giving "Desc: D1 to
					// D2\nclosed\n", while an open range keeps the times on the date line.
					sb.append(hours.getDescription()).append(": ").append(hours.getStartDate()).append(" to ").append(hours.getEndDate()).append("\n").append("closed").append("\n");
				} else {
					sb.append(hours.getDescription()).append(": ").append(hours.getStartDate()).append(" to ").append(hours.getEndDate()).append(" open ").append(hours.getStartTime()).append(" - ").append(hours.getEndTime()).append("\n");
				}
			}
		}
		
		return sb.toString();
	}

	/**
	 * Format the Mall hours string.
	 * @param hoursList
	 * @return
	 */
	private String formatMallHours(List<Hour> hoursList) {
		// Same layout as formatSpecialMallHours but by day of week and without a description or
		// the word "open".
		StringBuffer sb = new StringBuffer();
		
		if (hoursList.isEmpty()) {
			return "";
		}
		
		// Put each line into the StringBuffer.
		for(Hour hours : hoursList) {
			// Equal start and end days give a single-day line, e.g. "Sun 11:00 - 18:00\n" or "Sun
			// closed\n"; different days give "Mon to Sat 10:00 - 21:00\n", or for a closed range
			// "closed" on its own line.
			if (hours.getStartDayOfWeek().equalsIgnoreCase(hours.getEndDayOfWeek())) {
				// These days are the same.
				if (hours.getIsClosed()) {
					sb.append(hours.getStartDayOfWeek()).append(" ").append("closed").append("\n");
				} else {
					sb.append(hours.getStartDayOfWeek()).append(" ").append(hours.getStartTime()).append(" - ").append(hours.getEndTime()).append("\n");
				}
			} else {
				// These days are different.
				if (hours.getIsClosed()) {
					sb.append(hours.getStartDayOfWeek()).append(" to ").append(hours.getEndDayOfWeek()).append("\n").append("closed").append("\n");
				} else {
					sb.append(hours.getStartDayOfWeek()).append(" to ").append(hours.getEndDayOfWeek()).append(" ").append(hours.getStartTime()).append(" - ").append(hours.getEndTime()).append("\n");
				}
			}
		}
		
		return sb.toString();
	}

	/**
	 * Format the Mall Directions string.
	 * @param directionList
	 * @return
	 */
	private String formatDrivingDirections(List<MallDirection> directionList) {
		StringBuffer sb = new StringBuffer();
		
		if (directionList.isEmpty()) {
			return "";
		}
		// Put each line into the StringBuffer.
		for(MallDirection directions : directionList) {
			sb.append(directions.getDirection()).append(" ").append("\n")
			.append(directions.getDirection_iconUrl()).append(" ").append("\n")
			.append(directions.getDirection_type()).append(" ").append("\n");
		}
		
		return sb.toString();
	}
	
	/**
	 * Uses the holder's map, so it does nothing until ViewHolder.onMapReady has run; called from
	 * onResume after the holder re-requests the map.
	 */
	public void updatePropertyMap() {

		if (getResources().getString(R.string.device_type).equalsIgnoreCase("TABLET")) {
			if (ParamUtil.checkObject(mVH.mMap) && ParamUtil.checkObject(mMall) &&
					ParamUtil.checkObject(mMall.getLatitude()) && ParamUtil.checkObject(mMall.getLongitude())) {
				LatLng pos = new LatLng(mMall.getLatitude(), mMall.getLongitude());
				// Zoom 17 is street level in the Maps zoom scale, where about 0 shows the whole
				// world.
				float zoom = 17f;
				CameraUpdate update = CameraUpdateFactory.newLatLngZoom(pos, zoom);

				mVH.mMap.moveCamera(update);

				MarkerOptions options = new MarkerOptions().position(pos).icon(
						BitmapDescriptorFactory.fromResource(R.drawable.map_marker));
				mVH.mMap.addMarker(options);

			}

		} else {
			if (ParamUtil.checkObject(mVH.mMap) && ParamUtil.checkObject(mMall) &&
					ParamUtil.checkObject(mMall.getLatitude()) && ParamUtil.checkObject(mMall.getLongitude())) {
				// Phones show the map frame only once there is a map and both coordinates are
				// present.
				mVH.mapFramePhone.setVisibility(View.VISIBLE);
				LatLng pos = new LatLng(mMall.getLatitude(), mMall.getLongitude());
				float zoom = 17f;
				CameraUpdate update = CameraUpdateFactory.newLatLngZoom(pos, zoom);
	
				mVH.mMap.moveCamera(update);
	
				MarkerOptions options = new MarkerOptions().position(pos).icon(
						BitmapDescriptorFactory.fromResource(R.drawable.map_marker));
				mVH.mMap.addMarker(options);
			}
		}
	}

	/**
	 * Lists each non-empty number on its own labeled line, e.g. office and security only give
	 * "Office: N1\nSecurity: N2\n"; a null Phones gives "".
	 */
	private String formatContactUs(Phones phone) {
		StringBuffer sb = new StringBuffer();

		if (phone == null) {
			return "";
		}

		if (!phone.getOffice().isEmpty()) {
			sb.append("Office: ").append(phone.getOffice()).append("\n");
		}
		if (!phone.getInformation().isEmpty()) {
			sb.append("Information: ").append(phone.getInformation()).append("\n");
		}
		if (!phone.getSecurity().isEmpty()) {
			sb.append("Security: ").append(phone.getSecurity()).append("\n");
		}

		return sb.toString();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		// The holder asks for the map again before updatePropertyMap runs; if its map arrived on
		// an earlier request the camera and marker are set now, and super.onResume runs last.
		mVH.onResume();
		updatePropertyMap();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	/**
	 * Returns true only when Play Services reports SUCCESS; otherwise it shows a recovery dialog
	 * for user-recoverable errors, or an error message for the rest, and returns false.
	 */
	public boolean checkPlayServices() {
		boolean available = false;
		int playStatus = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(AboutMallActivity.this);
		if (playStatus != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(playStatus)) {
				Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(
						playStatus, AboutMallActivity.this,
						REQUEST_CODE_RECOVER_PLAY_SERVICES,
						new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {

								// Cancelling the recovery dialog leaves Play Services unusable, so
								// the user is told maps need it.
								UserFeedback
										.displayError(AboutMallActivity.this,
												"Google Play Services must be installed and running for maps to work.");
							}
						});

				errorDialog.show();
			} else {
				UserFeedback
						.displayError(
								AboutMallActivity.this,
								"This device does not support Google Play Services. Maps will not work");
			}
			available = false;
		} else {
			available = true;
		}

		return available;
	}

	public void onShowUber(View v) {
		// Opens the trip URL with ACTION_VIEW, letting the system pick an app that handles it; a
		// URL that fails checkString does nothing.
		String tripUrl = mMall.getUberTripUrl();
		if (ParamUtil.checkObject(tripUrl) && ParamUtil.checkString(tripUrl)) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tripUrl));
			startActivity(intent);
		}
	}

	public void onShowDirections(View v) {

		// Builds the destination as mall name, street, city, state and zip separated by spaces;
		// without an address the query is just the name plus a trailing space.
		String mallName = mMall.getMallName() + " ";
		Address ad = mMall.getAddress();
		if (ParamUtil.checkObject(ad)) {
			mallName += ad.getStreet1() + " ";
			mallName += ad.getCity() + " ";
			mallName += ad.getState() + " ";
			mallName += ad.getZipCode();
		}

		// Uri.encode escapes spaces and other reserved characters, so the whole string stays one
		// daddr query value.
		String link = "https://maps.google.com/maps?daddr=" + Uri.encode(mallName);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		startActivity(intent);

	}

	public void onShowFacebookWeb(View v) {
		SocialLinks socialLinks = mMall.getSocialLinks();
		if (ParamUtil.checkObject(socialLinks) &&
				ParamUtil.checkString(socialLinks.getFacebook())) {
			// Opens the link in SimonWebView through showReturnToAboutMall; each of the five
			// social handlers follows this pattern with its own link.
			SimonWebView.showReturnToAboutMall(this, Uri.parse(socialLinks.getFacebook()).toString());
		}
	}

	public void onShowTwitterWeb(View v) {
		SocialLinks socialLinks = mMall.getSocialLinks();
		if (ParamUtil.checkObject(socialLinks) &&
				ParamUtil.checkString(socialLinks.getTwitter())) {
			SimonWebView.showReturnToAboutMall(this, Uri.parse(socialLinks.getTwitter()).toString());
		}
	}

	public void onShowStyleSetterWeb(View v) {
		SocialLinks socialLinks = mMall.getSocialLinks();
		if (ParamUtil.checkObject(socialLinks) &&
				ParamUtil.checkString(socialLinks.getStyleSetter())) {
			SimonWebView.showReturnToAboutMall(this, Uri.parse(socialLinks.getStyleSetter()).toString());
		}
	}

	public void onShowInstagramWeb(View v) {
		SocialLinks socialLinks = mMall.getSocialLinks();
		if (ParamUtil.checkObject(socialLinks) &&
				ParamUtil.checkString(socialLinks.getInstagram())) {
			SimonWebView.showReturnToAboutMall(this, Uri.parse(socialLinks.getInstagram()).toString());
		}
	}

	public void onShowYouTubeWeb(View v) {
		SocialLinks socialLinks = mMall.getSocialLinks();
		if (ParamUtil.checkObject(socialLinks) &&
				ParamUtil.checkString(socialLinks.getYouTube())) {
			SimonWebView.showReturnToAboutMall(this, Uri.parse(socialLinks.getYouTube()).toString());
		}
	}

	/**
	 * Binds the views of the chosen layout and acts as a second map callback whose map
	 * updatePropertyMap reads; fields bound in only one branch, such as callMall on phones or
	 * specialHoursButton on tablets, stay null in the other.
	 */
	private class ViewHolder implements OnMapReadyCallback {
		private ImageView titleView;
		private TextView propertyName;
		private TextView propertyAddress;
		private TextView mallHoursHeader;
		private TextView mallHours;
		private TextView featuredStoresHeader;
		private TextView featuredStores;
		private TextView currentMallHours;
		private TextView contactUsHeader;
		private TextView contactUs;
		private TextView aboutUsHeader;
		private TextView aboutUs;
		private TextView specialHoursHeader;
		private TextView specialHours;
		private RelativeLayout mapFrame;
		private FrameLayout mapFramePhone;
		private ImageView mallImage;
		private GoogleMap mMap;
		private ImageView propertyPhoto;
		private Button callMall;
		private Button callMallExpander;
		private Button callMallOffice;
		private Button callMallShopping;
		private Button callMallSecurity;
		private Button specialHoursButton;
		private Button uberLaunchButton;
		private TextView weatherText;
		private ImageView weatherImage;
		private TextView drivingDirectionsDescription;
		private TextView drivingDirectionsHeader;
		private ImageView drivingDirectionsIcon;
		private ImageView connectFacebook;
		private ImageView connectTwitter;
		private ImageView connectStyleSetter;
		private ImageView connectInstagram;
		private ImageView connectYouTube;

		@SuppressWarnings("unused")
		private ViewHolder(Bundle savedInstanceState) {
			// Binds views at construction, which is why the holder must be built after
			// setContentView.
			process(savedInstanceState);
		}

		public void onResume() {
			SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
			// Re-requests the map on each resume so this holder's onMapReady sets mMap.
			mapFragment.getMapAsync(this);
		}

		@Override
		public void onMapReady(GoogleMap map) {
			mMap = map;

			if (getResources().getString(R.string.device_type).equalsIgnoreCase("TABLET")) {
				mMap.getUiSettings().setZoomControlsEnabled(true);
				// On tablets a 150-pixel bottom padding moves the camera center and map controls
				// up within the view.
				mMap.setPadding(0, 0, 0, 150);
			} else {
				mMap.getUiSettings().setZoomControlsEnabled(true);
			}

			// Centers on the mall at zoom 17 and drops the map_marker icon there, as the
			// activity's own onMapReady does.
			LatLng pos = new LatLng(mMall.getLatitude(), mMall.getLongitude());
			float zoom = 17f;

			CameraUpdate update = CameraUpdateFactory.newLatLngZoom(pos, zoom);
			mMap.moveCamera(update);
			MarkerOptions options = new MarkerOptions().position(pos).icon(
					BitmapDescriptorFactory.fromResource(R.drawable.map_marker));
			mMap.addMarker(options);
		}

		/**
		 * Tablet and phone layouts share many ids but not all, so each branch binds only the views
		 * its layout has.
		 */
		private void process(Bundle savedInstanceState){

			if (getResources().getString(R.string.device_type).equalsIgnoreCase("TABLET")) {

				titleView = (ImageView) findViewById(R.id.iv_mall_title);
				propertyName = (TextView) findViewById(R.id.property_name_textview);
				propertyAddress = (TextView) findViewById(R.id.property_address_textview);

				mallHoursHeader = (TextView) findViewById(R.id.mall_hours_header_textview);
				mallHours = (TextView) findViewById(R.id.mall_hours_textview);

				contactUsHeader = (TextView) findViewById(R.id.contact_us_header_textview);
				contactUs = (TextView) findViewById(R.id.contact_us_textview);

				aboutUs = (TextView) findViewById(R.id.about_us_textview);

				mapFrame = (RelativeLayout) findViewById(R.id.map_property_frame);
				mallImage = (ImageView) findViewById(R.id.mall_image);

				propertyPhoto = (ImageView) findViewById(R.id.property_photo);

				connectFacebook = (ImageView) findViewById(R.id.facebook_imageview);
				connectTwitter = (ImageView) findViewById(R.id.twitter_imageview);
				connectStyleSetter = (ImageView) findViewById(R.id.stylesetter_imageview);
				connectInstagram = (ImageView) findViewById(R.id.instagram_imageview);
				connectYouTube = (ImageView) findViewById(R.id.youtube_imageview);

				// The tablet special hours button has the id button2.
				specialHoursButton = (Button) findViewById(R.id.button2);

				uberLaunchButton = (Button) findViewById(R.id.uber_launch);

			} else {
				titleView = (ImageView) findViewById(R.id.iv_mall_title);
				propertyName = (TextView) findViewById(R.id.property_name_textview);
				propertyAddress = (TextView) findViewById(R.id.property_address_textview);
				currentMallHours = (TextView) findViewById(R.id.property_hours_textview);

				mallHoursHeader = (TextView) findViewById(R.id.mall_hours_header_textview);
				mallHours = (TextView) findViewById(R.id.mall_hours_textview);

				featuredStoresHeader = (TextView) findViewById(R.id.featured_stores_header_textview);
				featuredStores = (TextView) findViewById(R.id.featured_stores_textview);
				
				specialHoursHeader = (TextView) findViewById(R.id.special_hours_header_textview);
				specialHours = (TextView) findViewById(R.id.special_hours_textview);

				contactUsHeader = (TextView) findViewById(R.id.contact_us_header_textview);
				contactUs = (TextView) findViewById(R.id.contact_us_textview);

				aboutUsHeader = (TextView) findViewById(R.id.about_us_header_textview);
				aboutUs = (TextView) findViewById(R.id.about_us_textview);

				// The same map_property_frame id is a FrameLayout on phones and a RelativeLayout
				// on tablets, so the cast must match the branch.
				mapFramePhone = (FrameLayout) findViewById(R.id.map_property_frame);
				mallImage = (ImageView) findViewById(R.id.mall_image);

				propertyPhoto = (ImageView) findViewById(R.id.property_photo);

				callMall = (Button) findViewById(R.id.call_mall_button);
				callMallExpander = (Button) findViewById(R.id.call_mall_expander_button);
				callMallOffice = (Button) findViewById(R.id.call_mall_office_button);
				callMallShopping = (Button) findViewById(R.id.call_mall_shopping_button);
				callMallSecurity = (Button) findViewById(R.id.call_mall_security_button);

				connectFacebook = (ImageView) findViewById(R.id.facebook_imageview);
				connectTwitter = (ImageView) findViewById(R.id.twitter_imageview);
				connectStyleSetter = (ImageView) findViewById(R.id.stylesetter_imageview);
				connectInstagram = (ImageView) findViewById(R.id.instagram_imageview);
				connectYouTube = (ImageView) findViewById(R.id.youtube_imageview);

				uberLaunchButton = (Button) findViewById(R.id.uber_launch);


			}
		}
	}

	@Override
	public void onMapReady(GoogleMap map) {
		mMap = map;

		if (getResources().getString(R.string.device_type).equalsIgnoreCase("TABLET")) {
			mMap.getUiSettings().setZoomControlsEnabled(true);
			mMap.setPadding(0, 0, 0, 150);
		} else {
			mMap.getUiSettings().setZoomControlsEnabled(true);
		}

		LatLng pos = new LatLng(mMall.getLatitude(), mMall.getLongitude());
		float zoom = 17f;

		CameraUpdate update = CameraUpdateFactory.newLatLngZoom(pos, zoom);
		mMap.moveCamera(update);
		MarkerOptions options = new MarkerOptions().position(pos).icon(
				BitmapDescriptorFactory.fromResource(R.drawable.map_marker));
		mMap.addMarker(options);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Submits the ABOUT_MALL event each time the screen starts.
		FlurryUtil.submitFlurryEvent("ABOUT_MALL");
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public void onCallMall(View v) {
		// Expanded: hides all three call buttons, restores the expander label and clears the flag.
		if (isCallMallExpanded) {
			mVH.callMallSecurity.setVisibility(View.GONE);
			mVH.callMallShopping.setVisibility(View.GONE);
			mVH.callMallOffice.setVisibility(View.GONE);

			mVH.callMallExpander.setText(R.string.about_mall_call_the_mall_expander);

			isCallMallExpanded = false;
		} else {
			// Collapsed: shows only buttons whose label text passes checkString; loadView leaves
			// "" on a button whose number is missing, so that button stays hidden.
			mVH.callMallSecurity.setVisibility(ParamUtil.checkString((String) mVH.callMallSecurity.getText()) ? View.VISIBLE : View.GONE);
			mVH.callMallShopping.setVisibility(ParamUtil.checkString((String) mVH.callMallShopping.getText()) ? View.VISIBLE : View.GONE);
			mVH.callMallOffice.setVisibility(ParamUtil.checkString((String) mVH.callMallOffice.getText()) ? View.VISIBLE : View.GONE);

			mVH.callMallExpander.setText(R.string.about_mall_call_the_mall_collapser);

			isCallMallExpanded = true;
		}
	}

	/**
	 * Dials the office number only if it passes checkString; the shopping and security handlers
	 * below do the same with their own numbers.
	 */
	public void onCallMallOffice(View v) {
		Phones phones = mMall.getPhones();
		if (ParamUtil.checkObject(phones) &&
				ParamUtil.checkString(phones.getOffice())) {
			call(phones.getOffice());
		}
	}

	public void onCallMallShopping(View v) {
		Phones phones = mMall.getPhones();
		if (ParamUtil.checkObject(phones) &&
				ParamUtil.checkString(phones.getInformation())) {
			call(phones.getInformation());
		}
	}

	public void onCallMallSecurity(View v) {
		Phones phones = mMall.getPhones();
		if (ParamUtil.checkObject(phones) &&
				ParamUtil.checkString(phones.getSecurity())) {
			call(phones.getSecurity());
		}
	}

	private void call(String number) {
		// ACTION_DIAL opens the dialer with the number filled in but does not place the call, e.g.
		// "tel:" + N gives a tel: URI.
		Intent callIntent = new Intent(Intent.ACTION_DIAL);
		callIntent.setData(Uri.parse("tel:" + number));
		startActivity(callIntent);
	}

	public void onShowShare(View v) {
		// Opens the share screen for this mall's id.
		ShareActivity.showShareMall(this, mMall.getMallId());
	}

}
