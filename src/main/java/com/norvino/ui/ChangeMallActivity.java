/*
 * Lets the user pick the current mall from a list or a map; the chosen mall is fetched again by
 * id, stored on the application object, and the mall's main screen opens in place of this one.
 * Each resume either reapplies the filter text still in the box or fetches two lists. The first is
 * all malls, narrowed by filterValidMalls into the list adapter. The second is malls near the last
 * known location for the map, or all malls when location is missing or not permitted. Retrofit
 * callbacks share state through mAllMalls, mNearestMalls, mMallsListAdapter and mMap, and both
 * onMapReady methods draw nothing until the adapter exists. On tablets a strip of letters scrolls
 * the list to the first mall with that initial, using screen bounds measured when the window focus
 * changes.
 */
package com.norvino.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.norvino.SimonApplication;
import com.norvino.SimonException;
import com.norvino.app.simonmalls.R;
import com.norvino.network.ApiMall;
import com.norvino.network.CachedImageDownloader;
import com.norvino.network.ErrorProcessor;
import com.norvino.network.json.Address;
import com.norvino.network.json.Mall;
import com.norvino.ui.adapter.FindMallAdapter;
import com.norvino.ui.util.FlurryUtil;
import com.norvino.ui.util.UserFeedback;
import com.norvino.ui.viewholder.ProgressBarViewHolder;
import com.norvino.util.ParamUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Implements OnMapReadyCallback so that the getMapAsync(this) calls from the filter path and the
 * map button reach the onMapReady below; the resume path uses the ViewHolder's own onMapReady
 * instead.
 */
public class ChangeMallActivity extends BaseActivity implements OnMapReadyCallback {
    private static final String TAG = "ChangeMallActivity";
    /**
     * Built in onCreate and read by onResume and every callback, so those must not run before
     * onCreate.
     */
    private ViewHolder mVH = null;
    /**
     * Valid malls from the all-malls request, or from the first lookup response if that arrives
     * first; while null the filter box ignores typing.
     */
    private Mall[] mAllMalls = null;
    /**
     * Valid malls from the nearest request; updateMallsMap draws only when both this and mMap are
     * set.
     */
    private Mall[] mNearestMalls = null;
    /**
     * Replaced each time updateMallsList runs; its filtered malls feed the map markers and the
     * info-window lookup.
     */
    private FindMallAdapter mMallsListAdapter = null;
    /**
     * Assigned only inside the onMapReady methods, and only when an adapter already exists.
     */
    private GoogleMap mMap;
    private boolean mLocationError = false;
    /**
     * True when there is no last location or no permission; updateMallsMap then only moves the
     * camera and draws no markers.
     */
    private boolean mUseDefaultLocation = false;
    /**
     * Passed to the Play Services error dialog; onActivityResult returns early for this code
     * without calling super.
     */
    private static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1001;
    //Tablet Variables
    private View mLetters;
    /**
     * Maps a first character of a mall name to the list index of the first mall carrying it;
     * filled on tablets by allMallsCallback.
     */
    private HashMap<String, Integer> mAlphabet = new HashMap<>();
    /**
     * Lets repeated touch events over the same letter skip re-selecting the list row.
     */
    private String mLastLetter = "";
    private Location mLocation = null;
    private FusedLocationProviderClient mFusedLocationClient;

    /**
     * Screen-space bounds of the letter views, measured in onWindowFocusChanged; they stay zero
     * until that first runs.
     */
    private int mALeft, mATop, mARight, mABottom;
    private int mDLeft, mDTop, mDRight, mDBottom;
    private int mGLeft, mGTop, mGRight, mGBottom;
    private int mKLeft, mKTop, mKRight, mKBottom;
    private int mOLeft, mOTop, mORight, mOBottom;
    private int mSLeft, mSTop, mSRight, mSBottom;
    private int mWLeft, mWTop, mWRight, mWBottom;

    /*
     * Malls are sorted by Mall name
     */
    private class MallComparator implements Comparator<Mall> {
        @Override
        public int compare(Mall mall, Mall mall2) {
            return mall.getMallName().compareTo(mall2.getMallName());
        }
    }

