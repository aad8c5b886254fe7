import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 11: key sequences on the main menu unlock 10 lives and the full pause menu. */
public class CheatTest {
    @Test
    public void sequencesUnlockLivesAndPauseMenu() {
        Phone.startToMenu();
        // The full pause menu's sequence with one wrong key in it unlocks nothing.
        Phone.pressAll(Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.RIGHT, Phone.LEFT, Phone.RIGHT, Phone.UP, Phone.DOWN);
        assertFalse(TitleScene.unlocked[2]);
        // 10 lives: LEFT UP DOWN DOWN DOWN RIGHT LEFT UP.
        Phone.pressAll(Phone.LEFT, Phone.UP, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.RIGHT, Phone.LEFT, Phone.UP);
        assertTrue(TitleScene.unlocked[1]);
        // The full pause menu: LEFT x 5, RIGHT, UP, DOWN.
        Phone.pressAll(Phone.FULL_PAUSE_MENU);
        assertTrue(TitleScene.unlocked[2]);

        // UP and DOWN also moved the cursor, which the sequences left on entry 1.
        assertEquals(1, Phone.get(Phone.get(Phone.title(), "mainMenu"), "selected"));
        Phone.press(Phone.UP);
        Phone.ticks(12);
        Phone.play();
        assertEquals(10, GameCanvas.lives);
        assertTrue(GameCanvas.cheatsEnabled);
        Phone.press(Phone.SOFT);
        Phone.waitFor("the pause menu", 2000, () -> GameScreen.gameMode == GameScreen.GAME_PAUSE);
        assertEquals(5, ((String[]) Phone.get(Phone.get(Phone.game(), "pauseMenu"), "items")).length);
    }
}
