package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.dobetter.client.GameMidlet;

/** Job 9: 退出游戏 ends the game loop and destroys the MIDlet. */
public class QuitTest {
    @Test
    public void quitEndsTheProgram() throws Exception {
        GameCanvas canvas = Emulator.start();
        assertTrue(Emulator.waitState(1, 5000));
        Emulator.key(Emulator.RSK);
        assertTrue(Emulator.waitState(2, 3000));
        // up from the first item wraps to the last, 退出游戏
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.FIRE);
        canvas.gameThread.join(3000);
        assertTrue(GameCanvas.quitRequested);
        assertFalse("loop ended", canvas.gameThread.isAlive());
        assertNull("MIDlet destroyed", MIDletBridge.getMIDletContext(GameMidlet.instance));
    }
}
