/*
 * Robolectric tests for the mall information screens reached from the navigation drawer: about the
 * mall or outlet, the amenities list and the mall map. Each test picks a mall with useMall and
 * then calls open(), which sets up the app details screen, turns the drawer entry into an Intent,
 * checks its target class and builds that activity with the Intent. Assertions read view text,
 * wait with Await.until for images to turn into bitmaps, tap buttons and inspect the next started
 * Intent. Tests marked with the tablet qualifiers get the large landscape layouts, which show some
 * details differently.
 */
package com.norvino.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvino.Await;
import com.norvino.app.simonmalls.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.norvino.ui.SubscribeTest.click;
import static com.norvino.ui.SubscribeTest.component;
import static com.norvino.ui.SubscribeTest.fromDrawer;
import static com.norvino.ui.SubscribeTest.nextStarted;
import static com.norvino.ui.SubscribeTest.useMall;
import static com.norvino.ui.SubscribeTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** About the mall, its amenities and its map (issue 12), reached from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class MallInfoTest {

  /**
   * Robolectric resource qualifiers for a smallest width of 800dp, a 1280 by 800dp screen and
   * landscape orientation, so tests carrying this config inflate the tablet layouts.
   */
  private static final String TABLET = "sw800dp-w1280dp-h800dp-land";

  @Before
  public void setUp() {
    // Runs before every test and before useMall, since the screens load data and pages from
    // localhost:8089, as the asserted URLs show.
    Await.server();
  }

  /** Opens the drawer entry from the app details screen and builds the screen it starts. */
  private static <T extends BaseActivity> T open(int drawerText, Class<T> type) {
    // The drawer is reached from a fully set-up details screen, and fromDrawer hands back the
    // Intent for the entry with the given text resource.
    AppDetailsActivity details = Robolectric.buildActivity(AppDetailsActivity.class).setup().get();
    Intent intent = fromDrawer(details, drawerText);
    // Fails before the target screen is built if the drawer entry leads to another activity.
    assertEquals(type.getName(), component(intent));
    T screen = Robolectric.buildActivity(type, intent).setup().get();
    // Idling the main looper runs work posted during setup, so views are filled by the time the
    // test reads them.
    shadowOf(Looper.getMainLooper()).idle();
    return screen;
  }

  private static String text(BaseActivity a, int id) {
    // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
    // layout lacks the id.
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  /** The map stand-in shows each marker as a button labelled with its position. */
  private static boolean mapMarks(View map, String position) {
    // Positions are compared as text, such as "39.91, -86.11"; a null from withText means no
    // marker carries that label.
    return withText(map, position) != null;
  }

  @Test
  public void phoneAboutTheMallShowsItsDetailsAndActs() throws Exception {
    useMall(101);
    AboutMallActivity about = open(R.string.drawer_about_mall, AboutMallActivity.class);

    // Each line of a multi-line field ends with a newline, so a two-line address ends in a
    // trailing newline too.
    assertEquals("Riverbend Fashion Mall", text(about, R.id.property_name_textview));
    assertEquals("8702 Keystone Crossing\nIndianapolis, IN 46240\n", text(about, R.id.property_address_textview));
    assertEquals("Monday to Saturday 10:00 AM - 9:00 PM\nSunday 11:00 AM - 6:00 PM\n", text(about, R.id.mall_hours_textview));
    assertEquals("Thanksgiving Day: 2026-11-26 closed\nHoliday Shopping: 2026-12-18 to 2026-12-23 open 8:00 AM - 11:00 PM\n",
        text(about, R.id.special_hours_textview));
    assertEquals("Bookworm Books, Copper Kettle Grill\n", text(about, R.id.featured_stores_textview));
    assertTrue(text(about, R.id.about_us_textview).startsWith("Riverbend Fashion Mall is home to"));
    ImageView photo = (ImageView) about.findViewById(R.id.property_photo);
    // The photo arrives asynchronously, so the test polls until the view holds a BitmapDrawable
    // before checking that it is shown.
    Await.until(() -> photo.getDrawable() instanceof BitmapDrawable);
    assertTrue(photo.isShown());
    Await.until(() -> ((ImageView) about.findViewById(R.id.weather_image)).getDrawable() instanceof BitmapDrawable);
    assertTrue(mapMarks(about.findViewById(R.id.map_property_frame), "39.91, -86.11"));

    click(about, "DRIVING DIRECTIONS");
    Intent directions = nextStarted();
    assertEquals(Intent.ACTION_VIEW, directions.getAction());
    // The scheme and the decoded scheme-specific part are joined, so the destination can be
    // compared as plain text: name, street, city, state and ZIP with no commas.
    assertEquals("https://maps.google.com/maps?daddr=Riverbend Fashion Mall 8702 Keystone Crossing Indianapolis IN 46240",
        directions.getData().getScheme() + ":" + directions.getData().getSchemeSpecificPart());

    // The numbers appear only after this tap. Each one must then be shown, and tapping it must
    // start ACTION_DIAL with a tel: URI holding the same number.
    click(about, "SHOW NUMBERS");
    String[][] calls = {{"CALL MALL OFFICE 317-555-0303", "tel:317-555-0303"},
        {"CALL SHOPPING LINE 317-555-0304", "tel:317-555-0304"}, {"CALL MALL SECURITY 317-555-0305", "tel:317-555-0305"}};
    for (String[] call : calls) {
      assertTrue(withText(about.findViewById(R.id.activity_frame), call[0]).isShown());
      click(about, call[0]);
      Intent dial = nextStarted();
      assertEquals(Intent.ACTION_DIAL, dial.getAction());
      assertEquals(call[1], dial.getDataString());
    }

    about.findViewById(R.id.instagram_imageview).performClick();
    Intent social = nextStarted();
    // The social Intent is built into the in-app web screen, whose WebView shadow records the last
    // URL it loaded.
    SimonWebView page = Robolectric.buildActivity(SimonWebView.class, social).setup().get();
    assertEquals("http://localhost:8089/web/social/instagram/riverbend-fashion-mall",
        shadowOf((WebView) page.findViewById(R.id.web_engine)).getLastLoadedUrl());
    // Back from the web page starts the about screen again, as the next started Intent shows.
    page.onBackPressed();
    assertEquals(AboutMallActivity.class.getName(), component(nextStarted()));

    click(about, "SHARE THIS MALL");
    Intent share = nextStarted();
    assertEquals(ShareActivity.class.getName(), component(share));
    // Sharing goes through ShareActivity, with SHARE_TYPE set to MALL.
    assertEquals("MALL", share.getStringExtra("SHARE_TYPE"));
  }

  @Test
  @Config(qualifiers = TABLET)
  public void tabletAboutTheOutletShowsClosedDaysAndSpecialHoursInADialog() throws Exception {
    useMall(103);
    // Mall 103 is reached through the outlet entry of the drawer but is still shown by
    // AboutMallActivity.
    AboutMallActivity about = open(R.string.drawer_about_outlet, AboutMallActivity.class);

    assertEquals("Harbor Point Outlets", text(about, R.id.property_name_textview));
    Await.until(() -> ((ImageView) about.findViewById(R.id.weather_image)).getDrawable() instanceof BitmapDrawable);
    assertTrue(text(about, R.id.mall_hours_textview).endsWith("Sunday closed\n"));
    assertTrue(text(about, R.id.contact_us_textview).startsWith("Office: 317-555-0309\n"));
    // Here the expected marker label is built from the mall model's own latitude and longitude,
    // joined by a comma and a space.
    assertTrue(mapMarks(about.findViewById(R.id.map_property_frame), about.getMall().getLatitude() + ", "
        + about.getMall().getLongitude()));

    about.findViewById(R.id.button2).performClick();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(dialog.isShowing());
    // button2 opens the special hours in an AlertDialog. ShadowAlertDialog returns the most
    // recently created dialog, and its message must contain the first special-hours description
    // followed by ": ".
    assertTrue(shadowOf(dialog).getMessage().toString().contains(
        about.getMall().getSpecialHours().get(0).getDescription() + ": "));
  }

  /** Taps the amenity's row in the list (below the header) and lets the list lay out again. */
  private static void tapAmenity(ExpandableListView list, int group) {
    // The group's packed position is converted to a flat list position, which also counts header
    // rows, so group 1 is not simply row 1.
    int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
    // A click with a null view still goes through the list's group click handling, which expands
    // or collapses the group.
    list.performItemClick(null, position, list.getItemIdAtPosition(position));
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void phoneAmenitiesListTheMallsAmenitiesWithIconsAndOpenToTheirDescription() throws Exception {
    useMall(101);
    AmenitiesActivity amenities = open(R.string.drawer_amentities, AmenitiesActivity.class);
    ExpandableListView list = (ExpandableListView) amenities.findViewById(R.id.amenities_expandable_list);
    // Mall 101 has four amenity groups.
    assertEquals(4, list.getExpandableListAdapter().getGroupCount());
    View row = withText(list, "Free Wi-Fi");
    assertNotNull(row);
    // withText returns the label itself, so the icon is looked up in the label's parent row.
    ImageView icon = (ImageView) ((ViewGroup) row.getParent()).findViewById(R.id.image_view_amenity);
    Await.until(() -> icon.getDrawable() instanceof BitmapDrawable);

    tapAmenity(list, 1);
    assertTrue(list.isGroupExpanded(1));
    // Expanding group 1 adds its description as a child row, which is then found by its text.
    assertNotNull(withText(list, "Strollers can be rented at Guest Services."));
  }

  @Test
  @Config(qualifiers = TABLET)
  public void tabletAmenitiesKeepOneOpen() throws Exception {
    useMall(101);
    AmenitiesActivity amenities = open(R.string.drawer_amentities, AmenitiesActivity.class);
    ExpandableListView list = (ExpandableListView) amenities.findViewById(R.id.amenities_expandable_list);
    tapAmenity(list, 0);
    assertNotNull(withText(list, "Wireless internet throughout the common areas."));
    tapAmenity(list, 3);
    // On the tablet, opening group 3 collapses group 0, so the earlier group no longer shows.
    assertFalse(list.isGroupExpanded(0));
    assertTrue(list.isGroupExpanded(3));
    assertNotNull(withText(list, "Charging stations stand by the north entrance."));
  }

  @Test
  public void mallMapLoadsTheMallsEmbeddedMap() throws Exception {
    useMall(102);
    MallMapActivity map = open(R.string.drawer_mall_map, MallMapActivity.class);
    // The map page URL ends with the current mall's id, which is 102 here.
    assertEquals("http://localhost:8089/web/mallmap/102", shadowOf((WebView) map.findViewById(R.id.web_engine)).getLastLoadedUrl());
  }
}
