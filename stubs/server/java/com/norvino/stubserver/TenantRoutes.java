/*
 * Stub server route for the tenant API (ApiTenant): /tenant by mall, brand, location and category,
 * at least one given. Answers come from data/tenants.json: the stores in name order, each with only
 * the locations that match (a category matches a location's category or that category's parent).
 */
package com.norvino.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class TenantRoutes {


  static void register() {
    StubServer.route("/api/tenant", (ex, q) -> {
      Integer mallId = optionalInt(q, "mallId");
      Integer brandId = optionalInt(q, "brandId");
      Integer locationId = optionalInt(q, "locationId");
      String category = q.get("category");
      if (mallId == null && brandId == null && locationId == null && category == null) {
        throw new IllegalArgumentException("one of mallId, brandId, locationId or category is needed");
      }
      Map<Integer, String> names = categoryNames();
      JsonArray answer = new JsonArray();
      for (JsonObject brand : tenants()) {
        if (brandId != null && brand.get("brandId").getAsInt() != brandId) continue;
        JsonArray locations = new JsonArray();
        for (JsonElement e : brand.getAsJsonArray("locations")) {
          JsonObject location = e.getAsJsonObject();
          if (mallId != null && location.get("mallId").getAsInt() != mallId) continue;
          if (locationId != null && location.get("locationId").getAsInt() != locationId) continue;
          if (category != null && !inCategory(location, category, names)) continue;
          JsonObject out = location.deepCopy();
          out.addProperty("hoursToday", hoursToday(location.get("storeHoursString").getAsString()));
          locations.add(out);
        }
        if (locations.size() == 0) continue;
        JsonObject tenant = brand.deepCopy();
        tenant.add("locations", locations);
        answer.add(tenant);
      }
      StubServer.sendJson(ex, answer);
    });
  }

  private static Integer optionalInt(Map<String, String> q, String name) {
    return q.containsKey(name) ? Integer.valueOf(StubServer.required(q, name)) : null;
  }

  /** Every store brand, in name order, as the API lists them. */
  static List<JsonObject> tenants() {
    List<JsonObject> tenants = new ArrayList<>();
    for (JsonElement e : StubServer.array("tenants.json", "tenants")) tenants.add(e.getAsJsonObject());
    Collections.sort(tenants, new Comparator<JsonObject>() {
      @Override
      public int compare(JsonObject a, JsonObject b) {
        return a.get("name").getAsString().compareToIgnoreCase(b.get("name").getAsString());
      }
    });
    return tenants;
  }

  /** The name of every category id in the data, so a sub-category's parent can be named. */
  private static Map<Integer, String> categoryNames() {
    Map<Integer, String> names = new HashMap<>();
    for (JsonObject brand : tenants()) {
      for (JsonElement l : brand.getAsJsonArray("locations")) {
        for (JsonElement c : l.getAsJsonObject().getAsJsonArray("categories")) {
          names.put(c.getAsJsonObject().get("categoryId").getAsInt(), c.getAsJsonObject().get("name").getAsString());
        }
      }
    }
    return names;
  }

  private static boolean inCategory(JsonObject location, String category, Map<Integer, String> names) {
    for (JsonElement e : location.getAsJsonArray("categories")) {
      JsonObject c = e.getAsJsonObject();
      if (category.equalsIgnoreCase(c.get("name").getAsString())
          || category.equalsIgnoreCase(names.get(c.get("pid").getAsInt()))) {
        return true;
      }
    }
    return false;
  }

  /** Today's part of hours like "Mon-Sat: 10:00 AM - 9:00 PM|Sun: 11:00 AM - 6:00 PM", or "Closed". */
  static String hoursToday(String hours) {
    for (String part : hours.split("\\|")) {
      int colon = part.indexOf(": ");
      if (colon < 0) continue;
      String[] days = part.substring(0, colon).split("-");
      if (MallRoutes.includesToday(days[0], days[days.length - 1])) return part.substring(colon + 2);
    }
    return "Closed";
  }
}
