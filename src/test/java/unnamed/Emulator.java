package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import com.dobetter.client.GameMidlet;

/**
 * Starts the game's MIDlet once per test JVM in headless MicroEmulator at 240x320, and drives it
 * the way a player does: keys in, screens and state out.
 */
public class Emulator {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;

    static GameCanvas canvas;
    static DisplayAccess display;

    static GameCanvas start() throws Exception {
        if (canvas == null) {
            Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system",
                    "com.dobetter.client.GameMidlet"});
            for (int i = 0; i < 200 && (GameMidlet.instance == null
                    || !(Display.getDisplay(GameMidlet.instance).getCurrent() instanceof GameCanvas)); i++) {
                Thread.sleep(50);
            }
            canvas = (GameCanvas) Display.getDisplay(GameMidlet.instance).getCurrent();
            display = MIDletBridge.getMIDletAccess(GameMidlet.instance).getDisplayAccess();
        }
        return canvas;
    }

    /** Presses and releases a key, holding it long enough for the game loop to see it. */
    static void key(int code) throws Exception {
        display.keyPressed(code);
        Thread.sleep(120);
        display.keyReleased(code);
        Thread.sleep(120);
    }

    /** Holds a key down for ms milliseconds. */
    static void hold(int code, int ms) throws Exception {
        display.keyPressed(code);
        Thread.sleep(ms);
        display.keyReleased(code);
        Thread.sleep(120);
    }

    /** Waits up to ms for the game to be in state s; true when it got there. */
    static boolean waitState(int s, int ms) throws Exception {
        for (int i = 0; i < ms / 20; i++) {
            if (GameCanvas.state == s) {
                return true;
            }
            Thread.sleep(20);
        }
        return GameCanvas.state == s;
    }

    /** From the music prompt (music off): 开始游戏, and the opening played until the player is free. */
    static GameCanvas newGame() throws Exception {
        start();
        waitState(1, 5000);
        key(RSK);
        waitState(2, 5000);
        key(FIRE);
        playOn();
        return canvas;
    }

    /** The game of this JVM, started with newGame on first use; the player is free to walk. */
    static GameCanvas village() throws Exception {
        if (canvas == null) {
            newGame();
        }
        if (GameCanvas.state != 5 || GameCanvas.mode != 2) {
            throw new IllegalStateException("not on the map: state " + GameCanvas.state);
        }
        return canvas;
    }

    /**
     * OK through talks and messages, BACK past title cards, until the script asks a choice (state
     * 12) or the player is free (state 5, mode 2).
     */
    static void playOn() throws Exception {
        for (int i = 0; i < 400 && GameCanvas.state != 12 && !(GameCanvas.state == 5 && GameCanvas.mode == 2); i++) {
            if (GameCanvas.state == 6 || GameCanvas.state == 8) {
                key(FIRE);
            } else if (GameCanvas.state == 7) {
                key(RSK);
            } else {
                Thread.sleep(50);
            }
        }
    }

    /** Set-up only: puts the player on a spot, no key held. */
    static void place(int x, int y) throws Exception {
        canvas.player.x = x;
        canvas.player.y = y;
        Thread.sleep(150);
    }

    /** The screen as the game paints it now. */
    static Image screen() {
        Image img = Image.createImage(240, 320);
        display.paint(img.getGraphics());
        return img;
    }

    /**
     * The handset closes the game and starts it again; the record stores stay. The JVM keeps the
     * classes, so the quit flag the loop ended on is put back first.
     */
    static GameCanvas restart() throws Exception {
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
        display = MIDletBridge.getMIDletAccess(GameMidlet.instance).getDisplayAccess();
        return canvas;
    }

    /** The text of the purchase confirm page. */
    static String page() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < GameCanvas.paymentScroller.lines.length; i++) {
            sb.append(GameCanvas.paymentScroller.lines[i]);
        }
        return sb.toString();
    }

    /** Record 1 of the purchase store, read as the canvas reads it: lockInput, canSkip, canSkipLast. */
    static boolean[] purchaseRecord() throws Exception {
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

    static void assertFlags(boolean lockInput, boolean canSkip, boolean canSkipLast) throws Exception {
        boolean[] r = purchaseRecord();
        assertEquals(lockInput, r[0]);
        assertEquals(canSkip, r[1]);
        assertEquals(canSkipLast, r[2]);
    }
}
