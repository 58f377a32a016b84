package unnamed;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class MainCanvas extends FullCanvas implements Runnable {
	
    // =================== 核心状态 ===================
    public static byte gameState = 0;
    public static byte prevGameState = 0;

    // =================== 角色数据 ===================
    Actor player;         // 玩家角色
    Actor2[] heroes;      // 英雄角色
    static BattleState inventory;
    
	boolean progressLoaded;// 载入进度

    // =================== 系统数据 ===================
    public static MonsterData[] actorTemplates; // 角色原型模板
    public static EffectType[] effectTypes;

	static String currentBgm;

    static String pendingMap;

    static Vector acceptedTasks = new Vector();

	static Vector groupList = new Vector(); // 品质列表
    static int cameraX = 0;
    static int cameraY = 0;

    static byte levelIndex = 0; // 用户关卡索引

    static int[] pieceCounts;

	int fadeTotal;
	int directionInputDelay = 0;
    
	public static Image frameImage;
	Actor activeUnit;

    public static Dialog dialog3;
    static boolean doubleDropBought = false;
    static boolean doubleExpBought = false;
	    static Vector party = new Vector();

    static Vector scriptLines = new Vector();
    
    public static String[] slotNames = new String[]{"没有存档", "没有存档", "没有存档"};
    boolean hasOverlay;
    Image overlayImage;
    
    int restoreCellX;
    int restoreCellY;
    int restoreX;
    int restoreY;
    byte restoreDir;

    AnimatedSprite footerHint;

    int visibleGroupCount;
    int boxWidth;
    int level;
	int prevIndex;
	int groupToken;

    public void initDefaults() {
        this.raiseSkillLevel(0, 39, false);
        this.raiseSkillLevel(1, 39, false);
        this.equipItem(0, 34);
        this.equipItem(0, 35);
        this.equipItem(0, 36);
        this.equipItem(0, 37);
        this.equipItem(1, 68);
        this.equipItem(1, 69);
        this.equipItem(1, 70);
        this.equipItem(1, 71);
        inventory.add(3,  10);
		inventory.add(8,  10);
		inventory.add(12, 10);
		inventory.add(16, 10);
    }

	public void refreshView() {
		initBattleUnits(); // 初始化战斗单位
	}

	/**
	 * True loads the overlay image and false drops it.
	 */
	public void setOverlay(boolean disabled) {
		if (disabled) {
			hasOverlay = true;
			this.overlayImage = Util.loadImage("/yangguang.png");
		} else {
			hasOverlay = false;
			this.overlayImage = null;
		}
	}
	
	public void loadSlotNames() {
		try {
			RecordStore rs = RecordStore.openRecordStore("XXJ01SMS", true);
			// An empty store gets the default names written. saveSlotNames already shows the
			// dialog, so this path returns before the show below.
			if(rs.getNumRecords()<=0)
			{
				// 创建默认档案
				saveSlotNames();
				rs.closeRecordStore();
				return;
			}
			
			// 读取数据
			byte[] data = rs.getRecord(1);
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);

			/// 加载档案名
			(slotNames)[0]=dis.readUTF();
			(slotNames)[1]=dis.readUTF();
			(slotNames)[2]=dis.readUTF();
			
			// 关闭流
			dis.close();
			dis=null;
			bais=null;
			rs.closeRecordStore();
			rs=null;
			
			// 刷新
			Util.flush();
		}catch(Exception e) {}
		
		// 显示对话框
		dialog3.show(slotNames, slotNames.length, 128, false);
		// This centers the dialog on a 240x320 screen. A 128-wide dialog gives x = (240-128)/2 =
		// 56.
		dialog3.setPosition((240-dialog3.width)/2, (320-dialog3.height)/2);
	}
	
	public void saveSlotNames() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(out);
			
			/// 保存档案名
			dos.writeUTF((slotNames)[0]);
			dos.writeUTF((slotNames)[1]);
			dos.writeUTF((slotNames)[2]);
			
			// 写入记录
			RecordStore rs = RecordStore.openRecordStore("XXJ01SMS", true);
			byte[] data = out.toByteArray();
			// The three names always occupy record 1. It is added on the first save and
			// overwritten after that.
			if(rs.getNumRecords()>0){
				rs.setRecord(1, data, 0, data.length);
			}
			else {
				rs.addRecord(data, 0, data.length);
			}
			
			// 关闭流
			rs.closeRecordStore();
			out.close();
			dos.close();
			rs = null;
			out = null;
			dos = null;
		}
		catch(Exception e) {e.printStackTrace();}
			
		// 显示对话框
		dialog3.show(slotNames, slotNames.length, 128, false);
		dialog3.setPosition((240-dialog3.width)/2, (320-dialog3.height)/2);
	}

	// 探测存档
	boolean hasSaveSlot(int slot) {
		boolean result = false;
		RecordStore rs = null;
		try {
			// Each slot has its own store, for example "XXJ01SMS0", separate from the name store
			// "XXJ01SMS". Opening with create set to true makes an empty store when none exists
			// yet.
			rs = RecordStore.openRecordStore("XXJ01SMS" + slot, true);
			result = rs.getNumRecords()>0;
			
			// close
			rs.closeRecordStore();
		}catch(Exception e) {}
		return result;
	}

	// 保存存档
	void saveGame(int slot) {
		// 保存进度
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(out);
			
			/// 保存数据
			dos.writeUTF(pendingMap);
			dos.writeUTF(currentBgm);

			dos.writeByte(levelIndex);
			dos.writeInt(cameraX);
			dos.writeInt(cameraY);
			dos.writeInt(player.cellX);
			dos.writeInt(player.cellY);
			dos.writeByte(player.dir);
			
			// =============== 物品 START ======================
			int count = pieceCounts.length;
			dos.writeInt(count);
			
			for (int j = 0; j < count; j++) {
				dos.writeInt(pieceCounts[j]);
			}
			// =============== 物品 END ======================
			
			// =============== 队员 START ======================
			count = party.size();
			dos.writeInt(count);
			for(int j=0; j<count; j++){
				dos.writeInt(((Slot)party.elementAt(j)).id);
			}
			for(int i=0; i<heroes.length; i++){
				dos.writeInt(heroes[i].level);
				dos.writeInt(heroes[i].exp);
				dos.writeInt(heroes[i].hp);
				dos.writeInt(heroes[i].mp);
				dos.writeInt(heroes[i].maxHp);
				dos.writeInt(heroes[i].maxMp);
				dos.writeInt(heroes[i].attack);
				dos.writeInt(heroes[i].defense);
				dos.writeInt(heroes[i].speed);
				dos.writeInt(heroes[i].maxHp);
				dos.writeInt(heroes[i].magic);
				dos.writeInt(heroes[i].luck);
				dos.writeInt(heroes[i].weaponId);
				dos.writeInt(heroes[i].armorId);
				dos.writeInt(heroes[i].accessoryId);
				for(int j=0; j<heroes[i].equipSlots.length; j++){
					dos.writeInt(heroes[i].equipSlots[j]);
				}
				for(int j=0; j<heroes[i].skillLevels.length; j++){
					dos.writeInt(heroes[i].skillLevels[j]);
				}
				for(int j=0; j<heroes[i].skillCooldowns.length; j++){
					dos.writeShort(heroes[i].skillCooldowns[j]);
				}
			}
			// =============== 队员 END ===========================
			
			// =============== 任务 START ===========================
			int l = acceptedTasks.size();
			dos.writeInt(l);
			for(int j=0; j<l; j++){
				dos.writeInt(((Slot)acceptedTasks.elementAt(j)).id);
				dos.writeInt(((Slot)acceptedTasks.elementAt(j)).count);
			}
			// =============== 任务 END ===========================

			// =============== 背包 START ===========================
			dos.writeInt(inventory.gold);
			
			// 消耗品
			l = inventory.items.size();
			dos.writeInt(l);
			for(int j=0; j<l; j++){
				dos.writeInt(((Slot)inventory.items.elementAt(j)).id);
				dos.writeInt(((Slot)inventory.items.elementAt(j)).count);
			}
			
			// 武器
			l = inventory.weapons.size();
			dos.writeInt(l);
			for(int j=0; j<l; j++){
				dos.writeInt(((Slot)inventory.weapons.elementAt(j)).id);
				dos.writeInt(((Slot)inventory.weapons.elementAt(j)).count);
			}
			
			// 装备
			l = inventory.armors.size();
			dos.writeInt(l);
			for(int j=0; j<l; j++){
				dos.writeInt(((Slot)inventory.armors.elementAt(j)).id);
				dos.writeInt(((Slot)inventory.armors.elementAt(j)).count);
			}
			// =============== 背包 END ===========================

			// =============== 品质 Start ===========================
			// 保存品质	
			dos.writeInt(groupList.size());
			// Each entry is written as id, then value count, then the values, which is the layout
			// loadGame expects.
			for(int j=0; j<groupList.size(); j++){
				dos.writeInt(((Slot)groupList.elementAt(j)).id);
				dos.writeInt(((Slot)groupList.elementAt(j)).values.length);
				for(int k=0; k<((Slot)groupList.elementAt(j)).values.length; k++
					){
					dos.writeInt(((Slot)groupList.elementAt(j)).values[k]
					);
				}
			}
			// =============== 品质 End ===========================
			
			/// 普通商城数据
			dos.writeBoolean(doubleDropBought);
			dos.writeBoolean(doubleExpBought);
			
			// 写入记录
			RecordStore rs = RecordStore.openRecordStore("XXJ01SMS" + slot, true);
			byte[] data = out.toByteArray();
			// A new store's first added record gets id 1, so later saves overwrite that same
			// record.
			if(rs.getNumRecords()>0){
				rs.setRecord(1, data, 0, data.length);
			}
			else {
				rs.addRecord(data, 0, data.length);
			}
			
			// 关闭流
			rs.closeRecordStore();
			out.close();
			dos.close();
			rs = null;
			out = null;
			dos = null;
		}catch(Exception e){e.printStackTrace();}
		
		// 存档名
		(slotNames)[slot] = currentBgm;
	}

	// 恢复游戏进度
	void loadGame(int slot) {
		// 存档标记
		progressLoaded = true;
		
		// 加载进度
		try {
			RecordStore rs = RecordStore.openRecordStore("XXJ01SMS" + slot, true);
			if(rs.getNumRecords()<=0)
			{
				System.out.println("没有进度可以读取!!");
				rs.closeRecordStore();
				return;
			}
			else {
				// 清空剧情
				scriptLines.removeAllElements();
				Util.flush();
				
				// 读取数据
				byte[] data = rs.getRecord(1);
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bais);
				
				/// 读取数据
				pendingMap = dis.readUTF();
				currentBgm = dis.readUTF();
				
 				levelIndex = dis.readByte();
				// The player is rebuilt from its template, so levelIndex must be a valid index
				// into actorTemplates.
				player = new Actor(actorTemplates[levelIndex]);
				player.moveTimer = 0;
				activeUnit = player;
			
				cameraX = dis.readInt();
				cameraY = dis.readInt();
				player.cellX = dis.readInt();
				player.cellY = dis.readInt();
				player.dir = dis.readByte();
				
				// These keep the loaded camera and player position so they can be reapplied later.
				restoreCellX = cameraX;
				restoreCellY = cameraY;
				restoreX = player.cellX;
				restoreY = player.cellY;
				restoreDir = player.dir;

				// =============== 物品 START ======================
				int count = dis.readInt();
				
				for (int j = 0; j < count; j++) {
					// The saved count is used as is, so pieceCounts must already be allocated at
					// least that long; a longer record throws and ends the load.
					pieceCounts[j] = dis.readInt();
				}
				// =============== 物品 END ======================
				
				// =============== 队员 START ======================
				count = dis.readInt();
				party.removeAllElements();
				for(int j=0; j<count; j++){
					Slot task = new Slot();
					// Only party ids are stored, so the other fields of these slots keep their
					// defaults.
					task.id = dis.readInt();
					party.addElement(task);
				}
				// This read order mirrors saveGame field by field, including the second maxHp
				// slot, so any change to either method must be made in both.
				for(int i=0; i<heroes.length; i++){
					heroes[i].level = dis.readInt();
					heroes[i].exp = dis.readInt();
					heroes[i].hp = dis.readInt();
					heroes[i].mp = dis.readInt();
					heroes[i].maxHp = dis.readInt();
					heroes[i].maxMp = dis.readInt();
					heroes[i].attack = dis.readInt();
					heroes[i].defense = dis.readInt();
					heroes[i].speed = dis.readInt();
					heroes[i].maxHp = dis.readInt();
					heroes[i].magic = dis.readInt();
					heroes[i].luck = dis.readInt();
					heroes[i].weaponId = dis.readInt();
					heroes[i].armorId = dis.readInt();
					heroes[i].accessoryId = dis.readInt();
					for(int j=0; j<heroes[i].equipSlots.length; j++){
						heroes[i].equipSlots[j] = dis.readInt();
					}
					for(int j=0; j<heroes[i].skillLevels.length; j++){
						heroes[i].skillLevels[j] = dis.readInt();
					}
					for(int j=0; j<heroes[i].skillCooldowns.length; j++){
						// Cooldowns are stored as 16-bit shorts, so only values in the short range
						// survive a save and load.
						heroes[i].skillCooldowns[j] = dis.readShort();
					}
				}
				// =============== 队员 END ===========================
				
				// =============== 任务 START ===========================
				int l = dis.readInt();
				acceptedTasks.removeAllElements();
				for(int j=0; j<l; j++){
					Slot task = new Slot();
					task.id = dis.readInt();
					task.count = dis.readInt();
					acceptedTasks.addElement(task);
				}
				// =============== 任务 END ===========================

				// =============== 背包 START ===========================
				inventory.gold =dis.readInt();
				
				// 消耗品
				l = dis.readInt();
				inventory.items.removeAllElements();
				for(int j=0; j<l; j++){
					Slot task = new Slot();
					task.id = dis.readInt();
					task.count = dis.readInt();
					inventory.items.addElement(task);
				}
				
				// 武器
				l = dis.readInt();
				inventory.weapons.removeAllElements();
				for(int j=0; j<l; j++){
					Slot task = new Slot();
					task.id = dis.readInt();
					task.count = dis.readInt();
					inventory.weapons.addElement(task);
				}
				
				// 装备
				l = dis.readInt();
				inventory.armors.removeAllElements();
				for(int j=0; j<l; j++){
					Slot task = new Slot();
					task.id = dis.readInt();
					task.count = dis.readInt();
					inventory.armors.addElement(task);
				}
				// =============== 背包 END ===========================
				
				// =============== 品质 START ===========================
				l = dis.readInt();
				// Each entry carries its own length prefix, so values of any length can be read
				// back. Entries are appended to what groupList already holds.
				for(int j=0; j<l; j++){
					Slot task = new Slot();
					task.id = dis.readInt();
					int values_length = dis.readInt();
					task.values = new int[values_length];
					for(int k=0; k<values_length; k++){
						task.values[k] = dis.readInt();
					}
					groupList.addElement(task);
			   }
				// =============== 品质 END ===========================
			   
			   // 普通商城数据
				doubleDropBought = dis.readBoolean();
				doubleExpBought = dis.readBoolean();
				
				// The script is loaded only after every field is read, so it sees the restored
				// state.
				loadScript(pendingMap);
				
				// close
				dis.close();
				dis=null;
				bais=null;
				rs.closeRecordStore();
				rs=null;
				
				// 刷新
				Util.flush();
			}
		}catch(Exception e) {}
	}

}
