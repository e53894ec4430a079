/*
 * Robolectric tests for the mall home screen on phones and tablets. setUp makes mall 101 current
 * and keeps it in mMall, so expected hours come from the model and not from fixed text. Helpers
 * turn views into values that can be compared: bitmap() returns null until an image has loaded,
 * started() reduces the next started Intent to its class name plus any directory type, and
 * heroButton() pages the hero ViewPager and finds the link inside that page's fragment. The image
 * tests also read the image cache table through ORMLite and count requests made to the stub
 * server.
 */
package com.norvino.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.norvino.Await;
import com.norvino.SimonApplication;
import com.norvino.app.simonmalls.R;
import com.norvino.network.cache.CacheImage;
import com.norvino.network.cache.DatabaseHelper;
import com.norvino.network.NetUtil;
import com.norvino.network.json.Content;
import com.norvino.network.json.Mall;
import com.norvino.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mall home: logo, hours, weather, heroes, the gallery of current content, images. */
@RunWith(RobolectricTestRunner.class)
public class MallMainTest {

  /**
   * The current mall set in setUp. Hours assertions compare against its getHoursToday, so they
   * hold on any day of the week.
   */
  private Mall mMall;

  @Before
  public void setUp() {
    Await.server();
    mMall = ContentTest.currentMall(101);
  }

  static Bitmap bitmap(ImageView view) {
    Drawable d = view.getDrawable();
    // Returns null when there is no drawable or it is not a bitmap, so Await.until can poll until
    // a real image is in place.
    return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
  }

  static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  private static String started(View button) {
    button.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Intent intent = ContentTest.nextStarted();
    // The directory type is added only when present. For example, TenantActivity with
    // DIRECTORY_TYPE ALL gives the class name followed by ":ALL", and without the extra the class
    // name stands alone.
    return intent.getComponent().getClassName() + (intent.hasExtra("DIRECTORY_TYPE") ? ":" + intent.getStringExtra("DIRECTORY_TYPE") : "");
  }

