package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A selectable list of strings with DialogBox markup, showing a page of rows from top. Rows are
 * white on the list's own dark background, or brown when the caller's light frame shows through;
 * the selected row is highlightColor, outlined, on either.
 */
public class Dialog {
    int x;
    int y;
    int width;
    int height;
    int selected;
    int top;
    int itemCount;
    // set by the canvas, never read: the lists are drawn whenever their state paints
    boolean visible;
    boolean drawBackground = true;
    boolean showScrollbar = true;
    boolean showCursor;
    // the cursor runs from the last row to the first and back
    boolean wrap = true;
    int rowGap;
    int highlightColor = 0xFFFF00;
    int bgColor = 0x10222F;

    String[] items;
    int rows;
    int rowHeight = GameCanvas.smallFont.getHeight() + 4;

    // rows is the page size; flag is true only for the party picker, which sets its colours
    // itself, and changes nothing here.
    void show(String[] items, int visibleRows, int width, boolean flag) {
        this.items = items;
        itemCount = items == null ? 0 : items.length;
        rows = visibleRows;
        this.width = width;
        selected = 0;
        top = 0;
        layout();
    }

    void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    void setRowHeight(int h) {
        rowHeight = h;
        layout();
    }

    // height is a whole page, however few items there are
    void layout() {
        height = rows > 0 ? rows * rowHeight + (rows - 1) * rowGap : 0;
    }

    // Up and down only: OK, back and left/right stay for the caller to read.
    void update() {
        boolean up = ActionManager.isUpPressed();
        boolean down = ActionManager.isDownPressed();
        if (itemCount == 0) {
            return;
        }
        if (up) {
            selected--;
            if (selected < 0) {
                selected = wrap ? itemCount - 1 : 0;
            }
        } else if (down) {
            selected++;
            if (selected >= itemCount) {
                selected = wrap ? 0 : itemCount - 1;
            }
        }
        if (selected < top) {
            top = selected;
        }
        if (selected >= top + rows) {
            top = selected - rows + 1;
        }
    }

    void draw(Graphics g, int x, int y) {
        drawItems(g, x, y, 0, null);
    }

    // Like draw, with right[i] right-aligned pad pixels in from the right edge of row i.
    void drawItems(Graphics g, int x, int y, int pad, String[] right) {
        this.x = x;
        this.y = y;
        layout();
        g.setFont(GameCanvas.smallFont);
        if (drawBackground) {
            g.setColor(bgColor);
            g.fillRect(x, y, width, height);
        }
        int textX = showCursor ? x + 10 : x + 2;
        int textY = (rowHeight - GameCanvas.smallFont.getHeight()) / 2;
        for (int r = 0; r < rows && top + r < itemCount; r++) {
            int i = top + r;
            int rowY = y + r * (rowHeight + rowGap);
            int mode = i == selected || drawBackground ? 1 : 0;
            int c = i == selected ? highlightColor : drawBackground ? 0xFFFFFF : 0x624003;
            if (i == selected && drawBackground) {
                g.setColor(highlightColor);
                g.drawRect(x, rowY, width - 1, rowHeight - 1);
            }
            if (i == selected && showCursor) {
                int cy = rowY + rowHeight / 2;
                g.setColor(0x472C23);
                g.fillTriangle(x + 1, cy - 5, x + 1, cy + 5, x + 7, cy);
                g.setColor(highlightColor);
                g.fillTriangle(x + 2, cy - 3, x + 2, cy + 3, x + 5, cy);
            }
            if (items[i] != null) {
                DialogBox.drawMarked(g, items[i], textX, rowY + textY, mode, c, 0x10222F);
            }
            if (right != null && i < right.length && right[i] != null) {
                DialogBox.drawMarked(g, right[i], x + width - pad - DialogBox.plainWidth(right[i]), rowY + textY, mode,
                        c, 0x10222F);
            }
        }
        if (showScrollbar && itemCount > rows && rows > 0) {
            g.setColor(0x10222F);
            g.fillRect(x + width - 3, y, 3, height);
            g.setColor(highlightColor);
            g.fillRect(x + width - 3, y + height * top / itemCount, 3, Math.max(2, height * rows / itemCount));
        }
    }

    // drawItems at the position set last
    void drawLines(Graphics g, int pad, String[] right) {
        drawItems(g, x, y, pad, right);
    }
}
