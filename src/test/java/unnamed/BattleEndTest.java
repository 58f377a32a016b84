/*
 * Drives the running game by key presses to check how a fight ends when it is not won. Each test
 * gets the shared canvas through title(), sets up a fight with fight(), which leaves one party
 * slot and runs the '$', '&' and '%' script commands, then presses keys and polls GameCanvas.state
 * or the battle phase, each wait bounded by a timeout. Tests that end on the map reset to the
 * title with setState(2), so the next test starts from there. Because the canvas is static, each
 * test inherits whatever hero stats and party the previous one left.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * How a fight ends other than in victory, in the running MIDlet: escape, defeat and the revive
 * offer (declined, or paid through a test's Verifier), and the timed message box of '.
 */
public class BattleEndTest {
    /**
     * Built once, by the first title() call, and shared by every test.
     */
    static GameCanvas canvas;

    @Test
    public void escapeHandsBackWithoutRewards() throws Exception {
        // With 120 HP the hero survives until his first command turn.
        Hero hero = fight("$4", 120, 10);
        int money = GameCanvas.inventory.money;
        assertTrue(waitPhase(Battle.COMMAND, 3000));
        // LEFT then FIRE picks escape on the command menu.
        Emulator.key(Emulator.LEFT);
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.waitState(5, 3000));
        // An escape pays no gold, gives no experience and clears the enemy list.
        assertEquals(money, GameCanvas.inventory.money);
        assertEquals(0, hero.exp);
        assertFalse(canvas.inCombat);
        assertNull(Battle.enemyIds);
        canvas.setState((byte) 2);
    }

    @Test
    public void defeatOffersReviveAndDecliningEndsTheGame() throws Exception {
        title();
        Hero hero = fight("$4", 1, 0);
        assertTrue(Emulator.waitState(26, 3000));
        assertEquals(6, canvas.curStage);
        assertEquals(0, hero.hp);
        // the stand-in does not pay: 发送失败, then back to the offer
        Emulator.key(Emulator.FIRE);
        // Verifier.paid is false here, so paying fails and a message (state 8) shows before the
        // offer returns.
        assertTrue(Emulator.waitState(8, 1000));
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.waitState(26, 1000));
        // RSK declines the offer, which sends the game back to the title, state 2.
        Emulator.key(Emulator.RSK);
        assertTrue(Emulator.waitState(2, 3000));
        assertFalse(canvas.inCombat);
    }

    @Test
    public void aLostScriptedFightGoesBackToTheScript() throws Exception {
        title();
        canvas.runCommand("G");
        // The script is cut to one line, so that after the fight the game goes back to this
        // script.
        GameCanvas.scriptLines.removeAllElements();
        GameCanvas.scriptLines.addElement(".1000");
        canvas.scriptIndex = 0;
        Hero hero = fight("$5", 1, 10);
        // no escape from a story fight; the 头目 (atk 20) then fells the hero on 1 HP
        assertTrue(waitPhase(Battle.COMMAND, 3000));
        Emulator.key(Emulator.LEFT);
        Emulator.key(Emulator.FIRE);
        // A scripted fight refuses escape.
        assertEquals("无法逃跑", canvas.battle.line);
        Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.FIRE);
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.waitState(26, 3000));
        Emulator.key(Emulator.RSK);
        // Declining here returns to the script (state 5, mode 0) rather than the title, with the
        // hero on 1 HP and Battle.scripted cleared.
        assertTrue(Emulator.waitState(5, 3000));
        assertEquals(0, GameCanvas.mode);
        assertEquals(1, hero.hp);
        assertFalse(Battle.scripted);
        canvas.setState((byte) 2);
    }

    @Test
    public void aPaidReviveResumesTheFight() throws Exception {
        Hero hero = fight("$4", 1, 0);
        assertTrue(Emulator.waitState(26, 3000));
        // The finally block resets paid, so later tests see the unpaid path again.
        Verifier.paid = true;
        try {
            Emulator.key(Emulator.FIRE);
            assertTrue(Emulator.waitState(28, 5000));
            Emulator.key(Emulator.FIRE);
        } finally {
            Verifier.paid = false;
        }
        // Back in the fight (state 15), with HP and MP both at their maximum.
        assertTrue(Emulator.waitState(15, 1000));
        assertEquals(hero.maxHp, hero.hp);
        assertEquals(hero.maxMp, hero.mp);
        assertTrue(canvas.inCombat);
        // and it goes on to its end
        assertTrue(waitPhase(Battle.COMMAND, 3000));
        Emulator.key(Emulator.LEFT);
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.waitState(5, 3000));
        canvas.setState((byte) 2);
    }

    @Test
    public void theMessageBoxHandsBackWhenItTimesOut() throws Exception {
        title();
        // The ' command opens the box in the battle state; it then closes by itself and hands back
        // to the map.
        canvas.runCommand("'0,0,0,村长,小心山贼。,300");
        assertEquals(15, GameCanvas.state);
        assertEquals(Battle.BOX, canvas.battle.phase);
        assertTrue(Emulator.waitState(5, 2000));
        canvas.setState((byte) 2);
    }

    private static void title() throws Exception {
        if (canvas == null) {
            canvas = Emulator.village();
        }
    }

    // from the title, 云天 alone against the rows of the '$' command; on 1 HP and speed 0 the
    // first blow fells him
    private static Hero fight(String enemies, int hp, int speed) throws Exception {
        title();
        canvas.initBattleUnits();
        GameCanvas.party.removeAllElements();
        Slot s = new Slot();
        GameCanvas.party.addElement(s);
        Hero hero = canvas.heroes[0];
        hero.hp = hp;
        hero.speed = speed;
        canvas.runCommand(enemies);
        canvas.runCommand("&field");
        canvas.runCommand("%");
        return hero;
    }

    private static boolean waitPhase(int phase, int ms) throws Exception {
        // Polls every 20 ms, at most ms / 20 times: 3000 ms gives 150 polls.
        for (int i = 0; i < ms / 20 && canvas.battle.phase != phase; i++) {
            Thread.sleep(20);
        }
        return canvas.battle.phase == phase;
    }
}
