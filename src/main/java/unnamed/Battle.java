package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * State 15: the fight, and the timed message box of script command '.
 */
public class Battle {
    static boolean scripted;
    static int[] params = new int[2];
    static int[] enemyIds;
    static String sceneName;
    static int type;

    int speaker;
    int portrait;
    String title;
    String text;
    int duration;

    GameCanvas canvas;

    Battle(GameCanvas canvas) {
        this.canvas = canvas;
    }

    void update() {
    }

    void handleKeys() {
    }

    void draw(Graphics g) {
    }

    void setOverlay(boolean b) {
    }

    void setVisible(boolean b) {
    }

    void setActive(boolean b) {
    }

    void restore() {
    }
}
