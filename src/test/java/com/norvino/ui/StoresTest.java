/*
 * Exercises the store screens against the stub server: TenantActivity as a sticky list on phones
 * and as a RecyclerView grid with a detail panel under the TABLET qualifiers, and
 * TenantDetailsActivity with its call, website and content buttons. Each list is opened the way a
 * user would, by tapping a drawer entry on MallMapActivity and building the screen from the intent
 * that tap started. setUp fetches mall 101 straight from the stub API and makes it the current
 * mall, which the lists and their requests use. Loading is asynchronous, so tests poll with
 * Await.until or let the main looper run before reading adapters.
 */
package com.norvino.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvino.Await;
import com.norvino.SimonApplication;
import com.norvino.app.simonmalls.R;
import com.norvino.network.NetUtil;
import com.norvino.network.json.Category;
import com.norvino.network.json.Mall;
import com.norvino.network.json.Tenant;
import com.norvino.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Stores: the directory, dining and entertainment, search and the store details, on phone and tablet. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {

  private static final String TABLET = "sw800dp-w1280dp-h800dp-land";
  private static final List<String> RESTAURANTS = Arrays.asList("7th Street Pretzels", "Copper Kettle Grill", "Taco Trail");
  /**
   * Bookworm Books' special hours, expected both on the phone details screen and in the tablet
   * detail panel.
   */
  private static final String SPECIAL_HOURS = "Thanksgiving Day (Nov 26): Closed)\nHoliday Shopping (Dec 18 - Dec 23): 8:00 AM - 11:00 PM";

  @Before
  public void setUp() throws Exception {
    Await.server();
    // The endpoint answers with an array; its first entry is taken as the current mall.
    try (Reader in = new InputStreamReader(new URL("http://localhost:8089/api/mall?mallid=101").openStream(), "UTF-8")) {
      SimonApplication.getApp().setCurrentMall(NetUtil.createGson().fromJson(in, Mall[].class)[0]);
    }
  }

  private static Intent nextStarted() {
    return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
  }

  /** Lets the main looper run, frames included. */
  private static void frames() {
    // idleFor moves the looper clock on by 100 ms, so delayed messages such as layout and frame
    // callbacks run too, which a plain idle would leave waiting.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
  }

  /** Taps a drawer entry of the screen and returns what it starts. */
  private static Intent drawer(Activity host, int item) {
    // Phone and tablet layouts use different drawer ids; left_drawer_lv is used when present,
    // otherwise left_drawer.
    ListView list = (ListView) host.findViewById(host.findViewById(R.id.left_drawer_lv) != null ? R.id.left_drawer_lv : R.id.left_drawer);
    for (int i = 0; i < list.getCount(); i++) {
      // Entries match on their string resource's text; every matching row is clicked, and with no
      // match nothing starts and null is returned.
      if (host.getString(item).equals(list.getItemAtPosition(i))) list.performItemClick(null, i, i);
    }
    return nextStarted();
  }

  /** Opens a store list from a drawer entry of another screen (the mall map). */
  private static ActivityController<TenantActivity> open(int item) {
    MallMapActivity host = Robolectric.buildActivity(MallMapActivity.class).setup().get();
    // The list screen is built from the drawer's intent, so it gets whatever extras the drawer
    // puts on that entry.
    return Robolectric.buildActivity(TenantActivity.class, drawer(host, item)).setup();
  }

  private static String text(Activity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  private static View button(Activity a, String label) {
    ArrayList<View> found = new ArrayList<>();
    // FIND_VIEWS_WITH_TEXT matches text that contains label, ignoring case; the first view found
    // is returned, and an empty result throws IndexOutOfBoundsException.
    a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
    return found.get(0);
  }

  // ---- phone

  private static List<String> names(Activity a) {
    StickyListHeadersAdapter adapter = ((StickyListHeadersListView) a.findViewById(R.id.tenant_list_view)).getAdapter();
    List<String> names = new ArrayList<>();
    // Reads the adapter's items rather than visible rows, so a filter shows up even before the
    // list lays out.
    for (int i = 0; i < adapter.getCount(); i++) names.add(((Tenant) adapter.getItem(i)).getName());
    return names;
  }

  private static TenantActivity phoneDirectory() {
    TenantActivity a = open(R.string.drawer_store_directory).get();
    // The directory fills asynchronously; the test waits for at least one store.
    Await.until(() -> names(a).size() > 0);
    return a;
  }

  @Test
  public void directoryListsTheMallsStoresAtoZAndTheCategoryAndSortButtonsNarrowIt() {
    TenantActivity a = phoneDirectory();
    assertEquals(Arrays.asList("7th Street Pretzels", "Apex Outfitters", "Bookworm Books", "Copper Kettle Grill",
        "Galaxy Arcade", "Harper & Lane", "Marigold Jewelers", "Nimble Threads", "Taco Trail", "Volt Electronics",
        "Zephyr Sports"), names(a));

    Spinner spinner = (Spinner) a.findViewById(R.id.category_spinner);
    for (int i = 0; i < spinner.getCount(); i++) {
      // Picks the Restaurants entry by name; frames() below lets the spinner deliver the selection
      // before the names are read.
      if (((Category) spinner.getItemAtPosition(i)).getName().equals("Restaurants")) spinner.setSelection(i);
    }
    frames();
    assertEquals(RESTAURANTS, names(a));

    // The sort buttons split the chosen category by first letter: M-Z leaves Taco Trail, misc the
    // name starting with a digit, A-L Copper Kettle Grill, and all restores the three.
    a.findViewById(R.id.sort_mz_button).performClick();
    assertEquals(Collections.singletonList("Taco Trail"), names(a));
    a.findViewById(R.id.sort_misc_button).performClick();
    assertEquals(Collections.singletonList("7th Street Pretzels"), names(a));
    a.findViewById(R.id.sort_al_button).performClick();
    assertEquals(Collections.singletonList("Copper Kettle Grill"), names(a));
    a.findViewById(R.id.sort_all_button).performClick();
    assertEquals(RESTAURANTS, names(a));
  }

  @Test
  public void diningAndEntertainmentAskTheServerForTheirCategory() {
    ActivityController<TenantActivity> c = open(R.string.drawer_dining);
    TenantActivity a = c.get();
    // Dining's stores arrive from the server, so the test waits for the exact list.
    Await.until(() -> names(a).equals(RESTAURANTS));
    assertEquals("DINING", text(a, R.id.text_view_tenant_directory_title));

    // newIntent delivers the entertainment intent to the same activity, which must reload and
    // change its title; the request log proves the category was sent to the server.
    c.newIntent(drawer(a, R.string.drawer_entertainment));
    Await.until(() -> names(a).equals(Collections.singletonList("Galaxy Arcade")));
    assertEquals("ENTERTAINMENT", text(a, R.id.text_view_tenant_directory_title));
    assertTrue(StubServer.requests("/api/tenant").contains("/api/tenant?mallId=101&category=Entertainment"));
  }

  @Test
  public void searchNarrowsTheListAsTheUserTypesAndNoMatchShowsTheEmptyText() {
    TenantActivity a = phoneDirectory();
    EditText box = (EditText) a.findViewById(R.id.filterEditText);
    // Phone search filters on every change with no wait and matches anywhere in a name: "ar" keeps
    // Galaxy Arcade, Harper & Lane and Marigold Jewelers.
    box.setText("ar");
    assertEquals(Arrays.asList("Galaxy Arcade", "Harper & Lane", "Marigold Jewelers"), names(a));
    assertEquals(View.GONE, a.findViewById(R.id.empty_list_view).getVisibility());

    // "arx" matches nothing, so the list is empty and the empty text shows.
    box.setText("arx");
    assertEquals(0, names(a).size());
    assertEquals(View.VISIBLE, a.findViewById(R.id.empty_list_view).getVisibility());
    assertEquals("Sorry, nothing matches your selection.", text(a, R.id.empty_list_view));
  }

  /** Taps the store at the list position (below the list's header) and returns what it starts. */
  private static Intent tapStore(TenantActivity a, int position) {
    StickyListHeadersListView list = (StickyListHeadersListView) a.findViewById(R.id.tenant_list_view);
    // The wrapped list counts its header view as row 0, so the index is shifted by one; e.g. 2
    // reaches Bookworm Books, third in A to Z.
    list.getWrappedList().performItemClick(null, position + 1, 0);
    return nextStarted();
  }

  @Test
  public void storeDetailsShowTheStoreAndCallAndWebsiteOpenTheDiallerAndTheWebView() {
    TenantDetailsActivity d = Robolectric.buildActivity(TenantDetailsActivity.class, tapStore(phoneDirectory(), 2)).setup().get();
    assertEquals("Bookworm Books", text(d, R.id.store_name));
    assertEquals("Mon-Sat: 10:00 AM - 9:00 PM\nSun: 11:00 AM - 6:00 PM", text(d, R.id.store_hours));
    assertEquals(SPECIAL_HOURS, text(d, R.id.store_special_hours));
    assertEquals("Level 2, near Center Court", text(d, R.id.store_location));
    assertEquals("North entrance, near Harper & Lane", text(d, R.id.store_location_entrance));
    assertEquals("Books, music and games for every age.", text(d, R.id.store_description));
    assertEquals("CALL STORE 317-555-0101", text(d, R.id.call_store_button));

    d.findViewById(R.id.call_store_button).performClick();
    Intent dial = nextStarted();
    assertEquals(Intent.ACTION_DIAL, dial.getAction());
    // The dialler gets the number as a tel: URI, with the dashes kept.
    assertEquals("tel:317-555-0101", dial.getDataString());

    button(d, "VISIT STORE WEBSITE").performClick();
    SimonWebView web = Robolectric.buildActivity(SimonWebView.class, nextStarted()).setup().get();
    // The website opens in the app's own web screen, whose WebView must have loaded the store's
    // URL.
    assertEquals("http://localhost:8089/web/store/bookworm",
        shadowOf((WebView) web.findViewById(R.id.web_engine)).getLastLoadedUrl());
  }

  @Test
  public void detailsHideWhatAStoreLacksAndAReusedScreenShowsTheNextStoresSpecialHours() {
    TenantActivity a = phoneDirectory();
    ActivityController<TenantDetailsActivity> c = Robolectric.buildActivity(TenantDetailsActivity.class, tapStore(a, 5)).setup();
    TenantDetailsActivity d = c.get();
    assertEquals("Harper & Lane", text(d, R.id.store_name));
    // A store without special hours has that field hidden, not shown empty.
    assertEquals(View.GONE, d.findViewById(R.id.store_special_hours).getVisibility());
    // Harper & Lane has no deals, news or events: once the content call is over, no buttons show.
    Await.until(() -> d.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
    assertEquals(View.GONE, d.findViewById(R.id.button_separator).getVisibility());

    // The details screen is brought forward again for another store (REORDER_TO_FRONT).
    c.newIntent(tapStore(a, 2));
    // d is still the same activity object, so its views must now show the new store, with special
    // hours visible again.
    assertEquals("Bookworm Books", text(d, R.id.store_name));
    assertEquals(View.VISIBLE, d.findViewById(R.id.store_special_hours).getVisibility());
    assertEquals(SPECIAL_HOURS, text(d, R.id.store_special_hours));
  }

  @Test
  public void detailsShowButtonsOnlyForWhatTheStoreHasAndAButtonOpensThatStoresList() {
    // Bookworm Books (location 10101) has a deal and an event, no news.
    TenantDetailsActivity d = Robolectric.buildActivity(TenantDetailsActivity.class, tapStore(phoneDirectory(), 2)).setup().get();
    // The news button hides once the content call is done, so waiting on it means the other
    // buttons are settled as well.
    Await.until(() -> d.findViewById(R.id.view_news_button).getVisibility() == View.GONE);
    assertEquals(View.VISIBLE, d.findViewById(R.id.view_deals_button).getVisibility());
    assertEquals(View.VISIBLE, d.findViewById(R.id.view_events_button).getVisibility());

    d.findViewById(R.id.view_events_button).performClick();
    Intent events = nextStarted();
    // The events list learns the store from LOCATION_ID; the default 0 would mean the extra is
    // missing.
    assertEquals(10101, events.getIntExtra("LOCATION_ID", 0));
    ContentActivity list = Robolectric.buildActivity(ContentActivity.class, events).setup().get();
    // ContentTest's helpers wait for one row and read the titles of the content list.
    ContentTest.waitForList(list, 1);
    assertEquals(Collections.singletonList("Story Time at Bookworm"), ContentTest.titles((ListView) list.findViewById(R.id.content_list_view)));
  }

  // ---- tablet

  private static RecyclerView grid(Activity a) {
    return (RecyclerView) a.findViewById(R.id.tenants);
  }

  private static TenantActivity tabletList(int drawerItem, int stores) {
    TenantActivity a = open(drawerItem).get();
    // Tablet lists load asynchronously; the test waits for the exact tile count.
    Await.until(() -> grid(a).getAdapter().getItemCount() == stores);
    return a;
  }

  /** Taps the tile at the position and returns the description its detail panel shows. */
  private static String tapTile(TenantActivity a, int position) {
    // Lets layout run first, since findViewHolderForAdapterPosition returns null for positions not
    // laid out.
    frames();
    grid(a).findViewHolderForAdapterPosition(position).itemView.performClick();
    // Tapping a tile must show the detail panel before its description is read.
    assertEquals(View.VISIBLE, a.findViewById(R.id.detail).getVisibility());
    return text(a, R.id.detail_description);
  }

  @Test
  @Config(qualifiers = TABLET)
  public void tabletDirectoryShowsAllStoresAndTheCategoryBoxesNarrowIt() {
    TenantActivity a = tabletList(R.string.drawer_store_directory, 11);
    assertEquals("STORE DIRECTORY", text(a, R.id.title));
    assertEquals("Hand-rolled pretzels and lemonade.", tapTile(a, 0));
    // Closes the detail panel before the category boxes are used; the view argument is null.
    a.onTapToClose(null);

    LinearLayout boxes = (LinearLayout) a.findViewById(R.id.categories);
    List<String> labels = new ArrayList<>();
    for (int i = 0; i < boxes.getChildCount(); i++) labels.add(((CheckBox) boxes.getChildAt(i)).getText().toString());
    assertEquals(Arrays.asList("Apparel", "Books & Music", "Department Stores", "Electronics", "Entertainment",
        "Jewelry", "Restaurants"), labels);

    // Child 6 is the Restaurants box; checking it narrows 11 tiles to 3, and tile 2 is Taco Trail
    // in A to Z order.
    boxes.getChildAt(6).performClick();
    assertEquals(3, grid(a).getAdapter().getItemCount());
    assertEquals("Fresh tacos and burritos made to order.", tapTile(a, 2));
  }

  @Test
  @Config(qualifiers = TABLET)
  public void tabletDiningAndEntertainmentAskTheServerForTheirCategory() {
    ActivityController<TenantActivity> c = open(R.string.drawer_dining);
    TenantActivity a = c.get();
    Await.until(() -> grid(a).getAdapter().getItemCount() == 3);
    assertEquals("DINING", text(a, R.id.title));

    c.newIntent(drawer(a, R.string.drawer_entertainment));
    Await.until(() -> grid(a).getAdapter().getItemCount() == 1);
    assertEquals("ENTERTAINMENT", text(a, R.id.title));
    assertEquals("Classic and modern arcade games.", tapTile(a, 0));
  }

  @Test
  @Config(qualifiers = TABLET)
  public void tabletSearchMatchesTheStartOfNamesAndNoMatchSaysSorry() {
    TenantActivity a = tabletList(R.string.drawer_store_directory, 11);
    EditText search = (EditText) a.findViewById(R.id.search);
    // Tablet search matches only the start of a name: "t" leaves Taco Trail alone, though other
    // names contain a t.
    search.setText("t");
    Await.until(() -> grid(a).getAdapter().getItemCount() == 1);
    assertEquals("Fresh tacos and burritos made to order.", tapTile(a, 0));

    search.setText("tx");
    Await.until(() -> grid(a).getAdapter().getItemCount() == 0);
    // The "sorry" view stands in for the empty grid.
    assertEquals(View.VISIBLE, a.findViewById(R.id.sorry).getVisibility());
  }

  @Test
  @Config(qualifiers = TABLET)
  public void tabletStoreTapShowsItsDetailPanel() {
    TenantActivity a = tabletList(R.string.drawer_store_directory, 11);
    assertEquals("Books, music and games for every age.", tapTile(a, 2));
    // Today's hours follow the test machine's clock: on Sunday the Sun line, on any other day the
    // Mon-Sat one.
    boolean sunday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
    assertEquals(sunday ? "11:00 AM - 6:00 PM" : "10:00 AM - 9:00 PM", text(a, R.id.detail_hours_today));
    assertEquals("Mon-Sat: 10:00 AM - 9:00 PM\nSun: 11:00 AM - 6:00 PM", text(a, R.id.detail_hours));
    assertEquals(SPECIAL_HOURS, text(a, R.id.detail_special_hours));
    assertEquals("North entrance, near Harper & Lane", text(a, R.id.detail_best_entrance));
    assertEquals("Phone: 317-555-0101", text(a, R.id.detail_phone));
    assertEquals("Location: Level 2, near Center Court", text(a, R.id.detail_location));
  }

  @Test
  public void aReusedDetailsScreenForAStoreWithoutALocationIgnoresTheCallAndWebsiteButtons() {
    ActivityController<TenantDetailsActivity> c = Robolectric.buildActivity(TenantDetailsActivity.class, tapStore(phoneDirectory(), 2)).setup();
    // show is called on the open details screen with a kiosk whose locations array is empty, and
    // the intent it starts is delivered back through newIntent so the same activity switches to
    // the kiosk.
    TenantDetailsActivity.show(c.get(), NetUtil.createGson().fromJson("{\"brandId\":599,\"name\":\"Kiosk\",\"locations\":[]}", Tenant.class));
    c.newIntent(nextStarted());
    // The call button stays visible from the previous store, yet clicking it and the website
    // button must start nothing.
    assertEquals(View.VISIBLE, c.get().findViewById(R.id.call_store_button).getVisibility());
    c.get().findViewById(R.id.call_store_button).performClick();
    button(c.get(), "VISIT STORE WEBSITE").performClick();
    assertEquals(null, nextStarted());
  }

  @Test
  public void storesWithoutANameOrCategoriesAreListedUnderAllCategories() {
    TenantActivity a = phoneDirectory();
    com.norvino.ui.adapter.TenantAdapter adapter = (com.norvino.ui.adapter.TenantAdapter)
        ((StickyListHeadersListView) a.findViewById(R.id.tenant_list_view)).getAdapter();
    // Replaces the adapter's stores with a named kiosk and one with no name and null locations;
    // the nameless one is expected last, as null.
    adapter.setTenants(Arrays.asList(NetUtil.createGson().fromJson("[{\"brandId\":598,\"name\":\"Kiosk\","
        + "\"locations\":[{\"locationId\":59801}]},{\"brandId\":599,\"locations\":null}]", Tenant[].class)));
    // Scrolled down to them, the list lays out their rows and letter headers.
    ((StickyListHeadersListView) a.findViewById(R.id.tenant_list_view)).setSelection(1);
    // Runs the layout that the scroll triggers before the names are read.
    frames();
    // names() passes the missing name through as null rather than skipping the row.
    assertEquals(Arrays.asList("Kiosk", null), names(a));
  }
}
