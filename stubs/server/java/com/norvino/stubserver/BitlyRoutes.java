/*
 * Stub server route for the URL shortener (ApiBitly): /bitly/v3/shorten with access_token, longUrl
 * and format. It makes a short URL for each long one it is given and remembers it, so the same
 * long URL always gets the same short one; a missing or wrong token gets an error status.
 */
package com.norvino.stubserver;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

class BitlyRoutes {

  /** The app's access token, its string resource BitlyAccessToken. */
  static final String ACCESS_TOKEN = "local-bitly-token";

  /** Long URL to the hash of its short URL. */
  private static final Map<String, String> HASHES = new ConcurrentHashMap<>();
  private static final AtomicInteger NEXT = new AtomicInteger(1000);

  static void register() {
    StubServer.route("/bitly/v3/shorten", (ex, q) -> {
      JsonObject answer = new JsonObject();
      String longUrl = q.get("longUrl");
      if (!ACCESS_TOKEN.equals(q.get("access_token"))) {
        answer.addProperty("status_code", 500);
        answer.addProperty("status_txt", "INVALID_ACCESS_TOKEN");
      } else if (longUrl == null || longUrl.trim().isEmpty()) {
        answer.addProperty("status_code", 500);
        answer.addProperty("status_txt", "MISSING_ARG_LONGURL");
      } else {
        boolean isNew = !HASHES.containsKey(longUrl);
        String hash = HASHES.computeIfAbsent(longUrl, url -> Integer.toString(NEXT.getAndIncrement(), 36));
        JsonObject data = new JsonObject();
        data.addProperty("url", "http://localhost:" + StubServer.PORT + "/s/" + hash);
        data.addProperty("hash", hash);
        data.addProperty("global_hash", hash);
        data.addProperty("long_url", longUrl);
        data.addProperty("new_hash", isNew ? 1 : 0);
        answer.addProperty("status_code", 200);
        answer.addProperty("status_txt", "OK");
        answer.add("data", data);
      }
      StubServer.sendJson(ex, answer);
    });
  }
}
