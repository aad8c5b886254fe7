import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * Job 15: game over, back to the title, where a high score opens the name entry drum (letters,
 * delete, confirm from 3 letters, "DSLN"); the table is saved and shown.
 */
public class NameEntryTest {
    @Test
    public void gameOverThenNameEntry() {
        // From world 3 on, the flyers shoot too, so the lives go sooner.
        Phone.device();
        GameCanvas.saveRecord("DSSC", new byte[] {2});
        Phone.startToMenu();
        Phone.levelMenu();
        Phone.choose(2);
        Phone.playOn();
        GameMIDlet.canvas.keyPressed(Phone.FIRE);
        Phone.waitFor("a score above the table's last", 30000, () -> GameCanvas.score > 100);
        GameMIDlet.canvas.keyReleased(Phone.FIRE);

        // Standing still, the hero loses her lives; stages still end when their waves are gone.
        Phone.waitFor("game over", 180000, () -> {
            if (GameScreen.gameMode == GameScreen.GAME_MESSAGE_WAIT || GameScreen.gameMode == GameScreen.GAME_INTERLUDE
                    || GameScreen.gameMode == GameScreen.GAME_BONUS_WAIT) {
                Phone.press(Phone.FIRE);
            }
            return GameScreen.gameMode == GameScreen.GAME_OVER;
        });
        Phone.waitFor("the name entry", 20000, () -> {
            Phone.press(Phone.FIRE);
            return Phone.titleState() == 6;
        });
        TitleScene title = Phone.title();
        assertEquals("", Phone.get(title, "playerName"));
        int score = GameCanvas.score;

        Phone.pressAll(Phone.FIRE, Phone.FIRE);
        assertEquals("AA", Phone.get(title, "playerName"));
        // Back from 'A', the confirm glyph is skipped below 3 letters: the drum stops on delete.
        Phone.press(Phone.LEFT);
        assertEquals(26, Phone.get(title, "letterIndex"));
        Phone.press(Phone.FIRE);
        assertEquals("A", Phone.get(title, "playerName"));
        Phone.pressAll(Phone.LEFT, Phone.FIRE, Phone.FIRE);
        assertEquals("AZZ", Phone.get(title, "playerName"));
        Phone.pressAll(Phone.RIGHT, Phone.RIGHT);
        assertEquals(27, Phone.get(title, "letterIndex"));
        Phone.press(Phone.FIRE);

        Phone.waitFor("the score table", 2000, () -> Phone.titleState() == 5);
        assertArrayEquals("AZZ".getBytes(), GameCanvas.loadRecord("DSLN"));
        String[] rows = (String[]) Phone.get(Phone.get(HighScoreScreen.class, "list"), "items");
        assertTrue(Arrays.asList(rows).stream().anyMatch(row -> row.endsWith(". AZZ\t" + score)));
        assertTrue(new String(GameCanvas.loadRecord("")).contains("AZZ~"));
    }
}
