/*
 * Stub server route for the content stream (ApiContent): deals, news and events of a mall, of a
 * store location or one item, by type and by date. Answers come from data/content.json.
 */
package com.norvino.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Map;

class ContentRoutes {

  static void register() {
    // One of mallId, locationId or itemId; includeDeals / includeNews / includeEvents leave a type
    // out when false. Dates (yyyy-MM-dd, compared by day): expireDate=D keeps items expiring on or
    // after D, startDate=D and postDate=D items starting (posted) on or after D, date=D items
    // running on D. With no date filter the stream holds the items not yet expired today.
    StubServer.route("/api/contentstream", (ex, q) -> {
      if (!q.containsKey("mallId") && !q.containsKey("locationId") && !q.containsKey("itemId")) {
        throw new IllegalArgumentException("missing mallId, locationId or itemId");
      }
      boolean noDates = !q.containsKey("expireDate") && !q.containsKey("startDate")
          && !q.containsKey("postDate") && !q.containsKey("date");
      String today = LocalDate.now().toString();
      JsonArray answer = new JsonArray();
      for (JsonElement e : StubServer.array("content.json", "content")) {
        JsonObject item = e.getAsJsonObject();
        String start = day(item, "startDate", "0000-00-00");
        String expire = day(item, "expireDate", "9999-99-99");
        boolean keep = matchesKey(item, q)
            && StubServer.flag(q, "include" + typeName(item), true)
            && (!q.containsKey("expireDate") || expire.compareTo(day(q.get("expireDate"))) >= 0)
            && (!q.containsKey("startDate") || start.compareTo(day(q.get("startDate"))) >= 0)
            && (!q.containsKey("postDate") || start.compareTo(day(q.get("postDate"))) >= 0)
            && (!q.containsKey("date") || start.compareTo(day(q.get("date"))) <= 0 && expire.compareTo(day(q.get("date"))) >= 0)
            && (!noDates || expire.compareTo(today) >= 0);
        if (keep) {
          JsonObject out = item.deepCopy();
          out.remove("mallId");
          answer.add(out);
        }
      }
      StubServer.sendJson(ex, answer);
    });
  }

  private static boolean matchesKey(JsonObject item, Map<String, String> q) {
    if (q.containsKey("itemId")) return item.get("itemId").getAsString().equals(q.get("itemId"));
    if (q.containsKey("locationId")) {
      int locationId = Integer.parseInt(StubServer.required(q, "locationId"));
      for (JsonElement l : item.getAsJsonArray("locations")) {
        if (l.getAsJsonObject().get("locationId").getAsInt() == locationId) return true;
      }
      return false;
    }
    return item.get("mallId").getAsInt() == Integer.parseInt(StubServer.required(q, "mallId"));
  }

  /** "deal" gives "Deals", "news" gives "News", "event" gives "Events": the include flag's name. */
  private static String typeName(JsonObject item) {
    String type = item.get("type").getAsString();
    return type.equals("news") ? "News" : Character.toUpperCase(type.charAt(0)) + type.substring(1) + "s";
  }

  private static String day(JsonObject item, String field, String otherwise) {
    return item.has(field) && !item.get(field).isJsonNull() ? day(item.get(field).getAsString()) : otherwise;
  }

  /** The day part (yyyy-MM-dd) of a date or date-time. */
  private static String day(String value) {
    if (value.length() < 10) throw new IllegalArgumentException("bad date " + value);
    return value.substring(0, 10);
  }
}
