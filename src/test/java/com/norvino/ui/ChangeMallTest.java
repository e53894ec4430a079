/*
 * Covers how a mall gets chosen: at start with or without a location fix, from the mall list and
 * its filter, from map markers, from "nearby" and from the drawer entries. A simulated GPS fix is
 * fed through the shadowed LocationManager, and the application shadow's queue of started
 * activities is read to see where the app went. awaitStarted consumes that queue as it searches
 * it, so an intent it passes over can't be found by a later wait. openList waits until all seven
 * stub malls are listed. holdCache blocks the app's cache thread to keep the list from loading.
 */
package com.norvino.ui;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvino.Await;
import com.norvino.SimonApplication;
import com.norvino.app.simonmalls.R;
import com.norvino.network.cache.CacheMall;
import com.norvino.network.cache.CacheUtil;
import com.norvino.network.cache.DatabaseHelper;
import com.norvino.network.json.Mall;
import com.norvino.stubserver.StubServer;
import com.norvino.util.UserPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import com.google.android.gms.maps.model.LatLng;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing a mall: the closest mall at start, the mall list, its filter, the map, "nearby", the drawer. */
@RunWith(RobolectricTestRunner.class)
public class ChangeMallTest {

  private static final String TABLET = "sw800dp-w1280dp-h800dp-land";
  private Application mApp;

  @Before
  public void setUp() {
    Await.server();
    mApp = RuntimeEnvironment.getApplication();
    // Location permissions are granted so the app may read the simulated fix.
    shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
  }

