package unnamed;

/**
 * One row of /mission.tbd: a quest.
 */
public class QuestDef {
    int stage;
    String name;
    // 1 collect items, 2 kill monsters
    int kind;
    String description;
    // (item or enemy id, count) pairs
    int[] requiredItems;
    int goldReward;
    int expReward;
    // (item id, count) pairs
    int[] itemRewards;
    int[] equipRewards;
}
