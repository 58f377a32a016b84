package unnamed;

/**
 * One row of /equip.tbd: a piece of equipment, or with kind 4 the bonus of a set.
 */
public class EquipData {
    /**
     * Colour tag put before an item's name, by kind (quality). Kind 0 is shown plain.
     */
    static String[] prefixes = {"", "<00ff00>", "<00aeff>", "<df06f3>", "<ffff00>"};

    /**
     * Colour of an item's name in the detail view, by kind.
     */
    static int[] nameColors = {0xffffff, 0x00ff00, 0x00aeff, 0xdf06f3, 0xffff00};

    /**
     * The line under the name in the detail view, by slot.
     */
    static String[] categoryNames = {"武器", "衣服", "鞋子", "饰品"};

    int id;
    String name;
    int price;
    int kind;
    // 0 weapon, 1 clothes, 2 shoes, 3 accessory
    int slot;
    int needLevel;
    // matched against Hero.equipTypes
    int type;
    int maxHp;
    int maxMp;
    int attack;
    int defense;
    int magicAttack;
    int magicDefense;
    int speed;
    int critical;
    // row of the set this piece belongs to, 0 for none
    int setId;
    // a set row lists its parts here as "id,id,..."
    String description;
    int[] setParts;
    String[] setPartNames;
    String setEffect;
}
