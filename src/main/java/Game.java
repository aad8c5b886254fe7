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

// ═══════════════════════════════════════════════════════════════
// MAIN GAME CLASS — The heart of the entire game!
// ═══════════════════════════════════════════════════════════════

public class Game extends Canvas implements Runnable {

    public static boolean debug = false;

    // ─── SINE/COSINE LOOKUP TABLE ────────────────────────────────
    // Instead of calculating sin(x) every frame (slow!),
    // precompute 256 values once and look them up. Much faster!
    // Uses fixed-point math: value 16384 = 1.0, 0 = 0.0
    // CORDIC algorithm generates the table at startup
    public static short[] sinTable = new short[256 + 64]; // 256 + 64 wrap-around for easy cos

    // Fixed-point constants (14-bit fraction, like >>14 shifts)
    public final int mediumValue = 128;
    public final int smallValue = 64;
    public final int cordicGain = 9949;       // CORDIC algorithm scaling constant

    private volatile Thread thread = null;     // the game loop thread (volatile = safe for threads)
    private int skipCount;                     // how many frames currently being skipped (catching up)
    public static Object currentMusic;         // the song currently playing
    private final Display display;             // reference to the phone's display system

    public static Font bigFont;                // large text font for titles and menus
    public static int frameCount = 0;          // how many frames since the game started
    private int lagCount;                      // debug: how many frames were too slow
    public static Class ownClass;              // our own class
    private GameScene gameScene;               // reference to the actual game screen
    public static int logicalHeight;            // Game design resolution height
    public static int prevKeys;                 // key state from last frame (to detect new presses)
    public int keyState;                         // current key state (bitmask of buttons held)
    public static int newKeys;                   // keys that were just pressed THIS frame

    // Phone frame images (top, left, right, bottom of the phone skin)
    private Image bottomImage;
    private Image leftImage;
    private Image rightImage;
    private Image topImage;
    private Joystick joystick;                 // touch screen joystick handler

    public int viewWidth;
    public int viewHeight;
    private int offsetX;                       // how much to shift the screen drawing horizontally
    private int offsetY;                       // how much to shift the screen drawing vertically

    public static String[] resourcePaths;

    public static int spareInt4;
    public static boolean spareFlag1;
    public static int spareInt1;
    public static int spareInt2;
    public static int spareInt3;
    public static int counter;
    public static boolean spareFlag2;
    public static boolean spareFlag3;
    public static boolean spareFlag4;
    public static boolean spareFlag5;
    public boolean ready;
    public static int splashHeight;
    public static int splashX;
    public static int splashY;
    public static int splashWidth;

    public static int state;                   // 0=splash, 1=logo, 2=playing, 3=quitting
    public static Game instance;               // singleton instance
    private TitleScreen titleScreen;           // reference to the title screen (null when playing)
    public static GameMIDlet midlet;           // reference to the MIDlet
    private boolean lagging;                   // is the game running too slow?
    long nextTickTime;
    long now;
    public boolean hidden = false;             // is the game currently hidden (app in background)?
    public static String platform = System.getProperty("microedition.platform");

    public static final Random random = new Random(System.currentTimeMillis());

    public static boolean softKeyPressed;
    public static Font smallFont;

    // ─── SOUND EFFECTS ──────────────────────────────────────────
    public static Object baddyHitSound;
    public static boolean soundEnabled;
    public static Object gameOverSound;
    private static boolean musicPlaying = false;
    public static Object levelCompleteSound;
    public static Object levelStartSound;
    public static Object playerHitSound;
    public static Object powerupSound;
    public static Object titleJingle;

    private boolean splashDrawn = false;
    public static String[] texts;         // game text in the current language
    public static int logicalWidth;             // Game design resolution width

    // ═════════════════════════════════════════════════════════════
    // CONSTRUCTOR — runs once when the app starts
    // ═════════════════════════════════════════════════════════════
    
