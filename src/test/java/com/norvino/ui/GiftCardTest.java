/*
 * Runs the gift card balance flow against the stub server. The form is reached from the About
 * screen's drawer and waits until its token has loaded. It then takes the number, expiry and
 * security code, and CHECK BALANCE starts the balance screen. Back from that screen brings the
 * form to the front again, emptied for the next card. Other tests cover cards the server rejects,
 * a short field rejected on the device, the help screen, and where the request carries its
 * secrets.
 */
package com.norvino.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvino.Await;
import com.norvino.SimonApplication;
import com.norvino.app.simonmalls.R;
import com.norvino.network.NetUtil;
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
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Checking a gift card's balance, from the drawer entry "Check gift card". */
@RunWith(RobolectricTestRunner.class)
public class GiftCardTest {

  /**
   * Stub-server path of the balance request; its logged count shows whether a check reached the
   * server.
   */
  private static final String BALANCE = "/old/android/getgcbalance";

  @Before
  public void setUp() throws Exception {
    Await.server();
    // Mall 101 is parsed straight from the stub's JSON, so no mall request runs before each test.
    SimonApplication.getApp().setCurrentMall(NetUtil.createGson().fromJson(ShareTest.item("malls", "mallId", "101"), Mall.class));
  }

  private static Intent nextStarted() {
    return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
  }

  /** Opens About the mall, taps "Check gift card" in its drawer, and opens the form once its token came. */
  private static ActivityController<GiftCardActivity> fromTheDrawer(int drawerList) {
    // The About screen serves only as a host for the drawer.
    Activity about = Robolectric.buildActivity(AboutMallActivity.class).setup().get();
    ListView drawer = (ListView) about.findViewById(drawerList);
    String entry = about.getString(R.string.drawer_check_gift_card);
    int row = 0;
    while (!entry.equals(drawer.getAdapter().getItem(row))) row++;
    // Calls the ListView's item click handling directly, with no row view.
    drawer.performItemClick(null, row, row);
    Intent started = nextStarted();
    assertEquals(GiftCardActivity.class.getName(), started.getComponent().getClassName());
    ActivityController<GiftCardActivity> form = Robolectric.buildActivity(GiftCardActivity.class, started).setup();
    View progress = form.get().findViewById(R.id.progressBar);
    // The progress bar hides once the token has arrived; the form is used only after that.
    Await.until(() -> progress.getVisibility() == View.GONE);
    return form;
  }

