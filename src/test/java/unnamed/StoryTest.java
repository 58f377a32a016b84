/*
 * Drives the running MIDlet from the title through the opening and the elder's scene, then asserts
 * what their scripts did. Keys go in through Emulator, and watch polls GameCanvas about every 20
 * ms. It presses OK on talk (6) and message (8) states and records what it observes in the static
 * fields: which states showed, whether fading, flashing and rain appeared, 灵儿's y at the first
 * talk, and the largest camera y. The asserts after each watch call read those fields, so watch
 * has to run between the key presses and the checks.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StoryTest {
    // job 12: the opening (title card that BACK skips, wipe, a walk, talks, a timed message) and the
    // elder's scene (camera pan, caption, flash, rain, sunlight overlay) run from their scripts
    @Test
    public void theOpeningAndTheEldersSceneRunFromScripts() throws Exception {
        GameCanvas c = Emulator.start();
        Emulator.waitState(1, 5000);
        Emulator.key(Emulator.RSK);
        Emulator.waitState(2, 5000);
        Emulator.key(Emulator.FIRE);
        assertTrue("title card", Emulator.waitState(7, 8000));
        Emulator.key(Emulator.RSK);
        assertTrue("skipped", Emulator.waitState(5, 1000));
        watch(c);
        assertTrue("wipe", fading);
        assertEquals("灵儿 walked up", 232, lingerY);
        assertTrue("talk and message", seen[6] && seen[8]);
        assertEquals(1, GameCanvas.getVar("ST"));
        assertEquals(4, c.findActor("灵儿").type);

        // Puts the player beside the elder directly; the pause lets the running game loop see the
        // new position before OK is pressed.
        c.player.x = 96;
        c.player.y = 120;
        Thread.sleep(150);
        Emulator.key(Emulator.FIRE);
        watch(c);
        Emulator.key(Emulator.FIRE);
        watch(c);
        // maxCameraY is never reset, so 160 is the largest camera y over both watch calls
        // together.
        assertTrue("pan", seen[16] && maxCameraY == 160);
        assertTrue("caption", seen[3]);
        assertEquals("村南", c.titleLine);
        assertTrue("flash", flashing);
        assertTrue("rain", raining);
        assertFalse("and it stops", c.raining);
        assertTrue("sunlight", c.hasOverlay);
        assertSame("the camera is back on the player", c.player, c.cameraTarget);
        assertEquals(0, GameCanvas.cameraY);
        assertEquals(2, GameCanvas.getVar("ST"));
    }

    static boolean[] seen;
    static boolean fading;
    static boolean flashing;
    static boolean raining;
    static int lingerY;
    static int maxCameraY;

    // plays on (OK through talks) until the script waits for a choice or ends; notes what it showed
    private static void watch(GameCanvas c) throws Exception {
        // Only seen is renewed per call; fading, flashing, raining, lingerY and maxCameraY keep
        // accumulating across calls.
        seen = new boolean[30];
        // Stops at the choice state 12 or back on the map (state 5, mode 2), capped at 1000 rounds
        // of at least 20 ms.
        for (int i = 0; i < 1000 && GameCanvas.state != 12 && !(GameCanvas.state == 5 && GameCanvas.mode == 2); i++) {
            seen[GameCanvas.state] = true;
            fading |= c.fading;
            flashing |= c.flashing;
            // Rain only counts while randomFlash is also set.
            raining |= c.raining && c.randomFlash;
            maxCameraY = Math.max(maxCameraY, GameCanvas.cameraY);
            if (GameCanvas.state == 6 || GameCanvas.state == 8) {
                // Takes 灵儿's y at the first talk or message only, and keeps it through later
                // calls.
                if (lingerY == 0) {
                    lingerY = c.findActor("灵儿").y;
                }
                Emulator.key(Emulator.FIRE);
            }
            Thread.sleep(20);
        }
    }
}
