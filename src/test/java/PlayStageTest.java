import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 12: play a stage. The preload runs, the hero walks and shoots, the waves of levels.bin come,
 * enemies die for points, a wave drops a power-up, the stage completes and the next one starts.
 */
public class PlayStageTest {
    @Test
    public void heroClearsTheFirstStage() {
        Phone.startToMenu();
        GameScreen game = Phone.play();
        assertEquals(100, GameCanvas.loadProgress);
        StellaActor hero = (StellaActor) Phone.get(game, "hero");
        int x = hero.x;
        Phone.hold(Phone.LEFT, 10);
        assertTrue(hero.x < x);

        GameMIDlet.canvas.keyPressed(Phone.FIRE);
        Phone.waitFor("a shot", 2000, () -> ((ActorList) Phone.get(game, "playerShots")).head != null);
        Phone.waitFor("a kill", 10000, () -> GameCanvas.score > 0);
        Phone.waitFor("a power-up", 20000, () -> ((ActorList) Phone.get(game, "powerUpList")).head != null);
        Phone.waitFor("the stage to end", 30000, () -> GameScreen.gameMode == GameScreen.GAME_MESSAGE_WAIT);
        GameMIDlet.canvas.keyReleased(Phone.FIRE);
        assertEquals(1, GameCanvas.stage);

        Phone.nextStage();
        Phone.waitFor("the next stage", 10000, () -> GameScreen.gameMode == GameScreen.GAME_INTERLUDE);
        assertEquals(1, Phone.get(game, "currentStage"));
    }
}
