/*
 * Stub server routes for the older XML API that com.bradeno's SimonAPI calls (/xml/...): the mall
 * list, a mall's details (hours, guest services, gift cards), its tenants by type, store details,
 * showcase items (deals and events), recommends, find store, store locations, register and about,
 * plus plain placeholder PNGs for the guest-service icons. Answers are converted from
 * data/malls.json, tenants.json and content.json, in the element names SimonAPI's parsers read.
 * Recommend counts start from the data and are kept in memory while the server runs.
 */
package com.norvino.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import com.sun.net.httpserver.HttpExchange;

class OldXmlRoutes {

  private static final DateTimeFormatter DISPLAY = DateTimeFormatter.ofPattern("MM/dd/yyyy");
  private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

  /** Recommend counts and who recommended, by "type:key" (m mall, t tenant, d showcase item). */
  private static final Map<String, Integer> COUNTS = new ConcurrentHashMap<>();
  private static final Map<String, Set<String>> USERS = new ConcurrentHashMap<>();

  static void register() {
    StubServer.route("/xml/malls", (ex, q) -> {
      StringBuilder x = new StringBuilder("<malls>");
      for (JsonObject mall : MallRoutes.malls()) {
        x.append("<mall id=\"").append(mall.get("mallId").getAsInt()).append("\">");
        mallPlace(x, mall);
        el(x, "phone_number", str(mall.getAsJsonObject("phones"), "information"));
        el(x, "SimonWebsiteFlag", str(mall, "simonHosted"));
        el(x, "isSearchable", str(mall, "isSearchable"));
        x.append("</mall>");
      }
      send(ex, x.append("</malls>"));
    });

    StubServer.route("/xml/malldetails", (ex, q) -> {
      JsonObject mall = MallRoutes.mallById(Integer.parseInt(StubServer.required(q, "id")));
      if (mall == null) {
        StubServer.send(ex, 404, "text/plain", "Unknown mall");
        return;
      }
      JsonObject a = mall.getAsJsonObject("address");
      String[] phone = str(mall.getAsJsonObject("phones"), "information").split("-", 2);
      JsonObject social = mall.getAsJsonObject("socialLinks");
      StringBuilder x = new StringBuilder("<MallDetails>");
      el(x, "DisplayName", str(mall, "mallName"));
      el(x, "DescriptionText", str(mall, "description"));
      el(x, "AreaCode", phone[0]);
      el(x, "Number", phone.length > 1 ? phone[1] : null);
      el(x, "Address1", str(a, "street1"));
      el(x, "Address2", str(a, "street2"));
      el(x, "City", str(a, "city"));
      el(x, "StateCode", str(a, "state"));
      el(x, "ZIP", str(a, "zipCode"));
      el(x, "MallImagePath", lastPart(str(mall, "propertyPhoto")));
      el(x, "Latitude", str(mall, "latitude"));
      el(x, "Longitude", str(mall, "longitude"));
      el(x, "PropertyType", str(mall, "propertyType"));
      el(x, "facebookUrl", str(social, "Facebook"));
      el(x, "facebookAcctId", lastPart(str(social, "Facebook")));
      el(x, "facebookActive", String.valueOf(social.has("Facebook")));
      el(x, "twitterAcctId", lastPart(str(social, "Twitter")));
      el(x, "twitterActive", String.valueOf(social.has("Twitter")));
      el(x, "foursquareVenueID", lastPart(str(social, "Foursquare")));
      el(x, "foursquareActive", String.valueOf(social.has("Foursquare")));
      el(x, "GooglePlacesID", lastPart(str(social, "GooglePlaces")));
      el(x, "SimonWebsiteFlag", str(mall, "simonHosted"));
      int n = 0;
      for (JsonElement e : mall.getAsJsonArray("hours")) {
        JsonObject h = e.getAsJsonObject();
        int start = MallRoutes.dayIndex(str(h, "startDayOfWeek"));
        int end = MallRoutes.dayIndex(str(h, "endDayOfWeek"));
        x.append("<OperationHours>");
        el(x, "ID", String.valueOf(++n));
        el(x, "StartDaysOfWeekID", String.valueOf(start + 1));
        el(x, "StartDaysOfWeekDescription", MallRoutes.DAYS[start]);
        el(x, "StartDaysOfWeekAbbreviation", MallRoutes.DAYS[start].substring(0, 3));
        el(x, "EndDaysOfWeekID", String.valueOf(end + 1));
        el(x, "EndDaysOfWeekDescription", MallRoutes.DAYS[end]);
        el(x, "EndDaysOfWeekAbbreviation", MallRoutes.DAYS[end].substring(0, 3));
        el(x, "OpenTimeDescription", str(h, "startTime"));
        el(x, "CloseTimeDescription", str(h, "endTime"));
        el(x, "ClosedFlag", str(h, "isClosed"));
        x.append("</OperationHours>");
      }
      // The mall's amenities are its guest services
      for (JsonElement e : list(mall, "amenities")) {
        JsonObject s = e.getAsJsonObject();
        x.append("<GuestService>");
        el(x, "MallID", str(mall, "mallId"));
        el(x, "TypeID", str(s, "amenityId"));
        el(x, "TypeDescription", str(s, "name"));
        el(x, "IconFilename", lastPart(str(s, "iconUrl")));
        el(x, "DisplayOptionCode", "CustomerService");
        x.append("</GuestService>");
      }
      for (JsonElement e : list(mall, "giftCards")) {
        JsonObject g = e.getAsJsonObject();
        x.append("<Giftcard>");
        el(x, "ID", str(g, "giftCardId"));
        el(x, "Name", str(g, "name"));
        el(x, "LargeImageFilename", str(g, "largeImage"));
        el(x, "SmallImageFilename", str(g, "smallImage"));
        el(x, "HeaderImageFilename", str(g, "headerImage"));
        el(x, "Status", str(g, "status"));
        x.append("</Giftcard>");
      }
      send(ex, x.append("</MallDetails>"));
    });

    StubServer.route("/xml/tenants", (ex, q) -> {
      String mallId = StubServer.required(q, "id");
      StringBuilder x = new StringBuilder("<tenants>");
      for (JsonObject loc : locations()) {
        if (!str(loc, "mallId").equals(mallId) || !typeMatches(loc, q.get("type"))) continue;
        x.append("<tenant id=\"").append(str(loc, "locationId")).append("\">");
        el(x, "mall_id", mallId);
        el(x, "name", str(loc, "locationName"));
        el(x, "recommends", String.valueOf(count("t", str(loc, "locationId"))));
        el(x, "coming_soon", "false");
        el(x, "now_open", String.valueOf(loc.has("isNowOpen") && loc.get("isNowOpen").getAsBoolean()));
        el(x, "has_deal", String.valueOf(itemsAt(loc, "deal") > 0));
        el(x, "type", storeType(loc));
        x.append("<categories>");
        for (JsonElement c : loc.getAsJsonArray("categories")) {
          x.append("<category id=\"").append(str(c.getAsJsonObject(), "categoryId")).append("\">");
          el(x, "type", str(c.getAsJsonObject(), "name"));
          x.append("</category>");
        }
        x.append("</categories></tenant>");
      }
      send(ex, x.append("</tenants>"));
    });

    StubServer.route("/xml/storedetails", (ex, q) -> {
      String tid = StubServer.required(q, "tid");
      JsonObject loc = null;
      for (JsonObject l : locations()) {
        if (str(l, "locationId").equals(tid)) loc = l;
      }
      if (loc == null) {
        StubServer.send(ex, 404, "text/plain", "Unknown tenant");
        return;
      }
      String[] phone = str(loc, "phone").split("-", 2);
      StringBuilder x = new StringBuilder("<TenantDetails>");
      el(x, "ID", tid);
      el(x, "MallID", str(loc, "mallId"));
      el(x, "BaseTenantID", str(loc, "brandId"));
      el(x, "Name", str(loc, "locationName"));
      // The brand's stores in the other malls
      x.append("<TenantList>");
      for (JsonObject other : locations()) {
        if (str(other, "brandId").equals(str(loc, "brandId")) && !str(other, "locationId").equals(tid)) {
          x.append("<Tenant>");
          el(x, "ID", str(other, "locationId"));
          el(x, "MallID", str(other, "mallId"));
          el(x, "Name", str(other, "locationName"));
          x.append("</Tenant>");
        }
      }
      x.append("</TenantList>");
      el(x, "TenantType", storeType(loc));
      el(x, "AreaCode", phone[0]);
      el(x, "Number", phone.length > 1 ? phone[1] : null);
      el(x, "BaseTenantDescriptionText", "<p>" + str(loc, "description") + "</p><p>" + str(loc, "whereDescription") + "</p>");
      el(x, "isComingSoon", "false");
      el(x, "isNowOpen", String.valueOf(loc.has("isNowOpen") && loc.get("isNowOpen").getAsBoolean()));
      el(x, "hasPromotion", String.valueOf(itemsAt(loc, "deal") > 0));
      el(x, "Recommends", String.valueOf(count("t", tid)));
      el(x, "EventCount", String.valueOf(itemsAt(loc, "event")));
      x.append("<Categories>");
      for (JsonElement c : loc.getAsJsonArray("categories")) {
        x.append("<Category>");
        el(x, "ID", str(c.getAsJsonObject(), "categoryId"));
        el(x, "Description", str(c.getAsJsonObject(), "name"));
        x.append("</Category>");
      }
      send(ex, x.append("</Categories></TenantDetails>"));
    });

    // Deals are asked for as type "o" by the mall's lists and as "d" by a store's deal list
    StubServer.route("/xml/showcase", (ex, q) -> {
      String mallId = StubServer.required(q, "id");
      String type = q.get("type");
      String wanted = type == null ? null : type.equals("o") || type.equals("d") ? "deal" : type.equals("e") ? "event" : "";
      StringBuilder x = new StringBuilder("<ShowcaseItems>");
      for (JsonObject item : currentItems()) {
        String kind = str(item, "type");
        if (!str(item, "mallId").equals(mallId) || kind.equals("news") || (wanted != null && !wanted.equals(kind))) continue;
        List<JsonElement> locs = list(item, "locations");
        JsonObject mall = MallRoutes.mallById(Integer.parseInt(mallId));
        LocalDateTime start = LocalDateTime.parse(str(item, "startDate"));
        LocalDateTime end = LocalDateTime.parse(str(item, "expireDate"));
        x.append("<ShowcaseItemBase>");
        el(x, "Id", str(item, "sourceId"));
        el(x, "ShowcaseItemType", kind.equals("event") ? "ShowcaseEvent" : "ShowcaseOffer");
        el(x, "AltTenantName", locs.isEmpty() ? str(mall, "mallName") : str(locs.get(0).getAsJsonObject(), "locationName"));
        el(x, "BaseTenantId", str(item, "brandId"));
        el(x, "Title", str(item, "title"));
        el(x, "ShortDescription", str(item, "description"));
        el(x, "Description", str(item, "description"));
        el(x, "StartDate", start.toLocalDate().toString());
        el(x, "StartDateDisplay", start.format(DISPLAY));
        el(x, "EndDate", end.toLocalDate().toString());
        el(x, "EndDateDisplay", end.format(DISPLAY));
        el(x, "RecommendCt", String.valueOf(count("d", str(item, "sourceId"))));
        x.append("</ShowcaseItemBase>");
      }
      send(ex, x.append("</ShowcaseItems>"));
    });

    // action g reads the count; m recommends once per device (udid)
    StubServer.route("/xml/recommends", (ex, q) -> {
      String action = StubServer.required(q, "action");
      String type = StubServer.required(q, "type");
      String key = StubServer.required(q, "key");
      String udid = q.get("udid");
      if (!action.equals("g") && !action.equals("m")) throw new IllegalArgumentException("unknown action " + action);
      int count;
      boolean already;
      synchronized (COUNTS) {
        count = count(type, key);
        Set<String> users = USERS.computeIfAbsent(type + ":" + key, k -> new HashSet<String>());
        already = udid != null && users.contains(udid);
        if (action.equals("m") && !already) {
          if (udid != null) users.add(udid);
          COUNTS.put(type + ":" + key, ++count);
        }
      }
      StringBuilder x = new StringBuilder("<Recommends>");
      el(x, "Key", key);
      el(x, "RecommendType", type);
      el(x, "Count", String.valueOf(count));
      el(x, "UserID", udid);
      el(x, "IsAlreadyRecommended", String.valueOf(already));
      send(ex, x.append("</Recommends>"));
    });

    StubServer.route("/xml/findstore", (ex, q) -> {
      String query = StubServer.required(q, "query").toLowerCase(Locale.US);
      Set<String> names = new LinkedHashSet<>();
      for (JsonObject loc : locations()) {
        String name = str(loc, "locationName");
        if (name.toLowerCase(Locale.US).contains(query) && typeMatches(loc, q.get("type"))) names.add(name);
      }
      StringBuilder x = new StringBuilder("<tenants>");
      for (String name : names) {
        x.append("<tenant>");
        el(x, "name", name);
        x.append("</tenant>");
      }
      send(ex, x.append("</tenants>"));
    });

    StubServer.route("/xml/storelocations", (ex, q) -> {
      String name = StubServer.required(q, "name");
      StringBuilder x = new StringBuilder("<malls>");
      for (JsonObject loc : locations()) {
        if (!str(loc, "locationName").equalsIgnoreCase(name) || !typeMatches(loc, q.get("type"))) continue;
        JsonObject mall = MallRoutes.mallById(loc.get("mallId").getAsInt());
        x.append("<mall mall_id=\"").append(str(mall, "mallId")).append("\" tenant_id=\"").append(str(loc, "locationId")).append("\">");
        mallPlace(x, mall);
        el(x, "phone_number", str(loc, "phone"));
        x.append("</mall>");
      }
      send(ex, x.append("</malls>"));
    });

    StubServer.route("/xml/register", (ex, q) -> {
      String email = q.containsKey("email") ? q.get("email") : "";
      StringBuilder x = new StringBuilder("<register>");
      el(x, "response", email.isEmpty() || EMAIL.matcher(email).matches() ? "OK" : "Invalid e-mail address");
      send(ex, x.append("</register>"));
    });

    StubServer.route("/xml/about", (ex, q) -> {
      StringBuilder x = new StringBuilder("<about>");
      el(x, "text", StubServer.data("content.json").get("about").getAsString());
      send(ex, x.append("</about>"));
    });

    StubServer.route("/xml/images/", (ex, q) -> StubServer.send(ex, 200, "image/png", png(ex.getRequestURI().getPath())));
  }

