package com.bradeno;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bradeno.app.simonmalls.SimonMallsActivity;
import com.bradeno.app.simonmalls.bo.Mall;
import com.norvino.Await;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers for the older screens: start one, follow the screens it starts, read what they show. */
final class Screens {

  private Screens() {
  }

  /** Starts the stub server and gives the device an id (sent with "me too"). */
  static void setUp() {
    Await.server();
    Context app = RuntimeEnvironment.getApplication();
    // a new device for each test, as the stub server counts one "me too" per device
    shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("test-" + System.nanoTime());
  }

  static <T extends Activity> T start(Class<T> cls, Intent intent) {
    return Robolectric.buildActivity(cls, intent).setup().get();
  }

  /** Opens the mall's home as the start screen does, with only the mall's id known. */
  static SimonMallsActivity startHome(String mallId) {
    Mall mall = new Mall();
    mall.mallID = mallId;
    return start(SimonMallsActivity.class, new Intent(RuntimeEnvironment.getApplication(), SimonMallsActivity.class).putExtra("mall", mall));
  }

  /** The mall's home, once it shows the mall. */
  static SimonMallsActivity home(String mallId) {
    SimonMallsActivity home = startHome(mallId);
    shown(home, com.norvino.app.simonmalls.R.id.text_view_mall_location);
    return home;
  }

  /** Waits for the next screen the app starts, checks it is of the class, and starts it. */
  static <T extends Activity> T follow(Class<T> cls) {
    Intent next = nextIntent();
    assertEquals(cls.getName(), next.getComponent().getClassName());
    return start(cls, next);
  }

  /** Waits for the next intent the app starts. */
  static Intent nextIntent() {
    Await.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
  }

  static void click(Activity activity, int id) {
    activity.findViewById(id).performClick();
  }

  /** Clicks the button (or other text) that shows the label. */
  static void press(Activity activity, String label) {
    View view = find(activity.getWindow().getDecorView(), label);
    assertNotNull("no view shows " + label, view);
    view.performClick();
  }

  private static View find(View view, String label) {
    if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) return view;
    if (view instanceof android.view.ViewGroup) {
      android.view.ViewGroup group = (android.view.ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        View found = find(group.getChildAt(i), label);
        if (found != null) return found;
      }
    }
    return null;
  }

  static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /** Waits for the list to fill, lays it out and returns the rows' text. */
  static String rows(Activity activity, int listId) {
    ListView list = (ListView) activity.findViewById(listId);
    Await.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
    StringBuilder out = new StringBuilder();
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      out.append(allText(list.getAdapter().getView(i, null, list))).append('|');
    }
    return out.toString();
  }

  /** Runs the action, then waits for the list's new adapter and returns its rows' text. */
  static String rowsAfter(Activity activity, int listId, Runnable action) {
    ListView list = (ListView) activity.findViewById(listId);
    Object before = list.getAdapter();
    action.run();
    Await.until(() -> list.getAdapter() != before);
    return rows(activity, listId);
  }

  /** Checks that the parts appear in the text in this order. */
  static void assertOrder(String text, String... parts) {
    int at = 0;
    for (String part : parts) {
      int found = text.indexOf(part, at);
      assertTrue("\"" + part + "\" in order in: " + text, found >= 0);
      at = found + part.length();
    }
  }

  /** Waits until the view shows some text, and returns it. */
  static String shown(Activity activity, int id) {
    Await.until(() -> text(activity, id).length() > 0);
    return text(activity, id);
  }

  /** Waits until the view's text changes from what it shows now, and returns the new text. */
  static String changed(Activity activity, int id, Runnable action) {
    String before = text(activity, id);
    action.run();
    Await.until(() -> !text(activity, id).equals(before));
    return text(activity, id);
  }

  /** Taps row i of the list. */
  static void tapRow(Activity activity, int listId, int i) {
    ListView list = (ListView) activity.findViewById(listId);
    list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
  }

  /** The visible text of a view and its children, joined by spaces. */
  static String allText(View view) {
    StringBuilder out = new StringBuilder();
    collect(view, out);
    return out.toString().trim();
  }

  private static void collect(View view, StringBuilder out) {
    if (view.getVisibility() != View.VISIBLE) return;
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(((TextView) view).getText()).append(' ');
    if (view instanceof android.view.ViewGroup) {
      android.view.ViewGroup group = (android.view.ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
    }
  }

  /** The device's last known place, where the map screens take their first fix. */
  static void locateAt(double lat, double lng) {
    android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
    fix.setLatitude(lat);
    fix.setLongitude(lng);
    fix.setTime(System.currentTimeMillis());
    shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
        .setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, fix);
  }

  /** Taps the map's centre (the device's place, where it centres) until a pin's dialog opens. */
  static AlertDialog tapPinAtCentre(com.google.android.maps.MapView map) {
    Await.until(() -> {
      map.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, map.getWidth() / 2f, map.getHeight() / 2f - 4, 0));
      Dialog d = ShadowDialog.getLatestDialog();
      return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing();
    });
    return dialog();
  }

  /** Waits for a showing dialog that is not a progress dialog. */
  static AlertDialog dialog() {
    Await.until(() -> {
      Dialog d = ShadowDialog.getLatestDialog();
      return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing();
    });
    AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
    assertNotNull(d);
    return d;
  }
}
