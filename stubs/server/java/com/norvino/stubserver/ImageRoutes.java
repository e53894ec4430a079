/*
 * Stub server route for the images that the data's logo and image URLs name
 * (http://localhost:8089/images/<name>.png), served from stubs/server/images.
 */
package com.norvino.stubserver;

import java.io.File;
import java.nio.file.Files;

class ImageRoutes {

  static final File IMAGE_DIR = new File(StubServer.DATA_DIR.getParentFile(), "images");

  static void register() {
    StubServer.route("/images/", (ex, q) -> {
      String name = ex.getRequestURI().getPath().substring("/images/".length());
      File file = new File(IMAGE_DIR, name);
      if (!name.matches("[A-Za-z0-9_]+\\.png") || !file.isFile()) {
        StubServer.send(ex, 404, "text/plain", "No image " + name);
      } else {
        StubServer.send(ex, 200, "image/png", Files.readAllBytes(file.toPath()));
      }
    });
  }
}
