package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The exit screen: the current ad over the whole screen; a key or a tap
 * reaches its CommandHandler as a null command, and the engine ends the MIDlet.
 */
final class CommandOwner extends Canvas {

    Navigator controller;
    private CommandHandler handler;

    CommandOwner(Navigator controller) {
        setFullScreenMode(true);
        this.controller = controller;
        handler = new CommandHandler(this);
    }

    protected final void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        Navigator.drawAd(g, 0, 0, getWidth(), getHeight(), false);
    }

    protected final void keyPressed(int keyCode) {
        handler.commandAction(null, this);
    }

    protected final void pointerPressed(int x, int y) {
        handler.commandAction(null, this);
    }
}
