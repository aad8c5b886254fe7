/*
 * Picks main-menu entry 3, compares the about page's lines with texts[13] wrapped at 172 px, then
 * goes back with FIRE.
 */
import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** Job 8: the about page, texts[13] wrapped to 98 % of the width, and back. */
public class AboutTest {
    @Test
    public void aboutShowsItsTextAndFireGoesBack() {
        Phone.startToMenu();
        Phone.choose(3);
        Phone.waitFor("the about page", 3000, () -> Phone.titleState() == 3);
        assertArrayEquals(GameCanvas.largeFont.wrap(GameCanvas.texts[13], 172),
                (String[]) Phone.get(Phone.get(Phone.title(), "optionsMenu"), "items"));

        // The page takes FIRE only after 10 updates, so 12 ticks pass first.
        Phone.ticks(12);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the main menu", 3000, () -> Phone.titleState() == 2);
    }
}
