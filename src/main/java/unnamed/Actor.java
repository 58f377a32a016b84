package unnamed;

/**
 * A sprite on the map. x,y is the top-left of its collision box, frameWidth x frameHeight: the
 * size of the first frame of its first action. Walking sprites hold one action per direction, 0 up
 * 1 down 2 left 3 right; frame 0 of each is the standing pose and the frames cycle while it walks.
 * The canvas moves it; the actor keeps its pose, its own timers and its monster sense.
 */
public class Actor extends FaceView {
    String name;
    // addActor's 4th argument: the script its talk runs
    String talkScript;
    // RoleDef.kind: 0 player, 1 talkable NPC, 2 monster, 3/6 ground, 4 follower, 5 top
    int type;
    // top edge of the current frame
    int top;
    int speed = 4;
    // 0 up 1 down 2 left 3 right, -1 a fixed action played in place
    byte direction;
    byte curDir;
    // direction taken when a timed animation ends; -1 removes the actor
    int dirAfterAnim;
    int lastDir;
    int frameWidth;
    int frameHeight;
    // scripted walk: facing for stepLimit steps, then again the other way when looping
    boolean active;
    int facing;
    int step;
    int stepLimit;
    boolean looping;
    boolean passThrough;
    // timed animation: action animIndex played animLoops times
    boolean animating;
    int animLoops;
    int animIndex;
    // monster AI: 0 stand 1 wander 2 alert 3 chase 4 entrance
    int aiState;
    int stateTicks;
    int homeX;
    int homeY;
    int spawnTimer;
    int spawnDelay = 200;
    boolean idle;
    // set by a step; walkStep then shows the walk cycle
    boolean moved;
    int pause;
    boolean blocked;
    boolean mirrored;
    FaceView topSprite;
    FaceView bottomSprite;

    Actor(RoleDef template) {
        load(template.spriteName, template.animName, null);
        name = template.name;
        type = template.kind;
        if (frameData != null) {
            frameWidth = frameData[0][0][2];
            frameHeight = frameData[0][0][3];
        }
        // monsters have no extra parts of their own: empty sprites draw nothing
        if (type == 2) {
            topSprite = new FaceView();
            bottomSprite = new FaceView();
        }
        setDirection(1);
    }

    void setDirection(int d) {
        direction = (byte) d;
        curDir = (byte) d;
        // the new facing shows at once, also while the canvas does not update (talk)
        if (!animating && faces(d) && action != d) {
            setAction(d);
        }
    }

    // the sprite has a walking action for direction d
    boolean faces(int d) {
        return frameData != null && d >= 0 && d <= 3 && d < frameData.length;
    }

    void moveStep(int d) {
        switch (d) {
            case 0:
                y -= speed;
                break;
            case 1:
                y += speed;
                break;
            case 2:
                x -= speed;
                break;
            case 3:
                x += speed;
                break;
            default:
                return;
        }
        moved = true;
    }

    // the standing pose of direction d
    void idleStep(int d) {
        if (animating || !faces(d)) {
            return;
        }
        if (action != d) {
            setAction(d);
        }
        frame = 0;
        tick = 0;
    }

    // one tick of the pose: the walk cycle after a step, else standing; a fixed action plays on
    void walkStep(int d) {
        if (animating) {
            return;
        }
        if (!faces(d)) {
            update();
            return;
        }
        if (!moved) {
            idleStep(d);
            return;
        }
        moved = false;
        if (action != d) {
            setAction(d);
        }
        update();
    }

    boolean intersects(int x, int y, int w, int h) {
        return GameUtil.overlaps(this.x, this.y, frameWidth, frameHeight, x, y, w, h);
    }

    void updateBounds() {
        short[] f = current();
        if (f == null) {
            width = frameWidth;
            height = frameHeight;
            top = y;
            return;
        }
        width = f[2];
        height = f[3];
        top = y - f[5];
    }

    // back to a standing actor facing down
    void reset() {
        active = false;
        looping = false;
        step = 0;
        stepLimit = 0;
        animating = false;
        animLoops = 0;
        aiState = 0;
        stateTicks = 0;
        idle = false;
        moved = false;
        blocked = false;
        pause = 0;
        setDirection(1);
    }

    // plays action a in place until the actor is turned again
    void setAnimation(int a) {
        setAction(a);
        direction = -1;
    }

    void playAnimation(int anim, int loops, int dirAfter) {
        animIndex = anim;
        setAction(anim);
        animLoops = loops;
        dirAfterAnim = dirAfter;
        animating = true;
    }

    // addActor's 3rd argument from 4 up: that action, shown in place
    void setFixedAction(int a) {
        setAction(a);
    }

    // one tick of the timed animation; true when a round of it has just ended
    boolean timerDone() {
        short[] f = current();
        if (f == null) {
            return true;
        }
        tick++;
        if (tick < f[6]) {
            return false;
        }
        tick = 0;
        frame++;
        if (frame < frameData[action].length) {
            return false;
        }
        frame = 0;
        return true;
    }

    // a is ahead of the way it faces
    boolean canSee(Actor a) {
        switch (direction) {
            case 0:
                return a.y < y;
            case 1:
                return a.y > y;
            case 2:
                return a.x < x;
            case 3:
                return a.x > x;
            default:
                return false;
        }
    }

    // a is within 80 px each way
    boolean isNear(Actor a) {
        return Math.abs(a.x - x) < 80 && Math.abs(a.y - y) < 80;
    }

    // strayed 96 px from home: time to turn back
    boolean strayedFromHome() {
        return Math.abs(x - homeX) + Math.abs(y - homeY) > 96;
    }

    // the direction that heads most toward x,y
    int dirTo(int x, int y) {
        int dx = x - this.x;
        int dy = y - this.y;
        if (Math.abs(dx) > Math.abs(dy)) {
            return dx < 0 ? 2 : 3;
        }
        return dy < 0 ? 0 : 1;
    }

    // the opposite direction: a patrol walks back, a blocked monster turns round
    int oppositeDir(int d) {
        switch (d) {
            case 0:
                return 1;
            case 1:
                return 0;
            case 2:
                return 3;
            default:
                return 2;
        }
    }

    // frames are cut from the sheet when drawn, so there is nothing to prepare
    void drawMirrored(int f) {
    }

    void drawNormal(int f) {
    }
}
