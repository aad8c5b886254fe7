import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on, part by part. The program is started to its main menu and left
 * through Exit, so that the fonts, texts, sine table and record store are those of a real start and
 * no game thread runs beside the tests.
 */
public class RulesTest {
    @BeforeClass
    public static void startAndExit() {
        Thread gameThread = (Thread) Phone.get(Phone.startToMenu(), "gameThread");
        Phone.choose(5);
        Phone.waitFor("the game thread to end", 3000, () -> !gameThread.isAlive());
    }

    private static int rgb(ImageSequence sequence, int x, int y) {
        int[] pixel = new int[1];
        sequence.frames[0].getRGB(pixel, 0, 1, x, y, 1, 1);
        return pixel[0] & 0xFFFFFF;
    }

    @Test
    public void jipFramesDecodeAndFlip() {
        // flip.bin: a 5 x 3 box holding one 3 x 2 frame at 0,0, rows {1,1,2} and {3,3,4} of a
        // red, green, blue, white palette, with checksums for the mirrored variants.
        ImageSequence plain = new ImageSequence("/flip.bin", 0, null, null);
        assertEquals(5, plain.width);
        assertEquals(3, plain.height);
        assertEquals(1, plain.frameCount);
        assertEquals(3, plain.frames[0].getWidth());
        assertEquals(2, plain.frames[0].getHeight());
        assertEquals(100, plain.frameCodes[0]);
        assertEquals(0xFF0000, rgb(plain, 0, 0));
        assertEquals(0xFFFFFF, rgb(plain, 2, 1));

        ImageSequence mirrored = new ImageSequence("/flip.bin", 1, null, null);
        assertEquals(2, mirrored.frameX[0]);
        assertEquals(0, mirrored.frameY[0]);
        assertEquals(0x00FF00, rgb(mirrored, 0, 0));

        ImageSequence flipped = new ImageSequence("/flip.bin", 2, null, null);
        assertEquals(0, flipped.frameX[0]);
        assertEquals(1, flipped.frameY[0]);
        assertEquals(0x0000FF, rgb(flipped, 0, 0));

        ImageSequence both = new ImageSequence("/flip.bin", 3, null, null);
        assertEquals(0xFFFFFF, rgb(both, 0, 0));

        // A palette passed in replaces the file's.
        byte[] grey = {0, 0, 0, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9};
        assertEquals(0x090909, rgb(new ImageSequence("/flip.bin", 0, grey, null), 0, 0));
        assertEquals(0x090909, rgb(ImageSequence.loadCached("/flip.bin", 0, grey), 0, 0));

        // A frame left out by the filter stays empty, and drawing it draws nothing.
        ImageSequence filtered = new ImageSequence("/flip.bin", 0, null, new byte[] {1});
        assertNull(filtered.frames[0]);
        filtered.draw(Image.createImage(5, 3).getGraphics(), 0, 0, 0);
    }

    @Test
    public void paletteOf256ColoursIsStoredAsACountOfZero() {
        // plte256.bin: 256 colours, index 255 is 1,2,3 and index 1 is 4,5,6; one 2 x 1 frame of
        // colours 255 and 1. As in the last world, its palette is read, changed and passed in.
        byte[] palette = ImageSequence.readPalette("/plte256.bin");
        assertEquals(768, palette.length);
        assertEquals(3, palette[767]);
        palette[765] = palette[766] = palette[767] = 9;
        ImageSequence recoloured = new ImageSequence("/plte256.bin", 0, palette, null);
        assertEquals(2, recoloured.width);
        assertEquals(1, recoloured.height);
        assertEquals(0x090909, rgb(recoloured, 0, 0));
        assertEquals(0x040506, rgb(recoloured, 1, 0));
    }

    @Test
    public void imagesAreCachedByPathAndFlags() {
        ImageSequence up = ImageSequence.loadCached("/up.bin", 0, null);
        assertSame(up, ImageSequence.loadCached("/UP.BIN ", 0, null));
        ImageSequence down = ImageSequence.loadCached("/up.bin", 2, null);
        assertTrue(up != down);
        assertEquals(up.height, down.height);
    }

    @Test
    public void missingImageHasNoFrames() {
        ImageSequence missing = new ImageSequence("/missing.bin", 0, null, null);
        assertNull(missing.frames);
        assertEquals(0, missing.width);
    }

