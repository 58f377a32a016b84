package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules of a fight, on a Battle of its own (the canvas stays on the title): 云天 atk 12, matk
 * 10, mp 40, speed 10; 灵儿 speed 12; 山贼 (row 4) hp 60, def 5, mdef 3, speed 6, gold 20, exp 30,
 * drops from getchance row 0; 山贼头目 (row 5) speed 8.
 */
public class BattleRulesTest {
    static GameCanvas canvas;

    @Test
    public void damageHealAndMpCostFollowTheRows() throws Exception {
        Battle b = fight(new int[] {0}, new int[] {4, 4});
        Hero hero = b.units[0];
        b.attack(0, 1);
        assertEquals(60 - (12 - 5 / 2), b.units[1].hp);
        // 斩击: 20 flat, 5 MP
        b.useSkill(0, 0, 1);
        assertEquals(50 - (20 - 5 / 2), b.units[1].hp);
        assertEquals(35, hero.mp);
        // 烈火: the whole side, 25 + 50% of magic attack against magic defense, 12 MP
        b.useSkill(0, 3, -1);
        assertEquals(32 - (25 + 5 - 3 / 2), b.units[1].hp);
        assertEquals(60 - 29, b.units[2].hp);
        assertEquals(23, hero.mp);
        // 回春: heals 40, no more than max HP, 8 MP
        hero.hp = 50;
        b.useSkill(0, 1, 0);
        assertEquals(90, hero.hp);
        b.useSkill(0, 1, 0);
        assertEquals(120, hero.hp);
        assertEquals(7, hero.mp);
        b.pickSkill(1);
        assertEquals("法力不足", b.line);
        assertEquals(Battle.COMMAND, b.phase);
        // 金创药 +50 HP from the bag; the battle-only 烟雾弹 is on the list too
        GameCanvas.inventory.addItem(0, 2);
        GameCanvas.inventory.addItem(6, 1);
        hero.hp = 50;
        b.useItem(0, 0, 0);
        assertEquals(100, hero.hp);
        assertEquals(1, GameCanvas.inventory.itemCount(0));
        b.command(2);
        assertArrayEquals(new int[] {0, 6}, b.listIds);
    }

    @Test
    public void theFastestActsFirst() throws Exception {
        Battle b = fight(new int[] {0, 1}, new int[] {4, 5});
        assertEquals(1, b.actor);
        assertArrayEquals(new int[] {1, 0, 3, 2}, b.turnOrder());
        // a tie goes to the party, the fallen are left out
        b.units[3].speed = 10;
        assertArrayEquals(new int[] {1, 0, 3, 2}, b.turnOrder());
        b.units[3].speed = 11;
        b.units[2].hp = 0;
        assertArrayEquals(new int[] {1, 3, 0}, b.turnOrder());
    }

    @Test
    public void victoryPaysGoldExpDropsAndKillCounts() throws Exception {
        Battle b = fight(new int[] {0, 1}, new int[] {4, 4});
        canvas.acceptTask(1, false);
        int[] rates = GameCanvas.dropChances[0].rates;
        GameCanvas.dropChances[0].rates = new int[] {100, 100};
        GameCanvas.doubleDropBought = true;
        int money = GameCanvas.inventory.money;
        b.units[1].hp = 0;
        b.rewards();
        GameCanvas.doubleDropBought = false;
        GameCanvas.dropChances[0].rates = rates;
        assertEquals(money + 2 * 20 * 2, GameCanvas.inventory.money);
        // 60 exp: level 2 (50 needed) with 10 over; the fallen 灵儿 gets none
        assertEquals(2, b.units[0].level);
        assertEquals(10, b.units[0].exp);
        assertEquals(0, b.units[1].exp);
        // limit 1 a 山贼: item 0 from each, never item 1
        assertEquals(2, GameCanvas.inventory.itemCount(0));
        assertEquals(0, GameCanvas.inventory.itemCount(1));
        assertEquals(2, ((Slot) GameCanvas.questProgress.elementAt(0)).counts[0]);
        // the messages (gold, exp, level-up, drops) go back to the map when read
        assertEquals(8, GameCanvas.state);
        for (int i = 0; i < 10 && GameCanvas.state == 8; i++) {
            Emulator.key(Emulator.FIRE);
        }
        assertEquals(5, GameCanvas.state);
    }

    // a new Battle against the enemy rows, with fresh heroes, bag and quests
    private static Battle fight(int[] roles, int[] enemies) throws Exception {
        if (canvas == null) {
            canvas = Emulator.village();
        }
        canvas.initBattleUnits();
        GameCanvas.party.removeAllElements();
        for (int i = 0; i < roles.length; i++) {
            Slot s = new Slot();
            s.id = roles[i];
            GameCanvas.party.addElement(s);
        }
        Battle.enemyIds = enemies;
        Battle b = new Battle(canvas);
        b.start();
        return b;
    }
}
