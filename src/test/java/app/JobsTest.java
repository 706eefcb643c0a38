/*
 * Drives one MIDlet through its jobs, each test picking up the screen and state the one before it
 * left behind. The class keeps that shared state in static fields and fills it once in startSuite:
 * the JAD settings, the ad server process, the MIDlet with its canvas, and the texts the emulator
 * shows, which the tests read as links handed to the phone. Input goes through ui so it runs on
 * the event thread and has finished before the test goes on. Screens are checked by painting the
 * canvas into an off-screen Image and reading single pixels.
 */
package app;

import static org.junit.Assert.*;

import java.io.FileInputStream;
import java.net.URL;
import java.util.Properties;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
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
import org.microemu.device.ui.CommandUI;

import unnamed.Navigator;
import unnamed.RedirectingHttpFetcherTest;

/**
 * The jobs of ../shared/jobs.md, one MIDlet started once under MicroEmulator's
 * Headless with the suite's JAD settings and the ad server stand-in; the tests
 * run in name order, Exit last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {

    /**
     * The same file is read into settings and passed to Headless with --propertiesjad, so the
     * Ad-URL, Full-Version-URL and Remove-Ads-URL the tests compare against are the ones the
     * MIDlet reads.
     */
    static final String JAD = "src/main/jad/T20Cheerleaders.jad";
    static final Properties settings = new Properties();
    static Process adServer;
    static VMidlet midlet;
    static MainCanvas canvas;
    /**
     * Each message text the emulator shows, in order; tests note its size before an action and
     * treat any new entry as a request to the phone.
     */
    static final Vector requests = new Vector();
    /**
     * Taken just before Headless starts; job01 measures the splash from it.
     */
    static long started;

    @BeforeClass
    public static void startSuite() throws Exception {
        settings.load(new FileInputStream(JAD));
        adServer = RedirectingHttpFetcherTest.startAdServer(new URL(settings.getProperty("Ad-URL")).getPort());
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                requests.addElement(text);
            }
        });
        started = System.currentTimeMillis();
        // The MIDlet is read from MIDletBridge straight after this call, so the cast to VMidlet
        // needs the started MIDlet to be current by then.
        Headless.main(new String[] { "--usesystemclassloader", "app.VMidlet", "--propertiesjad", JAD });
        midlet = (VMidlet) MIDletBridge.getCurrentMIDlet();
        // Read once; job14 checks that a pause and resume keep this same object.
        canvas = midlet.gameCanvas;
    }

    @AfterClass
    public static void stopAdServer() {
        adServer.destroy();
    }

    /**
     * Paints by calling canvas.paint directly, not through the display, so every call also draws a
     * new frame; job07 loops on paint() to move the scroll along, and animating() paints three
     * times.
     */
    static Image paint() {
        Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(image.getGraphics());
        return image;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Masks off the alpha byte so every colour check compares 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }

    // input reaches the canvas on the event thread, as the phone hands it on
    static void ui(final Runnable input) throws Exception {
        // A one-element array is a flag the lambda can set; waitFor polls it, so ui returns only
        // after the input has run, and the test fails if the event thread has not run it within 3
        // s.
        final boolean[] done = new boolean[1];
        midlet.display.callSerially(() -> {
            input.run();
            done[0] = true;
        });
        waitFor("the event thread", () -> done[0], 3000);
    }

    static void press(int x, int y) throws Exception {
        ui(() -> canvas.pointerPressed(x, y));
    }

    static void release(int x, int y) throws Exception {
        ui(() -> canvas.pointerReleased(x, y));
    }

    static void key(int keyCode) throws Exception {
        ui(() -> canvas.keyPressed(keyCode));
    }

    /**
     * Press and release are each waited for on their own; job02 shows the menu runs an item only
     * on the release.
     */
    static void tap(int x, int y) throws Exception {
        press(x, y);
        release(x, y);
    }

    // the centre of menu bar i, laid out as MainCanvas.paint lays it out
    static int bar(int i) {
        // Six bars when Remove Ads shows, else five. Example: height 320, bar image 30 px, six
        // bars: 160 - 90 + i*33 + 12, so bar(0) is 82 and bar(5) is 247.
        int count = Navigator.shouldShowRemoveAds() ? 6 : 5;
        return canvas.getHeight() / 2 - canvas.menuBarImage.getHeight() * count / 2 + i * (canvas.menuBarImage.getHeight() + 3) + 12;
    }

    static final int PLAY = 0, SOUND_LEVEL = 1, FULL_VERSION = 2, REMOVE_ADS = 3, ABOUT = 4, EXIT = 5;

    /**
     * The condition is checked first, so one that already holds returns at once; otherwise it is
     * polled every 50 ms and the assertion fails with the text `what` once the deadline passes.
     */
    static void waitFor(String what, BooleanSupplier condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    static Displayable shown(Class<?> type) throws Exception {
        waitFor("a " + type.getName() + " on screen", () -> type.isInstance(current()), 3000);
        return current();
    }

    static Displayable current() {
        return midlet.display.getCurrent();
    }

    @Test
    public void job01StartShowsSplashThenMenuWithSilentModeBox() throws Exception {
        // 15 s covers the splash; the next line then requires that more than 5 s have passed since
        // started.
        waitFor("the menu after the splash", () -> current() == canvas, 15000);
        assertTrue("splash lasts about 6 s", System.currentTimeMillis() - started > 5000);
        assertTrue(MainCanvas.silentModeWarning);
        assertFalse(Navigator.isAtStart());
        // This tap lands while the silent-mode box shows and must not start the game; the box then
        // has 4.5 s to hide.
        tap(canvas.getWidth() / 2, bar(PLAY));
        assertFalse("taps do nothing while the box shows", canvas.inGame);
        waitFor("the box hides", () -> !MainCanvas.silentModeWarning, 4500);
    }

    @Test
    public void job02MenuTapHighlightsTheBarAndRunsItsItemOnRelease() throws Exception {
        press(canvas.getWidth() / 2, bar(SOUND_LEVEL));
        Image pressed = paint();
        // Samples x = 40 on the pressed bar and on another bar, so the highlight is shown to be on
        // one bar only.
        assertEquals("the bar under the finger is highlighted", 0x8366D4, pixel(pressed, 40, bar(SOUND_LEVEL)));
        assertEquals(0xDCDCDC, pixel(pressed, 40, bar(PLAY)));
        assertFalse("nothing runs before the release", canvas.volumeVisible);
        release(canvas.getWidth() / 2, bar(SOUND_LEVEL));
        assertTrue(canvas.volumeVisible);
        key(-5);
        assertFalse(canvas.volumeVisible);
    }

    static int background(Image image) {
        return pixel(image, 5, 100);
    }

    /**
     * Three frames are painted; it is true if either later frame's background differs from the
     * first, so one frame that happens to match the first does not decide it.
     */
    static boolean animating() {
        int first = background(paint());
        return background(paint()) != first || background(paint()) != first;
    }

    @Test
    public void job03PlayAnimatesAndStartsTheLoop() throws Exception {
        tap(canvas.getWidth() / 2, bar(PLAY));
        assertTrue(canvas.inGame);
        assertTrue("the vuvuzela loop plays", canvas.soundActive);
        assertNotNull(canvas.soundPlayer.player);
        assertTrue("bg1 and bg2 alternate", animating());
    }

    @Test
    public void job04PauseAndPlayBySoftKeyAndFire() throws Exception {
        // A tap at the bottom centre pauses: the sound stops and the frames stop changing; key -5
        // then restarts both.
        tap(canvas.getWidth() / 2, canvas.getHeight() - 10);
        assertFalse(canvas.soundActive);
        assertFalse(animating());
        key(-5);
        assertTrue(canvas.soundActive);
        assertTrue(animating());
    }

    static int head() {
        // Samples the centre column one bar height above the middle plus 10, where the head colour
        // changes with each set.
        return pixel(paint(), canvas.getWidth() / 2, canvas.getHeight() / 2 - canvas.menuBarImage.getHeight() + 10);
    }

    static void dressUp(final int next) throws Exception {
        // Taps the bottom-left corner, then waits up to 3 s for the head colour the caller
        // expects.
        tap(10, canvas.getHeight() - 10);
        waitFor("the next head set", () -> head() == next, 3000);
    }

    @Test
    public void job05DressUpCyclesTheHeadSets() throws Exception {
        // The cycle traced here: red, green, blue, then magenta reached by pressing and releasing
        // key -6, then red again, so there are four sets.
        assertEquals(0xFF0000, head());
        dressUp(0x00C800);
        dressUp(0x0000FF);
        key(-6);
        ui(() -> canvas.keyReleased(-6));
        waitFor("set 4", () -> head() == 0xFF00FF, 3000);
        dressUp(0xFF0000);
    }

    @Test
    public void job06BackReturnsToTheMenuWithSoundStopped() throws Exception {
        tap(canvas.getWidth() - 10, canvas.getHeight() - 10);
        assertFalse(canvas.inGame);
        assertFalse(canvas.soundActive);
        assertEquals(0xDCDCDC, pixel(paint(), 40, bar(PLAY)));
    }

    /**
     * Scans the centre column from the top for the first red pixel, so it needs the red head set
     * job05 ends on; -1 if there is none.
     */
    static int figureTop() {
        Image image = paint();
        for (int y = 0; y < canvas.getHeight(); y++) {
            if (pixel(image, canvas.getWidth() / 2, y) == 0xFF0000) {
                return y;
            }
        }
        return -1;
    }

    @Test
    public void job07ScrollMovesTheFigureWithinTheRange() throws Exception {
        // In the menu this key leaves the scroll offset at 0.
        key(-2);
        assertEquals("no scrolling in the menu", 0, Navigator.getScrollOffset());
        tap(canvas.getWidth() / 2, bar(PLAY));
        int rest = figureTop();
        key(-2);
        int moving = figureTop();
        // Each paint moves the figure on, so the top read in the assertion, one paint later, must
        // lie above `moving`, and `moving` above `rest`.
        assertTrue("the figure rises", figureTop() < moving && moving < rest);
        // A second key -2 stops the movement: two paints in a row then give the same top.
        key(-2);
        int stopped = figureTop();
        assertEquals(stopped, figureTop());
        key(-1);
        assertTrue("the figure comes back", figureTop() > stopped);
        // Paints until the offset is back to 0, which must put the figure where it rested.
        while (Navigator.canScrollUp()) {
            paint();
        }
        assertEquals(rest, figureTop());
        assertEquals(0, Navigator.getScrollOffset());
        key(-1);
        key(-2);
        for (int i = 0; i < 100; i++) {
            paint();
        }
        // Example: height 320 stops the offset at 300; 100 paints are enough to reach it.
        assertEquals("stops at height-20", canvas.getHeight() - 20, Navigator.getScrollOffset());
        assertFalse(Navigator.canScrollDown());
        key(-2);
        key(-1);
        while (Navigator.canScrollUp()) {
            paint();
        }
        // The last key and the tap leave the figure still and the game back in the menu for the
        // next job.
        key(-1);
        tap(canvas.getWidth() - 10, canvas.getHeight() - 10);
    }

    @Test
    public void job08SoundLevelByKeysAndSwipeWithinZeroToTen() throws Exception {
        tap(canvas.getWidth() / 2, bar(SOUND_LEVEL));
        assertTrue(canvas.volumeVisible);
        // Read from the canvas because earlier jobs may have changed it; the swipes below are 80
        // px across the middle.
        int level = canvas.volumeLevel;
        int y = canvas.getHeight() / 2;
        press(canvas.getWidth() / 2 + 40, y);
        release(canvas.getWidth() / 2 - 40, y);
        assertEquals("a swipe to the left lowers it", level - 1, canvas.volumeLevel);
        press(canvas.getWidth() / 2 - 40, y);
        release(canvas.getWidth() / 2 + 40, y);
        assertEquals(level, canvas.volumeLevel);
        assertFalse("a swipe runs no menu item", canvas.inGame);
        key(-4);
        assertEquals(level + 1, canvas.volumeLevel);
        // Twelve presses are more than the 0 to 10 range, so reaching 0 here and 10 below shows
        // the level is held at both ends.
        for (int i = 0; i < 12; i++) {
            key(-3);
        }
        assertEquals(0, canvas.volumeLevel);
        for (int i = 0; i < 12; i++) {
            key(-4);
        }
        assertEquals(10, canvas.volumeLevel);
        waitFor("the box hides after 3 s", () -> !canvas.volumeVisible, 5000);
    }

    static DisplayAccess keys() {
        // Reaches the emulator's view of whatever screen is current, so commands, keys and
        // painting work on the List, Form and exit screens as well as the canvas.
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    static Form select(int index) throws Exception {
        List list = (List) shown(List.class);
        list.setSelectedIndex(index, true);
        // The selection is set first, then SELECT_COMMAND is given to canvas.aboutScreen on the
        // event thread, as the list itself would hand it on.
        ui(() -> canvas.aboutScreen.commandAction(List.SELECT_COMMAND, list));
        return (Form) shown(Form.class);
    }

    // the Back soft key: its command goes to the screen's listener
    static void back(Class<?> then) throws Exception {
        // Every command labelled Back on the current screen is fired; if there is none, shown
        // fails after 3 s.
        Vector commands = keys().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command command = ((CommandUI) commands.elementAt(i)).getCommand();
            if (command.getLabel().equals("Back")) {
                keys().commandAction(command, current());
            }
        }
        shown(then);
    }

    @Test
    public void job09AboutListAndTexts() throws Exception {
        tap(canvas.getWidth() / 2, bar(ABOUT));
        List list = (List) shown(List.class);
        assertEquals("About Company", list.getString(0));
        assertEquals("About Product", list.getString(1));
        Form company = select(0);
        assertEquals("About Company", company.getTitle());
        assertTrue("with migitallogo.png", company.get(0) instanceof ImageItem);
        back(List.class);
        assertEquals("About Product", select(1).getTitle());
        back(List.class);
        // The second Back leaves the About list for the menu canvas.
        back(MainCanvas.class);
        tap(canvas.getWidth() / 2, bar(SOUND_LEVEL));
        assertTrue("the menu still answers taps", canvas.volumeVisible);
        key(-5);
    }

    static String tapTopAd() throws Exception {
        // The request count is taken before the press so that newRequest waits only for the entry
        // this tap adds.
        int before = requests.size();
        press(canvas.getWidth() / 2, 3);
        // (10, 5) lies in the top ad; between press and release it must show the pressed colour,
        // not the 0xFFF0A0 job11 reads unpressed.
        assertEquals("drawn pressed", 0x203080, pixel(paint(), 10, 5));
        release(canvas.getWidth() / 2, 3);
        return newRequest(before);
    }

    static String newRequest(final int before) throws Exception {
        waitFor("a request to the phone", () -> requests.size() > before, 3000);
        // Returns the latest entry, taken as the one this action added.
        return (String) requests.lastElement();
    }

    static void waitForAnotherAd(final String shown) throws Exception {
        // A tick is counted as a second: 30 ticks give 33 s. The top ad is tapped once a second
        // until its link differs from `shown`.
        long end = System.currentTimeMillis() + (Navigator.getRefreshTicks() + 3) * 1000L;
        while (tapTopAd().equals(shown)) {
            assertTrue("the ad is refreshed", System.currentTimeMillis() < end);
            Thread.sleep(1000);
        }
    }

    @Test
    public void job11AdsShowAreRefreshedAndTappedLinksGoToThePhone() throws Exception {
        assertTrue(Navigator.getTopAdHeight() > 0);
        assertTrue(Navigator.getBottomAdHeight() > 0);
        assertEquals(0xFFF0A0, pixel(paint(), 10, 5));
        String link = tapTopAd();
        // indexOf must be above 0, so the click link comes after some text in the message, not at
        // its start.
        assertTrue(link, link.indexOf("http://ads.acme-mobile.example/click?ad=") > 0);
        waitForAnotherAd(link);
    }

    @Test
    public void job12FullVersionLinkGoesToThePhone() throws Exception {
        int before = requests.size();
        tap(canvas.getWidth() / 2, bar(FULL_VERSION));
        assertTrue(newRequest(before).endsWith(settings.getProperty("Full-Version-URL")));
        assertFalse(canvas.inGame);
        // The tap hands on the link and leaves the menu, with isFullVersion true afterwards.
        assertTrue(Navigator.isFullVersion());
    }

    @Test
    public void job13RemoveAdsLinkGoesToThePhoneAndTheAdsStay() throws Exception {
        int before = requests.size();
        tap(canvas.getWidth() / 2, bar(REMOVE_ADS));
        assertTrue(newRequest(before).endsWith(settings.getProperty("Remove-Ads-URL")));
        assertTrue(Navigator.getTopAdHeight() > 0);
        assertTrue(Navigator.shouldShowRemoveAds());
    }

    @Test
    public void job14CoveredStopsSoundAndAnimationAndAdsGoOnWhenShownAgain() throws Exception {
        tap(canvas.getWidth() / 2, bar(PLAY));
        assertTrue(canvas.soundActive);
        // A Form covers the canvas as a call would; the sound must stop within 3 s and the frames
        // must stop changing.
        midlet.display.setCurrent(new Form("Call"));
        shown(Form.class);
        waitFor("the sound stops", () -> !canvas.soundActive, 3000);
        assertFalse(animating());
        // Pause then start through MIDletAccess; the same canvas must still be in gameCanvas
        // afterwards.
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        MIDletBridge.getMIDletAccess(midlet).startApp();
        assertSame("resumed, not started again", canvas, midlet.gameCanvas);
        midlet.display.setCurrent(canvas);
        shown(MainCanvas.class);
        // Leaves the game, then checks that ads are still refreshed after the pause.
        tap(canvas.getWidth() - 10, canvas.getHeight() - 10);
        waitForAnotherAd(tapTopAd());
    }

    /**
     * Under NAME_ASCENDING "lastJob10" sorts after every "job1x", because 'l' follows 'j', so this
     * test ends the shared MIDlet only once the other jobs have run.
     */
    @Test
    public void lastJob10ExitShowsTheAdThenAKeyEndsTheMidlet() throws Exception {
        int before = requests.size();
        tap(canvas.getWidth() / 2, bar(EXIT));
        waitFor("the exit screen", () -> current() != canvas, 3000);
        Image exit = Image.createImage(canvas.getWidth(), canvas.getHeight());
        // The exit screen is painted through DisplayAccess into an Image of the canvas size, and
        // its middle-left pixel must be the ad colour.
        keys().paint(exit.getGraphics());
        assertEquals("the current ad", 0xFFF0A0, pixel(exit, 10, canvas.getHeight() / 2));
        keys().keyPressed(-5);
        waitFor("the MIDlet ends", () -> MIDletBridge.getCurrentMIDlet() != midlet, 3000);
        // The count taken before the tap must be unchanged, so the key opened no link.
        assertEquals("the bottom banner was not tapped", before, requests.size());
    }
}
