/*
 * Full-screen canvas that draws a menu of bar images over a logo, or the AnimationScreen once a
 * game starts, with a volume-bar overlay and, on touch devices, top and bottom ads from Navigator.
 * buildMenu picks the item list from Navigator's full-version and remove-ads flags and saves those
 * flags in statics, which handleMenuSelection uses to turn an index into an action. A press stores
 * its coordinates, and paint hit-tests them against the bars to set selectedIndex, which the
 * release then dispatches. A 200 ms repaint timer, a one-second tick timer while shown, and
 * SplashThread share fields such as volumeVisible, splashCount and silentModeWarning.
 */
package app;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import unnamed.Navigator;

public final class MainCanvas extends Canvas {
   /**
    * Shared by every instance; set in the constructor and again in sizeChanged, and used for all
    * centring in paint, drawVolumeBar and pointerReleased.
    */
   public static int screenWidth;
   public static int screenHeight;
   private Font smallFont;
   private Font menuFont;
   /**
    * Vertical gap in pixels added after each menu bar, on top of the plain bar's height.
    */
   private int itemSpacing = 3;
   private Image logoImage;
   private Image transparentImage;
   private Timer timer;
   private VMidlet midlet;
   /**
    * Index of the menu bar under the current press. Only paint's hit-test sets it, and every
    * pointer release resets it to -1, which means no bar is selected.
    */
   private int selectedIndex = -1;
   public SoundPlayer soundPlayer;
   /**
    * Number of red bars in the volume overlay. Every change is kept within 0 to 10 and passed to
    * soundPlayer.setVolume.
    */
   public int volumeLevel = 5;
   Image menuBarImage;
   private Image menuBarPlain;
   /**
    * While true, drawVolumeBar draws the overlay, presses are not stored for the menu hit-test,
    * and swipes or the keys handled in keyPressed change volumeLevel.
    */
   public boolean volumeVisible = false;
   /**
    * Seconds counted by SplashThread. It is reset to 0 before each thread starts, and the thread
    * stops at 3.
    */
   public int splashCount = 0;
   public boolean soundActive = false;
   /**
    * Together with showRemoveAds, records which of the four menu layouts buildMenu chose, so that
    * handleMenuSelection maps indices the same way.
    */
   private static boolean fullVersion;
   private static boolean showRemoveAds;
   private static int counter = 0;
   /**
    * Starts true, so the silent-mode box is drawn and handleMenuSelection ignores every selection.
    * Only SplashThread clears it, when its count reaches 3.
    */
   public static boolean silentModeWarning = true;
   private AnimationScreen gameScreen;
   AboutScreen aboutScreen;
   /**
    * Selects what paint draws: false draws the menu, true draws gameScreen. startGame sets it to
    * true.
    */
   boolean inGame = false;
   private int pointerX;
   private int pointerY;
   private String[] menuItems;
   /**
    * Press point used by paint's hit-test. A release sets it to -10 so that no bar matches.
    */
   private int pressX = 0;
   private int pressY = 0;
   /**
    * Start of the last press. Unlike pressX, it is also recorded while the volume overlay is
    * visible, so pointerReleased can read a swipe's direction from it.
    */
   private int lastPressX;
   private int lastPressY;
   /**
    * Set when a press lands in one of the soft-button zones along the bottom during play, and
    * cleared when the matching release performs the action.
    */
   public boolean rightSoftPressed;
   public boolean leftSoftPressed;
   public boolean middleSoftPressed;
   private Timer tickTimer;
   /**
    * Ticks counted since the last ad refresh. It goes up once per TickTask run and returns to 0 at
    * Navigator.getRefreshTicks().
    */
   private int animationTick = 0;

   public MainCanvas(VMidlet midlet) {
      // Full-screen mode is switched on before getWidth and getHeight are read, so the stored size
      // covers the whole display.
      this.setFullScreenMode(true);
      this.midlet = midlet;
      screenWidth = this.getWidth();
      screenHeight = this.getHeight();
      this.gameScreen = new AnimationScreen(this);
      this.smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      this.menuFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

      try {
         this.logoImage = Image.createImage("/AppName.png");
         this.transparentImage = Image.createImage("/trans.png");
         this.menuBarImage = Image.createImage("/menu bar.png");
         // Both bar images are stretched 2 pixels wider at their own height, with
         // nearest-neighbour sampling from scaleImage. If an IOException occurs, loading stops at
         // the failing image and the images after it stay null.
         this.menuBarImage = scaleImage(this.menuBarImage, this.menuBarImage.getWidth() + 2, this.menuBarImage.getHeight());
         this.menuBarPlain = Image.createImage("/menubar1.png");
         this.menuBarPlain = scaleImage(this.menuBarPlain, this.menuBarPlain.getWidth() + 2, this.menuBarPlain.getHeight());
      } catch (IOException e) {
      }

      this.aboutScreen = new AboutScreen(this, this.midlet);
      this.soundPlayer = new SoundPlayer(this.midlet);
      // The null check means the constructor creates only one repaint timer. It calls refresh
      // every 200 ms after a 1 s delay.
      if (this.timer == null) {
         this.timer = new Timer();
         this.timer.schedule(new RepaintTask(this), 1000L, 200L);
      }

   }

