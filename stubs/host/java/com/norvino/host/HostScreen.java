/*
 * Part of the start command's host (see AppHost): shows one activity under Robolectric, following
 * the screens the app itself starts, and reports what the final screen shows.
 */
package com.norvino.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostScreen {

  private static Location sFix;

  @Test
  public void show() throws Exception {
    String qualifiers = System.getProperty("app.qualifiers", "");
    if (!qualifiers.isEmpty()) RuntimeEnvironment.setQualifiers(qualifiers);
    // -Dapp.location=<lat>,<lng>: the device's place, which its GPS reports as the last known
    // location and, in settle, to every GPS listener.
    String[] at = System.getProperty("app.location", "").split(",");
    if (at.length == 2) {
      sFix = new Location(LocationManager.GPS_PROVIDER);
      sFix.setLatitude(Double.parseDouble(at[0].trim()));
      sFix.setLongitude(Double.parseDouble(at[1].trim()));
      sFix.setTime(System.currentTimeMillis());
      locationManager().setLastKnownLocation(LocationManager.GPS_PROVIDER, sFix);
    }
    Class<?> cls = Class.forName(System.getProperty("app.activity", "com.norvino.ui.SimonActivity"));
    Activity activity = Robolectric.buildActivity(cls.asSubclass(Activity.class)).setup().get();
    settle();
    // Like a device, start the screens that the app asks for, until one stays.
    for (int i = 0; i < 10; i++) {
      // Unlike a device, which starts every activity the app asks for, this follows at most ten
      // screens after the first, and it stops at an intent with no component, such as one that
      // names only an action.
      Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      if (next == null || next.getComponent() == null) break;
      Class<? extends Activity> nextCls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
      activity = Robolectric.buildActivity(nextCls, next).setup().get();
      settle();
    }

    Dialog dialog = ShadowDialog.getLatestDialog();
    View screen = activity.getWindow().getDecorView();
    System.out.println("Screen: " + activity.getClass().getName());
    StringBuilder text = new StringBuilder();
    collectText(screen, text);
    if (dialog != null && dialog.isShowing()) {
      text.append("[dialog]\n");
      collectText(dialog.getWindow().getDecorView(), text);
    }
    System.out.print(text);

    Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    canvas.drawColor(Color.WHITE);
    screen.draw(canvas);
    if (dialog != null && dialog.isShowing()) {
      View d = dialog.getWindow().getDecorView();
      canvas.drawColor(0x88000000);
      canvas.translate((screen.getWidth() - d.getWidth()) / 2f, (screen.getHeight() - d.getHeight()) / 2f);
      d.draw(canvas);
    }
    File png = new File("target", activity.getClass().getSimpleName() + ".png");
    png.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Picture: " + png.getAbsolutePath());
  }

  private static ShadowLocationManager locationManager() {
    return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
  }

  /** Runs the main looper, giving network answers time to land, until nothing is left to do. */
  private static void settle() throws InterruptedException {
    long quietSince = System.currentTimeMillis();
    long end = quietSince + 8000;
    // Unlike a device, whose looper keeps running, settle returns once the main looper has found
    // nothing to do for 1.5 s, or after 8 s in all, so answers that land later are not shown.
    while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1500) {
      if (sFix != null && !locationManager().getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty()) {
        locationManager().simulateLocation(sFix);
      }
      if (!shadowOf(Looper.getMainLooper()).isIdle()) quietSince = System.currentTimeMillis();
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(50);
    }
  }

  private static void collectText(View view, StringBuilder out) {
    if (!view.isShown()) return;
    if (view instanceof TextView) {
      CharSequence t = ((TextView) view).getText();
      if (t != null && t.toString().trim().length() > 0) out.append(t.toString().trim()).append('\n');
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) collectText(group.getChildAt(i), out);
    }
  }
}
