/*
 * Unlocks the full pause menu and starts play. It then uses pause entries 3, 4, 2, 0 and 1,
 * reaching entry 4 by hiding the app. It checks an extra life, the hero's stars, the stage ending,
 * play resuming and the return to the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 14: the pause menu, from the soft key or when the app is hidden; with the cheat, its three extra entries. */
public class PauseTest {
    @Test
    public void pauseMenuEntries() {
        Phone.startToMenu();
        Phone.pressAll(Phone.FULL_PAUSE_MENU);
        Phone.ticks(12);
        GameScreen game = Phone.play();

        Phone.pauseChoose(3);
        Phone.waitFor("an extra life", 3000, () -> GameCanvas.lives == 4);

        Phone.waitFor("play", 3000, () -> GameScreen.gameMode == GameScreen.GAME_PLAYING);
        // hideNotify, which the platform calls when the app is hidden, must open the pause menu
        // without any key.
        GameMIDlet.canvas.hideNotify();
        Phone.waitFor("the pause menu", 2000, () -> GameScreen.gameMode == GameScreen.GAME_PAUSE);
        GameMIDlet.canvas.showNotify();
        Phone.ticks(12);
        // choose, not pauseChoose, since the menu is already open after showNotify.
        Phone.choose(4);
        Phone.waitFor("the stars", 3000, () -> ((StellaActor) Phone.get(game, "hero")).starsActive);

        Phone.pauseChoose(2);
        Phone.waitFor("the stage to end", 3000, () -> GameScreen.gameMode == GameScreen.GAME_MESSAGE_WAIT);
        assertEquals(1, GameCanvas.stage);

        Phone.nextStage();
        Phone.playOn();
        Phone.pauseChoose(0);
        Phone.waitFor("play", 3000, () -> GameScreen.gameMode == GameScreen.GAME_PLAYING);
        // After resuming there is no title scene, so titleState gives -1.
        assertTrue(Phone.titleState() < 0);

        Phone.pauseChoose(1);
        Phone.waitFor("the main menu", 5000, () -> Phone.titleState() == 2);
    }
}
