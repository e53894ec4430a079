/*
 * Checks the mall's deal and event lists end to end against the stub server: row order under each
 * sort button, the detail screen a tapped row opens, the "Me Too" count, and closing the screen
 * while a list is loading. Each test starts at mall 101's home, presses a label and follows the
 * started intent. Rows are compared as one string, with the visible text of each row ended by '|',
 * so section headers appear as rows of their own.
 */
package com.bradeno;

import android.app.Dialog;
import android.widget.ListView;

import com.bradeno.app.simonmalls.DealDetailsActivity;
import com.bradeno.app.simonmalls.EventDetailActivity;
import com.bradeno.app.simonmalls.MallDetailsActivity;
import com.norvino.Await;
import com.norvino.app.simonmalls.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.bradeno.Screens.assertOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DealsAndEventsTest {

  @Before
  public void setUp() {
    Screens.setUp();
  }

  /**
   * Presses the label on mall 101's home and starts the list screen from the intent it sends.
   */
  private static MallDetailsActivity open(String button) {
    Screens.press(Screens.home("101"), button);
    return Screens.follow(MallDetailsActivity.class);
  }

  @Test
  public void dealsSortByRecommendsNameAndEndDateAndOpenTheirDetails() {
    MallDetailsActivity deals = open("Deals");
    // The first row is the "Recommended" header, and the deals follow in the server's order.
    assertOrder(Screens.rows(deals, R.id.items_list_view), "Recommended|", "Copper Kettle Grill", "Volt Electronics", "Bookworm Books", "Zephyr Sports", "Marigold Jewelers");

    // rowsAfter waits for the sort to install a new adapter, so the text is never read from the
    // old list.
    String rows = Screens.rowsAfter(deals, R.id.items_list_view, () -> Screens.click(deals, R.id.button_sort_2));
    assertOrder(rows, "B|Bookworm", "C|Copper", "M|Marigold", "V|Volt", "Z|Zephyr");
    rows = Screens.rowsAfter(deals, R.id.items_list_view, () -> Screens.click(deals, R.id.button_sort_3));
    // Deals sorted by end date come under date headers, so row 0 is the "Jan 15, 2030" header and
    // row 1 is Marigold.
    assertOrder(rows, "Jan 15, 2030|Marigold", "Jan 31, 2030|Bookworm", "Feb 28, 2030|Copper", "Mar 15, 2030|Zephyr", "Jun 30, 2030|Volt");

    // Row 1 is Marigold's deal, which ends on 01/15/2030, matching the dates checked below.
    Screens.tapRow(deals, R.id.items_list_view, 1);
    DealDetailsActivity deal = Screens.follow(DealDetailsActivity.class);
    assertEquals("Free Watch Battery", Screens.text(deal, R.id.text_view_title));
    assertEquals("12/10/2026 to 01/15/2030", Screens.text(deal, R.id.text_view_valid));
    assertEquals("Be the first to recommend this", Screens.text(deal, R.id.text_view_recommend));
    // The count uses the singular form at one; setUp gives each test a fresh device id, so the
    // stub server counts this press.
    assertEquals("1 person recommends this", Screens.changed(deal, R.id.text_view_recommend, () -> Screens.press(deal, "Me Too")));
  }

  @Test
  public void eventsSortAndOpenTheirDetails() {
    MallDetailsActivity events = open("Events");
    assertOrder(Screens.rows(events, R.id.items_list_view), "Recommended|", "Santa Photos", "Winter Fashion Show", "Story Time at Bookworm");
    String rows = Screens.rowsAfter(events, R.id.items_list_view, () -> Screens.click(events, R.id.button_sort_2));
    assertOrder(rows, "S|", "Santa Photos", "Story Time", "W|", "Winter Fashion Show");

    Screens.tapRow(events, R.id.items_list_view, 1);
    EventDetailActivity event = Screens.follow(EventDetailActivity.class);
    assertEquals("Santa Photos", Screens.text(event, R.id.text_view_name));
    assertEquals("Valid from 11/27/2026 to 12/24/2030", Screens.text(event, R.id.text_view_title));
    String count = Screens.text(event, R.id.text_view_recommend);
    // The count is read from the first word, so the check holds whatever count the event starts
    // with.
    int before = Integer.parseInt(count.split(" ")[0]);
    assertEquals((before + 1) + " people recommend this", Screens.changed(event, R.id.text_view_recommend, () -> Screens.press(event, "Me Too")));
  }

  @Test
  public void leavingWhileAListLoadsDismissesItsDialog() {
    Screens.press(Screens.home("101"), "Deals");
    // The controller is built here, rather than through follow, so the test can drive the screen's
    // lifecycle itself.
    ActivityController<MallDetailsActivity> controller = Robolectric.buildActivity(MallDetailsActivity.class, Screens.nextIntent()).setup();
    MallDetailsActivity deals = controller.get();
    // Waits for the deals to load, so before holds the deals adapter and not an empty one.
    Screens.rows(deals, R.id.items_list_view);
    ListView list = (ListView) deals.findViewById(R.id.items_list_view);
    Object before = list.getAdapter();
    // Switching to Events starts a new load, which shows a progress dialog.
    Screens.click(deals, R.id.button_events);
    Dialog loading = ShadowDialog.getLatestDialog();
    assertTrue(loading.isShowing());
    // Destroying the screen mid-load must dismiss its dialog.
    controller.pause().stop().destroy();
    assertFalse(loading.isShowing());
    Await.until(() -> list.getAdapter() != before); // the load then ends on the gone screen
  }
}
