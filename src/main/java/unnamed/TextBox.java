package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The tile map. /map/<name>.map is read with DataInputStream: UTF tileset (a PNG path, its tiles
 * tileWidth x tileHeight left to right, then top to bottom), short tileWidth, tileHeight, cols,
 * rows, then cols x rows bytes each, row by row: the back layer (tile numbers), the front layer
 * (-1 none) and the walkable flags (1 walkable, 0 blocked).
 */
public class TextBox {
    // map size in pixels
    int width;
    int height;
    short tileWidth;
    short tileHeight;
    // ticks of view shake left
    int shakeTicks;
    int viewWidth;
    int viewHeight;
    int cols;
    int rows;
    byte[] back;
    byte[] front;
    boolean[] walkable;
    Image tiles;
    // top-left of the view on the map
    int viewX;
    int viewY;
    int shakeOffset;

    TextBox(int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    // b is always true; a new map replaces the whole of the old one
    void load(String name, boolean b) {
        DataInputStream in = null;
        try {
            in = new DataInputStream(getClass().getResourceAsStream("/map/" + name + ".map"));
            String tileset = in.readUTF();
            tileWidth = in.readShort();
            tileHeight = in.readShort();
            cols = in.readShort();
            rows = in.readShort();
            back = new byte[cols * rows];
            front = new byte[cols * rows];
            walkable = new boolean[cols * rows];
            in.readFully(back);
            in.readFully(front);
            for (int i = 0; i < walkable.length; i++) {
                walkable[i] = in.readByte() != 0;
            }
            tiles = GameUtil.loadImageFile(tileset);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (Exception e) {
            }
        }
        width = cols * tileWidth;
        height = rows * tileHeight;
        shakeTicks = 0;
    }

    // called each tick with the camera; a shake runs down here
    void scrollTo(int x, int y) {
        viewX = x;
        viewY = y;
        if (shakeTicks > 0) {
            shakeTicks--;
        }
    }

    void drawBackLayer(Graphics g, int x, int y) {
        drawLayer(g, back, x, y);
    }

    void drawFrontLayer(Graphics g, int x, int y) {
        drawLayer(g, front, x, y);
    }

    // the tiles in view, shifted side to side while a shake lasts
    void drawLayer(Graphics g, byte[] layer, int x, int y) {
        if (layer == null || tiles == null) {
            return;
        }
        g.setClip(x, y, viewWidth, viewHeight);
        if (shakeTicks > 0) {
            x += shakeTicks % 2 == 0 ? shakeOffset : -shakeOffset;
        }
        int perRow = tiles.getWidth() / tileWidth;
        int c0 = Math.max(0, viewX / tileWidth);
        int r0 = Math.max(0, viewY / tileHeight);
        int c1 = Math.min(cols - 1, (viewX + viewWidth) / tileWidth);
        int r1 = Math.min(rows - 1, (viewY + viewHeight) / tileHeight);
        for (int r = r0; r <= r1; r++) {
            for (int c = c0; c <= c1; c++) {
                int t = layer[r * cols + c];
                if (t < 0) {
                    continue;
                }
                GameUtil.drawRegion(g, tiles, t % perRow * tileWidth, t / perRow * tileHeight, tileWidth, tileHeight,
                        0, x + c * tileWidth - viewX, y + r * tileHeight - viewY);
            }
        }
    }

    // false off the map
    boolean isTileWalkable(int col, int row) {
        if (col < 0 || row < 0 || col >= cols || row >= rows) {
            return false;
        }
        return walkable[row * cols + col];
    }

    boolean isWalkableAt(int px, int py) {
        if (px < 0 || py < 0) {
            return false;
        }
        return isTileWalkable(px / tileWidth, py / tileHeight);
    }

    // opens or shuts a tile (a door, a gate)
    void setCell(int col, int row, boolean walkable) {
        if (col >= 0 && row >= 0 && col < cols && row < rows) {
            this.walkable[row * cols + col] = walkable;
        }
    }

    // shakes the view offset px side to side for the given number of ticks
    void startShake(int offset, int ticks) {
        shakeOffset = offset;
        shakeTicks = ticks;
    }
}
