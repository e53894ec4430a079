/*
 * Stub server route for the Mall Insider sign-up (ApiSubscriber.addSubscriber): /subscriber/add
 * checks the fields, keeps the subscribers in memory for the life of the server, and answers the
 * new Subscriber, or 400 for a bad field and 409 for an e-mail that is already signed up.
 */
package com.norvino.stubserver;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

class SubscriberRoutes {

  private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}");
  private static final Pattern MOBILE = Pattern.compile("\\d{10}");

  /** Subscribers by lower-case e-mail, in sign-up order. */
  private static final Map<String, JsonObject> SUBSCRIBERS = new LinkedHashMap<>();

  static void register() {
    StubServer.route("/api/subscriber/add", (ex, q) -> {
      int mallId = Integer.parseInt(StubServer.required(q, "mallId"));
      String first = StubServer.required(q, "firstName").trim();
      String last = StubServer.required(q, "lastName").trim();
      String email = StubServer.required(q, "email").trim();
      String mobile = q.get("mobileNumber");
      StubServer.required(q, "sourceType");
      if (MallRoutes.mallById(mallId) == null) throw new IllegalArgumentException("no mall " + mallId);
      if (!EMAIL.matcher(email).matches()) throw new IllegalArgumentException("bad email");
      if (mobile != null && !MOBILE.matcher(mobile).matches()) throw new IllegalArgumentException("bad mobileNumber");

      JsonObject subscriber = new JsonObject();
      synchronized (SUBSCRIBERS) {
        String key = email.toLowerCase(Locale.US);
        if (SUBSCRIBERS.containsKey(key)) {
          StubServer.send(ex, 409, "text/plain", "Already subscribed: " + email);
          return;
        }
        subscriber.addProperty("subscriberId", SUBSCRIBERS.size() + 1);
        subscriber.addProperty("mallId", mallId);
        subscriber.addProperty("firstName", first);
        subscriber.addProperty("lastName", last);
        subscriber.addProperty("email", email);
        if (mobile != null) subscriber.addProperty("mobileNumber", mobile);
        SUBSCRIBERS.put(key, subscriber);
      }
      StubServer.sendJson(ex, subscriber);
    });
  }
}
