package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CellTriggerTest {
    // job 13: stepping onto the well runs its script (a flash and a message)
    @Test
    public void steppingOntoTheWellRunsItsScript() throws Exception {
        GameCanvas c = Emulator.village();
        Emulator.place(124, 140);
        assertEquals(1, walk(Emulator.DOWN, 168));
        assertEquals(11, (c.player.y + c.player.frameHeight / 2) / 16);
        assertEquals(8, GameCanvas.state);
        assertTrue(((String) c.dialogLines.elementAt(0)).indexOf("井水") >= 0);
        waitFree();
    }

    // once per entry: steps inside the cell do not run it again, leaving and coming back does
    @Test
    public void theTriggerFiresOncePerEntry() throws Exception {
        GameCanvas c = Emulator.village();
        Emulator.place(124, 140);
        assertEquals(1, walk(Emulator.DOWN, 168));
        waitFree();
        assertEquals("steps inside the cell", 0, walk(Emulator.DOWN, 176));
        assertEquals("out of it", 0, walk(Emulator.DOWN, 188));
        assertEquals("back in", 1, walk(Emulator.UP, 180));
        waitFree();
    }



    // holds key until the player's y passes target; counts the messages that opened meanwhile
    private static int walk(int key, int target) throws Exception {
        int count = 0;
        boolean shown = false;
        Emulator.display.keyPressed(key);
        for (int i = 0; i < 500; i++) {
            int y = Emulator.canvas.player.y;
            if (key == Emulator.DOWN ? y >= target : y <= target) {
                break;
            }
            if (GameCanvas.state == 8 && !shown) {
                count++;
            }
            shown = GameCanvas.state == 8;
            Thread.sleep(5);
        }
        Emulator.display.keyReleased(key);
        for (int i = 0; i < 20; i++) {
            if (GameCanvas.state == 8 && !shown) {
                count++;
            }
            shown = GameCanvas.state == 8;
            Thread.sleep(10);
        }
        return count;
    }

    // waits until the message has closed by itself and the player is free again
    private static void waitFree() throws Exception {
        for (int i = 0; i < 100 && !(GameCanvas.state == 5 && GameCanvas.mode == 2); i++) {
            Thread.sleep(50);
        }
        assertEquals(5, GameCanvas.state);
        assertEquals(2, GameCanvas.mode);
    }
}
