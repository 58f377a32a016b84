package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 23, 24, 25 and 5 on one running game, in this order: save into slot 0 after the elder's
 * task, load it in play, return to the title, load it from the title. Slot 1 stays empty.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveLoadTest {
    /**
     * Set only by a_; system, change and dump read it, so the later tests depend on a_ having run
     * first.
     */
    static GameCanvas canvas;
    // the game as it was saved into slot 0
    static String saved;

    // job 23: 系统 → 储存记录 → a slot: 保存成功, and the list then names the slot by its area
    @Test
    public void a_saveShowsSavedAndTheAreaName() throws Exception {
        // The elder stands by (96,120); FIRE there starts the talk, playOn stops at the choice
        // (state 12), and FIRE accepts it before reading on.
        canvas = Emulator.newGame();
        Emulator.place(96, 120);
        Emulator.key(Emulator.FIRE);
        Emulator.playOn();
        assertEquals("the elder asks", 12, GameCanvas.state);
        Emulator.key(Emulator.FIRE);
        Emulator.playOn();
        assertEquals(2, GameCanvas.getVar("ST"));
        // a won fight's experience: 云天 reaches level 2
        canvas.addExp(0, 60);
        // Reads through any messages the level-up shows, until the player is free again.
        Emulator.playOn();
        // This spot, (150,200), is the position dump records now and b_ and d_ expect back after a
        // load.
        Emulator.place(150, 200);

        system(0);
        assertEquals("没有存档", GameCanvas.slotMenu.items[0]);
        // Taken while the slot list is open and before FIRE saves, so saved holds what slot 0 is
        // given.
        saved = dump();
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.waitState(8, 1000));
        assertEquals("保存成功", canvas.dialogLines.elementAt(0));
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.waitState(9, 1000));
        // From the menu a second FIRE reopens the slot list, where slot 0 now shows the area name
        // instead of 没有存档.
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.waitState(17, 1000));
        assertEquals("新手村", GameCanvas.slotMenu.items[0]);
        assertEquals("没有存档", GameCanvas.slotMenu.items[1]);
        // Three backs leave the slot list, the page and the menu, ending on the map.
        Emulator.key(Emulator.RSK);
        Emulator.key(Emulator.RSK);
        Emulator.key(Emulator.RSK);
        assertTrue(Emulator.waitState(5, 1000));
    }

    // job 24: 系统 → 读取记录: an empty slot loads nothing, a saved one brings the whole game back
    @Test
    public void b_loadInPlayRestoresTheSlot() throws Exception {
        // Scrambles the game so that only a real load can bring back saved.
        change(500);
        system(1);
        // DOWN selects slot 1, which a_ left empty; dump is taken first to show the failed load
        // changes nothing.
        Emulator.key(Emulator.DOWN);
        String changed = dump();
        Emulator.key(Emulator.FIRE);
        // The pause gives the game loop time to act on the key before state and dump are checked.
        Thread.sleep(300);
        assertEquals(17, GameCanvas.state);
        assertEquals(changed, dump());

        // UP returns to slot 0; playOn reads through what the loaded map plays until the player is
        // free.
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.FIRE);
        Emulator.playOn();
        assertEquals(5, GameCanvas.state);
        assertEquals(2, GameCanvas.mode);
        assertEquals(saved, dump());
    }

    // job 25: 系统 → 返回主菜单 asks; 否 goes back to the menu, 是 to the title
    @Test
    public void c_returnToTheTitleAsksFirst() throws Exception {
        // Row 4 is 返回主菜单; system waits for the slot list only on rows below 2, so the confirm
        // (state 23) is waited for here.
        system(4);
        assertTrue(Emulator.waitState(23, 1000));
        // RSK answers 否 back to the menu; the cursor stays on the row, so FIRE asks again and LSK
        // answers 是.
        Emulator.key(Emulator.RSK);
        assertTrue(Emulator.waitState(9, 1000));
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.waitState(23, 1000));
        Emulator.key(Emulator.LSK);
        assertTrue(Emulator.waitState(2, 3000));
    }

    // job 5: 读取进度 on the title, with the heroes a new run builds there
    @Test
    public void d_loadFromTheTitleRestoresTheSlot() throws Exception {
        // Rebuilds the heroes as a new run from the title does, then change scrambles them, so the
        // load must overwrite both.
        canvas.initBattleUnits();
        change(700);
        // DOWN on the title moves from 开始游戏 to the loading item at cursor 1.
        Emulator.key(Emulator.DOWN);
        assertEquals(1, canvas.menuCursor);
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.waitState(17, 1000));
        // Slot 1 is still empty: the list stays open and previousState keeps 2, the title it was
        // opened from.
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        Thread.sleep(300);
        assertEquals("an empty slot loads nothing", 17, GameCanvas.state);
        assertEquals(2, GameCanvas.previousState);

        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.FIRE);
        Emulator.playOn();
        assertEquals(5, GameCanvas.state);
        assertEquals(2, GameCanvas.mode);
        assertEquals(saved, dump());
    }

    // the record gives back every field it holds, each under its own name
    @Test
    public void e_theRecordRoundTripsEveryField() throws Exception {
        // Seed 1000 and both bought flags true give every field a value unlike before; two DOWNs
        // save into the third slot so slot 0 keeps a_'s save.
        change(1000);
        GameCanvas.doubleDropBought = true;
        GameCanvas.doubleExpBought = true;
        system(0);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.DOWN);
        String distinct = dump();
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.waitState(8, 1000));
        Emulator.key(Emulator.FIRE);
        Emulator.key(Emulator.RSK);
        Emulator.key(Emulator.RSK);
        assertTrue(Emulator.waitState(5, 1000));

        // Seed 2000 overwrites everything again before the third slot is loaded back and compared.
        change(2000);
        system(1);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        Emulator.playOn();
        assertEquals(distinct, dump());
    }

    // LSK on the map, the 系统 page, and row on its list
    private static void system(int row) throws Exception {
        Emulator.key(Emulator.LSK);
        assertTrue(Emulator.waitState(9, 1000));
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.FIRE);
        // At most five DOWN presses; the assertion after the loop catches a list that never
        // reaches row.
        for (int i = 0; i < 5 && canvas.systemMenu.selected != row; i++) {
            Emulator.key(Emulator.DOWN);
        }
        assertEquals(row, canvas.systemMenu.selected);
        Emulator.key(Emulator.FIRE);
        // Only rows 0 and 1, save and load, are waited on for the slot list (state 17).
        if (row < 2) {
            assertTrue(Emulator.waitState(17, 1000));
        }
    }

    // moves the player and sets every saved value apart from what it was, from seed on
    private static void change(int seed) throws Exception {
        Emulator.place(200, 260);
        // Example, seed 500: var i becomes 500+i; hero 1 takes base 600, so level 601, hp 604,
        // equips[0] 620, skills[0] 630, skillExp[0] 640.
        for (int i = 0; i < GameCanvas.varValues.length; i++) {
            GameCanvas.varValues[i] = seed + i;
        }
        for (int i = 0; i < canvas.heroes.length; i++) {
            Hero h = canvas.heroes[i];
            int v = seed + i * 100;
            h.level = v + 1;
            h.exp = v + 2;
            h.expToNext = v + 3;
            h.hp = v + 4;
            h.maxHp = v + 5;
            h.mp = v + 6;
            h.maxMp = v + 7;
            h.attack = v + 8;
            h.defense = v + 9;
            h.magicAttack = v + 10;
            h.magicDefense = v + 11;
            h.speed = v + 12;
            h.critical = v + 13;
            h.weaponId = v + 14;
            h.armorId = v + 15;
            h.accessoryId = v + 16;
            h.skillCount = v + 17;
            for (int j = 0; j < h.equips.length; j++) {
                h.equips[j] = v + 20 + j;
            }
            for (int j = 0; j < h.skills.length; j++) {
                h.skills[j] = v + 30 + j;
                h.skillExp[j] = v + 40 + j;
            }
        }
        // ST is set to 1 whatever value the loop gave it.
        GameCanvas.setVar("ST", 1);
        GameCanvas.inventory.money = seed;
        // Each list gains one slot with id and count both equal to its seed offset, e.g. tasks
        // 500:500 and items 501:501, appended to what the list already holds.
        add(GameCanvas.acceptedTasks, seed);
        add(GameCanvas.inventory.items, seed + 1);
        add(GameCanvas.inventory.equipment, seed + 2);
        add(GameCanvas.inventory.taskSlots, seed + 3);
        // The progress entry also gets one kill counter, seed+5.
        Slot group = add(GameCanvas.questProgress, seed + 4);
        group.counts = new int[] {seed + 5};
    }

    /**
     * Returns the new slot so change can give the progress entry its counts.
     */
    private static Slot add(Vector list, int id) {
        Slot s = new Slot();
        s.id = id;
        s.count = id;
        list.addElement(s);
        return s;
    }

    // what a save holds, and the followers the map script puts back
    private static String dump() {
        // Two games give equal strings only if position, camera, vars, party, followers, every
        // hero field and array, task and bag lists, kill counts and bought flags all match.
        StringBuffer sb = new StringBuffer();
        sb.append(GameCanvas.pendingMap).append(' ').append(GameCanvas.areaName);
        sb.append(" at ").append(canvas.player.x).append(',').append(canvas.player.y).append(',')
                .append(canvas.player.direction).append(" camera ").append(GameCanvas.cameraX).append(',')
                .append(GameCanvas.cameraY).append("\nvars");
        for (int i = 0; i < GameCanvas.varValues.length; i++) {
            sb.append(' ').append(GameCanvas.varNames[i]).append('=').append(GameCanvas.varValues[i]);
        }
        sb.append("\nparty");
        for (int i = 0; i < GameCanvas.party.size(); i++) {
            sb.append(' ').append(((Slot) GameCanvas.party.elementAt(i)).id);
        }
        sb.append(" followers");
        for (int i = 0; i < canvas.followers.size(); i++) {
            sb.append(' ').append(((Actor) canvas.followers.elementAt(i)).name);
        }
        for (int i = 0; i < canvas.heroes.length; i++) {
            Hero h = canvas.heroes[i];
            int[] v = {h.level, h.exp, h.expToNext, h.hp, h.maxHp, h.mp, h.maxMp, h.attack, h.defense,
                    h.magicAttack, h.magicDefense, h.speed, h.critical, h.weaponId, h.armorId, h.accessoryId,
                    h.skillCount};
            sb.append("\nhero");
            ints(sb, v);
            ints(sb, h.equips);
            ints(sb, h.skills);
            ints(sb, h.skillExp);
        }
        slots(sb, "\ntasks", GameCanvas.acceptedTasks);
        sb.append("\nmoney ").append(GameCanvas.inventory.money);
        slots(sb, " items", GameCanvas.inventory.items);
        slots(sb, " equipment", GameCanvas.inventory.equipment);
        slots(sb, " task items", GameCanvas.inventory.taskSlots);
        sb.append("\nkills");
        for (int i = 0; i < GameCanvas.questProgress.size(); i++) {
            Slot s = (Slot) GameCanvas.questProgress.elementAt(i);
            sb.append(' ').append(s.id).append(':');
            ints(sb, s.counts);
        }
        sb.append("\nbought ").append(GameCanvas.doubleDropBought).append(' ').append(GameCanvas.doubleExpBought);
        return sb.toString();
    }

    /**
     * The trailing " |" keeps arrays apart: {1,2} then {3} gives " 1 2 | 3 |", unlike {1} then
     * {2,3}.
     */
    private static void ints(StringBuffer sb, int[] v) {
        for (int i = 0; i < v.length; i++) {
            sb.append(' ').append(v[i]);
        }
        sb.append(" |");
    }

    /**
     * Each slot is written as id:count, so change's item slot at seed 500 shows as " 501:501".
     */
    private static void slots(StringBuffer sb, String name, Vector list) {
        sb.append(name);
        for (int i = 0; i < list.size(); i++) {
            Slot s = (Slot) list.elementAt(i);
            sb.append(' ').append(s.id).append(':').append(s.count);
        }
    }
}
