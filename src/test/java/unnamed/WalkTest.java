package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WalkTest {
    // job 10: arrows walk, the camera keeps the player in view and 灵儿 trails five steps behind
    @Test
    public void arrowsWalkWithTheCameraAndTheFollower() throws Exception {
        GameCanvas c = Emulator.village();
        Emulator.place(176, 208);
        walk(Emulator.DOWN, 2, 240);
        Actor player = c.player;
        Actor linger = c.findActor("灵儿");
        assertEquals(176, player.x);
        assertTrue(player.y >= 240 && player.y % 4 == 0);
        assertEquals(1, player.direction);
        assertEquals(player.x - 120, GameCanvas.cameraX);
        assertEquals(player.y - 160, GameCanvas.cameraY);
        assertEquals(4, linger.type);
        assertEquals(player.x, linger.x);
        assertEquals(player.y - 20, linger.y);
    }

    // blocked tiles: walking into the pond stops the player at its shore
    @Test
    public void blockedTilesStopThePlayer() throws Exception {
        GameCanvas c = Emulator.village();
        Emulator.place(176, 280);
        Emulator.hold(Emulator.RIGHT, 1200);
        assertEquals(208, c.player.x);
        assertEquals(280, c.player.y);
        assertTrue(c.player.blocked);
    }

    // map edges: the border holds the player and the camera stops at the map's sides
    @Test
    public void mapEdgesHoldThePlayerAndTheCamera() throws Exception {
        GameCanvas c = Emulator.village();
        Emulator.place(28, 120);
        Emulator.hold(Emulator.LEFT, 600);
        Emulator.hold(Emulator.UP, 1200);
        assertEquals(16, c.player.x);
        assertEquals(32, c.player.y);
        assertEquals(0, GameCanvas.cameraX);
        assertEquals(0, GameCanvas.cameraY);
        Emulator.place(340, 428);
        Emulator.hold(Emulator.RIGHT, 600);
        Emulator.hold(Emulator.DOWN, 600);
        assertEquals(352, c.player.x);
        assertEquals(440, c.player.y);
        assertEquals(384 - 240, GameCanvas.cameraX);
        assertEquals(480 - 320, GameCanvas.cameraY);
    }

    // walkable-at: a point off the map is blocked even beside an open edge cell (-1 / 16 is 0)
    @Test
    public void nothingOffTheMapIsWalkable() throws Exception {
        TextBox board = Emulator.village().board;
        board.setCell(0, 8, true);
        board.setCell(8, 0, true);
        try {
            assertTrue(board.isWalkableAt(0, 130));
            assertTrue(board.isWalkableAt(130, 0));
            assertFalse(board.isWalkableAt(-1, 130));
            assertFalse(board.isWalkableAt(130, -1));
            assertFalse(board.isWalkableAt(384, 130));
            assertFalse(board.isWalkableAt(130, 480));
            assertFalse(board.isTileWalkable(-1, 8));
            assertFalse(board.isTileWalkable(24, 8));
            assertFalse(board.isTileWalkable(8, 30));
        } finally {
            board.setCell(0, 8, false);
            board.setCell(8, 0, false);
        }
    }



    // holds key until the player's y (axis 2) or x (axis 1) reaches at least target
    private static void walk(int key, int axis, int target) throws Exception {
        Emulator.display.keyPressed(key);
        for (int i = 0; i < 300 && (axis == 2 ? Emulator.canvas.player.y : Emulator.canvas.player.x) < target; i++) {
            Thread.sleep(10);
        }
        Emulator.display.keyReleased(key);
        Thread.sleep(200);
    }
}
