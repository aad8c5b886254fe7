/*
 * Runs the game on a full-screen MIDP canvas driven by its own thread. run() loops every 20 ms: it
 * derives newly pressed keys from the bitmask that keyPressed and keyReleased maintain, advances
 * gameState, and repaints, skipping repaints when behind schedule. State 0 shows a splash drawn by
 * paint. Once paint has drawn it, run loads settings, sounds, fonts and text and builds the
 * 256-step sine table. State 1 holds the splash until three seconds after run started, and state 2
 * alternates between a TitleScene and a GameScreen whenever their update results say so. Much
 * state is static so other classes can reach it through GameCanvas, and static helpers cover
 * 14-bit fixed-point math, MMAPI sound playback and single-record RMS storage.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends Canvas implements Runnable {
   /**
    * Bitmask of directions and fire currently held, set and cleared by keyPressed and keyReleased:
    * 2 left, 4 right, 8 up, 16 down, 32 fire.
    */
   public int heldKeys;
   /**
    * Copy of heldKeys from the previous loop pass, compared against to find new presses.
    */
   public static int lastKeys;
   /**
    * Keys that became held on this loop pass; recomputed at the top of every pass.
    */
   public static int pressedKeys;
   /**
    * Counts loop passes, including those whose repaint was skipped.
    */
   public static int frameCounter;
   /**
    * Consecutive repaints skipped while frameLate is set; reset to 0 whenever a repaint happens.
    */
   private int frameSkip;
   private volatile Thread gameThread = null;
   private int lateFrames;
   private boolean frameLate = false;
   private int scrollX;
   private int scrollY;
   public static BitmapFont largeFont;
   public static BitmapFont smallFont;
   private TitleScene titleScene;
   private GameScreen gameScreen;
   public static int splashHeight;
   public static int splashWidth;
   public static int splashX;
   public static int splashY;
   public static Class canvasClass;
   private boolean splashShown = false;
   public static int screenWidth;
   public static int screenHeight;
   private Image topImage;
   private Image leftImage;
   private Image rightImage;
   private Image bottomImage;
   public int contentWidth;
   public int contentHeight;
   /**
    * 0 is splash and loading, 1 holds the splash, 2 runs the title or game, and 3 ends run().
    */
   public static int gameState;
   public static int score = 0;
   public static boolean gameEnded = false;
   public static int comboCount;
   public static boolean cheatsEnabled = false;
   public static boolean loading = false;
   public static int lives;
   public static int loadProgress;
   public static Object currentSound;
   public static String[] resourcePaths;
   public static boolean debug = false;
   public static Object titleJingle;
   long nextTickTime;
   public boolean active = true;
   private final Display display;
   public static boolean softKeyPressed;
   public static Object baddyHitSound;
   public static Object gameOverSound;
   public static Object levelStartSound;
   public static Object levelCompleteSound;
   public static Object playerHitSound;
   public static Object powerupSound;
   public static int stage;
   public static String[] texts;
   public static boolean canConfirm;
   public static boolean canDelete;
   public boolean hidden = false;
   public static String platform;
   public static boolean soundEnabled;
   public static final Random random;
   private static boolean soundPlaying = false;
   public static GameCanvas instance;
   public static GameMIDlet midlet;
   long currentTime;
   public final int fullCycle = 128;
   public final int quarterCycle = 64;
   /**
    * Holds 256 entries for one sine cycle plus 64 copied from the start, so cosine can read a
    * quarter cycle ahead without wrapping.
    */
   public static short[] sineTable;
   /**
    * Fixed-point factor applied to each CORDIC result, scaling it by 9949/16384 to cancel the
    * growth of the rotated vector.
    */
   public final int cordicGain = 9949;

   public GameCanvas(GameMIDlet midlet, Display display) {
      if (debug) {
         System.out.println("Device platform: " + platform);
         System.gc();
         System.out.println("Initial available memory: " + Runtime.getRuntime().freeMemory());
      }

      // The static instance and midlet are set first because static helpers such as vibrate use
      // them.
      instance = this;
      GameCanvas.midlet = midlet;
      this.display = display;
      canvasClass = this.getClass();
      this.splashShown = false;

      // Border images for paint; if loading fails the exception is ignored and the remaining
      // fields stay null.
      try {
         this.topImage = Image.createImage("/top.png");
         this.leftImage = Image.createImage("/left.png");
         this.rightImage = Image.createImage("/right.png");
         this.bottomImage = Image.createImage("/bottom.png");
      } catch (Exception e) {
         ;
      }

      // Starts in the splash state; run() loads nothing until paint has drawn the splash.
      gameState = 0;
      this.setFullScreenMode(true);
   }

   /**
    * Only the four listed codes count as soft keys; keyPressed reports them through softKeyPressed
    * instead of heldKeys.
    */
   protected final boolean isSoftKey(int key) {
      switch(key) {
      case -22:
      case -21:
      case -7:
      case -6:
         return true;
      default:
         return false;
      }
   }

   /**
    * Canvas height limited to 208..320, so 400 gives 320 and 180 gives 208; paint uses it as the
    * content height.
    */
   public final int clampedHeight() {
      return this.clamp(208, this.getHeight(), 320);
   }

   public final int clampedWidth() {
      return this.clamp(176, this.getWidth(), 320);
   }

   /**
    * Reads a little-endian 16-bit count, then that many strings via DataInputStream.readUTF, so
    * leading bytes 0x03 0x00 mean three strings. Any failure yields an empty array rather than an
    * exception.
    */
   public final String[] readStringTable(String path) {
      try {
         InputStream in = GameMIDlet.openResource(path);
         int count = in.read() & 255 | (in.read() & 255) << 8;
         String[] result = new String[count];
         DataInputStream dis = new DataInputStream(in);

         for(int i = 0; i < count; ++i) {
            result[i] = dis.readUTF();
         }

         dis.close();
         return result;
      } catch (Exception e) {
         if (debug) {
            System.out.println("Error while loading the game text!");
         }

         return new String[0];
      }
   }

   /**
    * Replaces the shared texts table with the strings from /text<suffix>.bin; suffix 0 reads
    * /text0.bin.
    */
   public final void loadText(int suffix) {
      texts = this.readStringTable("/text" + suffix + ".bin");
   }

   /**
    * Bounds value to min..max; if min exceeds max, min wins because Math.max is applied last.
    */
   public final int clamp(int min, int value, int max) {
      return Math.max(min, Math.min(value, max));
   }

   /**
    * Restarts a player looping indefinitely (loop count -1), but only while sound is enabled; any
    * failure, including a null player, is swallowed.
    */
   public static final void resumeSound(Object player) {
      try {
         if (soundEnabled) {
            ((Player)player).setLoopCount(-1);
            ((Player)player).start();
         }
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Stops the given player; errors, including a null argument, are ignored.
    */
   public static final void stopSound(Object player) {
      try {
         ((Player)player).stop();
      } catch (Exception e) {
         ;
      }

   }

   public static final void addScore(int amount) {
      score += amount;
   }

   public final void loadResources(String[] paths) {
      // resourcePaths is assigned before the ImagePreloader is constructed, so it already holds
      // the list at that point.
      resourcePaths = paths;
      new ImagePreloader();
   }

   /**
    * Needs midlet to have been set by the constructor; vibration errors are ignored.
    */
   public static final void vibrate(int pattern, int ms) {
      try {
         Display.getDisplay(midlet).vibrate(ms);
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Marks a tick 20 ms from now, the same period run() uses.
    */
   public final void scheduleNextTick() {
      this.nextTickTime = System.currentTimeMillis() + 20L;
   }

   /**
    * Divides two 14-bit fixed-point numbers: shifting a left by 28 in a long and the quotient
    * right by 14 equals (a << 14) / b. divideFixed(32768, 16384) is 32768, i.e. 2.0 / 1.0 = 2.0,
    * and a b of zero throws ArithmeticException.
    */
   public static final int divideFixed(int a, int b) {
      return (int)(((long)a << 14 << 14) / b >> 14);
   }

   /**
    * Reads 64 entries (a quarter cycle) ahead of sine; the index can reach 319, which the copied
    * tail of the table covers.
    */
   public static final int cosine(int angle) {
      return sineTable[(angle & 255) + 64];
   }

   /**
    * Silences the title jingle while the canvas is hidden; showNotify restarts it.
    */
   public final void hideNotify() {
      this.hidden = true;
      stopSound(titleJingle);
   }

   protected final void keyPressed(int keyCode) {
      // Soft keys set only softKeyPressed and leave heldKeys untouched; other keys go through
      // getGameAction, so keypad and joystick produce the same bits.
      if (this.isSoftKey(keyCode)) {
         softKeyPressed = true;
         return;
      }

      switch(this.getGameAction(keyCode)) {
      case UP:
         this.heldKeys |= 8;
         break;
      case LEFT:
         this.heldKeys |= 2;
         break;
      case RIGHT:
         this.heldKeys |= 4;
         break;
      case DOWN:
         this.heldKeys |= 16;
         break;
      case FIRE:
         this.heldKeys |= 32;
         break;
      default:
         // Key code 35 is the '#' key (MIDP KEY_POUND); it quits only when debug is on.
         if (debug && keyCode == 35) {
            System.out.println("Exit");
            midlet.quit();
         }
      }

   }

   protected final void keyReleased(int keyCode) {
      // Clears the bits keyPressed sets using complement masks (-9 is ~8, -33 is ~32, and so on);
      // releasing a soft key changes nothing here.
      switch(this.getGameAction(keyCode)) {
      case UP:
         this.heldKeys &= -9;
         break;
      case LEFT:
         this.heldKeys &= -3;
         break;
      case RIGHT:
         this.heldKeys &= -5;
         break;
      case DOWN:
         this.heldKeys &= -17;
         break;
      case FIRE:
         this.heldKeys &= -33;
      }

   }

   /**
    * Tries candidate resource names in order, each paired with a content type, and keeps the first
    * that opens; the MIDI name is tried first.
    */
   public static final Object loadSound(String name) {
      try {
         String type = "audio/midi";
         InputStream in = GameMIDlet.openResource(name + ".mid");
         if (in == null) {
            in = GameMIDlet.openResource(name + "");
            type = "audio/amr";
         }

         if (in == null) {
            in = GameMIDlet.openResource(name + ".wav");
            type = "audio/x-wav";
         }

         if (in == null) {
            in = GameMIDlet.openResource(name + "");
            type = "audio/mp3";
         }

         // Any exception while opening or creating the player makes this return null, which
         // playSound accepts as no sound.
         Player p = Manager.createPlayer(in, type);

         // Failures in realize and prefetch are tolerated so a player is still returned; playSound
         // prefetches again before starting.
         try {
            p.realize();
         } catch (Exception e) {
            ;
         }

         try {
            p.prefetch();
         } catch (Exception e) {
            ;
         }

         return p;
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Multiplies two 14-bit fixed-point numbers in a long to avoid overflow, then drops the extra
    * 14 fraction bits: mulFixed(16384, 16384) is 16384, i.e. 1.0 × 1.0.
    */
   public static final int mulFixed(int a, int b) {
      return (int)((long)a * (long)b >> 14);
   }

   public final void paint(Graphics g) {
      // Only while in the splash state, the play area is fixed at 176x208 and the content size is
      // taken from the clamped canvas size.
      if (gameState == 0) {
         screenWidth = 176;
         screenHeight = 208;
         this.contentWidth = this.clampedWidth();
         this.contentHeight = this.clampedHeight();
      }

      g.setClip(0, 0, 512, 512);
      // The border offset is the spare room minus the border thickness, capped at zero. With
      // content width 176 and a 16-px left image, scrollX becomes -16 and the play area lands at x
      // 0 with the left border off-screen. With content width 240, 64 - 16 is positive and becomes
      // 0, so the whole border shows.
      this.scrollX = Math.max(0, this.contentWidth - screenWidth);
      this.scrollY = Math.max(0, this.contentHeight - screenHeight);
      this.scrollX = Math.min(0, this.scrollX - this.leftImage.getWidth());
      this.scrollY = Math.min(0, this.scrollY - this.topImage.getHeight());
      g.translate(this.scrollX, this.scrollY);
      g.drawImage(this.topImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      g.drawImage(this.leftImage, 0, this.topImage.getHeight(), Graphics.TOP | Graphics.LEFT);
      g.drawImage(this.rightImage, this.leftImage.getWidth() + screenWidth, this.topImage.getHeight(), Graphics.TOP | Graphics.LEFT);
      g.drawImage(this.bottomImage, 0, this.topImage.getHeight() + screenHeight, Graphics.TOP | Graphics.LEFT);
      // The origin now sits at the play area's top-left corner, and drawing is clipped to that
      // area.
      g.translate(this.leftImage.getWidth(), this.topImage.getHeight());
      g.setClip(0, 0, 176, 208);
      ImageSequence splashImage;
      switch(gameState) {
      case 0:
         g.setColor(0);
         g.fillRect(0, 0, 512, 512);
         g.setColor(255, 255, 255);
         g.fillRect(0, 0, screenWidth, screenHeight);
         // Centers the splash in the play area; setting splashShown lets run() start loading on
         // its next pass.
         splashImage = new ImageSequence("/splash.bin", ImageSequence.COMPACT, null, null);
         if (splashImage != null) {
            splashImage.draw(g, 0, (screenWidth >> 1) - (splashImage.width >> 1), (screenHeight >> 1) - (splashImage.height >> 1));
            splashHeight = splashImage.height;
            splashWidth = splashImage.width;
            splashX = (screenWidth >> 1) - (splashImage.width >> 1);
            splashY = (screenHeight >> 1) - (splashImage.height >> 1);
            this.splashShown = true;
         }

         splashImage = null;
         break;
      case 1:
      default:
         break;
      case 2:
         try {
            // run() creates and swaps these two so that at most one is non-null at a time.
            if (this.titleScene != null) {
               this.titleScene.render(g);
            } else if (this.gameScreen != null) {
               this.gameScreen.paint(g);
            }

            if (screenWidth > 176) {
               g.setClip(0, 0, screenWidth, screenHeight);
               // Blacks out equal strips on each side of the central 176-px column, 32 px each
               // when screenWidth is 240.
               int deadZone = (screenWidth - 176) / 2;
               g.setColor(0);
               g.fillRect(0, 0, deadZone, screenHeight);
               g.fillRect(screenWidth - deadZone, 0, deadZone, screenHeight);
            }
         } catch (Exception e) {
            if (debug) {
               System.out.println("Draw error!" + e.getMessage());
               e.printStackTrace();
            }
         }
      }

      // Undoes both translations and the clip so the next paint starts from the canvas origin.
      g.translate(-this.leftImage.getWidth(), -this.topImage.getHeight());
      g.translate(-this.scrollX, -this.scrollY);
      g.setClip(0, 0, 512, 512);
   }

   /**
    * Stops whatever is playing, then rewinds and starts sound; a loopCount of 0 becomes -1, which
    * MMAPI treats as looping indefinitely. currentSound is set only after start succeeds, and
    * nothing plays while sound is disabled.
    */
   public static final void playSound(Object sound, int loopCount, int volume) {
      stopCurrentSound();

      try {
         if (sound != null && soundEnabled) {
            if (loopCount == 0) {
               loopCount = -1;
            }

            ((Player)sound).setLoopCount(loopCount);

            try {
               ((Player)sound).prefetch();
            } catch (Exception e) {
               ;
            }

            try {
               ((Player)sound).setMediaTime(0L);
            } catch (Exception e) {
               ;
            }

            ((Player)sound).start();
            currentSound = sound;
            soundPlaying = true;
         }
      } catch (Exception e) {
         if (debug) {
            System.out.println("Error playing sound: " + e.getMessage());
         }
      }

   }

   /**
    * Opens the store without creating it, so a missing store throws and yields null. Otherwise
    * returns the first enumerated record, or null when the store is empty.
    */
   public static final byte[] loadRecord(String storeName) {
      byte[] result = null;

      try {
         RecordStore store = RecordStore.openRecordStore(storeName, false);
         RecordEnumeration iter = store.enumerateRecords(null, null, false);
         if (iter.hasNextElement()) {
            result = store.getRecord(iter.nextRecordId());
         }

         store.closeRecordStore();
      } catch (Exception e) {
         ;
      }

      return result;
   }

   /**
    * Deletes the whole store first, so after a successful save it holds only this record and
    * loadRecord returns it; all failures are silent.
    */
   public static final void saveRecord(String storeName, byte[] data) {
      try {
         RecordStore.deleteRecordStore(storeName);
      } catch (Exception e) {
         ;
      }

      try {
         RecordStore store = RecordStore.openRecordStore(storeName, true);
         store.addRecord(data, 0, data.length);
         store.closeRecordStore();
      } catch (Exception e) {
         ;
      }

   }

   public final void run() {
      long startTime = System.currentTimeMillis();
      long tickTime = startTime;
      this.currentTime = tickTime;

      try {
         while(gameState != 3) {
            // Detects edges by keeping bits held now but not on the last pass: with lastKeys 8 and
            // heldKeys 40 the XOR is 32 and the AND keeps 32, so only fire counts as newly
            // pressed.
            pressedKeys = this.heldKeys & (this.heldKeys ^ lastKeys);
            lastKeys = this.heldKeys;
            byte[] data;
            switch(gameState) {
            case 0:
               // Loading waits until paint has drawn the splash, so the splash stays on screen
               // while loading runs.
               if (this.splashShown) {
                  data = loadRecord("DSSS");
                  // Sound is on only when the DSSS record exists and its first byte is 1.
                  soundEnabled = data != null && data[0] == 1;
                  titleJingle = loadSound("/TitleJingle");
                  baddyHitSound = loadSound("/BaddyHit");
                  gameOverSound = loadSound("/GameOver");
                  levelStartSound = loadSound("/LevelStart");
                  levelCompleteSound = loadSound("/LevelComplete");
                  playerHitSound = loadSound("/PlayerHit");
                  powerupSound = loadSound("/Powerup");
                  largeFont = new BitmapFont("/bigfont.bin", "", 4, -2);
                  smallFont = new BitmapFont("/font.bin", "1234567890-", 4, 0);
                  this.loadText(0);
                  // Angle steps for the 11 CORDIC iterations, in the same fixed-point units as
                  // targetAngle and currentAngle.
                  int[] atanTable = new int[]{524288, 309505, 163534, 83012, 41667, 20854, 10430, 5215, 2608, 1304, 652};
                  sineTable[0] = 0;

                  // First quarter of the sine table via CORDIC rotation in 14-bit fixed point
                  for(int i = 1; i < this.quarterCycle + 1; ++i) {
                     // Angle of table entry i in 14-bit fixed point; i runs 1..64, one quarter of
                     // the 256-step cycle.
                     int targetAngle = i << 14;
                     int rotX;
                     int rotY;
                     int currentAngle;
                     if (targetAngle > 1048576) {
                        rotX = 0;
                        rotY = 16384;
                        currentAngle = 64;
                     } else if (targetAngle < -1048576) {
                        rotX = 0;
                        rotY = -16384;
                        currentAngle = -1048576;
                     } else {
                        // Starts the vector on the x axis with length 1.0 (16384).
                        rotX = 16384;
                        rotY = 0;
                        currentAngle = 0;
                     }

                     int stepSize = 16384;

                     // Each pass rotates the vector towards targetAngle by the next table angle,
                     // using stepSize (halved every pass) instead of a multiplication by the
                     // tangent.
                     for(int j = 0; j <= 10; ++j) {
                        int atan = atanTable[j];
                        int oldX = rotX;
                        // If the vector has overshot, rotate clockwise and subtract the step
                        // angle; otherwise rotate anticlockwise and add it.
                        if (targetAngle - currentAngle < 0) {
                           rotX += mulFixed(rotY, stepSize);
                           rotY -= mulFixed(oldX, stepSize);
                           currentAngle -= atan;
                        } else {
                           rotX -= mulFixed(rotY, stepSize);
                           rotY += mulFixed(oldX, stepSize);
                           currentAngle += atan;
                        }

                        stepSize >>= 1;
                     }

                     // The y component is the sine, scaled by cordicGain to remove the growth of
                     // the vector.
                     sineTable[i] = (short)mulFixed(rotY, this.cordicGain);
                  }

                  // Mirror and negate to fill the remaining quarters
                  for(int i = 0; i < this.quarterCycle; ++i) {
                     // Entries 65..128 mirror entries 63..0 because sine is symmetric about the
                     // quarter point, so entry 128 becomes 0.
                     sineTable[i + this.quarterCycle + 1] = sineTable[this.quarterCycle - 1 - i];
                  }

                  // The second half negates the first, so entries 128..255 hold
                  // -sineTable[0..127].
                  for(int i = 0; i < this.fullCycle; ++i) {
                     sineTable[i + this.fullCycle] = (short)(-sineTable[i]);
                  }

                  // Copies the first 64 entries to 256..319 so cosine's +64 index never runs past
                  // the table.
                  System.arraycopy(sineTable, 0, sineTable, this.fullCycle * 2, this.quarterCycle);
                  gameState = 1;
               }
               break;
            case 1:
               // The hold ends 3000 ms after run() started, so the time spent loading counts
               // toward it.
               if (this.currentTime - startTime >= 3000L) {
                  gameState = 2;
               }
               break;
            case 2:
               try {
                  // The first entry into state 2 creates the title scene. Afterwards a nonzero
                  // title result starts a GameScreen and a zero game result returns to the title,
                  // with the old object dropped and System.gc called before the new one is built.
                  if (this.titleScene == null && this.gameScreen == null) {
                     this.titleScene = new TitleScene();
                  }

                  if (this.titleScene != null) {
                     if (this.titleScene.update() != 0) {
                        this.titleScene = null;
                        System.gc();
                        this.gameScreen = new GameScreen();
                     }
                  } else if (this.gameScreen.update() == 0) {
                     this.gameScreen = null;
                     System.gc();
                     this.titleScene = new TitleScene();
                  }
               } catch (Exception e) {
                  if (debug) {
                     System.out.println("Update error!" + e.getMessage());
                     e.printStackTrace();
                  }
               }
               break;
            default:
               break;
            }

            // After a late tick, up to six consecutive repaints are skipped (frameSkip 0..5)
            // before one is forced.
            if (this.frameLate && this.frameSkip <= 5) {
               ++this.frameSkip;
            } else {
               this.repaint();
               this.serviceRepaints();
               this.frameSkip = 0;
            }

            ++frameCounter;
            this.currentTime = System.currentTimeMillis();
            // Time left in this tick's 20-ms slot; waiting it out keeps the loop near 50 passes
            // per second.
            long delay = tickTime + 20L - this.currentTime;
            if (delay > 0L) {
               synchronized(this) {
                  this.wait(delay);
               }

               this.frameLate = false;
            } else {
               // When more than 500 ms behind, the loop resynchronises to now instead of racing to
               // catch up; smaller lags mark the frame late so the next repaint is skipped.
               if (delay <= -500L) {
                  tickTime = this.currentTime;
               } else {
                  this.frameLate = true;
                  ++this.lateFrames;
               }

               Thread.yield();
            }

            tickTime += 20L;
         }
      } catch (InterruptedException e) {
         ;
      }

      midlet.quit();
   }

   public final void showNotify() {
      this.hidden = false;
      resumeSound(titleJingle);
   }

   /**
    * angle & 255 wraps any angle, including negatives, into one 256-step cycle, so sine(-1) reads
    * entry 255.
    */
   public static final int sine(int angle) {
      return sineTable[angle & 255];
   }

   /**
    * Each call starts a new thread running run().
    */
   public final synchronized void startGameThread() {
      this.gameThread = new Thread(this);
      this.gameThread.start();
   }

   public static final void stopCurrentSound() {
      try {
         if (currentSound != null) {
            try {
               ((Player)currentSound).stop();
            } catch (Exception e) {
               ;
            }
         }
      } catch (Exception e) {
         ;
      }

      // currentSound is cleared even when stopping fails.
      currentSound = null;
   }

   static {
      random = new Random(System.currentTimeMillis());
      platform = System.getProperty("microedition.platform");
      // The table is filled only during loading in run(); until then sine and cosine return zeros.
      sineTable = new short[320];
   }
}
