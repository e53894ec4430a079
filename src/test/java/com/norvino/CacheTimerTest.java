/*
 * Checks that the application's timer task removes every cache row whose expiry has passed from
 * both the response table and the image table, while rows that expire later stay. Rows are built
 * with expiry offsets in minutes and written through ORMLite DAOs taken from the app's
 * DatabaseHelper. The timer task is then run directly, and the test polls until the expired rows
 * are gone instead of checking straight after run().
 */
package com.norvino;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.norvino.network.cache.CacheImage;
import com.norvino.network.cache.CacheTenant;
import com.norvino.network.cache.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import static org.junit.Assert.assertEquals;

/** The application's timer clears the expired cache rows, responses and images alike. */
@RunWith(RobolectricTestRunner.class)
public class CacheTimerTest {

  /**
   * A negative count gives a past date: -5 is five minutes ago. The long constant keeps the
   * multiplication out of int range.
   */
  private static Date in(int minutes) {
    return new Date(System.currentTimeMillis() + minutes * 60000L);
  }

  /**
   * The mall id is what the test later queries by, so each row needs a distinct one.
   */
  private static CacheTenant tenants(int mallId, int expiresInMins) {
    CacheTenant row = new CacheTenant();
    row.mallId = mallId;
    row.json = "[]";
    row.cachedDate = new Date();
    row.cacheExpireDate = in(expiresInMins);
    return row;
  }

  private static CacheImage image(String url, int expiresInMins) {
    CacheImage row = new CacheImage();
    row.url = url;
    // A one-byte image is enough, because only the expiry date matters here.
    row.image = new byte[] {1};
    row.cachedDate = new Date();
    row.cacheExpireDate = in(expiresInMins);
    return row;
  }

  @Test
  public void theTimerClearsExpiredResponsesAndImagesAndKeepsLiveOnes() throws Exception {
    SimonApplication app = SimonApplication.getApp();
    DatabaseHelper helper = OpenHelperManager.getHelper(app, DatabaseHelper.class);
    Dao<CacheTenant, Integer> responses = helper.getDao(CacheTenant.class);
    Dao<CacheImage, Integer> images = helper.getDao(CacheImage.class);
    // Each table gets one row that expired five minutes ago and one that lives another hour.
    responses.create(tenants(9901, -5));
    responses.create(tenants(9902, 60));
    images.create(image("http://localhost:8089/images/old.png", -5));
    images.create(image("http://localhost:8089/images/new.png", 60));

    app.timerTask.run();
    // Both expired rows must be gone before the assertions run. Await.until gives up after 10
    // seconds.
    Await.until(() -> responses.queryForEq(CacheTenant.MALL_ID_FIELD, 9901).isEmpty()
        && images.queryForEq(CacheImage.URL_FIELD, "http://localhost:8089/images/old.png").isEmpty());
    assertEquals(1, responses.queryForEq(CacheTenant.MALL_ID_FIELD, 9902).size());
    assertEquals(1, images.queryForEq(CacheImage.URL_FIELD, "http://localhost:8089/images/new.png").size());
    // Balances the getHelper call above, since OpenHelperManager counts gets against releases.
    OpenHelperManager.releaseHelper();
  }
}
