/*
 * Timer task that forces a synchronous repaint of the canvas on each run and ignores any
 * exception.
 */
package app;

import java.util.TimerTask;

final class RepaintTask extends TimerTask {
   private MainCanvas canvas;

   public RepaintTask(MainCanvas canvas) {
      this.canvas = canvas;
   }

   public final void run() {
      try {
         this.canvas.refresh();
      } catch (Exception e) {
         System.out.println("");
      }

   }
}