  // ---------------------------------------------------------------------------------------------
  // Data

  /** Every store of every brand, each with its brand's id and description added. */
  static List<JsonObject> locations() {
    List<JsonObject> all = new ArrayList<>();
    for (JsonElement t : StubServer.array("tenants.json", "tenants")) {
      for (JsonElement l : t.getAsJsonObject().getAsJsonArray("locations")) {
        JsonObject loc = l.getAsJsonObject().deepCopy();
        loc.add("brandId", t.getAsJsonObject().get("brandId"));
        loc.add("description", t.getAsJsonObject().get("description"));
        all.add(loc);
      }
    }
    return all;
  }

  /** The older API's tenant type: d dining, e entertainment, s the other stores. */
  static String storeType(JsonObject loc) {
    String type = "s";
    for (JsonElement c : loc.getAsJsonArray("categories")) {
      String name = str(c.getAsJsonObject(), "name");
      if (name.equals("Restaurants")) type = "d";
      if (name.equals("Entertainment")) type = "e";
    }
    return type;
  }

  private static boolean typeMatches(JsonObject loc, String type) {
    return type == null || type.isEmpty() || storeType(loc).equals(type);
  }

  /** Content items that have not expired. */
  private static List<JsonObject> currentItems() {
    List<JsonObject> items = new ArrayList<>();
    for (JsonElement e : StubServer.array("content.json", "content")) {
      if (LocalDateTime.parse(str(e.getAsJsonObject(), "expireDate")).isAfter(LocalDateTime.now())) items.add(e.getAsJsonObject());
    }
    return items;
  }

