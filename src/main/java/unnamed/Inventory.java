package unnamed;

import java.util.Vector;

/**
 * Money and the three bag lists, each a Vector of Slot (id, count).
 */
public class Inventory {
    int money;
    // equipData ids
    Vector equipment = new Vector();
    // itemData ids of kinds 0 and 1
    Vector items = new Vector();
    // itemData ids of kind 2
    Vector taskSlots = new Vector();

    void addEquip(int id, int n) {
        add(equipment, id, n);
    }

    void removeEquip(int id, int n) {
        remove(equipment, id, n);
    }

    void addItem(int id, int n) {
        add(GameCanvas.itemData[id].kind == 2 ? taskSlots : items, id, n);
    }

    void removeItem(int id, int n) {
        if (!remove(items, id, n)) {
            remove(taskSlots, id, n);
        }
    }

    int itemCount(int id) {
        return count(items, id) + count(taskSlots, id);
    }

    int equipmentCount(int id) {
        return count(equipment, id);
    }

    /**
     * A new Vector of the equipment entries that fit slot (0 weapon .. 3 accessory).
     */
    Vector entriesOf(int slot) {
        Vector v = new Vector();
        for (int i = 0; i < equipment.size(); i++) {
            Slot s = (Slot) equipment.elementAt(i);
            if (GameCanvas.equipData[s.id].slot == slot) {
                v.addElement(s);
            }
        }
        return v;
    }

    // stacks onto the entry with the same id, or appends one
    static void add(Vector list, int id, int n) {
        for (int i = 0; i < list.size(); i++) {
            Slot s = (Slot) list.elementAt(i);
            if (s.id == id) {
                s.count += n;
                return;
            }
        }
        Slot s = new Slot();
        s.id = id;
        s.count = n;
        list.addElement(s);
    }

    // false when the id is not in the list; an entry that reaches 0 is dropped
    static boolean remove(Vector list, int id, int n) {
        for (int i = 0; i < list.size(); i++) {
            Slot s = (Slot) list.elementAt(i);
            if (s.id == id) {
                s.count -= n;
                if (s.count <= 0) {
                    list.removeElementAt(i);
                }
                return true;
            }
        }
        return false;
    }

    static int count(Vector list, int id) {
        for (int i = 0; i < list.size(); i++) {
            Slot s = (Slot) list.elementAt(i);
            if (s.id == id) {
                return s.count;
            }
        }
        return 0;
    }
}
