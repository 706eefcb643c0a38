/*
 * Draws and drives an animated figure made of a body frame and a matching head frame on a canvas.
 * Each paint call draws a background and both frames, then advances the frame counters unless
 * paused. handleKey maps device keys to leaving for the menu, cycling head sets, showing volume,
 * pausing and toggling scroll state shared with Navigator. Head sets load on a separate
 * BackgroundLoader thread: the public waiting flag is set before that thread starts and cleared
 * when it ends. While waiting is set, further head changes and pause() are ignored. Sound state
 * lives on the canvas and is switched only through stopSound and startSound.
 */
package app;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Navigator;

public final class AnimationScreen {

  /**
   * Eight frames each; paint indexes both arrays with bodyFrame, so both must stay at least
   * frameCount long.
   */
  private Image[] bodyImages = new Image[8];
  private Image[] headImages = new Image[8];
  private Image waitImage;
  /**
   * Two backgrounds that alternate once every two unpaused paints.
   */
  private Image[] backgrounds = new Image[2];
  private int bgFrame = 0;
  public boolean waiting = false;
  public boolean showChange = false;
  public boolean paused = false;
  private Image frameVideo;
  private Image changeImage;
  private Image playImage;
  /**
   * Head set currently requested, cycling 1 to 4; set 1 is the one the constructor loads from /1/.
   */
  private int headSet = 1;
  private int bodyFrame = 0;
  private int frameTick = 0;
  private int tick = 0;
  /**
   * Number of frames before bodyFrame wraps to 0; it must not exceed the image array lengths.
   */
  private int frameCount = 8;
  private MainCanvas canvas;
  /**
   * Static, so the scroll toggle state is shared by every instance.
   */
  private static boolean upHeld;
  private static boolean downHeld;

public AnimationScreen(MainCanvas gui) {
        canvas = gui;

        try {
            // Frames are named 1.png to 8.png, so zero-based slot n maps to file n + 1; if a load
            // throws, every image after it stays null.
            for (byte n = 0; n < bodyImages.length; ++n) {
                byte idx = (byte)(n + 1);
                if (n < 8) {
                    bodyImages[n] = Image.createImage(new StringBuffer("/body/").append(idx).append(".png").toString());
                    headImages[n] = Image.createImage(new StringBuffer("/1/").append(idx).append(".png").toString());
                }
            }
            waitImage= Image.createImage("/wait/1.png");
            backgrounds[0] = Image.createImage("/bg1.png");
            backgrounds[1] = Image.createImage("/bg2.png");
            frameVideo= Image.createImage("/frame-vedio.png");
            changeImage= Image.createImage("/change_1.png");
            playImage= Image.createImage("/play_1.png");
        }
        catch (IOException e) {
            System.out.println("error in AnimationScreen image loading   = + ioe");
        }
}

public final void paint(Graphics g) {
        g.drawImage(backgrounds[bgFrame], 0, 0, Graphics.TOP | Graphics.LEFT);
        // The video frame and play marker appear only outside the menu, and the play marker only
        // while not paused.
        if (!VMidlet.inMenu) {
            g.drawImage(frameVideo, MainCanvas.screenWidth / 2, MainCanvas.screenHeight/2, Graphics.HCENTER | Graphics.VCENTER);
            if (!paused) {
                g.drawImage(playImage, MainCanvas.screenWidth / 2 + 2, MainCanvas.screenHeight - 5 , Graphics.BOTTOM|Graphics.HCENTER);
            }
        }
        // Body and head share the same anchor and frame index so they stay aligned; the figure is
        // raised by the menu bar height and shifted by Navigator's scroll offset.
        g.drawImage(bodyImages[bodyFrame], MainCanvas.screenWidth / 2, MainCanvas.screenHeight/2 - canvas.menuBarImage.getHeight() - Navigator.getScrollOffset(), Graphics.TOP | Graphics.HCENTER);
        g.drawImage(headImages[bodyFrame], MainCanvas.screenWidth / 2, MainCanvas.screenHeight/2 - canvas.menuBarImage.getHeight() - Navigator.getScrollOffset(), Graphics.TOP | Graphics.HCENTER);
       
        // soft key bar
        g.setColor(0x00FFFFFF);
        // White strip across the bottom 25 pixels; the height of 33 runs past the canvas bottom.
        g.fillRect(0, canvas.getHeight()-25, canvas.getWidth(), 33);
        if (waiting) {
            g.drawImage(waitImage, MainCanvas.screenWidth / 2, MainCanvas.screenHeight/2, Graphics.VCENTER | Graphics.HCENTER);
        }
        if (showChange && (!VMidlet.inMenu)) {
            g.drawImage(changeImage, 0, MainCanvas.screenHeight,  Graphics.BOTTOM|Graphics.LEFT);
        }
        // advance the animation unless paused
        if (!paused) {
           tick ++;
            // tick resets on every second call, so the background flips once per two paints: 0 to
            // 1 with no switch, then back to 0 and switch.
            if (tick == 2) {
                tick=  0 ;
                if (bgFrame == 0) {
                    bgFrame = 1;
                }else if(bgFrame == 1) {
                    bgFrame = 0;
                }
            }
            frameTick++;
            // frameTick goes from 0 to 1 and resets on every call, so bodyFrame advances on each
            // paint; with frameCount 8 it runs 0 to 7 and then wraps to 0.
            if (frameTick == 1) {    
                frameTick =0;
                bodyFrame++;
                if (bodyFrame == frameCount)
                    bodyFrame = 0;
            }
        }
        // Soft key labels appear only in the menu: a pressed key gets a purple fill behind its
        // label, and thin grey bars separate the three areas.
        if (VMidlet.inMenu) {
             if(!canvas.leftSoftPressed)
             {   
                 g.setColor(201,212,211);
              
                // The separator sits at a quarter of the width plus 3, for example x = 240/4 - 2 +
                // 5 = 63 on a 240-pixel-wide canvas.
                g.fillRect(canvas.getWidth()/4-2+5, canvas.getHeight()-25, 2, canvas.getHeight());
                g.setColor(0x00000000);
                g.drawString("Dress Up", 0, MainCanvas.screenHeight, Graphics.BOTTOM|Graphics.LEFT);
            } else{
                g.setColor(201,212,211);
                g.fillRect(canvas.getWidth()/4-2+5, canvas.getHeight()-25, 2, canvas.getHeight());
                g.setColor(131,102,212);
               g.fillRect(0, canvas.getHeight()-25, canvas.getWidth()/4-2+5, canvas.getHeight());
                  g.setColor(0x00000000);
                g.drawString("Dress Up",0,MainCanvas.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
            }
            if(!canvas.rightSoftPressed)
            {   
              
                g.drawString("Back",MainCanvas.screenWidth,MainCanvas.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
            } else
            {
                g.setColor(131,102,212);
                g.fillRect(canvas.getWidth()-canvas.getWidth()/4+5, canvas.getHeight()-25, canvas.getWidth()/2,canvas.getHeight());
                g.setColor(0x00000000);
                g.drawString("Back",MainCanvas.screenWidth,MainCanvas.screenHeight, Graphics.BOTTOM |Graphics.RIGHT);
            }
            // The middle label follows the paused flag, showing Pause while running and Play while
            // paused.
            if (!canvas.middleSoftPressed) {
                if (!paused) {
                    g.setColor(201,212,211);
                  
                    g.fillRect(canvas.getWidth()-canvas.getWidth()/4+5-2, canvas.getHeight()-25, 2, canvas.getHeight());
                    g.setColor(0x00000000);
                    g.drawString("Pause", MainCanvas.screenWidth/2, MainCanvas.screenHeight, Graphics.BOTTOM|Graphics.HCENTER);
                }else
                {
                       g.setColor(201,212,211);
                  
                    g.fillRect(canvas.getWidth()-canvas.getWidth()/4+5-2, canvas.getHeight()-25, 2, canvas.getHeight());
                    g.setColor(0x00000000);
                    g.drawString("Play",MainCanvas.screenWidth/2,MainCanvas.screenHeight, Graphics.BOTTOM|Graphics.HCENTER);
                }
            }
            else{
               if(!paused)
               {
                        g.setColor(201,212,211);
                  
                    g.fillRect(canvas.getWidth()-canvas.getWidth()/4+5-2, canvas.getHeight()-25, 2, canvas.getHeight());
                    g.setColor(131,102,212);
                    g.fillRect(canvas.getWidth()/4+5, canvas.getHeight()-25, canvas.getWidth()/2-2, canvas.getHeight());
                    g.setColor(0x00000000);
                    g.drawString("Pause",MainCanvas.screenWidth/2,MainCanvas.screenHeight, Graphics.BOTTOM|Graphics.HCENTER);
               }
               else{
                       g.setColor(201,212,211);
                  
                    g.fillRect(canvas.getWidth()-canvas.getWidth()/4+5-2, canvas.getHeight()-25, 2, canvas.getHeight());
                    g.setColor(131,102,212);
                    g.fillRect(canvas.getWidth()/4+5, canvas.getHeight()-25, canvas.getWidth()/2-2, canvas.getHeight());
                    g.setColor(0x00000000);
                    g.drawString("Play",MainCanvas.screenWidth/2,MainCanvas.screenHeight, Graphics.BOTTOM|Graphics.HCENTER); 
               }
            }
        }
}

// key codes: -7/-6 soft keys, -5 fire, -4/-3 right/left, -2 down, -1 up
public final void handleKey(int keyCode)
{
        System.out.println(new StringBuffer("isPause  = ").append(paused).toString());
            switch(keyCode)
            {
                 // The right soft key leaves for the menu through pause().
                 case -7: 
                    pause();
                    break;
                 // The left soft key shows the change marker and starts loading the next head set.
                 case -6:
                    
                    showChange = true;
                    
                    changeHeadSet();
                    
                    break;
                 case -5:
                    
                // At the navigator's start or end, paused is cleared first, so the toggle below
                // then pauses and stops the sound. Elsewhere the fire key flips between playing
                // and paused, but only while in game.
                if (Navigator.isAtStart() || Navigator.isAtEnd()) {
                    paused = false;
                }
                if (canvas.inGame) {
                    
                    if (paused) {
                        
                        startSound();
                        paused = false;
                        
                    } else if (!paused) {
                        
                        stopSound();
                        paused = true;
                        
                    }
                }
                break;
                // Left and right both show the volume overlay by resetting the splash counter and
                // restarting the splash thread.
                case -4:
                case -3:
               {
                
                canvas.volumeVisible = true;
                canvas.splashCount = 0;
                canvas.startSplashThread();
                break;
               }
                case -2:
               {
                // Down toggles continuous scrolling: the first press starts scrolling down and
                // clears up, and the next press stops both. If scrolling is not possible or the
                // game is not active, any held state is cleared instead.
                if (Navigator.canScrollDown() &&  canvas.inGame) {
                    if (!downHeld) {
                        Navigator.setScrollDown(true);
                        Navigator.setScrollUp(false);
                        downHeld = true;
                    } else {
                        Navigator.setScrollDown(false);
                        Navigator.setScrollUp(false);
                        downHeld = false;
                    }
                } else if (downHeld) {
                    Navigator.setScrollDown(false);
                    Navigator.setScrollUp(false);
                    downHeld = false;
                }
                break;
               }
               case -1:
               {
                   // Same toggle as the down case, for scrolling up; it is the last case, so it
                   // needs no break.
                   if(Navigator.canScrollUp() && canvas.inGame) {
                       if (!upHeld) {
                        Navigator.setScrollUp(true);
                        Navigator.setScrollDown(false);
                        upHeld = true;
                    } else {
                        Navigator.setScrollUp(false);
                        Navigator.setScrollDown(false);
                        upHeld = false;
                    }
                } else if (upHeld) {
                    Navigator.setScrollUp(false);
                    Navigator.setScrollDown(false);
                    upHeld = false;
                }
               }
            }
}

public final void changeHeadSet() {
        // Ignored while a load is running, so repeated presses cannot start a second loader from
        // here.
        if (waiting) {
            return;
        }
        // Cycles 1, 2, 3, 4: from 4 the value reaches 5 and resets to 1.
        headSet++;
        if (headSet ==5)
            headSet = 1;
        
        // Set before the thread starts, so paint shows the wait image and repeat presses are
        // rejected until the loader clears the flag.
        waiting = true;
        (new Thread(new BackgroundLoader(this,headSet))).start();
        
}

public final void pause() {
        // Skipped while a head set is loading. Otherwise it returns to the menu: it stops
        // scrolling and sound, clears paused and leaves the game.
        if (!waiting) {
            canvas.buildMenu();
            Navigator.setScrollUp(false);
            Navigator.setScrollDown(false);
            stopSound();
            paused = false;
            canvas.inGame =  false;
            
        }
}

final void stopSound() {
        // soundActive guards both this method and startSound, so repeated calls neither stop nor
        // restart the player twice.
        if (canvas.soundActive) {
            SoundPlayer.stopPlayer(canvas.soundPlayer.player);
            canvas.soundActive = false;
        }
}

public final void startSound() {
        if (!canvas.soundActive) {
            // Starts looped playback and reapplies the canvas volume level.
            canvas.soundPlayer.playLooped(canvas.soundPlayer.player, -1);
            canvas.soundPlayer.setVolume(canvas.volumeLevel);
            canvas.soundActive = true;
        }
}

/**
 * Runs on the loader thread and replaces headImages in place from /set/1.png to /set/8.png. On an
 * IOException, the frames already replaced keep the new set and the rest keep the old one.
 */
static void loadHeadSet(AnimationScreen screen, int set) {
        try {
        
                for (byte frame = 0; frame < screen.bodyImages.length; ++frame) {
                    byte  idx = (byte)(frame +1);
                    screen.headImages[frame] = Image.createImage(new StringBuffer("/").append(set).append("/").append(idx).append(".png").toString());    
                }
          
        }
        catch (IOException e) {
            System.out.println(new StringBuffer("Exception in load backgroung = ").append(e).append("Image number = ").append(screen.headSet).toString());
        }
}

}
