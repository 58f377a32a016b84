/*
 * Plays from the music prompt to the map and checks the new game: RSK answers the prompt, FIRE
 * takes the title's first item, the loading state 4 must carry a tip and animation frames, then
 * state 5 must show the village, its 384x480 board and the player at (176,208).
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest {
    // job 4: 开始游戏 shows the loading screen with a tip, then the village with the player on it
    @Test
    public void newGameShowsTheLoadingScreenThenTheVillage() throws Exception {
        GameCanvas canvas = Emulator.start();
        assertTrue(Emulator.waitState(1, 5000));
        Emulator.key(Emulator.RSK);
        assertTrue(Emulator.waitState(2, 5000));
        Emulator.key(Emulator.FIRE);
        // State 4 has to be seen within two seconds, before the load moves on to the map.
        assertTrue("loading screen", Emulator.waitState(4, 2000));
        assertTrue("a tip", canvas.tipBox.lines.length > 0);
        assertNotNull("the loading animation", canvas.loadingBar.frameData);
        assertTrue("the map", Emulator.waitState(5, 5000));
        assertEquals("新手村", canvas.areaName);
        assertEquals(384, canvas.board.width);
        assertEquals(480, canvas.board.height);
        assertTrue(GameCanvas.sprites.contains(canvas.player));
        assertEquals(176, canvas.player.x);
        assertEquals(208, canvas.player.y);
    }
}
