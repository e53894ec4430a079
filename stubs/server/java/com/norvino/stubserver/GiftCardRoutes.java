/*
 * Stub server routes for the older XML API (ApiAuth, ApiGiftCard) under /old: /AuthApi/login
 * issues a token for the app's credentials, and /android/getgcbalance answers the balance of a
 * card in data/giftcards.json whose expiry and CVV match, for a token that it issued. Both read
 * their fields from the form-encoded request body.
 */
package com.norvino.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class GiftCardRoutes {

  /** The credentials GiftCardActivity sends. */
  static final String USERNAME = "USERNAME_PLACEHOLDER";
  static final String USER_SECRET = "USER_SECRET_PLACEHOLDER";
  static final String USER_ANSWER = "USER_ANSWER_PLACEHOLDER";

  static final String LOGIN_REFUSED = "Invalid login.";
  static final String CARD_REFUSED = "The card number, expiration date or security code is not valid.";
  static final String TOKEN_REFUSED = "Your session is not valid. Please try again.";

  /** The tokens issued so far. */
  private static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();

  static void register() {
    StubServer.route("/old/authapi/login", (ex, query) -> {
      Map<String, String> q = form(ex);
      if (USERNAME.equals(q.get("username")) && USER_SECRET.equals(q.get("userSecret"))
          && USER_ANSWER.equals(q.get("UserAnswer"))) {
        String token = UUID.randomUUID().toString();
        TOKENS.add(token);
        sendXml(ex, "<login><authtoken>" + token + "</authtoken></login>");
      } else {
        sendXml(ex, "<login><Response>" + LOGIN_REFUSED + "</Response></login>");
      }
    });

    StubServer.route("/old/android/getgcbalance", (ex, query) -> {
      Map<String, String> q = form(ex);
      JsonObject card = card(q);
      if (!TOKENS.contains(String.valueOf(q.get("authtoken")))) {
        sendXml(ex, "<giftcard><Response>" + TOKEN_REFUSED + "</Response></giftcard>");
      } else if (card == null) {
        sendXml(ex, "<giftcard><Response>" + CARD_REFUSED + "</Response></giftcard>");
      } else {
        String now = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US).format(new Date());
        sendXml(ex, "<giftcard><cardbalance>$" + card.get("balance").getAsString() + "</cardbalance><datetime>"
            + now + "</datetime></giftcard>");
      }
    });
  }

  /** The card with the number, expiry (MMYY) and CVV asked for, or null. */
  private static JsonObject card(Map<String, String> q) {
    for (JsonElement e : StubServer.array("giftcards.json", "giftCards")) {
      JsonObject card = e.getAsJsonObject();
      if (card.get("cardNumber").getAsString().equals(q.get("cardnumber"))
          && card.get("expDate").getAsString().equals(q.get("expdate"))
          && card.get("cvv").getAsString().equals(q.get("cvv"))) {
        return card;
      }
    }
    return null;
  }

  /** The fields of the form-encoded request body. */
  private static Map<String, String> form(HttpExchange ex) throws IOException {
    return StubServer.parseQuery(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
  }

  private static void sendXml(HttpExchange ex, String body) throws IOException {
    StubServer.send(ex, 200, "application/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + body);
  }
}
