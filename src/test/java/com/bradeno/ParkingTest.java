package com.bradeno;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import com.bradeno.app.simonmalls.ParkingActivity;
import com.bradeno.app.simonmalls.ParkingHelpActivity;
import com.bradeno.app.simonmalls.ParkingMapActivity;
import com.bradeno.app.simonmalls.PictureViewerActivity;
import com.bradeno.app.simonmalls.TextEditActivity;
import com.norvino.Await;
import com.norvino.app.simonmalls.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ParkingTest {

  private static final String DATE = "\\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d [AP]M";

  @Before
  public void setUp() {
    Screens.setUp();
  }

  @Test
  public void theReminderKeepsANoteAPictureAndTheSpotWithTheirDatesUntilCleared() throws Exception {
    Screens.locateAt(39.91, -86.11);
    Screens.press(Screens.home("101"), "Parking Reminder");
    ActivityController<ParkingActivity> controller = Robolectric.buildActivity(ParkingActivity.class, Screens.nextIntent()).setup();
    ParkingActivity parking = controller.get();
    assertEquals(parking.getString(R.string.NoteText), Screens.text(parking, R.id.text_view_note));

    Screens.click(parking, R.id.text_view_note);
    TextEditActivity edit = Screens.follow(TextEditActivity.class);
    ((EditText) edit.findViewById(R.id.edit_text)).setText("Level 2, row F");
    Screens.press(edit, "Save");
    controller.pause().resume();
    assertEquals("Level 2, row F", Screens.text(parking, R.id.text_view_note));
    assertTrue(Screens.text(parking, R.id.text_view_note_footer).matches(DATE));

    Screens.press(parking, "Picture");
    Intent camera = Screens.nextIntent();
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
    Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
      Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
    shadowOf(parking).receiveResult(camera, Activity.RESULT_OK, null);
    assertTrue(Screens.text(parking, R.id.text_view_pic_footer).matches(DATE));
    Screens.press(parking, "Picture");
    shadowOf(Screens.dialog()).clickOnItem(0); // View Picture
    assertNotNull(((ImageView) Screens.follow(PictureViewerActivity.class).findViewById(R.id.image_view)).getDrawable());

    Screens.press(parking, "Map");
    ParkingMapActivity map = Screens.follow(ParkingMapActivity.class);
    Await.until(() -> map.findViewById(R.id.button_save).isEnabled());
    Screens.click(map, R.id.button_save);
    assertTrue(map.isFinishing());
    controller.pause().resume();
    assertTrue(Screens.text(parking, R.id.text_view_parking_footer).matches(DATE));

    Screens.press(parking, "Help");
    assertEquals(parking.getString(R.string.ParkingReminderHelpText), Screens.text(Screens.follow(ParkingHelpActivity.class), R.id.text_view_title));

    Screens.press(parking, "Clear");
    assertEquals(parking.getString(R.string.NoteText), Screens.text(parking, R.id.text_view_note));
    assertEquals("", Screens.text(parking, R.id.text_view_note_footer) + Screens.text(parking, R.id.text_view_pic_footer)
        + Screens.text(parking, R.id.text_view_parking_footer));
  }
}
