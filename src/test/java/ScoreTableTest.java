/*
 * Opens the score table from the menu, checks its first and last of eight rows, then presses fire
 * and waits for the main menu to come back.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 6: the high-score table, and back to the main menu. */
public class ScoreTableTest {
    @Test
    public void tableShowsAndFireGoesBack() {
        Phone.startToMenu();
        Phone.choose(1);
        Phone.waitFor("the score table", 3000, () -> Phone.titleState() == 5);
        // Each row reads as rank, dot, name, a tab, then the score.
        String[] rows = (String[]) Phone.get(Phone.get(HighScoreScreen.class, "list"), "items");
        assertEquals(8, rows.length);
        assertEquals("1. STELLA\t800", rows[0]);
        assertEquals("8. MIMI\t100", rows[7]);

        Phone.ticks(12);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the main menu", 3000, () -> Phone.titleState() == 2);
    }
}
