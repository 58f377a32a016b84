package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The battle job in the running MIDlet: with the elder's task taken, talking to the 山贼 south of
 * the village starts /fight.s, whose fight against two 山贼 is won with 攻击 and OK; the rewards
 * are paid and the script goes on.
 */
public class BattleTest {
    @Test
    public void theBanditsFightIsWonWithKeysAndTheScriptGoesOn() throws Exception {
        GameCanvas canvas = Emulator.village();
        // set-up: the elder's task taken
        GameCanvas.setVar("ST", 2);
        canvas.acceptTask(1, true);
        Hero hero = canvas.heroes[canvas.indexOfRole(0)];
        int money = GameCanvas.inventory.money;
        Emulator.place(188, 400);
        Emulator.key(Emulator.FIRE);
        for (int i = 0; i < 20 && GameCanvas.state != 15; i++) {
            Emulator.key(Emulator.FIRE);
        }
        assertEquals(15, GameCanvas.state);
        assertTrue(canvas.inCombat);
        // every hero attacks the first standing 山贼 until both are down
        for (long end = System.currentTimeMillis() + 60000; canvas.battle.phase != Battle.WON
                && System.currentTimeMillis() < end;) {
            if (canvas.battle.phase == Battle.COMMAND || canvas.battle.phase == Battle.TARGET) {
                Emulator.key(Emulator.FIRE);
            } else {
                Thread.sleep(20);
            }
        }
        // the reward messages, then the script's own line, and the player is free again
        Emulator.playOn();
        assertEquals(5, GameCanvas.state);
        assertEquals(2, GameCanvas.mode);
        assertFalse(canvas.inCombat);
        assertEquals(money + 40, GameCanvas.inventory.money);
        assertEquals("60 exp: level 2", 2, hero.level);
        assertEquals(2, ((Slot) GameCanvas.questProgress.elementAt(0)).counts[0]);
    }
}