    public Game(GameMIDlet midlet, Display display) {
        ready = true;
        if (debug) {
            System.out.println("Device platform: " + platform);
            System.gc();
            System.out.println("Initial available memory: " + Runtime.getRuntime().freeMemory());
        }
        instance = this;
        Game.midlet = midlet;
        this.display = display;
        ownClass = getClass();
        splashDrawn = false;
        try {
            topImage    = Image.createImage("/top.png");     // phone frame top
            leftImage   = Image.createImage("/left.png");    // phone frame left
            rightImage  = Image.createImage("/right.png");   // phone frame right
            bottomImage = Image.createImage("/bottom.png");  // phone frame bottom
        } catch (Exception e) {
            // Missing frame images are ignored
        }
        joystick = new Joystick(this);
        state = 0;
        setFullScreenMode(true);
    }

    // ═════════════════════════════════════════════════════════════
    // HELPER METHODS
    // ═════════════════════════════════════════════════════════════

    /** Is this a soft key (left/right bottom buttons)? */
    protected final boolean isSoftKey(int keyCode) {
        switch (keyCode) {
            case -6:  // left soft key
            case -7:  // right soft key
            case -21: // some phones
            case -22: // some phones
                return true;
        }
        return false;
    }

    /** Get the virtual screen height (between 208 and 320) */
    public final int fitHeight() {
        return clamp(208, getHeight(), 320);
    }

    /** Get the virtual screen width (between 176 and 320) */
    public final int fitWidth() {
        return clamp(176, getWidth(), 320);
    }

    /**
     * Convert a MIDP game action into our keyState bitmask.
     * Each action sets its own bit so we can combine (e.g. UP+LEFT diagonal)
     */
    public final void setKey(int action) {
        switch (action) {
            case Canvas.UP:    keyState |= 8;  break; // bit 3
            case Canvas.DOWN:  keyState |= 16; break; // bit 4
            case Canvas.LEFT:  keyState |= 2;  break; // bit 1
            case Canvas.RIGHT: keyState |= 4;  break; // bit 2
            case Canvas.FIRE:  keyState |= 32; break; // bit 5
            default: break;
        }
    }

    /**
     * Remove a key bit from keyState using bitwise NOT AND (~)
     * ~2 = 11111101 (all bits except bit 1) — masks out only that flag
     */
    public final void clearKey(int action) {
        switch (action) {
            case Canvas.UP:    keyState &= ~8;  break;
            case Canvas.DOWN:  keyState &= ~16; break;
            case Canvas.LEFT:  keyState &= ~2;  break;
            case Canvas.RIGHT: keyState &= ~4;  break;
            case Canvas.FIRE:  keyState &= ~32; break;
            default: break;
        }
    }

    // ═════════════════════════════════════════════════════════════
    // TEXT LOADING — read game strings from .bin files
    // ═════════════════════════════════════════════════════════════

    /**
     * Load a list of text strings from a .bin file (binary format).
     * File format: [count: 2 bytes] [string1] [string2] ...
     */
    public final String[] loadTexts(String path) {
        try {
            InputStream stream = GameMIDlet.openStream(path);
            int count = stream.read() & 0xFF | (stream.read() & 0xFF) << 8;
            String[] texts = new String[count];
            DataInputStream dis = new DataInputStream(stream);
            for (int i = 0; i < count; i++) texts[i] = dis.readUTF();
            dis.close();
            return texts;
        } catch (Exception e) {
            if (debug) System.out.println("Error while loading the game text!");
            return new String[0];
        }
    }

    /** Load a text bank by number */
    public final void loadTextBank(int bank) {
        texts = loadTexts("/text" + bank + ".bin");
    }

    /** Clamp a value between a min and max */
    public final int clamp(int min, int value, int max) {
        return Math.max(min, Math.min(value, max));
    }

    // ═════════════════════════════════════════════════════════════
    // SOUND PLAYBACK
    // ═════════════════════════════════════════════════════════════

    /** Start a sound again if sound is enabled */
    public static final void restartPlayer(Object player) {
        try {
            if (soundEnabled) {
                ((Player)player).setLoopCount(-1);
                ((Player)player).start();
            }
        } catch (Exception e) {}
    }

    /** Stop a sound (used when pausing or switching screens) */
    public static final void stopPlayer(Object player) {
        try {
            ((Player)player).stop();
        } catch (Exception e) {}
    }

