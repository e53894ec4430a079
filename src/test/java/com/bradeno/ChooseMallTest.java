/*
 * Robolectric tests of choosing a mall, driven through the Screens helper from the home screen of
 * mall "101". One test filters the by-name list and opens a mall from it. One test sets a location
 * and waits for the pins to appear on the map around you. One test checks that the not-found row
 * opens nothing.
 */
package com.bradeno;

import android.widget.EditText;

import com.bradeno.app.simonmalls.BaseMapOverlay;
import com.bradeno.app.simonmalls.ChangeMallActivity;
import com.bradeno.app.simonmalls.FindMallByNameActivity;
import com.bradeno.app.simonmalls.RegisterActivity;
import com.bradeno.app.simonmalls.ShowMapActivity;
import com.bradeno.app.simonmalls.SimonMallsActivity;
import com.google.android.maps.MapView;
import com.norvino.Await;
import com.norvino.app.simonmalls.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChooseMallTest {

  @Before
  public void setUp() {
    // Resets the shared test setup before each test.
    Screens.setUp();
  }

  @Test
  public void byNameTheListFiltersAsTheUserTypesAndATapOpensTheMall() {
    Screens.press(Screens.home("101"), "Change Mall");
    Screens.press(Screens.follow(ChangeMallActivity.class), "Find a Mall by Name");
    FindMallByNameActivity byName = Screens.follow(FindMallByNameActivity.class);
    // Rows are read as one text with "|" between cells; each expected piece, a letter followed by
    // the start of a mall name, must appear in this order.
    Screens.assertOrder(Screens.rows(byName, R.id.mallListView), "B|Bayside Square|", "H|Harbor Point Outlets|", "L|Lakeview", "M|Maple", "P|Pinecrest", "R|Riverbend", "S|Sunset");

    ((EditText) byName.findViewById(R.id.filterEditText)).setText("PLAZA");
    // The filter matches regardless of case, so "PLAZA" leaves only the S letter row and Sunset
    // Plaza.
    assertEquals("S|Sunset Plaza|", Screens.rows(byName, R.id.mallListView));
    // Index 1 is the mall itself; index 0 is its letter row.
    Screens.tapRow(byName, R.id.mallListView, 1);
    SimonMallsActivity home = Screens.follow(SimonMallsActivity.class);
    // The home screen now shows the location of the chosen mall.
    assertEquals("Orlando, FL", Screens.shown(home, R.id.text_view_mall_location));
  }

  @Test
  public void aroundYouShowsEveryMallOnTheMap() {
    // The location is set before the map opens, so the screen reads it when it starts.
    Screens.locateAt(39.91, -86.11);
    Screens.press(Screens.home("101"), "Change Mall");
    Screens.press(Screens.follow(ChangeMallActivity.class), "Malls Around You");
    ShowMapActivity map = Screens.follow(ShowMapActivity.class);
    assertEquals("Malls Around You", Screens.text(map, R.id.text_view_mall_name));
    MapView mapView = (MapView) map.findViewById(R.id.mapview);
    // The pins arrive later, so the test waits until a second overlay exists; index 1 holds the
    // pins.
    Await.until(() -> mapView.getOverlays().size() == 2);
    // Seven pins, the same number of malls the by-name list shows.
    assertEquals(7, ((BaseMapOverlay) mapView.getOverlays().get(1)).size());
    Screens.press(map, "Register");
    // The Register button starts RegisterActivity.
    assertEquals(RegisterActivity.class.getName(), Screens.nextIntent().getComponent().getClassName());
    // A tap at the map's centre should hit the pin of the mall placed there, whose title is
    // checked.
    assertEquals("Riverbend Fashion Mall", shadowOf(Screens.tapPinAtCentre(mapView)).getTitle().toString());
  }

  @Test
  public void tappingTheNotFoundRowOpensNoMall() {
    Screens.press(Screens.home("101"), "Change Mall");
    Screens.press(Screens.follow(ChangeMallActivity.class), "Find a Mall by Name");
    FindMallByNameActivity byName = Screens.follow(FindMallByNameActivity.class);
    Screens.rows(byName, R.id.mallListView);
    ((EditText) byName.findViewById(R.id.filterEditText)).setText("no such mall");
    // A filter that matches nothing leaves a single SearchNotFound row.
    assertEquals(byName.getString(R.string.SearchNotFound) + "|", Screens.rows(byName, R.id.mallListView));
    Screens.tapRow(byName, R.id.mallListView, 0);
    // Tapping that row starts no activity and leaves the screen open.
    assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    assertFalse(byName.isFinishing());
  }
}
