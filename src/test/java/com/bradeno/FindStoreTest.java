/*
 * Drives the store search from the Find tab and checks where a found store leads. Each test runs
 * search, which fills in the text, presses Search and waits for the result list. A tapped result
 * opens a dialog whose items lead either to the list of malls that carry the store or to a map of
 * those malls with pins. A search with no match shows the apology text as a row.
 */
package com.bradeno;

import android.app.AlertDialog;
import android.widget.EditText;

import com.bradeno.app.simonmalls.BaseMapOverlay;
import com.bradeno.app.simonmalls.FindActivity;
import com.bradeno.app.simonmalls.FindStoreActivity;
import com.bradeno.app.simonmalls.ShowMapActivity;
import com.bradeno.app.simonmalls.SimonMallsActivity;
import com.bradeno.app.simonmalls.StoreInMallsActivity;
import com.bradeno.app.simonmalls.bo.Mall;
import com.google.android.maps.MapView;
import com.norvino.Await;
import com.norvino.app.simonmalls.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FindStoreTest {

  @Before
  public void setUp() {
    Screens.setUp();
  }

  /** Home, tab Find, "Find a Store", then a search for the text. */
  private static FindStoreActivity search(String name) {
    Screens.press(Screens.home("101"), "Find");
    Screens.press(Screens.follow(FindActivity.class), "Find a Store");
    FindStoreActivity find = Screens.follow(FindStoreActivity.class);
    assertEquals("Find a Store", Screens.text(find, R.id.text_view_mall_name));
    ((EditText) find.findViewById(R.id.findStoreText)).setText(name);
    Screens.press(find, "Search");
    // Waits until the list has at least one row, so callers read results rather than an empty
    // list.
    Screens.rows(find, R.id.storeListView);
    return find;
  }

  @Test
  public void aFoundStoreOpensTheMallsThatHaveIt() {
    FindStoreActivity find = search("book");
    assertEquals("Bookworm Books|", Screens.rows(find, R.id.storeListView));
    Screens.tapRow(find, R.id.storeListView, 0);
    AlertDialog choices = Screens.dialog();
    shadowOf(choices).clickOnItem(2); // In malls
    StoreInMallsActivity malls = Screens.follow(StoreInMallsActivity.class);
    // Three malls carry the store; row 1 is Pinecrest Mall.
    assertEquals("Riverbend Fashion Mall|Pinecrest Mall|Bayside Square|", Screens.rows(malls, R.id.list_view));
    Screens.tapRow(malls, R.id.list_view, 1);
    // Tapping Pinecrest sends mall 104 in the next screen's "mall" extra.
    assertEquals("104", ((Mall) Screens.nextIntent().getSerializableExtra("mall")).mallID);
  }

  @Test
  public void nearYouShowsThoseMallsOnTheMapAndAPinsGoOpensTheMall() {
    Screens.locateAt(33.85, -84.36); // at Pinecrest Mall
    FindStoreActivity find = search("book");
    Screens.tapRow(find, R.id.storeListView, 0);
    shadowOf(Screens.dialog()).clickOnItem(0); // Near you
    ShowMapActivity map = Screens.follow(ShowMapActivity.class);
    assertEquals("Mall Nearest You", Screens.text(map, R.id.text_view_mall_name));
    MapView mapView = (MapView) map.findViewById(R.id.mapview);
    // Pins load after the map opens; the second overlay holds them.
    Await.until(() -> mapView.getOverlays().size() == 2);
    assertEquals("a pin for each mall with the store", 3, ((BaseMapOverlay) mapView.getOverlays().get(1)).size());

    // The map centres on the device's fix at Pinecrest, so the tap lands on that mall's pin.
    AlertDialog pin = Screens.tapPinAtCentre(mapView);
    assertEquals("Atlanta, GA", shadowOf(pin).getMessage().toString());
    // The pin dialog's positive button opens that mall's home.
    pin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    SimonMallsActivity home = Screens.follow(SimonMallsActivity.class);
    assertEquals("Pinecrest Mall", Screens.shown(home, R.id.text_view_mall_name));
  }

  @Test
  public void aSearchWithoutMatchesSaysSo() {
    FindStoreActivity find = search("Kiosk");
    // The apology fills a row, which also ends rows' wait for a non-empty list.
    assertTrue(Screens.rows(find, R.id.storeListView).startsWith("We are sorry"));
  }
}
