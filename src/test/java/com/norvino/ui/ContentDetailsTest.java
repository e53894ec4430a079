/*
 * Checks the deal, news and event detail screen by reaching it the way the app does. A static
 * starter records an intent, nextStarted takes it, and the test builds the activity from that
 * intent. A row of the list screen is then tapped, and the next recorded intent builds the detail
 * screen. setUp must have started the stub server and made mall 101 current first, because the
 * lists and the store panel load for that mall. The tests then read the shown texts and the
 * intents that the call, share and calendar buttons start.
 */
package com.norvino.ui;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvino.Await;
import com.norvino.app.simonmalls.R;
import com.norvino.network.NetUtil;
import com.norvino.network.json.Content;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A deal's, news item's or event's details: the item, its store, call, share, add to calendar. */
@RunWith(RobolectricTestRunner.class)
public class ContentDetailsTest {

  @Before
  public void setUp() throws Exception {
    Await.server();
    // The mall lookup inside currentMall waits for the stub server's answer, so the mall is
    // already set when each test builds its first screen.
    ContentTest.currentMall(101);
  }

  /** Opens the list of the mall's deals or events and taps the row with this title. */
  private static ContentDetailsActivity tap(boolean events, int rows, String title) {
    // events picks which starter runs. rows is the count the list must reach before the tap, so
    // the tap waits for loading to finish instead of racing it.
    if (events) {
      ContentActivity.showEvents(ContentTest.opener(), null);
    } else {
      ContentActivity.showDeals(ContentTest.opener(), null);
    }
    ContentActivity list = Robolectric.buildActivity(ContentActivity.class, ContentTest.nextStarted()).setup().get();
    ListView listView = ContentTest.waitForList(list, rows);
    // Adapter positions count the header views but titles() leaves them out, so the header count
    // is added back. For example, with one header and the title at index 2 in titles(), the click
    // goes to position 3.
    int position = listView.getHeaderViewsCount() + ContentTest.titles(listView).indexOf(title);
    shadowOf(listView).performItemClick(position);
    // The row click only records a start, so the detail screen is built here from that recorded
    // intent, which also takes it off the record.
    return Robolectric.buildActivity(ContentDetailsActivity.class, ContentTest.nextStarted()).setup().get();
  }

  private static String text(ContentDetailsActivity activity, int id) {
    // The cast also serves buttons, since a Button is a TextView; the calendar button's label is
    // read this way.
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  @Test
  public void tappingADealShowsItAndItsStoreAndCallAndShareWork() {
    ContentDetailsActivity activity = tap(false, 5, "20% Off All Hardcovers");
    assertEquals("20% Off All Hardcovers", text(activity, R.id.content_title));
    assertEquals("at Bookworm Books - ends 01/31/2030", text(activity, R.id.content_subtitle));
    assertEquals("Take 20% off every hardcover book this month.", text(activity, R.id.content_description));
    // The image and the store panel fill in asynchronously, so these lines poll. The store's hours
    // and location are asserted only once its name has arrived.
    Await.until(() -> MallMainTest.bitmap((ImageView) activity.findViewById(R.id.content_image)) != null);
    Await.until(() -> text(activity, R.id.store_name).equals("Bookworm Books"));
    assertEquals("Mon-Sat: 10:00 AM - 9:00 PM\nSun: 11:00 AM - 6:00 PM", text(activity, R.id.store_hours));
    assertEquals("Level 2, near Center Court", text(activity, R.id.store_location));

    // Each click records exactly one start, so the dial intent and then the share intent are each
    // read right after their own click.
    activity.findViewById(R.id.call_store_button).performClick();
    Intent dial = ContentTest.nextStarted();
    assertEquals(Intent.ACTION_DIAL, dial.getAction());
    assertEquals("tel:317-555-0101", dial.getDataString());

    activity.findViewById(R.id.share_content_button).performClick();
    Intent share = ContentTest.nextStarted();
    assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
    assertEquals("CONTENT_DEAL", share.getStringExtra("SHARE_TYPE"));
    // The shared item travels as JSON text in the extra; only its item id is checked, by
    // substring.
    assertTrue(share.getStringExtra("SHARE_DATA").contains("\"itemId\":\"deal-9001\""));
  }

  @Test
  public void addToCalendarOpensTheEditorWithTheEventsTitleStartAndEnd() throws Exception {
    // This mall's events list has three rows.
    ContentDetailsActivity activity = tap(true, 3, "Story Time at Bookworm");
    assertEquals("ADD EVENT TO CALENDAR", text(activity, R.id.add_to_calendar_button));

    activity.findViewById(R.id.add_to_calendar_button).performClick();
    Intent edit = ContentTest.nextStarted();
    assertEquals(Intent.ACTION_EDIT, edit.getAction());
    assertEquals("vnd.android.cursor.item/event", edit.getType());
    assertEquals("Story Time at Bookworm", edit.getStringExtra("title"));
    // Locale.US keeps the pattern's parsing independent of the machine's locale. The parsed times
    // use the default time zone and are compared as epoch milliseconds.
    SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US);
    assertEquals(iso.parse("2026-12-19T10:00").getTime(), edit.getLongExtra("beginTime", 0));
    // It ends at noon, not at midnight.
    assertEquals(iso.parse("2030-12-19T12:00").getTime(), edit.getLongExtra("endTime", 0));
  }

  @Test
  public void anItemWithoutALocationStillShowsItsDescription() throws Exception {
    // Builds the event from the stub's JSON for that item, then empties its locations to reach the
    // no-location case.
    JsonObject event = JsonParser.parseString(ShareTest.item("content", "itemId", "event-9011")).getAsJsonObject();
    event.add("locations", new JsonArray());
    // Opens the detail screen directly with a parsed Content, skipping the list. The parsing uses
    // the app's own Gson setup.
    ContentDetailsActivity.show(ContentTest.opener(), NetUtil.createGson().fromJson(event, Content.class), ContentActivity.ContentType.EVENTS);
    ContentDetailsActivity activity = Robolectric.buildActivity(ContentDetailsActivity.class, ContentTest.nextStarted()).setup().get();
    assertEquals("Santa Photos", text(activity, R.id.content_title));
    assertEquals("Photos with Santa at Center Court.", text(activity, R.id.content_description));
  }
}
