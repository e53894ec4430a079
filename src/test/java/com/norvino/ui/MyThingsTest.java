/*
 * Robolectric tests, all run with tablet qualifiers, for saving items and stores and managing them
 * on the My Things screen. The saved lists are held by the MyItems and MyStores singletons and
 * read from preferences. restart() clears both singletons so the next access reads the preferences
 * again, just as a new app start would, and it runs before and after every test. Helpers open the
 * store grid, home and My Things, read the item and store counts, flatten the expandable list into
 * indented rows and tap buttons. The assertions follow those counts through saving, deleting,
 * clearing, expiry, a change of mall, and late or failed store loads.
 */
package com.norvino.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.norvino.Await;
import com.norvino.app.simonmalls.R;
import com.norvino.network.ApiContent;
import com.norvino.network.cache.CacheContent;
import com.norvino.network.cache.CacheTenant;
import com.norvino.network.cache.CacheUtil;
import com.norvino.network.json.Content;
import com.norvino.util.MyItems;
import com.norvino.util.MyStores;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** My things (tablet): saving items and stores, the My Things screen, deleting and clearing, e-mailing the list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class MyThingsTest {

  /**
   * Positions in the store grid passed to saveStores; they are not ids.
   */
  private static final int BOOKWORM = 2;
  private static final int VOLT = 9;

  @Before
  public void setUp() {
    Await.server();
    // Mall 101 is current for every test, and tests that need another mall or empty lists set that
    // up themselves.
    ContentTest.currentMall(101);
    // Clearing the singletons here drops lists held in memory by an earlier test.
    restart();
  }

  @After
  public void tearDown() {
    restart();
  }

  /** As a new start of the app: the saved lists are read again from the preferences. */
  private static void restart() {
    // Nulling the private static INSTANCE fields through reflection makes the next access start
    // over from the preferences.
    ReflectionHelpers.setStaticField(MyItems.class, "INSTANCE", null);
    ReflectionHelpers.setStaticField(MyStores.class, "INSTANCE", null);
  }

  private static SharedPreferences prefs() {
    // The same "tablet" preferences file the tests seed with last_mall_id and items.
    return RuntimeEnvironment.getApplication().getSharedPreferences("tablet", Context.MODE_PRIVATE);
  }

  private static String text(View v, int id) {
    return ((TextView) v.findViewById(id)).getText().toString();
  }

  /** The base bar's (or My Things') counts. */
  private static String counts(Activity a) {
    View root = a.getWindow().getDecorView();
    // Produces text such as "3 items, 3 stores". The count views are searched from the decor view,
    // so the same helper works on the home bar and on My Things.
    return text(root, R.id.deals_value) + " items, " + text(root, R.id.stores_value) + " stores";
  }

  private static View at(RecyclerView list, int position) {
    list.scrollToPosition(position);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    // Scrolling and then running 100 ms of main-looper time gets the holder bound. This throws
    // NullPointerException if the position still has none.
    return list.findViewHolderForAdapterPosition(position).itemView;
  }

  private static MallMainActivity home() {
    return Robolectric.buildActivity(MallMainActivity.class).setup().get();
  }

  /** Saves the stores at the grid positions with their panel's "add to my stores". */
  private static TenantActivity saveStores(int... positions) {
    TenantActivity.show(ContentTest.opener());
    // show() only starts the Intent, and the store screen is built from the next started Intent.
    TenantActivity a = Robolectric.buildActivity(TenantActivity.class, ContentTest.nextStarted()).setup().get();
    RecyclerView grid = (RecyclerView) a.findViewById(R.id.tenants);
    // Waits for all 11 grid entries and for the activity's mContents to arrive, because saving a
    // store also saves its current items.
    Await.until(() -> grid.getAdapter().getItemCount() == 11 && !((List<?>) ReflectionHelpers.getField(a, "mContents")).isEmpty());
    for (int p : positions) {
      // Tapping a cell opens that store's panel, and the panel button then saves it. Positions are
      // handled in the order given.
      at(grid, p).performClick();
      a.findViewById(R.id.my_stores_button).performClick();
    }
    return a;
  }

  /** Opens My Things with the base bar's button. */
  private static MyActivity openMyThings(Activity from) {
    ArrayList<View> found = new ArrayList<>();
    from.getWindow().getDecorView().findViewsWithText(found, "OPEN MY THINGS", View.FIND_VIEWS_WITH_TEXT);
    // The button is found by its visible text, and get(0) throws if the screen has none.
    found.get(0).performClick();
    Intent intent = ContentTest.nextStarted();
    assertEquals(MyActivity.class.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(MyActivity.class, intent).setup().get();
  }

  /** The list's rows: each store, then its items indented. */
  private static List<String> rows(MyActivity my) {
    ExpandableListView list = (ExpandableListView) my.findViewById(R.id.expandable_list);
    ExpandableListAdapter adapter = list.getExpandableListAdapter();
    List<String> rows = new ArrayList<>();
    for (int g = 0; g < adapter.getGroupCount(); g++) {
      // Rows are inflated straight from the adapter with no convertView, so they can be read even
      // when the list has not laid them out. Each child is prefixed with two spaces.
      rows.add(text(adapter.getGroupView(g, true, null, list), android.support.v4.R.id.title));
      for (int c = 0; c < adapter.getChildrenCount(g); c++) {
        rows.add("  " + text(adapter.getChildView(g, c, false, null, list), android.support.v4.R.id.title));
      }
    }
    return rows;
  }

  /** Taps the delete button of a row in edit mode (child -1: the store itself). */
  private static void delete(MyActivity my, int group, int child) {
    ExpandableListView list = (ExpandableListView) my.findViewById(R.id.expandable_list);
    ExpandableListAdapter adapter = list.getExpandableListAdapter();
    // A negative child picks the group row, and any other value picks that child row. The delete
    // button in the freshly made view is then clicked.
    View row = child < 0 ? adapter.getGroupView(group, true, null, list) : adapter.getChildView(group, child, false, null, list);
    row.findViewById(R.id.delete).performClick();
  }

  private static String page(MyActivity my, int position, int id) {
    ((ViewPager) my.findViewById(R.id.pager)).setCurrentItem(position, false);
    shadowOf(Looper.getMainLooper()).idle();
    for (Fragment f : my.getSupportFragmentManager().getFragments()) {
      // Same lookup as on the home pager, but with no null check on the fragments.
      if (f.getArguments().getInt("position") == position) return text(f.getView(), id);
    }
    throw new AssertionError("no page " + position);
  }

  private static String opened(View button) {
    button.performClick();
    Intent intent = ContentTest.nextStarted();
    // DIRECTORY_TYPE is always appended, so a missing extra yields ":null".
    return intent.getComponent().getClassName() + ":" + intent.getStringExtra("DIRECTORY_TYPE");
  }

  /** Taps the OK button of a home dialog. */
  private static void ok(View dialog) {
    ((ViewGroup) ((ViewGroup) dialog).getChildAt(0)).getChildAt(1).performClick();
  }

  @Test
  public void panelsAndADropOnTheBarSaveAndTheCountsGoUpAndOutliveARestart() {
    MallMainActivity home = home();
    RecyclerView cards = (RecyclerView) home.findViewById(R.id.contents);
    // Waits for the ten cards and for the activity's mTenants, so that saving a deal can find its
    // store.
    Await.until(() -> cards.getAdapter().getItemCount() == 10 && ReflectionHelpers.getField(home, "mTenants") != null);
    // "Add to my items" in a deal's panel saves the deal and its store.
    at(cards, 0).performClick();
    // Opening the first card's panel and pressing add saves one item and its store, giving 1 and
    // 1.
    home.findViewById(R.id.my_item_buttons).performClick();
    assertEquals("1 items, 1 stores", counts(home));

    // A mall-wide event pressed long and dropped on the bar; its store is the national announcement.
    View santa = null;
    // Scans positions from 0 until it finds the titled card, then takes its view again from a
    // fresh at().
    for (int i = 0; santa == null; i++) {
      if (text(at(cards, i), R.id.title).equals("Santa Photos")) santa = at(cards, i);
    }
    santa.performLongClick();
    for (int action : new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP}) {
      // The long press starts the drag. The bar then gets DRAG_STARTED and then DROP, and the drop
      // saves the event and its store, giving 2 and 2. Saving one store next adds it and its
      // current deal, giving 3 and 3.
      home.findViewById(R.id.base_bar).dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).build());
    }
    assertEquals("2 items, 2 stores", counts(home));

    // A store saved from its panel brings its current deal along.
    assertEquals("3 items, 3 stores", counts(saveStores(VOLT)));

    // After the restart, a new home reads the same counts back from the preferences.
    restart();
    assertEquals("3 items, 3 stores", counts(home()));
  }

  @Test
  public void myThingsPagesThroughCardsListsItemsByStoreAndOpensMoreLists() {
    MyActivity my = openMyThings(saveStores(BOOKWORM));
    // Saving one store with two current items gives 2 items and 1 store.
    assertEquals("2 items, 1 stores", counts(my));
    // Three pages for the store and its two items: page 0 shows the store description and page 2
    // shows an item title.
    assertEquals(3, ((ViewPager) my.findViewById(R.id.pager)).getAdapter().getCount());
    assertEquals("Books, music and games for every age.", page(my, 0, R.id.store_description));
    assertEquals("Story Time at Bookworm", page(my, 2, R.id.item_title));
    assertEquals(List.of("Bookworm Books", "  20% Off All Hardcovers", "  Story Time at Bookworm"), rows(my));

    String content = ContentActivity.class.getName();
    // Each "more" button opens the content list with its own directory type.
    assertEquals(content + ":DEALS", opened(my.findViewById(R.id.more_deals)));
    assertEquals(content + ":NEWS", opened(my.findViewById(R.id.more_news)));
    assertEquals(content + ":EVENTS", opened(my.findViewById(R.id.more_events)));
  }

  @Test
  public void editDeletesOneItemOrStoreAndClearAllAsksThenEmptiesBoth() {
    TenantActivity stores = saveStores(BOOKWORM, VOLT);
    MyActivity my = openMyThings(stores);
    my.findViewById(R.id.editable).performClick();
    delete(my, 0, 0);
    // Starting from 3 items and 2 stores, deleting the first item of the first store in edit mode
    // leaves 2 items and 2 stores.
    assertEquals("2 items, 2 stores", counts(my));

    // The store's other item stays saved.
    restart();
    // After the restart the list is rebuilt from the preferences, so the deletion was stored and
    // the store's other item is still there.
    my = openMyThings(stores);
    assertEquals(List.of("Bookworm Books", "  Story Time at Bookworm", "Volt Electronics", "  Headphones Clearance"), rows(my));
    my.findViewById(R.id.editable).performClick();
    delete(my, 1, -1);
    // Deleting the second store's group row removes the store and its one item, leaving 1 and 1.
    assertEquals("1 items, 1 stores", counts(my));

    my.findViewById(R.id.clear_all).performClick();
    View dialog = my.findViewById(R.id.dialog);
    assertEquals(View.VISIBLE, dialog.getVisibility());
    ArrayList<View> yes = new ArrayList<>();
    dialog.findViewsWithText(yes, "YES, CLEAR", View.FIND_VIEWS_WITH_TEXT);
    // Clear all shows a dialog view inside the layout. Confirming hides it, sets both counts to
    // zero and shows the empty-state view.
    yes.get(0).performClick();
    assertEquals(View.GONE, dialog.getVisibility());
    assertEquals("0 items, 0 stores", counts(my));
    assertEquals(View.VISIBLE, my.findViewById(R.id.zero_items_left).getVisibility());
    restart();
    // After the restart the counts are still zero, so the clearing reached the preferences.
    assertEquals("0 items, 0 stores", counts(openMyThings(stores)));
  }

  @Test
  public void homeDropsExpiredItemsWithItsDialog() {
    // Template for a stored item: the id, the title and an expires value filled through %d.
    String item = "{\"id\":\"%s\",\"type\":\"deal\",\"title\":\"%s\",\"brand_id\":501,\"expires\":%d}";
    // Seeds mall 101 as the last mall, matching the current one, together with two items: one
    // expiring at 1000 and one with a far larger value.
    prefs().edit().putInt("last_mall_id", 101).putString("items", "[" + String.format(item, "deal-1", "Gone", 1000L) + ","
        + String.format(item, "deal-2", "Still on", 4102444800000L) + "]").commit();
    MallMainActivity home = home();
    View dialog = home.findViewById(R.id.expired_dialog);
    assertEquals(View.VISIBLE, dialog.getVisibility());
    assertEquals(View.GONE, home.findViewById(R.id.base_bar).getVisibility());
    // On start the expired item is dropped, the dialog shows and the bar is hidden. This leaves 1
    // item and 0 stores, since only items were seeded.
    assertEquals("1 items, 0 stores", counts(home));
    ok(dialog);
    assertEquals(View.GONE, dialog.getVisibility());
    assertEquals(View.VISIBLE, home.findViewById(R.id.base_bar).getVisibility());

    // The drop was written back, so a fresh start still counts 1 item.
    restart();
    assertEquals("1 items, 0 stores", counts(home()));
  }

  @Test
  public void changingTheMallClearsWhatWasSavedForTheOldOneWithItsDialog() {
    saveStores(BOOKWORM);
    prefs().edit().putInt("last_mall_id", 101).commit();
    // Items were saved while 101 was recorded as the last mall, and now 102 is current, so the
    // home sees a change of mall.
    ContentTest.currentMall(102);
    MallMainActivity home = home();
    View dialog = home.findViewById(R.id.clear_dialog);
    assertEquals(View.VISIBLE, dialog.getVisibility());
    // The counts are already zero while the dialog is still showing.
    assertEquals("0 items, 0 stores", counts(home));
    ok(dialog);
    assertEquals(View.VISIBLE, home.findViewById(R.id.base_bar).getVisibility());

    restart();
    assertEquals("0 items, 0 stores", counts(home()));
  }

  @Test
  public void emailOpensAMailComposerListingTheSavedStoresAndItems() {
    TenantActivity stores = saveStores(BOOKWORM);
    // Restarting before opening My Things builds the mail from the stored lists.
    restart();
    openMyThings(stores).findViewById(R.id.email_items).performClick();
    // The started Intent carries the mail Intent in EXTRA_INTENT, the way a chooser Intent does.
    Intent mail = ContentTest.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SENDTO, mail.getAction());
    assertEquals("mailto", mail.getData().getScheme());
    assertEquals("Deals, Events & News at Riverbend Fashion Mall", mail.getData().getQueryParameter("subject"));
    // The store's hours in the body depend on the day the test runs, since Sunday hours differ, so
    // the expected text is picked at run time.
    boolean sunday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
    // A start date still to come adds "Valid From: ..." to an item's subtitle.
    assertEquals("STORES:\n\nBookworm Books\n" + (sunday ? "11:00 AM - 6:00 PM" : "10:00 AM - 9:00 PM") + "\nPhone: 317-555-0101\n\n\n"
        + "SALES, DEALS & OFFERS:\n\n20% Off All Hardcovers\nat Bookworm Books\n\nTake 20% off every hardcover book this month.\n---------------\n\n"
        + "EVENTS:\n\nStory Time at Bookworm\nat Bookworm Books\n\nReadings for kids every Saturday morning.\n---------------\n\n",
        mail.getData().getQueryParameter("body").replaceAll("Valid From: [^\n]*", ""));
  }

  @Test
  public void anItemSavedBeforeTheStoresHaveArrivedIsKept() throws Exception {
    // A first visit fills the cache; the next visit's items and then its stores come from it.
    MallMainActivity first = home();
    // The first home must finish loading both cards and stores so that the cache holds both.
    Await.until(() -> ((RecyclerView) first.findViewById(R.id.contents)).getAdapter().getItemCount() == 10
        && ReflectionHelpers.getField(first, "mTenants") != null);
    // While the latch from holdCache is held, the second home is built. countDown in finally
    // releases it even if building throws.
    CountDownLatch hold = ChangeMallTest.holdCache();
    MallMainActivity home;
    try {
      home = home();
    } finally {
      hold.countDown();
    }
    // The items' answer is delivered; the stores' answer, queued behind it, is not yet.
    RecyclerView cards = (RecyclerView) home.findViewById(R.id.contents);
    // Runs main-looper tasks one at a time, and sleeps when the looper is idle, until the ten
    // items appear. Stepping this way, instead of idling, stops before the stores' answer is
    // handled.
    while (cards.getAdapter().getItemCount() != 10) {
      if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(5);
      else shadowOf(Looper.getMainLooper()).runOneTask();
    }
    // mTenants is still null, which shows the stores have not yet arrived.
    assertNull(ReflectionHelpers.getField(home, "mTenants"));
    // The looper was never idled, so the list is measured and laid out by hand to bind its view
    // holders.
    cards.measure(View.MeasureSpec.makeMeasureSpec(cards.getWidth(), View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(cards.getHeight(), View.MeasureSpec.EXACTLY));
    cards.layout(cards.getLeft(), cards.getTop(), cards.getRight(), cards.getBottom());

    cards.findViewHolderForAdapterPosition(0).itemView.performClick();
    home.findViewById(R.id.my_item_buttons).performClick();
    // The item is counted even though no stores were known when it was saved.
    assertEquals("1", text(home.getWindow().getDecorView(), R.id.deals_value));
  }

  @Test
  public void aDealSavedWhenTheStoresCouldNotBeLoadedIsKeptWithoutItsStore() {
    // The mall's deals were read before, so they come from the cache; the stores' request fails.
    CacheUtil.clearCache(CacheContent.class, RuntimeEnvironment.getApplication(), false);
    // Both caches are emptied, then mall 101's content is fetched so that only the content cache
    // fills. A failure rethrows the RetrofitError.
    CacheUtil.clearCache(CacheTenant.class, RuntimeEnvironment.getApplication(), false);
    new ApiContent(RuntimeEnvironment.getApplication()).getContentByMallId(101, true, false, false, true, null, new Callback<Content[]>() {
      @Override
      public void success(Content[] contents, Response response) {
      }

      @Override
      public void failure(RetrofitError error) {
        throw error;
      }
    });
    Await.until(() -> CacheUtil.countCache(CacheContent.class, RuntimeEnvironment.getApplication()) > 0);
    ((HttpServer) System.getProperties().remove("com.norvino.stubserver.running")).stop(0);
    // The running server is taken from its system property and stopped, so the store request
    // fails. finally repeats setUp's Await.server so later tests start from the same state.
    try {
      ContentActivity.showDeals(ContentTest.opener(), null);
      ContentActivity deals = Robolectric.buildActivity(ContentActivity.class, ContentTest.nextStarted()).setup().get();
      RecyclerView cards = (RecyclerView) deals.findViewById(R.id.contents);
      // The five deals are read from the cache.
      Await.until(() -> cards.getAdapter().getItemCount() == 5);
      at(cards, 0).performClick();
      deals.findViewById(R.id.my_item_buttons).performClick();
      // The deal is saved without its store, giving 1 item and 0 stores.
      assertEquals("1 items, 0 stores", counts(deals));
    } finally {
      Await.server();
    }
  }
}
