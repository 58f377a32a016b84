package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text in a small bitmap font: outlined (setText/drawText) or with a shadow (setLabel/drawLabel),
 * both in color over edgeColor (ARGB). The font file holds only the glyphs the screens draw; any
 * other character is drawn in the system font in the same style.
 *
 * Font file, big-endian: u16 glyph height, u16 count, count x u16 char (ascending), count x u8
 * advance (= bitmap width), then per glyph advance * height bits, row-major, most significant bit
 * first, padded to a whole byte.
 */
public class BattleView {
    // glyph height, set from the font file; labels are placed by their top
    static int glyphHeight = 12;

    char[] chars;
    byte[] advances;
    byte[][] glyphs;

    int color = 0xFFFFFFFF;
    int edgeColor = 0xFF000000;

    // the last text prepared, and how: outlined or shadowed, in which colours
    String prepared;
    boolean outlined;
    int preparedColor;
    int preparedEdgeColor;
    Image image;

    // A missing or broken file leaves chars null: everything is drawn in the system font.
    void loadData(String path) {
        try {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
            int height = in.readUnsignedShort();
            int count = in.readUnsignedShort();
            char[] c = new char[count];
            byte[] a = new byte[count];
            byte[][] g = new byte[count][];
            for (int i = 0; i < count; i++) {
                c[i] = in.readChar();
            }
            in.readFully(a);
            for (int i = 0; i < count; i++) {
                g[i] = new byte[((a[i] & 0xFF) * height + 7) / 8];
                in.readFully(g[i]);
            }
            in.close();
            chars = c;
            advances = a;
            glyphs = g;
            glyphHeight = height;
        } catch (Exception e) {
            chars = null;
        }
    }

    void setColors(int color, int outline) {
        this.color = color;
        this.edgeColor = outline;
    }

    void setColor(int color) {
        this.color = color;
    }

    void setText(String s) {
        prepare(s, true);
    }

    void drawText(Graphics g, String s, int x, int y) {
        prepare(s, true);
        paint(g, s, x, y);
    }

    void setLabel(String s) {
        prepare(s, false);
    }

    void drawLabel(Graphics g, String s, int x, int y) {
        prepare(s, false);
        paint(g, s, x, y);
    }

    // the advance of s, for either kind
    int labelWidth(String s) {
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            w += advance(s.charAt(i));
        }
        return w;
    }

    // Drops the prepared image only: the screens keep drawing after a release.
    void release() {
        prepared = null;
        image = null;
    }

    int indexOf(char c) {
        if (chars == null) {
            return -1;
        }
        int lo = 0;
        int hi = chars.length - 1;
        while (lo <= hi) {
            int mid = (lo + hi) / 2;
            if (chars[mid] == c) {
                return mid;
            }
            if (chars[mid] < c) {
                lo = mid + 1;
            } else {
                hi = mid - 1;
            }
        }
        return -1;
    }

    int advance(char c) {
        int i = indexOf(c);
        return i < 0 ? GameCanvas.smallFont.charWidth(c) : advances[i] & 0xFF;
    }

    /**
     * Builds the image of s with a 1-pixel margin: the glyphs in color, around them edgeColor on the
     * eight neighbours (outlined) or one pixel down and right (shadowed). Kept until s, the kind or
     * the colours change.
     */
    void prepare(String s, boolean outline) {
        if (s.equals(prepared) && outline == outlined && color == preparedColor && edgeColor == preparedEdgeColor) {
            return;
        }
        int w = labelWidth(s) + 2;
        int h = glyphHeight + 2;
        boolean[] ink = new boolean[w * h];
        int x = 1;
        for (int k = 0; k < s.length(); k++) {
            int i = indexOf(s.charAt(k));
            if (i >= 0) {
                int aw = advances[i] & 0xFF;
                for (int b = 0; b < aw * glyphHeight; b++) {
                    if ((glyphs[i][b >> 3] & (0x80 >> (b & 7))) != 0) {
                        ink[(1 + b / aw) * w + x + b % aw] = true;
                    }
                }
            }
            x += advance(s.charAt(k));
        }
        int[] p = new int[w * h];
        for (int py = 0; py < h; py++) {
            for (int px = 0; px < w; px++) {
                if (ink[py * w + px]) {
                    p[py * w + px] = color;
                } else if (outline ? near(ink, w, h, px, py) : px > 0 && py > 0 && ink[(py - 1) * w + px - 1]) {
                    p[py * w + px] = edgeColor;
                }
            }
        }
        // an image rather than drawRGB, which the emulator draws without alpha, clip or translation
        image = Image.createRGBImage(p, w, h, true);
        prepared = s;
        outlined = outline;
        preparedColor = color;
        preparedEdgeColor = edgeColor;
    }

    static boolean near(boolean[] ink, int w, int h, int x, int y) {
        for (int dy = -1; dy <= 1; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                int nx = x + dx;
                int ny = y + dy;
                if (nx >= 0 && ny >= 0 && nx < w && ny < h && ink[ny * w + nx]) {
                    return true;
                }
            }
        }
        return false;
    }

    // the prepared image, then the characters the font lacks in the system font
    void paint(Graphics g, String s, int x, int y) {
        g.drawImage(image, x - 1, y - 1, Graphics.TOP | Graphics.LEFT);
        int cy = y + (glyphHeight - GameCanvas.smallFont.getHeight()) / 2;
        g.setFont(GameCanvas.smallFont);
        for (int k = 0; k < s.length(); k++) {
            char c = s.charAt(k);
            if (indexOf(c) < 0) {
                String one = String.valueOf(c);
                if (outlined) {
                    GameUtil.drawText(g, one, x, cy, color & 0xFFFFFF, edgeColor & 0xFFFFFF);
                } else {
                    g.setColor(edgeColor & 0xFFFFFF);
                    g.drawString(one, x + 1, cy + 1, Graphics.TOP | Graphics.LEFT);
                    g.setColor(color & 0xFFFFFF);
                    g.drawString(one, x, cy, Graphics.TOP | Graphics.LEFT);
                }
            }
            x += advance(c);
        }
    }
}
