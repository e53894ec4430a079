/*
 * Opens the app's information screens under Robolectric and follows the intents they start: the
 * company pages, app details, the surveys, the VIP club and help. Most screens are reached from
 * the drawer of a fresh AppDetailsActivity through the SubscribeTest helpers. build() then turns
 * the started Intent into a running activity of the class that Intent names. Tests marked with the
 * tablet qualifier get the wide, landscape resources, and after the company pages and help they
 * also check that no further screen was started.
 */
package com.norvino.ui;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.norvino.Await;
import com.norvino.app.simonmalls.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.norvino.ui.SubscribeTest.click;
import static com.norvino.ui.SubscribeTest.component;
import static com.norvino.ui.SubscribeTest.fromDrawer;
import static com.norvino.ui.SubscribeTest.nextStarted;
import static com.norvino.ui.SubscribeTest.useMall;
import static com.norvino.ui.SubscribeTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The company pages, app details, feedback, VIP and help (issue 12). */
@RunWith(RobolectricTestRunner.class)
public class AppPagesTest {

  /**
   * Robolectric qualifiers: smallest width 800dp, a 1280 by 800dp window, landscape.
   */
  private static final String TABLET = "sw800dp-w1280dp-h800dp-land";

  @Before
  public void setUp() {
    Await.server();
  }

  /**
   * Built only to reach its drawer, or its HELP button.
   */
  private static AppDetailsActivity details() {
    return Robolectric.buildActivity(AppDetailsActivity.class).setup().get();
  }

  @SuppressWarnings("unchecked")
  private static <T extends android.app.Activity> T build(Intent intent) throws Exception {
    // The intent is passed to the new activity so the extras it carries reach that screen.
    return (T) Robolectric.buildActivity((Class<T>) Class.forName(component(intent)), intent).setup().get();
  }

  private static String loaded(android.app.Activity screen, int webView) {
    // Reads the last URL the shadowed WebView was asked to load, without any network.
    return shadowOf((WebView) screen.findViewById(webView)).getLastLoadedUrl();
  }

  @Test
  @Config(qualifiers = TABLET)
  public void aboutTheCompanyOpensItsPagesDialsAndGivesDirectionsWithoutAMall() throws Exception {
    AboutSimonActivity about = build(fromDrawer(details(), R.string.drawer_about_simon));
    // Each row gives the button text, the web view on the opened page and the string resource
    // holding its expected URL.
    Object[][] pages = {{"SHOPPERS", R.id.shoppers_webview, R.string.shoppers_url},
        {"BUSINESSES", R.id.businesses_webview, R.string.businesses_url},
        {"INVESTORS", R.id.investors_webview, R.string.investors_url},
        {"CAREERS", R.id.careers_webview, R.string.careers_url}};
    for (Object[] page : pages) {
      click(about, (String) page[0]);
      BaseActivity screen = build(nextStarted());
      assertEquals(about.getString((Integer) page[2]), loaded(screen, (Integer) page[1]));
      // Nothing else was started after the page, in particular no mall picker.
      assertNull("no mall picker over " + page[0], nextStarted());
    }

    click(about, "CALL HEADQUARTERS");
    Intent dial = nextStarted();
    assertEquals(Intent.ACTION_DIAL, dial.getAction());
    assertEquals("tel:317-555-0100", dial.getDataString());
    click(about, "DIRECTIONS TO HEADQUARTERS");
    Intent directions = nextStarted();
    assertEquals(Intent.ACTION_VIEW, directions.getAction());
    // Scheme and scheme-specific part are joined so the full address text can be compared.
    assertEquals("https://maps.google.com/maps?daddr=1 Company Plaza, Indianapolis, IN 46204",
        directions.getData().getScheme() + ":" + directions.getData().getSchemeSpecificPart());
  }

