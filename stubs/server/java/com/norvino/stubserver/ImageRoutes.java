/*
 * Stub server routes for the images that the data's logo and image URLs name
 * (http://localhost:8089/images/<name>.png), and for the older About page's mall photo
 * (/xml/assets/mall/<id>/images/<name>.png) and gift-card images (/xml/assets/giftcard/145/<name>.png)
 * that the XML mall details name, served by their last path part from stubs/server/images.
 */
package com.norvino.stubserver;

import java.io.File;
import java.nio.file.Files;

class ImageRoutes {

  static final File IMAGE_DIR = new File(StubServer.DATA_DIR.getParentFile(), "images");

  static void register() {
    StubServer.Route image = (ex, q) -> {
      String path = ex.getRequestURI().getPath();
      String name = path.substring(path.lastIndexOf('/') + 1);
      File file = new File(IMAGE_DIR, name);
      if (!name.matches("[A-Za-z0-9_]+\\.png") || !file.isFile()) {
        StubServer.send(ex, 404, "text/plain", "No image " + name);
      } else {
        StubServer.send(ex, 200, "image/png", Files.readAllBytes(file.toPath()));
      }
    };
    StubServer.route("/images/", image);
    StubServer.route("/xml/assets/", image);
  }
}
