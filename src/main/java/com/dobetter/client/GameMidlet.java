package com.dobetter.client;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/**
 * The MIDlet: shows the game canvas, which runs the game on its own thread.
 */
public class GameMidlet extends MIDlet {
    public static GameMidlet instance;

    GameCanvas canvas;

    public GameMidlet() {
        instance = this;
    }

    protected void startApp() {
        // startApp runs again after a pause, so the canvas is built once.
        if (canvas == null) {
            canvas = new GameCanvas();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public static void exitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
