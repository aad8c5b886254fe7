import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 1: the splash, then fonts, texts, sounds and the sine table load and the title opens. */
public class StartTest {
    @Test
    public void splashThenLoadingThenTitle() {
        Phone.launch();
        Phone.waitFor("the splash", 5000, () -> GameCanvas.gameState == 1);

        // The splash sheet is centred in the 176 x 208 game area.
        int[] splash = new int[1];
        ImageSequence.loadCached("/splash.bin", 4, null).frames[0].getRGB(splash, 0, 1, 60, 30, 1, 1);
        assertEquals(splash[0] & 0xFFFFFF, Phone.pixel(88, 104));
        assertEquals(0xFFFFFF, Phone.pixel(4, 4));
        assertEquals(11, GameCanvas.largeFont.lineHeight);
        assertEquals(6, GameCanvas.smallFont.lineHeight);
        assertEquals("New game", GameCanvas.texts[1]);
        assertEquals(16383, GameCanvas.sine(64));

        Phone.waitFor("the title", 5000, () -> Phone.titleState() == 1);
        assertEquals(2, GameCanvas.gameState);
    }
}
