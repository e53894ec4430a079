/*
 * Exercises the parking reminder's note, picture and spot, each stamped with a date footer, plus
 * Help and Clear. The test acts as the camera: it writes a small JPEG to the URI in the capture
 * intent and returns a result through the shadow activity. Screens that save to disk are checked
 * after a pause and resume of the parking controller, which reloads what was saved. The later
 * tests cover the content URI given to the camera, a cancelled retake, and a note whose file
 * cannot be written.
 */
package com.bradeno;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ParkingTest {

  /**
   * A footer date: two-digit fields as nn/nn/nn, then nn:nn and AM or PM.
   */
  private static final String DATE = "\\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d [AP]M";

  @Before
  public void setUp() {
    Screens.setUp();
    // FileProvider keeps the files folder it first saw, while Robolectric gives each test a new one
    ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
  }

  @Test
  public void theReminderKeepsANoteAPictureAndTheSpotWithTheirDatesUntilCleared() throws Exception {
    // The map screen takes this place as its first fix.
    Screens.locateAt(39.91, -86.11);
    Screens.press(Screens.home("101"), "Parking Reminder");
    // Kept as a controller so the test can pause and resume the screen.
    ActivityController<ParkingActivity> controller = Robolectric.buildActivity(ParkingActivity.class, Screens.nextIntent()).setup();
    ParkingActivity parking = controller.get();
    // With no note saved, the screen shows the placeholder text.
    assertEquals(parking.getString(R.string.NoteText), Screens.text(parking, R.id.text_view_note));

    Screens.click(parking, R.id.text_view_note);
    TextEditActivity edit = Screens.follow(TextEditActivity.class);
    // A note keeps its line breaks.
    ((EditText) edit.findViewById(R.id.edit_text)).setText("Level 2\nrow F");
    Screens.press(edit, "Save");
    // The saved note is shown only after the screen is paused and resumed.
    controller.pause().resume();
    assertEquals("Level 2\nrow F", Screens.text(parking, R.id.text_view_note));
    assertTrue(Screens.text(parking, R.id.text_view_note_footer).matches(DATE));

    Screens.press(parking, "Picture");
    Intent camera = Screens.nextIntent();
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
    Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    // The picture must be written to the URI the camera was given, before the OK result is
    // delivered.
    try (OutputStream out = parking.getContentResolver().openOutputStream(photo)) {
      Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
    shadowOf(parking).receiveResult(camera, Activity.RESULT_OK, null);
    assertTrue(Screens.text(parking, R.id.text_view_pic_footer).matches(DATE));
    Screens.press(parking, "Picture");
    shadowOf(Screens.dialog()).clickOnItem(0); // View Picture
    assertNotNull(((ImageView) Screens.follow(PictureViewerActivity.class).findViewById(R.id.image_view)).getDrawable());

    Screens.press(parking, "Map");
    ParkingMapActivity map = Screens.follow(ParkingMapActivity.class);
    // Save is enabled only once the map has a place.
    Await.until(() -> map.findViewById(R.id.button_save).isEnabled());
    Screens.click(map, R.id.button_save);
    // Saving the spot closes the map.
    assertTrue(map.isFinishing());
    controller.pause().resume();
    assertTrue(Screens.text(parking, R.id.text_view_parking_footer).matches(DATE));

    Screens.press(parking, "Help");
    assertEquals(parking.getString(R.string.ParkingReminderHelpText), Screens.text(Screens.follow(ParkingHelpActivity.class), R.id.text_view_title));

    Screens.press(parking, "Clear");
    assertEquals(parking.getString(R.string.NoteText), Screens.text(parking, R.id.text_view_note));
    // Joining all three footers gives "" only if each one was emptied.
    assertEquals("", Screens.text(parking, R.id.text_view_note_footer) + Screens.text(parking, R.id.text_view_pic_footer)
        + Screens.text(parking, R.id.text_view_parking_footer));
  }

  /** The parking screen, opened from the mall's home. */
  private static ActivityController<ParkingActivity> parking() {
    Screens.press(Screens.home("101"), "Parking Reminder");
    return Robolectric.buildActivity(ParkingActivity.class, Screens.nextIntent()).setup();
  }

  @Test
  public void theCameraIsGrantedThePictureThroughAContentUriNotAFilePath() {
    ParkingActivity parking = parking().get();
    Screens.press(parking, "Picture");
    Intent camera = Screens.nextIntent();
    // The camera gets a content URI, with write permission granted through the intent's flags.
    assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
    assertTrue((camera.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures decode for real, so an emptied file shows none
  public void cancellingANewPictureKeepsTheOldOne() throws Exception {
    ParkingActivity parking = parking().get();
    Screens.press(parking, "Picture");
    Intent camera = Screens.nextIntent();
    try (OutputStream out = parking.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
      Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
    shadowOf(parking).receiveResult(camera, Activity.RESULT_OK, null);

    Screens.press(parking, "Picture");
    shadowOf(Screens.dialog()).clickOnItem(1); // Take Picture
    // The retake is cancelled, so the file written earlier must stay readable.
    shadowOf(parking).receiveResult(Screens.nextIntent(), Activity.RESULT_CANCELED, null);
    Screens.press(parking, "Picture");
    shadowOf(Screens.dialog()).clickOnItem(0); // View Picture
    ImageView picture = (ImageView) Screens.follow(PictureViewerActivity.class).findViewById(R.id.image_view);
    // Under native graphics, a bitmap decodes only if the file still holds the first picture.
    assertNotNull(((BitmapDrawable) picture.getDrawable()).getBitmap());
  }

  @Test
  public void aNoteThatCannotBeWrittenStaysInTheEditor() {
    Context app = RuntimeEnvironment.getApplication();
    // The note file sits in a folder that does not exist, so the write fails.
    TextEditActivity edit = Screens.start(TextEditActivity.class, new Intent(app, TextEditActivity.class)
        .putExtra("note_file", new File(app.getFilesDir(), "missing/SimonNote.txt").toString()));
    ((EditText) edit.findViewById(R.id.edit_text)).setText("Level 2, row F");
    Screens.press(edit, "Save");
    // On failure the editor stays open, shows a toast and keeps the typed text.
    assertFalse(edit.isFinishing());
    assertEquals("The note could not be saved.", ShadowToast.getTextOfLatestToast());
    assertEquals("Level 2, row F", Screens.text(edit, R.id.edit_text));
  }
}
