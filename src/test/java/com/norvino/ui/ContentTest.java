/*
 * Tests the phone and tablet deal, news and event lists against the stub server, plus the content
 * API's query flag and a tenant index helper. It also holds static helpers that the other UI tests
 * share: making a mall current, giving an opener activity, taking the next recorded start, and
 * waiting for list rows. No screen is started for real. A static starter records an intent on the
 * Robolectric application, nextStarted takes it, and the test builds the activity from it. Data
 * arrives asynchronously, so most checks poll with Await.until rather than assert at once.
 */
package com.norvino.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvino.Await;
import com.norvino.SimonApplication;
import com.norvino.app.simonmalls.R;
import com.norvino.network.ApiContent;
import com.norvino.network.ApiMall;
import com.norvino.network.NetUtil;
import com.norvino.network.json.Content;
import com.norvino.network.json.Mall;
import com.norvino.network.json.Tenant;
import com.norvino.stubserver.StubServer;
import com.norvino.ui.util.TenantUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Deals, news and events: the lists of the mall or of one store, their filters and sorting. */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {

  @Before
  public void setUp() {
    Await.server();
    currentMall(101);
  }

  /** Makes the mall (from the stub server) the current one, as choosing it does. */
  static Mall currentMall(int mallId) {
    // The callback may arrive later, so the result is handed over through an AtomicReference and
    // polled for; null means no answer yet.
    final AtomicReference<Mall[]> malls = new AtomicReference<>();
    new ApiMall(RuntimeEnvironment.getApplication()).getMallById(mallId, false, new Callback<Mall[]>() {
      @Override
      public void success(Mall[] m, Response response) {
        malls.set(m);
      }

      @Override
      public void failure(RetrofitError error) {
        // A failed lookup rethrows the Retrofit error instead of setting a result.
        throw error;
      }
    });
    Await.until(() -> malls.get() != null);
    // Only the first mall of the answer is used; an empty array would throw
    // ArrayIndexOutOfBoundsException here.
    SimonApplication.getApp().setCurrentMall(malls.get()[0]);
    return malls.get()[0];
  }

  /** An activity to start screens from, as the app's screens do. */
  static android.app.Activity opener() {
    // Built but not set up: it only serves as the context the static starters start from, and
    // Robolectric records that start on the application.
    return Robolectric.buildActivity(android.app.Activity.class).get();
  }

  static Intent nextStarted() {
    // Removes and returns one recorded start, or null once none remain, so each start can be read
    // only once.
    return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
  }

  /** The titles of the phone list's rows (the filter header left out). */
  static List<String> titles(ListView list) {
    List<String> titles = new ArrayList<>();
    // The adapter count includes the headers, so starting at the header count skips them. For
    // example, with 1 header and 5 items, i runs 1 to 5. Every other item must be a Content or the
    // cast fails.
    for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
      titles.add(((Content) list.getItemAtPosition(i)).getTitle());
    }
    return titles;
  }

  static ListView waitForList(ContentActivity activity, int rows) {
    ListView list = (ListView) activity.findViewById(R.id.content_list_view);
    // An exact row count is awaited, so filtering has settled as well as loading.
    Await.until(() -> titles(list).size() == rows);
    return list;
  }

  private static void select(Spinner spinner, String name) {
    for (int i = 0; i < spinner.getCount(); i++) {
      Object item = spinner.getItemAtPosition(i);
      // The store picker holds Tenant items and the category picker Category items; any other item
      // type fails the cast.
      String itemName = item instanceof Tenant ? ((Tenant) item).getName() : ((com.norvino.network.json.Category) item).getName();
      // Every match is selected in turn, so with duplicate names the last one wins; no match
      // leaves the selection as it was.
      if (itemName.equals(name)) spinner.setSelection(i);
    }
  }

  @Test
  public void dealsListTheMallsCurrentDealsNarrowedByCategoryAndSplitBySort() {
    ContentActivity.showDeals(opener(), null);
    ContentActivity activity = Robolectric.buildActivity(ContentActivity.class, nextStarted()).setup().get();
    // Five current deals are expected for this mall before any filter is applied.
    ListView list = waitForList(activity, 5);
    // Sorted by store; last year's coupon (expired) is not in the stream.
    assertEquals(List.of("20% Off All Hardcovers", "Buy One Entree, Get One Half Off", "Free Watch Battery",
        "Headphones Clearance", "Running Shoes $20 Off"), titles(list));
    // Builds the first row's view straight from the adapter, at the header count because the
    // adapter's positions include headers.
    View firstRow = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
    assertEquals("at Bookworm Books - ends 2030-01-31",
        ((TextView) firstRow.findViewById(R.id.text_view_content_detail)).getText().toString());

    // Picking a category updates the list asynchronously, hence the waits; picking All categories
    // brings back all five rows.
    select((Spinner) activity.findViewById(R.id.category_spinner), "Restaurants");
    Await.until(() -> titles(list).equals(List.of("Buy One Entree, Get One Half Off")));
    select((Spinner) activity.findViewById(R.id.category_spinner), "All categories");
    Await.until(() -> titles(list).size() == 5);

    // These buttons split the list rather than reorder it and apply at once, so plain asserts
    // follow. M-Z keeps three rows, the misc button none, and the empty view must then show its
    // message.
    activity.findViewById(R.id.sort_mz_button).performClick();
    assertEquals(List.of("Free Watch Battery", "Headphones Clearance", "Running Shoes $20 Off"), titles(list));
    activity.findViewById(R.id.sort_misc_button).performClick();
    assertEquals(0, titles(list).size());
    TextView empty = (TextView) activity.findViewById(R.id.empty_list_view);
    assertEquals(View.VISIBLE, empty.getVisibility());
    assertEquals("Sorry, nothing matches your selection.", empty.getText().toString());
  }

  @Test
  public void theDrawersNewsAndEventsEntriesShowThoseItems() {
    ContentActivity.showDeals(opener(), null);
    // The controller is kept so the drawer's intents can be delivered to this same activity
    // through newIntent.
    ActivityController<ContentActivity> controller = Robolectric.buildActivity(ContentActivity.class, nextStarted()).setup();
    waitForList(controller.get(), 5);

    ListView drawer = (ListView) controller.get().findViewById(R.id.left_drawer);
    for (String entry : new String[] {"NEWS", "EVENTS"}) {
      for (int i = 0; i < drawer.getCount(); i++) {
        // Drawer items are plain strings matched by equality; the tap records a start, which the
        // next line delivers.
        if (entry.equals(drawer.getItemAtPosition(i))) shadowOf(drawer).performItemClick(i);
      }
      controller.newIntent(nextStarted());
      // This mall has two news rows and three event rows, and neither kind shows the category
      // spinner.
      ListView list = waitForList(controller.get(), entry.equals("NEWS") ? 2 : 3);
      assertTrue(titles(list).contains(entry.equals("NEWS") ? "Holiday Hours Announced" : "Santa Photos"));
      assertEquals(View.GONE, controller.get().findViewById(R.id.category_spinner).getVisibility());
    }
  }

  @Test
  public void aStoresDealsShowOnlyThatStoresItemsAndTheStorePickerNarrowsTheMall() {
    // A store's "deals" button (TenantDetailsActivity.onViewDeals) opens the list for its location.
    ContentActivity.showDeals(opener(), 10101);
    ContentActivity activity = Robolectric.buildActivity(ContentActivity.class, nextStarted()).setup().get();
    ListView list = (ListView) activity.findViewById(R.id.content_list_view);
    Await.until(() -> titles(list).equals(List.of("20% Off All Hardcovers")));

    // Choosing another store in the picker switches the list to that store's deals.
    select((Spinner) activity.findViewById(R.id.tenant_spinner), "Volt Electronics");
    Await.until(() -> titles(list).equals(List.of("Headphones Clearance")));
  }

  @Test
  @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
  public void tabletCardsNarrowByCategoryAndStoreSearchAndOpenTheirDetail() {
    ContentActivity.showDeals(opener(), null);
    ContentActivity activity = Robolectric.buildActivity(ContentActivity.class, nextStarted()).setup().get();
    RecyclerView cards = (RecyclerView) activity.findViewById(R.id.contents);
    Await.until(() -> cards.getAdapter().getItemCount() == 5);
    LinearLayout categories = (LinearLayout) activity.findViewById(R.id.categories);
    assertEquals("Apparel", ((CheckBox) categories.getChildAt(0)).getText().toString());

    // Ticking the first category narrows the cards to one; ticking it again clears it before the
    // search is tried.
    categories.getChildAt(0).performClick();
    Await.until(() -> cards.getAdapter().getItemCount() == 1);
    categories.getChildAt(0).performClick();
    ((EditText) activity.findViewById(R.id.search)).setText("vo");
    Await.until(() -> cards.getAdapter().getItemCount() == 1);
    ((EditText) activity.findViewById(R.id.search)).setText("x");
    Await.until(() -> activity.findViewById(R.id.sorry).getVisibility() == View.VISIBLE);
    ((EditText) activity.findViewById(R.id.search)).setText("");
    // This waits for laid-out child views, not just the adapter count, because the click below
    // needs a real card view.
    Await.until(() -> cards.getChildCount() > 0);

    // A card tap fills the side detail panel on the same screen rather than starting another, with
    // the store name shown in capitals.
    cards.getChildAt(0).performClick();
    assertEquals(View.VISIBLE, activity.findViewById(R.id.detail).getVisibility());
    assertEquals("20% Off All Hardcovers", ((TextView) activity.findViewById(R.id.detail_title)).getText().toString());
    assertEquals("BOOKWORM BOOKS", ((TextView) activity.findViewById(R.id.only_at_store)).getText().toString());
  }

  @Test
  public void contentAskedForOutsideTheMobileAppIsRequestedSoByMallStoreAndItem() {
    ApiContent api = new ApiContent(RuntimeEnvironment.getApplication());
    // Requests already logged on this path are counted first, so only this test's three are
    // checked.
    int before = StubServer.requests("/api/contentstream").size();
    AtomicInteger answers = new AtomicInteger();
    Callback<Content[]> cb = new Callback<Content[]>() {
      @Override
      public void success(Content[] content, Response response) {
        answers.incrementAndGet();
      }

      @Override
      public void failure(RetrofitError error) {
        throw error;
      }
    };
    api.getContentByMallId(101, true, true, true, false, null, cb);
    api.getContentByLocationId(10101, true, true, true, false, null, cb);
    api.getContentByItemId(9001, true, true, true, false, null, cb);
    // All three callbacks must answer, in any order.
    Await.until(() -> answers.get() == 3);
    List<String> sent = StubServer.requests("/api/contentstream");
    // Exactly three new requests are expected, one per call.
    assertEquals(3, sent.size() - before);
    for (String request : sent.subList(before, sent.size())) {
      // Each request must carry isMobileApp=false in its logged query, whether keyed by mall,
      // location or item.
      assertTrue(request, request.contains("isMobileApp=false"));
    }
  }

  @Test
  public void theStorePickerFindsAStoreListedAfterOneWithoutALocation() {
    Tenant[] tenants = NetUtil.createGson().fromJson(
        "[{\"brandId\":599,\"locations\":[]},{\"brandId\":501,\"locations\":[{\"locationId\":10101}]}]", Tenant[].class);
    // The first tenant's empty locations list must not stop the search, so the location is found
    // in the second tenant at index 1. The Integer result is unboxed, so a null result would
    // throw.
    assertEquals(1, (int) TenantUtil.getIndexOfLocationId(new ArrayList<>(Arrays.asList(tenants)), 10101));
  }
}
