/*
 * Robolectric tests that drive the mall sign-up form and the screens its links open. Most tests
 * get the form through openForm: they tap the drawer entry on AppDetailsActivity, build
 * SubscribeActivity from the intent that tap starts, and wait until the stub server's malls fill
 * the spinner. Then they fill the fields, tap the sign-up button and check which intent was
 * started and which requests StubServer recorded. Each nextStarted call takes one intent off the
 * application's queue of started activities. Tests compare request counts taken before and after,
 * or filter requests by field values, rather than expecting an empty log.
 */
package com.norvino.ui;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Mall Insider sign-up (issue 11): the form, its checks, the server's answer, its links; Contact. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeTest {

  private static final String TABLET = "sw800dp-w1280dp-h800dp-land";

  @Before
  public void setUp() {
    Await.server();
  }

  // ----- helpers, also used by the issue-12 tests

  static Intent nextStarted() {
    // Robolectric removes the intent it returns from the queue, or gives null when nothing was
    // started, so every call sees a different intent.
    return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
  }

  static Intent awaitStarted() {
    // The one-slot array lets the lambda store what it pulled, so the intent that ends the wait is
    // kept rather than lost to a second pull.
    final Intent[] next = new Intent[1];
    Await.until(() -> (next[0] = nextStarted()) != null);
    return next[0];
  }

  /** Makes a mall of stubs/server/data/malls.json the current mall, as picking it would. */
  static Mall useMall(int mallId) throws Exception {
    // The path is resolved against the working directory, and the file must hold an object with a
    // "malls" array whose entries have a numeric mallId.
    String text = new String(Files.readAllBytes(Paths.get("stubs/server/data/malls.json")), StandardCharsets.UTF_8);
    for (JsonElement e : JsonParser.parseString(text).getAsJsonObject().getAsJsonArray("malls")) {
      if (e.getAsJsonObject().get("mallId").getAsInt() == mallId) {
        // Parses with the Gson built by NetUtil.createGson rather than a default Gson instance.
        Mall mall = NetUtil.createGson().fromJson(e, Mall.class);
        SimonApplication.getApp().setCurrentMall(mall);
        return mall;
      }
    }
    // Reached only when no entry has that mallId.
    throw new IllegalArgumentException("no mall " + mallId);
  }

  /** Taps the drawer entry with that text and returns the intent it starts. */
  static Intent fromDrawer(BaseActivity activity, int drawerText) {
    ListView drawer = (ListView) activity.findViewById(R.id.left_drawer_lv);
    // Falls back to the second drawer id when the first is missing from the layout; if neither
    // exists, getAdapter throws NullPointerException.
    if (drawer == null) drawer = (ListView) activity.findViewById(R.id.left_drawer);
    Adapter adapter = drawer.getAdapter();
    for (int i = 0; i < adapter.getCount(); i++) {
      // The adapter's items must be strings equal to the resource text, and the first match wins.
      if (activity.getString(drawerText).equals(adapter.getItem(i))) {
        // getView(i, null, drawer) builds a fresh row to pass as the clicked view.
        drawer.performItemClick(adapter.getView(i, null, drawer), i, adapter.getItemId(i));
        // Gives null if the tap started no activity.
        return nextStarted();
      }
    }
    throw new AssertionError("no drawer entry " + activity.getString(drawerText));
  }

  static View withText(View root, String text) {
    // Depth-first search; Button and EditText count because they extend TextView, and
    // contentEquals lets spanned text match a plain string exactly.
    if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
    if (root instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        View found = withText(((ViewGroup) root).getChildAt(i), text);
        if (found != null) return found;
      }
    }
    return null;
  }

  /** Taps the view with that text on the screen itself (not in the drawer). */
  static void click(android.app.Activity activity, String text) {
    View frame = activity.findViewById(R.id.activity_frame);
    // Searching only activity_frame keeps drawer rows with the same text out of reach; when no
    // view has the text, withText gives null and performClick throws NullPointerException.
    withText(frame != null ? frame : activity.getWindow().getDecorView(), text).performClick();
  }

  static String component(Intent intent) {
    return intent.getComponent().getClassName();
  }

  /** Taps the link (a clickable span) on that phrase of the text view. */
  static void tapLink(TextView view, String phrase) {
    Spanned text = (Spanned) view.getText();
    // Uses the first occurrence, and the match is case-sensitive, so "Contact Us" and "Contact us"
    // are different phrases.
    int at = text.toString().indexOf(phrase);
    ClickableSpan[] spans = text.getSpans(at, at + phrase.length(), ClickableSpan.class);
    // Fails, with the phrase as its message, unless exactly one clickable span overlaps the
    // phrase.
    assertEquals(phrase, 1, spans.length);
    // Calls the span's onClick directly instead of simulating a touch.
    spans[0].onClick(view);
  }

  private SubscribeActivity openForm() {
    AppDetailsActivity details = Robolectric.buildActivity(AppDetailsActivity.class).setup().get();
    Intent intent = fromDrawer(details, R.string.drawer_mall_insider);
    assertEquals(SubscribeActivity.class.getName(), component(intent));
    // Building from the drawer's intent passes its extras to the form.
    SubscribeActivity form = Robolectric.buildActivity(SubscribeActivity.class, intent).setup().get();
    Spinner malls = (Spinner) form.findViewById(R.id.preferred_mall_spinner);
    // Position 0 holds the placeholder entry, so a count above 1 means at least one real mall has
    // loaded.
    Await.until(() -> malls.getAdapter().getCount() > 1);
    return form;
  }

  private static void fill(SubscribeActivity form, String first, String last, String email, String mobile, int mall) {
    ((EditText) form.findViewById(R.id.first_name_edit_text)).setText(first);
    ((EditText) form.findViewById(R.id.last_name_edit_text)).setText(last);
    ((EditText) form.findViewById(R.id.email_address_edit_text)).setText(email);
    ((EditText) form.findViewById(R.id.mobile_phone_edit_text)).setText(mobile);
    // A negative mall leaves the spinner as it is, so a preselected current mall stays chosen.
    if (mall >= 0) ((Spinner) form.findViewById(R.id.preferred_mall_spinner)).setSelection(mall);
  }

  // ----- jobs

  @Test
  public void signUpFromTheDrawerOpensTheSuccessScreenWhoseHomeOpensTheMall() {
    SubscribeActivity form = openForm();
    Spinner malls = (Spinner) form.findViewById(R.id.preferred_mall_spinner);
    assertEquals("Pick your preferred mall", ((Mall) malls.getAdapter().getItem(0)).getMallName());
    // No real mall is preselected when no current mall is set; the selected item's id is -1.
    assertEquals(-1L, malls.getSelectedItemId());
    // Seven entries: the placeholder plus six malls, none of them of type OutletCenter.
    assertEquals(7, malls.getAdapter().getCount());
    for (int i = 1; i < malls.getAdapter().getCount(); i++) {
      assertFalse("OutletCenter".equals(((Mall) malls.getAdapter().getItem(i)).getPropertyType()));
    }

    fill(form, "Ann", "Lee", "ann.lee@example.com", "(317) 555-0199", 1);
    // Each click toggles the terms check, so one click here accepts the terms.
    form.findViewById(R.id.accept_terms_check).performClick();
    click(form, "SIGN UP");

    Intent success = awaitStarted();
    assertEquals(SubscribeSuccessActivity.class.getName(), component(success));
    // Position 1 was selected in fill, so that mall's id must appear in the request.
    long mallId = ((Mall) malls.getAdapter().getItem(1)).getMallId();
    // Exactly one request may match; "(317) 555-0199" must arrive as digits only, 3175550199, and
    // the @ in the e-mail is URL-encoded as %40.
    assertEquals(1, StubServer.requests("/api/subscriber/add").stream().filter(r -> r.contains("email=ann.lee%40example.com")
        && r.contains("mobileNumber=3175550199") && r.contains("mallId=" + mallId) && r.contains("sourceType=Android")).count());

    SubscribeSuccessActivity done = Robolectric.buildActivity(SubscribeSuccessActivity.class, success).setup().get();
    click(done, "BACK TO THE MALL");
    assertEquals(MallMainActivity.class.getName(), component(nextStarted()));
  }

  private static boolean red(View v) {
    // A spinner shows its choice in child 0, so that view's text colour tells whether the spinner
    // is marked.
    TextView text = (TextView) (v instanceof Spinner ? ((Spinner) v).getChildAt(0) : v);
    return text.getCurrentTextColor() == v.getResources().getColor(R.color.red);
  }

  @Test
  public void eachBadFieldStopsTheRequestAndIsMarked() {
    SubscribeActivity form = openForm();
    // The terms text view is marked when the terms are not accepted.
    int[] fields = {R.id.first_name_edit_text, R.id.last_name_edit_text, R.id.email_address_edit_text,
        R.id.mobile_phone_edit_text, R.id.preferred_mall_spinner, R.id.accept_terms_textview};
    // Each row breaks one field: a first name of a single space, an empty last name, an e-mail
    // whose domain has no dot, a mobile of seven digits, the placeholder mall, and unaccepted
    // terms. An empty mobile passes in the other rows.
    Object[][] cases = {  // the field marked; first, last, e-mail, mobile, mall position, terms accepted
        {R.id.first_name_edit_text, " ", "Lee", "ann@example.com", "", 1, true},
        {R.id.last_name_edit_text, "Ann", "", "ann@example.com", "", 1, true},
        {R.id.email_address_edit_text, "Ann", "Lee", "ann@example", "", 1, true},
        {R.id.mobile_phone_edit_text, "Ann", "Lee", "ann@example.com", "555-0199", 1, true},
        {R.id.preferred_mall_spinner, "Ann", "Lee", "ann@example.com", "", 0, true},
        {R.id.accept_terms_textview, "Ann", "Lee", "ann@example.com", "", 1, false}};
    int sent = StubServer.requests("/api/subscriber/add").size();
    for (Object[] c : cases) {
      // The same form is reused, so each row overwrites every value the previous row set.
      fill(form, (String) c[1], (String) c[2], (String) c[3], (String) c[4], (Integer) c[5]);
      View check = form.findViewById(R.id.accept_terms_check);
      // Clicks only when the check's selected state differs from the wanted one, because a click
      // toggles it.
      if (check.isSelected() != (Boolean) c[6]) check.performClick();
      shadowOf(android.os.Looper.getMainLooper()).idle();  // the spinner shows its choice
      click(form, "SIGN UP");
      // Lets the main looper run what the sign-up tap queued before anything is checked.
      shadowOf(android.os.Looper.getMainLooper()).idle();

      for (int id : fields) {
        // Only the expected field may be red, so marks from the previous row must be cleared by
        // the new attempt.
        assertEquals(form.getResources().getResourceEntryName(id), id == (Integer) c[0], red(form.findViewById(id)));
      }
      assertEquals(View.GONE, form.findViewById(R.id.progressBar).getVisibility());
      assertNull(nextStarted());
    }
    // None of the six attempts may reach the server.
    assertEquals(sent, StubServer.requests("/api/subscriber/add").size());
  }

  @Test
  public void aRepeatedEmailIsRefusedReportedAndTheFormStays() {
    SubscribeActivity form = openForm();
    fill(form, "Bo", "Ray", "bo.ray@example.com", "", 2);
    form.findViewById(R.id.accept_terms_check).performClick();
    click(form, "SIGN UP");
    // The first sign-up succeeds and registers the e-mail.
    assertEquals(SubscribeSuccessActivity.class.getName(), component(awaitStarted()));

    // Submits the same values again from the form, which is still open.
    click(form, "SIGN UP");
    Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
    assertEquals("Sorry, the server refused the request while trying to Register.", ShadowToast.getTextOfLatestToast());
    assertNull(nextStarted());
    assertFalse(form.isFinishing());
    assertEquals(View.GONE, form.findViewById(R.id.progressBar).getVisibility());
    // The entered values must survive the refusal.
    assertEquals("bo.ray@example.com", ((EditText) form.findViewById(R.id.email_address_edit_text)).getText().toString());
  }

  @Test
  @Config(qualifiers = TABLET)
  public void tabletPicksTheCurrentMallAndSignsUp() throws Exception {
    useMall(104);
    SubscribeActivity form = openForm();
    // The spinner's item ids are mall ids, so 104 shows that the current mall was preselected.
    assertEquals(104L, ((Spinner) form.findViewById(R.id.preferred_mall_spinner)).getSelectedItemId());
    // -1 keeps that preselection, and a mobile given as ten plain digits is accepted.
    fill(form, "Cy", "Day", "cy.day@example.com", "3175550123", -1);
    form.findViewById(R.id.accept_terms_check).performClick();
    form.findViewById(R.id.submit_registration_button).performClick();
    assertEquals(SubscribeSuccessActivity.class.getName(), component(awaitStarted()));
    assertEquals(1, StubServer.requests("/api/subscriber/add").stream()
        .filter(r -> r.contains("email=cy.day%40example.com") && r.contains("mallId=104")).count());
  }

  /** Opens the screen the intent names and presses Back; returns what Back starts, if anything. */
  private static Intent back(Intent intent) {
    org.robolectric.android.controller.ActivityController<? extends BaseActivity> screen;
    try {
      @SuppressWarnings("unchecked")
      Class<? extends BaseActivity> type = (Class<? extends BaseActivity>) Class.forName(component(intent));
      screen = Robolectric.buildActivity(type, intent).setup();
    } catch (ClassNotFoundException e) {
      throw new AssertionError(e);
    }
    // The screen must start nothing on opening, so the intent read after Back comes from Back
    // alone.
    assertNull("nothing else is started", nextStarted());
    screen.get().onBackPressed();
    // Gives null when Back starts nothing.
    return nextStarted();
  }

  @Test
  @Config(qualifiers = TABLET)
  public void tabletLinksOpenTheirPagesAndBackReturnsToTheForm() {
    SubscribeActivity form = openForm();
    TextView terms = (TextView) form.findViewById(R.id.accept_terms_textview);
    // A null url means the screen gets no "url" extra and getStringExtra returns null.
    String[][] links = {  // phrase, screen, url
        {"Terms of Use", TermsofUseActivityWithMall.class.getName(), null},
        {"Privacy Policy", SimonWebView.class.getName(), "https://www.shopping-centers.example/legal/privacy?noframe=true"},
        {"withdraw your consent", SimonWebView.class.getName(), "https://www.shopping-centers.example/mall-insider/unsubscribe?noframe=true"},
        {"Contact Us", ContactActivity.class.getName(), null}};
    for (String[] link : links) {
      tapLink(terms, link[0]);
      Intent opened = nextStarted();
      assertEquals(link[1], component(opened));
      assertEquals(link[2], opened.getStringExtra("url"));
      // Back from each linked page must start the form again.
      assertEquals(SubscribeActivity.class.getName(), component(back(opened)));
    }
    tapLink((TextView) form.findViewById(R.id.program_rules_textview), "Terms of Use");
    assertEquals(TermsofUseActivityWithMall.class.getName(), component(nextStarted()));
    tapLink((TextView) form.findViewById(R.id.privacy_textview), "here");
    assertEquals(ContactActivity.class.getName(), component(nextStarted()));
  }

  @Test
  public void phoneLinksOpenContactAndThePrivacyPage() {
    SubscribeActivity form = openForm();
    // On phones the phrase is "Contact us"; on tablets the same link reads "Contact Us".
    tapLink((TextView) form.findViewById(R.id.accept_terms_textview), "Contact us");
    assertEquals(ContactActivity.class.getName(), component(nextStarted()));
    tapLink((TextView) form.findViewById(R.id.privacy_textview), "here");
    assertEquals(ContactActivity.class.getName(), component(nextStarted()));

    // On phones the privacy policy is a separate view tapped by its text, not a span.
    click(form, "PRIVACY POLICY");
    Intent privacy = nextStarted();
    SimonWebView page = Robolectric.buildActivity(SimonWebView.class, privacy).setup().get();
    assertEquals(form.getString(R.string.subscribe_privacy_url),
        shadowOf((android.webkit.WebView) page.findViewById(R.id.web_engine)).getLastLoadedUrl());
  }

  @Test
  public void theDrawersContactOpensTheContactPage() {
    AppDetailsActivity details = Robolectric.buildActivity(AppDetailsActivity.class).setup().get();
    Intent intent = fromDrawer(details, R.string.drawer_contact);
    ContactActivity contact = Robolectric.buildActivity(ContactActivity.class, intent).setup().get();
    // isShown needs the view and all its ancestors to be visible; a null result from withText
    // would throw here instead.
    assertTrue(withText(contact.getWindow().getDecorView(), contact.getString(R.string.contact_text)).isShown());
  }

  @Test
  public void aMobileNumberWithLettersIsMarkedAndNotSent() {
    SubscribeActivity form = openForm();
    int sent = StubServer.requests("/api/subscriber/add").size();
    fill(form, "Ann", "Lee", "ann@example.com", "(317) 555-01AB", 1);
    form.findViewById(R.id.accept_terms_check).performClick();
    shadowOf(android.os.Looper.getMainLooper()).idle();
    click(form, "SIGN UP");
    shadowOf(android.os.Looper.getMainLooper()).idle();
    assertTrue(red(form.findViewById(R.id.mobile_phone_edit_text)));
    assertNull(nextStarted());
    assertEquals(sent, StubServer.requests("/api/subscriber/add").size());
  }

  @Test
  public void signUpBeforeTheMallsHaveLoadedSendsNothing() {
    int sent = StubServer.requests("/api/subscriber/add").size();
    // Both ChangeMallTest.holdCache and the latch it returns come from ChangeMallTest, and
    // countDown in finally releases the latch even when an assertion fails.
    CountDownLatch hold = ChangeMallTest.holdCache();
    try {
      // Built without an intent, so the form opens directly and not from the drawer.
      SubscribeActivity form = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
      // Not even the placeholder is present while the malls are held back.
      assertEquals(0, ((Spinner) form.findViewById(R.id.preferred_mall_spinner)).getAdapter().getCount());
      // -1 because the spinner has nothing to select.
      fill(form, "Ann", "Lee", "ann@example.com", "", -1);
      form.findViewById(R.id.accept_terms_check).performClick();
      click(form, "SIGN UP");
      shadowOf(android.os.Looper.getMainLooper()).idle();
      assertNull(nextStarted());
      assertFalse(form.isFinishing());
    } finally {
      hold.countDown();
    }
    // Checked after the latch is released, so an attempt sent late would still be counted.
    assertEquals(sent, StubServer.requests("/api/subscriber/add").size());
  }
}
