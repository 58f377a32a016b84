package unnamed;

/**
 * One row of /lvup.tbd: what a hero gains on each level-up.
 */
public class NpcType {
    int id;
    int hpGrowth;
    int mpGrowth;
    int attackGrowth;
    int defenseGrowth;
    int magicGrowth;
    int spiritGrowth;
    int speedGrowth;
    int luckGrowth;
    int[] expSteps;
}
