/*
 * Checks the registration form for mall 101 against the stub server. form fills in the name and
 * e-mail and checks the privacy box, which the submit button waits for. The first test picks the
 * preferred mall by name and sends a mobile number, then checks the request the server received.
 * The second checks that the server's reason for a bad e-mail is shown, and that the form stays
 * open.
 */
package com.bradeno;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.bradeno.app.simonmalls.FindMallByNameActivity;
import com.bradeno.app.simonmalls.RegisterActivity;
import com.norvino.app.simonmalls.R;
import com.norvino.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

  @Before
  public void setUp() {
    Screens.setUp();
  }

  private static RegisterActivity form(String email) {
    Screens.press(Screens.home("101"), "Register");
    RegisterActivity register = Screens.follow(RegisterActivity.class);
    // The preferred mall starts as the mall whose home opened the form.
    assertEquals("Riverbend Fashion Mall", Screens.text(register, R.id.text_view_preferred_mall));
    set(register, R.id.edit_text_first_name, "Pat");
    set(register, R.id.edit_text_last_name, "Lee");
    set(register, R.id.edit_text_email_address, email);
    // Submit stays disabled until the privacy box is checked.
    assertFalse(register.findViewById(R.id.button_register_submit).isEnabled());
    Screens.click(register, R.id.checkBox_privacy);
    return register;
  }

  private static void set(Activity activity, int id, String text) {
    ((EditText) activity.findViewById(id)).setText(text);
  }

  @Test
  public void aRegistrationWithAMobileAndAPreferredMallChosenByNameSucceeds() {
    RegisterActivity register = form("");
    Screens.click(register, R.id.text_view_preferred_mall);
    Intent pick = Screens.nextIntent();
    // The chooser is started from the very intent the form sent, so its result can be matched to
    // that request.
    FindMallByNameActivity byName = Screens.start(FindMallByNameActivity.class, pick);
    Screens.rows(byName, R.id.mallListView);
    set(byName, R.id.filterEditText, "pine");
    // Row 1 of the list filtered by "pine" is Pinecrest Mall, as the checked name shows.
    Screens.tapRow(byName, R.id.mallListView, 1);
    assertTrue(byName.isFinishing());
    // Robolectric does not return results by itself, so the chooser's result is handed to the
    // form.
    shadowOf(register).receiveResult(pick, shadowOf(byName).getResultCode(), shadowOf(byName).getResultIntent());
    assertEquals("Pinecrest Mall", Screens.text(register, R.id.text_view_preferred_mall));

    set(register, R.id.edit_text_mobile_area_code, "317");
    set(register, R.id.edit_text_mobile_prefix, "555");
    set(register, R.id.edit_text_mobile_number, "0100");
    Screens.click(register, R.id.checkBox_optin);
    Screens.click(register, R.id.button_register_submit);
    AlertDialog done = Screens.dialog();
    assertEquals("Success", shadowOf(done).getMessage().toString());
    List<String> sent = StubServer.requests("/xml/register");
    // The three mobile fields are joined as 3175550100, id is Pinecrest's 104, and the checked
    // opt-in box sends optin=1.
    assertEquals("/xml/register?email=&id=104&first_name=Pat&last_name=Lee&mobile=3175550100&optin=1", sent.get(sent.size() - 1));
    done.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
    // Runs the queued main-thread work, so the form's finish takes effect.
    ShadowLooper.idleMainLooper();
    assertTrue(register.isFinishing());
  }

  @Test
  public void aBadEmailShowsTheServersReason() {
    // An address without a domain, which the stub server rejects with a reason.
    RegisterActivity register = form("pat.lee");
    Screens.click(register, R.id.button_register_submit);
    assertEquals("Reason: Invalid e-mail address", shadowOf(Screens.dialog()).getMessage().toString());
    assertFalse(register.isFinishing());
  }
}
