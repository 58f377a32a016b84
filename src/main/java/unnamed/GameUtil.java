package unnamed;

import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static helpers: images and the resource cache, splitting, random numbers, and the frames, boxes,
 * outlined text and digit strips the screens draw.
 */
public class GameUtil {
    /**
     * Images by path, and sprite data by "/action/<name>.p" and "/action/<name>.an".
     */
    static Hashtable cache = new Hashtable();

    static int ticks;

    static Random rnd = new Random();

    static void tick() {
        ticks++;
    }

    static void flush() {
        System.gc();
    }

    static void clearCache() {
        cache.clear();
        System.gc();
    }

    static void clearScreen() {
        System.gc();
    }

    static void endScript() {
        System.gc();
    }

    /**
     * name has no folder or extension: "kuang_4" is /kuang_4.png. kind and palette select
     * nothing. The result is cached and never null.
     */
    static Image loadImage(String name, int kind, Object palette) {
        String path = "/" + name + ".png";
        Image img = (Image) cache.get(path);
        if (img == null) {
            img = loadImageFile(path);
            cache.put(path, img);
        }
        return img;
    }

    // A missing image gives an 8x8 blank one, since callers measure the result at once.
    static Image loadImageFile(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            return Image.createImage(8, 8);
        }
    }

    // min <= r < max
    static int random(int min, int max) {
        if (max <= min) {
            return min;
        }
        return min + rnd.nextInt(max - min);
    }

    /**
     * "1,2,3" gives {"1", "2", "3"}; a trailing separator adds no empty piece.
     */
    static String[] split(String s, char sep) {
        Vector parts = new Vector();
        int start = 0;
        for (int i = 0; i <= s.length(); i++) {
            if (i == s.length() || s.charAt(i) == sep) {
                if (i > start || i < s.length()) {
                    parts.addElement(s.substring(start, i));
                }
                start = i + 1;
            }
        }
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    // transform is a Sprite transform: 0 none, 2 mirrored
    static void drawImage(Graphics g, Image img, int x, int y, int transform) {
        drawRegion(g, img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y);
    }

    /**
     * The region is cut to the image first, so a small placeholder image never throws.
     */
    static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int transform, int x, int y) {
        if (img == null) {
            return;
        }
        w = Math.min(w, img.getWidth() - sx);
        h = Math.min(h, img.getHeight() - sy);
        if (w <= 0 || h <= 0 || sx < 0 || sy < 0) {
            return;
        }
        g.drawRegion(img, sx, sy, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * A box filled with fill, its corners cut from the cw x ch tile at the top left of frame:
     * mirrored for the right corners and flipped for the bottom ones.
     */
    static void drawFramed(Graphics g, Image frame, int cw, int ch, int fill, int x, int y, int w, int h) {
        g.setColor(fill);
        g.fillRect(x, y, w, h);
        drawRegion(g, frame, 0, 0, cw, ch, 0, x, y);
        drawRegion(g, frame, 0, 0, cw, ch, 2, x + w - cw, y);
        drawRegion(g, frame, 0, 0, cw, ch, 1, x, y + h - ch);
        drawRegion(g, frame, 0, 0, cw, ch, 3, x + w - cw, y + h - ch);
    }

    // rounded marks the small label boxes
    static void drawBox(Graphics g, int x, int y, int w, int h, int fill, int border, boolean rounded) {
        g.setColor(fill);
        if (rounded) {
            g.fillRoundRect(x, y, w, h, 4, 4);
            g.setColor(border);
            g.drawRoundRect(x, y, w, h, 4, 4);
        } else {
            g.fillRect(x, y, w, h);
            g.setColor(border);
            g.drawRect(x, y, w, h);
        }
    }

    static void drawText(Graphics g, String s, int x, int y, int color, int outline) {
        g.setColor(outline);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                g.drawString(s, x + dx, y + dy, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setColor(color);
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws value with the digits 0-9 of strip, each cw wide, gap apart.
     */
    static void drawNumber(Graphics g, Image strip, int cw, int gap, int value, int x, int y) {
        String s = String.valueOf(value);
        for (int i = 0; i < s.length(); i++) {
            int d = s.charAt(i) == '-' ? 10 : s.charAt(i) - '0';
            drawRegion(g, strip, d * cw, 0, cw, strip.getHeight(), 0, x + i * (cw + gap), y);
        }
    }

    /**
     * Draws "value/max" with a strip of eleven cells, 0-9 and '/', each advance apart.
     */
    static void drawBar(Graphics g, Image strip, int advance, int value, int max, int x, int y) {
        String s = value + "/" + max;
        int cw = strip.getWidth() / 11;
        for (int i = 0; i < s.length(); i++) {
            int d = s.charAt(i) == '/' ? 10 : s.charAt(i) - '0';
            if (d >= 0 && d <= 10) {
                drawRegion(g, strip, d * cw, 0, cw, strip.getHeight(), 0, x + i * advance, y);
            }
        }
    }
}
