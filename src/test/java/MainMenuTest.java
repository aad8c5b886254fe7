import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 3: the main menu. UP and DOWN move the cursor and wrap around; FIRE picks the entry. */
public class MainMenuTest {
    @Test
    public void cursorWrapsAndFirePicks() {
        Phone.startToMenu();
        Object menu = Phone.get(Phone.title(), "mainMenu");
        assertEquals(0, Phone.get(menu, "selected"));
        Phone.press(Phone.UP);
        assertEquals(5, Phone.get(menu, "selected"));
        Phone.press(Phone.DOWN);
        assertEquals(0, Phone.get(menu, "selected"));
        Phone.press(Phone.DOWN);
        assertEquals(1, Phone.get(menu, "selected"));

        Phone.press(Phone.FIRE);
        Phone.waitFor("the score table", 3000, () -> Phone.titleState() == 5);
    }
}
