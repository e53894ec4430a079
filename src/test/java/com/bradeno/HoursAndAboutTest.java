/*
 * Checks the Mall Hours screen and the About the Mall screen for mall 101 as served by the stub
 * server. The about helper opens About from the home and waits for the recommend count, which
 * shows that the mall's data has arrived. Images and guest-service icons load later, so the tests
 * poll view state with Await. The last test passes a mall with an extra guest service into the
 * intent and checks that it is listed and that the loading dialog closes.
 */
package com.bradeno;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bradeno.app.simonmalls.AboutMallActivity;
import com.bradeno.app.simonmalls.HoursActivity;
import com.bradeno.app.simonmalls.bo.GuestService;
import com.bradeno.app.simonmalls.bo.Mall;
import com.norvino.Await;
import com.norvino.app.simonmalls.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HoursAndAboutTest {

  @Before
  public void setUp() {
    Screens.setUp();
  }

  private static AboutMallActivity about() {
    Screens.press(Screens.home("101"), "About the Mall");
    AboutMallActivity about = Screens.follow(AboutMallActivity.class);
    // The recommend text appears once the mall's data has loaded.
    Screens.shown(about, R.id.text_view_recommend);
    return about;
  }

  /**
   * Gives 0 while no bitmap has been set, so an Await on the width keeps polling instead of
   * failing on a cast.
   */
  private static int width(ImageView view) {
    Drawable d = view.getDrawable();
    return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
  }

  @Test
  public void hoursListTheDayRangesAndTimes() {
    Screens.press(Screens.home("101"), "Mall Hours");
    HoursActivity hours = Screens.follow(HoursActivity.class);
    assertEquals("Regular Mall Hours", Screens.text(hours, R.id.text_view_title));
    // Each day range ends with a newline, including the last.
    assertEquals("Mon - Sat: 10:00 AM - 9:00 PM\nSun: 11:00 AM - 6:00 PM\n", Screens.text(hours, R.id.text_view_hours));
  }

  @Test
  public void aboutShowsPhotoAddressSocialLinksGiftCardsAndGuestServices() {
    AboutMallActivity about = about();
    LinearLayout services = (LinearLayout) about.findViewById(R.id.linear_layout_services);
    Await.until(() -> services.getChildCount() == 4);
    // allText joins the text of visible children with single spaces, so hidden views are left out.
    assertEquals("Free Wi-Fi Stroller Rental Gift Cards Electric Car Charging", Screens.allText(services));
    assertEquals("Riverbend Fashion Mall 8702 Keystone Crossing Indianapolis, IN 46240", Screens.allText(about.findViewById(R.id.linear_layout_address)));
    // The mall's photo (400 x 250) and its gift card (145 x 92) come from the stub server.
    Await.until(() -> width((ImageView) about.findViewById(R.id.image_view_mall)) == 400);
    LinearLayout cards = (LinearLayout) about.findViewById(R.id.linear_layout_giftcards);
    Await.until(() -> cards.getChildCount() == 1);
    assertEquals(145, width((ImageView) cards.getChildAt(0)));
    assertTrue(about.findViewById(R.id.image_view_twitter_icon).isShown());
    // The twitter icon shows and the foursquare one is hidden, so only links the mall has are
    // offered.
    assertFalse(about.findViewById(R.id.image_view_4square_icon).isShown());
    assertTrue("the mall sells gift cards", about.findViewById(R.id.linear_layout_giftcards_cell).isShown());

    about.findViewById(R.id.image_view_twitter_icon).performClick();
    assertEquals("http://twitter.com/riverbend-fashion-mall", Screens.nextIntent().getDataString());
  }

  @Test
  public void meTooCountsAndCallDirectionsAndEmailStartTheirIntents() {
    AboutMallActivity about = about();
    // Reads the count from its first word, as in the events test.
    int before = Integer.parseInt(Screens.text(about, R.id.text_view_recommend).split(" ")[0]);
    assertEquals((before + 1) + " people recommend this", Screens.changed(about, R.id.text_view_recommend, () -> Screens.press(about, "Me Too")));

    // The call button's label carries the mall's phone number, which becomes a tel: URI with
    // ACTION_CALL.
    Screens.press(about, "Call 317-555-0304");
    Intent call = Screens.nextIntent();
    assertEquals(Intent.ACTION_CALL, call.getAction());
    assertEquals("tel:317-555-0304", call.getDataString());
    Screens.press(about, "Maps and Directions");
    // Spaces are encoded as %20 and the comma is dropped, so "Indianapolis, IN" becomes
    // Indianapolis%20IN.
    assertEquals("http://maps.google.com/maps?daddr=Riverbend%20Fashion%20Mall%208702%20Keystone%20Crossing%20Indianapolis%20IN%2046240",
        Screens.nextIntent().getDataString());
    Screens.press(about, "Share by E-mail");
    Intent mail = Screens.nextIntent();
    assertEquals(Intent.ACTION_SEND, mail.getAction());
    assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("8702 Keystone Crossing"));
  }

  @Test
  public void aGuestServiceIconNamedWithoutADotStillLoadsAndTheScreenFreesItself() {
    Screens.press(Screens.home("101"), "About the Mall");
    // Takes the intent the home sends, so the mall object carries the server's data before it is
    // edited.
    Intent intent = Screens.nextIntent();
    Mall mall = (Mall) intent.getSerializableExtra("mall");
    GuestService lostAndFound = new GuestService();
    lostAndFound.typeDescription = "Lost and Found";
    // The icon file name has no extension, which the screen must still resolve.
    lostAndFound.iconFilename = "lost_and_found";
    lostAndFound.displayOptionCode = "CustomerService";
    mall.guestServices.add(0, lostAndFound);
    // Starts About directly with the edited mall, putting it back into the same intent.
    AboutMallActivity about = Screens.start(AboutMallActivity.class, intent.putExtra("mall", mall));
    LinearLayout services = (LinearLayout) about.findViewById(R.id.linear_layout_services);
    // Five services now, with the added one first.
    Await.until(() -> services.getChildCount() == 5);
    assertEquals("Lost and Found Free Wi-Fi Stroller Rental Gift Cards Electric Car Charging", Screens.allText(services));
    // The latest dialog is the screen's loading dialog; it must close once the loading ends.
    Await.until(() -> !ShadowDialog.getLatestDialog().isShowing());
  }
}
