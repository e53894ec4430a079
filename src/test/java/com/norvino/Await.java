package com.norvino;

import android.os.Looper;

import com.norvino.stubserver.StubServer;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the stub server, and waiting for answers that land on the main looper. */
public final class Await {

  private Await() {
  }

  public static void server() {
    try {
      StubServer.start();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /** Runs the main looper until the condition holds, for at most 10 s. */
  public static void until(Callable<Boolean> condition) {
    long end = System.currentTimeMillis() + 10000;
    try {
      while (!condition.call()) {
        if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
      }
    } catch (RuntimeException | AssertionError e) {
      throw e;
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }
}
