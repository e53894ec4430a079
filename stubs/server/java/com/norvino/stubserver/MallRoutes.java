/*
 * Stub server routes for the mall API (ApiMall): /mall by id, name, ZIP code and radius, or all;
 * the closest mall and the nearby malls to a latitude/longitude. Answers come from data/malls.json.
 */
package com.norvino.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class MallRoutes {

  /** Malls within this many miles count as nearby. */
  static final double NEARBY_MILES = 60;

  /** Left out of a light-weight (lw=true) answer. */
  private static final String[] HEAVY_FIELDS = {"hours", "specialHours", "amenities", "featuredStores",
      "description", "descriptionClean", "directions", "socialLinks", "weatherforcast", "phones"};

  static final String[] DAYS = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

  static void register() {
    StubServer.route("/api/mall", (ex, q) -> {
      boolean lw = StubServer.flag(q, "lw", false);
      JsonArray answer = new JsonArray();
      if (q.containsKey("mallid")) {
        int id = Integer.parseInt(StubServer.required(q, "mallid"));
        for (JsonObject mall : malls()) {
          if (mall.get("mallId").getAsInt() == id) answer.add(view(mall, lw));
        }
      } else if (q.containsKey("mallName")) {
        String name = StubServer.required(q, "mallName").toLowerCase(Locale.US);
        for (JsonObject mall : malls()) {
          if (mall.get("mallName").getAsString().toLowerCase(Locale.US).contains(name)) answer.add(view(mall, lw));
        }
      } else if (q.containsKey("zipCode")) {
        JsonObject zip = zipCenter(StubServer.required(q, "zipCode"));
        double radius = q.containsKey("radius") ? StubServer.number(q, "radius") : NEARBY_MILES;
        if (zip != null) {
          for (JsonObject mall : byDistance(zip.get("lat").getAsDouble(), zip.get("lon").getAsDouble(), radius)) {
            answer.add(view(mall, lw));
          }
        }
      } else {
        for (JsonObject mall : malls()) answer.add(view(mall, lw));
      }
      StubServer.sendJson(ex, answer);
    });

    StubServer.route("/api/mall/getclosestmall", (ex, q) -> {
      List<JsonObject> near = byDistance(StubServer.number(q, "lat"), StubServer.number(q, "lon"), Double.MAX_VALUE);
      if (near.isEmpty()) {
        StubServer.send(ex, 404, "text/plain", "No malls");
      } else {
        StubServer.sendJson(ex, view(near.get(0), StubServer.flag(q, "lw", false)));
      }
    });

    StubServer.route("/api/mall/getnearbymalls", (ex, q) -> {
      JsonArray answer = new JsonArray();
      for (JsonObject mall : byDistance(StubServer.number(q, "lat"), StubServer.number(q, "lon"), NEARBY_MILES)) {
        answer.add(view(mall, StubServer.flag(q, "lw", false)));
      }
      StubServer.sendJson(ex, answer);
    });
  }

  /** Every mall, in name order, as the API lists them. */
  static List<JsonObject> malls() {
    List<JsonObject> malls = new ArrayList<>();
    for (JsonElement e : StubServer.array("malls.json", "malls")) malls.add(e.getAsJsonObject());
    Collections.sort(malls, new Comparator<JsonObject>() {
      @Override
      public int compare(JsonObject a, JsonObject b) {
        return a.get("mallName").getAsString().compareToIgnoreCase(b.get("mallName").getAsString());
      }
    });
    return malls;
  }

  static JsonObject mallById(int mallId) {
    for (JsonObject mall : malls()) {
      if (mall.get("mallId").getAsInt() == mallId) return mall;
    }
    return null;
  }

  /** The malls within the radius of a point, nearest first. */
  static List<JsonObject> byDistance(final double lat, final double lon, double radiusMiles) {
    List<JsonObject> near = new ArrayList<>();
    for (JsonObject mall : malls()) {
      if (distance(mall, lat, lon) <= radiusMiles) near.add(mall);
    }
    Collections.sort(near, new Comparator<JsonObject>() {
      @Override
      public int compare(JsonObject a, JsonObject b) {
        return Double.compare(distance(a, lat, lon), distance(b, lat, lon));
      }
    });
    return near;
  }

  static double distance(JsonObject mall, double lat, double lon) {
    return StubServer.miles(lat, lon, mall.get("latitude").getAsDouble(), mall.get("longitude").getAsDouble());
  }

  static JsonObject zipCenter(String zip) {
    JsonObject zips = StubServer.data("malls.json").getAsJsonObject("zipCodes");
    return zips.has(zip) ? zips.getAsJsonObject(zip) : null;
  }

  /** The mall as the API answers it: today's hours worked out, heavy parts left out when lw. */
  static JsonObject view(JsonObject mall, boolean lightWeight) {
    JsonObject out = mall.deepCopy();
    out.addProperty("hours_today", hoursToday(mall));
    if (lightWeight) {
      for (String field : HEAVY_FIELDS) out.remove(field);
    }
    return out;
  }

  /** Today's line of the weekly hours, e.g. "10:00 AM - 9:00 PM", or "Closed". */
  static String hoursToday(JsonObject mall) {
    if (!mall.has("hours")) return null;
    for (JsonElement e : mall.getAsJsonArray("hours")) {
      JsonObject h = e.getAsJsonObject();
      if (includesToday(h.get("startDayOfWeek").getAsString(), h.get("endDayOfWeek").getAsString())) {
        return h.get("isClosed").getAsBoolean() ? "Closed"
            : h.get("startTime").getAsString() + " - " + h.get("endTime").getAsString();
      }
    }
    return "Closed";
  }

  /** Whether today falls in a range of days such as Monday to Saturday or Fri to Sun. */
  static boolean includesToday(String startDay, String endDay) {
    int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
    int start = dayIndex(startDay);
    int end = dayIndex(endDay);
    return start <= end ? today >= start && today <= end : today >= start || today <= end;
  }

  /** 0 for Sunday to 6 for Saturday; the name may be shortened to its first three letters. */
  static int dayIndex(String day) {
    String d = day.trim().toLowerCase(Locale.US);
    for (int i = 0; i < DAYS.length; i++) {
      if (d.length() >= 3 && DAYS[i].toLowerCase(Locale.US).startsWith(d)) return i;
    }
    throw new IllegalStateException("Unknown day " + day);
  }
}
