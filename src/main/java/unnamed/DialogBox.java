package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Wrapped multi-line text in GameCanvas.smallFont. Markup: <rrggbb> (six hex digits, either case)
 * switches to that colour and ^ goes back to the box colour; \n breaks the line. Markup takes no
 * width and is never typed, and a colour left open runs on across the following lines. A box
 * with a visible height shows a window of its lines, scrolled by scrollY.
 */
public class DialogBox {
    String[] lines;
    // The last text wrapped, kept as the same reference: callers compare theirs with != and wrap
    // again only when it is another string.
    String wrappedText;
    // Scroll position in tenths of a pixel; draw keeps it in [0, (text height - visible height) * 10].
    int scrollY;
    // Tenths of a pixel added by each draw of a box with a visible height, so a long text scrolls
    // by itself. The screens scrolled by keys take it off before drawing.
    int scrollSpeed = 5;
    int lineHeight = GameCanvas.smallFont.getHeight() + 2;
    // Typewriter state of paintLines: waitFlag is 1 while the page is being typed, currentLine is
    // the line being typed, charIndex the characters shown on it, frame counts the frames.
    int waitFlag;
    int currentLine;
    int charIndex;
    int frame;

    // 0 plain, 1 outlined in edgeColor, 2 shadowed in edgeColor
    int mode;
    int color;
    int edgeColor;
    // 0: no visible height, every line shows
    int height;
    // the width wrapText uses when given none
    int boxWidth;
    // the width of the last wrap
    int wrapWidth;

    void setColors(int mode, int color, int edgeColor) {
        setColorsAndHeight(mode, color, edgeColor, 0);
    }

    // The style setters leave the lines alone: callers set a height both before and after wrapping.
    void setColorsAndHeight(int mode, int color, int edgeColor, int height) {
        this.mode = mode;
        this.color = color;
        this.edgeColor = edgeColor;
        this.height = height;
        scrollY = 0;
    }

    // gap is the space between lines (2 until set)
    void setStyle(int mode, int color, int edgeColor, int gap) {
        setColorsAndHeight(mode, color, edgeColor, 0);
        lineHeight = GameCanvas.smallFont.getHeight() + gap;
    }

    void setColorsAndSize(int mode, int color, int edgeColor, int width, int height) {
        setColorsAndHeight(mode, color, edgeColor, height);
        boxWidth = width;
    }

