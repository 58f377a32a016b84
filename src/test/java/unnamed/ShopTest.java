package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The shop in the running MIDlet: 店主's choice (state 12) of 买装备 买道具 卖装备 卖道具 离开, the lists
 * (13 buy, 14 sell) and the quantity picker (left and right).
 */
public class ShopTest {
    // job 15: 买装备 水灵剑 (100) and 买道具 金创药 (20); the picker stops where the money runs out
    @Test
    public void buyWithTheQuantityPicker() throws Exception {
        GameCanvas c = Emulator.village();
        GameCanvas.inventory.money = 250;
        int swords = GameCanvas.inventory.equipmentCount(0);
        int herbs = GameCanvas.inventory.itemCount(0);
        talk();
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.waitState(13, 2000));
        assertEquals(0, c.itemIds[0]);
        // 购买, then three rights: only two are paid for
        Emulator.key(Emulator.FIRE);
        Emulator.key(Emulator.FIRE);
        assertEquals(2, c.quantityMode);
        Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.RIGHT);
        assertEquals(2, c.quantity);
        Emulator.key(Emulator.FIRE);
        assertEquals(50, GameCanvas.inventory.money);
        assertEquals(swords + 2, GameCanvas.inventory.equipmentCount(0));
        read();
        // back to the choice, 买道具: the picker opens at once
        Emulator.key(Emulator.RSK);
        assertTrue(Emulator.waitState(12, 2000));
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.waitState(13, 2000));
        Emulator.key(Emulator.FIRE);
        assertEquals(2, c.quantityMode);
        Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.FIRE);
        assertEquals(10, GameCanvas.inventory.money);
        assertEquals(herbs + 2, GameCanvas.inventory.itemCount(0));
        read();
        leave();
    }

    // job 16: 卖装备 and 卖道具 pay a fifth of the price, no more than the bag holds; a list sold
    // out goes back to the choice
    @Test
    public void sellAtAFifthOfThePrice() throws Exception {
        GameCanvas c = Emulator.village();
        GameCanvas.inventory.money = 0;
        GameCanvas.inventory.equipment.removeAllElements();
        GameCanvas.inventory.addEquip(10, 1);
        GameCanvas.inventory.items.removeAllElements();
        GameCanvas.inventory.addItem(0, 3);
        talk();
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.waitState(14, 2000));
        // 出售 布衣 (40): one owned, two rights sell one
        Emulator.key(Emulator.FIRE);
        Emulator.key(Emulator.FIRE);
        Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.RIGHT);
        assertEquals(1, c.quantity);
        Emulator.key(Emulator.FIRE);
        assertEquals(8, GameCanvas.inventory.money);
        assertEquals(0, GameCanvas.inventory.equipmentCount(10));
        assertEquals(12, GameCanvas.state);
        // 卖道具: two of the three 金创药 (20)
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.waitState(14, 2000));
        Emulator.key(Emulator.FIRE);
        Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.FIRE);
        assertEquals(16, GameCanvas.inventory.money);
        assertEquals(1, GameCanvas.inventory.itemCount(0));
        assertEquals(14, GameCanvas.state);
        leave();
    }

    // talks to 店主 from beside him, on to his choice
    private static void talk() throws Exception {
        Emulator.place(240, 120);
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.waitState(6, 2000));
        Emulator.playOn();
        assertEquals(12, GameCanvas.state);
    }

    // OK on the message of what was bought, back to the shop
    private static void read() throws Exception {
        assertEquals(8, GameCanvas.state);
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.waitState(13, 2000));
    }

    // back to the choice and its last entry, 离开
    private static void leave() throws Exception {
        GameCanvas c = Emulator.canvas;
        Emulator.key(Emulator.RSK);
        assertTrue(Emulator.waitState(12, 2000));
        for (int i = 0; i < 5 && c.chooseMenu.selected < 4; i++) {
            Emulator.key(Emulator.DOWN);
        }
        Emulator.key(Emulator.FIRE);
        Emulator.playOn();
        assertEquals(5, GameCanvas.state);
        assertEquals(2, GameCanvas.mode);
    }
}
