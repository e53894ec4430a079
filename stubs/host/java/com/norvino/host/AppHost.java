/*
 * The start command's host. Robolectric stands in for an Android device here: AppHost starts the
 * stub server, lets Robolectric create the application from the manifest and launch an activity
 * (the launcher by default), runs the main looper until the screen settles, then prints the
 * screen's visible text and writes a PNG of it under target/. It presses nothing.
 *
 *   mvn -q test-compile exec:java [-Dapp.activity=<activity class>] [-Dapp.qualifiers=<qualifiers>]
 *                                 [-Dapp.location=<lat>,<lng>]
 */
package com.norvino.host;

import com.norvino.stubserver.StubServer;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class AppHost {

  public static void main(String[] args) throws Exception {
    if (args.length > 0 && !args[0].isEmpty()) System.setProperty("app.activity", args[0]);
    StubServer.start();
    Result result = new JUnitCore().run(HostScreen.class);
    for (Failure failure : result.getFailures()) {
      System.err.println(failure.getTrace());
    }
    System.exit(result.wasSuccessful() ? 0 : 1);
  }
}