   /**
    * Only the static size is updated; it is read again on the next paint.
    */
   protected final void sizeChanged(int width, int height) {
      screenWidth = this.getWidth();
      screenHeight = this.getHeight();
   }

   /**
    * Creates the one-second tick timer when the canvas becomes visible, unless one already exists.
    * Its first tick runs immediately.
    */
   public final void showNotify() {
      try {
         if (this.tickTimer == null) {
            this.tickTimer = new Timer();
            this.tickTimer.schedule(new TickTask(this), 0L, 1000L);
         }
      } catch (Exception e) {
         System.out.println("Exception in playSound  = " + e);
      }

   }

   /**
    * When the canvas is hidden, stops playback, pauses the game and cancels the tick timer. The
    * timer is set to null because a cancelled Timer cannot be scheduled again, so the next
    * showNotify builds a new one.
    */
   public final void hideNotify() {
      try {
         SoundPlayer.stopPlayer(this.soundPlayer.player);
         this.soundActive = false;
         this.gameScreen.paused = true;
         if (this.tickTimer != null) {
            this.tickTimer.cancel();
            this.tickTimer = null;
         }
      } catch (Exception e) {
         System.out.println("Exception in playSound  = " + e);
      }

   }

   /**
    * Nearest-neighbour resize. Each target pixel copies the source pixel at the proportional row
    * and column, found with integer division. Alpha is kept because createRGBImage is called with
    * processAlpha true. If any Exception or Error occurs, such as running out of memory for the
    * pixel arrays, the source image is returned unscaled.
    */
   private static Image scaleImage(Image source, int newWidth, int newHeight) {
      try {
         int scanLength = source.getWidth();
         int sourceWidth = source.getWidth();
         int sourceHeight = source.getHeight();
         int[] sourcePixels = new int[sourceWidth * sourceHeight];
         source.getRGB(sourcePixels, 0, scanLength, 0, 0, sourceWidth, sourceHeight);
         int[] scaledPixels = new int[newWidth * newHeight];

         for(int row = 0; row < newHeight; ++row) {
            int targetRowStart = row * newWidth;
            // The source row is scaled by sourceHeight/newHeight and converted to an array offset.
            // The constructor keeps the height the same, so each row maps to itself.
            int sourceRowStart = row * sourceHeight / newHeight * scanLength;

            for(int col = 0; col < newWidth; ++col) {
               // For example, when a 100-pixel-wide bar is widened to 102, column 101 reads source
               // column 101*100/102 = 99, so the last source column is repeated at the edges.
               int sourceIndex = sourceRowStart + col * sourceWidth / newWidth;
               scaledPixels[targetRowStart + col] = sourcePixels[sourceIndex];
            }
         }

         return Image.createRGBImage(scaledPixels, newWidth, newHeight, true);
      } catch (Exception e) {
         return source;
      } catch (Error e) {
         return source;
      }
   }

