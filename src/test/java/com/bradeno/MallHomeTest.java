/*
 * Checks mall 101's home: its name, and the intent each button sends. Each list button opens
 * MallDetailsActivity with a show_view code and the mall; Mall Hours and About open their own
 * screens. An outlet center, mall 103, sends no home of its own and goes straight to About.
 */
package com.bradeno;

import android.content.Intent;

import com.bradeno.app.simonmalls.AboutMallActivity;
import com.bradeno.app.simonmalls.HoursActivity;
import com.bradeno.app.simonmalls.MallDetailsActivity;
import com.bradeno.app.simonmalls.SimonMallsActivity;
import com.bradeno.app.simonmalls.bo.Mall;
import com.norvino.app.simonmalls.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MallHomeTest {

  @Before
  public void setUp() {
    Screens.setUp();
  }

  @Test
  public void theHomeShowsTheMallAndItsButtonsOpenTheirScreens() {
    SimonMallsActivity home = Screens.home("101");
    assertEquals("Riverbend Fashion Mall", Screens.text(home, R.id.text_view_mall_name));

    // Each pair is a button label and the show_view extra it must send.
    String[][] lists = {{"Deals", "DEAL"}, {"Events", "EVENT"}, {"Stores", "STORE"}, {"Dining", "DINING"}, {"Entertainment", "ENTERTAINMENT"}};
    for (String[] button : lists) {
      Screens.press(home, button[0]);
      Intent next = Screens.nextIntent();
      assertEquals(MallDetailsActivity.class.getName(), next.getComponent().getClassName());
      assertEquals(button[1], next.getStringExtra("show_view"));
      // The area code shows the full mall object, not only its id, reaches the next screen.
      assertEquals("317", ((Mall) next.getSerializableExtra("mall")).areaCode);
    }
    Screens.press(home, "Mall Hours");
    Intent hours = Screens.nextIntent();
    assertEquals(HoursActivity.class.getName(), hours.getComponent().getClassName());
    // The Hours screen receives the "mall" type.
    assertEquals("mall", hours.getStringExtra("type"));
    Screens.press(home, "About the Mall");
    assertEquals(AboutMallActivity.class.getName(), Screens.nextIntent().getComponent().getClassName());
  }

  @Test
  public void anOutletCenterHasNoHomeAndOpensAboutTheMall() {
    // startHome, not home, because this home never shows the mall's location and home would wait
    // forever.
    SimonMallsActivity home = Screens.startHome("103");
    Intent next = Screens.nextIntent();
    assertEquals(AboutMallActivity.class.getName(), next.getComponent().getClassName());
    assertEquals("Harbor Point Outlets", ((Mall) next.getSerializableExtra("mall")).mallDisplayName);
    // The home finishes itself after handing over to About.
    assertTrue(home.isFinishing());
  }
}
