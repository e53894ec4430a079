/*
 * Covers the first launch of SimonActivity under Robolectric: the terms-of-use prompt, the
 * acceptance kept in UserPrefs, and the hand-off to ChangeMallActivity, plus the mall list that
 * screen fills from the stub server. Prompt buttons are clicked on the shadowed AlertDialog and
 * the main looper is idled so their handlers run; the next screen is read from the application's
 * queue of started activities. Whether the prompt shows at all depends on the acceptance a test
 * stores before building the activity.
 */
package com.norvino.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.norvino.Await;
import com.norvino.app.simonmalls.R;
import com.norvino.network.json.Mall;
import com.norvino.util.UserPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: accepting the terms of use, and reaching the mall list. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

  @Before
  public void setUp() {
    // The mall list loads from the stub server, so it must be ready first.
    Await.server();
  }

  private static Intent nextStarted() {
    return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
  }

  /** After the terms are accepted the start first waits for a location fix. */
  private static Intent awaitNextStarted() {
    Intent[] next = new Intent[1];
    // A single read would find nothing here, since the wait for a fix ends after the click and the
    // idle have returned.
    Await.until(() -> (next[0] = nextStarted()) != null);
    return next[0];
  }

  @Test
  public void agreeStoresAcceptanceAndGoesOnToTheMallList() {
    SimonActivity activity = Robolectric.buildActivity(SimonActivity.class).setup().get();
    AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("APP TERMS OF USE", shadowOf(prompt).getTitle().toString());

    prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Lets whatever the click posted to the main looper run before acceptance is checked.
    shadowOf(Looper.getMainLooper()).idle();

    assertTrue(UserPrefs.areTermsAccepted(activity));
    // With no location fix the start gives up waiting and opens the mall list.
    assertEquals(ChangeMallActivity.class.getName(), awaitNextStarted().getComponent().getClassName());
    // The start screen must finish itself once it hands over to the mall list.
    assertTrue(activity.isFinishing());
  }

  @Test
  public void viewOpensTheTermsAndBackQuits() {
    ActivityController<SimonActivity> controller = Robolectric.buildActivity(SimonActivity.class).setup();
    AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
    // The negative button opens the terms screen, and pressing it must not store acceptance.
    prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(TermsofUseActivity.class.getName(), nextStarted().getComponent().getClassName());
    assertFalse(UserPrefs.areTermsAccepted(controller.get()));

    // Cancelling the prompt, as back does, must finish the start screen.
    prompt.cancel();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(controller.get().isFinishing());
  }

  @Test
  public void aSecondStartSkipsThePrompt() {
    UserPrefs.setTermsAccepted(RuntimeEnvironment.getApplication(), true);
    Robolectric.buildActivity(SimonActivity.class).setup();
    // With acceptance already stored no dialog is built at all, so the latest dialog is null.
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    // With no location fix the start gives up waiting and opens the mall list.
    Intent[] next = new Intent[1];
    Await.until(() -> (next[0] = nextStarted()) != null);
    assertEquals(ChangeMallActivity.class.getName(), next[0].getComponent().getClassName());
  }

  @Test
  @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
  public void tabletShowsThePromptInTheLayout() {
    SimonActivity activity = Robolectric.buildActivity(SimonActivity.class).setup().get();
    // On the tablet configuration the prompt is a view in the layout rather than an AlertDialog,
    // and it is agreed through onDialogAgree directly.
    View dialog = activity.findViewById(R.id.dialog);
    assertEquals(View.VISIBLE, dialog.getVisibility());
    assertNull(ShadowAlertDialog.getLatestAlertDialog());

    activity.onDialogAgree(dialog);
    assertTrue(UserPrefs.areTermsAccepted(activity));
    assertEquals(ChangeMallActivity.class.getName(), awaitNextStarted().getComponent().getClassName());
  }

  @Test
  public void theMallListShowsTheServersMallsAtoZUnderLetters() {
    ChangeMallActivity activity = Robolectric.buildActivity(ChangeMallActivity.class).setup().get();
    final StickyListHeadersListView list = (StickyListHeadersListView) activity.findViewById(R.id.findmall_list_view);
    // The adapter is filled only when the server answers, so the test polls until it has rows.
    Await.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

    StickyListHeadersAdapter adapter = list.getAdapter();
    String[] expected = {"Bayside Square", "Harbor Point Outlets", "Lakeview Town Center", "Maple Ridge Centre",
        "Pinecrest Mall", "Riverbend Fashion Mall", "Sunset Plaza"};
    assertEquals(expected.length, adapter.getCount());
    for (int i = 0; i < expected.length; i++) {
      assertEquals(expected[i], ((Mall) adapter.getItem(i)).getMallName());
    }
    StickyListHeadersAdapter headers = list.getAdapter();
    // Position 4 is Pinecrest Mall, the first name under P, so its header reads "P".
    assertEquals("P", ((TextView) headers.getHeaderView(4, null, list).findViewById(R.id.text_view_header)).getText().toString());
  }
}