    /**
     * Breaks text into lines no wider than width pixels (width <= 0: the box width). A run of
     * Latin letters and digits moves to the next line whole when it fits there; any other
     * character may end a line, and a space at a break is dropped. Each line after the first
     * starts with the colour tag still open.
     */
    String[] wrapText(String text, int width) {
        wrappedText = text;
        if (text == null) {
            text = "";
        }
        if (width <= 0) {
            width = boxWidth;
        }
        wrapWidth = width;
        Font font = GameCanvas.smallFont;
        Vector result = new Vector();
        StringBuffer line = new StringBuffer();
        int lineW = 0;
        String open = null;
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            int tag = markupLength(text, i);
            if (tag > 0) {
                open = tag == 8 ? text.substring(i, i + 8) : null;
                line.append(text.substring(i, i + tag));
                i += tag;
                continue;
            }
            if (c == '\n') {
                result.addElement(line.toString());
                line = new StringBuffer(open == null ? "" : open);
                lineW = 0;
                i++;
                continue;
            }
            int end = i + 1;
            if (isWordChar(c)) {
                while (end < text.length() && isWordChar(text.charAt(end))) {
                    end++;
                }
            }
            int w = font.substringWidth(text, i, end - i);
            // a word longer than a whole line goes a character at a time
            if (w > width && end > i + 1) {
                end = i + 1;
                w = font.charWidth(c);
            }
            if (lineW > 0 && lineW + w > width) {
                result.addElement(line.toString());
                line = new StringBuffer(open == null ? "" : open);
                lineW = 0;
                if (c == ' ') {
                    i++;
                    continue;
                }
            }
            line.append(text.substring(i, end));
            lineW += w;
            i = end;
        }
        result.addElement(line.toString());
        lines = new String[result.size()];
        result.copyInto(lines);
        return lines;
    }

    int getTextHeight() {
        return lines == null ? 0 : lines.length * lineHeight;
    }

    // Width of s without its markup. A text with a line break takes at least the wrap width, so
    // the callers lay it out as a block rather than as one line.
    int textWidth(String s) {
        int w = plainWidth(s);
        if (s.indexOf('\n') >= 0 && w < wrapWidth) {
            w = wrapWidth;
        }
        return w;
    }

    // Leaves its clip set when the box has a visible height; callers reset the clip.
    void draw(Graphics g, int x, int y) {
        if (lines == null) {
            return;
        }
        g.setFont(GameCanvas.smallFont);
        int top = 0;
        if (height > 0) {
            scrollY += scrollSpeed;
            if (scrollY > (getTextHeight() - height) * 10) {
                scrollY = (getTextHeight() - height) * 10;
            }
            if (scrollY < 0) {
                scrollY = 0;
            }
            top = scrollY / 10;
            g.clipRect(x - 1, y, wrapWidth + 2, height);
        }
        for (int i = 0; i < lines.length; i++) {
            int ly = y + i * lineHeight - top;
            if (height > 0 && (ly + lineHeight <= y || ly >= y + height)) {
                continue;
            }
            drawMarked(g, lines[i], x, ly, mode, color, edgeColor);
        }
    }

    /**
     * Types lines first .. first + count - 1: the lines before currentLine whole, currentLine up to
     * charIndex characters, nothing after it. One character appears every second frame; at the end
     * of a line typing moves to the next, and once the page is typed waitFlag drops to 0, so the
     * next OK turns the page.
     */
    void paintLines(Graphics g, int x, int y, int first, int count) {
        if (lines == null) {
            return;
        }
        g.setFont(GameCanvas.smallFont);
        int last = Math.min(first + count, lines.length);
        for (int i = first; i < last && i <= currentLine; i++) {
            String s = lines[i];
            if (i == currentLine) {
                s = typed(s, charIndex);
            }
            drawMarked(g, s, x, y + (i - first) * lineHeight, mode, color, edgeColor);
        }
        if (waitFlag == 1) {
            frame++;
            if ((frame & 1) == 0) {
                charIndex++;
            }
            if (currentLine < last && charIndex >= typed(lines[currentLine], -1).length()) {
                currentLine++;
                charIndex = 0;
            }
            if (currentLine >= last) {
                waitFlag = 0;
            }
        }
    }

    // s up to n visible characters, with the markup before them; n < 0 gives its visible
    // characters only.
    static String typed(String s, int n) {
        StringBuffer sb = new StringBuffer();
        int shown = 0;
        for (int i = 0; i < s.length(); i++) {
            int tag = markupLength(s, i);
            if (tag > 0) {
                if (n >= 0) {
                    sb.append(s.substring(i, i + tag));
                }
                i += tag - 1;
            } else {
                if (n >= 0 && shown >= n) {
                    break;
                }
                sb.append(s.charAt(i));
                shown++;
            }
        }
        return sb.toString();
    }

    // 8 for a colour tag at i, 1 for ^, 0 for a character
    static int markupLength(String s, int i) {
        if (s.charAt(i) == '^') {
            return 1;
        }
        if (s.charAt(i) != '<' || i + 7 >= s.length() || s.charAt(i + 7) != '>') {
            return 0;
        }
        for (int k = i + 1; k < i + 7; k++) {
            if (Character.digit(s.charAt(k), 16) < 0) {
                return 0;
            }
        }
        return 8;
    }

    static boolean isWordChar(char c) {
        return c > ' ' && c < 128 && c != '<' && c != '^';
    }

    static int plainWidth(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            int tag = markupLength(s, i);
            if (tag > 0) {
                i += tag - 1;
            } else if (s.charAt(i) != '\n') {
                sb.append(s.charAt(i));
            }
        }
        return GameCanvas.smallFont.stringWidth(sb.toString());
    }

    /**
     * Draws one line of s with its markup from (x, y) down, in mode: 0 plain, 1 outlined in
     * edgeColor, 2 shadowed in edgeColor. Colour tags change the text colour, not edgeColor.
     */
    static void drawMarked(Graphics g, String s, int x, int y, int mode, int color, int edgeColor) {
        int c = color;
        int start = 0;
        for (int i = 0; i <= s.length(); i++) {
            int tag = i < s.length() ? markupLength(s, i) : 0;
            if (i == s.length() || tag > 0) {
                if (i > start) {
                    String run = s.substring(start, i);
                    drawRun(g, run, x, y, mode, c, edgeColor);
                    x += GameCanvas.smallFont.stringWidth(run);
                }
                if (tag == 8) {
                    c = Integer.parseInt(s.substring(i + 1, i + 7), 16);
                } else if (tag == 1) {
                    c = color;
                }
                i += tag > 0 ? tag - 1 : 0;
                start = i + 1;
            }
        }
    }

    static void drawRun(Graphics g, String s, int x, int y, int mode, int color, int edgeColor) {
        if (mode == 1) {
            GameUtil.drawText(g, s, x, y, color, edgeColor);
            return;
        }
        if (mode == 2) {
            g.setColor(edgeColor);
            g.drawString(s, x + 1, y, Graphics.TOP | Graphics.LEFT);
            g.drawString(s, x, y + 1, Graphics.TOP | Graphics.LEFT);
            g.drawString(s, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(color);
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
