/*
 * Shows malls as tappable markers on a map and centres the map on the device when a location fix
 * arrives. onCreate reads from the launching intent which malls to show. Each onResume rebuilds
 * the overlay stack, loads the malls on a background task and adds them as one marker overlay. The
 * mall list is fetched once and cached in malls, and the first fix is kept in location; the Go
 * button on a marker reads both to open the chosen mall.
 */
package com.bradeno.app.simonmalls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.bradeno.app.simonmalls.bo.Mall;
import com.bradeno.app.simonmalls.services.SimonAPI;
import com.norvino.app.simonmalls.R;

import java.util.ArrayList;

public class ShowMapActivity extends BaseMapActivity
{
    private MapOverlay mapOverlay;
    /**
     * Filled lazily by getMalls, where null means not fetched yet; the loading task and the Go
     * handler both read it.
     */
    private ArrayList<Mall> malls;
    private boolean find_all = false;
    private String store_type;
    private String selected_store;
    /**
     * Stays null until the first fix arrives; it is passed to the chosen mall when Go is pressed.
     */
    private Location location;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.map);

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            // find_all changes only the header text and the zoom applied on the first fix.
            find_all = extras.getBoolean("find_all");
            selected_store = extras.getString("selected_store");
            store_type = extras.getString("store_type");
        }

        init();

        if (find_all) updateMallHeader("Malls Around You", "");
        else updateMallHeader("Mall Nearest You", "");

        mapOverlay = new MapOverlay(drawable, this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Clearing first keeps markers from stacking when the activity resumes again; the location
        // overlay goes back in before the task adds the mall markers.
        mapView.getOverlays().clear();
        mapView.getOverlays().add(myLocOverlay);
        new AllMallsOverlayTask().execute("");
        
        // If location cannot be enabled, the map zooms out and moves to a fixed point instead of
        // waiting for a fix.
        if (!myLocOverlay.enableMyLocation())
        {
            mapController.setZoom(4);
            forceLocation();
        }
        else myLocOverlay.runOnFirstFix(new LocationFixRunable());
    }

    @Override
    protected void onStop()
    {
        // Turns off location updates while the activity is not visible; onResume turns them on
        // again.
        myLocOverlay.disableMyLocation();
        super.onStop();
    }

    private void forceLocation()
    {
        // Fallback map position in microdegrees when no location fix is available
        int lat = 39771200;
        int lng = -86132800;
        GeoPoint point = new GeoPoint(lat, lng);
        mapController.animateTo(point);
    }

    /**
     * Uses the store-locations query only when both store_type and selected_store came from the
     * intent, and the full mall list otherwise; the cached result is returned without another
     * request.
     */
    private ArrayList<Mall> getMalls()
    {
        if (malls == null)
        {
            if (store_type != null && selected_store != null)
            {
                malls = SimonAPI.retrieveStoreLocations(this, selected_store, store_type);
            }
            else malls = SimonAPI.retrieveMallList(this);
        }
        return malls;
    }

    private void addPoints(ArrayList<OverlayItem> items)
    {
        mapOverlay.populate(items);
        mapView.getOverlays().add(mapOverlay);
        mapView.invalidate();
    }

    private class AllMallsOverlayTask extends AsyncTask<String, Void, ArrayList<OverlayItem>>
    {
        @Override
        protected ArrayList<OverlayItem> doInBackground(String... params)
        {
            ArrayList<OverlayItem> ret = new ArrayList<OverlayItem>();
            
            ArrayList<Mall> temp = getMalls();
            
            for (Mall mall : temp)
            {
                if (!mall.hasValidCoords()) continue;
                
                // GeoPoint takes microdegrees, and the cast truncates toward zero, so 40.1234567
                // becomes 40123456.
                int lat = (int) (mall.getLatitude() * 1000000);
                int lng = (int) (mall.getLongitude() * 1000000);
                GeoPoint point = new GeoPoint(lat, lng);
                ret.add(new OverlayItem(point, mall.mallDisplayName, mall.city + ", " + mall.state));
            }
            return ret;
        }

        @Override
        protected void onPostExecute(ArrayList<OverlayItem> result)
        {
            addPoints(result);
        }
    }

    private class LocationFixRunable implements Runnable
    {
        public void run()
        {
            // The first-fix callback may run off the UI thread, so the map changes are posted to
            // mapView.
            mapView.post(new Runnable()
            {
                public void run()
                {
                    location = myLocOverlay.getLastFix();
                    mapController.animateTo(myLocOverlay.getMyLocation());
                    // Uses a wider zoom (10) when showing all nearby malls and a closer one (13)
                    // for the single nearest mall.
                    if (find_all) mapController.setZoom(10);
                    else mapController.setZoom(13);
                }
            });
        }
    }

    public class MapOverlay extends BaseMapOverlay
    {
        public MapOverlay(Drawable defaultMarker)
        {
            super(boundCenterBottom(defaultMarker));
        }

        public MapOverlay(Drawable defaultMarker, Context ctx)
        {
            super(boundCenterBottom(defaultMarker));
            this.context = ctx;
        }

        @Override
        protected boolean onTap(int i)
        {
            final OverlayItem item = overlays.get(i);
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle(item.getTitle());
            dialog.setMessage(item.getSnippet());
            // Because it is not cancelable, only Go or Dismiss closes it.
            dialog.setCancelable(false);
            dialog.setPositiveButton("Go", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // Looks the mall up by the marker title, which doInBackground set to the
                    // mall's display name, then attaches the last fix before opening it.
                    Mall mall = ActivityUtil.getMallByName(getMalls(), item.getTitle());
                    mall.initCurrentLocaiton(location);
                    ActivityUtil.showMainActivity(ShowMapActivity.this, mall );                    
                }
            });
            dialog.setNegativeButton("Dismiss", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
            dialog.show();

            return true;

        }
    }
    
}
