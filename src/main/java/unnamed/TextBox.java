package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The tile map.
 */
public class TextBox {
    int width;
    int height;
    short tileWidth;
    short tileHeight;
    int countdown;

    TextBox(int viewWidth, int viewHeight) {
    }

    void load(String name, boolean b) {
    }

    void scrollTo(int x, int y) {
    }

    void drawBackLayer(Graphics g, int x, int y) {
    }

    void drawFrontLayer(Graphics g, int x, int y) {
    }

    boolean isTileWalkable(int col, int row) {
        return false;
    }

    boolean isWalkableAt(int px, int py) {
        return false;
    }

    void setCell(int col, int row, boolean walkable) {
    }

    void moveView(int a, int b) {
    }
}
