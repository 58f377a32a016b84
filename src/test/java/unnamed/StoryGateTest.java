package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

import com.dobetter.client.GameMidlet;

/**
 * Job 28: the paid story gate H, played through the elder's talk at ST=3 in the running MIDlet.
 * The billing stand-in answers unpaid; only these tests' own Verifier.paid = true lets a send
 * through. The tests run in name order: declined, then paid, then a start after paying.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryGateTest {
    static GameCanvas canvas;

    // unpaid: the gate's page (4 元), 发送失败, and BACK ends the game at the title
    @Test
    public void a_unpaidGateGoesBackToTheTitle() throws Exception {
        canvas = Emulator.village();
        gate();
        assertEquals(26, GameCanvas.state);
        assertEquals(7, canvas.curStage);
        assertTrue(page().indexOf("费用为4元") >= 0);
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
        assertTrue(Emulator.waitState(2, 3000));
        assertEquals(3, GameCanvas.getVar("ST"));
        assertFalse(canvas.lockInput);
        assertNull("nothing written", record());
    }

    // paid: the first SMS writes canSkipLast and BACK on the second page ends the game; the next
    // start reads the flag back and the gate opens on its second page; paying it sets lockInput
    // and the story goes on to the second chapter
    @Test
    public void b_paidGateOpensTheStory() throws Exception {
        if (GameCanvas.state == 2) {
            Emulator.key(Emulator.FIRE);
            Emulator.playOn();
        }
        canvas = Emulator.village();
        gate();
        assertEquals(26, GameCanvas.state);
        Verifier.paid = true;
        try {
            Emulator.key(Emulator.FIRE);
            assertTrue(Emulator.waitState(27, 1000));
        } finally {
            Verifier.paid = false;
        }
        assertTrue(canvas.canSkipLast);
        assertFlags(false, false, true);
        assertTrue(Emulator.waitState(28, 5000));
        assertTrue("second page", page().indexOf("再次点击下一步") >= 0);
        assertTrue(page().indexOf("费用为4元") >= 0);
        Emulator.key(Emulator.RSK);
        assertTrue(Emulator.waitState(2, 3000));

        restart();
        assertTrue(canvas.canSkipLast);
        assertFalse(canvas.canSkip);
        assertFalse(canvas.lockInput);
        Emulator.newGame();
        gate();
        assertEquals(28, GameCanvas.state);
        Verifier.paid = true;
        try {
            Emulator.key(Emulator.FIRE);
            assertTrue(Emulator.waitState(3, 1000));
        } finally {
            Verifier.paid = false;
        }
        assertTrue(canvas.lockInput);
        assertFalse(canvas.canSkipLast);
        assertFlags(true, false, false);
        assertEquals("第二章", canvas.titleLine);
        Emulator.playOn();
        assertEquals(4, GameCanvas.getVar("ST"));
        assertTrue(GameCanvas.state == 5 && GameCanvas.mode == 2);
    }

    // the next start reads lockInput back: the elder's talk runs past H to the second chapter
    @Test
    public void c_aPaidGateStaysOpenAtTheNextStart() throws Exception {
        restart();
        assertTrue(canvas.lockInput);
        Emulator.newGame();
        gate();
        assertEquals(4, GameCanvas.getVar("ST"));
        assertEquals("第二章", canvas.titleLine);
        assertTrue(GameCanvas.state == 5 && GameCanvas.mode == 2);
    }

    // set-up ST=3 (the bandits beaten and reported), then OK beside the elder and through his
    // talk until the gate's page or the end of the script
    private static void gate() throws Exception {
        GameCanvas.setVar("ST", 3);
        Emulator.place(96, 120);
        Emulator.key(Emulator.FIRE);
        for (int i = 0; i < 400 && GameCanvas.state != 26 && GameCanvas.state != 28
                && !(GameCanvas.state == 5 && GameCanvas.mode == 2); i++) {
            if (GameCanvas.state == 6 || GameCanvas.state == 8) {
                Emulator.key(Emulator.FIRE);
            } else {
                Thread.sleep(50);
            }
        }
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
