/*
 * Wraps one image loaded from a resource path and caches its size. A failed load returns -1 and
 * keeps the previous image and size, while unload clears both so the sprite can be loaded again.
 */
package app.game;

import java.io.IOException;

import javax.microedition.lcdui.Image;

class Sprite {
   public Image image;
   int width;
   int height;

   Sprite() {
      image = null;
      width = 0;
      height = 0;
   }

   Sprite(String path) {
      image = null;
      width = 0;
      height = 0;
      load(path);
   }

   public int load(String path) {
      try {
         image = Image.createImage(path);
      } catch (IOException e) {
         return -1;
      }
      width = image.getWidth();
      height = image.getHeight();
      return 0;
   }

   public void unload() {
      image = null;
      height = 0;
      width = 0;
   }

   public int getWidth() {
      return width;
   }

   public int getHeight() {
      return height;
   }
}
