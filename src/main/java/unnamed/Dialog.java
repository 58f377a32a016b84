package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A selectable list.
 */
public class Dialog {
    int x;
    int y;
    int width;
    int height;
    int selected;
    int top;
    int itemCount;
    boolean visible;
    boolean drawBackground = true;
    boolean showScrollbar = true;
    boolean showCursor;
    boolean wrap = true;
    int rowGap;
    int highlightColor;
    int bgColor;

    void show(String[] items, int visibleRows, int width, boolean flag) {
    }

    void setPosition(int x, int y) {
    }

    void setRowHeight(int h) {
    }

    void update() {
    }

    void draw(Graphics g, int x, int y) {
    }

    void drawItems(Graphics g, int x, int y, int pad, String[] right) {
    }

    void drawLines(Graphics g, int pad, String[] right) {
    }
}