    /**
     * Delegates to the base activity's show with this class as the target.
     */
    public static void show(Context context) {
        show(context, ChangeMallActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A boolean resource picks a fixed portrait or landscape orientation, requested before
        // super.onCreate and before the layout is inflated.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onCreate(savedInstanceState);
        // Created once here; onNearby replaces it with a fresh client before each nearby lookup.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Both branches inflate the same layout, but only tablets look up the letter strip, so
        // mLetters stays null on phones and only tablet code touches it.
        if (getResources().getString(R.string.device_type).equalsIgnoreCase("TABLET")) {
            setContentView(R.layout.change_mall);
            mLetters = findViewById(R.id.letters);
            mLetters.setOnTouchListener(new LettersTouchListener());
            mVH = new ViewHolder(savedInstanceState);
        } else {
            setContentView(R.layout.change_mall);
            mVH = new ViewHolder(savedInstanceState);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        closeDrawers();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // On phones this requests the map before data may have loaded; onMapReady then returns
        // without drawing until the adapter exists.
        mVH.onResume();
        // Text left in the filter box is reapplied to the existing adapter and the map is redrawn
        // without refetching; otherwise both lists are loaded again.
        if (mVH.filterEditText.getText().length() > 0 && mMallsListAdapter != null) {
            mVH.filterEditText.clearComposingText();
            mMallsListAdapter.setFilter(mVH.filterEditText.getText().toString());
            updateFilteredMallsMap();
        } else {
            updateAllMalls();
            updateNearestMalls();
        }

        // With a current mall the title uses the change-mall label and that mall's large logo;
        // without one it uses the find-mall label and the default title bar drawable.
        Mall defaultMall = getMall(false);
        if (ParamUtil.checkObject(defaultMall)) {
            init(R.string.drawer_change_mall);
            String logoPng = defaultMall.getLargeLogoPng();
            if (ParamUtil.checkString(logoPng)) {
                // Shows a transparent image while the logo loads.
                CachedImageDownloader.load(ChangeMallActivity.this, mVH.titleView)
                        .defaultImage(android.R.color.transparent).execute(new String[]{logoPng});
            }
        } else {
            init(R.string.drawer_find_mall);
            mVH.titleView.setBackgroundResource(R.drawable.simon_title_bar);
        }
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
     * The result lands in allMallsCallback, which hides the progress bar again on success or
     * failure.
     */
    private void updateAllMalls() {
        ApiMall api = new ApiMall(this);
        mVH.showProgressBar();
        api.getAllMalls(true, allMallsCallback);
    }

    /**
     * A new adapter over mAllMalls replaces the old one, dropping any filter it held; the
     * empty-list text changes from the loading message to the filter message because data has
     * arrived.
     */
    private void updateMallsList() {
        mMallsListAdapter = new FindMallAdapter(this, mAllMalls);
        mVH.mallsListView.setAdapter(mMallsListAdapter);
        mVH.setEmptyListToFilter();
    }

    private void updateMallsMap() {
        // Runs from nearestMallsCallback; if the map is not ready yet nothing is drawn. Any
        // exception, such as a null coordinate failing to unbox into LatLng, is logged and the
        // remaining malls get no marker.
        if (mMap != null && mNearestMalls != null) try {
            if (mUseDefaultLocation) {
                LatLng usa = new LatLng(47.50479, -111.3035149);
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(usa, 2));
            } else {
                // setLocationTablet may request permission or refresh mLocation asynchronously, so
                // the location read next is the one already stored, normally by updateNearestMalls
                // before it asked for nearby malls.
                setLocationTablet();
                Location loc = mLocation;
                if (loc != null) {
                    LatLng ll = new LatLng(loc.getLatitude(), loc.getLongitude());
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, 7));
                    for (Mall mall : mNearestMalls) {
                        Double latitude = mall.getLatitude();
                        Double longitude = mall.getLongitude();
                        LatLng latLng = new LatLng(latitude, longitude);
                        String mallName = mall.getMallName();
                        mMap.addMarker(new MarkerOptions().title(mallName).position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker)));
                    }
                    mMap.setOnInfoWindowClickListener(infoClickListener);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Keeps malls whose country is USA or CAN, ignoring case, and that are hosted or are outlet
     * centres with a non-null POId. For example, country "usa", not hosted, type "OutletCenter",
     * POId 12 is kept, while country "MEX" is dropped. Input order is preserved, null input gives
     * an empty array, and each mall must have an address.
     */
    private Mall[] filterValidMalls(Mall[] mallsIn) {
        ArrayList<Mall> validMalls = new ArrayList<>();
        if (mallsIn != null)
            for (Mall mall : mallsIn) {
                Address address = mall.getAddress();
                // Short-circuiting means a null or empty country skips the equals calls, and the
                // property type is read only for malls that are not hosted.
                if (ParamUtil.checkString(address.getCountry()) &&
                        (address.getCountry().equalsIgnoreCase("USA") || address.getCountry().equalsIgnoreCase
                                ("CAN")) && (mall.getSimonHosted() || (mall.getPropertyType().equalsIgnoreCase
                                ("OutletCenter") && mall.getPOId() != null))) {
                    validMalls.add(mall);
                }
            }
        return validMalls.toArray(new Mall[validMalls.size()]);
    }

    @SuppressLint("MissingPermission")
    private void updateNearestMalls() {
        final ApiMall apiMall = new ApiMall(this);
        // Only checks the permission; requesting it is left to setLocation and setLocationTablet.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // The fused client returns a null last location when no fix is cached,
                            // which is handled as if permission were missing.
                            if (location != null) {
                                mLocation = location;
                                mUseDefaultLocation = false;
                                // The coordinates go to the API as decimal strings.
                                String latitude = Double.valueOf(mLocation.getLatitude()).toString();
                                String longitude = Double.valueOf(mLocation.getLongitude()).toString();
                                mVH.showProgressBar();
                                apiMall.getNearbyMalls(latitude, longitude, true, nearestMallsCallback);
                            } else {
                                mUseDefaultLocation = true;
                                mVH.showProgressBar();
                                apiMall.getAllMalls(true, nearestMallsCallback);
                            }
                        }
                    });
        } else {
            // Without permission, as without a last location above, all malls stand in for the
            // nearest ones and the map keeps its default camera.
            mUseDefaultLocation = true;
            mVH.showProgressBar();
            apiMall.getAllMalls(true, nearestMallsCallback);
        }
    }

    /**
     * Phones only: hides the progress bar the zip path may have shown, then requests the map so
     * that onMapReady redraws markers for the adapter's current filter.
     */
    private void updateFilteredMallsMap() {
        if (getResources().getString(R.string.device_type).equalsIgnoreCase("PHONE")) {
            mVH.hideProgressBar();
            if (checkPlayServices()) {
                // Obtain the SupportMapFragment and get notified when the map is ready to be used.
                SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
                // Each getMapAsync call produces a fresh onMapReady callback, which is why
                // onMapReady clears the map before adding markers.
                mapFragment.getMapAsync(this);
                MapsInitializer.initialize(this);
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (SimonApplication.getApp() != null && googleMap != null && mMallsListAdapter != null) {
            mMap = googleMap;
            if (getResources().getString(R.string.device_type).equalsIgnoreCase("TABLET")) {
                mMap.getUiSettings().setZoomControlsEnabled(true);
                // A bottom padding of 150 pixels moves the map's controls and camera centre up by
                // that amount.
                mMap.setPadding(0, 0, 0, 150);
            } else {
                mMap.getUiSettings().setZoomControlsEnabled(true);
                if (mUseDefaultLocation) {
                    LatLng usa = new LatLng(37.8835887, -97.5055595);
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(usa, 7));
                }
            }
            // Removes earlier markers so that repeated filtering does not stack them.
            mMap.clear();
            LatLng usa = new LatLng(37.8835887, -97.5055595);
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(usa, 3));
            // Markers come from the same filtered set that the list shows and that the info-window
            // click searches.
            Mall[] mallsForMap = mMallsListAdapter.getFilteredMalls();
            for (Mall mall : mallsForMap) {
                String mallName = mall.getMallName();
                LatLng latlng = new LatLng(mall.getLatitude(), mall.getLongitude());
                mMap.addMarker(new MarkerOptions().title(mallName).position(latlng).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker)));
            }
            mMap.setOnInfoWindowClickListener(infoClickListener);
        }
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Typing is ignored until the full list and its adapter exist.
            if (mAllMalls != null && mVH.filterEditText != null && mMallsListAdapter != null) {
                String filter = mVH.filterEditText.getText().toString();
                // Exactly five digits triggers a server lookup by zip: "10001" is sent, while
                // "1000", "100011" and "10a01" filter the list locally.
                if (filter != null && filter.length() == 5 && filter.matches("[0-9]+")) {
                    mVH.showProgressBar();
                    final ApiMall apiMall = new ApiMall(ChangeMallActivity.this);
                    apiMall.getMallByZip(filter, 40, true, zipcodeMallsCallback);
                } else {
                    // Narrows the adapter locally, then redraws the phone map from the new
                    // filtered set.
                    mMallsListAdapter.setFilter(filter);
                    updateFilteredMallsMap();
                }
            }
        }
    };

    /**
     * Safely change the active mall.
     */
    private void changeMall(Mall mall) {
        if (mall != null) {
            ApiMall api = new ApiMall(ChangeMallActivity.this);
            mVH.showProgressBar();
            api.getMallById(mall.getMallId(), false, changeMallCallback);
        }
    }

    /**
     * Finds the mall by comparing the marker title with mall names, ignoring case; the first match
     * in filtered order wins, so two malls with the same name resolve to the earlier one.
     */
    private GoogleMap.OnInfoWindowClickListener infoClickListener = new GoogleMap.OnInfoWindowClickListener() {
        @Override
        public void onInfoWindowClick(Marker marker) {
            String markerTitle = marker.getTitle();
            SimonApplication app = SimonApplication.getApp();
            if (app != null && markerTitle != null) {
                Mall[] filteredMalls = mMallsListAdapter.getFilteredMalls();
                for (Mall mall : filteredMalls) {
                    if (markerTitle.equalsIgnoreCase(mall.getMallName())) {
                        changeMall(mall);
                        break;
                    }
                }
            }
        }
    };

    /**
     * Sorts the zip results by name and makes them the adapter's filtered set without passing them
     * through filterValidMalls or changing mAllMalls.
     */
    private Callback<Mall[]> zipcodeMallsCallback = new Callback<Mall[]>() {
        @Override
        public void success(Mall[] malls, Response response) {
            mVH.hideProgressBar();
            if (malls != null) {
                Arrays.sort(malls, new MallComparator());
                mMallsListAdapter.setFilteredMalls(malls);
                updateFilteredMallsMap();
            }

        }

        @Override
        public void failure(RetrofitError error) {
            mVH.hideProgressBar();
            ErrorProcessor.process(ChangeMallActivity.this, error, "Get malls by zipcode", true);
        }
    };

    /**
     * Keeps the entries of mAllMalls whose id appears in the response, in the response's name
     * order. For example, response ids 7 and 3 against mAllMalls ids 3, 5 and 7 yields the malls
     * with ids 3 and 7 ordered by name.
     */
    private Callback<Mall[]> lookupMallsCallback = new Callback<Mall[]>() {
        @Override
        public void success(Mall[] malls, Response response) {
            if (malls != null) {
                Arrays.sort(malls, new MallComparator());
                List<Mall> filteredMallList = new ArrayList<Mall>();
                for (Mall m : malls) {
                    // If the full list has not loaded yet, it (and below, the list's adapter) is
                    // built from this response, so only valid malls from the response can match.
                    if (mAllMalls == null) {
                        mAllMalls = filterValidMalls(malls);
                    }
                    for (Mall a : mAllMalls)
                        if (m.getMallId().intValue() == a.getMallId().intValue()) {
                            filteredMallList.add(a);
                        }
                }
                Mall[] filteredMallArray = new Mall[filteredMallList.size()];
                filteredMallList.toArray(filteredMallArray);
                // Creates the adapter lazily so that setFilteredMalls has a target when this
                // response arrives before the full list.
                if (mMallsListAdapter == null) updateMallsList();
                mMallsListAdapter.setFilteredMalls(filteredMallArray);
                updateFilteredMallsMap();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            mVH.hideProgressBar();
            ErrorProcessor.process(ChangeMallActivity.this, error, "Get malls by zipcode", true);
        }
    };

    /**
     * Sorts the results by name and applies them to the current adapter and map, then
     * updateMallsList replaces that adapter with one over mAllMalls.
     */
    private Callback<Mall[]> closestAllMallsCallback = new Callback<Mall[]>() {
        @Override
        public void success(Mall[] malls, Response response) {
            mVH.hideProgressBar();
            if (malls != null) {
                Arrays.sort(malls, new MallComparator());
                mMallsListAdapter.setFilteredMalls(malls);
                updateFilteredMallsMap();
                updateMallsList();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            mVH.hideProgressBar();
            ErrorProcessor.process(ChangeMallActivity.this, error, "Get malls by zipcode", true);
        }
    };

    /**
     * The first returned mall becomes the current mall; the main screen opens and this activity
     * finishes, so back does not return here. An empty array leaves the user on this screen with
     * the progress bar hidden.
     */
    private Callback<Mall[]> changeMallCallback = new Callback<Mall[]>() {
        @Override
        public void success(Mall[] malls, Response response) {
            mVH.hideProgressBar();
            SimonApplication app = SimonApplication.getApp();
            if (app != null && malls != null && malls.length > 0) {
                app.setCurrentMall(malls[0]);
                MallMainActivity.show(ChangeMallActivity.this);
                finish();
            }
        }

        @Override
        public void failure(RetrofitError retrofitError) {
            mVH.hideProgressBar();
            ErrorProcessor.process(ChangeMallActivity.this, retrofitError, "Change mall", true);
        }
    };

    /**
     * On tablets also builds the letter index from the first character of each valid name; for
     * example, names Aspen, Avon and Delta give A to 0 and D to 2. This depends on the server
     * order and expects non-empty names.
     */
    private Callback<Mall[]> allMallsCallback = new Callback<Mall[]>() {
        @Override
        public void success(Mall[] malls, Response response) {
            if (getResources().getString(R.string.device_type).equalsIgnoreCase("TABLET")) {
                mVH.hideProgressBar();
                mAllMalls = filterValidMalls(malls);
                String last = "", next = "";
                for (int i = 0; i < mAllMalls.length; i++) {
                    next = mAllMalls[i].getMallName().substring(0, 1);
                    if (!next.equals(last)) {
                        mAlphabet.put(next, i);
                        last = next;
                    }
                }
            } else {
                mVH.hideProgressBar();
                mAllMalls = filterValidMalls(malls);
            }
            // Rebuilds the adapter on every successful load.
            updateMallsList();
        }

        @Override
        public void failure(RetrofitError error) {
            mVH.hideProgressBar();
            ErrorProcessor.process(ChangeMallActivity.this, error, "Get all malls", true);
        }
    };

    /**
     * The tablet branch sorts with Mall's natural ordering, not MallComparator, before filtering;
     * phones keep the server order.
     */
    private Callback<Mall[]> nearestMallsCallback = new Callback<Mall[]>() {
        @Override
        public void success(Mall[] malls, Response response) {
            if (getResources().getString(R.string.device_type).equalsIgnoreCase("TABLET")) {
                mVH.hideProgressBar();
                if (malls != null) {
                    Arrays.sort(malls);
                }
                mNearestMalls = filterValidMalls(malls);
            } else {
                mVH.hideProgressBar();
                mNearestMalls = filterValidMalls(malls);
            }
            // Draws the nearest markers if the map is already ready; otherwise they appear only
            // when onMapReady redraws from the adapter.
            updateMallsMap();
        }

        @Override
        public void failure(RetrofitError error) {
            mVH.hideProgressBar();
            ErrorProcessor.process(ChangeMallActivity.this, error, "Get nearest malls", true);
        }
    };

    /**
     * Maps the tapped position to the adapter item and changes to that mall.
     */
    private OnItemClickListener mallsListOnClick = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View selectedView, int position,
                                long rowId) {
            SimonApplication app = SimonApplication.getApp();
            if (app != null && mMallsListAdapter != null) {
                changeMall((Mall) mMallsListAdapter.getItem(position));
            }
        }
    };

    /**
     * Binds the views of the change_mall layout, drives the progress bar through its base class,
     * and has its own onMapReady used by the resume path.
     */
    private class ViewHolder extends ProgressBarViewHolder implements OnMapReadyCallback {
        private ImageView titleView;
        private EditText filterEditText;
        private TextView emptyListText;
        private Button mapViewButton;
        private Button listViewButton;
        private StickyListHeadersListView mallsListView;
        private FrameLayout mallListFrame, mallMapFrame;
        public GoogleMap googleMap;

        private ViewHolder(Bundle savedInstanceState) {
            // The base class process runs first with the activity, before the views are looked up.
            process(savedInstanceState);
        }

        private void process(Bundle savedInstanceState) {
            super.process(ChangeMallActivity.this);
            titleView = (ImageView) ChangeMallActivity.this.findViewById(R.id.iv_mall_title);
            filterEditText = (EditText) ChangeMallActivity.this.findViewById(R.id.filterEditText);
            listViewButton = (Button) ChangeMallActivity.this.findViewById(R.id.list_view_button);
            mapViewButton = (Button) ChangeMallActivity.this.findViewById(R.id.map_view_button);
            mallListFrame = (FrameLayout) ChangeMallActivity.this.findViewById(R.id.findmall_list_frame);
            mallMapFrame = (FrameLayout) ChangeMallActivity.this.findViewById(R.id.findmall_map_frame);
            mallsListView = (StickyListHeadersListView) ChangeMallActivity.this.findViewById(R.id.findmall_list_view);
            mallsListView.setOnItemClickListener(mallsListOnClick);
            emptyListText = (TextView) ChangeMallActivity.this.findViewById(R.id.empty_list_view);
            // The loading message stays until updateMallsList switches it to the filter message.
            setEmptyListToLoading();
            mallsListView.setEmptyView(emptyListText);
            // The watcher is attached only after every view is bound, since afterTextChanged reads
            // filterEditText.
            filterEditText.addTextChangedListener(mTextWatcher);
        }

        /**
         * Phones only; registers this holder, not the activity, as the map callback.
         */
        private void onResume() {
            if (ChangeMallActivity.this.getResources().getString(R.string.device_type).equalsIgnoreCase("PHONE")) {
                if (checkPlayServices()) {
                    // Obtain the SupportMapFragment and get notified when the map is ready to be used.
                    SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
                    mapFragment.getMapAsync(this);
                    MapsInitializer.initialize(ChangeMallActivity.this);
                }
            }
        }

        /**
         * The selected button gets the solid background and white text, the other the outline and
         * black text, and only the matching frame is visible.
         */
        private void showMallList() {
            listViewButton.setBackgroundResource(R.drawable.background_rectangle_solid);
            listViewButton.setTextColor(ChangeMallActivity.this.getResources().getColor(R.color.White));
            mapViewButton.setBackgroundResource(R.drawable.background_rectangle_stroke);
            mapViewButton.setTextColor(ChangeMallActivity.this.getResources().getColor(R.color.Black));
            mallListFrame.setVisibility(View.VISIBLE);
            mallMapFrame.setVisibility(View.GONE);
        }

        private void showMallMap() {
            listViewButton.setBackgroundResource(R.drawable.background_rectangle_stroke);
            listViewButton.setTextColor(ChangeMallActivity.this.getResources().getColor(R.color.Black));
            mapViewButton.setBackgroundResource(R.drawable.background_rectangle_solid);
            mapViewButton.setTextColor(ChangeMallActivity.this.getResources().getColor(R.color.White));
            mallMapFrame.setVisibility(View.VISIBLE);
            mallListFrame.setVisibility(View.GONE);
        }

        private void setEmptyListToLoading() {
            emptyListText.setText(R.string.list_view_empty_loading);
        }

        private void setEmptyListToFilter() {
            emptyListText.setText(R.string.change_mall_list_empty_filter);
        }

        @Override
        public void onMapReady(GoogleMap googleMap) {
            if (SimonApplication.getApp() != null && googleMap != null && mMallsListAdapter != null) {
                mMap = googleMap;
                if (ChangeMallActivity.this.getResources().getString(R.string.device_type).equalsIgnoreCase("TABLET")) {
                    mMap.getUiSettings().setZoomControlsEnabled(true);
                    mMap.setPadding(0, 0, 0, 150);
                } else {
                    mMap.getUiSettings().setZoomControlsEnabled(true);
                    if (mUseDefaultLocation) {
                        LatLng usa = new LatLng(47.50479, -111.3035149);
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(usa, 2));
                    }
                }
                mMap.clear();
                Mall[] mallsForMap = mMallsListAdapter.getFilteredMalls();
                for (Mall mall : mallsForMap) {
                    String mallName = mall.getMallName();
                    LatLng latLng = new LatLng(mall.getLatitude(), mall.getLongitude());
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 4));
                    mMap.addMarker(new MarkerOptions().title(mallName).position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker)));
                }
                mMap.setOnInfoWindowClickListener(infoClickListener);
            }
        }
    }

    @SuppressLint("MissingPermission")
    public void onShowMallListView(View view) {
        if (mMap != null) {
            mMap.setMyLocationEnabled(false);
        }
        mVH.showMallList();
    }

    /**
     * Switches to the map view only when Play Services is available; otherwise checkPlayServices
     * has already shown its error and the list stays visible.
     */
    public void onShowMallMapView(View view) {
        if (checkPlayServices()) {
            // Obtain the SupportMapFragment and get notified when the map is ready to be used.
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
            MapsInitializer.initialize(ChangeMallActivity.this);
            mVH.showMallMap();
        }
    }

    /**
     * Returns true only on SUCCESS. A recoverable error shows the Play Services dialog, and
     * cancelling it shows a message; any other error shows a fixed message. Because phones call
     * this on every resume, the dialog can appear again each time.
     */
    public boolean checkPlayServices() {
        // Check that Google Play services is available
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // If Google Play services is available
        if (ConnectionResult.SUCCESS == resultCode) {
            return true;
        } else {
            // Google Play services was not available for some reason.
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, REQUEST_CODE_RECOVER_PLAY_SERVICES,
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                UserFeedback.displayError(ChangeMallActivity.this,
                                        "Google Play Services must be installed " + "and running for maps to work.");
                            }
                        }).show();
            } else {
                UserFeedback.displayError(ChangeMallActivity.this,
                        "This device does not support Google Play Services. Maps will not work");
            }
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Play Services recovery result is consumed here without calling super; every other
        // request code falls through to super.
        switch (requestCode) {
            case REQUEST_CODE_RECOVER_PLAY_SERVICES:
                return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only hides the keyboard, since filtering already happens as the text changes.
     */
    public void onSearch(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mVH.filterEditText.getWindowToken(), 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Submits the CHANGE_MALL event on every start, so returning from the background counts
        // again.
        FlurryUtil.submitFlurryEvent("CHANGE_MALL");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    //************************************ TABLET ONLY ************************************//
    public class LettersTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x = event.getRawX();
            float y = event.getRawY();
            if (mALeft <= x && x <= mARight && mATop <= y && y <= mABottom) {
                scrollToLetter("A");
            } else if (mDLeft <= x && x <= mDRight && mDTop <= y && y <= mDBottom) {
                scrollToLetter("D");
            } else if (mGLeft <= x && x <= mGRight && mGTop <= y && y <= mGBottom) {
                scrollToLetter("G");
            } else if (mKLeft <= x && x <= mKRight && mKTop <= y && y <= mKBottom) {
                scrollToLetter("K");
            } else if (mOLeft <= x && x <= mORight && mOTop <= y && y <= mOBottom) {
                scrollToLetter("O");
            } else if (mSLeft <= x && x <= mSRight && mSTop <= y && y <= mSBottom) {
                scrollToLetter("S");
            } else if (mWLeft <= x && x <= mWRight && mWTop <= y && y <= mWBottom) {
                scrollToLetter("W");
            }
            return true;
        }
    }

    /**
     * A letter with no mall keeps the current position but still becomes the last letter. For
     * example, touching A and then sliding onto D with no D malls leaves the list at A's first
     * row.
     */
    private void scrollToLetter(String letter) {
        if (!mLastLetter.equals(letter)) {
            Integer i = mAlphabet.get(letter);
            if (i != null) mVH.mallsListView.setSelection(i);
            mLastLetter = letter;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (getResources().getString(R.string.device_type).equalsIgnoreCase("TABLET")) {
            int[] location = new int[2];
            View view;
            view = findViewById(R.id.A);
            view.getLocationOnScreen(location);
            mALeft = location[0];
            mARight = mALeft + view.getWidth();
            mATop = location[1];
            mABottom = mATop + view.getHeight();
            view = findViewById(R.id.D);
            view.getLocationOnScreen(location);
            mDLeft = location[0];
            mDRight = mDLeft + view.getWidth();
            mDTop = location[1];
            mDBottom = mDTop + view.getHeight();
            view = findViewById(R.id.G);
            view.getLocationOnScreen(location);
            mGLeft = location[0];
            mGRight = mGLeft + view.getWidth();
            mGTop = location[1];
            mGBottom = mGTop + view.getHeight();
            view = findViewById(R.id.K);
            view.getLocationOnScreen(location);
            mKLeft = location[0];
            mKRight = mKLeft + view.getWidth();
            mKTop = location[1];
            mKBottom = mKTop + view.getHeight();
            view = findViewById(R.id.O);
            view.getLocationOnScreen(location);
            mOLeft = location[0];
            mORight = mOLeft + view.getWidth();
            mOTop = location[1];
            mOBottom = mOTop + view.getHeight();
            view = findViewById(R.id.S);
            view.getLocationOnScreen(location);
            mSLeft = location[0];
            mSRight = mSLeft + view.getWidth();
            mSTop = location[1];
            mSBottom = mSTop + view.getHeight();
            view = findViewById(R.id.W);
            view.getLocationOnScreen(location);
            mWLeft = location[0];
            mWRight = mWLeft + view.getWidth();
            mWTop = location[1];
            mWBottom = mWTop + view.getHeight();
        }
    }

    /**
     * Used when requesting coarse location and matched in onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;

    /**
     * Returns false right after requesting a missing permission, and true otherwise, even if no
     * location arrives later. A location found is sent to getNearbyMalls, and lookupMallsCallback
     * intersects that result with mAllMalls.
     */
    private boolean setLocation(Location loc) {
        mVH.hideProgressBar();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    MY_PERMISSIONS_REQUEST_LOCATION);
            return false;
        } else {
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            if (location != null) {
                                mLocation = location;
                                String longitude = String.valueOf(location.getLongitude());
                                String latitude = String.valueOf(location.getLatitude());
                                ApiMall api = new ApiMall(ChangeMallActivity.this);
                                api.getNearbyMalls(latitude, longitude, false, lookupMallsCallback);
                            }
                        }
                    });
        }
        return true;
    }

    /**
     * Same permission handling as setLocation, but a location found is only stored and no malls
     * are requested.
     */
    private void setLocationTablet() {
        mVH.hideProgressBar();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    MY_PERMISSIONS_REQUEST_LOCATION);
        } else {
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            if (location != null) {
                                mLocation = location;
                            }
                        }
                    });
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    mFusedLocationClient.getLastLocation()
                            .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                                @Override
                                public void onSuccess(Location location) {
                                    if (location != null) {
                                        mLocation = location;
                                        String longitude = String.valueOf(location.getLongitude());
                                        String latitude = String.valueOf(location.getLatitude());
                                        ApiMall api = new ApiMall(ChangeMallActivity.this);
                                        api.getNearbyMalls(latitude, longitude, false, lookupMallsCallback);
                                    }
                                }
                            });
                } else {
                    mVH.hideProgressBar();
                }
                break;
            }
        }
    }


    /**
     * Shows the same fixed message whatever exception is passed.
     */
    private void setLocationError(SimonException e) {
        UserFeedback.displayError(this, "Do not have current location. Check settings");
    }

    /**
     * On tablets the letter strip is hidden and the adapter is rebuilt from mNearestMalls, which
     * is null until the nearest request has returned; the asynchronous lookup then replaces its
     * filtered set. The progress bar is hidden again before the network result arrives, and on
     * phones a failure of setLocation is caught and logged.
     */
    public void onNearby(View view) {
        String deviceType = getResources().getString(R.string.device_type);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mVH.showProgressBar();
        if (deviceType.equalsIgnoreCase("TABLET")) {
            if (!setLocation(mLocation)) {
                UserFeedback.displayError(this, "Location Disabled in Settings. Please enable to use this feature");
            }
            mLetters.setVisibility(View.GONE);
            mMallsListAdapter = new FindMallAdapter(this, mNearestMalls);
            mVH.mallsListView.setAdapter(mMallsListAdapter);
            mVH.hideProgressBar();
        } else {
            try {
                mVH.showProgressBar();
                setLocation(mLocation);
                mVH.hideProgressBar();
            } catch (Exception e) {
                mVH.hideProgressBar();
                Log.e(TAG, "Location Request Failed!", e);
            }
        }
    }
}
