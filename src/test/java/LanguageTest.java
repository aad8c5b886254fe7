/*
 * Starts the MIDlet to its language menu, which lists only English. Picking it with FIRE must
 * replace the start text table with a new one of 35 strings.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;

/** Job 2: the title intro, then the language menu from languages.bin; the choice loads text<N>.bin. */
public class LanguageTest {
    @Test
    public void choosingALanguageLoadsItsTexts() {
        Phone.start();
        assertArrayEquals(new String[] {"English"}, (String[]) Phone.get(Phone.get(Phone.title(), "languageMenu"), "items"));
        // The reference is kept so that the array after the choice can be compared by identity.
        String[] startTexts = GameCanvas.texts;

        Phone.press(Phone.FIRE);
        Phone.waitFor("the main menu", 5000, () -> Phone.titleState() == 2);
        assertNotSame(startTexts, GameCanvas.texts);
        assertEquals(35, GameCanvas.texts.length);
        Phone.ticks(2);
        assertEquals("High scores", ((String[]) Phone.get(Phone.get(Phone.title(), "mainMenu"), "items"))[1]);
    }
}
