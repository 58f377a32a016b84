package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays one MIDI track, looped loopCount times (-1 forever). A missing track or a device without
 * sound leaves it silent.
 */
public class GameMenu {
    Player player;

    GameMenu(String path, int loopCount) {
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream(path), "audio/midi");
            player.realize();
            player.prefetch();
            player.setLoopCount(loopCount);
        } catch (Throwable e) {
            player = null;
        }
    }

    void start() {
        try {
            player.start();
        } catch (Throwable e) {
        }
    }

    // The caller drops the object after stopping it, so the player is closed too.
    void stop() {
        close();
    }

    void close() {
        try {
            player.stop();
            player.close();
        } catch (Throwable e) {
        }
        player = null;
    }
}
