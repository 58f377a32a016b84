package unnamed;

/**
 * A map cell that runs a script when the player steps on it.
 */
public class LocalizedString {
    int x;
    int y;
    // script name, e.g. "/shop.s"
    String script;

    LocalizedString(int x, int y, String script) {
        this.x = x;
        this.y = y;
        this.script = script;
    }
}
