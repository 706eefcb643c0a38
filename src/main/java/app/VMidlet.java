/*
 * Starts the application: on first start it creates the main canvas and a Navigator, sets the
 * navigator bounds to the canvas width and to a height 20 pixels short of the canvas, and shows
 * the splash screen. AnimationScreen reads the static inMenu flag to choose between menu and
 * in-game drawing. The other methods forward to Navigator or the canvas.
 */
package app;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Navigator;

public class VMidlet extends MIDlet {

    public Display display = Display.getDisplay(this);
    private SplashCanvas splash = new SplashCanvas(this);
    public MainCanvas gameCanvas;
    public static boolean inMenu = true;
    private Navigator engine;

    public void startApp() {
        // startApp can run again after a pause, so an existing canvas is kept.
        if (gameCanvas != null) {
            return;
        }
        gameCanvas = new MainCanvas(this);
        engine = new Navigator(this, gameCanvas);
        Navigator.setBounds(gameCanvas.getWidth(), gameCanvas.getHeight(),
                        0, gameCanvas.getHeight() - 20);
        Navigator.init();
        try {
            System.gc();
            display.setCurrent(splash);
        } catch (Exception ex) {
        }
    }

    public static void releaseEngine() {
        Navigator.release();
    }

    public final void showAbout() {
        Navigator.suspend();
        gameCanvas.aboutScreen.showList();
    }

    public static void removeAds() {
        Navigator.start();
    }

    public final void showGame() {
        gameCanvas.buildMenu();
        display.setCurrent(gameCanvas);
        gameCanvas.startSplashThread();
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
