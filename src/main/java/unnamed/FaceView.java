package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animated sprite. /action/<name>.p is a PNG sheet; /action/<name>.an is text, one line per
 * action, its frames split by ';', each frame "sx,sy,w,h,anchorX,anchorY,ticks": the w x h region
 * at sx,sy of the sheet, drawn with its anchor on the sprite's position, shown for ticks updates.
 * Empty lines and lines starting with '#' are skipped. Both are kept in GameUtil.cache under their
 * paths, so sprites of one name share them.
 */
public class FaceView {
    int x;
    int y;
    byte action;
    int frame;
    // [action][frame] = {sx, sy, w, h, anchorX, anchorY, ticks}; null until loaded
    short[][][] frameData;
    Image image;
    // size of the current frame
    int width;
    int height;
    // bottom of the first frame below y: actors sort by y + depthOffset
    int depthOffset;
    // updates spent on the current frame
    int tick;

    void load(String img, String anim, Object palette) {
        String p = "/action/" + img + ".p";
        String an = "/action/" + anim + ".an";
        image = (Image) GameUtil.cache.get(p);
        if (image == null) {
            try {
                InputStream in = getClass().getResourceAsStream(p);
                image = Image.createImage(in);
                in.close();
                GameUtil.cache.put(p, image);
            } catch (Exception e) {
                image = null;
            }
        }
        frameData = (short[][][]) GameUtil.cache.get(an);
        if (frameData == null) {
            frameData = readActions(an);
            if (frameData != null) {
                GameUtil.cache.put(an, frameData);
            }
        }
        if (image == null) {
            frameData = null;
        }
        if (frameData != null) {
            depthOffset = frameData[0][0][3] - frameData[0][0][5];
        }
        setAction(0);
    }

    // null when the file is missing or broken
    static short[][][] readActions(String path) {
        try {
            InputStream in = FaceView.class.getResourceAsStream(path);
            StringBuffer sb = new StringBuffer();
            int c;
            while ((c = in.read()) != -1) {
                sb.append((char) c);
            }
            in.close();
            String[] lines = GameUtil.split(sb.toString(), '\n');
            int n = 0;
            short[][][] actions = new short[lines.length][][];
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i].trim();
                if (line.length() == 0 || line.charAt(0) == '#') {
                    continue;
                }
                String[] frames = GameUtil.split(line, ';');
                actions[n] = new short[frames.length][];
                for (int j = 0; j < frames.length; j++) {
                    String[] v = GameUtil.split(frames[j], ',');
                    actions[n][j] = new short[7];
                    for (int k = 0; k < 7; k++) {
                        actions[n][j][k] = (short) Integer.parseInt(v[k].trim());
                    }
                }
                n++;
            }
            short[][][] result = new short[n][][];
            System.arraycopy(actions, 0, result, 0, n);
            return n > 0 ? result : null;
        } catch (Exception e) {
            return null;
        }
    }

    // the current frame, or null when there is none to show
    short[] current() {
        if (frameData == null || action < 0 || action >= frameData.length) {
            return null;
        }
        if (frame < 0 || frame >= frameData[action].length) {
            frame = 0;
        }
        return frameData[action][frame];
    }

    void setAction(int a) {
        action = (byte) a;
        frame = 0;
        tick = 0;
        short[] f = current();
        if (f != null) {
            width = f[2];
            height = f[3];
        }
    }

    void draw(Graphics g, boolean mirror) {
        draw(g, x, y, mirror);
    }

    // the anchor of the frame goes on x,y; mirrored, the anchor is measured from the right. The
    // clip is left on the frame, as callers set their own clip before drawing on.
    void draw(Graphics g, int x, int y, boolean mirror) {
        short[] f = current();
        if (f == null) {
            return;
        }
        int dx = mirror ? x - (f[2] - f[4]) : x - f[4];
        g.setClip(dx, y - f[5], f[2], f[3]);
        GameUtil.drawRegion(g, image, f[0], f[1], f[2], f[3], mirror ? 2 : 0, dx, y - f[5]);
    }

    void update() {
        short[] f = current();
        if (f == null) {
            return;
        }
        tick++;
        if (tick >= f[6]) {
            tick = 0;
            frame = (frame + 1) % frameData[action].length;
            width = frameData[action][frame][2];
            height = frameData[action][frame][3];
        }
    }

    void release() {
        frameData = null;
        image = null;
    }
}
