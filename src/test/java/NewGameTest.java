import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Job 4: New game. The panels close over the title and the game screen starts at stage 0. */
public class NewGameTest {
    @Test
    public void panelsCloseAndTheGameStarts() {
        Phone.startToMenu();
        Phone.press(Phone.FIRE);
        Phone.waitFor("the closing panels", 2000, () -> Phone.titleState() == 7);
        assertEquals(0, GameCanvas.stage);
        assertEquals(3, GameCanvas.lives);
        assertEquals(0, GameCanvas.score);

        Phone.waitFor("the game screen", 5000, () -> Phone.game() != null);
        assertNull(Phone.title());
        Phone.waitFor("the stage intro", 15000, () -> GameScreen.gameMode == GameScreen.GAME_BEGIN);
        assertEquals(0, Phone.get(Phone.game(), "currentStage"));
    }
}
