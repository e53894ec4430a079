/*
 * Robolectric tests driven through the Screens helper. They check that the About tab shows the
 * company text. They also check that the banners on the mall chooser and finder screens open a
 * VIEW intent carrying the URL from resources.
 */
package com.bradeno;

import android.app.Activity;
import android.content.Intent;

import com.bradeno.app.simonmalls.AboutSimonActivity;
import com.bradeno.app.simonmalls.ChangeMallActivity;
import com.bradeno.app.simonmalls.FindActivity;
import com.norvino.app.simonmalls.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AboutSimonAndAdsTest {

  @Before
  public void setUp() {
    // Resets the shared test setup before each test.
    Screens.setUp();
  }

  @Test
  public void tabAboutShowsTheCompanyText() {
    Screens.press(Screens.home("101"), "About");
    AboutSimonActivity about = Screens.follow(AboutSimonActivity.class);
    assertTrue(Screens.shown(about, R.id.text_view_description).startsWith("Simon owns and runs shopping malls"));
  }

  @Test
  public void theChooserAndFinderBannersOpenTheirAdsInTheBrowser() {
    assertAd(ChangeMallActivity.class, "Ad: Win a Shopping Spree", R.string.AdShoppingSpreeURL);
    assertAd(FindActivity.class, "Ad: Gift Cards", R.string.AdAmexGiftcardURL);
  }

  /**
   * Starts the screen directly with an explicit intent and presses the banner by its label. It
   * then checks that the next intent is ACTION_VIEW with the resource's URL as its data, so the
   * test follows the resource value rather than a fixed link.
   */
  private static void assertAd(Class<? extends Activity> screen, String banner, int url) {
    Activity activity = Screens.start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    Screens.press(activity, banner);
    Intent ad = Screens.nextIntent();
    assertEquals(Intent.ACTION_VIEW, ad.getAction());
    assertEquals(activity.getString(url), ad.getDataString());
  }
}
