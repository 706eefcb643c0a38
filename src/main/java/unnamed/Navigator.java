/*
 * Keeps all state in static fields that the game's canvas, the exit screen and a background fetch
 * thread share. The constructor must run first, because init, refreshAd and request read midlet
 * and engine. init reads the JAD properties, start launches a fetch whose run method stores the
 * new ad and repaints, and the draw methods paint whatever ad last arrived. Ad taps and store
 * actions hand URLs to the phone through platformRequest, and getScrollOffset moves the figure's
 * offset on each call while a direction is held.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The engine: settings from the JAD, the ad banners, the store links,
 * the exit screen and the scrolling of the game's figure.
 */
public final class Navigator implements Runnable {

    private static final int SCROLL_STEP = 4;

    private static MIDlet midlet;
    private static Canvas canvas;
    private static Navigator engine;
    private static final RedirectingHttpFetcher fetcher = new RedirectingHttpFetcher();
    private static final Font adFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    private static String adUrl;
    private static String fullVersionUrl;
    private static String removeAdsUrl;
    /**
     * Kept at 30 when the JAD has no Ad-Refresh property.
     */
    private static int refreshTicks = 30;

    // the current ad: { banner text, link }
    private static String[] ad;
    /**
     * Set before the fetch thread starts and cleared when run finishes, so refreshAd never starts
     * a second fetch while one is still running.
     */
    private static boolean fetching;
    private static boolean started;
    private static boolean atEnd;
    private static boolean topPressed;
    private static boolean bottomPressed;
    private static int adX, bottomY;
    private static int topWidth, bottomWidth;
    /**
     * Banner height is the small system font's height plus 6 pixels of padding, and the bottom
     * banner starts with the same height.
     */
    private static int topHeight = adFont.getHeight() + 6;
    private static int bottomHeight = topHeight;

    private static int minOffset, maxOffset, scrollOffset;
    private static boolean scrollDown, scrollUp;

    public Navigator(MIDlet midlet, Canvas canvas) {
        Navigator.midlet = midlet;
        Navigator.canvas = canvas;
        engine = this;
    }

    public static void setBounds(int width, int height, int min, int max) {
        minOffset = min;
        maxOffset = max;
        // Each new set of bounds puts the figure back at the minimum offset.
        scrollOffset = min;
    }

    public static void init() {
        adUrl = midlet.getAppProperty("Ad-URL");
        fullVersionUrl = midlet.getAppProperty("Full-Version-URL");
        removeAdsUrl = midlet.getAppProperty("Remove-Ads-URL");
        String refresh = midlet.getAppProperty("Ad-Refresh");
        if (refresh != null) {
            // trim tolerates surrounding spaces, but a value that is not a number makes parseInt
            // throw NumberFormatException.
            refreshTicks = Integer.parseInt(refresh.trim());
        }
        System.out.println("Ad-URL = " + adUrl + ", Ad-Refresh = " + refreshTicks);
    }

    public static boolean hasTouch() {
        return canvas.hasPointerEvents();
    }

    public static void release() {
        ad = null;
        topPressed = false;
        bottomPressed = false;
        started = false;
    }

    public static void start() {
        // The first call after construction or release fetches an ad, and later calls open the
        // remove-ads URL instead.
        if (!started) {
            started = true;
            refreshAd();
        } else {
            request(removeAdsUrl);
        }
    }

    public static void suspend() {
        scrollDown = false;
        scrollUp = false;
        topPressed = false;
        bottomPressed = false;
    }

    public static boolean isAtStart() {
        return !started;
    }

    public static boolean isAtEnd() {
        return atEnd;
    }

    // ads

    public static void refreshAd() {
        // Without an Ad-URL, ad stays null, so both banner heights report 0 and nothing is drawn.
        if (adUrl == null || fetching) {
            return;
        }
        fetching = true;
        new Thread(engine).start();
    }

    public final void run() {
        String body = fetcher.fetch(adUrl);
        // A reply of exactly "Nodata" keeps the previous ad. Otherwise the first line is the
        // banner text, the second line is the link, and anything after that is dropped; for
        // example "Play\nabc\nxyz" gives text "Play" and link "abc".
        if (!body.equals("Nodata")) {
            int end = body.indexOf('\n');
            String text = end < 0 ? body : body.substring(0, end);
            String link = end < 0 ? "" : body.substring(end + 1);
            if (link.indexOf('\n') >= 0) {
                link = link.substring(0, link.indexOf('\n'));
            }
            // The new array replaces ad in one assignment, and drawAd and onAdTapped copy ad into
            // a local first, so each sees the text and link of a single reply.
            ad = new String[] { text.trim(), link.trim() };
            canvas.repaint();
        }
        fetching = false;
    }

