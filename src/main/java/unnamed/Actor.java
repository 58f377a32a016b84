package unnamed;

/**
 * A sprite on the map.
 */
public class Actor extends FaceView {
    String name;
    String caption;
    int type;
    int top;
    int speed = 4;
    byte direction;
    byte curDir;
    int baseDir;
    int lastDir;
    int frameWidth;
    int frameHeight;
    boolean active;
    int facing;
    int step;
    int stepLimit;
    boolean looping;
    boolean passThrough;
    boolean moving;
    int moveTimer;
    int animIndex;
    int aiState;
    int stateTicks;
    int homeX;
    int homeY;
    int spawnTimer;
    int spawnDelay = 200;
    boolean idle;
    boolean moved;
    int pause;
    boolean blocked;
    boolean mirrored;
    FaceView topSprite;
    FaceView bottomSprite;

    Actor(RoleDef template) {
    }

    void setDirection(int d) {
    }

    void moveStep(int d) {
    }

    void idleStep(int d) {
    }

    void walkStep(int d) {
    }

    boolean intersects(int x, int y, int w, int h) {
        return false;
    }

    void updateBounds() {
    }

    void reset() {
    }

    void setAnimation(int a) {
    }

    void playAnimation(int anim, int loops, int dirAfter) {
    }

    void setFixedFrame(int a) {
    }

    boolean timerDone() {
        return false;
    }

    boolean canSee(Actor a) {
        return false;
    }

    boolean isNear(Actor a) {
        return false;
    }

    boolean reachedTarget() {
        return false;
    }

    int dirTo(int x, int y) {
        return 0;
    }

    int nextDir(int d) {
        return 0;
    }

    void drawMirrored(int f) {
    }

    void drawNormal(int f) {
    }
}
