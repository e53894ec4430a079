/*
 * Stub server: a small local stand-in for the app's HTTP services (the mall API, the older XML API,
 * the URL shortener and the weather query), so that the app and its tests run on this machine.
 * It listens on localhost:8089, the address that the app's base-URL strings name, and computes
 * every answer from the request and its data files in stubs/server/data.
 */
package com.norvino.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class StubServer {

  public static final int PORT = Integer.getInteger("stub.port", 8089);
  static final File DATA_DIR = new File(System.getProperty("stub.data", "stubs/server/data"));
  private static final String RUNNING_KEY = "com.norvino.stubserver.running";
  private static final String LOG_KEY = "com.norvino.stubserver.log";

  static final Gson GSON = new Gson();

  /** Path and query of every request, oldest first. */
  private static List<String> sRequests;

  /**
   * Starts the server once per process. Robolectric may load this class in more than one class
   * loader, so the running server and its request log are kept in the system properties.
   */
  @SuppressWarnings("unchecked")
  public static synchronized void start() throws IOException {
    if (System.getProperties().get(RUNNING_KEY) != null) {
      sRequests = (List<String>) System.getProperties().get(LOG_KEY);
      return;
    }
    List<String> log = new CopyOnWriteArrayList<>();
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
    server.setExecutor(Executors.newCachedThreadPool());
    server.createContext("/", new Router(log));
    server.start();
    sRequests = log;
    System.getProperties().put(LOG_KEY, log);
    System.getProperties().put(RUNNING_KEY, server);
  }

  /** The requests (path?query) seen so far whose path starts with the prefix. */
  public static List<String> requests(String pathPrefix) {
    List<String> matching = new CopyOnWriteArrayList<>();
    for (String r : sRequests) {
      if (r.startsWith(pathPrefix)) matching.add(r);
    }
    return matching;
  }

  public static void main(String[] args) throws IOException {
    start();
    System.out.println("Stub server on http://localhost:" + PORT);
  }

  // ---------------------------------------------------------------------------------------------
  // Routing

  /** A route answers one path (or every path under a prefix ending in "/"). */
  interface Route {
    void handle(HttpExchange ex, Map<String, String> query) throws IOException;
  }

  private static final Map<String, Route> ROUTES = new LinkedHashMap<>();

  static {
    MallRoutes.register();
    TenantRoutes.register();
    OldXmlRoutes.register();
    BitlyRoutes.register();
    GiftCardRoutes.register();
    ContentRoutes.register();
    WeatherRoutes.register();
    SubscriberRoutes.register();
    ImageRoutes.register();
  }

  static void route(String path, Route route) {
    ROUTES.put(path, route);
  }

  private static class Router implements HttpHandler {
    private final List<String> mLog;

    Router(List<String> log) {
      mLog = log;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
      String path = ex.getRequestURI().getPath();
      String rawQuery = ex.getRequestURI().getRawQuery();
      mLog.add(rawQuery == null ? path : path + "?" + rawQuery);
      try {
        Route route = ROUTES.get(path.toLowerCase());
        if (route == null) {
          for (Map.Entry<String, Route> e : ROUTES.entrySet()) {
            if (e.getKey().endsWith("/") && path.toLowerCase().startsWith(e.getKey())) route = e.getValue();
          }
        }
        if (route == null) {
          send(ex, 404, "text/plain", "No route for " + path);
        } else {
          route.handle(ex, parseQuery(rawQuery));
        }
      } catch (RuntimeException e) {
        send(ex, 400, "text/plain", "Bad request: " + e.getMessage());
      } finally {
        ex.close();
      }
    }
  }

  static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
    Map<String, String> query = new LinkedHashMap<>();
    if (rawQuery == null || rawQuery.isEmpty()) return query;
    for (String pair : rawQuery.split("&")) {
      int eq = pair.indexOf('=');
      String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
      String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
      query.put(key, value);
    }
    return query;
  }

  // ---------------------------------------------------------------------------------------------
  // Answers

  static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
    ex.getResponseHeaders().set("Content-Type", contentType);
    ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    if (body.length > 0) {
      OutputStream out = ex.getResponseBody();
      out.write(body);
      out.close();
    }
  }

  static void send(HttpExchange ex, int status, String contentType, String body) throws IOException {
    send(ex, status, contentType + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
  }

  static void sendJson(HttpExchange ex, JsonElement json) throws IOException {
    send(ex, 200, "application/json", GSON.toJson(json));
  }

  // ---------------------------------------------------------------------------------------------
  // Data

  private static final Map<String, JsonObject> DATA = Collections.synchronizedMap(new LinkedHashMap<String, JsonObject>());

  /** A data file of stubs/server/data, read once. */
  static JsonObject data(String name) {
    synchronized (DATA) {
      JsonObject data = DATA.get(name);
      if (data == null) {
        try {
          String text = new String(Files.readAllBytes(new File(DATA_DIR, name).toPath()), StandardCharsets.UTF_8);
          data = JsonParser.parseString(text).getAsJsonObject();
        } catch (IOException e) {
          throw new IllegalStateException("Cannot read stub data " + name, e);
        }
        DATA.put(name, data);
      }
      return data;
    }
  }

  static JsonArray array(String file, String member) {
    return data(file).getAsJsonArray(member);
  }

  static String required(Map<String, String> query, String name) {
    String value = query.get(name);
    if (value == null || value.trim().isEmpty()) throw new IllegalArgumentException("missing " + name);
    return value;
  }

  static double number(Map<String, String> query, String name) {
    return Double.parseDouble(required(query, name));
  }

  static boolean flag(Map<String, String> query, String name, boolean otherwise) {
    String value = query.get(name);
    return value == null ? otherwise : Boolean.parseBoolean(value);
  }

  /** Great-circle distance in miles. */
  static double miles(double lat1, double lon1, double lat2, double lon2) {
    double dLat = Math.toRadians(lat2 - lat1);
    double dLon = Math.toRadians(lon2 - lon1);
    double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
        + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
    return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
  }
}
