package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The in-game menu (state 9) in the running MIDlet, with keys: 状态, 装备, 技能, 物品 and 任务. Left
 * and right switch the hero, up and down move in a page's list.
 */
public class MenuTest {
    // job 18: the left soft key opens the menu on 状态; right shows the next hero, 灵儿, back leaves
    @Test
    public void statusShowsEachHero() throws Exception {
        GameCanvas c = Emulator.village();
        open(0);
        assertEquals(0, c.heroId);
        Emulator.key(Emulator.RIGHT);
        assertEquals(1, c.listIndex);
        assertEquals(1, c.heroId);
        c.drawStatusPanel(Image.createImage(240, 320).getGraphics());
        Emulator.key(Emulator.LEFT);
        assertEquals(0, c.heroId);
        close();
    }

    // job 19: 更换装备 puts a bag piece on with its bonus, 详细信息 shows it, 卸下装备 takes both
    // off again
    @Test
    public void equipmentChangesShowsAndComesOff() throws Exception {
        GameCanvas c = Emulator.village();
        Hero hero = c.heroes[0];
        c.unequipSlot(0, 0, false);
        GameCanvas.inventory.equipment.removeAllElements();
        GameCanvas.inventory.addEquip(13, 1);
        int attack = hero.attack;
        open(1);
        // the weapon slot, 更换装备, 铁剑, 装备
        Emulator.key(Emulator.FIRE);
        Emulator.key(Emulator.FIRE);
        assertEquals(2, c.popupMode);
        assertEquals(1, c.equipList.itemCount);
        Emulator.key(Emulator.FIRE);
        Emulator.key(Emulator.FIRE);
        assertEquals(0, c.popupMode);
        assertEquals(13, hero.equips[0]);
        assertEquals(attack + 8, hero.attack);
        assertEquals(0, GameCanvas.inventory.equipmentCount(13));
        // 详细信息
        Emulator.key(Emulator.FIRE);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        assertEquals(10, GameCanvas.state);
        assertEquals("铁剑", c.detailName);
        Emulator.key(Emulator.FIRE);
        assertEquals(9, GameCanvas.state);
        // 卸下装备
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.FIRE);
        assertEquals(0, c.popupMode);
        assertEquals(-1, hero.equips[0]);
        assertEquals(attack, hero.attack);
        assertEquals(1, GameCanvas.inventory.equipmentCount(13));
        close();
    }

    // job 20: each hero's skills, and a skill's detail with the experience it has gained
    @Test
    public void skillsListWithDetails() throws Exception {
        GameCanvas c = Emulator.village();
        c.heroes[0].skillExp[0] = 9;
        open(2);
        assertEquals(1, c.skillMenu.itemCount);
        Emulator.key(Emulator.FIRE);
        assertEquals(10, GameCanvas.state);
        assertEquals("斩击（单体）\n", c.detailName);
        assertTrue(text(c).indexOf("经验：9/30") >= 0);
        Emulator.key(Emulator.FIRE);
        // 灵儿: 回春 and 烈火
        Emulator.key(Emulator.RIGHT);
        assertEquals(2, c.skillMenu.itemCount);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        assertEquals("烈火（群体）\n", c.detailName);
        Emulator.key(Emulator.FIRE);
        close();
    }

    // job 21: 道具, 金创药 on 云天: +50 HP and one fewer in the bag
    @Test
    public void anItemUsedOnAHero() throws Exception {
        GameCanvas c = Emulator.village();
        GameCanvas.inventory.items.removeAllElements();
        GameCanvas.inventory.addItem(0, 2);
        Hero hero = c.heroes[0];
        hero.hp = 30;
        open(3);
        Emulator.key(Emulator.RIGHT);
        assertEquals(1, c.bagTab);
        Emulator.key(Emulator.FIRE);
        assertEquals(1, c.bagState);
        Emulator.key(Emulator.FIRE);
        assertEquals(0, c.bagState);
        assertEquals(80, hero.hp);
        assertEquals(1, GameCanvas.inventory.itemCount(0));
        close();
    }

    // job 22: the elder's task is accepted through its script and shows in 任务 with its detail;
    // bringing the herbs completes 寻药 through the script and pays its rewards
    @Test
    public void questsAcceptedListedAndPaid() throws Exception {
        GameCanvas c = Emulator.village();
        GameCanvas.setVar("ST", 1);
        GameCanvas.acceptedTasks.removeAllElements();
        GameCanvas.questProgress.removeAllElements();
        talk();
        assertEquals(12, GameCanvas.state);
        Emulator.key(Emulator.FIRE);
        Emulator.playOn();
        assertEquals(2, GameCanvas.getVar("ST"));
        assertEquals(2, GameCanvas.acceptedTasks.size());
        open(4);
        Emulator.key(Emulator.FIRE);
        assertEquals(10, GameCanvas.state);
        assertEquals("剿匪", c.detailName);
        assertEquals("主线", c.detailDesc);
        Emulator.key(Emulator.FIRE);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        assertEquals("寻药", c.detailName);
        assertEquals("支线", c.detailDesc);
        Emulator.key(Emulator.FIRE);
        close();
        // 寻药: two 金创药 for 50 gold, 60 exp each and a 回气丹
        GameCanvas.inventory.items.removeAllElements();
        GameCanvas.inventory.addItem(0, 2);
        int money = GameCanvas.inventory.money;
        c.heroes[1].level = 1;
        c.heroes[1].exp = 0;
        c.heroes[1].expToNext = c.expForLevel(1);
        talk();
        assertEquals(money + 50, GameCanvas.inventory.money);
        // 60 exp: level 2 with 10 over
        assertEquals(2, c.heroes[1].level);
        assertEquals(10, c.heroes[1].exp);
        assertEquals(0, GameCanvas.inventory.itemCount(0));
        assertEquals(1, GameCanvas.inventory.itemCount(1));
        assertEquals(1, GameCanvas.acceptedTasks.size());
        assertEquals(1, ((Slot) GameCanvas.acceptedTasks.elementAt(0)).id);
    }

    // from the map: the menu on page n, entered
    private static GameCanvas open(int n) throws Exception {
        GameCanvas c = Emulator.village();
        Emulator.key(Emulator.LSK);
        assertTrue(Emulator.waitState(9, 2000));
        assertEquals(0, c.currentPage);
        for (int i = 0; i < n; i++) {
            Emulator.key(Emulator.DOWN);
        }
        assertEquals(n, c.currentPage);
        Emulator.key(Emulator.FIRE);
        assertTrue(c.inSubMenu);
        return c;
    }

    // back out of the page and the menu, to the map
    private static void close() throws Exception {
        Emulator.key(Emulator.RSK);
        Emulator.key(Emulator.RSK);
        assertTrue(Emulator.waitState(5, 2000));
    }

    // talks to the elder and reads on until a choice or the map
    private static void talk() throws Exception {
        Emulator.place(96, 120);
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.waitState(6, 2000));
        Emulator.playOn();
    }

    private static String text(GameCanvas c) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < c.detailText.lines.length; i++) {
            sb.append(c.detailText.lines[i]);
        }
        return sb.toString();
    }
}
