package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Weather over the map: rain falling across the 240x320 screen. The canvas adds the lightning
 * flashes itself.
 */
public class Animator {
    int[] dropX = new int[40];
    int[] dropY = new int[40];

    Animator() {
        for (int i = 0; i < dropX.length; i++) {
            dropX[i] = GameUtil.random(0, 260);
            dropY[i] = GameUtil.random(0, 320);
        }
    }

    // each drop falls 14 px and drifts 4 px left; one that leaves the screen starts again above it
    void update() {
        for (int i = 0; i < dropX.length; i++) {
            dropX[i] -= 4;
            dropY[i] += 14;
            if (dropY[i] > 320 || dropX[i] < -10) {
                dropX[i] = GameUtil.random(0, 260);
                dropY[i] = -GameUtil.random(10, 40);
            }
        }
    }

    void draw(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0xA8C0E8);
        for (int i = 0; i < dropX.length; i++) {
            g.drawLine(dropX[i], dropY[i], dropX[i] - 3, dropY[i] + 10);
        }
    }
}
