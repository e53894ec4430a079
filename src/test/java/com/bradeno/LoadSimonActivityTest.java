/*
 * Checks where the start screen goes after its first GPS fix. startAt launches the screen, waits
 * until it has registered a GPS listener, then feeds one fix through the shadow location manager.
 * A fix near a stub mall opens that mall's home; one with no mall within 25 miles opens the mall
 * chooser.
 */
package com.bradeno;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.bradeno.app.simonmalls.ChangeMallActivity;
import com.bradeno.app.simonmalls.LoadSimonActivity;
import com.bradeno.app.simonmalls.SimonMallsActivity;
import com.norvino.Await;
import com.norvino.app.simonmalls.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadSimonActivityTest {

  @Before
  public void setUp() {
    Screens.setUp();
  }

  /** Starts the start screen and gives it one fix from the GPS. */
  private static void startAt(double lat, double lng) {
    Robolectric.buildActivity(LoadSimonActivity.class).setup();
    ShadowLocationManager lm = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    // A fix simulated before the listener exists would reach no one, so the test waits for the
    // registration first.
    Await.until(() -> !lm.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLatitude(lat);
    fix.setLongitude(lng);
    // The fix is stamped with the current time, so it counts as recent.
    fix.setTime(System.currentTimeMillis());
    lm.simulateLocation(fix);
  }

  @Test
  public void aFixNearAMallOpensThatMallsHome() {
    startAt(39.95, -86.10); // 4.5 km from Riverbend Fashion Mall, 36 km from Bayside Square
    SimonMallsActivity home = Screens.follow(SimonMallsActivity.class);
    assertEquals("Riverbend Fashion Mall", Screens.shown(home, R.id.text_view_mall_name));
    assertEquals("Indianapolis, IN", Screens.text(home, R.id.text_view_mall_location));
  }

  @Test
  public void withNoMallWithin25MilesTheMallChooserOpens() {
    startAt(34.09, -118.41); // Beverly Hills: the nearest stub mall is 2,800 km away
    // Only the chooser's class is checked, from the intent the screen starts.
    assertEquals(ChangeMallActivity.class.getName(), Screens.nextIntent().getComponent().getClassName());
  }
}
