package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animated sprite.
 */
public class FaceView {
    int x;
    int y;
    byte action;
    int frame;
    short[][][] frameData;
    Image image;
    int width;
    int height;
    int depthOffset;

    void load(String img, String anim, Object palette) {
    }

    void setAction(int a) {
    }

    void draw(Graphics g, boolean mirror) {
    }

    void draw(Graphics g, int x, int y, boolean mirror) {
    }

    void update() {
    }

    void release() {
    }
}
