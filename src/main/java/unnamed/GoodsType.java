package unnamed;

/**
 * One row of /skill.tbd: a skill.
 */
public class GoodsType {
    /**
     * Rank labels shown under a skill's name in its detail view, picked by rank.
     */
    static String[] rankNames = {"初级技能", "中级技能", "高级技能", "绝技"};

    int id;
    String name;
    int mpCost;
    // 0 hits one target, anything else the whole side
    int isGroup;
    int flatAmount;
    // 0 physical damage, 1 spell damage, 2 heal, 3 and 4 no effect
    int kind;
    // percent of the user's attack (kind 0) or magic attack (kinds 1 and 2)
    int percentAmount;
    String icon;
    String description;
    String effect;
    String target;
    // skill experience needed before it upgrades into nextSkillId (-1: it does not upgrade)
    int maxExp;
    int nextSkillId;
    int rank;
}
