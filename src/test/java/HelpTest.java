/*
 * Opens main-menu entry 2 and checks the help page's lines against texts[12] wrapped at 158 px,
 * and that its content is taller than its view, so it can scroll.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 7: the help page, texts[12] wrapped to 90 % of the width; it scrolls, and FIRE goes back. */
public class HelpTest {
    @Test
    public void helpIsWrappedAndScrolls() {
        Phone.startToMenu();
        Phone.choose(2);
        Phone.waitFor("the help page", 3000, () -> Phone.titleState() == 4);
        Object page = Phone.get(Phone.title(), "helpMenu");
        assertArrayEquals(GameCanvas.largeFont.wrap(GameCanvas.texts[12], 158), (String[]) Phone.get(page, "items"));
        assertTrue((Integer) Phone.get(page, "contentHeight") > (Integer) Phone.get(page, "viewHeight"));

        // Holding DOWN for five ticks must lift manualScroll above zero, and holding UP for two
        // ticks must bring it back part of the way.
        Phone.hold(Phone.DOWN, 5);
        int scrolled = (Integer) Phone.get(page, "manualScroll");
        assertTrue(scrolled > 0);
        Phone.hold(Phone.UP, 2);
        assertTrue((Integer) Phone.get(page, "manualScroll") < scrolled);

        Phone.ticks(5);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the main menu", 3000, () -> Phone.titleState() == 2);
    }
}