  @Test
  public void appDetailsShowTheVersionAndReturnFromAboutAndTerms() throws Exception {
    AppDetailsActivity details = build(fromDrawer(details(), R.string.drawer_app_details));
    assertEquals("Version 6.2.0",
        ((TextView) details.findViewById(R.id.app_details_content_build_version_textview)).getText().toString());

    for (String button : new String[] {"ABOUT SIMON", "TERMS OF USE"}) {
      click(details, button);
      BaseActivity page = build(nextStarted());
      // Going back from either page starts AppDetailsActivity, which nextStarted then shows.
      page.onBackPressed();
      assertEquals(AppDetailsActivity.class.getName(), component(nextStarted()));
    }
  }

  @Test
  public void theSurveyThanksAndClosesWhenDone() throws Exception {
    AppFeedbackActivity feedback = build(fromDrawer(details(), R.string.drawer_app_feedback));
    // The survey screen shows the app's own collector hash.
    assertTrue(withText(feedback.getWindow().getDecorView(), "Survey X7LTXQW").isShown());
    click(feedback, "Submit");
    // Submitting shows the thanks toast and closes the screen.
    assertEquals(feedback.getString(R.string.thanks_prompt), ShadowToast.getTextOfLatestToast());
    assertTrue(feedback.isFinishing());
  }

  @Test
  public void theStandaloneSurveyTakesItsHashAndReportsAFailure() {
    // The hash given under COLLECTOR_HASH is the one the survey shows.
    Intent intent = new Intent().putExtra(AppFeedbackFragActivity.COLLECTOR_HASH, "ABC123");
    AppFeedbackFragActivity survey = Robolectric.buildActivity(AppFeedbackFragActivity.class, intent).setup().get();
    assertTrue(withText(survey.getWindow().getDecorView(), "Survey ABC123").isShown());
    click(survey, "Submit");
    assertEquals(survey.getString(R.string.thanks_prompt), ShadowToast.getTextOfLatestToast());
    assertTrue(survey.isFinishing());

    // Without a hash, submitting gives the error toast, yet the screen still closes.
    AppFeedbackFragActivity noHash = Robolectric.buildActivity(AppFeedbackFragActivity.class).setup().get();
    click(noHash, "Submit");
    assertEquals(noHash.getString(R.string.error_prompt), ShadowToast.getTextOfLatestToast());
    assertTrue(noHash.isFinishing());
  }

  @Test
  public void theVipClubOpensTheVipPage() throws Exception {
    // Mall 103 is chosen first, and its VIP page is the one expected below.
    useMall(103);
    // Opening the VIP club starts a view intent for its web page.
    build(fromDrawer(details(), R.string.drawer_vip_club));
    Intent page = nextStarted();
    assertEquals(Intent.ACTION_VIEW, page.getAction());
    assertEquals("https://www.outletcenters.example/vip", page.getDataString());
  }

  @Test
  @Config(qualifiers = TABLET)
  public void helpShowsWithoutAMallAndATouchClosesIt() throws Exception {
    AppDetailsActivity details = details();
    click(details, "HELP");
    HelpActivity help = build(nextStarted());
    assertNull("no mall picker", nextStarted());
    assertTrue(help.findViewById(R.id.help).isShown());
    assertFalse(help.isFinishing());

    // A down event at (10, 10) is enough. Idling the looper lets the screen handle it and finish.
    long now = SystemClock.uptimeMillis();
    help.findViewById(R.id.help).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(help.isFinishing());
  }

  @Test
  public void theSurveyOpenedWithShowLoadsTheAppsSurvey() throws Exception {
    // show() is given a screen to start from and opens the survey with the app's hash.
    AppFeedbackFragActivity.show(ContentTest.opener());
    AppFeedbackFragActivity survey = build(nextStarted());
    assertTrue(withText(survey.getWindow().getDecorView(), "Survey X7LTXQW").isShown());
  }

  @Test
  public void theVipClubLeavesNoBlankScreenBehind() throws Exception {
    useMall(103);
    VipActivity vip = build(fromDrawer(details(), R.string.drawer_vip_club));
    // The VIP screen finishes itself once it has handed off to the web page.
    assertTrue(vip.isFinishing());
  }
}