    public static int getRefreshTicks() {
        return refreshTicks;
    }

    public static void layoutAd(int width, int height, int x, int y) {
        adX = x;
        topWidth = bottomWidth = width - 2 * x;
        // Puts the bottom banner just above y; with y = 300 and bottomHeight 20, bottomY is 280.
        bottomY = y - bottomHeight;
    }

    public static int getTopAdHeight() {
        return ad == null ? 0 : topHeight;
    }

    public static int getBottomAdHeight() {
        return ad == null ? 0 : bottomHeight;
    }

    public static void setTopAdSize(int width, int height) {
        topWidth = width;
        topHeight = height;
    }

    public static void setBottomAdSize(int width, int height) {
        // Keeps the banner's bottom edge where it was. With bottomY 280 and height 20, a new
        // height of 30 gives bottomY 270, and the edge stays at 300.
        bottomY += bottomHeight - height;
        bottomWidth = width;
        bottomHeight = height;
    }

    public static void drawTopAd(Graphics g) {
        drawAd(g, adX, 0, topWidth, topHeight, topPressed);
    }

    public static void drawBottomAd(Graphics g) {
        drawAd(g, adX, bottomY, bottomWidth, bottomHeight, bottomPressed);
    }

    static void drawAd(Graphics g, int x, int y, int width, int height, boolean pressed) {
        String[] shown = ad;
        if (shown == null) {
            return;
        }
        // A pressed banner is drawn dark blue with white text; otherwise it is pale yellow with
        // black text.
        g.setColor(pressed ? 0x203080 : 0xFFF0A0);
        g.fillRect(x, y, width, height);
        g.setColor(0x000000);
        g.drawRect(x, y, width - 1, height - 1);
        g.setColor(pressed ? 0xFFFFFF : 0x000000);
        g.setFont(adFont);
        // Centres the text vertically; with height 20 and a font height of 14, the text top sits
        // at y + 3.
        g.drawString(shown[0], x + width / 2, y + (height - adFont.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
    }

    public static boolean isTopPressed() {
        return topPressed;
    }

    public static boolean isBottomPressed() {
        return bottomPressed;
    }

    public static void setTopPressed(boolean pressed) {
        topPressed = pressed;
    }

    public static void setBottomPressed(boolean pressed) {
        bottomPressed = pressed;
    }

    public static void onTopTapped() {
        onAdTapped();
    }

    public static void onBottomTapped() {
        onAdTapped();
    }

    private static void onAdTapped() {
        String[] shown = ad;
        if (shown != null) {
            request(shown[1]);
        }
    }

    // store: the links go to the phone, nothing comes back here

    public static boolean isFullVersion() {
        return fullVersionUrl != null;
    }

    public static String getFullVersionLabel() {
        return "Full Version";
    }

    public static void purchaseFullVersion() {
        request(fullVersionUrl);
    }

    public static boolean shouldShowRemoveAds() {
        return removeAdsUrl != null;
    }

    private static void request(String url) {
        // Null or empty URLs, such as an ad reply with no second line, are ignored, and a refused
        // request is only logged.
        if (url == null || url.length() == 0) {
            return;
        }
        try {
            System.out.println("platformRequest " + url);
            midlet.platformRequest(url);
        } catch (ConnectionNotFoundException e) {
            System.out.println("platformRequest failed " + e);
        }
    }

    // exit

    public static Displayable getNextScreen() {
        // After this, isAtEnd reports true until the MIDlet ends, because no code here resets
        // atEnd.
        atEnd = true;
        return new CommandOwner(engine);
    }

    public static void showScreen(Displayable displayable) {
        Display.getDisplay(midlet).setCurrent(displayable);
    }

    final void handleCommand() {
        midlet.notifyDestroyed();
    }

    // scrolling

    public static void setScrollDown(boolean on) {
        scrollDown = on;
    }

    public static void setScrollUp(boolean on) {
        scrollUp = on;
    }

    public static int getScrollOffset() {
        // Down takes priority when both directions are held. The offset is clamped, so at 98 with
        // a maximum of 100 the next call returns 100.
        if (scrollDown) {
            scrollOffset = Math.min(scrollOffset + SCROLL_STEP, maxOffset);
        } else if (scrollUp) {
            scrollOffset = Math.max(scrollOffset - SCROLL_STEP, minOffset);
        }
        return scrollOffset;
    }

    public static boolean canScrollDown() {
        return scrollOffset < maxOffset;
    }

    public static boolean canScrollUp() {
        return scrollOffset > minOffset;
    }
}
