/*
 * Lets the user record where they parked. The screen follows the current location on the map, and
 * Save stays disabled until the location overlay reports its first fix. Saving writes the fix as
 * "lat:lng" text and a JPEG snapshot of the map view into the private files directory under the
 * two public names, which ParkingActivity reads. A previously saved fix is drawn as a marker when
 * the screen opens.
 */
package com.bradeno.app.simonmalls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.norvino.app.simonmalls.R;

import java.io.File;
import java.io.FileOutputStream;

public class ParkingMapActivity extends BaseMapActivity {

	public static final String LOCAL_MAP_FIX_IMAGE = "SimonParkFix.jpg";
	public static final String LOCAL_MAP_FIX_FILE = "SimonParkFix.txt";

	Button saveButton;
	Location location;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.parking_map);

		init();
		mapView.getOverlays().add(myLocOverlay);

		saveButton = (Button) this.findViewById(R.id.button_save);
		saveButton.setEnabled(false);

		initPoint();
	}

	@Override
	protected void onResume() {
		super.onResume();
		myLocOverlay.enableMyLocation();
		// The first-fix runnable is not run on the UI thread, so map movement and enabling Save go
		// through runOnUiThread.
		myLocOverlay.runOnFirstFix(new Runnable() {
				public void run() {
					location = myLocOverlay.getLastFix();
					runOnUiThread(new Runnable() {
						public void run() {
							mapController.animateTo(myLocOverlay.getMyLocation());
							mapController.setZoom(20);
							saveButton.setEnabled(true);
						}
					});
				}
			}
		);	
	}	
	
	@Override
	protected void onStop() {
		myLocOverlay.disableMyLocation();
		// Disabling Save here means the next resume waits for a fresh first fix before saving is
		// possible again.
		saveButton.setEnabled(false);
		super.onStop();
	}
	
	private File getLocalFixTxt() {
		return new File(this.getFilesDir(), LOCAL_MAP_FIX_FILE);
	}

	private File getLocalFixImg() {
		return new File(this.getFilesDir(), LOCAL_MAP_FIX_IMAGE);
	}
	
	public void initPoint() {
		File f = getLocalFixTxt();
		if (f.exists()) {
			GeoPoint point = getPoint();
			OverlayItem item = new OverlayItem(point, "", "");
			MapOverlay mapOverlay = new MapOverlay(drawable, this);				
			mapOverlay.add(item);
			mapView.getOverlays().add(mapOverlay);
			mapView.invalidate();
		}
	}
	
	/**
	 * Parses the "lat:lng" text written by setLocation. GeoPoint takes microdegrees, so 40.7128
	 * becomes 40712800, and the int cast truncates any further fraction.
	 */
	private GeoPoint getPoint() {
		String[] locs = (TextEditActivity.readFile(getLocalFixTxt())).split(":");
		double lat = Double.parseDouble(locs[0]);
		double lng = Double.parseDouble(locs[1]);		
		int lat1 = (int) (lat * 1E6);
		int lng1 = (int) (lng * 1E6);
		return new GeoPoint(lat1, lng1);
	}
	
	public void setBitmap() {
		mapView.setDrawingCacheEnabled(true);
		mapView.buildDrawingCache();
		Bitmap bmp = mapView.getDrawingCache();
		try {
			FileOutputStream out = new FileOutputStream(getLocalFixImg());
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {}
	}
	
	private void setLocation() {
		String fix = Double.toString(location.getLatitude()) + ":" + Double.toString(location.getLongitude());
		TextEditActivity.writeFile(getLocalFixTxt(), fix);
	}

	/**
	 * The steps run in this order: clear the overlays, removing the live location overlay; write
	 * the fix; redraw it as a marker with initPoint; then take the snapshot. This way the image
	 * shows the saved marker rather than the moving location dot.
	 */
	public void save(View v) {
		if (location != null) {
			location = myLocOverlay.getLastFix();
			mapView.getOverlays().clear();
			myLocOverlay.disableMyLocation();
			setLocation();
			initPoint();
			setBitmap();
			finish();
		}
	}
	
	public void cancel(View v) {
		finish();
	}		
	
	/**
	 * boundCenterBottom anchors the marker's bottom centre on the point. The two-argument
	 * constructor also stores the context in the inherited field.
	 */
	public class MapOverlay extends BaseMapOverlay {
		
		public MapOverlay(Drawable defaultMarker) {
		  super(boundCenterBottom(defaultMarker));
		}
		public MapOverlay(Drawable defaultMarker, Context ctx) {
		  super(boundCenterBottom(defaultMarker));
		  context = ctx;
		}
	}
}
