/*
 * Stub server route for the images the data files name (mall logos and photos, amenity icons):
 * there is no art here, so /images/<name> answers a small PNG of one solid colour worked out from
 * the name, which tells different images apart.
 */
package com.norvino.stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

class ImageRoutes {

  private static final int SIZE = 64;

  static void register() {
    StubServer.route("/images/", (ex, q) -> {
      String name = ex.getRequestURI().getPath().substring("/images/".length());
      int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 256f, 0.5f, 0.8f);
      BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
      for (int x = 0; x < SIZE; x++) {
        for (int y = 0; y < SIZE; y++) image.setRGB(x, y, rgb);
      }
      ByteArrayOutputStream png = new ByteArrayOutputStream();
      ImageIO.write(image, "png", png);
      StubServer.send(ex, 200, "image/png", png.toByteArray());
    });
  }
}
