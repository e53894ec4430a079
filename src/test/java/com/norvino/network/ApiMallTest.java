/*
 * Calls ApiMall against the stub server and checks where each answer comes from. It covers a fetch
 * by id and its caching, searches by zip and by position, a failing request, clearing expired
 * cache rows, light-weight against full mall lists, and a cached reply whose keys are spelled
 * differently. Every request goes through call(), which turns the Retrofit callback into a return
 * value. The stub server's request log shows whether the network was used, and counts are taken
 * relative to a "before" value so they hold whatever earlier tests asked for.
 */
package com.norvino.network;

import android.app.Application;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.norvino.Await;
import com.norvino.network.cache.CacheMall;
import com.norvino.network.cache.CacheUtil;
import com.norvino.network.cache.DatabaseHelper;
import com.norvino.network.json.Mall;
import com.norvino.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApiMallTest {

  private Application mApp;

  @Before
  public void setUp() {
    // The stub server must be up before any ApiMall request is made.
    Await.server();
    mApp = RuntimeEnvironment.getApplication();
  }

  /** Calls through ApiMall and waits for the callback; returns the result or the error. */
  private static <T> Object call(java.util.function.Consumer<Callback<T>> request) {
    // Stays null until one of the callbacks fires. Either a result or a RetrofitError marks the
    // call as done, so callers cast the return value to the type they expect.
    final AtomicReference<Object> result = new AtomicReference<>();
    request.accept(new Callback<T>() {
      @Override
      public void success(T t, Response response) {
        result.set(t);
      }

      @Override
      public void failure(RetrofitError error) {
        result.set(error);
      }
    });
    // Runs the main looper so the callback can be delivered, for at most 10 seconds.
    Await.until(() -> result.get() != null);
    return result.get();
  }

  @Test
  public void mallByIdComesFromTheServerThenFromTheCache() {
    final ApiMall api = new ApiMall(mApp);
    // The request and cache-row counts are taken first so the later checks compare against them.
    int before = StubServer.requests("/api/mall?mallid=104").size();
    long rows = CacheUtil.countCache(CacheMall.class, mApp);

    Mall[] first = (Mall[]) ApiMallTest.<Mall[]>call(cb -> api.getMallById(104, false, cb));
    // the answer is written to the cache on a background thread
    Await.until(() -> CacheUtil.countCache(CacheMall.class, mApp) > rows);
    assertEquals(1, first.length);
    assertEquals("Pinecrest Mall", first[0].getMallName());
    assertEquals("30326", first[0].getAddress().getZipCode());
    // Exactly one request for mall 104 reached the server.
    assertEquals(before + 1, StubServer.requests("/api/mall?mallid=104").size());

    // A fresh ApiMall instance rules out an answer held by the first one. An unchanged request
    // count then shows the cache answered.
    Mall[] second = (Mall[]) ApiMallTest.<Mall[]>call(cb -> new ApiMall(mApp).getMallById(104, false, cb));
    assertEquals("Pinecrest Mall", second[0].getMallName());
    assertEquals("the second call is served from the cache", before + 1, StubServer.requests("/api/mall?mallid=104").size());
  }

  @Test
  public void searchesByZipAndByLocation() {
    final ApiMall api = new ApiMall(mApp);
    Mall[] nearZip = (Mall[]) ApiMallTest.<Mall[]>call(cb -> api.getMallByZip("46204", 40, true, cb));
    // Riverbend (Indianapolis) and Bayside (Greenwood) lie within 40 miles; Michigan City does not
    assertEquals(2, nearZip.length);
    // The two results may come in either order, so only their ids 101 and 107 are compared as a
    // set.
    assertTrue(java.util.Arrays.asList(nearZip[0].getMallId(), nearZip[1].getMallId()).containsAll(java.util.Arrays.asList(101, 107)));

    // The position is passed as strings. 41.70, -86.89 resolves to mall 103.
    Mall closest = (Mall) ApiMallTest.<Mall>call(cb -> api.getClosestMall("41.70", "-86.89", false, cb));
    assertEquals(Integer.valueOf(103), closest.getMallId());
  }

  @Test
  public void aFailedRequestReachesFailure() {
    // Coordinates that are not numbers make the server answer 400. That answer reaches failure()
    // as a RetrofitError carrying the response.
    Object answer = ApiMallTest.<Mall>call(cb -> new ApiMall(mApp).getClosestMall("north", "west", false, cb));
    assertTrue(answer instanceof RetrofitError);
    assertEquals(400, ((RetrofitError) answer).getResponse().getStatus());
  }

  @Test
  public void expiredRowsAreClearedAndLiveOnesKept() throws Exception {
    DatabaseHelper helper = OpenHelperManager.getHelper(mApp, DatabaseHelper.class);
    Dao<CacheMall, Integer> dao = helper.getDao(CacheMall.class);
    // Offsets are in milliseconds: -3600000 expired an hour ago and 3600000 lives another hour.
    CacheMall expired = row(998, -3600000L);
    CacheMall live = row(999, 3600000L);
    dao.create(expired);
    dao.create(live);

    CacheUtil.clearExpiredCache(mApp);
    // _id is filled in by create, so the rows can be looked up afterwards.
    Await.until(() -> dao.queryForId(expired._id) == null);
    assertNotNull(dao.queryForId(live._id));
    OpenHelperManager.releaseHelper();
  }

  private static CacheMall row(int mallId, long expiresIn) {
    CacheMall row = new CacheMall();
    row.mallId = mallId;
    row.lightWeight = true;
    row.json = "[]";
    row.cachedDate = new Date();
    row.cacheExpireDate = new Date(System.currentTimeMillis() + expiresIn);
    return row;
  }

  @Test
  public void allMallsComeInFullWhenNotAskedLightWeight() {
    Mall[] light = (Mall[]) ApiMallTest.<Mall[]>call(cb -> new ApiMall(mApp).getAllMalls(true, cb));
    // A light-weight list leaves the description out.
    assertNull(light[0].getDescription());
    Mall[] full = (Mall[]) ApiMallTest.<Mall[]>call(cb -> new ApiMall(mApp).getAllMalls(false, cb));
    assertEquals(light.length, full.length);
    for (Mall mall : full) {
      // The mall name is the failure message, so a missing description names the mall that lacks
      // it.
      assertNotNull(mall.getMallName(), mall.getDescription());
    }
  }

  @Test
  public void mallsWhoseReplySpellsMallNameLatAndLonHaveTheirPositionAndSortByName() throws Exception {
    // The all-malls reply in the cache, its keys spelled mall_id, mall_name, lat and lon.
    DatabaseHelper helper = OpenHelperManager.getHelper(mApp, DatabaseHelper.class);
    // The existing comment marks this as the all-malls reply, which is stored with a null mall id.
    CacheMall cached = row(0, 3600000L);
    cached.mallId = null;
    cached.json = "[{\"mall_id\":102,\"mall_name\":\"Lakeview\",\"lat\":41.7,\"lon\":-86.9},"
        + "{\"mall_id\":101,\"mall_name\":\"Bayside\",\"lat\":39.6,\"lon\":-86.1}]";
    Dao<CacheMall, Integer> dao = helper.getDao(CacheMall.class);
    // Other cached rows are deleted so this one is the only reply that can answer.
    dao.delete(dao.queryForAll());
    dao.create(cached);
    OpenHelperManager.releaseHelper();

    Mall[] malls = (Mall[]) ApiMallTest.<Mall[]>call(cb -> new ApiMall(mApp).getAllMalls(true, cb));
    // The first mall in reply order is Lakeview, so its position shows that lat and lon were read.
    assertEquals(Double.valueOf(41.7), malls[0].getLatitude());
    assertEquals(Double.valueOf(-86.9), malls[0].getLongitude());
    // Arrays.sort uses Mall's natural order, and Bayside ends up before Lakeview. Its id 101 shows
    // that mall_id was read too.
    java.util.Arrays.sort(malls);
    assertEquals("Bayside", malls[0].getMallName());
    assertEquals(Integer.valueOf(101), malls[0].getMallId());
  }
}