  /** How many current items of the kind (deal, event) name this store. */
  private static int itemsAt(JsonObject loc, String kind) {
    int n = 0;
    for (JsonObject item : currentItems()) {
      if (!str(item, "type").equals(kind)) continue;
      for (JsonElement l : list(item, "locations")) {
        if (str(l.getAsJsonObject(), "locationId").equals(str(loc, "locationId"))) n++;
      }
    }
    return n;
  }

  /** The recommend count so far, starting from the data's "recommends" (0 when it has none). */
  private static int count(String type, String key) {
    Integer known = COUNTS.get(type + ":" + key);
    if (known != null) return known;
    JsonObject from = null;
    if (type.equals("m")) {
      from = MallRoutes.mallById(Integer.parseInt(key));
    } else if (type.equals("t")) {
      for (JsonObject loc : locations()) {
        if (str(loc, "locationId").equals(key)) from = loc;
      }
    } else if (type.equals("d")) {
      for (JsonElement e : StubServer.array("content.json", "content")) {
        if (str(e.getAsJsonObject(), "sourceId").equals(key)) from = e.getAsJsonObject();
      }
    }
    return from != null && from.has("recommends") ? from.get("recommends").getAsInt() : 0;
  }

  /** A mall's name, address and position, as the mall list and the store locations give them. */
  private static void mallPlace(StringBuilder x, JsonObject mall) {
    JsonObject a = mall.getAsJsonObject("address");
    el(x, "mall_display_name", str(mall, "mallName"));
    el(x, "addr", str(a, "street1"));
    el(x, "addr_2", str(a, "street2"));
    el(x, "city", str(a, "city"));
    el(x, "state_cd", str(a, "state"));
    el(x, "zip", str(a, "zipCode"));
    el(x, "latitude", str(mall, "latitude"));
    el(x, "longitude", str(mall, "longitude"));
  }

