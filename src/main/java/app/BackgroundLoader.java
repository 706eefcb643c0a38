/*
 * Runnable that loads one head set off the paint thread, then clears the screen's waiting flag.
 */
package app;

final class BackgroundLoader
  implements Runnable
{
  private AnimationScreen screen;
  private final int index;
  
  BackgroundLoader(AnimationScreen screen, int index)
  {
    this.screen = screen;
    this.index = index;
  }
  
  public final void run() {
    AnimationScreen.loadHeadSet(this.screen, this.index);
    this.screen.waiting = false;
  }
}