  /** The device reports a fix at this point. */
  private void deviceAt(double lat, double lon) {
    Location here = new Location(LocationManager.GPS_PROVIDER);
    here.setLatitude(lat);
    here.setLongitude(lon);
    here.setTime(System.currentTimeMillis());
    // The shadow hands the fix to registered listeners. Idling the looper lets their callbacks
    // run.
    shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Waits until the app starts an activity of this class. */
  private void awaitStarted(final Class<?> activity) {
    Await.until(() -> {
      // Every queued intent is taken off the queue, matching or not, until one names the class
      // wanted.
      for (Intent i; (i = shadowOf(mApp).getNextStartedActivity()) != null; ) {
        if (i.getComponent().getClassName().equals(activity.getName())) return true;
      }
      return false;
    });
  }

  private static ChangeMallActivity openList() {
    ChangeMallActivity activity = Robolectric.buildActivity(ChangeMallActivity.class).setup().get();
    // The stub server lists seven malls, and they arrive asynchronously.
    Await.until(() -> shown(activity).size() == 7);
    return activity;
  }

  private static StickyListHeadersListView list(ChangeMallActivity activity) {
    return (StickyListHeadersListView) activity.findViewById(R.id.findmall_list_view);
  }

  /** The names the mall list shows. */
  private static List<String> shown(ChangeMallActivity activity) {
    List<String> names = new ArrayList<>();
    // Before the first load there is no adapter, and the list counts as empty.
    if (list(activity).getAdapter() == null) return names;
    for (int i = 0; i < list(activity).getAdapter().getCount(); i++) {
      // Adapter items are Mall objects, and only their names are kept.
      names.add(((Mall) list(activity).getAdapter().getItem(i)).getMallName());
    }
    return names;
  }

  private static void press(View root, String text) {
    SubscribeTest.withText(root, text).performClick();
    // Idling the looper lets the click's effects run before the caller checks them.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static int currentMallId() {
    return SimonApplication.getApp().getCurrentMall().getMallId();
  }

  @Test
  public void startNearAMallOpensThatMallsHome() {
    // With the terms already accepted, no terms dialog stands in the way at start.
    UserPrefs.setTermsAccepted(mApp, true);
    // 33.80, -84.40 makes mall 104 the closest.
    deviceAt(33.80, -84.40);
    Robolectric.buildActivity(SimonActivity.class).setup();
    awaitStarted(MallMainActivity.class);
    assertEquals(104, currentMallId());
  }

  @Test
  @Config(qualifiers = TABLET)
  public void startWithoutALocationOpensTheMallList() {
    UserPrefs.setTermsAccepted(mApp, true);
    // Without a fix the app falls back to the mall list and finishes the start screen.
    SimonActivity activity = Robolectric.buildActivity(SimonActivity.class).setup().get();
    awaitStarted(ChangeMallActivity.class);
    assertTrue(activity.isFinishing());
  }

  @Test
  public void tappingAMallLoadsItByIdAndOpensItsHome() {
    ChangeMallActivity activity = openList();
    int row = shown(activity).indexOf("Lakeview Town Center");
    // List rows are light-weight malls, so their hours are null.
    assertNull("the list holds light-weight malls", ((Mall) list(activity).getAdapter().getItem(row)).getHours());
    // Position and id come from the row found by name above. Lakeview Town Center has id 102.
    list(activity).getWrappedList().performItemClick(null, row, 102);
    awaitStarted(MallMainActivity.class);
    assertEquals(102, currentMallId());
    // Non-null hours show the full mall was fetched by id after the tap.
    assertNotNull("the full mall was loaded by id", SimonApplication.getApp().getCurrentMall().getHours());
    assertTrue(activity.isFinishing());
  }

  @Test
  public void theMallListIsCachedInOneRowThatAnswersTheNextVisit() {
    // Clearing the cached malls first makes the first visit ask the server.
    CacheUtil.clearCache(CacheMall.class, mApp, false);
    int before = StubServer.requests("/api/mall?lw=true").size();
    // The list asks for all malls twice as it opens; both answers are written to one cache row.
    openList();
    Await.until(() -> StubServer.requests("/api/mall?lw=true").size() == before + 2);
    openList();
    // The second visit adds no request, so the cached row answered it.
    assertEquals(before + 2, StubServer.requests("/api/mall?lw=true").size());
  }

  @Test
  public void theFilterMatchesNamesStatesAndZipCodes() {
    final ChangeMallActivity activity = openList();
    EditText filter = (EditText) activity.findViewById(R.id.filterEditText);
    // Matching ignores case, as "pine" finds "Pinecrest Mall".
    filter.setText("pine");
    assertEquals(Arrays.asList("Pinecrest Mall"), shown(activity));
    filter.setText("in");
    // Pinecrest Mall contains "in" inside its name yet is left out, so a name does not match
    // anywhere in it. The three malls kept are matched by their state.
    assertEquals(Arrays.asList("Bayside Square", "Harbor Point Outlets", "Riverbend Fashion Mall"), shown(activity));
    filter.setText("46204");
    // The zip match arrives later than the others, hence the wait: 46204 gives Bayside Square and
    // Riverbend Fashion Mall.
    Await.until(() -> shown(activity).equals(Arrays.asList("Bayside Square", "Riverbend Fashion Mall")));

    filter.setText("zzz");
    // Idling the looper lets the empty view update after the filter emptied the list.
    shadowOf(Looper.getMainLooper()).idle();
    TextView empty = (TextView) activity.findViewById(R.id.empty_list_view);
    assertEquals(0, shown(activity).size());
    assertEquals(View.VISIBLE, empty.getVisibility());
    // The empty view shows the text meant for a filter that matched nothing.
    assertEquals(activity.getString(R.string.change_mall_list_empty_filter), empty.getText().toString());
  }

  @Test
  public void theMapShowsAMarkerPerMallAndAMarkerOpensItsMall() {
    ChangeMallActivity activity = openList();
    press(activity.getWindow().getDecorView(), "MAP");
    assertEquals(View.VISIBLE, activity.findViewById(R.id.findmall_map_frame).getVisibility());
    // The map fragment's view holds one child per marker as its first child, and there is one
    // marker for each of the seven malls.
    ViewGroup markers = (ViewGroup) ((ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getChildAt(0);
    assertEquals(7, markers.getChildCount());

    // The marker is pressed by its text. Sunset Plaza is mall 105.
    press(markers, "Sunset Plaza");
    awaitStarted(MallMainActivity.class);
    assertEquals(105, currentMallId());
  }

  @Test
  public void nearbyListsTheMallsNearTheDevice() {
    // At 39.80, -86.15 only two malls count as nearby.
    deviceAt(39.80, -86.15);
    final ChangeMallActivity activity = openList();
    press(activity.getWindow().getDecorView(), "NEARBY");
    Await.until(() -> shown(activity).equals(Arrays.asList("Bayside Square", "Riverbend Fashion Mall")));
  }

  @Test
  @Config(qualifiers = TABLET)
  public void nearbyOnATabletHidesTheLetterStrip() {
    deviceAt(41.75, -86.95);
    final ChangeMallActivity activity = openList();
    press(activity.getWindow().getDecorView(), "NEARBY");
    Await.until(() -> shown(activity).equals(Arrays.asList("Harbor Point Outlets", "Lakeview Town Center")));
    // On the tablet layout the letter strip is hidden while nearby malls are listed.
    assertEquals(View.GONE, activity.findViewById(R.id.letters).getVisibility());
  }

  @Test
  public void theDrawersChangeMallEntryOpensTheMallList() {
    ChangeMallActivity picker = openList();
    // A mall must be chosen first so the home screen has a current mall. Row 0 is taken with id
    // 107.
    list(picker).getWrappedList().performItemClick(null, 0, 107);
    awaitStarted(MallMainActivity.class);
    // The home screen is built directly, because awaitStarted already consumed its intent.
    MallMainActivity home = Robolectric.buildActivity(MallMainActivity.class).setup().get();
    drawerEntry(home, R.id.left_drawer, R.string.drawer_change_mall);
    awaitStarted(ChangeMallActivity.class);
  }

  @Test
  @Config(qualifiers = TABLET)
  public void theDrawersFindAMallEntryOpensTheMallList() {
    AboutSimonActivity about = Robolectric.buildActivity(AboutSimonActivity.class).setup().get();
    drawerEntry(about, R.id.left_drawer_lv, R.string.drawer_find_mall);
    awaitStarted(ChangeMallActivity.class);
  }

  /** Taps the drawer's first entry after checking it is the one named. */
  private void drawerEntry(BaseActivity screen, int drawerId, int name) {
    // Empties the queue of started activities so the wait that follows sees only what the drawer
    // tap starts.
    while (shadowOf(mApp).getNextStartedActivity() != null) { }
    ListView drawer = (ListView) screen.findViewById(drawerId);
    // Guards against tapping the wrong entry if the drawer's order changes.
    assertEquals(screen.getString(name), drawer.getAdapter().getItem(0));
    drawer.performItemClick(null, 0, 0);
  }

  @Test
  public void agreeingToTheTermsNearAMallOpensThatMallsHome() {
    deviceAt(33.80, -84.40);
    Robolectric.buildActivity(SimonActivity.class).setup();
    // With the terms not yet accepted, the terms dialog appears, and its positive button agrees to
    // them.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    awaitStarted(MallMainActivity.class);
    assertEquals(104, currentMallId());
  }

  /** Where the map's camera points, and its zoom. */
  private static String camera(ChangeMallActivity activity) {
    // Reads the activity's private map field by reflection. It is null until the map is ready.
    Object map = ReflectionHelpers.getField(activity, "mMap");
    if (map == null) return null;
    LatLng target = ReflectionHelpers.getField(map, "cameraTarget");
    // Formats the camera as "lat, lon at zoom", the form the test compares against.
    return target + " at " + ReflectionHelpers.getField(map, "cameraZoom");
  }

  @Test
  public void withAFixTheMapCentresOnTheDeviceOnceTheNearestMallsArrive() {
    deviceAt(39.80, -86.15);
    ActivityController<ChangeMallActivity> controller = Robolectric.buildActivity(ChangeMallActivity.class).setup();
    final ChangeMallActivity activity = controller.get();
    Await.until(() -> shown(activity).size() == 7);
    press(activity.getWindow().getDecorView(), "MAP");
    // Back on the screen, the nearest malls are asked for again and answer to the map.
    controller.pause().resume();
    // The camera sits on the device's fix at zoom 7.
    Await.until(() -> "39.8, -86.15 at 7.0".equals(camera(activity)));
  }

  /**
   * Holds the app's cache thread, and with it every request that asks the cache first, until the
   * latch is counted down: as a slow storage would.
   */
  static CountDownLatch holdCache() {
    // One count down releases the held cache thread.
    final CountDownLatch hold = new CountDownLatch(1);
    // The handler runs on the cache thread and blocks there, so cache work queued after it waits.
    CacheUtil.executeDbHandler(RuntimeEnvironment.getApplication(), CacheMall.class, new CacheUtil.DbHandler<CacheMall>() {
      @Override
      public void onExecute(DatabaseHelper helper, Dao<CacheMall, Integer> dao, QueryBuilder<CacheMall, Integer> query) {
        try {
          hold.await();
        } catch (InterruptedException e) {
          // Restores the interrupt flag so the thread can still see it was interrupted.
          Thread.currentThread().interrupt();
        }
      }

      @Override
      public void onDbError(Exception e) {
      }
    });
    return hold;
  }

  @Test
  public void nearbyBeforeTheMallListHasLoadedListsTheMallsNearTheDevice() {
    deviceAt(39.80, -86.15);
    CountDownLatch hold = holdCache();
    try {
      final ChangeMallActivity activity = Robolectric.buildActivity(ChangeMallActivity.class).setup().get();
      // The list has not loaded yet because its cache read is stuck behind the hold.
      assertNull(list(activity).getAdapter());
      press(activity.getWindow().getDecorView(), "NEARBY");
      Await.until(() -> shown(activity).equals(Arrays.asList("Bayside Square", "Riverbend Fashion Mall")));
    } finally {
      // Released in finally so a failed assertion doesn't leave the cache thread blocked for later
      // tests.
      hold.countDown();
    }
  }
}
