package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 2, 3, 6, 7, 8 and 26 on one running game: the prompt answered with the right soft key
 * (music off), the title cursor, 游戏设定, 游戏帮助, 关于我们, and pause/resume. Each test starts
 * and ends on the title.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleMenuTest {
    static GameCanvas canvas;

    static GameCanvas title() throws Exception {
        if (canvas == null) {
            canvas = Emulator.start();
            assertTrue(Emulator.waitState(1, 5000));
            Emulator.key(Emulator.RSK);
        }
        assertTrue("title", Emulator.waitState(2, 3000));
        return canvas;
    }

    // moves the title cursor to item i with DOWN presses
    private static void moveTo(int i) throws Exception {
        for (int n = 0; n < 8 && canvas.menuCursor != i; n++) {
            Emulator.key(Emulator.DOWN);
        }
        assertEquals(i, canvas.menuCursor);
    }

    @Test
    public void a_promptRightSoftKeyGivesTitleWithMusicOff() throws Exception {
        title();
        assertFalse(canvas.musicOn);
        assertNull(canvas.musicPlayer);
    }

    @Test
    public void b_cursorSkipsMoreGamesBothWays() throws Exception {
        title();
        moveTo(0);
        int[] down = {1, 3, 4, 5, 6, 0};
        for (int i = 0; i < down.length; i++) {
            Emulator.key(i % 2 == 0 ? Emulator.DOWN : Emulator.RIGHT);
            assertEquals(down[i], canvas.menuCursor);
        }
        int[] up = {6, 5, 4, 3, 1, 0};
        for (int i = 0; i < up.length; i++) {
            Emulator.key(i % 2 == 0 ? Emulator.UP : Emulator.LEFT);
            assertEquals(up[i], canvas.menuCursor);
        }
    }

    @Test
    public void c_settingsSwitchMusicOnAndOff() throws Exception {
        title();
        moveTo(3);
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.waitState(11, 1000));
        assertEquals(0, canvas.musicMenu.selected);
        // left/right belong to the caller, not the list
        Emulator.key(Emulator.RIGHT);
        assertEquals(0, canvas.musicMenu.selected);
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.waitState(2, 1000));
        assertTrue("打开音乐", canvas.musicOn);
        assertNotNull(canvas.musicPlayer);

        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.waitState(11, 1000));
        Emulator.key(Emulator.DOWN);
        assertEquals(1, canvas.musicMenu.selected);
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.waitState(2, 1000));
        assertFalse("关闭音乐", canvas.musicOn);
        assertNull(canvas.musicPlayer);

        // BACK leaves the setting alone
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.waitState(11, 1000));
        Emulator.key(Emulator.RSK);
        assertTrue(Emulator.waitState(2, 1000));
        assertFalse(canvas.musicOn);
    }

    @Test
    public void d_helpOpensScrollsAndGoesBack() throws Exception {
        title();
        moveTo(4);
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.waitState(18, 1000));
        checkScroller(GameCanvas.helpPanel);
    }

    @Test
    public void e_aboutOpensScrollsAndGoesBack() throws Exception {
        title();
        moveTo(5);
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.waitState(19, 1000));
        assertEquals("电话：", GameCanvas.aboutScroller.lines[1]);
        checkScroller(GameCanvas.aboutScroller);
    }

    /**
     * The built-in texts fit the page, so DOWN leaves them at the top; a text taller than the page
     * scrolls down while DOWN is held, stops at its end, comes back with UP, and BACK returns.
     */
    private static void checkScroller(DialogBox box) throws Exception {
        Emulator.hold(Emulator.DOWN, 500);
        assertEquals(0, box.scrollY);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 30; i++) {
            sb.append("第").append(i).append("行\n");
        }
        box.wrapText(sb.toString(), 225);
        int max = (box.getTextHeight() - (320 - GameCanvas.smallFont.getHeight() * 2)) * 10;
        Emulator.hold(Emulator.DOWN, 600);
        assertTrue("scrolled down", box.scrollY > 0 && box.scrollY < max);
        Emulator.hold(Emulator.DOWN, 3000);
        assertEquals("stops at the end", max, box.scrollY);
        Emulator.hold(Emulator.UP, 600);
        assertTrue("scrolled up", box.scrollY < max);
        Emulator.key(Emulator.RSK);
        assertTrue(Emulator.waitState(2, 1000));
    }

    @Test
    public void f_pauseShowsPausedAndBackResumes() throws Exception {
        title();
        // from the title with music on: the track stops while paused and starts again on resume
        moveTo(3);
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.waitState(11, 1000));
        // the menu keeps its last row: up to 打开音乐
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.waitState(2, 1000));
        assertTrue(canvas.musicOn);
        canvas.hideNotify();
        assertEquals(20, GameCanvas.state);
        assertNull(canvas.musicPlayer);
        canvas.hideNotify();
        Emulator.key(Emulator.RSK);
        assertTrue(Emulator.waitState(2, 1000));
        assertNotNull(canvas.musicPlayer);

        // from help: resume goes back to help, whose BACK still leads to the title
        moveTo(4);
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.waitState(18, 1000));
        canvas.hideNotify();
        assertEquals(20, GameCanvas.state);
        Emulator.key(Emulator.RSK);
        assertTrue(Emulator.waitState(18, 1000));
        Emulator.key(Emulator.RSK);
        assertTrue(Emulator.waitState(2, 1000));
    }
}
