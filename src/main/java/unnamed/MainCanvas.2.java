package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public class MainCanvas extends FullCanvas implements Runnable
{
     public static EffectType[] effectTypes;

     public static byte state = -1; // 当前状态
     public static byte pendingState = 0;// 待到的状态

     Image background;
     public static RoleDef[] actorTemplates;
     public static MonsterDef[] fightNpcs;
     Image bgImage;
     static ScrollText helpPanel;
     static ScrollText aboutScroller;
     int animTick = 0;
     public static GoodsType[] goodsTypes;
     public static EquipDef[] itemTemplates; //物品种类的载入
     public static EquipTemplate[] equipTemplates;
     public static QuestDef[] missions;
     public static Image cornerImage;
     public static Image frameImage;

     static Vector groupList = new Vector(); //任务的杀怪计数
     Vector followers = new Vector();
     Hero[] heroes; //队伍中的角色
     static Vector party = new Vector();
     static int maxLevel=50;
     static Inventory inventory;
     FaceView footerHint; //消息框末尾的提示
     final int limit;
     Vector dialogLines;
     ScrollText font;
     int menuWidth;
     int selectedRow;
     int popupX;
     int popupY;
     int lastTick;
     int menuIndex;

     int margin;
     int fadeDelay;
     String[] mainMenuItems;
     Dialog chooseMenu;
     int boxWidth;
     Vector localizedStrings;
     /**
      * Only the head of dialogLines is laid out, so with head false this redisplays whatever
      * message is already queued first. Layout assumes a 240x320 screen and picks one of three
      * boxes, chosen by the measured text size.
      */
     public void showMessage(String msg, int row, boolean head) {
          if (head) {
               dialogLines.addElement(msg);
          }
          String s = (String)dialogLines.elementAt(0);
          selectedRow = row;
          menuWidth = 0;
          font.setColors(0, 0x653d03, 0x03141f);
          font.setText(s, 240 - margin *2 );
          int width = font.textWidth(s);
          int height = font.textHeight();
          // Case one is a single line narrower than the wrapped width, centred on both axes. For
          // example, with margin 10 the width budget is 220, and text 100 wide gives popupX = (240
          // - 100) / 2 = 70.
          if(width < 240 - margin *2){
               popupX = (240 - width) / 2;
               popupY = (320 - font.lineHeight) / 2;
               lastTick = width;
               menuIndex = font.lineHeight;
          }
          else if(height < 320 - 2 * font.lineHeight){
               popupX = (240 - (240 - margin *2)) / 2;
               popupY = (320 -height) / 2;
               lastTick = 240 - margin *2;
               menuIndex = height;
          }
          else{
               popupX = margin;
               popupY = fadeDelay;
               lastTick = 240 - margin *2;
               menuIndex = 320 - fadeDelay * 2;
               font.setBox(2,0xfff9b1, 0x03141f, menuIndex);
          }
          footerHint.faceX = 120;
          // The hint sits 7 pixels below the bottom edge of the box, computed as popupY +
          // menuIndex.
          footerHint.faceY = popupY + menuIndex + 10 - 3;
          setState(8); // 显示消息
     }
     //选单
     public void showDialog(String[] options) {
          chooseMenu = new Dialog();
          chooseMenu.closeOnEnd = false;
          // At most three options are visible at once, and longer lists scroll.
          if(options.length < 4)
               chooseMenu.show(options, options.length, 128, false);
          else
               chooseMenu.show(options, 3, 128, false);
          setState(12);
     }
     /**
      * This is a linear search on (section, index) that returns null when no entry matches.
      */
     public String getString(int a,int i){
          for (int j = 0; j < localizedStrings.size(); j++) {
               if(((LocalizedString) localizedStrings.elementAt(j)).section == a &&((LocalizedString) localizedStrings.elementAt(j)).index == i)
                    return ((LocalizedString) localizedStrings.elementAt(j)).text;
          }
          return null;
     }

     /**
      * Level 10 needs (2 + 100/64) * (10 + 150) = 3 * 160 = 480. The division is integer division,
      * so the first factor steps up only every few levels. Level maxLevel needs 0, which stops
      * further levelling.
      */
     public int expForLevel(int level) {
          if (level == maxLevel) return 0;
          return (2 + level * level / 64) * (10 + level * 15);
     }

     /**
      * 根据角色id找到角色在队伍中的序号
      */
     public int indexOfRole(int roleID){
          int k = -1;
          for (int j = 0; j < heroes.length; j++) {
               if(heroes[j].roleId == roleID) k = j;
          }
          if(k == -1){
               System.out.println("队伍中没有:RoleID "+roleID);
               return -1;
          }
          return k;
     }
     /**
      * 加入或者删除队伍成员
      * @param num 加入队伍的角色的编号
      * @param b true加入 false删除
      */
     public void setPartyMember(int num,boolean b){
          if(b){
               InventoryEntry inventoryEntry = new InventoryEntry();
               inventoryEntry.id = num;
               // The party entry is added before the actor lookup, so it stays even when no actor
               // with that name is found.
               party.addElement(inventoryEntry);
               Actor a = findActor(actorTemplates[num].name);
               if(a == null){
                    System.out.println("要加入队伍的角色不存在");
                    return;
               }
               // Mode 4 is set on the actor before it joins followers.
               a.mode = 4;
               followers.addElement(a);
          }
          else {
               for (int i = 0; i < party.size(); i++) {
                    if(((InventoryEntry)party.elementAt(i)).id == num) party.removeElementAt(i);
               }
          }
     }

     /**
      * skills is kept sorted ascending with -1 filling the unused tail. Inserting shifts later
      * entries right, and the last slot falls off.
      */
     public void learnSkill(int num,int skillNum,boolean n_word){//num是roleNum,skillNum是技能标号
     int temp = indexOfRole(num);
     for (int j = 0; j < heroes[temp].skills.length; j++) {
          if(skillNum == heroes[temp].skills[j]){
               System.out.println("这个技能已经学会");
               return;
          }
          // The first slot that is larger or empty is where the new skill goes, which keeps the
          // order. The new skill starts at level 0.
          if(skillNum < heroes[temp].skills[j] || heroes[temp].skills[j] == -1){
               for (int i = heroes[temp].skills.length-1; i > j; i--) {
                    heroes[temp].skills[i] = heroes[temp].skills[i-1];
                    heroes[temp].skillLevels[i] = heroes[temp].skillLevels[i-1];
               }
               heroes[temp].skills[j] = skillNum;
               heroes[temp].skillLevels[j] = 0;
               heroes[temp].skillCount++;
               break;
          }
     }
     if(n_word == true)
     showMessage("<653d03>"+heroes[temp].name+"^的技能"+"《"+"<653d03>"+goodsTypes[skillNum].name+"》升级了",0, true);
     }
     /**
      * Removal shifts later entries left and writes -1/0 into the last slot, so learned skills
      * stay packed at the front.
      */
     public void forgetSkill(int num,int skillNum,boolean n_word){//num是roleNum,skillNum是技能标号
          int temp = indexOfRole(num);
          for (int j = 0; j < heroes[temp].skills.length; j++) {
               if(heroes[temp].skills[j] == skillNum){
                    heroes[temp].skills[j] = -1;
                    heroes[temp].skillCount--;
                    for (int i = j; i < heroes[temp].skills.length; i++) {
                         if(i == heroes[temp].skills.length-1) {heroes[temp].skills[i] = -1;heroes[temp].skillLevels[i] = 0;}
                         else {heroes[temp].skills[i] = heroes[temp].skills[i+1];heroes[temp].skillLevels[i] = heroes[temp].skillLevels[i+1];}
                    }
                    break;
               }
          }
          if(n_word)
          showMessage("<2beeb7>"+heroes[temp].name+"^ 遗忘了:"+"<e6582d>"+goodsTypes[skillNum].name,0, true);
     }
     public String[] getSkillNames(int num){
          int index = indexOfRole(num);
          // This relies on the first skillCount entries of skills being valid, which learnSkill
          // and forgetSkill maintain by packing.
          String [] str = new String[heroes[index].skillCount];
          for (int i = 0; i < str.length; i++) {
               str[i] = MainCanvas.goodsTypes[heroes[index].skills[i]].name;
          }
          return str;
     }
     public static int passThrough(int i, int a) {
          return a;
     }
     /**
      * Here roleNum indexes itemTemplates and is the item being equipped. num is the role id.
      */
     public boolean equipItem(int num,int roleNum) {
          int temp = indexOfRole(num);
          if(heroes[temp].level < MainCanvas.itemTemplates[roleNum].needLevel){
               //角色等级不够
               showMessage("角色等级不够", 0, true);
               return false;
          }
          boolean s = false;
          for (int i = 0; i < heroes[temp].equipTypes.length; i++) {
               if (heroes[temp].equipTypes[i] != itemTemplates[roleNum].type) continue;
               s = true;
          }
          if(s == false){
               //角色不能装备这类物品
               showMessage("该角色不能装备这件物品", 0, true);
               return false;
          }
          // The current item in the slot is removed first, so its stats and any set bonus come off
          // and it goes back to the inventory before the new item is taken out.
          if(heroes[temp].equips[itemTemplates[roleNum].slot] !=-1) unequipSlot(num, itemTemplates[roleNum].slot,true);
          inventory.remove(roleNum, 1); //此时被装备的东西已经脱离了背包
          // The item must be recorded in equips before canEquipSet runs, because the set check
          // reads every slot, including this one.
          heroes[temp].equips[itemTemplates[roleNum].slot] = roleNum;
          heroes[temp].maxHp += itemTemplates[roleNum].maxHp;
          heroes[temp].maxMp += itemTemplates[roleNum].maxMp;
          heroes[temp].attack += itemTemplates[roleNum].attack;
          heroes[temp].defense += itemTemplates[roleNum].defense;
          heroes[temp].magicAttack += itemTemplates[roleNum].magicAttack;
          heroes[temp].magicDefense += itemTemplates[roleNum].magicDefense;
          heroes[temp].speed += itemTemplates[roleNum].speed;
          heroes[temp].critical += itemTemplates[roleNum].critical;

          boolean a = false;
          // setId is 0 when the item belongs to no set. Otherwise setId indexes the itemTemplates
          // entry that holds the set bonus and its part list.
          if(itemTemplates[roleNum].setId != 0) a = canEquipSet(num,itemTemplates[roleNum].setId);
          if(itemTemplates[roleNum].setId != 0 && a){
               heroes[temp].maxHp = heroes[temp].maxHp+ itemTemplates[itemTemplates[roleNum].setId].maxHp;
               heroes[temp].maxMp = heroes[temp].maxMp+ itemTemplates[itemTemplates[roleNum].setId].maxMp;
               heroes[temp].attack = heroes[temp].attack+ itemTemplates[itemTemplates[roleNum].setId].attack;
               heroes[temp].defense = heroes[temp].defense + itemTemplates[itemTemplates[roleNum].setId].defense;
               heroes[temp].magicAttack = heroes[temp].magicAttack + itemTemplates[itemTemplates[roleNum].setId].magicAttack;
               heroes[temp].magicDefense = heroes[temp].magicDefense + itemTemplates[itemTemplates[roleNum].setId].magicDefense;
               heroes[temp].speed = heroes[temp].speed + itemTemplates[itemTemplates[roleNum].setId].speed;
               heroes[temp].critical = heroes[temp].critical + itemTemplates[itemTemplates[roleNum].setId].critical;
               // equips[4] records the active set entry, so unequipSlot knows which bonus to take
               // back.
               heroes[temp].equips[4] = itemTemplates[itemTemplates[roleNum].setId].id;
               showMessage("套装：<8cde20>"+itemTemplates[itemTemplates[roleNum].setId].name+" ^已凑齐", 0, true);
          }
          return true;
     }
     public void unequipSlot(int num,int pos,boolean n_word) {
          int temp = indexOfRole(num);
          if(heroes[temp].equips[pos] == -1){
               System.out.println("这个部位没有物品好卸下");
               return;
          }
          heroes[temp].maxHp -= itemTemplates[heroes[temp].equips[pos]].maxHp;
          heroes[temp].maxMp -= itemTemplates[heroes[temp].equips[pos]].maxMp;
          heroes[temp].attack -= itemTemplates[heroes[temp].equips[pos]].attack;
          heroes[temp].defense -= itemTemplates[heroes[temp].equips[pos]].defense;
          heroes[temp].magicAttack -= itemTemplates[heroes[temp].equips[pos]].magicAttack;
          heroes[temp].magicDefense -= itemTemplates[heroes[temp].equips[pos]].magicDefense;
          heroes[temp].speed -= itemTemplates[heroes[temp].equips[pos]].speed;
          heroes[temp].critical -= itemTemplates[heroes[temp].equips[pos]].critical;
      //去掉套装效果
          if(itemTemplates[heroes[temp].equips[pos]].setId!=0 && heroes[temp].equips[4] !=-1){
                    heroes[temp].maxHp = heroes[temp].maxHp-itemTemplates[heroes[temp].equips[4]].maxHp;
                    heroes[temp].maxMp = heroes[temp].maxMp -itemTemplates[heroes[temp].equips[4]].maxMp;
                    heroes[temp].attack = heroes[temp].attack - itemTemplates[heroes[temp].equips[4]].attack;
                    heroes[temp].defense = heroes[temp].defense - itemTemplates[heroes[temp].equips[4]].defense;
                    heroes[temp].magicAttack = heroes[temp].magicAttack - itemTemplates[heroes[temp].equips[4]].magicAttack;
                    heroes[temp].magicDefense = heroes[temp].magicDefense - itemTemplates[heroes[temp].equips[4]].magicDefense;
                    heroes[temp].speed = heroes[temp].speed - itemTemplates[heroes[temp].equips[4]].speed;
                    heroes[temp].critical = heroes[temp].critical - itemTemplates[heroes[temp].equips[4]].critical;
                    if(n_word==true)
                         showMessage("套装：<8cde20>"+itemTemplates[heroes[temp].equips[4]].name+" ^效果已取消", 0, true);
                    heroes[temp].equips[4] = -1;
          }
          // The item id is read from equips[pos] here, so this must run before the slot is
          // cleared.
          inventory.add(heroes[temp].equips[pos], 1);//先把卸下的东西放入物品栏
          heroes[temp].equips[pos] = -1;
          // Lowering maxHp or maxMp can leave the current value above it, so both are clamped.
          if(heroes[temp].hp > heroes[temp].maxHp) heroes[temp].hp = heroes[temp].maxHp; //卸下后当前血量超过最大血量则降到最大血量
          if(heroes[temp].mp > heroes[temp].maxMp) heroes[temp].mp = heroes[temp].maxMp;
     }
     /**
      * The set is complete only when every listed part sits in its own slot. A set with an empty
      * part list counts as complete.
      */
     boolean canEquipSet(int num, int setNum) {
          int temp = indexOfRole(num);
          for (int i = 0; i < itemTemplates[setNum].setParts.length; i++) {
               if(heroes[temp].equips[itemTemplates[itemTemplates[setNum].setParts[i]].slot] != itemTemplates[setNum].setParts[i])
                    return false;
          }
          return true;
     }
     String[] getEquipNames(int num) {
          int temp = -1;
          for (int i = 0; i < heroes.length; i++) {
               if(heroes[i].roleId == num) temp = i;
          }
          if(temp == -1){
               System.out.println("队伍中没有:RoleID "+num);
               return null;
          }
          // There is one name per entry in mainMenuItems, with "未装备" shown for an empty slot. The
          // result is null when the role is not among heroes.
          String[] names = new String[mainMenuItems.length];
          for (int i = 0; i < names.length; i++) {
               if(heroes[temp].equips[i] == -1) names[i] = "未装备";
               else names[i] = itemTemplates[heroes[temp].equips[i]].name;
          }
          return names;
     }
     String getEquipDescription(int equipNum) {
          // The text is an empty string for -1 or an id past the end. Only nonzero stats are
          // listed.
          if(equipNum == -1 || equipNum > itemTemplates.length-1){
               System.out.println("没有这个装备");
               return "";
          }
          String desc = "";
          desc += "需要等级:"+itemTemplates[equipNum].needLevel;
          if(itemTemplates[equipNum].maxHp!=0) desc += "\n+"+itemTemplates[equipNum].maxHp+"生命";
          if(itemTemplates[equipNum].maxMp !=0) desc += "\n+"+itemTemplates[equipNum].maxMp+"法力";
          if(itemTemplates[equipNum].attack !=0) desc += "\n+"+itemTemplates[equipNum].attack+"攻击";
          if(itemTemplates[equipNum].defense !=0) desc += "\n+"+itemTemplates[equipNum].defense+"防御";
          if(itemTemplates[equipNum].magicAttack !=0) desc += "\n+"+itemTemplates[equipNum].magicAttack+"术攻";
          if(itemTemplates[equipNum].magicDefense !=0) desc += "\n+"+itemTemplates[equipNum].magicDefense+"术防";
          if(itemTemplates[equipNum].critical !=0) desc += "\n+"+itemTemplates[equipNum].critical+"暴击";
          if(itemTemplates[equipNum].speed !=0) desc += "\n+"+itemTemplates[equipNum].speed+"速度";
          // Text inside <rrggbb> ... ^ is drawn in that colour.
          desc += "\n<0cf9ff>"+itemTemplates[equipNum].description+"^";
          if(itemTemplates[equipNum].setId!=0){
               desc += "\n<ffff00>套装："+itemTemplates[itemTemplates[equipNum].setId].name;
               for (int i = 0; i < itemTemplates[itemTemplates[equipNum].setId].setPartNames.length; i++) {
                    desc += "\n<B6B6B6>"+itemTemplates[itemTemplates[equipNum].setId].setPartNames[i]+"^";
               }
               desc += "\n<ffff00>套装效果：^";
               desc += "\n"+itemTemplates[itemTemplates[equipNum].setId].setEffect;
          }
          return desc;
     }

     String getQuestDescription(int questNum) {
          String desc = "";
          desc += "<ffff00>"+missions[questNum].description+"^";
          //任务目标
          if(missions[questNum].targets!=null){
               if(missions[questNum].type == 1){
                    desc += "\n<00aeff>需要物品:^";
                    // targets holds (id, required count) pairs. For type 1 the ids index
                    // equipTemplates, and progress is the current inventory count.
                    for (int i = 0; i < missions[questNum].targets.length/2; i++) {
                         desc += "\n"+equipTemplates[missions[questNum].targets[i*2]].name+":"+inventory.count(missions[questNum].targets[i*2])+"/"+missions[questNum].targets[i*2+1];
                    }
               }
               else if(missions[questNum].type == 2){
                    desc += "\n<00aeff>杀死怪物:^";
                    for (int i = 0; i < missions[questNum].targets.length/2; i++) {
                         int num = 0;
                         // Kill progress comes from the groupList entry whose id is this quest
                         // index, with counts[i] for the i-th pair. It shows 0 when no entry
                         // exists.
                         for (int j = 0; j < MainCanvas.groupList.size(); j++) {
                              if(((InventoryEntry) MainCanvas.groupList.elementAt(j)).id == questNum){
                                   num = ((InventoryEntry) MainCanvas.groupList.elementAt(j)).counts[i];
                              }
                         }
                         desc += "\n"+MainCanvas.fightNpcs[missions[questNum].targets[i*2]].name+":"+num+"/"+missions[questNum].targets[i*2+1];
                    }
               }
          }
          // The heading appears only when money, exp and both reward lists are all present.
          if(missions[questNum].money!=0 && missions[questNum].exp !=0 &&  missions[questNum].rewardItems != null && missions[questNum].rewardEquips!=null)
               desc += "\n<0cf9ff>任务奖励^";
          //任务完成后的奖励
          if(missions[questNum].money!=0) desc += "\n<ffff00>金钱:^"+missions[questNum].money;
          if(missions[questNum].exp!=0) desc += "\n<ffff00>经验:^"+missions[questNum].exp;
          if(missions[questNum].rewardItems!=null){
               desc += "\n<ffff00>奖励道具:^";
               // rewardItems holds (id, amount) pairs, while rewardEquips holds plain
               // itemTemplates ids.
               for (int i = 0; i < missions[questNum].rewardItems.length/2; i++) {
                    desc += "\n"+equipTemplates[missions[questNum].rewardItems[i*2]].name+"*"+missions[questNum].rewardItems[i*2+1];
               }
          }
          if(missions[questNum].rewardEquips!=null){
               desc += "\n<ffff00>奖励装备:^";
               for (int i = 0; i < missions[questNum].rewardEquips.length; i++) {
                    desc += "\n"+EquipDef.slotNames[itemTemplates[missions[questNum].rewardEquips[i]].slotNameIndex]+itemTemplates[missions[questNum].rewardEquips[i]].name+"^";
               }
          }
          return desc;
     }

     Vector getEquippableItems(int num,int equipType) { // 返回可以装备的物品
          int temp = indexOfRole(num);
          Vector EntryEquip = inventory.entriesOf(equipType);
          for (int i = 0; i < EntryEquip.size(); i++) {
               boolean s = false;
               for (int j = 0; j < heroes[temp].equipTypes.length; j++) {
                    if (heroes[temp].equipTypes[j] == itemTemplates[((InventoryEntry) EntryEquip.elementAt(i)).id].type) s = true;
               }
               if(s == false){
                    // Entries of a type this role cannot wear are removed from the returned
                    // vector. i steps back so the element that shifted into slot i is still
                    // checked.
                    EntryEquip.removeElementAt(i);
                    i--;
               }
          }
          return EntryEquip;
     }

     /**
      * 计算使用物品后的生命和法力加成（固定值加百分比加成）
      * @param roleID 角色id
      * @param equip 物品id
      * @return 0是加的生命  1是加的法力
      */
     public int[] computeItemBonus(int roleID, int equip) {
          int temp = indexOfRole(roleID);
          // The values are deltas to add, not new totals. For example, hpAdd 50 with hpPercent 10
          // and maxHp 300 gives 50 + 30 = 80, and at hp 250 that is capped to 50.
          int[] bonus = new int[2];
          if(equipTemplates[equip].hpAdd != 0) bonus[0] = bonus[0] + equipTemplates[equip].hpAdd;
          if(equipTemplates[equip].hpPercent != 0) bonus[0] = bonus[0] + (equipTemplates[equip].hpPercent * heroes[temp].maxHp) / 100;
          if(equipTemplates[equip].mpAdd != 0) bonus[1] = bonus[1] +equipTemplates[equip].mpAdd;
          if(equipTemplates[equip].mpPercent != 0) bonus[1] = bonus[1] + (equipTemplates[equip].mpPercent * heroes[temp].maxMp) / 100;
          if(heroes[temp].hp + bonus[0] > heroes[temp].maxHp) bonus[0] = heroes[temp].maxHp-heroes[temp].hp;
          // A negative bonus is limited so hp and mp stay at least 1.
          if(heroes[temp].hp + bonus[0] < 1) bonus[0] = -heroes[temp].hp+1;
          if(heroes[temp].mp + bonus[1] > heroes[temp].maxMp) bonus[1] = heroes[temp].maxMp-heroes[temp].mp;
          if(heroes[temp].mp + bonus[1] < 1) bonus[1] = -heroes[temp].mp+1;
          return bonus;
     }
}
