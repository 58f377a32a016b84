package unnamed;

/**
 * One row of /npc.tbd: a role that can be placed on a map. Row 0 is the player and row 35 the
 * loading-screen animation.
 */
public class RoleDef {
    int id;
    String name;
    // /action/<spriteName>.p holds the image, /action/<animName>.an its actions
    String spriteName;
    String animName;
    int gender;
    String description;
    // 0 player, 1 talkable NPC, 2 monster, 3 and 6 ground layer, 4 follower, 5 top layer
    int kind;
}
