package unnamed;

/**
 * A party member's stats, equipment and skills.
 */
public class Hero {
    int roleId;
    String name;
    // row of /lvup.tbd
    int growthId;
    int level;
    int exp;
    int expToNext;
    int[] expTable;
    int hp;
    int maxHp;
    int mp;
    int maxMp;
    int attack;
    int defense;
    int magicAttack;
    int magicDefense;
    int speed;
    int critical;
    // weapon, clothes, shoes, accessory, then the active set row; -1 is empty
    int[] equips = new int[5];
    int[] equipTypes;
    // learned skill ids, sorted, -1 filling the tail, with each one's experience beside it
    int[] skills = new int[8];
    int[] skillExp = new int[8];
    int skillCount;
    int weaponId;
    int armorId;
    int accessoryId;
    String equipNames;
    String portrait;
    String icon;
    String title;
}
