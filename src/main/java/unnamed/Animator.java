package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Weather over the map.
 */
public class Animator {
    void update() {
    }

    void draw(Graphics g) {
    }
}
