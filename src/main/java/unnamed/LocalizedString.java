package unnamed;

/**
 * A map cell that runs a script when the player steps on it.
 */
public class LocalizedString {
    int x;
    int y;
    // script name, e.g. "/shop.s"
    String text;

    LocalizedString(int x, int y, String text) {
        this.x = x;
        this.y = y;
        this.text = text;
    }
}
