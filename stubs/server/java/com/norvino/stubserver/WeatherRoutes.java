/*
 * Stub server route for the current weather (ApiWeather): a YQL-style query naming a ZIP code,
 * answered in the query.results.channel.item.condition form from data/weather.json.
 */
package com.norvino.stubserver;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class WeatherRoutes {

  private static final Pattern LOCATION = Pattern.compile("location=\"([^\"]*)\"");

  static void register() {
    // q: select item.yweather:condition from weather.forecast where location="<zip>"; format=json.
    // A ZIP code with no data gives count 0 and null results, as YQL did.
    StubServer.route("/yahoo/yql", (ex, q) -> {
      Matcher location = LOCATION.matcher(StubServer.required(q, "q"));
      if (!location.find()) throw new IllegalArgumentException("no location in q");
      if (!"json".equals(q.get("format"))) throw new IllegalArgumentException("format must be json");
      JsonObject conditions = StubServer.data("weather.json").getAsJsonObject("conditions");
      JsonObject query = new JsonObject();
      query.addProperty("lang", "en-US");
      query.addProperty("created", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).format(new Date()));
      if (conditions.has(location.group(1))) {
        JsonObject condition = conditions.getAsJsonObject(location.group(1)).deepCopy();
        condition.addProperty("date", new SimpleDateFormat("EEE, dd MMM yyyy hh:mm a z", Locale.US).format(new Date()));
        JsonObject item = new JsonObject();
        item.add("condition", condition);
        JsonObject channel = new JsonObject();
        channel.add("item", item);
        JsonObject results = new JsonObject();
        results.add("channel", channel);
        query.addProperty("count", 1);
        query.add("results", results);
      } else {
        query.addProperty("count", 0);
        query.add("results", null);
      }
      JsonObject answer = new JsonObject();
      answer.add("query", query);
      StubServer.sendJson(ex, answer);
    });
  }
}
