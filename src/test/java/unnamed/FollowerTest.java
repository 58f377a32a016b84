package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FollowerTest {
    // followers: a game started again from the title has 灵儿 alone behind the player, five steps back
    @Test
    public void aSecondGameHasOneFollowerFiveStepsBack() throws Exception {
        GameCanvas c = Emulator.newGame();
        Emulator.key(Emulator.LSK);
        assertTrue("menu", Emulator.waitState(9, 2000));
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.FIRE);
        for (int i = 0; i < 4; i++) {
            Emulator.key(Emulator.DOWN);
        }
        Emulator.key(Emulator.FIRE);
        assertTrue("返回主菜单?", Emulator.waitState(23, 2000));
        Emulator.key(Emulator.LSK);
        assertTrue("title", Emulator.waitState(2, 5000));
        Emulator.key(Emulator.FIRE);
        Emulator.playOn();
        Emulator.hold(Emulator.DOWN, 800);
        Actor linger = c.findActor("灵儿");
        assertEquals(1, c.followers.size());
        assertTrue(c.followers.contains(linger));
        assertEquals(c.player.y - 20, linger.y);
        // the script's party command takes her out again: she no longer trails the player
        c.runCommand("\0251,false");
        assertEquals(1, GameCanvas.party.size());
        assertEquals(0, c.followers.size());
    }

}