  // ---------------------------------------------------------------------------------------------
  // Answers

  private static String str(JsonObject o, String member) {
    return o != null && o.has(member) && !o.get(member).isJsonNull() ? o.get(member).getAsString() : null;
  }

  private static List<JsonElement> list(JsonObject o, String member) {
    List<JsonElement> out = new ArrayList<>();
    if (o.has(member)) {
      for (JsonElement e : o.getAsJsonArray(member)) out.add(e);
    }
    return out;
  }

  private static String lastPart(String url) {
    return url == null ? null : url.substring(url.lastIndexOf('/') + 1);
  }

  /** One leaf element; no text (the parsers then leave the field null) when the value is empty. */
  private static void el(StringBuilder x, String name, String value) {
    if (value == null || value.isEmpty()) {
      x.append('<').append(name).append("/>");
    } else {
      x.append('<').append(name).append('>').append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
          .append("</").append(name).append('>');
    }
  }

  private static void send(HttpExchange ex, StringBuilder xml) throws IOException {
    StubServer.send(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + xml);
  }

  /** A 32x32 PNG of one colour, taken from the name, so that different icons look different. */
  static byte[] png(String name) throws IOException {
    int rgb = name.hashCode() & 0x7f7f7f;
    byte[] raw = new byte[32 * (1 + 32 * 3)];
    for (int y = 0, i = 0; y < 32; y++) {
      raw[i++] = 0;
      for (int x = 0; x < 32; x++) {
        raw[i++] = (byte) (rgb >> 16);
        raw[i++] = (byte) (rgb >> 8);
        raw[i++] = (byte) rgb;
      }
    }
    ByteArrayOutputStream idat = new ByteArrayOutputStream();
    try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
      z.write(raw);
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
    chunk(out, "IHDR", new byte[] {0, 0, 0, 32, 0, 0, 0, 32, 8, 2, 0, 0, 0});
    chunk(out, "IDAT", idat.toByteArray());
    chunk(out, "IEND", new byte[0]);
    return out.toByteArray();
  }

  private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
    byte[] t = type.getBytes("US-ASCII");
    CRC32 crc = new CRC32();
    crc.update(t);
    crc.update(data);
    out.write(int32(data.length));
    out.write(t);
    out.write(data);
    out.write(int32((int) crc.getValue()));
  }

  private static byte[] int32(int v) {
    return new byte[] {(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
  }
}