    @Test
    public void effectsDrawWhereTheyAreSpawned() {
        // An explosion is centred on its point and keeps its size in width and height.
        ImageSequence sheet = ImageSequence.loadCached("/explosion.bin", 0, null);
        Effect explosion = new Effect();
        explosion.init(100 << 14, 60 << 14, 1, null, null);
        assertEquals((100 - sheet.width / 2) << 14, explosion.posX);
        assertEquals((60 - sheet.height / 2) << 14, explosion.posY);
        assertEquals(sheet.width << 14, explosion.width);
        Image screen = Image.createImage(176, 208);
        explosion.paint(screen.getGraphics());
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, 100, 60, 1, 1);
        assertEquals(rgb(sheet, sheet.width / 2, sheet.height / 2), pixel[0] & 0xFFFFFF);
        screen.getRGB(pixel, 0, 1, 2, 2, 1, 1);
        assertEquals(0xFFFFFF, pixel[0] & 0xFFFFFF);

        // A score text rises from its point.
        Effect text = new Effect();
        text.init(50 << 14, 100 << 14, 3, "20", null);
        assertTrue(text.update());
        assertEquals(50 << 14, text.posX);
        assertEquals((100 << 14) - 6553, text.posY);
    }

    @Test
    public void bombsAndFireDrawEveryFrameTillTheyBurnOut() {
        // A bomb (type 0) and a fire drop (type 1) fall to the ground, then show their landed frames
        // and end; every frame drawn must be in its sheet.
        GameScreen.groundLevel = 100;
        Image screen = Image.createImage(176, 208);
        for (int type = 0; type < 2; type++) {
            Projectile drop = new Projectile();
            drop.init(88 << 14, 0, type, null);
            do {
                drop.paint(screen.getGraphics());
            } while (drop.update());
        }
    }

    @Test
    public void splashColumnsWipeWhateverTheirCount() {
        // Six columns: the first frame draws five and the second the last, then the fade follows.
        GameCanvas.splashWidth = 6;
        GameCanvas.instance.active = true;
        TitleScene title = new TitleScene();
        Image screen = Image.createImage(176, 208);
        for (int i = 0; i < 4; i++) {
            title.render(screen.getGraphics());
            title.update();
        }
    }

    @Test
    public void sineTableFromCordic() {
        assertEquals(0, GameCanvas.sine(0));
        assertEquals(16383, GameCanvas.sine(64));
        assertEquals(0, GameCanvas.sine(128));
        assertEquals(-16383, GameCanvas.sine(192));
        assertEquals(16383, GameCanvas.cosine(0));
        assertEquals(GameCanvas.sine(32), GameCanvas.cosine(32));
        assertEquals(GameCanvas.sine(10), GameCanvas.sine(256 + 10));
    }

    @Test
    public void bitmapFontMeasuresAndWraps() {
        BitmapFont font = GameCanvas.largeFont;
        // 7 px glyphs drawn 2 px closer; a space is 4 px.
        assertEquals(12, font.measure("AB"));
        assertEquals(16, font.measure("A B"));
        assertEquals(font.measure("AB"), font.measure("ab"));
        assertArrayEquals(new String[] {"AAAA BBBB", "CCCC"}, font.wrap("AAAA BBBB CCCC", 50));
        assertArrayEquals(new String[] {"AB", "CD"}, font.wrap("AB\nCD", 100));
        assertArrayEquals(new String[] {"ABCD."}, font.wrap("ABCD.", 100));
    }

    @Test
    public void missingTextTableIsEmpty() {
        assertEquals(0, GameCanvas.instance.readStringTable("/missing.bin").length);
        assertEquals(1, GameCanvas.instance.readStringTable("/languages.bin").length);
    }

    private static void tick(ScrollMenu menu, int pressed, int held) {
        GameCanvas.pressedKeys = pressed;
        GameCanvas.lastKeys = held;
        menu.update();
    }

    @Test
    public void scrollMenuWrapsAndSettles() {
        ScrollMenu menu = new ScrollMenu(0, 40, 176, 100, new String[] {"A", "B", "C"}, true);
        tick(menu, 8, 8);
        assertEquals(2, menu.selected);
        tick(menu, 16, 16);
        assertEquals(0, menu.selected);
        tick(menu, 16, 16);
        assertEquals(1, menu.selected);

        // FIRE is taken only after 10 updates.
        tick(menu, 32, 32);
        for (int i = 0; i < 60; i++) {
            tick(menu, 0, 0);
        }
        assertFalse(menu.isSettled());
        tick(menu, 32, 32);
        tick(menu, 16, 16);
        assertEquals(1, menu.selected);
        for (int i = 0; i < 200 && !menu.isSettled(); i++) {
            tick(menu, 0, 0);
        }
        assertTrue(menu.isSettled());
        menu.reset();
        assertFalse(menu.isSettled());
    }

    @Test
    public void textPageScrollsWithinItsLength() {
        String[] lines = new String[10];
        java.util.Arrays.fill(lines, "LINE");
        ScrollMenu page = new ScrollMenu(0, 40, 176, 100, lines, false);
        assertEquals(-1, page.selected);
        for (int i = 0; i < 80; i++) {
            tick(page, 0, 16);
        }
        assertEquals(100, Phone.get(page, "manualScroll"));
        for (int i = 0; i < 10; i++) {
            tick(page, 0, 8);
        }
        assertEquals(80, Phone.get(page, "manualScroll"));
    }

    @Test
    public void highScoresInsertInOrderAndPersist() {
        HighScoreScreen table = new HighScoreScreen();
        assertFalse(table.isHighScore(100));
        assertTrue(table.isHighScore(101));

        table.addScore("ABC", 650);
        table.addScore("XYZ", 1005);
        int[] scores = {1005, 800, 700, 650, 600, 500, 400, 300};
        assertArrayEquals(scores, (int[]) Phone.get(table, "scores"));

        HighScoreScreen reloaded = new HighScoreScreen();
        assertArrayEquals(scores, (int[]) Phone.get(reloaded, "scores"));
        String[] names = (String[]) Phone.get(reloaded, "names");
        assertEquals("XYZ", names[0]);
        assertEquals("ABC", names[3]);
        assertEquals("MIMI", names[7]);
    }

    /** A stage as GameScreen loads it, once its image preloader has ended. */
    private static GameScreen stage(int index) {
        GameCanvas.stage = index;
        GameScreen stage = new GameScreen();
        Phone.waitFor("the stage's images", 20000, () -> !GameCanvas.loading);
        return stage;
    }

    @Test
    public void worldThreeCutsceneTalksAsLongWhenPlayedAgainAndLeavesAtTwoPixels() {
        stage(12);
        GameCanvas.pressedKeys = 0;
        int[] talkTicks = new int[2];
        for (int play = 0; play < 2; play++) {
            Enemy cutscene = new Enemy(2);
            while (cutscene.update()) {
                if ((Integer) Phone.get(cutscene, "talkIcon") >= 0) {
                    talkTicks[play]++;
                }
            }
            // The path ends past the right edge; from there it goes on as scene 0, to the left.
            assertEquals(0, Phone.get(cutscene, "scene"));
            assertEquals(-2, (Integer) Phone.get(cutscene, "velocityX") >> 14);
        }
        assertTrue(talkTicks[0] > 200);
        assertEquals(talkTicks[0], talkTicks[1]);
    }

    @Test
    public void levelLoaderReadsTheStageOfTickCount() {
        GameScreen first = stage(0);
        byte[][] waves = (byte[][]) Phone.get(first, "levelData");
        assertEquals(24, Phone.get(first, "stageCount"));
        assertEquals(3, waves.length);
        assertArrayEquals(new byte[] {2, 4, 3, 1, 0, 50}, waves[0]);
        assertArrayEquals(new byte[] {3, 1, 2, 1, 1, -1}, waves[1]);
        assertEquals(50, Phone.get(first, "spawnDelay"));

        assertArrayEquals(new byte[][] {{1, 10, 0, 0, 0, 0}}, (byte[][]) Phone.get(stage(19), "levelData"));

        GameScreen last = stage(22);
        assertEquals(5, Phone.get(last, "worldIndex"));
        assertEquals(true, Phone.get(last, "castleMode"));
        assertEquals(5, ((byte[][]) Phone.get(last, "levelData")).length);
    }
}
