import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 5: once a later world was reached (record "DSSC"), New game offers the levels up to it. */
public class LevelChoiceTest {
    @Test
    public void levelMenuStartsAtFourTimesTheEntry() {
        Phone.device();
        GameCanvas.saveRecord("DSSC", new byte[] {2});
        Phone.startToMenu();
        Phone.levelMenu();
        assertArrayEquals(new String[] {"Level 1", "Level 2", "Level 3"},
                (String[]) Phone.get(Phone.get(Phone.title(), "levelMenu"), "items"));
        Phone.choose(2);
        Phone.waitFor("the closing panels", 3000, () -> Phone.titleState() == 7);
        assertEquals(8, GameCanvas.stage);
        Phone.waitFor("the stage intro", 20000, () -> GameScreen.gameMode == GameScreen.GAME_BEGIN);
        assertEquals(2, Phone.get(Phone.game(), "worldIndex"));
    }
}
