package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Outlined bitmap-font text.
 */
public class BattleView {
    static int barHeight = 12;

    void loadData(String path) {
    }

    void setColors(int color, int outline) {
    }

    void setColor(int color) {
    }

    void setText(String s) {
    }

    void drawText(Graphics g, String s, int x, int y) {
    }

    void setLabel(String s) {
    }

    void drawLabel(Graphics g, String s, int x, int y) {
    }

    int labelWidth(String s) {
        return 0;
    }

    void release() {
    }
}
