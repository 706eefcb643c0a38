package app;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.Socket;
import java.net.URL;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import unnamed.Navigator;

/**
 * The jobs of ../shared/jobs.md, one MIDlet started once under MicroEmulator's
 * Headless with the suite's JAD settings and the ad server stand-in; the tests
 * run in name order, Exit last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {

    static final String JAD = "src/main/jad/T20Cheerleaders.jad";
    static Process adServer;
    static VMidlet midlet;
    static MainCanvas canvas;
    static final Vector requests = new Vector();
    static long started;

    @BeforeClass
    public static void startSuite() throws Exception {
        int port = new URL(setting("Ad-URL")).getPort();
        adServer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/AdServer.java", "" + port)
                .inheritIO().start();
        for (int i = 0; !listening(port); i++) {
            assertTrue("ad server did not start", i < 100);
            Thread.sleep(200);
        }
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                requests.addElement(text);
            }
        });
        started = System.currentTimeMillis();
        Headless.main(new String[] { "--usesystemclassloader", "app.VMidlet", "--propertiesjad", JAD });
        midlet = (VMidlet) MIDletBridge.getCurrentMIDlet();
        canvas = midlet.gameCanvas;
    }

    @AfterClass
    public static void stopAdServer() {
        adServer.destroy();
    }

    static String setting(String name) throws Exception {
        BufferedReader in = new BufferedReader(new FileReader(JAD));
        for (String line; (line = in.readLine()) != null;) {
            if (line.startsWith(name + ":")) {
                return line.substring(name.length() + 1).trim();
            }
        }
        return null;
    }

    static boolean listening(int port) {
        try {
            new Socket("127.0.0.1", port).close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    static Image paint() {
        Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(image.getGraphics());
        return image;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    static void tap(int x, int y) {
        canvas.pointerPressed(x, y);
        paint();
        canvas.pointerReleased(x, y);
    }

    // the centre of menu bar i, laid out as MainCanvas.paint lays it out
    static int bar(int i) {
        int count = Navigator.shouldShowRemoveAds() ? 6 : 5;
        return canvas.getHeight() / 2 - canvas.menuBarImage.getHeight() * count / 2 + i * (canvas.menuBarImage.getHeight() + 3) + 12;
    }

    static final int PLAY = 0, SOUND_LEVEL = 1, FULL_VERSION = 2, REMOVE_ADS = 3, ABOUT = 4, EXIT = 5;

    static void waitFor(String what, Condition condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            assertTrue(what, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    interface Condition {
        boolean holds();
    }

    static Displayable current() {
        return midlet.display.getCurrent();
    }

    static String lastRequest(int before) throws Exception {
        waitFor("a request to the phone", new Condition() {
            public boolean holds() { return requests.size() > 0; }
        }, 3000);
        return (String) requests.lastElement();
    }

    @Test
    public void job01StartShowsSplashThenMenuWithSilentModeBox() throws Exception {
        waitFor("the menu after the splash", new Condition() {
            public boolean holds() { return current() == canvas; }
        }, 15000);
        assertTrue("splash lasts about 6 s", System.currentTimeMillis() - started > 5000);
        assertTrue(MainCanvas.silentModeWarning);
        assertFalse(Navigator.isAtStart());
        tap(canvas.getWidth() / 2, bar(PLAY));
        assertFalse("taps do nothing while the box shows", canvas.inGame);
        waitFor("the box hides", new Condition() {
            public boolean holds() { return !MainCanvas.silentModeWarning; }
        }, 4500);
    }
}
