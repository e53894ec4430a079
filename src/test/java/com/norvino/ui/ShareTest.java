/*
 * Drives the share flow under Robolectric: a screen's share button starts ShareActivity, and each
 * of its four buttons starts an ACTION_SEND intent that the tests read back from the shadow
 * application's queue of started activities. setUp readies the stub server, makes mall 101 from
 * the stub data the current mall, and registers two fake share targets so the social buttons have
 * a package to point at. Expected texts are built from the stub data and from short links
 * requested from the stub server through ApiBitly. Every helper takes intents from that one shared
 * queue, one per call, so the order of clicks and reads matters.
 */
package com.norvino.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvino.Await;
import com.norvino.SimonApplication;
import com.norvino.app.simonmalls.R;
import com.norvino.network.ApiBitly;
import com.norvino.network.NetUtil;
import com.norvino.network.json.Content;
import com.norvino.network.json.Mall;
import com.norvino.network.json.Tenant;
import com.norvino.ui.util.ContentUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing a mall, a store, a deal, an event or a news item. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

  @Before
  public void setUp() throws Exception {
    // The stub server must be ready before anything reads from it, and the current mall must be
    // set before any screen is built, because every expected share text names that mall.
    Await.server();
    // item returns mall 101's JSON text, which the app's own Gson setup turns into a Mall.
    SimonApplication.getApp().setCurrentMall(NetUtil.createGson().fromJson(item("malls", "mallId", "101"), Mall.class));
    ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    // Each package gets a fake activity named pkg + ".Share" that accepts plain-text sends;
    // shareAll expects the first two buttons' intents to name exactly these packages.
    for (String pkg : new String[] {"com.facebook.katana", "com.twitter.android"}) {
      ComponentName app = new ComponentName(pkg, pkg + ".Share");
      pm.addActivityIfNotPresent(app);
      // CATEGORY_DEFAULT is added because startActivity matches implicit intents only against
      // filters in the default category.
      IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "text/plain");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      pm.addIntentFilterForActivity(app, filter);
    }
  }

  /** One item of a stub data file, e.g. the mall whose mallId is 101. */
  static String item(String file, String key, String value) throws Exception {
    String text = new String(Files.readAllBytes(new File("stubs/server/data/" + file + ".json").toPath()), "UTF-8");
    for (JsonElement e : JsonParser.parseString(text).getAsJsonObject().getAsJsonArray(file)) {
      // Returns the first element whose key, read as a string, equals value, serialised again with
      // toString; an element without the key makes get return null and the call throw.
      if (((JsonObject) e).get(key).getAsString().equals(value)) return e.toString();
    }
    // No match fails the test, with the value it looked for as the message.
    throw new AssertionError(value);
  }

  private static Intent nextStarted() {
    // Removes and returns one queued intent started through the application, or null when none is
    // queued.
    return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
  }

  /**
   * Depth-first search for the first Button whose text equals text exactly, case included; returns
   * null when nothing in the tree matches.
   */
  static Button button(View view, String text) {
    if (view instanceof Button && ((Button) view).getText().toString().equals(text)) return (Button) view;
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        Button found = button(((ViewGroup) view).getChildAt(i), text);
        if (found != null) return found;
      }
    }
    return null;
  }

  /** The short link the stub server gave for a long one (it gives the same one again). */
  private static String shortLink(String longUrl) {
    // Makes a real request from the test thread and unwraps data.url, so the stub server must be
    // listening when it is called.
    return new ApiBitly(RuntimeEnvironment.getApplication()).getShortenedUrl(longUrl).getData().getUrl();
  }

  /**
   * Opens the share screen from the intent the screen started, checks its four labels and presses
   * them: Facebook, Twitter, e-mail and text; returns the texts sent.
   */
  private static List<String> shareAll(Intent started, String kind) {
    // Builds a new ShareActivity from the intent and takes it through its whole setup before the
    // buttons are read.
    return shareAll(Robolectric.buildActivity(ShareActivity.class, started).setup(), started, kind);
  }

  private static List<String> shareAll(ActivityController<ShareActivity> screen, Intent started, String kind) {
    // The intent passed in must be the one that opens ShareActivity, so a click that started some
    // other screen fails here.
    assertEquals(ShareActivity.class.getName(), started.getComponent().getClassName());
    ShareActivity share = screen.get();
    // ids, labels and targets are parallel arrays indexed by button: 0 and 1 the two social apps,
    // 2 e-mail, 3 text message.
    int[] ids = {R.id.share_facebook_button, R.id.share_twitter_button, R.id.share_email_button, R.id.share_text_button};
    // %s takes kind, so a kind of "MALL" expects "SHARE MALL ON FACEBOOK" on the first button.
    String[] labels = {"SHARE %s ON FACEBOOK", "SHARE %s ON TWITTER", "SHARE %s BY EMAIL", "SHARE %s BY TEXT MESSAGE"};
    // null means the intent must carry no explicit component; the check below treats a missing
    // component as null.
    String[] targets = {"com.facebook.katana", "com.twitter.android", null, null};
    List<String> sent = new ArrayList<>();
    for (int i = 0; i < ids.length; i++) {
      Button b = (Button) share.findViewById(ids[i]);
      assertEquals(String.format(labels[i], kind), b.getText().toString());
      b.performClick();
      // The intent is awaited rather than read straight off the queue, since the click returns
      // before the share is started.
      Intent send = shared();
      assertEquals(Intent.ACTION_SEND, send.getAction());
      // Only index 2, the e-mail button, must send message/rfc822; all the others send text/plain.
      assertEquals(i == 2 ? "message/rfc822" : "text/plain", send.getType());
      assertEquals(targets[i], send.getComponent() == null ? null : send.getComponent().getPackageName());
      // Results keep button order, which assertSent relies on.
      sent.add(send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
    }
    return sent;
  }

  /** The share a button starts once its message is built (off the main thread). */
  private static Intent shared() {
    Intent[] send = new Intent[1];
    // The one-element array lets the lambda keep the intent it polls; Await.until repeats the poll
    // until it gets a non-null intent.
    Await.until(() -> (send[0] = nextStarted()) != null);
    return send[0];
  }

  private static void assertSent(List<String> sent, String message, String email) {
    // Expects the same message from the Facebook, Twitter and text buttons, and a separate body
    // only from e-mail at index 2.
    assertEquals(Arrays.asList(message, message, email, message), sent);
  }

  private static final String MALL = "Riverbend Fashion Mall";
  /**
   * Address block the e-mail bodies put between the item and the link, ending in a blank line.
   */
  private static final String MALL_ADDRESS = MALL + "\n8702 Keystone Crossing\nIndianapolis, IN 46240\n\n";
  /**
   * Base of the long links; port 8089 is the stub server, and the short links point there too.
   */
  private static final String WEB = "http://localhost:8089/web/";

  @Test
  public void aMallIsSharedFromAboutTheMallWithItsShortLink() {
    Activity about = Robolectric.buildActivity(AboutMallActivity.class).setup().get();
    button(about.getWindow().getDecorView(), "SHARE THIS MALL").performClick();
    String link = shortLink(WEB + "riverbend-fashion-mall");
    // Proves the shortener really answered: a long link would fail this prefix, so the test cannot
    // pass with both sides falling back to it.
    assertTrue(link.startsWith("http://localhost:8089/s/"));
    assertSent(shareAll(nextStarted(), "MALL"), "Check out " + MALL + ": " + link,
        "I thought you would like this mall:\n\n" + MALL_ADDRESS + link);
  }

  @Test
  public void aStoreIsSharedFromItsDetails() throws Exception {
    Tenant tenant = NetUtil.createGson().fromJson(item("tenants", "brandId", "501"), Tenant.class);
    // started() supplies the intent TenantDetailsActivity.show itself would start, so the screen
    // gets its extras the way the app sets them.
    Activity details = Robolectric.buildActivity(TenantDetailsActivity.class, started(from -> TenantDetailsActivity.show(from, tenant))).setup().get();
    button(details.getWindow().getDecorView(), "SHARE THIS STORE").performClick();
    // 101 is the mall id and 10101 the store's location id.
    String link = shortLink(WEB + "mall/101/store/10101");
    assertSent(shareAll(nextStarted(), "STORE"), "Check out Bookworm Books at " + MALL + ": " + link,
        "I thought you would like this store:\n\nBookworm Books\n" + MALL_ADDRESS + link);
  }

  @Test
  public void aDealAnEventAndANewsItemAreSharedFromTheirDetails() throws Exception {
    // Each row holds the content itemId, the ContentType name, the label word, the e-mail noun,
    // the path segment with its location id, and the message up to the store name.
    String[][] cases = {
        {"deal-9001", "DEALS", "DEAL", "deal", "deals/10101/", "Deal: 20% Off All Hardcovers at Bookworm Books"},
        {"event-9009", "EVENTS", "EVENT", "event", "events/10101/", "Event: Story Time at Bookworm at Bookworm Books"},
        {"news-9007", "NEWS", "NEWS", "news", "news/10107/", "News: New Store: Galaxy Arcade Now Open at Galaxy Arcade"}};
    // The share screen stays in the task (e.g. left through the drawer), so later shares bring it
    // to the front with a new intent.
    ActivityController<ShareActivity> share = null;
    for (String[] c : cases) {
      Content content = NetUtil.createGson().fromJson(item("content", "itemId", c[0]), Content.class);
      Activity details = Robolectric.buildActivity(ContentDetailsActivity.class, started(from ->
          ContentDetailsActivity.show(from, content, ContentActivity.ContentType.valueOf(c[1])))).setup().get();
      details.findViewById(R.id.share_content_button).performClick();
      // Text shares link the item by its source id, e-mail by its item id (as the code builds them).
      String path = WEB + "riverbend-fashion-mall/" + c[4];
      // The store line of the e-mail body comes from the same ContentUtil helper the app has, so
      // it follows the stub item's locations.
      String store = ContentUtil.getLocationNameFromContent(content);
      Intent started = nextStarted();
      // The first case builds the share screen; later cases call newIntent on the same controller,
      // so shareAll reads the buttons of an activity whose intent was replaced.
      share = share == null ? Robolectric.buildActivity(ShareActivity.class, started).setup() : share.newIntent(started);
      // c[5] ends with the store name and the mall follows after a comma, e.g. "Deal: 20% Off All
      // Hardcovers at Bookworm Books, Riverbend Fashion Mall: " plus the short link.
      assertSent(shareAll(share, started, c[2]), c[5] + ", " + MALL + ": " + shortLink(path + content.getSourceId()),
          "I thought you would like this " + c[3] + ":\n\n" + store + "\n" + MALL_ADDRESS + shortLink(path + c[0]));
    }
  }

  @Test
  @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
  public void whenShorteningFailsTheLongLinkIsShared() {
    Activity about = Robolectric.buildActivity(AboutMallActivity.class).setup().get();
    button(about.getWindow().getDecorView(), "SHARE").performClick();
    // The share screen's intent is taken before the server stops, so only the shortening inside
    // shareAll meets the stopped server.
    Intent started = nextStarted();
    // The shortener cannot be reached: the stub server stops listening until the test ends.
    HttpServer server = (HttpServer) System.getProperties().remove("com.norvino.stubserver.running");
    // stop(0) closes the server at once, giving open exchanges no time to finish.
    server.stop(0);
    // On a device an exception left on a background thread ends the app.
    List<Throwable> uncaught = new ArrayList<>();
    Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
    // Swaps in a handler that records background exceptions so they can be asserted absent below;
    // the old handler is kept for restoring.
    Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
    try {
      // With no short link, both the message and the e-mail body carry the long link itself.
      String link = WEB + "riverbend-fashion-mall";
      assertSent(shareAll(started, "MALL"), "Check out " + MALL + ": " + link,
          "I thought you would like this mall:\n\n" + MALL_ADDRESS + link);
      assertEquals(new ArrayList<Throwable>(), uncaught);
    } finally {
      Thread.setDefaultUncaughtExceptionHandler(handler);
      // The running server was stopped and its system property removed, so Await.server runs again
      // for the tests that follow.
      Await.server();
    }
  }

  /** The intent that a screen's own show method starts from another screen. */
  private static Intent started(java.util.function.Consumer<Activity> show) {
    // A bare Activity acts as the caller; show starts the screen, and the intent it started is
    // taken off the queue and returned.
    show.accept(Robolectric.buildActivity(Activity.class).setup().get());
    return nextStarted();
  }

  @Test
  public void aShareButtonLeavesTheScreenFreeWhileTheLinkIsShortened() {
    Activity about = Robolectric.buildActivity(AboutMallActivity.class).setup().get();
    button(about.getWindow().getDecorView(), "SHARE THIS MALL").performClick();
    ShareActivity share = Robolectric.buildActivity(ShareActivity.class, nextStarted()).setup().get();
    share.findViewById(R.id.share_text_button).performClick();
    // The click returns before the shortener answers; the share follows on the main looper.
    assertEquals(null, nextStarted());
    // shared() waits for the intent that comes later; the expected short link is fetched from the
    // stub server only after that.
    assertEquals("Check out " + MALL + ": " + shortLink(WEB + "riverbend-fashion-mall"),
        shared().getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
  }

  @Test
  public void anEventWithoutAStoreLocationIsSharedAsTheMalls() throws Exception {
    // Takes event-9009 as an editable JSON tree and empties its locations array, giving an event
    // tied to no store.
    JsonObject event = JsonParser.parseString(item("content", "itemId", "event-9009")).getAsJsonObject();
    event.add("locations", new JsonArray());
    // Goes straight to ShareActivity with the event's JSON, with no details screen in between.
    Intent started = started(from -> ShareActivity.showShareContentEvent(from, event.toString()));
    // With no location the path has 0 where the location id stood, e.g. events/0/7009 for the text
    // link, where 7009 is the source id the text link uses.
    String path = WEB + "riverbend-fashion-mall/events/0/";
    // The message ends with the mall's name where a store would be, and the e-mail body has no
    // store line before the address.
    assertSent(shareAll(started, "EVENT"), "Event: Story Time at Bookworm at " + MALL + ": " + shortLink(path + "7009"),
        "I thought you would like this event:\n\n" + MALL_ADDRESS + shortLink(path + "event-9009"));
  }
}
