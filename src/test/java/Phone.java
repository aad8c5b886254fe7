import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.MutableImage;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: MicroEmulator's device set up headless, as org.microemu.app.Headless does it, with
 * the real GameMIDlet started in it. Keys go in through GameCanvas.keyPressed/keyReleased with the
 * device's key codes, while GameCanvas.run ticks the game in its own thread.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT = -6;
    /** The main menu's key sequence that unlocks the full pause menu. */
    static final int[] FULL_PAUSE_MENU = {LEFT, LEFT, LEFT, LEFT, LEFT, RIGHT, UP, DOWN};

    private static final NoUiDisplayComponent display = new NoUiDisplayComponent();
    private static Common emulator;

    /** Sets up the device, with an empty record store in memory, once per JVM. */
    static void device() {
        if (emulator == null) {
            EmulatorContext context = new EmulatorContext() {
                private final InputMethod inputMethod = new J2SEInputMethod();
                private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
                private final FontManager fontManager = new J2SEFontManager();
                public DisplayComponent getDisplayComponent() { return display; }
                public InputMethod getDeviceInputMethod() { return inputMethod; }
                public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
                public FontManager getDeviceFontManager() { return fontManager; }
                public InputStream getResourceAsStream(String name) {
                    return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
                }
                public boolean platformRequest(String url) { return false; }
            };
            List<String> params = new ArrayList<String>();
            params.add("--rms");
            params.add("memory");
            params.add("--appclassloader");
            params.add("system");
            params.add("GameMIDlet");
            emulator = new Common(context);
            emulator.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false),
                    J2SEDevice.class);
        }
    }

    /** Starts GameMIDlet (again, once it has ended), as the host does. */
    static void launch() {
        device();
        emulator.initMIDlet(true);
    }

    /** Starts GameMIDlet and waits for the title's language menu to take keys. */
    static GameCanvas start() {
        launch();
        waitFor("the language menu", 20000, () -> titleState() == 1);
        ticks(15);
        return GameMIDlet.canvas;
    }

    /** From the language menu: picks the first language and waits for the main menu to take keys. */
    static GameCanvas startToMenu() {
        start();
        press(FIRE);
        waitFor("the main menu", 5000, () -> titleState() == 2);
        ticks(15);
        return GameMIDlet.canvas;
    }

    /** From the main menu: New game, then on through the stage's intro until play starts. */
    static GameScreen play() {
        press(FIRE);
        return playOn();
    }

    /** From the main menu, once a later world was reached: New game opens the level menu. */
    static void levelMenu() {
        press(FIRE);
        waitFor("the level menu", 2000, () -> titleState() == 8);
        ticks(12);
    }

    /** On through the stage's intro until play starts. */
    static GameScreen playOn() {
        waitFor("the stage intro", 20000, () -> GameScreen.gameMode == GameScreen.GAME_INTERLUDE && game() != null);
        press(FIRE);
        waitFor("play", 10000, () -> GameScreen.gameMode == GameScreen.GAME_PLAYING);
        return game();
    }

    /** At the stage-complete message: FIRE until the game goes on to the next stage. */
    static void nextStage() {
        waitFor("the next stage", 10000, () -> {
            press(FIRE);
            return GameScreen.gameMode != GameScreen.GAME_MESSAGE_WAIT;
        });
    }

    /** In play: opens the pause menu with the soft key and picks entry n. */
    static void pauseChoose(int n) {
        waitFor("play", 10000, () -> GameScreen.gameMode == GameScreen.GAME_PLAYING);
        press(SOFT);
        waitFor("the pause menu", 2000, () -> GameScreen.gameMode == GameScreen.GAME_PAUSE);
        ticks(12);
        choose(n);
    }

    static void waitFor(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for n game ticks. */
    static void ticks(int n) {
        final int end = GameCanvas.frameCounter + n;
        waitFor(n + " ticks", 2000L + n * 100L, () -> GameCanvas.frameCounter >= end);
    }

    static void hold(int key, int n) {
        GameMIDlet.canvas.keyPressed(key);
        ticks(n);
        GameMIDlet.canvas.keyReleased(key);
        ticks(2);
    }

    static void press(int key) {
        hold(key, 2);
    }

    static void pressAll(int... keys) {
        for (int key : keys) {
            press(key);
        }
    }

    /** Picks entry n of the menu on screen: DOWN n times, then FIRE. */
    static void choose(int n) {
        for (int i = 0; i < n; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** A field of an object, or a static field when the owner is a class. */
    static Object get(Object owner, String name) {
        try {
            boolean isStatic = owner instanceof Class;
            Field f = (isStatic ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
            f.setAccessible(true);
            return f.get(isStatic ? null : owner);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static TitleScene title() {
        return GameMIDlet.canvas == null ? null : (TitleScene) get(GameMIDlet.canvas, "titleScene");
    }

    static GameScreen game() {
        return GameMIDlet.canvas == null ? null : (GameScreen) get(GameMIDlet.canvas, "gameScreen");
    }

    static int titleState() {
        TitleScene t = title();
        return t == null ? -1 : (Integer) get(t, "state");
    }

    /**
     * A pixel (RGB) of the game area as the game thread last painted it. On the default device the
     * game area starts 12 px down, below the border image /top.png.
     */
    static int pixel(int x, int y) {
        MutableImage image = display.getDisplayImage();
        synchronized (image) {
            return image.getData()[(y + 12) * image.getWidth() + x] & 0xFFFFFF;
        }
    }
}
