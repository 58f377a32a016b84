package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Jobs 1 and 2: the MIDlet started at 240x320 shows the logo, then the music prompt, answered with
 * the left soft key (music on).
 */
public class MusicPromptTest {
    @Test
    public void logoThenPromptThenTitleWithMusicOn() throws Exception {
        GameCanvas canvas = Emulator.start();
        assertEquals(240, canvas.getWidth());
        assertEquals(320, canvas.getHeight());
        // the logo screen is white around the centred logo
        assertTrue("logo", Emulator.waitState(0, 2000));
        Image logo = Emulator.screen();
        if (GameCanvas.state == 0) {
            assertEquals(0xFFFFFF, pixel(logo, 2, 2));
        }
        assertTrue("music prompt", Emulator.waitState(1, 3000));
        assertEquals("prompt is black", 0x000000, pixel(Emulator.screen(), 2, 2));

        Emulator.key(Emulator.LSK);
        assertTrue("title", Emulator.waitState(2, 3000));
        assertTrue("music on", canvas.musicOn);
        assertNotNull("the title track plays", canvas.musicPlayer);
        assertEquals(0, canvas.menuCursor);
    }

    private static int pixel(Image img, int x, int y) {
        int[] p = new int[1];
        img.getRGB(p, 0, 1, x, y, 1, 1);
        return p[0] & 0xFFFFFF;
    }
}
