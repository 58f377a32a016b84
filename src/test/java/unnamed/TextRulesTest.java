/*
 * Tests the text and list building blocks directly rather than through a screen: DialogBox
 * wrapping, markup width, scroll clamping and typewriter paging, Dialog selection, and
 * BattleView's font. idle starts the MIDlet once for the class and parks it in a state that reads
 * no keys. List tests feed keys through ActionManager in a fixed order: press, update, the list's
 * update, then release and refresh. Pixel checks go through has, which allows for smoothed edges.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the system screens rest on: DialogBox wrapping, markup, scroll clamp and typewriter
 * paging, the Dialog cursor, and the BattleView font.
 */
public class TextRulesTest {
    /**
     * Twenty characters, so at cw * 5 they wrap into four lines of five.
     */
    static final String CJK = "一二三四五六七八九十甲乙丙丁戊己庚辛壬癸";

    @BeforeClass
    public static void idle() throws Exception {
        Emulator.start();
        // State 24 reads no keys, so the presses below reach only the list under test.
        GameCanvas.state = 24;
    }

    @Test
    public void wrapsByCharacterWordAndLineBreak() {
        DialogBox box = new DialogBox();
        int cw = GameCanvas.smallFont.charWidth('一');
        String[] lines = box.wrapText(CJK, cw * 5);
        assertArrayEquals(new String[] {"一二三四五", "六七八九十", "甲乙丙丁戊", "己庚辛壬癸"}, lines);
        // wrapText keeps the source string and stores the same array it returns.
        assertSame(CJK, box.wrappedText);
        assertSame(lines, box.lines);
        // a word moves whole, and the space at the break is dropped
        assertArrayEquals(new String[] {"aaa bbb", "ccc"},
                box.wrapText("aaa bbb ccc", GameCanvas.smallFont.stringWidth("aaa bbb")));
        // A leading newline yields an empty first line.
        assertArrayEquals(new String[] {"", "ab", "cd"}, box.wrapText("\nab\ncd", 200));
        // width 0: the box width
        box.setColorsAndSize(0, 0, 0, cw * 7, 15);
        // With the box cw * 7 wide, twenty characters split as 7, 7 and 6: three lines.
        assertEquals(3, box.wrapText(CJK, 0).length);
    }

    @Test
    public void markupHasNoWidthAndColourRunsOn() {
        DialogBox box = new DialogBox();
        int abc = GameCanvas.smallFont.stringWidth("abc");
        // Both the colour tag and the caret are skipped when measuring, so each string measures as
        // "abc".
        assertEquals(abc, box.textWidth("<FF0000>ab^c"));
        assertEquals(abc, box.textWidth("a<00aeff>b^c"));
        int cw = GameCanvas.smallFont.charWidth('一');
        String[] lines = box.wrapText("<00aeff>" + CJK, cw * 5);
        assertEquals("tags take no room", 4, lines.length);
        // The opening tag is repeated at the head of the continued line, so its colour carries on.
        assertEquals("<00aeff>六七八九十", lines[1]);
        lines = box.wrapText("<00AEFF>一二三四五六^七八九十甲乙", cw * 5);
        // The caret takes no room, so the second line holds five characters plus the caret, led by
        // the repeated tag.
        assertEquals("<00AEFF>六^七八九十", lines[1]);
        assertEquals("甲乙", lines[2]);

        Image img = Image.createImage(100, 20);
        // The picture must hold all three colours: the two tag colours and 0x0000FF, passed in as
        // an argument.
        DialogBox.drawMarked(img.getGraphics(), "<FF0000>一^二<00ff00>三", 0, 0, 0, 0x0000FF, 0);
        assertTrue(has(img, 0xFF0000) && has(img, 0x0000FF) && has(img, 0x00FF00));
    }

    @Test
    public void drawKeepsScrollInRangeAndAdvancesIt() {
        DialogBox box = new DialogBox();
        box.setColorsAndHeight(0, 0, 0, 30);
        box.wrapText("1\n2\n3\n4\n5\n6\n7\n8", 100);
        // scrollY's upper limit: ten times how far the eight lines overflow the 30-pixel box.
        int max = (box.getTextHeight() - 30) * 10;
        Graphics g = Image.createImage(100, 100).getGraphics();
        box.draw(g, 0, 0);
        // One draw starting from 0 advances scrollY by exactly scrollSpeed.
        assertEquals(box.scrollSpeed, box.scrollY);
        box.scrollY = 99999;
        box.draw(g, 0, 0);
        // Out-of-range values are pulled back by the next draw, at either end.
        assertEquals(max, box.scrollY);
        box.scrollY = -99;
        box.draw(g, 0, 0);
        assertEquals(0, box.scrollY);
        // a text that fits never scrolls
        box.wrapText("1", 100);
        box.draw(g, 0, 0);
        assertEquals(0, box.scrollY);
    }