  private static void press(Activity activity, String text) {
    ShareTest.button(activity.getWindow().getDecorView(), text).performClick();
    // Idles the main looper so work posted by the click runs before this returns.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Types into the three fields and taps check. */
  private static void check(Activity form, String number, String expiry, String cvv) {
    int[] ids = {R.id.card_number_edit_text, R.id.expire_edit_text, R.id.security_code_edit_text};
    String[] texts = {number, expiry, cvv};
    for (int i = 0; i < ids.length; i++) {
      EditText field = (EditText) form.findViewById(ids[i]);
      // Each field is focused before its text is set, in the order a user fills them.
      field.requestFocus();
      shadowOf(form).setCurrentFocus(field); // Robolectric's getCurrentFocus() only reports this
      field.setText(texts[i]);
    }
    press(form, "CHECK BALANCE");
  }

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  private static Intent awaitStarted() {
    Intent[] started = new Intent[1];
    // The one-slot array lets the lambda store the intent, since captured locals must be
    // effectively final.
    Await.until(() -> (started[0] = nextStarted()) != null);
    return started[0];
  }

  private static void assertShows(Activity balance, String amount, String number, String expiry, int logo) {
    // The date shown is the time of the check, so only its format is verified: two-digit month and
    // day, four-digit year, two-digit hour and minute, AM or PM.
    assertTrue(text(balance, R.id.gift_card_balance_date_value).matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d [AP]M"));
    assertEquals(amount, text(balance, R.id.gift_card_balance_remaining_value));
    assertEquals(number, text(balance, R.id.gift_card_balance_card_number_value));
    assertEquals(expiry, text(balance, R.id.gift_card_balance_expiration_date_value));
    ImageView cardLogo = (ImageView) balance.findViewById(R.id.gift_card_balance_card_logo);
    // The card-brand logo is identified by the drawable resource its background was created from.
    assertEquals(logo, shadowOf(cardLogo.getBackground()).getCreatedFromResId());
  }

  @Test
  public void aBalanceIsShownAndBackReturnsToAnEmptyFormForTheNextCard() {
    ActivityController<GiftCardActivity> form = fromTheDrawer(R.id.left_drawer);
    check(form.get(), "4111222233334444", "1230", "123");
    Intent started = awaitStarted();
    assertEquals(GiftCardBalanceActivity.class.getName(), started.getComponent().getClassName());
    // Pausing and stopping the form mirrors it going behind the balance screen.
    form.pause().stop();
    ActivityController<GiftCardBalanceActivity> balance = Robolectric.buildActivity(GiftCardBalanceActivity.class, started).setup();
    assertShows(balance.get(), "$42.50", "4111222233334444", "1230", R.drawable.visa_logo);

    // Back brings the form to the front again (REORDER_TO_FRONT), emptied.
    balance.get().onBackPressed();
    // Back records a start of the form rather than only finishing. That intent is delivered to the
    // existing form through newIntent and a restart.
    Intent back = nextStarted();
    assertEquals(GiftCardActivity.class.getName(), back.getComponent().getClassName());
    balance.pause().stop();
    form.newIntent(back).restart().start().resume();
    // Joining the three fields checks in one assert that all are empty.
    assertEquals("", text(form.get(), R.id.card_number_edit_text) + text(form.get(), R.id.expire_edit_text)
        + text(form.get(), R.id.security_code_edit_text));

    // The next card's balance is shown by the balance screen brought to the front in turn.
    check(form.get(), "371122223333444", "0629", "1234");
    // The second result reaches the existing balance screen through newIntent, so its amounts must
    // come from the new intent.
    balance.newIntent(awaitStarted()).restart().start().resume();
    assertShows(balance.get(), "$100.00", "371122223333444", "0629", R.drawable.amex_logo);
  }

  @Test
  public void aWrongCardOrCvvShowsTheServersMessageAndAShortFieldSendsNothing() {
    GiftCardActivity form = fromTheDrawer(R.id.left_drawer).get();
    String[][] wrong = {{"4111222233339999", "1230", "123"}, {"4111222233334444", "1230", "321"}};
    for (String[] card : wrong) {
      // Toasts are reset so the latest toast belongs to this attempt.
      ShadowToast.reset();
      check(form, card[0], card[1], card[2]);
      Await.until(() -> "The card number, expiration date or security code is not valid.".equals(ShadowToast.getTextOfLatestToast()));
      // No balance screen starts for a rejected card.
      assertNull(nextStarted());
    }

    int asked = StubServer.requests(BALANCE).size();
    // A three-digit expiry is too short and is rejected on the device.
    check(form, "4111222233334444", "123", "123");
    // Idling first lets any request the click posted begin, so an unchanged count proves none was
    // sent.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(asked, StubServer.requests(BALANCE).size());
    // The short field turns red instead.
    assertEquals(form.getResources().getColor(R.color.red), ((EditText) form.findViewById(R.id.expire_edit_text)).getCurrentTextColor());
  }

  @Test
  @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
  public void helpOpensFromTheFormAndItsBackButtonReturns() {
    // The tablet layout's drawer list has a different id.
    GiftCardActivity form = fromTheDrawer(R.id.left_drawer_lv).get();
    press(form, "WHERE ARE THESE NUMBERS?");
    Intent started = nextStarted();
    assertEquals(GiftCardHelpActivity.class.getName(), started.getComponent().getClassName());
    GiftCardHelpActivity help = Robolectric.buildActivity(GiftCardHelpActivity.class, started).setup().get();
    press(help, "BACK");
    // BACK on the help screen finishes it.
    assertTrue(help.isFinishing());
  }

  @Test
  public void theCredentialsAndTheCardTravelInTheBodyNotTheUrl() {
    // Counts are taken first so only this check's requests are compared.
    int logins = StubServer.requests("/old/AuthApi/login").size();
    int asked = StubServer.requests(BALANCE).size();
    GiftCardActivity form = fromTheDrawer(R.id.left_drawer).get();
    check(form, "4111222233334444", "1230", "123");
    assertEquals(GiftCardBalanceActivity.class.getName(), awaitStarted().getComponent().getClassName());
    // The stub server logs each request's path and query: the secrets are in neither.
    List<String> login = StubServer.requests("/old/AuthApi/login");
    List<String> balance = StubServer.requests(BALANCE);
    // Exactly one new request reaches each path, and each is logged as the bare path with no query
    // string.
    assertEquals(List.of("/old/AuthApi/login"), login.subList(logins, login.size()));
    assertEquals(List.of(BALANCE), balance.subList(asked, balance.size()));
  }
}
