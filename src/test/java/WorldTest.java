import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 13: the last stage of a world holds a bonus round (spiders, chests), then the cutscene of the
 * world change; the last stage brings the wizard, and then the ending. Stages are skipped with the
 * cheat pause menu.
 */
public class WorldTest {
    private static void skipStage() {
        Phone.pauseChoose(2);
        Phone.waitFor("the stage to end", 3000, () -> GameScreen.gameMode == GameScreen.GAME_MESSAGE_WAIT);
        Phone.nextStage();
    }

    @Test
    public void bonusRoundWorldChangeWizardAndEnding() {
        Phone.device();
        GameCanvas.saveRecord("DSSC", new byte[] {4});
        Phone.startToMenu();
        Phone.pressAll(Phone.FULL_PAUSE_MENU);
        Phone.ticks(12);
        Phone.levelMenu();
        Phone.choose(4);
        GameScreen game = Phone.playOn();
        for (int stage = 16; stage < 19; stage++) {
            skipStage();
            Phone.playOn();
        }

        // Stage 19 is a bonus round: five spiders come down for five chests.
        Phone.waitFor("the bonus round", 10000, () -> GameScreen.gameMode == GameScreen.GAME_BONUS_WAIT);
        Phone.waitFor("its hint", 5000, () -> {
            Phone.press(Phone.FIRE);
            return GameScreen.gameMode != GameScreen.GAME_BONUS_WAIT;
        });
        Phone.waitFor("the bonus round", 10000, () -> GameScreen.bonusRound && GameScreen.gameMode == GameScreen.GAME_PLAYING);
        int[] spiderY = (int[]) Phone.get(game, "spiderY");
        int firstY = spiderY[0];
        Phone.waitFor("the spiders to move", 3000, () -> spiderY[0] != firstY);
        // Shooting the spider above her keeps its chest, which pays at the end of the round.
        int score = GameCanvas.score;
        GameMIDlet.canvas.keyPressed(Phone.FIRE);
        Phone.waitFor("a spider hit", 10000, () -> ((int[]) Phone.get(game, "hitFlash"))[2] > 0);
        Phone.waitFor("the round to end", 40000, () -> !GameScreen.bonusRound);
        GameMIDlet.canvas.keyReleased(Phone.FIRE);
        assertTrue(GameCanvas.score > score);

        Phone.waitFor("the world change", 10000, () -> GameScreen.gameMode == GameScreen.GAME_EX_SHOW);
        assertEquals(20, GameCanvas.stage);
        assertNotNull(Phone.get(game, "cutscene"));
        Phone.waitFor("the cutscene to be skipped", 10000, () -> {
            Phone.press(Phone.FIRE);
            return GameScreen.gameMode != GameScreen.GAME_EX_SHOW;
        });
        Phone.playOn();
        assertEquals(5, Phone.get(game, "worldIndex"));
        for (int stage = 20; stage < 23; stage++) {
            skipStage();
            Phone.playOn();
        }

        // The last stage: the wizard flies in.
        Phone.waitFor("the wizard", 10000, () -> GameScreen.heroMode == 4);
        int wizardX = (Integer) Phone.get(game, "playerX");
        Phone.ticks(5);
        assertTrue((Integer) Phone.get(game, "playerX") > wizardX);

        // Past the last stage comes the ending.
        Phone.pauseChoose(2);
        Phone.waitFor("the final scene", 3000, () -> GameScreen.gameMode == GameScreen.GAME_BOSS);
        Phone.waitFor("the end", 30000, () -> Phone.get(game, "labelText") == GameCanvas.texts[22]);
        Phone.waitFor("the outro", 10000, () -> {
            Phone.press(Phone.FIRE);
            return GameScreen.gameMode == GameScreen.GAME_QUIT;
        });
        Phone.waitFor("the title", 10000, () -> {
            Phone.press(Phone.FIRE);
            return Phone.titleState() >= 0;
        });
    }
}
