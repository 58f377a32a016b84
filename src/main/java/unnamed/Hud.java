package unnamed;

/**
 * Built when the title opens; nothing is drawn through it.
 */
public class Hud {
}
