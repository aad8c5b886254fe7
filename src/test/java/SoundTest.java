import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

/** Job 9: sound on/off. The label changes, the setting is saved as "DSSS" and restored at the next start. */
public class SoundTest {
    @Test
    public void toggleIsSavedAndRestored() {
        Thread gameThread = (Thread) Phone.get(Phone.startToMenu(), "gameThread");
        assertFalse(GameCanvas.soundEnabled);
        Phone.choose(4);
        Phone.waitFor("sound on", 3000, () -> GameCanvas.soundEnabled);
        Phone.ticks(2);
        Object menu = Phone.get(Phone.title(), "mainMenu");
        assertEquals("Sound: on", ((String[]) Phone.get(menu, "items"))[4]);
        assertEquals(4, Phone.get(menu, "selected"));
        assertArrayEquals(new byte[] {1}, GameCanvas.loadRecord("DSSS"));
        for (Object sound : new Object[] {GameCanvas.titleJingle, GameCanvas.baddyHitSound, GameCanvas.gameOverSound,
                GameCanvas.levelStartSound, GameCanvas.levelCompleteSound, GameCanvas.playerHitSound, GameCanvas.powerupSound}) {
            assertTrue(sound instanceof Player);
        }

        // Exit, and start again as on a fresh phone, where the setting starts off.
        Phone.ticks(12);
        Phone.choose(1);
        Phone.waitFor("the MIDlet to end", 3000, () -> !gameThread.isAlive());
        GameCanvas.soundEnabled = false;
        Phone.start();
        assertTrue(GameCanvas.soundEnabled);
    }
}