  private static View heroButton(MallMainActivity activity, int position) {
    ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(position, false);
    // Paging without smooth scrolling and then idling makes sure the fragment for that page exists
    // before the fragment list is searched.
    shadowOf(Looper.getMainLooper()).idle();
    for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
      // Fragments are matched by their "position" argument, and null entries in the manager's list
      // are skipped.
      if (f != null && f.getArguments().getInt("position") == position) return f.getView().findViewById(R.id.link);
    }
    // Reached only when no fragment has that position, which fails the test and names the page.
    throw new AssertionError("no hero page " + position);
  }

  @Test
  public void homeShowsTheMallAndItsHeroesAndGalleryAndBackGoesToTheMallList() {
    ActivityController<MallMainActivity> controller = Robolectric.buildActivity(MallMainActivity.class).setup();
    MallMainActivity activity = controller.get();
    assertEquals(mMall.getHoursToday(), text(activity.getWindow().getDecorView(), R.id.property_hours_textview));
    assertEquals("41\u00B0F", text(activity.getWindow().getDecorView(), R.id.weather_textview));
    Await.until(() -> bitmap((ImageView) activity.findViewById(R.id.weather_image)) != null);
    Await.until(() -> bitmap((ImageView) activity.findViewById(R.id.iv_mall_title)) != null);

    // The hero pages lead, in order, to all stores, the deals list and the map.
    assertEquals(TenantActivity.class.getName() + ":ALL", started(heroButton(activity, 0)));
    assertEquals(ContentActivity.class.getName() + ":DEALS", started(heroButton(activity, 1)));
    assertEquals(MallMapActivity.class.getName(), started(heroButton(activity, 2)));

    // The mall's current deals, news and events (last year's coupon is gone).
    RecyclerView gallery = (RecyclerView) activity.findViewById(R.id.ad_gallery_recyclerview);
    // The adapter is set and its children are laid out only after content loads, so both
    // conditions are awaited.
    Await.until(() -> gallery.getAdapter() != null && gallery.getChildCount() > 0);
    assertEquals(10, gallery.getAdapter().getItemCount());
    gallery.scrollToPosition(5);
    shadowOf(Looper.getMainLooper()).idle();
    // Scrolling and idling first make sure position 5 has a bound view holder.
    // findViewHolderForAdapterPosition returns null for positions that are not laid out.
    View news = gallery.findViewHolderForAdapterPosition(5).itemView;
    assertEquals("New Store: Galaxy Arcade Now Open", text(news, R.id.ad_title_view));
    news.performClick();
    Intent details = ContentTest.nextStarted();
    assertEquals(ContentDetailsActivity.class.getName(), details.getComponent().getClassName());
    assertEquals("NEWS", details.getStringExtra("CONTENT_TYPE"));

    activity.onBackPressed();
    assertTrue(activity.isFinishing());
    // Back on home finishes it and also starts the mall list.
    assertEquals(ChangeMallActivity.class.getName(), ContentTest.nextStarted().getComponent().getClassName());
  }

  @Test
  public void galleryImagesAreScaledAndCachedSoASecondShowingDownloadsNothing() throws Exception {
    String url = "http://localhost:8089/images/content_deal.png";
    MallMainActivity first = Robolectric.buildActivity(MallMainActivity.class).setup().get();
    RecyclerView gallery = (RecyclerView) first.findViewById(R.id.ad_gallery_recyclerview);
    // Cards exist before their images load, so the wait covers both the child and its bitmap.
    Await.until(() -> gallery.getChildCount() > 0 && bitmap((ImageView) gallery.getChildAt(0).findViewById(R.id.ad_image)) != null);
    Bitmap shown = bitmap((ImageView) gallery.getChildAt(0).findViewById(R.id.ad_image));
    // The shown bitmap fits within 150 by 200. The cache row for this URL with scaledX 150 records
    // scaledY 200, so the cache stores the image together with its scaled size.
    assertTrue(shown.getWidth() <= 150 && shown.getHeight() <= 200);
    List<CacheImage> rows = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class)
        .getDao(CacheImage.class).queryBuilder().where().eq(CacheImage.URL_FIELD, url).and().eq(CacheImage.SCALED_X_FIELD, 150).query();
    // Each getHelper is paired with releaseHelper to keep OpenHelperManager's use count balanced.
    // rows.get(0) fails if no cache row matched.
    OpenHelperManager.releaseHelper();
    assertEquals(Integer.valueOf(200), rows.get(0).scaledY);

    // Requests are counted before the second screen opens. If the second showing is served from
    // the cache, the count stays the same.
    int downloads = StubServer.requests("/images/content_deal.png").size();
    MallMainActivity second = Robolectric.buildActivity(MallMainActivity.class).setup().get();
    RecyclerView again = (RecyclerView) second.findViewById(R.id.ad_gallery_recyclerview);
    Await.until(() -> again.getChildCount() > 0 && bitmap((ImageView) again.getChildAt(0).findViewById(R.id.ad_image)) != null);
    assertEquals(downloads, StubServer.requests("/images/content_deal.png").size());
  }

  @Test
  public void aFailedImageDownloadLeavesTheVisibilityTheCallerAskedFor() {
    // The JSON names a single image path, which the test expects to fail, and a single location
    // with id 0.
    Content content = NetUtil.createGson().fromJson("{\"itemId\":\"deal-1\",\"type\":\"deal\",\"title\":\"Gone\","
        + "\"images\":[\"http://localhost:8089/images/missing.png\"],\"locations\":[{\"locationId\":0}]}", Content.class);
    ContentDetailsActivity.show(ContentTest.opener(), content, ContentActivity.ContentType.DEALS);
    ContentDetailsActivity details = Robolectric.buildActivity(ContentDetailsActivity.class, ContentTest.nextStarted()).setup().get();
    // The test passes when the image view ends up GONE after the load fails. The request check
    // shows that a download was actually tried and not skipped.
    Await.until(() -> details.findViewById(R.id.content_image).getVisibility() == View.GONE);
    assertFalse(StubServer.requests("/images/missing.png").isEmpty());
  }

  @Test
  @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
  public void tabletHomeShowsWeatherInTheDrawerAndTheGalleryOpensAnItemsDetail() {
    MallMainActivity activity = Robolectric.buildActivity(MallMainActivity.class).setup().get();
    assertEquals(mMall.getHoursToday(), text(activity.getWindow().getDecorView(), R.id.property_hours_textview));
    assertEquals("41\u00B0F", text(activity.getWindow().getDecorView(), R.id.weather_textview));
    Await.until(() -> bitmap((ImageView) activity.findViewById(R.id.weather_image)) != null);
    // The drawer's weather block asks the weather service for the mall's ZIP code: code 30, 43°F.
    Await.until(() -> text(activity.getWindow().getDecorView(), R.id.drawer_weather_textview).equals("43\u00B0F"));
    // The drawer icon is identified by the drawable resource it was created from.
    assertEquals(R.drawable.w_28, shadowOf(activity.findViewById(R.id.drawer_weather_image).getBackground()).getCreatedFromResId());
    // The first weather request's query carries the mall's ZIP as a URL-encoded, quoted location
    // parameter.
    assertTrue(StubServer.requests("/yahoo/yql").get(0).contains("location%3D%2246240%22"));

    RecyclerView cards = (RecyclerView) activity.findViewById(R.id.contents);
    Await.until(() -> cards.getAdapter().getItemCount() == 10 && cards.getChildCount() > 0);
    cards.getChildAt(0).performClick();
    // On the tablet, tapping a card fills the detail pane inside the same activity and does not
    // start a new screen.
    assertEquals(View.VISIBLE, activity.findViewById(R.id.detail).getVisibility());
    assertEquals("20% Off All Hardcovers", text(activity.getWindow().getDecorView(), R.id.detail_title));
    assertEquals("Take 20% off every hardcover book this month.", text(activity.getWindow().getDecorView(), R.id.detail_description));
  }

  @Test
  @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
  public void tabletHomeWithNoMallChosenSendsToTheMallList() {
    // With no current mall, building the home screen starts the mall list.
    SimonApplication.getApp().setCurrentMall(null);
    Robolectric.buildActivity(MallMainActivity.class).setup();
    assertEquals(ChangeMallActivity.class.getName(), ContentTest.nextStarted().getComponent().getClassName());
  }

  @Test
  @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
  public void tabletHomeShowsAnItemThatNamesNoStore() {
    // Mall 106 has one item that names no store, so the detail pane hides the only_at view.
    ContentTest.currentMall(106);
    MallMainActivity activity = Robolectric.buildActivity(MallMainActivity.class).setup().get();
    RecyclerView cards = (RecyclerView) activity.findViewById(R.id.contents);
    Await.until(() -> cards.getAdapter().getItemCount() == 1 && cards.getChildCount() > 0);
    assertEquals("Parking Lot Resurfacing", text(cards.getChildAt(0), R.id.title));
    cards.getChildAt(0).performClick();
    assertEquals(View.VISIBLE, activity.findViewById(R.id.detail).getVisibility());
    assertEquals("The north lot is closed for resurfacing this week.", text(activity.getWindow().getDecorView(), R.id.detail_description));
    assertEquals(View.GONE, activity.findViewById(R.id.only_at).getVisibility());
  }
}