    /** Add a value to the global counter */
    public static final void addToCounter(int value) {
        counter += value;
    }

    /** Store the resource paths and create a resource loader */
    public final void loadResources(String[] resources) {
        resourcePaths = resources;
        new ResourceLoader();
    }

    /** Schedule the next tick 20 ms from now */
    public final void resetTick() {
        nextTickTime = System.currentTimeMillis() + 20L;
    }

    /**
     * Look up cos(angle) from our precomputed sine table.
     * angle is in range 0-255 (wraps around like 256 = 0)
     * The table has 256+64 entries: the last 64 repeat the first 64 so cos can read past 255
     */
    public static final int cosOf(int angle) {
        return sinTable[(angle & 0xFF) + 64];
    }

    /** Fixed-point division: (num << 14) / den — converts float division to integer math */
    public static final int fixedDiv(int num, int den) {
        return (int)(((long)num << 14 << 14) / den >> 14);
    }

    /** Called when the canvas is hidden — stop the title jingle */
    public final void hideNotify() {
        hidden = true;
        stopPlayer(titleJingle);
    }

    // ═════════════════════════════════════════════════════════════
    // INPUT HANDLING
    // ═════════════════════════════════════════════════════════════

    /** Handle a physical key press from the phone keypad */
    protected final void keyPressed(int keyCode) {
        if (isSoftKey(keyCode)) {
            softKeyPressed = true;
            return;
        }
        switch (getGameAction(keyCode)) {
            case Canvas.UP:
                keyState |= 0x8; break;
            case Canvas.DOWN:
                keyState |= 0x10; break;
            case Canvas.LEFT:
                keyState |= 0x2; break;
            case Canvas.RIGHT:
                keyState |= 0x4; break;
            case Canvas.FIRE:
                keyState |= 0x20; break;
            default:
                if (debug && keyCode == 35) {
                    // '#' key = quit in debug mode
                    System.out.println("Exit");
                    Game.midlet.exit();
                }
                break;
        }
    }

    /** Handle a physical key release from the phone keypad */
    protected final void keyReleased(int keyCode) {
        switch (getGameAction(keyCode)) {
            case Canvas.UP:
                keyState &= ~0x8; break;
            case Canvas.DOWN:
                keyState &= ~0x10; break;
            case Canvas.LEFT:
                keyState &= ~0x2; break;
            case Canvas.RIGHT:
                keyState &= ~0x4; break;
            case Canvas.FIRE:
                keyState &= ~0x20; break;
            default:
                break;
        }
    }

    /** Load a sound file (MIDI, AMR, WAV, MP3 — tries in order) */
    public static final Object loadSound(String name) {
        try {
            String type = "audio/midi";
            // Try .mid format first
            InputStream stream = GameMIDlet.openStream((new StringBuffer()).append(name).append(".mid").toString());
            if (stream == null) {
                // Try as AMR
                stream = GameMIDlet.openStream((new StringBuffer()).append(name).append("").toString());
                type = "audio/amr";
            }
            if (stream == null) {
                // Try .wav
                stream = GameMIDlet.openStream((new StringBuffer()).append(name).append(".wav").toString());
                type = "audio/x-wav";
            }
            if (stream == null) {
                // Try as MP3
                stream = GameMIDlet.openStream((new StringBuffer()).append(name).append("").toString());
                type = "audio/mp3";
            }
            Object player = Manager.createPlayer(stream, type);
            try {
                ((Player)player).realize();    // allocate resources
            } catch (Exception e) {}
            try {
                ((Player)player).prefetch();  // load data into memory
            } catch (Exception e) {}
            return player;
        } catch (Exception e) {
            return null; // sound file not found or not supported
        }
    }

    // ═════════════════════════════════════════════════════════════
    // FIXED-POINT MATH — no floating point on most J2ME devices!
    // We use 14-bit fraction: value 16384 = 1.0
    // ═════════════════════════════════════════════════════════════

    /** Fixed-point multiply: (a * b) >> 14 — result is fixed-point */
    public static final int fixedMul(int a, int b) {
        return (int)((long)a * (long)b >> 14);
    }

