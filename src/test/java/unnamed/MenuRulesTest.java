package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/**
 * The rules under the menu and the shop, on fresh heroes, bag and quests (the canvas stays on the
 * title): 云天 hp 120, mp 40, atk 12, def 8, wears types 0,2,3,4; 灵儿 hp 90, mp 80, types 1,2,3,4;
 * growth per level +20 hp +8 mp +3 atk +2 def.
 */
public class MenuRulesTest {
    static GameCanvas canvas;

    // a piece needs the hero's level and one of the hero's types; a new piece sends the old one
    // back to the bag
    @Test
    public void equipChecksLevelAndType() throws Exception {
        GameCanvas c = fresh();
        Hero yun = c.heroes[0];
        GameCanvas.inventory.addEquip(0, 1);
        GameCanvas.inventory.addEquip(1, 1);
        GameCanvas.inventory.addEquip(36, 1);
        // 水灵剑·二 needs level 6, 练气珠 is 灵儿's type 1
        assertFalse(c.equipItem(0, 1));
        assertFalse(c.equipItem(0, 36));
        assertEquals(-1, yun.equips[0]);
        assertEquals(1, GameCanvas.inventory.equipmentCount(1));
        Vector weapons = c.getEquippableItems(0, 0);
        assertEquals(2, weapons.size());
        assertEquals(1, c.getEquippableItems(1, 0).size());
        assertTrue(c.equipItem(1, 36));
        assertEquals(14 + 6, c.heroes[1].magicAttack);
        assertTrue(c.equipItem(0, 0));
        GameCanvas.inventory.addEquip(13, 1);
        assertTrue(c.equipItem(0, 13));
        assertEquals(13, yun.equips[0]);
        assertEquals(12 + 8, yun.attack);
        assertEquals(1, GameCanvas.inventory.equipmentCount(0));
        assertEquals(0, GameCanvas.inventory.equipmentCount(13));
        read();
    }

    // 铁剑 and 皮甲 together add the set's +30 HP +3 DEF; taking a part off or swapping it takes the
    // bonus away again, and HP comes down to the new maximum
    @Test
    public void setBonusOnAndOff() throws Exception {
        GameCanvas c = fresh();
        Hero yun = c.heroes[0];
        GameCanvas.inventory.addEquip(13, 1);
        GameCanvas.inventory.addEquip(14, 1);
        GameCanvas.inventory.addEquip(0, 1);
        c.equipItem(0, 13);
        assertEquals(-1, yun.equips[4]);
        c.equipItem(0, 14);
        assertEquals(19, yun.equips[4]);
        assertEquals(150, yun.maxHp);
        assertEquals(8 + 6 + 3, yun.defense);
        yun.hp = 150;
        c.unequipSlot(0, 1, true);
        assertEquals(-1, yun.equips[4]);
        assertEquals(120, yun.maxHp);
        assertEquals(120, yun.hp);
        assertEquals(8, yun.defense);
        c.equipItem(0, 14);
        assertEquals(150, yun.maxHp);
        c.equipItem(0, 0);
        assertEquals(-1, yun.equips[4]);
        assertEquals(120, yun.maxHp);
        assertEquals(8 + 6, yun.defense);
        assertEquals(12 + 5, yun.attack);
        read();
    }

    // kind 1 counts the bag, kind 2 its kill counters; completing pays and takes only the herbs
    @Test
    public void questRequirementsAndRewards() throws Exception {
        GameCanvas c = fresh();
        c.acceptTask(1, true);
        c.acceptTask(0, false);
        GameCanvas.inventory.addItem(0, 1);
        GameCanvas.inventory.addItem(4, 2);
        assertFalse(c.checkTaskRequirements(0));
        assertEquals(0, GameCanvas.getVar("ISMISSION"));
        GameCanvas.inventory.addItem(0, 1);
        assertTrue(c.checkTaskRequirements(0));
        assertEquals(1, GameCanvas.getVar("ISMISSION"));
        Slot kills = (Slot) GameCanvas.questProgress.elementAt(0);
        kills.counts[0] = 1;
        assertFalse(c.checkTaskRequirements(1));
        kills.counts[0] = 2;
        assertTrue(c.checkTaskRequirements(1));
        // 剿匪: 100 gold, 80 exp, a 护符; its targets are enemies, the bag keeps its 雪莲
        int money = GameCanvas.inventory.money;
        c.grantTaskRewards(1);
        assertEquals(money + 100, GameCanvas.inventory.money);
        assertEquals(1, GameCanvas.inventory.equipmentCount(12));
        assertEquals(2, GameCanvas.inventory.itemCount(4));
        assertEquals(0, GameCanvas.questProgress.size());
        // 寻药: the two 金创药 for a 回气丹
        c.grantTaskRewards(0);
        assertEquals(0, GameCanvas.inventory.itemCount(0));
        assertEquals(1, GameCanvas.inventory.itemCount(1));
        assertEquals(0, GameCanvas.acceptedTasks.size());
        read();
    }

