package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 28: the paid story gate H, played through the elder's talk at ST=3 in the running MIDlet.
 * The billing stand-in answers unpaid; only these tests' own Verifier.paid = true lets a send
 * through. The tests run in name order: declined, then paid, then a start after paying.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryGateTest {
    static GameCanvas canvas;

    // unpaid: the gate's page (4 元), and BACK ends the game at the title
    @Test
    public void a_unpaidGateGoesBackToTheTitle() throws Exception {
        canvas = Emulator.village();
        gate();
        assertEquals(26, GameCanvas.state);
        assertEquals(7, canvas.curStage);
        assertTrue(Emulator.page().indexOf("费用为4元") >= 0);
        Emulator.key(Emulator.RSK);
        assertTrue(Emulator.waitState(2, 3000));
        assertEquals(3, GameCanvas.getVar("ST"));
        assertFalse(canvas.lockInput);
        assertNull("nothing written", Emulator.purchaseRecord());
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
        Emulator.assertFlags(false, false, true);
        assertTrue(Emulator.waitState(28, 5000));
        assertTrue("second page", Emulator.page().indexOf("再次点击下一步") >= 0);
        assertTrue(Emulator.page().indexOf("费用为4元") >= 0);
        Emulator.key(Emulator.RSK);
        assertTrue(Emulator.waitState(2, 3000));

        canvas = Emulator.restart();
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
        Emulator.assertFlags(true, false, false);
        assertEquals("第二章", canvas.titleLine);
        Emulator.playOn();
        assertEquals(4, GameCanvas.getVar("ST"));
        assertTrue(GameCanvas.state == 5 && GameCanvas.mode == 2);
    }

    // the next start reads lockInput back: the elder's talk runs past H to the second chapter
    @Test
    public void c_aPaidGateStaysOpenAtTheNextStart() throws Exception {
        canvas = Emulator.restart();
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
}
