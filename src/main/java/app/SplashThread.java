/*
 * Counts three one-second sleeps in the canvas's shared splashCount. When the count reaches 3, it
 * hides the volume overlay, clears the silent-mode warning for good and forces a repaint.
 */
package app;

final class SplashThread implements Runnable {
   private MainCanvas canvas;

   SplashThread(MainCanvas canvas) {
      this.canvas = canvas;
   }

   public final void run() {
      while(canvas.splashCount < 3) {
         try {
            // An interrupted sleep is only printed, and the count still advances, so the thread
            // always finishes after three increments.
            Thread.sleep(1000L);
         } catch (InterruptedException e) {
            System.out.println("InterruptedException in spalashThread " + e);
         }

         canvas.splashCount = canvas.splashCount + 1;
         if (canvas.splashCount == 3) {
            if (canvas.volumeVisible) {
               canvas.volumeVisible = false;
            }

            if (MainCanvas.silentModeWarning) {
               MainCanvas.silentModeWarning = false;
            }

            canvas.refresh();
         }
      }

   }
}
