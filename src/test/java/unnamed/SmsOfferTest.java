package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 27: the 秘籍 offers by SMS in the running MIDlet. The billing stand-in answers unpaid; only
 * these tests' own Verifier.paid = true lets a send through. The tests run in name order: the
 * unpaid offers first, then the purchases, then a new start that reads the skip flag back.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SmsOfferTest {
    static GameCanvas canvas;

    // each offer: RSK on the map, the first page (scrolled both ways), 发送失败, BACK to the list
    // and BACK to the map; nothing is bought and nothing is written
    @Test
    public void a_unpaidSendingFails() throws Exception {
        canvas = Emulator.village();
        for (int i = 0; i < 6; i++) {
            offer(i);
            assertTrue(Emulator.waitState(26, 1000));
            assertEquals(i, canvas.curStage);
            assertTrue(Emulator.page().startsWith("用户收到短信后"));
            assertTrue("first page", Emulator.page().indexOf("再次") < 0);
            Emulator.key(Emulator.DOWN);
            Emulator.key(Emulator.UP);
            assertEquals(26, GameCanvas.state);
            Emulator.key(Emulator.FIRE);
            assertTrue(Emulator.waitState(8, 1000));
            assertEquals("发送失败", canvas.dialogLines.elementAt(0));
            Emulator.key(Emulator.FIRE);
            assertTrue(Emulator.waitState(26, 1000));
            Emulator.key(Emulator.RSK);
            assertTrue(Emulator.waitState(25, 1000));
            Emulator.key(Emulator.RSK);
            assertTrue(Emulator.waitState(5, 1000));
        }
        assertFalse(canvas.canSkip);
        assertFalse(GameCanvas.doubleDropBought);
        assertFalse(GameCanvas.doubleExpBought);
        assertNull("nothing written", Emulator.purchaseRecord());
    }

    // paid: each offer through both pages and the sending screen to its reward; then offers 0 and
    // 1 are bought already
    @Test
    public void b_paidOffersGiveTheirRewards() throws Exception {
        canvas = Emulator.village();
        int money = GameCanvas.inventory.money;
        Verifier.paid = true;
        try {
            assertEquals("已经开启双倍金钱掉落，请及时存档。", buy(0).elementAt(0));
            assertTrue(GameCanvas.doubleDropBought);
            assertEquals("已经开启双倍经验获得，请及时存档。", buy(1).elementAt(0));
            assertTrue(GameCanvas.doubleExpBought);
            assertEquals("得到金钱：4000请及时存档。", buy(2).elementAt(0));
            assertEquals(money + 4000, GameCanvas.inventory.money);
            for (int i = 3; i < 6; i++) {
                assertEquals(2, buy(i).size());
                // 绝世神剑 and 绝世神衣 of the offer's level
                assertEquals(1, GameCanvas.inventory.equipmentCount(66 + i));
                assertEquals(1, GameCanvas.inventory.equipmentCount(69 + i));
            }
        } finally {
            Verifier.paid = false;
        }
        for (int i = 0; i < 2; i++) {
            offer(i);
            assertTrue(Emulator.waitState(8, 1000));
            assertEquals("已购买", canvas.dialogLines.elementAt(0));
            Emulator.key(Emulator.FIRE);
            assertTrue(Emulator.waitState(25, 1000));
            Emulator.key(Emulator.RSK);
            assertTrue(Emulator.waitState(5, 1000));
        }
    }

    // the first SMS of 兑换金钱 goes through and the second page is left: canSkip is written, read
    // back at the next start, and the next offer opens on its second page
    @Test
    public void c_theSkipFlagIsReadBackAtTheNextStart() throws Exception {
        canvas = Emulator.village();
        offer(2);
        assertTrue(Emulator.waitState(26, 1000));
        Verifier.paid = true;
        try {
            Emulator.key(Emulator.FIRE);
            assertTrue(Emulator.waitState(27, 1000));
        } finally {
            Verifier.paid = false;
        }
        assertTrue(Emulator.waitState(28, 5000));
        Emulator.key(Emulator.RSK);
        assertTrue(Emulator.waitState(25, 1000));
        Emulator.assertFlags(false, true, false);

        canvas = Emulator.restart();
        assertTrue(canvas.canSkip);
        assertFalse(canvas.canSkipLast);
        assertFalse(canvas.lockInput);
        Emulator.newGame();
        offer(3);
        assertTrue(Emulator.waitState(28, 1000));
        assertTrue("second page", Emulator.page().indexOf("再次点击下一步") >= 0);
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.waitState(8, 1000));
        assertEquals("发送失败", canvas.dialogLines.elementAt(0));
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.waitState(28, 1000));
        Verifier.paid = true;
        try {
            Emulator.key(Emulator.FIRE);
            assertEquals(2, messages().size());
        } finally {
            Verifier.paid = false;
        }
        assertEquals(1, GameCanvas.inventory.equipmentCount(69));
        assertFalse(canvas.canSkip);
        Emulator.assertFlags(false, false, false);
    }

    // from the map: RSK opens the offer list at its top, DOWN i times, OK
    private static void offer(int i) throws Exception {
        Emulator.key(Emulator.RSK);
        assertTrue(Emulator.waitState(25, 1000));
        for (int k = 0; k < i; k++) {
            Emulator.key(Emulator.DOWN);
        }
        Emulator.key(Emulator.FIRE);
    }

    // offer i through both sends, with the flags written between them; the reward's messages
    private static Vector buy(int i) throws Exception {
        offer(i);
        assertTrue(Emulator.waitState(26, 1000));
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.waitState(27, 1000));
        assertTrue(canvas.canSkip);
        Emulator.assertFlags(false, true, false);
        assertTrue(Emulator.waitState(28, 5000));
        assertEquals(i, canvas.curStage);
        assertTrue("second page", Emulator.page().indexOf("再次点击下一步") >= 0);
        Emulator.key(Emulator.FIRE);
        Vector shown = messages();
        assertFalse(canvas.canSkip);
        Emulator.assertFlags(false, false, false);
        return shown;
    }

    // OK through the messages shown until the map is back
    private static Vector messages() throws Exception {
        Vector shown = new Vector();
        assertTrue(Emulator.waitState(8, 1000));
        for (int k = 0; k < 10 && GameCanvas.state == 8; k++) {
            shown.addElement(canvas.dialogLines.elementAt(0));
            Emulator.key(Emulator.FIRE);
        }
        assertTrue(Emulator.waitState(5, 1000));
        return shown;
    }
}
