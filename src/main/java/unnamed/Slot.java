package unnamed;

/**
 * One entry of the bag, the party, the accepted quests or the kill counters.
 */
public class Slot {
    int id;
    // stack size in the bag; on an accepted quest 1 marks the main quest
    int count;
    // kill counters of a kind 2 quest, one per required enemy
    int[] counts;
}
