/*
 * Full-screen splash that a one-second timer steps through frames: the logo for frames 0 to 3 and
 * the name image for frames 4 to 6. At frame 7 it cancels the timer and then calls
 * VMidlet.releaseEngine, midlet.showGame and Navigator.start in that order. The timer runs only
 * while the canvas is visible.
 */
package app;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Navigator;

public final class SplashCanvas extends Canvas{
	
    private Image logoImage;
    private Image appNameImage;
    private VMidlet midlet;
    private Timer timer;
    private int frame = 0;

    public SplashCanvas(VMidlet midlet) {
        try {
            setFullScreenMode(true);
            this.midlet = midlet;
            logoImage = Image.createImage("/logo.png");
            appNameImage = Image.createImage("/AppName.png");           
            
            startTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void paint(Graphics g) {
    	g.setColor( 0x000000 );
        g.fillRect( 0,0,getWidth(),getHeight() );
        g.setColor( 0xffffff );
        if (frame >= 0 && frame <= 3) {
            if( logoImage != null )
            {
                g.drawImage(logoImage, getWidth()/2, getHeight()/2,Graphics.HCENTER|Graphics.VCENTER);              
            }
        } 
        else if (frame > 3 && frame <= 6) { 
              g.drawImage(appNameImage, getWidth()/2, getHeight()/2,Graphics.HCENTER|Graphics.VCENTER);

        } 
        else if (frame >= 6) {
            timer.cancel();
            timer = null;
            
           VMidlet.releaseEngine();
           midlet.showGame();
           Navigator.start();
            
        }
        // Counts paints, not timer ticks, so any extra repaint also moves the splash forward.
        frame++;
    }

    protected final void showNotify() {
        startTimer();
    }

    protected final void hideNotify() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public final void refresh() {
        repaint();
        serviceRepaints();
    }

    private void startTimer() {
        // The null check keeps the constructor and showNotify from starting two timers.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new UpdateTask(this), 0L, 1000L);
        }
    }
}
