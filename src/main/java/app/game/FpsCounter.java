/*
 * Measures frames per second with shared static state. Each tick adds the time since the previous
 * tick, and once the sum passes one second the counted frames become the reported rate and both
 * restart.
 */
package app.game;

import java.util.Date;

public class FpsCounter {
   static long frameStart = 0L;
   static long frameEnd = 0L;
   static int fps = 0;
   static int frameCount = 0;
   static long elapsedMs = 0L;
   static int sampleLimit = 4096;

   private static void markStart() {
      frameStart = new Date().getTime();
   }

   private static void markEnd() {
      frameEnd = new Date().getTime();
   }

   public static int tick() {
      markEnd();
      elapsedMs += frameEnd - frameStart;
      if (elapsedMs > 1000L) {
         fps = frameCount;
         elapsedMs = 0L;
         frameCount = 0;
      } else {
         frameCount++;
      }
      markStart();
      return fps;
   }
}