    /** Draw the phone frame and the current screen */
    public final void paint(Graphics g) {
        if (state == 0) { logicalWidth = 176; logicalHeight = 208; viewWidth = fitWidth(); viewHeight = fitHeight(); }
        g.setClip(0, 0, 512, 512);
        offsetX = Math.max(0, viewWidth - logicalWidth);
        offsetY = Math.max(0, viewHeight - logicalHeight);
        offsetX = Math.min(0, offsetX - leftImage.getWidth());
        offsetY = Math.min(0, offsetY - topImage.getHeight());
        g.translate(offsetX, offsetY);
        g.drawImage(topImage,    0,                         0,                          20);
        g.drawImage(leftImage,   0,                         topImage.getHeight(),       20);
        g.drawImage(rightImage,  leftImage.getWidth() + logicalWidth, topImage.getHeight(), 20);
        g.drawImage(bottomImage, 0,                         topImage.getHeight() + logicalHeight, 20);
        g.translate(leftImage.getWidth(), topImage.getHeight());
        g.setClip(0, 0, 176, 208);
        switch (state) {
        case 0: // splash — black background, white logical area, splash image centered
            g.setColor(0);
            g.fillRect(0, 0, 512, 512);
            g.setColor(0xffffff);
            g.fillRect(0, 0, logicalWidth, logicalHeight);
            Sprite splash = new Sprite("/splash.bin", 4, null, null);
            if (splash != null) {
                splash.draw(g, 0, (logicalWidth >> 1) - (splash.width >> 1), (logicalHeight >> 1) - (splash.height >> 1));
                splashHeight = splash.height; splashWidth = splash.width;
                splashX = (logicalWidth >> 1) - (splash.width >> 1);
                splashY = (logicalHeight >> 1) - (splash.height >> 1);
                splashDrawn = true;
            }
            splash = null; break;
        case 2:
            try {
                if (titleScreen != null) { titleScreen.draw(g); }
                else if (gameScene != null) { gameScene.paint(g); }
                if (logicalWidth > 176) {
                    g.setClip(0, 0, logicalWidth, logicalHeight);
                    int barW = (logicalWidth - 176) >> 1;
                    g.setColor(0);
                    g.fillRect(0, 0, barW, logicalHeight);
                    g.fillRect(logicalWidth - barW, 0, barW, logicalHeight);
                }
            } catch (Exception e) {
                if (debug) { System.out.println("Draw error!" + e.getMessage()); e.printStackTrace(); }
            }
            break;
        }
        g.translate(-leftImage.getWidth(), -topImage.getHeight());
        g.translate(-offsetX, -offsetY);
        g.setClip(0, 0, 512, 512);
        if (gameScene != null && gameScene.drawn) {
            gameScene.drawn = false;
            joystick.draw(g, true, gameScene.screenState == 0);
        } else joystick.draw(g, false, state != 2);
    }

    /**
     * Play a sound player object.
     * First argument: the loaded player object
     * Second argument: number of loops (0 = loop forever, 1 = once)
     * Third argument: not used
     */
    public static final void playSound(Object player, int loops, int fourth) {
        stopMusic();
        try {
            if (player != null && soundEnabled) {
                if (loops == 0) {
                    loops = -1; // -1 means loop forever
                }
                ((Player)player).setLoopCount(loops);
                try {
                    ((Player)player).prefetch();
                } catch (Exception e) {}
                try {
                    ((Player)player).setMediaTime(0L); // reset to beginning
                } catch (Exception e) {}
                ((Player)player).start();
                currentMusic = player;
                musicPlaying = true;
            }
        } catch (Exception e) {
            if (debug) {
                System.out.println((new StringBuffer()).append("Error playing sound: ").append(e.getMessage()).toString());
            }
        }
    }

    /** Pass a pointer drag event to the joystick */
    protected final void pointerDragged(int x, int y) {
        joystick.drag(x, y);
    }

    /** Pass a pointer press event to the joystick */
    protected final void pointerPressed(int x, int y) {
        joystick.press(x, y);
    }

    /** Pass a pointer release event to the joystick */
    protected final void pointerReleased(int x, int y) {
        joystick.release(x, y);
    }

