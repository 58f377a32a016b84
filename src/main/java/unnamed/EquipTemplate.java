package unnamed;

/**
 * One row of /item.tbd: a consumable or quest item.
 */
public class EquipTemplate {
    int id;
    String name;
    // 0 usable, 1 usable in battle only, 2 quest item
    int kind;
    // 0 one hero, 1 the whole party
    int targetType;
    int hpRestore;
    int hpRestorePercent;
    int mpRestore;
    int mpRestorePercent;
    int price;
    String description;
}