    // restoratives add a fixed amount and a percent of the maximum, no more than the maximum
    @Test
    public void itemBonusStopsAtTheMaximum() throws Exception {
        GameCanvas c = fresh();
        Hero yun = c.heroes[0];
        yun.hp = 100;
        yun.mp = 10;
        // 金创药 +50 HP, 回气丹 +30 MP, 大还丹 30% HP, 仙丹 100% of both
        assertEquals(20, c.computeItemBonus(0, 0)[0]);
        assertEquals(0, c.computeItemBonus(0, 0)[1]);
        assertEquals(30, c.computeItemBonus(0, 1)[1]);
        yun.hp = 10;
        assertEquals(36, c.computeItemBonus(0, 3)[0]);
        int[] full = c.computeItemBonus(0, 15);
        assertEquals(110, full[0]);
        assertEquals(30, full[1]);
    }

    // exp past the threshold carries into the next level, each level adds its growth and needs
    // expForLevel of the new level; level 49 is a level like the others, 50 is the last
    @Test
    public void levelUpCarriesOverflowAndGrows() throws Exception {
        GameCanvas c = fresh();
        Hero yun = c.heroes[0];
        yun.hp = 1;
        c.addExp(0, 60);
        assertEquals(2, yun.level);
        assertEquals(10, yun.exp);
        assertEquals(80, yun.expToNext);
        assertEquals(140, yun.maxHp);
        assertEquals(140, yun.hp);
        assertEquals(48, yun.maxMp);
        assertEquals(15, yun.attack);
        assertEquals(10, yun.defense);
        // 10 + 200: 80 for level 3, 110 for level 4, 20 over
        c.addExp(0, 200);
        assertEquals(4, yun.level);
        assertEquals(20, yun.exp);
        assertEquals(c.expForLevel(4), yun.expToNext);
        assertEquals(120 + 3 * 20, yun.maxHp);
        yun.level = 48;
        yun.exp = 0;
        yun.expToNext = c.expForLevel(48);
        c.addExp(0, c.expForLevel(48));
        assertEquals(49, yun.level);
        assertEquals(0, yun.exp);
        c.addExp(0, c.expForLevel(49));
        assertEquals(50, yun.level);
        c.addExp(0, 1000);
        assertEquals(50, yun.level);
        assertEquals(0, yun.exp);
        read();
    }

    // from the title: fresh heroes, an empty bag and no quests, 云天 and 灵儿 in the party
    private static GameCanvas fresh() throws Exception {
        if (canvas == null) {
            canvas = Emulator.start();
            assertTrue(Emulator.waitState(1, 5000));
            Emulator.key(Emulator.RSK);
            assertTrue(Emulator.waitState(2, 5000));
            canvas.popupText = new DialogBox();
            canvas.footerHint = new FaceView();
        }
        canvas.initBattleUnits();
        GameCanvas.party.removeAllElements();
        GameCanvas.acceptedTasks.removeAllElements();
        for (int i = 0; i < 2; i++) {
            Slot s = new Slot();
            s.id = i;
            GameCanvas.party.addElement(s);
        }
        return canvas;
    }

    // OK through the messages shown, back to the title
    private static void read() throws Exception {
        for (int i = 0; i < 20 && GameCanvas.state == 8; i++) {
            Emulator.key(Emulator.FIRE);
        }
        assertEquals(2, GameCanvas.state);
    }
}
