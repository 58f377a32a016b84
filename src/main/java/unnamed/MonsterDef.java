package unnamed;

/**
 * One row of /fightnpc.tbd. Rows 0 to 3 are the heroes' starting stats; the enemies that script
 * command '$' names come after them.
 */
public class MonsterDef {
    int id;
    String name;
    // row of /lvup.tbd a hero grows by
    int growthId;
    String weapon;
    int exp;
    int hp;
    int mp;
    int atk;
    int def;
    int matk;
    int mdef;
    int speed;
    // heroes: the equipment types they can wear; enemies: the /getchance.tbd row of their drops
    String drop;
    String skills;
    String ai;
    int gold;
    int level;
}