    @Test
    public void typewriterTypesAPageThenWaits() {
        DialogBox box = new DialogBox();
        box.setStyle(1, 0x472C23, 0xD69351, 3);
        // The first two lines hold five typed characters: 一二三 (the tag and caret are skipped) and
        // 四五.
        box.wrapText("<ff0000>一二^三\n四五\n六", 200);
        box.waitFlag = 1;
        Graphics g = Image.createImage(240, 70).getGraphics();
        // one character every second frame, markup not typed: 3 + 2 characters
        int frames = typePage(box, g, 0);
        assertEquals(10, frames);
        // Both lines of the first page are done; waitFlag leaving 1 ended the loop.
        assertEquals(2, box.currentLine);
        // the next page, as the talk box turns it
        box.waitFlag = 1;
        box.charIndex = 0;
        box.frame = 0;
        assertEquals(2, typePage(box, g, 2));
    }

    private static int typePage(DialogBox box, Graphics g, int first) {
        int n = 0;
        // The cap of 100 ends the loop even if waitFlag never leaves 1.
        while (box.waitFlag == 1 && n < 100) {
            box.paintLines(g, 0, 0, first, 2);
            n++;
        }
        return n;
    }

    @Test
    public void listMovesWithUpDownOnlyAndWrapsIfAsked() {
        Dialog list = new Dialog();
        list.show(new String[] {"a", "b", "c", "d", "e"}, 3, 100, false);
        list.setRowHeight(16);
        // Three visible rows of 16 pixels give 48.
        assertEquals(48, list.height);
        assertEquals(0, keys(list, Emulator.RIGHT));
        // UP from the top wraps to the last row, and top moves to 2 so rows 2 to 4 show.
        assertEquals(4, keys(list, Emulator.UP));
        assertEquals(2, list.top);
        assertEquals(0, keys(list, Emulator.DOWN));
        assertEquals(0, list.top);
        keys(list, Emulator.DOWN);
        keys(list, Emulator.DOWN);
        // Three DOWNs from row 0 reach row 3, scrolling top to 1.
        assertEquals(3, keys(list, Emulator.DOWN));
        assertEquals(1, list.top);
        // OK is left for the caller
        ActionManager.press(Emulator.FIRE);
        ActionManager.update();
        list.update();
        assertTrue(ActionManager.isSelectPressed());
        release(Emulator.FIRE);

        list.wrap = false;
        keys(list, Emulator.DOWN);
        // With wrap off, DOWN from the last row stays at 4.
        assertEquals(4, keys(list, Emulator.DOWN));
        list.show(new String[0], 2, 100, false);
        // An empty list leaves selected at 0.
        assertEquals(0, keys(list, Emulator.UP));
    }

    // one press of code through the key state the canvas feeds; returns the selected row
    private static int keys(Dialog list, int code) {
        ActionManager.press(code);
        ActionManager.update();
        list.update();
        // Releasing after each press makes the next call a fresh press.
        release(code);
        return list.selected;
    }

    private static void release(int code) {
        ActionManager.releaseKey(code);
        ActionManager.refreshState();
    }

    @Test
    public void fontHoldsEveryGlyphTheScreensDraw() throws Exception {
        BattleView view = new BattleView();
        view.loadData("/zz.bin");
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/zz.bin"));
        // loadData's first unsigned short in the file is the glyph height.
        assertEquals(in.readUnsignedShort(), BattleView.glyphHeight);
        String all = "菜单秘籍返回确定生命法力攻击防御术攻术防暴击速度经验装备道具任务物品：云天灵儿";
        for (int i = 0; i < all.length(); i++) {
            assertTrue(all.substring(i, i + 1), view.indexOf(all.charAt(i)) >= 0);
        }
        // anything else falls back to the system font
        assertEquals(GameCanvas.smallFont.charWidth('A'), view.labelWidth("A"));
        assertFalse(view.labelWidth("菜单") == 0);

        Image img = Image.createImage(60, 20);
        // Colours carry an alpha byte; has compares only the low 24 bits.
        view.setColors(0xFFFF0000, 0xFF0000FF);
        view.setText("菜单A");
        view.drawText(img.getGraphics(), "菜单A", 2, 2);
        assertTrue("text and outline", has(img, 0xFF0000) && has(img, 0x0000FF));
        view.release();
        img = Image.createImage(60, 20);
        view.setColor(0xFF00FF00);
        view.drawLabel(img.getGraphics(), "返回", 2, 2);
        // After release, labels still draw in both the new colour and the outline colour set
        // earlier.
        assertTrue("still draws after release", has(img, 0x00FF00) && has(img, 0x0000FF));
    }

    // true when img holds a pixel near rgb (the emulator smooths text edges)
    private static boolean has(Image img, int rgb) {
        int[] p = new int[img.getWidth() * img.getHeight()];
        img.getRGB(p, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        for (int i = 0; i < p.length; i++) {
            int d = 0;
            for (int shift = 0; shift < 24; shift += 8) {
                // Largest channel difference, e.g. pixel 0xD01010 against 0xFF0000 gives max(0x2F,
                // 0x10, 0x10) = 0x2F, which is under 0x50 and counts as a match.
                d = Math.max(d, Math.abs((p[i] >> shift & 0xFF) - (rgb >> shift & 0xFF)));
            }
            if (d < 0x50) {
                return true;
            }
        }
        return false;
    }
}
