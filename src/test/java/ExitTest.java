/*
 * Picks Exit, main-menu entry 5, then waits for GameMIDlet.canvas to be cleared and for the game
 * thread, read from the canvas beforehand, to stop.
 */
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Job 10: Exit ends the game thread and the MIDlet. */
public class ExitTest {
    @Test
    public void exitEndsTheMidlet() {
        GameCanvas canvas = Phone.startToMenu();
        Thread gameThread = (Thread) Phone.get(canvas, "gameThread");
        Phone.choose(5);
        Phone.waitFor("the MIDlet to end", 3000, () -> GameMIDlet.canvas == null);
        Phone.waitFor("the game thread to end", 3000, () -> !gameThread.isAlive());
        assertFalse(gameThread.isAlive());
    }
}