    /** Read a record from the phone's save storage */
    public static final byte[] readRecord(String recordStoreName) {
        byte[] data = null;
        try {
            RecordStore rs = RecordStore.openRecordStore(recordStoreName, false); // false = don't create if missing
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            if (re.hasNextElement()) {
                data = rs.getRecord(re.nextRecordId()); // read the first record
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            // Record store doesn't exist — first time playing
        }
        return data;
    }

    /** Write a record to the phone's save storage */
    public static final void writeRecord(String recordStoreName, byte[] data) {
        try {
            RecordStore.deleteRecordStore(recordStoreName); // delete old save
        } catch (Exception e) {}
        try {
            RecordStore rs = RecordStore.openRecordStore(recordStoreName, true); // true = create if missing
            rs.addRecord(data, 0, data.length);
            rs.closeRecordStore();
        } catch (Exception e) {}
    }

    // ═════════════════════════════════════════════════════════════
    // GAME LOOP — the beating heart of the game!
    // Runs once per frame at ~50 FPS (50 frames per second)
    // ═════════════════════════════════════════════════════════════

    public final void run() {
        Thread currentThread = Thread.currentThread();
        long startTime = System.currentTimeMillis();
        long tickTime = startTime;
        now = tickTime; // initialize the frame timer

        try {
            while (state != 3) { // keep looping until state = 3 (quitting)
                // Calculate which keys are NEW this frame (pressed since last frame)
                newKeys = keyState & (keyState ^ prevKeys);
                prevKeys = keyState; // save current keys for next frame

                switch (state) {
                    case 0: // SPLASH SCREEN
                        if (splashDrawn) {
                            // Load saved settings (is sound on?)
                            byte[] save = readRecord("");
                            soundEnabled = save != null && save[0] == 1;
                            // Load all sound effects
                            titleJingle     = loadSound("/TitleJingle");
                            baddyHitSound   = loadSound("/BaddyHit");
                            gameOverSound   = loadSound("/GameOver");
                            levelStartSound = loadSound("/LevelStart");
                            levelCompleteSound = loadSound("/LevelComplete");
                            playerHitSound  = loadSound("/PlayerHit");
                            powerupSound    = loadSound("/Powerup");
                            // Load fonts
                            bigFont   = new Font("/bigfont.bin", "", 4, -2);
                            smallFont = new Font("/font.bin", "1234567890-", 4, 0);
                            loadTextBank(0);
                            // ═══ CORDIC: generate sine lookup table ═══
                            int[] atanTable = {524288, 309505, 163534, 83012, 41667, 20854, 10430, 5215, 2608, 1304, 652};
                            // Generate first quadrant (0 to 90 degrees)
                            sinTable[0] = 0; // sin(0) = 0
                            for (int angle = 1; angle < 65; angle++) {
                                int targetAngle = angle << 14; // convert to fixed-point
                                int x, y, cntrl;
                                // Initial vector quadrant selection
                                if (targetAngle > 1048576) { x = 0; y = 16384; cntrl = 64; }
                                else if (targetAngle < -1048576) { x = 0; y = -16384; cntrl = -1048576; }
                                else { x = 16384; y = 0; cntrl = 0; }
                                int halfRange = 16384;
                                // CORDIC iteration — rotates angle bit by bit
                                for (int i = 0; i <= 10; i++) {
                                    int atani = atanTable[i];
                                    int x2;
                                    if (targetAngle - cntrl < 0) {
                                        x2 = x + fixedMul(y, halfRange);
                                        y  = y - fixedMul(x, halfRange);
                                        cntrl = cntrl - atani;
                                    } else {
                                        x2 = x - fixedMul(y, halfRange);
                                        y  = y + fixedMul(x, halfRange);
                                        cntrl = cntrl + atani;
                                    }
                                    x = x2; halfRange >>= 1; // next bit, halve step size
                                }
                                sinTable[angle] = (short) fixedMul(y, cordicGain);
                            }
                            // Build full sine table using symmetry
                            for (int i = 0; i < 64; i++) sinTable[i + 65] = sinTable[63 - i];       // quadrants 2
                            for (int i = 0; i < 128; i++) sinTable[i + 128] = (short)(-sinTable[i]); // quadrants 3-4
                            System.arraycopy(sinTable, 0, sinTable, 256, 64); // cos = sin(x + 64)
                            state = 1; // move to logo state
                        }
                        break;

                    case 1: // LOGO SCREEN (3-second splash)
                        if (now - startTime >= 3000L) {
                            state = 2; // 3 seconds passed — go to main menu
                        }
                        break;

                    case 2: // MENU / GAME
                        try {
                            if (titleScreen == null && gameScene == null) {
                                titleScreen = new TitleScreen(); // first time: show title screen
                            }
                            if (titleScreen != null) {
                                // We are on the menu
                                if (titleScreen.update() != 0) {
                                    // Title screen finished — start the game scene
                                    titleScreen = null;
                                    System.gc(); // free memory before loading level
                                    gameScene = new GameScene();
                                }
                            } else {
                                // We are playing a level
                                if (gameScene.update() == 0) {
                                    // Game scene finished — return to title screen
                                    gameScene = null;
                                    System.gc();
                                    titleScreen = new TitleScreen();
                                }
                            }
                        } catch (Exception e) {
                            if (debug) {
                                System.out.println((new StringBuffer()).append("Update error!").append(e.getMessage()).toString());
                                e.printStackTrace();
                            }
                        }
                        break;
                }

                // ── Draw current frame ──────────────────────────────
                // If we are lagging behind, skip some frames to catch up
                // (but never skip more than 5 frames in a row)
                if (lagging && skipCount <= 5) {
                    skipCount++; // skip this frame (we're too slow)
                } else {
                    repaint();           // ask MIDP to draw the canvas
                    serviceRepaints();   // force immediate drawing (don't wait)
                    skipCount = 0;       // reset skip counter — we rendered this frame
                }

                frameCount++;           // count frames since game started
                now = System.currentTimeMillis();

                // ── Timing: wait until next frame is due ────────────
                long timeToWait = tickTime + 20L - now; // 20ms per frame = 50 FPS
                if (timeToWait > 0) {
                    // We're on time or early — wait until next frame
                    synchronized (this) {
                        wait(timeToWait);
                    }
                    lagging = false; // we're not lagging anymore
                } else {
                    // We're LATE — the frame took too long!
                    if (timeToWait <= -500L) {
                        // More than 500ms late = severe lag, reset the timer
                        tickTime = now;
                    } else {
                        lagging = true; // mark that we're lagging
                        lagCount++;     // count this lag event for debugging
                    }
                    Thread.yield(); // let other threads run briefly
                }

                tickTime += 20L;
            }
        } catch (InterruptedException e) {
            // Thread was interrupted — game is ending
        }
        midlet.exit(); // exit the MIDlet when game loop ends
    }

    /** Called when the app comes back from background — resume music */
    public final void showNotify() {
        hidden = false;
        restartPlayer(titleJingle);
    }

    /**
     * Look up sin(angle) from our precomputed sine table.
     * angle is in range 0-255 (0 to 2π)
     */
    public static final int sinOf(int angle) {
        return sinTable[angle & 0xFF];
    }

    // ═════════════════════════════════════════════════════════════
    // GAME LOOP — runs at ~50 FPS on a separate thread
    // ═════════════════════════════════════════════════════════════

    /** Start the game thread */
    public final synchronized void startThread() {
        thread = new Thread(this);
        thread.start();
    }

    /** Stop the currently playing music */
    public static final void stopMusic() {
        try {
            if (currentMusic != null) {
                try {
                    ((Player)currentMusic).stop();
                } catch (Exception e) {}
            }
        } catch (Exception e) {}
        currentMusic = null;
    }

    /**
     * Vibrate the phone (only works on phones with vibrate support).
     * duration = how long to vibrate in milliseconds
     * intensity = not used
     */
    public static final void vibrate(int intensity, int duration) {
        try {
            Display.getDisplay(midlet).vibrate(duration);
        } catch (Exception e) {
            // Phone doesn't support vibration — ignore
        }
    }
}
