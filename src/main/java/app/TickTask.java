/*
 * Timer task that forwards each one-second tick to the canvas's onAnimationTick.
 */
package app;

import java.util.TimerTask;

final class TickTask extends TimerTask {
   private MainCanvas canvas;

   TickTask(MainCanvas canvas) {
      this.canvas = canvas;
   }

   public final void run() {
      this.canvas.onAnimationTick();
   }
}
