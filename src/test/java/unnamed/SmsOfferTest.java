package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

import com.dobetter.client.GameMidlet;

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
            assertTrue(page().startsWith("用户收到短信后"));
            assertTrue("first page", page().indexOf("再次") < 0);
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
        assertNull("nothing written", record());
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
        assertFlags(false, true, false);

        restart();
        assertTrue(canvas.canSkip);
        assertFalse(canvas.canSkipLast);
        assertFalse(canvas.lockInput);
        Emulator.newGame();
        offer(3);
        assertTrue(Emulator.waitState(28, 1000));
        assertTrue("second page", page().indexOf("再次点击下一步") >= 0);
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
        assertFlags(false, false, false);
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
        assertFlags(false, true, false);
        assertTrue(Emulator.waitState(28, 5000));
        assertEquals(i, canvas.curStage);
        assertTrue("second page", page().indexOf("再次点击下一步") >= 0);
        Emulator.key(Emulator.FIRE);
        Vector shown = messages();
        assertFalse(canvas.canSkip);
        assertFlags(false, false, false);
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

    // the text of the confirm page
    private static String page() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < GameCanvas.paymentScroller.lines.length; i++) {
            sb.append(GameCanvas.paymentScroller.lines[i]);
        }
        return sb.toString();
    }

    // record 1 of the purchase store, read as the canvas reads it: lockInput, canSkip, canSkipLast
    private static boolean[] record() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("XXJ01SMSJuqing", true);
        try {
            if (rs.getNumRecords() == 0) {
                return null;
            }
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
            return new boolean[] {in.readBoolean(), in.readBoolean(), in.readBoolean()};
        } finally {
            rs.closeRecordStore();
        }
    }

    private static void assertFlags(boolean lockInput, boolean canSkip, boolean canSkipLast) throws Exception {
        boolean[] r = record();
        assertEquals(lockInput, r[0]);
        assertEquals(canSkip, r[1]);
        assertEquals(canSkipLast, r[2]);
    }

    // the handset closes the game and starts it again; the record stores stay. The JVM keeps the
    // classes, so the quit flag the loop ended on is put back first.
    private static void restart() throws Exception {
        GameMidlet old = GameMidlet.instance;
        GameCanvas.quitRequested = true;
        canvas.gameThread.join(3000);
        assertFalse(canvas.gameThread.isAlive());
        GameCanvas.quitRequested = false;
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        for (int i = 0; i < 200 && (GameMidlet.instance == old
                || !(Display.getDisplay(GameMidlet.instance).getCurrent() instanceof GameCanvas)); i++) {
            Thread.sleep(50);
        }
        canvas = (GameCanvas) Display.getDisplay(GameMidlet.instance).getCurrent();
        Emulator.canvas = canvas;
        Emulator.display = MIDletBridge.getMIDletAccess(GameMidlet.instance).getDisplayAccess();
    }
}
