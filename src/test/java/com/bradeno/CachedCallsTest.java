/*
 * Checks that SimonAPI answers the mall list, tenants and details from its file cache while the
 * files are fresh. It also checks that SimonAPI fetches the details again once the file's modified
 * time is older than the interval. The stub server's request log counts the network calls.
 */
package com.bradeno;

import android.content.Context;

import com.bradeno.app.simonmalls.services.SimonAPI;
import com.norvino.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CachedCallsTest {

  /**
   * Adds up the requests the stub server saw on the three paths, so any refetch raises the total.
   */
  private static int requests() {
    return StubServer.requests("/xml/malls").size() + StubServer.requests("/xml/tenants?id=102").size()
        + StubServer.requests("/xml/malldetails?id=102").size();
  }

  @Test
  public void theMallListTenantsAndDetailsAreReadBackFromTheCacheWhileFresh() {
    Screens.setUp();
    Context app = RuntimeEnvironment.getApplication();
    SimonAPI.retrieveMallList(app);
    SimonAPI.retrieveMallTenants(app, "102", "s");
    SimonAPI.retrieveMallDetails(app, "102");
    // The baseline after the first round, whichever of those calls reached the network.
    int asked = requests();

    assertEquals(7, SimonAPI.retrieveMallList(app).size());
    assertEquals("Zephyr Sports", SimonAPI.retrieveMallTenants(app, "102", "s").get(0).tenantName);
    assertEquals("Lakeview Town Center", SimonAPI.retrieveMallDetails(app, "102").mallDisplayName);
    // The second round returned correct data with no change in the request count.
    assertEquals("no request while the cache is fresh", asked, requests());

    // the details interval is an hour
    new File(app.getCacheDir(), "malldetails_102").setLastModified(System.currentTimeMillis() - 3601000L);
    // With the file time set back 3,601,000 ms (one hour and one second), only the details call
    // goes out again, so the total rises by exactly one.
    assertEquals("Lakeview Town Center", SimonAPI.retrieveMallDetails(app, "102").mallDisplayName);
    assertEquals(asked + 1, requests());
  }
}
