package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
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

    /** The screen as the game paints it now. */
    static Image screen() {
        Image img = Image.createImage(240, 320);
        display.paint(img.getGraphics());
        return img;
    }
}
