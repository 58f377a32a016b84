package unnamed;

/**
 * Key state shared by the event thread and the game thread. keyPressed feeds press and update;
 * the game loop feeds releaseKey and refreshState. Each logical key is the bit 1 << keySlot: 0 up,
 * 1 down, 2 left, 3 right, 4 fire, 5 left soft key, 6 right soft key, 7 any other key. The
 * isXPressed checks read a press once and clear it; the isXHeld checks read whether the key is
 * still down.
 */
public class ActionManager {
    // Soft-key labels sit where this handset's keys act: confirm on the left, back on the right.
    static boolean leftSoftKey = true;
    static boolean rightSoftKey = false;

    static int pressed;
    static int held;
    static int released;
    static int lastCode;

    static void press(int keyCode) {
        lastCode = keyCode;
    }

    static synchronized void update() {
        int bit = 1 << keySlot(lastCode);
        held |= bit;
        pressed |= bit;
    }

    static synchronized void releaseKey(int keyCode) {
        released |= 1 << keySlot(keyCode);
    }

    // A released key is no longer held, and a press of it that no state has read is dropped.
    static synchronized void refreshState() {
        held &= ~released;
        pressed &= held;
        released = 0;
    }

    static int keySlot(int keyCode) {
        switch (keyCode) {
            case -1:
            case '2':
                return 0;
            case -2:
            case '8':
                return 1;
            case -3:
            case '4':
                return 2;
            case -4:
            case '6':
                return 3;
            case -5:
            case '5':
                return 4;
            case -6:
                return 5;
            case -7:
            case -8:
                return 6;
            default:
                return 7;
        }
    }

    // true when any key of mask was pressed; those presses are used up
    static synchronized boolean isKeyPressed(int mask, boolean consume) {
        boolean result = (pressed & mask) != 0;
        if (consume) {
            pressed &= ~mask;
        }
        return result;
    }

    static boolean isUpPressed() {
        return isKeyPressed(1, true);
    }

    static boolean isDownPressed() {
        return isKeyPressed(2, true);
    }

    static boolean isLeftPressed() {
        return isKeyPressed(4, true);
    }

    static boolean isRightPressed() {
        return isKeyPressed(8, true);
    }

    static boolean isFirePressed() {
        return isKeyPressed(16, true);
    }

    static boolean isLeftSoftKeyPressed() {
        return isKeyPressed(32, true);
    }

    static boolean isRightSoftKeyPressed() {
        return isKeyPressed(64, true);
    }

    // fire, 5 or the left soft key
    static boolean isSelectPressed() {
        return isKeyPressed(16 | 32, true);
    }

    static boolean isBackPressed() {
        return isKeyPressed(64, true);
    }

    static boolean isOtherKeyPressed() {
        return isKeyPressed(128, true);
    }

    // The menu pages switch hero and tab sideways: a list on the page reads up and down first.
    static boolean isUp() {
        return isKeyPressed(1 | 4, true);
    }

    static boolean isDown() {
        return isKeyPressed(2 | 8, true);
    }

    static boolean isUpHeld() {
        return (held & 1) != 0;
    }

    static boolean isDownHeld() {
        return (held & 2) != 0;
    }
}
