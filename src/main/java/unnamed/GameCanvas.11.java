package unnamed;

import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;
import javax.microedition.lcdui.Image;

// Hero leveling, skill experience, quest rewards, item and equipment grants,
// skill description text, and camera and party placement.
public class GameCanvas extends FullCanvas implements Runnable {
    public static RoleDef[] actorTemplates;
    public static MonsterDef[] fightNpcs;
    public static NpcType[] effects;
    public static GoodsType[] goodsTypes;
    public static EquipDef[] itemTemplates;
    public static EquipTemplate[] equipTemplates;
    public static QuestDef[] missions;
    public static EffectType[] effectTypes;
    public static byte pendingState = 0;
    public static byte lastState = 0;
    Image[] buttonImages;
    int pendingCount;
    public DialogBox dialog;
    int animTick = 0;
    Image coverImage;
    public static Image frameImage;
    static Vector pendingActors = new Vector<>();
    /**
     * Accepted quests in display order. Front insertions come first.
     */
    static Vector acceptedTasks = new Vector<>();
    /**
     * Per-quest item counters, for kind 2 quests only.
     */
    static Vector groupList = new Vector<>();
    int moveDx;
    int moveDy;
    int layer;
    Actor player;
    Vector followers = new Vector<>();
    /**
     * Eleven trail rows, each holding x, y and direction. updateFollowers reads rows 5 and 10.
     */
    int[][] partyPositions = new int[11][3];
    Hero[] heroes;
    static Vector party = new Vector<>();
    /**
     * The level cap used by raiseSkillLevel and addSkillExp.
     */
    static int maxLevel = 50;
    static Inventory inventory;
    Actor activeUnit;
    Actor cameraActor;
    int margin;
    int fadeDelay;
    int boxWidth;
    Battle battle;
    // When set, every experience gain counts twice
    static boolean doubleExpBought = false;
    static String[] varNames;
    int[][] swordUpgradeLevels;
    int[][] robeUpgradeLevels;
    int[][] pearlUpgradeLevels;
    int[][] elixirUpgradeLevels;
    public void raiseSkillLevel(int skillType, int count, boolean announce) {
        int heroIndex = indexOfRole(skillType);
        for (int step = 0; step < count; step++) {
            heroes[heroIndex].level++;
            // Going past maxLevel undoes the increment and returns, which skips any remaining
            // steps of count. Stats grow only for levels actually gained.
            if (heroes[heroIndex].level > maxLevel) {
                heroes[heroIndex].level--;
                System.out.println("已经达到最高等级");
                return;
            }
            heroes[heroIndex].baseHp += effects[heroes[heroIndex].growthId].hpGrowth;
            // Every level-up refills hp and mp to the new maxima.
            heroes[heroIndex].hp = heroes[heroIndex].baseHp;
            heroes[heroIndex].baseMp += effects[heroes[heroIndex].growthId].mpGrowth;
            heroes[heroIndex].mp = heroes[heroIndex].baseMp;
            heroes[heroIndex].attack += effects[heroes[heroIndex].growthId].attackGrowth;
            heroes[heroIndex].defense += effects[heroes[heroIndex].growthId].defenseGrowth;
            heroes[heroIndex].magic += effects[heroes[heroIndex].growthId].magicGrowth;
            heroes[heroIndex].spirit += effects[heroes[heroIndex].growthId].spiritGrowth;
            heroes[heroIndex].speed += effects[heroes[heroIndex].growthId].speedGrowth;
            heroes[heroIndex].luck += effects[heroes[heroIndex].growthId].luckGrowth;
            // Experience is zeroed here, so any overflow must be re-added by the caller, as
            // addSkillExp does.
            heroes[heroIndex].exp = 0;
            heroes[heroIndex].expToNext = expForLevel(heroes[heroIndex].level + 1);
            // Row 0 of each table holds the level, row 1 the new equipment id
            if (skillType == 0) {
                int equipped = 0;
                for (int idx = 0; idx < swordUpgradeLevels[0].length; idx++) {
                    if (heroes[heroIndex].level == swordUpgradeLevels[0][idx]) {
                        // The swap is gated on the ST variable, but the SLJ_ID variable below is
                        // updated whenever the level matches, even when the swap is skipped.
                        if (getVar("ST") <= 15 || getVar("ST") >= 33) {
                            // The item being replaced is the id just below the new one. If the
                            // hero wears it in slot 0, it is taken off and the new one put on.
                            // Otherwise the old copy in the inventory is exchanged for the new
                            // one.
                            if (heroes[heroIndex].equipSlots[0] == swordUpgradeLevels[1][idx] - 1) {
                                unequipSlot(skillType, 0, false);
                                equipped = 1;
                            }
                            inventory.removeEquip(swordUpgradeLevels[1][idx] - 1, 1);
                            if (equipped == 1) {
                                equipItem(skillType, swordUpgradeLevels[1][idx]);
                            } else {
                                inventory.addEquip(swordUpgradeLevels[1][idx], 1);
                            }
                            showMessage("水灵剑升级了", 0, true);
                        }
                        setVar("SLJ_ID", swordUpgradeLevels[1][idx]);
                    }
                }
                int robeEquipped = 0;
                for (int idx = 0; idx < robeUpgradeLevels[0].length; idx++) {
                    if (heroes[heroIndex].level == robeUpgradeLevels[0][idx]) {
                        if (getVar("ST") >= 21) {
                            // The robe swap works like the sword swap but checks slot 1, and its
                            // ST gate differs.
                            if (heroes[heroIndex].equipSlots[1] == robeUpgradeLevels[1][idx] - 1) {
                                unequipSlot(skillType, 1, false);
                                robeEquipped = 1;
                            }
                            inventory.removeEquip(robeUpgradeLevels[1][idx] - 1, 1);
                            if (robeEquipped == 1) {
                                equipItem(skillType, robeUpgradeLevels[1][idx]);
                            } else {
                                inventory.addEquip(robeUpgradeLevels[1][idx], 1);
                            }
                            showMessage("紫授仙衣升级了", 0, true);
                        }
                        setVar("ZSXY_ID", robeUpgradeLevels[1][idx]);
                    }
                }
            } else if (skillType == 1) {
                int equipped = 0;
                for (int idx = 0; idx < pearlUpgradeLevels[0].length; idx++) {
                    if (heroes[heroIndex].level == pearlUpgradeLevels[0][idx]) {
                        if (getVar("ST") <= 15 || getVar("ST") >= 33) {
                            // The pearl swap uses slot 0, as the sword does.
                            if (heroes[heroIndex].equipSlots[0] == pearlUpgradeLevels[1][idx] - 1) {
                                unequipSlot(skillType, 0, false);
                                equipped = 1;
                            }
                            inventory.removeEquip(pearlUpgradeLevels[1][idx] - 1, 1);
                            if (equipped == 1) {
                                equipItem(skillType, pearlUpgradeLevels[1][idx]);
                            } else {
                                inventory.addEquip(pearlUpgradeLevels[1][idx], 1);
                            }
                            showMessage("练气珠升级了", 0, true);
                        }
                        setVar("LQZ_ID", pearlUpgradeLevels[1][idx]);
                    }
                }
            } else if (skillType == 2) {
                int equipped = 0;
                for (int idx = 0; idx < elixirUpgradeLevels[0].length; idx++) {
                    if (heroes[heroIndex].level == elixirUpgradeLevels[0][idx]) {
                        if (getVar("ST") >= 22) {
                            // The elixir swap uses slot 3.
                            if (heroes[heroIndex].equipSlots[3] == elixirUpgradeLevels[1][idx] - 1) {
                                unequipSlot(skillType, 3, false);
                                equipped = 1;
                            }
                            inventory.removeEquip(elixirUpgradeLevels[1][idx] - 1, 1);
                            if (equipped == 1) {
                                equipItem(skillType, elixirUpgradeLevels[1][idx]);
                            } else {
                                inventory.addEquip(elixirUpgradeLevels[1][idx], 1);
                            }
                            showMessage("狐精内丹升级了", 0, true);
                        }
                        setVar("HJND_ID", elixirUpgradeLevels[1][idx]);
                    }
                }
            }
            if (announce) {
                showMessage(new StringBuffer().append(heroes[heroIndex].name).append("升至")
                        .append(heroes[heroIndex].level).toString(), 0, true);
            }
        }
    }
    public void raiseSkillLevelTo(int skillType, int target) {
        int heroIndex = indexOfRole(skillType);
        // The count is the gap between target and the current level. A target at or below the
        // current level gives zero or a negative count, so nothing happens.
        raiseSkillLevel(heroIndex, target - heroes[heroIndex].level, false);
    }
    public void addSkillExp(int skillType, int amount) {
        int heroIndex = indexOfRole(skillType);
        // At the level cap the gain is dropped and nothing is stored. This check also ends the
        // recursion when a carried overflow reaches the cap.
        if (heroes[heroIndex].level == maxLevel) {
            System.out.println("已经达到最高等级");
            return;
        }
        if (doubleExpBought) {
            heroes[heroIndex].exp += amount;
        }
        heroes[heroIndex].exp += amount;
        if (heroes[heroIndex].exp >= heroes[heroIndex].expToNext) {
            // Experience past the threshold carries into the next level. With expToNext 100, exp
            // 90 and a gain of 30, exp reaches 120, the hero levels up, exp is reset to 0 and the
            // remaining 20 is added again by the recursive call. One level is gained per call.
            int overflow = heroes[heroIndex].exp - heroes[heroIndex].expToNext;
            raiseSkillLevel(skillType, 1, true);
            addSkillExp(skillType, overflow);
        }
    }
    public void trackSkillUse(int skillType, int goodsId) {
        // A skillId of -1 marks a skill with no upgrade, so no experience is tracked for it.
        if (goodsTypes[goodsId].skillId == -1) {
            return;
        }
        int heroIndex = indexOfRole(skillType);
        for (int step = 0; step < heroes[heroIndex].skillExp.length; step++) {
            if (heroes[heroIndex].skillIds[step] == goodsId) {
                // Each use adds 3 skill experience. A skill with maxExp 30 therefore upgrades on
                // its tenth use, when experience reaches 30 (greater than maxExp - 1).
                heroes[heroIndex].skillExp[step] += 3;
                // A fully trained skill is replaced by the skill it upgrades into
                if (heroes[heroIndex].skillExp[step] > goodsTypes[heroes[heroIndex].skillIds[step]].maxExp - 1) {
                    // The trained skill's id is kept before learnSkill runs, so forgetSkill
                    // removes that skill rather than the newly learned one.
                    int learned = heroes[heroIndex].skillIds[step];
                    learnSkill(heroIndex, goodsTypes[heroes[heroIndex].skillIds[step]].skillId, true);
                    forgetSkill(heroIndex, learned, false);
                }
            }
        }
    }
    public void acceptTask(int questIndex, boolean front) {
        InventoryEntry entry = new InventoryEntry();
        entry.id = questIndex;
        // Front insertion puts the quest at index 0 with priority 1. Other quests are appended
        // with the default priority.
        if (front) {
            entry.priority = 1;
            if (acceptedTasks.size() == 0) {
                acceptedTasks.addElement(entry);
            } else {
                acceptedTasks.insertElementAt(entry, 0);
            }
        } else {
            acceptedTasks.addElement(entry);
        }
        // Kind 2 quests also get a progress entry in groupList, with one counter per (item id,
        // count) pair. For example, 6 values give 3 counters.
        if (missions[questIndex].kind == 2) {
            InventoryEntry entry2 = new InventoryEntry();
            entry2.id = questIndex;
            entry2.counts = new int[missions[questIndex].requiredItems.length / 2];
            groupList.addElement(entry2);
        }
    }
    void grantTaskRewards(int questIndex) {
        if (missions[questIndex].goldReward != 0) {
            inventory.gold += missions[questIndex].goldReward;
            showMessage(new StringBuffer().append("得到金钱：")
                    .append(missions[questIndex].goldReward).toString(), 0, true);
        }
        if (missions[questIndex].expReward != 0) {
            showMessage(new StringBuffer().append("得到经验：")
                    .append(missions[questIndex].expReward).toString(), 0, true);
            // Quest experience goes in full to every party member, each addressed by the id in its
            // party entry.
            for (int i = 0; i < party.size(); i++) {
                addSkillExp(((InventoryEntry) party.elementAt(i)).id, missions[questIndex].expReward);
            }
        }
        if (missions[questIndex].itemRewards != null) {
            // Item rewards are (item id, count) pairs. Equipment rewards are plain ids, granted
            // one of each.
            for (int i = 0; i < missions[questIndex].itemRewards.length / 2; i++) {
                grantItem(missions[questIndex].itemRewards[i * 2], missions[questIndex].itemRewards[i * 2 + 1]);
            }
        }
        if (missions[questIndex].equipRewards != null) {
            for (int i = 0; i < missions[questIndex].equipRewards.length; i++) {
                grantEquipment(missions[questIndex].equipRewards[i], 1);
            }
        }
        // Required items are taken from the inventory for any quest kind that lists them, after
        // the rewards have been granted.
        if (missions[questIndex].requiredItems != null) {
            for (int i = 0; i < missions[questIndex].requiredItems.length / 2; i++) {
                inventory.removeItem(missions[questIndex].requiredItems[i * 2],
                        missions[questIndex].requiredItems[i * 2 + 1]);
            }
        }
        if (missions[questIndex].kind == 2) {
            for (int i = 0; i < groupList.size(); i++) {
                if (((InventoryEntry) groupList.elementAt(i)).id == questIndex) {
                    groupList.removeElementAt(i);
                }
            }
        }
        for (int i = 0; i < acceptedTasks.size(); i++) {
            if (((InventoryEntry) acceptedTasks.elementAt(i)).id == questIndex) {
                acceptedTasks.removeElementAt(i);
            }
        }
    }
    boolean checkTaskRequirements(int questIndex) {
        int varIndex = indexOfVar("ISMISSION");
        // ISMISSION is reset first and always ends equal to the return value, so scripts can read
        // the result of the last check.
        setVar(varNames[varIndex], 0);
        // A quest with no required items always counts as satisfied.
        if (missions[questIndex].requiredItems == null) {
            setVar(varNames[varIndex], 1);
            return true;
        }
        // Kind 1 quests are checked against item counts in the inventory. The required items are
        // stored as (item id, count) pairs.
        if (missions[questIndex].kind == 1) {
            for (int i = 0; i < missions[questIndex].requiredItems.length / 2; i++) {
                if (inventory.countItem(missions[questIndex].requiredItems[i * 2])
                        < missions[questIndex].requiredItems[i * 2 + 1]) {
                    setVar(varNames[varIndex], 0);
                    return false;
                }
            }
            setVar(varNames[varIndex], 1);
            return true;
        }
        // Kind 2 quests are checked against the per-quest counters kept in groupList, not against
        // the inventory.
        if (missions[questIndex].kind == 2) {
            InventoryEntry entry = new InventoryEntry();
            for (int i = 0; i < groupList.size(); i++) {
                if (((InventoryEntry) groupList.elementAt(i)).id == questIndex) {
                    entry = (InventoryEntry) groupList.elementAt(i);
                }
            }
            for (int i = 0; i < missions[questIndex].requiredItems.length / 2; i++) {
                if (entry.counts[i] < missions[questIndex].requiredItems[i * 2 + 1]) {
                    setVar(varNames[varIndex], 0);
                    return false;
                }
            }
            setVar(varNames[varIndex], 1);
            return true;
        }
        // Kinds other than 1 and 2 with required items never pass.
        return false;
    }
    void grantItem(int itemId, int count) {
        // A non-positive count removes items: grantItem(id, -2) takes two. A zero count makes a
        // removal call with 0.
        if (count > 0) {
            inventory.addItem(itemId, count);
            showMessage(new StringBuffer().append("得到道具：")
                    .append(equipTemplates[itemId].name).append("*").append(count).toString(), 0, true);
            // After an item is gained, every accepted kind 1 quest that is now complete and lists
            // this item announces completion. The announcement repeats on each later gain of such
            // an item. Each check also rewrites the ISMISSION variable.
            for (int i = 0; i < acceptedTasks.size(); i++) {
                int questIndex = ((InventoryEntry) acceptedTasks.elementAt(i)).id;
                if (missions[questIndex].requiredItems != null && missions[questIndex].kind == 1
                        && checkTaskRequirements(questIndex)) {
                    for (int j = 0; j < missions[questIndex].requiredItems.length / 2; j++) {
                        if (itemId == missions[questIndex].requiredItems[j * 2]) {
                            showMessage(new StringBuffer().append(missions[questIndex].name)
                                    .append("-任务物品已集齐").toString(), 0, true);
                        }
                    }
                }
            }
        } else {
            inventory.removeItem(itemId, -count);
        }
    }
    /**
     * A non-positive count removes equipment, as grantItem does for items.
     */
    void grantEquipment(int equipId, int count) {
        if (count > 0) {
            inventory.addEquip(equipId, count);
            // A grade above 0 prefixes the grade name. A count above 1 appends "^*" and the count.
            if (itemTemplates[equipId].grade > 0) {
                if (count == 1) {
                    showMessage(new StringBuffer().append("得到装备：")
                            .append(EquipDef.gradeNames[itemTemplates[equipId].grade])
                            .append(itemTemplates[equipId].name).toString(), 0, true);
                } else {
                    showMessage(new StringBuffer().append("得到装备：")
                            .append(EquipDef.gradeNames[itemTemplates[equipId].grade])
                            .append(itemTemplates[equipId].name).append("^*").append(count).toString(), 0, true);
                }
            } else if (count == 1) {
                showMessage(new StringBuffer().append("得到装备：")
                        .append(itemTemplates[equipId].name).toString(), 0, true);
            } else {
                showMessage(new StringBuffer().append("得到装备：")
                        .append(itemTemplates[equipId].name).append("^*")
                        .append(count).toString(), 0, true);
            }
        } else {
            inventory.removeEquip(equipId, -count);
        }
    }
    /**
     * Kinds 3 and 4 get no effect line. Kind 0 describes physical damage, kind 1 spell damage and
     * kind 2 healing. If both amounts are 0, the effect line is left out.
     */
    static String describeSkill(int roleIndex, int goodsId) {
        String s1 = new StringBuffer().append("<86f14b>").append(goodsTypes[goodsId].name).append("^").toString();
        String s2;
        if (goodsTypes[goodsId].target == 0) {
            s2 = new StringBuffer().append(s1).append("(单体)\n").toString();
        } else {
            s2 = new StringBuffer().append(s1).append("(群体)\n").toString();
        }
        // The mp cost shown is the value returned by passThrough for this role, not necessarily
        // the stored cost.
        String s3 = new StringBuffer().append(s2).append("<0cf9ff>消魔:")
                .append(passThrough(roleIndex, goodsTypes[goodsId].mpCost))
                .append("^\n").toString();
        if (goodsTypes[goodsId].kind != 4 && goodsTypes[goodsId].kind != 3) {
            if (goodsTypes[goodsId].kind == 0) {
                if (goodsTypes[goodsId].flatAmount != 0 && goodsTypes[goodsId].percentAmount != 0) {
                    s3 = new StringBuffer().append(s3).append("造成").append(goodsTypes[goodsId].flatAmount)
                            .append("点伤害附加").append(goodsTypes[goodsId].percentAmount)
                            .append("%物理攻击点伤害").toString();
                } else if (goodsTypes[goodsId].flatAmount != 0) {
                    s3 = new StringBuffer().append(s3).append("造成").append(goodsTypes[goodsId].flatAmount)
                            .append("点物理伤害").toString();
                } else if (goodsTypes[goodsId].percentAmount != 0) {
                    s3 = new StringBuffer().append(s3).append("造成").append(goodsTypes[goodsId].percentAmount)
                            .append("%物理攻击点伤害").toString();
                }
            } else if (goodsTypes[goodsId].kind == 1) {
                if (goodsTypes[goodsId].flatAmount != 0 && goodsTypes[goodsId].percentAmount != 0) {
                    s3 = new StringBuffer().append(s3).append("造成").append(goodsTypes[goodsId].flatAmount)
                            .append("点伤害附加").append(goodsTypes[goodsId].percentAmount)
                            .append("%法术攻击点伤害").toString();
                } else if (goodsTypes[goodsId].flatAmount != 0) {
                    s3 = new StringBuffer().append(s3).append("造成").append(goodsTypes[goodsId].flatAmount)
                            .append("点法术伤害").toString();
                } else if (goodsTypes[goodsId].percentAmount != 0) {
                    s3 = new StringBuffer().append(s3).append("造成").append(goodsTypes[goodsId].percentAmount)
                            .append("%法术攻击点伤害").toString();
                }
            } else if (goodsTypes[goodsId].kind == 2) {
                if (goodsTypes[goodsId].flatAmount != 0 && goodsTypes[goodsId].percentAmount != 0) {
                    s3 = new StringBuffer().append(s3).append("回复").append(goodsTypes[goodsId].flatAmount)
                            .append("点附加").append(goodsTypes[goodsId].percentAmount)
                            .append("%法术攻击点生命值").toString();
                } else if (goodsTypes[goodsId].flatAmount != 0) {
                    s3 = new StringBuffer().append(s3).append("回复").append(goodsTypes[goodsId].flatAmount)
                            .append("点生命值").toString();
                } else if (goodsTypes[goodsId].percentAmount != 0) {
                    s3 = new StringBuffer().append(s3).append("回复").append(goodsTypes[goodsId].percentAmount)
                            .append("%法术攻击点生命值").toString();
                }
            }
        }
        return new StringBuffer().append(s3).append("\n<ffff00>描述：")
                .append(goodsTypes[goodsId].description).toString();
    }
    /**
     * Builds the same text as describeSkill, but with an experience line in place of the name
     * line. The cost is always computed for role 0.
     */
    static String describeSkillProgress(int exp, int goodsId) {
        String s1 = new StringBuffer().append("<0cf9ff>消魔:").append(passThrough(0, goodsTypes[goodsId].mpCost))
                .append("^\n").toString();
        String s2 = new StringBuffer().append(s1).append("<DF06F3>经验：").append(exp).append("/")
                .append(goodsTypes[goodsId].maxExp).append("^\n").toString();
        if (goodsTypes[goodsId].kind != 4 && goodsTypes[goodsId].kind != 3) {
            if (goodsTypes[goodsId].kind == 0) {
                if (goodsTypes[goodsId].flatAmount != 0 && goodsTypes[goodsId].percentAmount != 0) {
                    s2 = new StringBuffer().append(s2).append("造成").append(goodsTypes[goodsId].flatAmount)
                            .append("点伤害附加").append(goodsTypes[goodsId].percentAmount)
                            .append("%物理攻击点伤害").toString();
                } else if (goodsTypes[goodsId].flatAmount != 0) {
                    s2 = new StringBuffer().append(s2).append("造成").append(goodsTypes[goodsId].flatAmount)
                            .append("点物理伤害").toString();
                } else if (goodsTypes[goodsId].percentAmount != 0) {
                    s2 = new StringBuffer().append(s2).append("造成").append(goodsTypes[goodsId].percentAmount)
                            .append("%物理攻击点伤害").toString();
                }
            } else if (goodsTypes[goodsId].kind == 1) {
                if (goodsTypes[goodsId].flatAmount != 0 && goodsTypes[goodsId].percentAmount != 0) {
                    s2 = new StringBuffer().append(s2).append("造成").append(goodsTypes[goodsId].flatAmount)
                            .append("点伤害附加").append(goodsTypes[goodsId].percentAmount)
                            .append("%法术攻击点伤害").toString();
                } else if (goodsTypes[goodsId].flatAmount != 0) {
                    s2 = new StringBuffer().append(s2).append("造成").append(goodsTypes[goodsId].flatAmount)
                            .append("点法术伤害").toString();
                } else if (goodsTypes[goodsId].percentAmount != 0) {
                    s2 = new StringBuffer().append(s2).append("造成").append(goodsTypes[goodsId].percentAmount)
                            .append("%法术攻击点伤害").toString();
                }
            } else if (goodsTypes[goodsId].kind == 2) {
                if (goodsTypes[goodsId].flatAmount != 0 && goodsTypes[goodsId].percentAmount != 0) {
                    s2 = new StringBuffer().append(s2).append("回复").append(goodsTypes[goodsId].flatAmount)
                            .append("点附加").append(goodsTypes[goodsId].percentAmount)
                            .append("%法术攻击点生命值").toString();
                } else if (goodsTypes[goodsId].flatAmount != 0) {
                    s2 = new StringBuffer().append(s2).append("回复").append(goodsTypes[goodsId].flatAmount)
                            .append("点生命值").toString();
                } else if (goodsTypes[goodsId].percentAmount != 0) {
                    s2 = new StringBuffer().append(s2).append("回复").append(goodsTypes[goodsId].percentAmount)
                            .append("%法术攻击点生命值").toString();
                }
            }
        }
        return new StringBuffer().append(s2).append("\n<ffff00>描述：")
                .append(goodsTypes[goodsId].description).toString();
    }
    public void showDialog(int type, int speaker, int portrait, String title, String text, int duration) {
        battle.type = type;
        battle.speaker = speaker;
        battle.portrait = portrait;
        battle.title = title;
        battle.text = text;
        battle.duration = duration;
        // State 15 and mode 1 are set before the box is shown.
        setState((byte) 15);
        setMode(1);
        battle.setVisible(true);
    }
    /**
     * The move deltas are the negated target offsets. When copyPosition is set, the camera actor
     * starts from the player's position before it becomes the active unit.
     */
    void setCameraTarget(int x, int y, int layer, boolean copyPosition) {
        moveDx = -x;
        moveDy = -y;
        this.layer = layer;
        if (copyPosition) {
            cameraActor.x = player.x;
            cameraActor.y = player.y;
        }
        activeUnit = cameraActor;
        setState((byte) 16);
        setMode(1);
    }
    // Shifts the player's trail by one step; each follower stands five steps behind the one before
    void updateFollowers() {
        // Rows shift from the back so each row takes its neighbour's old value before that
        // neighbour is overwritten. Row 0 then receives the player's current x, y and direction.
        for (int i = partyPositions.length - 1; i > 0; i--) {
            partyPositions[i][0] = partyPositions[i - 1][0];
            partyPositions[i][1] = partyPositions[i - 1][1];
            partyPositions[i][2] = partyPositions[i - 1][2];
        }
        partyPositions[0][0] = player.x;
        partyPositions[0][1] = player.y;
        partyPositions[0][2] = player.dir;
        for (int i = 0; i < followers.size(); i++) {
            ((Actor) followers.elementAt(i)).x = partyPositions[(i + 1) * 5][0];
            ((Actor) followers.elementAt(i)).y = partyPositions[(i + 1) * 5][1];
            ((Actor) followers.elementAt(i)).dir = (byte) partyPositions[(i + 1) * 5][2];
            ((Actor) followers.elementAt(i)).moved = true;
        }
    }
    // Rebuilds the trail as a straight line behind the player's facing direction
    void recordPositionHistory() {
        // Row 0 is the player's position. Each later row moves player.speed further along one axis
        // from the row before. Only that axis is written, so the other coordinate keeps whatever
        // the row held before. An unknown direction leaves coordinates unchanged.
        for (int i = 0; i < partyPositions.length; i++) {
            if (i == 0) {
                partyPositions[i][0] = player.x;
                partyPositions[i][1] = player.y;
                partyPositions[i][2] = player.dir;
            } else {
                switch (player.dir) {
                    case 0:
                        partyPositions[i][1] = partyPositions[i - 1][1] - player.speed;
                        break;
                    case 1:
                        partyPositions[i][1] = partyPositions[i - 1][1] + player.speed;
                        break;
                    case 2:
                        partyPositions[i][0] = partyPositions[i - 1][0] + player.speed;
                        break;
                    case 3:
                        partyPositions[i][0] = partyPositions[i - 1][0] - player.speed;
                        break;
                    default:
                        break;
                }
                partyPositions[i][2] = player.dir;
            }
        }
    }
}
