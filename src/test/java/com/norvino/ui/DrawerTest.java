/*
 * Opens the home screen, slides its drawer open, and taps each entry, checking that the started
 * screen is the class SCREENS lists for that label. Entries drawn in dark gray are collected
 * instead of tapped. The cases are mall 101, the tablet layout, outlet 103 and no current mall.
 * One more test checks that a resumed screen rebuilds its entries after the current mall changes
 * to an outlet.
 */
package com.norvino.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvino.Await;
import com.norvino.SimonApplication;
import com.norvino.app.simonmalls.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer: the toggle, each entry's screen, the checked entry, entries the mall's flags grey out. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

  /**
   * Maps each entry label to the class its tap must start. A label missing from the map makes get
   * return null, so the class-name lookup throws.
   */
  private static final Map<String, Class<?>> SCREENS = new HashMap<>();

  static {
    for (String s : new String[] {"FIND A MALL", "CHANGE MALL", "CHANGE OUTLET"}) SCREENS.put(s, ChangeMallActivity.class);
    for (String s : new String[] {"ABOUT THIS MALL", "ABOUT THIS OUTLET"}) SCREENS.put(s, AboutMallActivity.class);
    for (String s : new String[] {"MALL MAP", "OUTLET MAP"}) SCREENS.put(s, MallMapActivity.class);
    for (String s : new String[] {"STORE DIRECTORY", "DINING", "ENTERTAINMENT"}) SCREENS.put(s, TenantActivity.class);
    for (String s : new String[] {"DEALS", "NEWS", "EVENTS"}) SCREENS.put(s, ContentActivity.class);
    SCREENS.put("AMENITIES", AmenitiesActivity.class);
    SCREENS.put("VIP CLUB", VipActivity.class);
    SCREENS.put("CHECK GIFT CARD BALANCE", GiftCardActivity.class);
    SCREENS.put("MALL INSIDER", SubscribeActivity.class);
    SCREENS.put("ABOUT SIMON", AboutSimonActivity.class);
    SCREENS.put("BUSINESSES", BusinessesActivity.class);
    SCREENS.put("INVESTORS", InvestorsActivity.class);
    SCREENS.put("CAREERS", CareersActivity.class);
    SCREENS.put("CONTACT US", ContactActivity.class);
    SCREENS.put("APP FEEDBACK", AppFeedbackActivity.class);
    SCREENS.put("APP DETAILS", AppDetailsActivity.class);
    SCREENS.put("DISCLAIMERS", TermsofUseActivityWithMall.class);
  }

  @Before
  public void setUp() {
    Await.server();
  }

  /**
   * Opens the home's drawer with the title bar's toggle, then taps every entry that is not greyed;
   * returns the greyed ones.
   */
  private static List<String> tapEveryEntry(int listId) {
    Activity home = Robolectric.buildActivity(MallMainActivity.class).setup().get();
    // Drains every start the home recorded on creation, so each read after a tap sees only that
    // tap's start.
    while (ContentTest.nextStarted() != null) {
      // the home's own starts (none with a mall; the mall list without one)
    }
    home.findViewById(R.id.button_drawer_toggle).performClick();
    // The drawer slides in over animation frames; Robolectric draws none, so the test runs them.
    DrawerLayout layout = (DrawerLayout) home.findViewById(R.id.drawer_layout);
    // Runs up to 100 frames of 20 ms each, about two seconds of simulated time, and stops as soon
    // as the drawer reports open. computeScroll advances the slide one step per frame.
    for (int frame = 0; frame < 100 && !layout.isDrawerOpen(Gravity.RIGHT); frame++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
      layout.computeScroll();
    }
    assertTrue(layout.isDrawerOpen(Gravity.RIGHT));

    ListView drawer = (ListView) home.findViewById(listId);
    List<String> greyed = new ArrayList<>();
    for (int i = 0; i < drawer.getCount(); i++) {
      String entry = (String) drawer.getItemAtPosition(i);
      // Rows the adapter disables are neither tapped nor counted as greyed.
      if (!drawer.getAdapter().isEnabled(i)) continue;
      View row = drawer.getAdapter().getView(i, null, drawer);
      // Greyed is judged only by text colour against the DarkGray resource; a row that is not a
      // TextView is never counted as greyed.
      if (row instanceof TextView && ((TextView) row).getCurrentTextColor() == home.getResources().getColor(R.color.DarkGray)) {
        greyed.add(entry);
        // A greyed row takes the tap itself, so it opens nothing.
        assertTrue(row.isClickable());
        continue;
      }
      shadowOf(drawer).performItemClick(i);
      Intent started = ContentTest.nextStarted();
      // The label is the failure message, so a mismatch names the entry that started the wrong
      // screen.
      assertEquals(entry, SCREENS.get(entry).getName(), started.getComponent().getClassName());
    }
    return greyed;
  }

  @Test
  public void withAMallEachEntryOpensItsScreenAndTheDealsScreenChecksItsEntry() {
    ContentTest.currentMall(101);
    assertEquals(new ArrayList<String>(), tapEveryEntry(R.id.left_drawer));

    ContentActivity.showDeals(ContentTest.opener(), null);
    ContentActivity deals = Robolectric.buildActivity(ContentActivity.class, ContentTest.nextStarted()).setup().get();
    ListView drawer = (ListView) deals.findViewById(R.id.left_drawer);
    // The deals screen marks its own entry as the checked item.
    assertEquals("DEALS", drawer.getItemAtPosition(drawer.getCheckedItemPosition()));
  }

  @Test
  @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
  public void tabletWithAMallEachEntryOpensItsScreen() {
    ContentTest.currentMall(101);
    assertEquals(new ArrayList<String>(), tapEveryEntry(R.id.left_drawer_lv));
  }

  @Test
  public void anOutletsDrawerGreysTheKindsItHasNot() {
    ContentTest.currentMall(103);
    // Outlet 103 greys these three entries, listed in drawer order.
    assertEquals(List.of("ENTERTAINMENT", "NEWS", "EVENTS"), tapEveryEntry(R.id.left_drawer));
  }

  @Test
  public void withNoMallTheEntriesOpenTheirScreens() {
    // With no current mall, the no-mall entries are listed, and none may be greyed.
    SimonApplication.getApp().setCurrentMall(null);
    assertEquals(new ArrayList<String>(), tapEveryEntry(R.id.left_drawer));
  }

  @Test
  public void aScreenBroughtBackAfterAnOutletWasChosenShowsTheOutletsEntries() {
    ContentTest.currentMall(101);
    org.robolectric.android.controller.ActivityController<ChangeMallActivity> picker =
        Robolectric.buildActivity(ChangeMallActivity.class).setup();
    ListView drawer = (ListView) picker.get().findViewById(R.id.left_drawer);
    // The first entry's wording shows the drawer was built for a mall.
    assertEquals("CHANGE MALL", drawer.getItemAtPosition(0));

    ContentTest.currentMall(103);
    // Pause and resume alone must rebuild the entries for the newly current outlet, matching the
    // outlet title array in full and in order.
    picker.pause().resume();
    List<String> entries = new ArrayList<>();
    for (int i = 0; i < drawer.getCount(); i++) entries.add((String) drawer.getItemAtPosition(i));
    assertEquals(List.of(picker.get().getResources().getStringArray(R.array.drawer_titles_with_outlet_array)), entries);
  }
}