   protected final void paint(Graphics g) {
      g.setFont(this.smallFont);
      // On the menu, the screen is cleared to white and the logo and transparent overlay are drawn
      // centred. The menu bars, the volume bar and the silent-mode box are then drawn on top, in
      // that order. paint reads menuItems.length, so buildMenu must run before the first menu
      // paint.
      if (!this.inGame) {
         g.setColor(0xFFFFFF);
         g.fillRect(0, 0, screenWidth, screenHeight);
         if (this.logoImage != null) {
            g.drawImage(this.logoImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
         }

         g.drawImage(this.transparentImage, screenWidth / 2, screenHeight / 2 + 4, Graphics.HCENTER | Graphics.VCENTER);
         byte textOffset;
         int itemY;
         if (!Navigator.hasTouch()) {
            textOffset = 18;
            // The bar stack starts so that it is centred vertically. For example, with height 320,
            // a 30-pixel bar and 5 items, the first bar's top is at 160 - 75 = 85. Each later bar
            // moves down by the plain bar's height plus itemSpacing.
            itemY = this.getHeight() / 2 - this.menuBarImage.getHeight() * this.menuItems.length / 2;

            for(byte index = 0; index < this.menuItems.length; ++index) {
               // The press counts as being on this bar if it lies within the highlighted bar's
               // left half-width or the plain bar's right half-width of the centre, and between
               // the bar's top and bottom. A match stores the index, so the next pointer release
               // can dispatch it.
               if (this.pressX >= screenWidth / 2 - this.menuBarImage.getWidth() / 2 && this.pressX <= screenWidth / 2 + this.menuBarPlain.getWidth() / 2 && this.pressY >= itemY && this.pressY <= itemY + this.menuBarImage.getHeight()) {
                  this.selectedIndex = index;
                  // The selected bar uses the highlighted image with black text. Unselected bars
                  // use the plain image, and the full-version label on them is drawn in red.
                  g.drawImage(this.menuBarImage, screenWidth / 2, itemY, Graphics.TOP | Graphics.HCENTER);
                  if (this.menuItems[index].equalsIgnoreCase(Navigator.getFullVersionLabel())) {
                     g.setColor(0);
                  } else {
                     g.setColor(0);
                  }
               } else {
                  g.drawImage(this.menuBarPlain, screenWidth / 2, itemY, Graphics.TOP | Graphics.HCENTER);
                  if (this.menuItems[index].equalsIgnoreCase(Navigator.getFullVersionLabel())) {
                     g.setColor(255, 0, 0);
                  } else {
                     g.setColor(0);
                  }
               }

               g.setFont(this.menuFont);
               // The text baseline is 18 pixels below the bar's top, centred horizontally.
               g.drawString(this.menuItems[index], screenWidth / 2, itemY + textOffset, Graphics.BASELINE | Graphics.HCENTER);
               itemY += this.menuBarPlain.getHeight() + this.itemSpacing;
            }
         } else {
            textOffset = 18;
            itemY = this.getHeight() / 2 - this.menuBarImage.getHeight() * this.menuItems.length / 2;

            for(byte index = 0; index < this.menuItems.length; ++index) {
               if (this.pressX >= screenWidth / 2 - this.menuBarImage.getWidth() / 2 && this.pressX <= screenWidth / 2 + this.menuBarPlain.getWidth() / 2 && this.pressY >= itemY && this.pressY <= itemY + this.menuBarImage.getHeight()) {
                  this.selectedIndex = index;
                  g.drawImage(this.menuBarImage, screenWidth / 2, itemY, Graphics.TOP | Graphics.HCENTER);
                  if (this.menuItems[index].equalsIgnoreCase(Navigator.getFullVersionLabel())) {
                     g.setColor(0);
                  } else {
                     g.setColor(0);
                  }
               } else {
                  g.drawImage(this.menuBarPlain, screenWidth / 2, itemY, Graphics.TOP | Graphics.HCENTER);
                  if (this.menuItems[index].equalsIgnoreCase(Navigator.getFullVersionLabel())) {
                     g.setColor(255, 0, 0);
                  } else {
                     g.setColor(0);
                  }
               }

               g.setFont(this.menuFont);
               g.drawString(this.menuItems[index], screenWidth / 2, itemY + textOffset, Graphics.BASELINE | Graphics.HCENTER);
               itemY += this.menuBarPlain.getHeight() + this.itemSpacing;
            }
         }

         this.drawVolumeBar(g);
         if (silentModeWarning) {
            g.setFont(this.smallFont);
            String[] lines = new String[]{"Sounds cannot", "be played in ", "Silent Mode"};
            int textY = screenHeight / 2 - 25;
            g.setColor(0);
            byte borderX = 18;
            int borderWidth = screenWidth - 36;
            // A black rectangle 2 pixels larger on every side than the white box forms a border.
            // For example, with a 14-pixel font, the border is (14+2)*3+14 = 62 high and the box
            // is 58 high, which fits the three lines spaced 16 apart.
            int borderHeight = (this.smallFont.getHeight() + 2) * 3 + 14;
            int borderY = textY - 7;
            g.fillRect(borderX, borderY, borderWidth, borderHeight);
            g.setColor(0xFFFFFF);
            byte boxX = 20;
            int boxWidth = screenWidth - 40;
            int boxHeight = (this.smallFont.getHeight() + 2) * 3 + 10;
            int boxY = textY - 5;
            g.fillRect(boxX, boxY, boxWidth, boxHeight);
            g.setColor(0);

            for(byte line = 0; line < lines.length; ++line) {
               g.drawString(lines[line], screenWidth / 2, textY, Graphics.TOP | Graphics.HCENTER);
               textY += this.smallFont.getHeight() + 2;
            }
         }
      } else {
         this.gameScreen.paint(g);
         this.drawVolumeBar(g);
      }

      if (!this.inGame) {
         if (Navigator.hasTouch()) {
            // The clip is reset to the full screen so that the ads can draw at the top and bottom,
            // whatever clip earlier drawing left behind. Each ad's height is capped at 30 pixels
            // before it is drawn.
            g.setClip(0, 0, this.getWidth(), this.getHeight());
            Navigator.layoutAd(this.getWidth(), this.getHeight(), 1, this.getHeight() - 2);
            if (Navigator.getBottomAdHeight() > 30) {
               Navigator.setBottomAdSize(this.getWidth(), 30);
            }

            if (Navigator.getTopAdHeight() > 30) {
               Navigator.setTopAdSize(this.getWidth(), 30);
            }

            Navigator.drawBottomAd(g);
            Navigator.drawTopAd(g);
         }
      } else if (Navigator.hasTouch()) {
         g.setClip(0, 0, this.getWidth(), this.getHeight());
         // During play, the ad layout is given a bottom limit 20 pixels above the screen edge
         // instead of 2 pixels above it as on the menu.
         Navigator.layoutAd(this.getWidth(), this.getHeight(), 1, this.getHeight() - 20);
         if (Navigator.getBottomAdHeight() > 30) {
            Navigator.setBottomAdSize(this.getWidth(), 30);
         }

         if (Navigator.getTopAdHeight() > 30) {
            Navigator.setTopAdSize(this.getWidth(), 30);
         }

         Navigator.drawBottomAd(g);
         Navigator.drawTopAd(g);
      }

   }

   /**
    * Chooses one of four menu layouts. Navigator.isFullVersion adds its label at index 2, and
    * shouldShowRemoveAds adds "Remove Ads" before "About". Play, Sound Level, About and Exit are
    * always present, in that order. The touch and non-touch branches build the same lists. If an
    * exception occurs, it is printed and menuItems keeps its previous value.
    */
   public final void buildMenu() {
      try {
         String[] items;
         if (Navigator.hasTouch()) {
            if (!Navigator.isFullVersion()) {
               if (Navigator.shouldShowRemoveAds()) {
                  fullVersion = false;
                  showRemoveAds = true;
                  System.out.println("111111111111111111111");
                  items = new String[]{"Play", "Sound Level", "Remove Ads", "About", "Exit"};
                  System.out.println("OK---- 1--------------");
                  this.menuItems = items;
               } else if (!Navigator.shouldShowRemoveAds()) {
                  fullVersion = false;
                  showRemoveAds = false;
                  System.out.println("2222222222222222222222");
                  items = new String[]{"Play", "Sound Level", "About", "Exit"};
                  System.out.println("OK--- 2--------------");
                  this.menuItems = items;
               }
            } else if (Navigator.isFullVersion()) {
               if (Navigator.shouldShowRemoveAds()) {
                  fullVersion = true;
                  showRemoveAds = true;
                  System.out.println("3333333333333333333333333333333");
                  items = new String[]{"Play", "Sound Level", Navigator.getFullVersionLabel(), "Remove Ads", "About", "Exit"};
                  System.out.println("OK--- 3--------------");
                  this.menuItems = items;
               } else if (!Navigator.shouldShowRemoveAds()) {
                  fullVersion = true;
                  showRemoveAds = false;
                  System.out.println("444444444444444444444444");
                  items = new String[]{"Play", "Sound Level", Navigator.getFullVersionLabel(), "About", "Exit"};
                  System.out.println("OK--- 4--------------");
                  this.menuItems = items;
               }
            }
         } else if (!Navigator.hasTouch()) {
            if (!Navigator.isFullVersion()) {
               if (Navigator.shouldShowRemoveAds()) {
                  fullVersion = false;
                  showRemoveAds = true;
                  System.out.println("555555555555555555555555");
                  items = new String[]{"Play", "Sound Level", "Remove Ads", "About", "Exit"};
                  System.out.println("OK---- 1--------------");
                  this.menuItems = items;
               } else if (!Navigator.shouldShowRemoveAds()) {
                  fullVersion = false;
                  showRemoveAds = false;
                  System.out.println("666666666666666666666666");
                  items = new String[]{"Play", "Sound Level", "About", "Exit"};
                  System.out.println("OK--- 2--------------");
                  this.menuItems = items;
               }
            } else if (Navigator.isFullVersion()) {
               if (Navigator.shouldShowRemoveAds()) {
                  fullVersion = true;
                  showRemoveAds = true;
                  System.out.println("77777777777777777777");
                  items = new String[]{"Play", "Sound Level", Navigator.getFullVersionLabel(), "Remove Ads", "About", "Exit"};
                  System.out.println("OK--- 3--------------");
                  this.menuItems = items;
               } else if (!Navigator.shouldShowRemoveAds()) {
                  fullVersion = true;
                  showRemoveAds = false;
                  System.out.println("888888888888888888888");
                  items = new String[]{"Play", "Sound Level", Navigator.getFullVersionLabel(), "About", "Exit"};
                  this.menuItems = items;
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
         System.out.println("..............Error in CreateMenu....................");
      }

   }

   /**
    * Draws the volume overlay only when volumeVisible is set. A 124x26 black frame surrounds a
    * 122x24 white box centred on the screen.
    */
   private void drawVolumeBar(Graphics g) {
      if (this.volumeVisible) {
         g.setColor(0);
         g.fillRect(screenWidth / 2 - 61, screenHeight / 2 - 13, 124, 26);
         g.setColor(0xFFFFFF);
         g.fillRect(screenWidth / 2 - 60, screenHeight / 2 - 12, 122, 24);
         byte barWidth = 10;
         byte barCount = 10;
         byte barStep = 12;
         byte barHeight = 20;
         // Ten 10-pixel bars are placed 12 pixels apart from centre-58, so the last bar ends at
         // centre+60, inside the white box. Bars whose index is below volumeLevel are red; for
         // example, level 5 makes bars 0 to 4 red and the rest grey.
         int barX = screenWidth / 2 - 58;

         for(byte bar = 0; bar < barCount; ++bar) {
            if (bar < this.volumeLevel) {
               g.setColor(255, 0, 0);
            } else {
               g.setColor(128, 128, 128);
            }

            g.fillRect(barX, screenHeight / 2 - barHeight / 2, barWidth, barHeight);
            barX += barStep;
         }

         g.setColor(255, 0, 0);
      }

   }

   /**
    * Turns a menu index into an action using the layout recorded by buildMenu: 0 plays, 1 opens
    * the volume control, and the following indices are purchase (full version only), remove ads
    * (when shown), About and Exit. Exit shows Navigator's next screen, through
    * Navigator.showScreen on touch devices and through the display otherwise. An index outside the
    * layout, including -1, does nothing, and nothing runs while the silent-mode warning is up.
    */
   private void handleMenuSelection(int index) {
      if (!silentModeWarning) {
         if (Navigator.hasTouch()) {
            if (!fullVersion) {
               if (showRemoveAds) {
                  if (index == 0) {
                     this.startGame();
                  } else if (index == 1) {
                     this.showVolumeControl();
                  } else if (index == 2) {
                     VMidlet.removeAds();
                  } else if (index == 3) {
                     this.midlet.showAbout();
                  } else if (index == 4) {
                     if (Navigator.hasTouch()) {
                        Navigator.showScreen(Navigator.getNextScreen());
                     }

                     if (!Navigator.hasTouch()) {
                        this.midlet.display.setCurrent(Navigator.getNextScreen());
                     }
                  }
               } else if (!showRemoveAds) {
                  if (index == 0) {
                     this.startGame();
                  } else if (index == 1) {
                     this.showVolumeControl();
                  } else if (index == 2) {
                     this.midlet.showAbout();
                  } else if (index == 3) {
                     if (Navigator.hasTouch()) {
                        Navigator.showScreen(Navigator.getNextScreen());
                     }

                     if (!Navigator.hasTouch()) {
                        this.midlet.display.setCurrent(Navigator.getNextScreen());
                     }
                  }
               }
            } else if (fullVersion) {
               if (showRemoveAds) {
                  if (index == 0) {
                     this.startGame();
                  } else if (index == 1) {
                     this.showVolumeControl();
                  } else if (index == 2) {
                     Navigator.purchaseFullVersion();
                  } else if (index == 3) {
                     VMidlet.removeAds();
                  } else if (index == 4) {
                     this.midlet.showAbout();
                  } else if (index == 5) {
                     if (Navigator.hasTouch()) {
                        Navigator.showScreen(Navigator.getNextScreen());
                     }

                     if (!Navigator.hasTouch()) {
                        this.midlet.display.setCurrent(Navigator.getNextScreen());
                     }
                  }
               } else if (!showRemoveAds) {
                  if (index == 0) {
                     this.startGame();
                  } else if (index == 1) {
                     this.showVolumeControl();
                  } else if (index == 2) {
                     Navigator.purchaseFullVersion();
                  } else if (index == 3) {
                     this.midlet.showAbout();
                  } else if (index == 4) {
                     if (Navigator.hasTouch()) {
                        Navigator.showScreen(Navigator.getNextScreen());
                     }

                     if (!Navigator.hasTouch()) {
                        this.midlet.display.setCurrent(Navigator.getNextScreen());
                     }
                  }
               }
            }
         } else if (!Navigator.hasTouch()) {
            if (!fullVersion) {
               if (showRemoveAds) {
                  if (index == 0) {
                     this.startGame();
                  } else if (index == 1) {
                     this.showVolumeControl();
                  } else if (index == 2) {
                     VMidlet.removeAds();
                  } else if (index == 3) {
                     this.midlet.showAbout();
                  } else if (index == 4) {
                     this.midlet.display.setCurrent(Navigator.getNextScreen());
                  }
               } else if (!showRemoveAds) {
                  if (index == 0) {
                     this.startGame();
                  } else if (index == 1) {
                     this.showVolumeControl();
                  } else if (index == 2) {
                     this.midlet.showAbout();
                  } else if (index == 3) {
                     this.midlet.display.setCurrent(Navigator.getNextScreen());
                  }
               }
            } else if (fullVersion) {
               if (showRemoveAds) {
                  if (index == 0) {
                     this.startGame();
                  } else if (index == 1) {
                     this.showVolumeControl();
                  } else if (index == 2) {
                     Navigator.purchaseFullVersion();
                  } else if (index == 3) {
                     VMidlet.removeAds();
                  } else if (index == 4) {
                     this.midlet.showAbout();
                  } else if (index == 5) {
                     this.midlet.display.setCurrent(Navigator.getNextScreen());
                  }
               } else if (!showRemoveAds) {
                  if (index == 0) {
                     this.startGame();
                  } else if (index == 1) {
                     this.showVolumeControl();
                  } else if (index == 2) {
                     Navigator.purchaseFullVersion();
                  } else if (index == 3) {
                     this.midlet.showAbout();
                  } else if (index == 4) {
                     this.midlet.display.setCurrent(Navigator.getNextScreen());
                  }
               }
            }
         }
      }

   }

   /**
    * Shows the volume overlay and starts a SplashThread with its count reset to 0, so the overlay
    * hides itself about three seconds later. The check stops a second thread from starting while
    * the overlay is already visible.
    */
   private void showVolumeControl() {
      if (!this.volumeVisible) {
         this.volumeVisible = true;
         this.splashCount = 0;
         this.startSplashThread();
      }

   }

   private void startGame() {
      try {
         try {
            // Starts looped music at the current volume if the player is not playing. If the
            // player is playing and soundActive is set, it stops the music instead, so choosing
            // Play can also turn the sound off. Sound errors are only printed, so the game starts
            // anyway.
            if (this.soundPlayer.player.getState() != Player.STARTED) {
               this.soundPlayer.playLooped(this.soundPlayer.player, -1);
               this.soundPlayer.setVolume(this.volumeLevel);
               this.soundActive = true;
            } else if (this.soundActive) {
               SoundPlayer.stopPlayer(this.soundPlayer.player);
               this.soundActive = false;
            }
         } catch (Exception e) {
            System.out.println("Exception in sound play = " + e);
         }

         // The game is always unpaused and paint switches to gameScreen, whatever happened with
         // the sound.
         this.gameScreen.paused = false;
         this.inGame = true;
      } catch (Exception e) {
         System.out.println("Exception in playSound  = " + e);
      }

   }

   /**
    * Handles a press. While the volume overlay is hidden, the press point is stored and refresh
    * forces a paint at once, so the hit-test sets selectedIndex before the release arrives. The
    * raw start point is always kept for swipe detection. Presses then mark an ad as pressed on the
    * menu, or a soft-button zone or ad during play.
    */
   protected final void pointerPressed(int x, int y) {
      if (!this.volumeVisible) {
         this.pressX = x;
         this.pressY = y;
         this.refresh();
      }

      this.lastPressX = x;
      this.lastPressY = y;
      System.out.println("isVolumeControlScreenShow " + this.volumeVisible);
      if (!this.volumeVisible) {
         this.pointerX = x;
         this.pointerY = y;
         if (!this.inGame && !this.volumeVisible) {
            // On the menu, a press from y = 0 down to the top ad's height marks the top ad. A
            // press in the band covering the bottom ad's height plus 2 pixels above the screen's
            // bottom edge marks the bottom ad. Each mark clears the other ad's mark, and both
            // apply only on touch devices.
            if (this.pointerX >= 0 && this.pointerX <= this.getWidth() && this.pointerY >= 0 && this.pointerY <= Navigator.getTopAdHeight()) {
               if (Navigator.hasTouch()) {
                  Navigator.setTopPressed(true);
                  Navigator.setBottomPressed(false);
               }
            } else if (this.pointerX > 0 && this.pointerX < this.getWidth() && this.pointerY > this.getHeight() - 2 - Navigator.getBottomAdHeight() && this.pointerY < this.getHeight() && Navigator.hasTouch()) {
               Navigator.setBottomPressed(true);
               Navigator.setTopPressed(false);
            }
         } else if (!this.volumeVisible) {
            // During play, the bottom 25 pixels are split into soft-button zones. For example, at
            // width 240 the right zone is x > 185, the left zone is x < 63 and the middle is 61 <
            // x < 183; the left and middle zones overlap slightly, and the left zone is tested
            // first.
            if (this.pressX > this.getWidth() - this.getWidth() / 4 + 5 && this.pressX < this.getWidth() && this.pressY > this.getHeight() - 25 && this.pressY < this.getHeight()) {
               this.rightSoftPressed = true;
               this.repaint();
            } else if (this.pressX > 0 && this.pressX < this.getWidth() / 4 + 5 - 2 && this.pressY > this.getHeight() - 25 && this.pressY < this.getHeight()) {
               this.leftSoftPressed = true;
               this.repaint();
            } else if (this.pressX > this.getWidth() / 4 + 1 && this.pressX < this.getWidth() - this.getWidth() / 4 + 5 - 2 && this.pressY > this.getHeight() - 25 && this.pressY < this.getHeight()) {
               this.middleSoftPressed = true;
               this.repaint();
            } else if (this.pointerX >= 0 && this.pointerX <= this.getWidth() && this.pointerY >= 0 && this.pointerY <= Navigator.getTopAdHeight()) {
               // A press on an ad during play stops the game sound before the ad is marked as
               // pressed.
               this.gameScreen.stopSound();
               if (Navigator.hasTouch()) {
                  Navigator.setTopPressed(true);
               }
            } else if (this.pointerX > 0 && this.pointerX < this.getWidth() && this.pointerY > this.getHeight() - 30 - Navigator.getBottomAdHeight() + 5 && this.pointerY < this.getHeight() - 30 + 10 && Navigator.hasTouch()) {
               this.gameScreen.stopSound();
               Navigator.setBottomPressed(true);
               Navigator.setTopPressed(false);
            }
         }
      }

   }

   /**
    * Tracks the pointer only while the volume overlay is visible. Otherwise, drags are ignored.
    */
   protected final void pointerDragged(int x, int y) {
      if (this.volumeVisible) {
         this.pointerX = x;
         this.pointerY = y;
      }

   }

   /**
    * Acts on the press that has just ended, then clears all press state so the next paint shows no
    * highlighted bar and no ad pressed.
    */
   protected final void pointerReleased(int x, int y) {
      this.pressX = -10;
      this.pressY = -10;
      if (!this.inGame) {
         // selectedIndex was set by the paint that the press forced, so releasing a finger over a
         // bar triggers it.
         if (this.selectedIndex >= 0) {
            this.handleMenuSelection(this.selectedIndex);
         }

         // horizontal swipe over the volume bar changes the level
         if (this.lastPressX >= screenWidth / 2 - 60 && this.lastPressX <= screenWidth / 2 + 60 && this.lastPressY >= screenHeight / 2 - 20 && this.lastPressY <= screenHeight / 2 + 20) {
            // A swipe changes the volume by one step in the direction of the release x, kept
            // within 0 to 10. It has an effect only while the overlay is visible.
            if (this.lastPressX > x) {
               if (this.volumeVisible && this.volumeLevel > 0) {
                  System.out.println("xxxxxxxxxxxxxxxxxxxxxxxx>>back");
                  --this.volumeLevel;
                  this.soundPlayer.setVolume(this.volumeLevel);
               }
            } else if (this.lastPressX < x && this.volumeVisible && this.volumeLevel < 10) {
               System.out.println("xxxxxxxxxxxxxxxxxxxxxxxx>>next");
               ++this.volumeLevel;
               this.soundPlayer.setVolume(this.volumeLevel);
            }
         }

         // A marked ad receives its tap on release, top before bottom. Both marks are then cleared
         // so that only one tap is delivered.
         if (Navigator.hasTouch() && Navigator.isTopPressed()) {
            Navigator.onTopTapped();
            Navigator.setTopPressed(false);
         } else if (Navigator.hasTouch() && Navigator.isBottomPressed()) {
            Navigator.onBottomTapped();
            Navigator.setBottomPressed(false);
         }

         Navigator.setBottomPressed(false);
         Navigator.setTopPressed(false);
      } else if (!this.volumeVisible) {
         if (Navigator.hasTouch() && Navigator.isTopPressed()) {
            Navigator.onTopTapped();
            Navigator.setTopPressed(false);
         } else if (Navigator.hasTouch() && Navigator.isBottomPressed()) {
            Navigator.onBottomTapped();
            Navigator.setBottomPressed(false);
         }

         Navigator.setBottomPressed(false);
         Navigator.setTopPressed(false);
         // During play, only one soft button acts per release. Right pauses, left calls
         // changeHeadSet, and middle toggles between starting and stopping the game sound, with
         // the paused flag changed to match.
         if (this.rightSoftPressed) {
            this.rightSoftPressed = false;
            this.gameScreen.pause();
         } else if (this.leftSoftPressed) {
            this.leftSoftPressed = false;
            this.gameScreen.changeHeadSet();
         } else if (this.middleSoftPressed) {
            this.middleSoftPressed = false;
            if (this.inGame) {
               if (this.gameScreen.paused) {
                  this.gameScreen.startSound();
                  this.gameScreen.paused = false;
               } else if (!this.gameScreen.paused) {
                  this.gameScreen.stopSound();
                  this.gameScreen.paused = true;
               }
            }
         }
      }

      // Runs on every release path. It resets the ad marks, the selection and the pointer so the
      // closing repaint shows the idle state.
      Navigator.setBottomPressed(false);
      Navigator.setTopPressed(false);
      this.selectedIndex = -1;
      this.pointerX = -10;
      this.pointerY = -10;
      this.repaint();
   }

   public final void keyReleased(int keyCode) {
      switch(keyCode) {
      // There is no break here, so this key also falls through to the refresh in default.
      case -6:
         this.gameScreen.showChange = false;
      default:
         this.refresh();
      }
   }

   public final void keyPressed(int keyCode) {
      // The ad highlight is kept when this select key is pressed on the menu while an ad is
      // marked. Any other key clears both ad marks.
      if ((keyCode == -5 || keyCode == KEY_NUM5) && VMidlet.inMenu && (Navigator.isTopPressed() || Navigator.isBottomPressed())) {
         System.out.println("remain selection");
      } else {
         Navigator.setTopPressed(false);
         Navigator.setBottomPressed(false);
      }

      // gameScreen receives every key first, before the canvas handles it.
      this.gameScreen.handleKey(keyCode);
      switch(keyCode) {
      case -5:
      case KEY_NUM5:
         // The select key closes the volume overlay if it is open. Otherwise, on the menu with no
         // ad marked, it dispatches selectedIndex, which handleMenuSelection ignores when it is
         // -1.
         if (this.volumeVisible) {
            this.volumeVisible = false;
         } else if (!this.inGame && !Navigator.isBottomPressed() && !Navigator.isTopPressed()) {
            this.handleMenuSelection(this.selectedIndex);
         } else if ((Navigator.isBottomPressed() || Navigator.isTopPressed()) && !Navigator.isTopPressed()) {
            Navigator.isBottomPressed();
         }
         break;
      case -4:
         // These two keys step the volume up and down by one while the overlay is visible, kept
         // within 0 to 10.
         if (this.volumeVisible && this.volumeLevel < 10) {
            ++this.volumeLevel;
            this.soundPlayer.setVolume(this.volumeLevel);
         }
         break;
      case -3:
         if (this.volumeVisible && this.volumeLevel > 0) {
            --this.volumeLevel;
            this.soundPlayer.setVolume(this.volumeLevel);
         }
      }

      this.repaint();
   }

   /**
    * Repaints and waits for the paint to finish. pointerPressed depends on this so that
    * selectedIndex is set before the release.
    */
   public final void refresh() {
      this.repaint();
      this.serviceRepaints();
   }

   /**
    * Each call starts a new thread that shares splashCount with any thread already running.
    */
   public final void startSplashThread() {
      try {
         Thread thread = new Thread(new SplashThread(this));
         thread.start();
      } catch (Exception e) {
         System.out.println("Exception: Exception Found = " + e);
      }

   }

   /**
    * Runs once a second from TickTask. For example, if Navigator.getRefreshTicks() returns 30, the
    * ad is refreshed every 30 seconds while the canvas is shown, and the count starts again from 0
    * each time.
    */
   public final void onAnimationTick() {
      this.animationTick = this.animationTick + 1;
      if (this.animationTick >= Navigator.getRefreshTicks()) {
         this.animationTick = 0;
         Navigator.refreshAd();
      }

      this.repaint();
   }
}
