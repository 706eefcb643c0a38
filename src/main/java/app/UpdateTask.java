/*
 * Timer task that calls refresh on its SplashCanvas owner on each run.
 */
package app;

import java.util.TimerTask;

final class UpdateTask extends TimerTask {
   private SplashCanvas owner;

   public UpdateTask(SplashCanvas owner) {
      this.owner = owner;
   }

   public final void run() {
      this.owner.refresh();
   }
}
