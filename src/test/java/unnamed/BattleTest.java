package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The battle job in the running MIDlet: the script's fight against a 山贼, won with 攻击 and OK.
 */
public class BattleTest {
    @Test
    public void winsAFightWithKeysAndHandsBackToTheScript() throws Exception {
        GameCanvas canvas = title();
        Hero hero = canvas.heroes[canvas.indexOfRole(0)];
        int money = GameCanvas.inventory.money;
        // the script goes on after '%' with a long wait, so the hand-back stays visible
        GameCanvas.scriptLines.removeAllElements();
        String[] script = {"$4", "&field", "%", ".1000"};
        for (int i = 0; i < script.length; i++) {
            GameCanvas.scriptLines.addElement(script[i]);
        }
        for (int i = 0; i < 3; i++) {
            canvas.runCommand(script[i]);
        }
        canvas.scriptIndex = 3;
        assertEquals(15, GameCanvas.state);
        assertTrue(canvas.inCombat);
        // 云天 (atk 12) takes 10 from each 攻击 on the 山贼's 60 HP
        for (int round = 0; round < 6; round++) {
            assertTrue("hero's turn", waitPhase(canvas.battle, Battle.COMMAND, 3000));
            Emulator.key(Emulator.FIRE);
            assertEquals(Battle.TARGET, canvas.battle.phase);
            Emulator.key(Emulator.FIRE);
        }
        // the reward messages, then the script again
        for (int i = 0; i < 10 && !Emulator.waitState(5, 1500); i++) {
            Emulator.key(Emulator.FIRE);
        }
        assertEquals(5, GameCanvas.state);
        assertEquals(0, GameCanvas.mode);
        assertEquals(4, canvas.scriptIndex);
        assertFalse(canvas.inCombat);
        assertEquals(money + 20, GameCanvas.inventory.money);
        assertEquals(30, hero.exp);
        assertTrue(hero.hp > 0 && hero.hp < hero.maxHp);
    }

    // the title, with the party of a new game and the message boxes startGame makes
    private static GameCanvas title() throws Exception {
        GameCanvas canvas = Emulator.start();
        assertTrue(Emulator.waitState(1, 5000));
        Emulator.key(Emulator.RSK);
        assertTrue(Emulator.waitState(2, 5000));
        canvas.font = new DialogBox();
        canvas.footerHint = new FaceView();
        Slot s = new Slot();
        s.id = 0;
        GameCanvas.party.addElement(s);
        return canvas;
    }

    private static boolean waitPhase(Battle b, int phase, int ms) throws Exception {
        for (int i = 0; i < ms / 20 && b.phase != phase; i++) {
            Thread.sleep(20);
        }
        return b.phase == phase;
    }
}
