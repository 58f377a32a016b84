package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that draws the status, equipment, skill, bag, quest and help panels. All
 * popups are centered on a fixed 240x320 screen.
 */
public class GameCanvas extends FullCanvas implements Runnable {
	   public static EquipData equipData[];
	   public static ItemData itemData[];
	   public static TaskData taskData[];
	   Image bgImage;
	   static DialogBox aboutScroller;
	   int animTick = 0;	   
	   public static Image cornerImage;
	   public static Image buttonImage;
	   public static Image backgroundImage;
	   public static Image cursorImage;
	   public static Image buttonImage2;
	   public static Image frameImage;

	   static Vector acceptedTasks = new Vector();
	    
	   Actor2 actor[];
	   static Vector party = new Vector();
	   static BattleState inventory;
	   int listIndex;	   
	   int heroId;	   
	   Image attrIcons;	   
	   Image barIcons;
	   Image barBg;   
	   int panelX;
	   int panelY;
	   int panelWidth;
	   int panelHeight;
	   Image[] headImages;	
	   Image arrowImage;	   
	   Dialog infoMenu;
	   Dialog chatBox; 	   
	   Dialog actionList;	  
	   Dialog equipList;
	   Dialog detailMenu;
	   Dialog questList;
	   Dialog buyMenu;	   
	   DialogBox hintLabel;
	   int popupMode;
	   int lastIndex;
	   Dialog backMenu;
	   Dialog emptyMenu;
	   String bagCounts[];
	   DialogBox buyLabel;
	   DialogBox questBar;
	   int bagState;
	   int countdown;
	   int divisor;
	   int deltaHp[];
	   int deltaMp[];
	   int animFlag;
	   int boxWidth;	   
	   BattleView battleView;
	   
	public void drawStatusPanel(Graphics g)
	   {
	       // Stores the selected party member's role id in heroId as a side effect of drawing.
	       // listIndex must be a valid index into party, or elementAt throws.
	       heroId = ((Slot)party.elementAt(listIndex)).id;
	       // The index from indexOfRole is used for both actor and headImages, so the two arrays
	       // must share the same ordering.
	       int Id = indexOfRole(heroId);
		 
	       g.setClip(panelX, panelY, panelWidth, panelHeight);
	       GameUtil.drawBox(g, panelX + 38, panelY + 28, 100, 33, 5119853, 10444039, true);
	     
	       GameUtil.drawImage(g, headImages[Id], panelX + 39, panelY + 29, 0);
	   
	       // (animTick % 10) / 2 runs 0..4, so the two arrows step up to 4 px toward each other
	       // and then jump back every 10 ticks.
	       GameUtil.drawImage(g, arrowImage, (panelX + 24 + (animTick % 10) / 2), panelY + 41, 0);
	       GameUtil.drawImage(g, arrowImage, (panelX + 145 - (animTick % 10) / 2), panelY + 41, 2);
	   
	       battleView.setColors(-2175865, -10536174);
	       battleView.setText(actor[Id].name);
	       battleView.drawText(g, actor[Id].name, 105 + panelX, 46 + panelY);
	       GameUtil.drawNumber(g, attrIcons, 8, 1, actor[Id].iconIndex, 108 + panelX, 33 + panelY);
	       // Re-applies the panel clip so the stat boxes are clipped to the panel whatever clip
	       // the name and number calls left behind.
	       g.setClip(panelX, panelY, panelWidth, panelHeight);
	       // Six label boxes are stacked every 16 px with 15 px height, leaving a 1 px gap. They
	       // must stay aligned with the label y offsets below.
	       GameUtil.drawBox(g, panelX + 22, panelY + 64, 32, 15, 15716744, 10444039, true);
	       GameUtil.drawBox(g, panelX + 22, panelY + 64 + 16, 32, 15, 15716744, 10444039, true);
	       GameUtil.drawBox(g, panelX + 22, panelY + 64 + 32, 32, 15, 15716744, 10444039, true);
	       GameUtil.drawBox(g, panelX + 22, panelY + 64 + 48, 32, 15, 15716744, 10444039, true);
	       GameUtil.drawBox(g, panelX + 22, panelY + 64 + 64, 32, 15, 15716744, 10444039, true);
	       GameUtil.drawBox(g, panelX + 22, panelY + 64 + 80, 32, 15, 15716744, 10444039, true);
	       GameUtil.drawBox(g, panelX + 90, panelY + 64 + 32, 32, 14, 15716744, 10444039, true);
	       GameUtil.drawBox(g, panelX + 90, panelY + 64 + 48, 32, 14, 15716744, 10444039, true);
	       GameUtil.drawBox(g, panelX + 90, panelY + 64 + 64, 32, 14, 15716744, 10444039, true);
	       
	       battleView.setColor(-10142461);
	       battleView.setLabel("\u751F\u547D");
	       battleView.drawLabel(g, "\u751F\u547D", panelX + 25, panelY + 66);//生命
	       GameUtil.drawBar(g, barIcons, 7, actor[Id].hp, actor[Id].maxHp, panelX + 97, panelY + 66);
	   
	       // The 65 px track (source row 15) is drawn first so the fill below overlays it. Both
	       // are 5 px tall.
	       GameUtil.drawBarSegment(g, barBg, 0, 15, 65, 5, 0, panelX + 70, panelY + 75);
	       // Multiplying before dividing keeps precision: hp 30 of maxHp 120 gives 65*30/120 = 16
	       // px. A maxHp of 0 would throw ArithmeticException.
	       GameUtil.drawBarSegment(g, barBg, 0, 0, (65 * actor[Id].hp) / actor[Id].maxHp, 5, 0, panelX + 70, panelY + 75);
	   
	       battleView.setLabel("\u6CD5\u529B");
	       battleView.drawLabel(g, "\u6CD5\u529B", panelX + 25, panelY + 66 + 16);//法力
	       GameUtil.drawBar(g, barIcons, 7, actor[Id].mp, actor[Id].maxMp, panelX + 97, panelY + 66 + 16);
	       GameUtil.drawBarSegment(g, barBg, 0, 15, 65, 5, 0, panelX + 70, panelY + 74 + 16);
	       // The MP fill uses source row 5 of barBg. HP uses row 0 and EXP uses row 10.
	       GameUtil.drawBarSegment(g, barBg, 0, 5, (65 * actor[Id].mp) / actor[Id].maxMp, 5, 0, panelX + 70, panelY + 74 + 16);
	       
	       battleView.setLabel("\u653B\u51FB");
	       battleView.drawLabel(g, "\u653B\u51FB", panelX + 25, panelY + 66 + 32);//攻击
	       GameUtil.drawNumber(g, barIcons, 7, 1, actor[Id].attack, panelX + 58, panelY + 66 + 35);
	       battleView.setLabel("\u9632\u5FA1");
	       battleView.drawLabel(g, "\u9632\u5FA1", panelX + 94, panelY + 66 + 32);//防御
	       GameUtil.drawNumber(g, barIcons, 7, 1, actor[Id].defense, panelX + 127, panelY + 66 + 35);
	       
	       battleView.setLabel("\u672F\u653B");
	       battleView.drawLabel(g, "\u672F\u653B", panelX + 25, panelY + 66 + 48);//术攻
	       GameUtil.drawNumber(g, barIcons, 7, 1, actor[Id].magicAttack, panelX + 58, panelY + 66 + 51);
	       battleView.setLabel("\u672F\u9632");
	       battleView.drawLabel(g, "\u672F\u9632", panelX + 94, panelY + 66 + 48);//术防
	       GameUtil.drawNumber(g, barIcons, 7, 1, actor[Id].magicDefense, panelX + 127, panelY + 66 + 51);
	       
	       battleView.setLabel("\u66B4\u51FB");
	       battleView.drawLabel(g, "\u66B4\u51FB", panelX + 25, panelY + 66 + 64);//暴击
	       GameUtil.drawNumber(g, barIcons, 7, 1, actor[Id].critRate, panelX + 58, panelY + 66 + 66);
	       battleView.setLabel("\u901F\u5EA6");
	       battleView.drawLabel(g, "\u901F\u5EA6", panelX + 94, panelY + 66 + 64);//速度
	       GameUtil.drawNumber(g, barIcons, 7, 1, actor[Id].speed, panelX + 127, panelY + 66 + 66);
	       
	       battleView.setLabel("\u7ECF\u9A8C");
	       battleView.drawLabel(g, "\u7ECF\u9A8C", panelX + 25, panelY + 66 + 80);//经验
	       GameUtil.drawBar(g, barIcons, 7, actor[Id].exp, actor[Id].maxExp, panelX + 97, panelY + 66 + 80);
	   
	       GameUtil.drawBarSegment(g, barBg, 0, 15, 65, 5, 0, panelX + 70, panelY + 74 + 80);
	       // The EXP fill has the same scaling; maxExp must be non-zero.
	       GameUtil.drawBarSegment(g, barBg, 0, 10, (65 * actor[Id].exp) / actor[Id].maxExp, 5, 0, panelX + 70, panelY + 74 + 80);
	   }
	   
	public void drawPopups(Graphics g)
	   {
	       heroId = ((Slot)party.elementAt(listIndex)).id;
	       int Id = indexOfRole(heroId);
		
	       g.setClip(panelX, panelY, panelWidth, panelHeight);
	       GameUtil.drawBox(g, panelX + 38, panelY + 28, 100, 33, 5119853, 10444039, true);
	       GameUtil.drawImage(g, headImages[Id], panelX + 39, panelY + 29, 0);
	   
	       GameUtil.drawImage(g, arrowImage, (panelX + 24 + (animTick % 10) / 2), panelY + 41, 0);
	       GameUtil.drawImage(g, arrowImage, (panelX + 145 - (animTick % 10) / 2), panelY + 41, 2);
	   
	       battleView.setColors(-2175865, -10536174);
	       battleView.setText(actor[Id].name);
	       battleView.drawText(g, actor[Id].name, 105 + panelX, 46 + panelY);
	       GameUtil.drawNumber(g, attrIcons, 8, 1, actor[Id].iconIndex, 108 + panelX, 33 + panelY);

	       chatBox.setRowHeight(16);
	       chatBox.setPosition(20 + panelX, 61 + panelY);
	       chatBox.drawLines(g, 5, getEquipNames(heroId));
		  
	       // popupMode 1 shows the action list. Modes 2 and 3 show the equipment list, and mode 3
	       // also stacks the detail menu over it, so the draw order matters.
	       if (popupMode == 1)
	       {
	    	   // Centers on 240x320. The border box starts 5 px before the content and is 10 px
	    	   // wider; the clip is 2 px wider still, so the right and bottom border edges are not
	    	   // cut.
	    	   g.setClip((240 - actionList.width) / 2 - 5, (320 - actionList.height) / 2 - 5, actionList.width + 12, actionList.height + 12);
	    	   GameUtil.drawBox(g, (240 - actionList.width) / 2 - 5, (320 - actionList.height) / 2 - 5, actionList.width + 10, actionList.height + 10, 16506512, 1057327, false);
	           actionList.draw(g, (240 - actionList.width) / 2, (320 - actionList.height) / 2);
	       }
	       else if (popupMode == 2 || popupMode == 3)
	       {
	    	   g.setClip((240 - equipList.width) / 2 - 5, (320 - equipList.height) / 2 - 5, equipList.width + 12, equipList.height + 12);
	    	   GameUtil.drawBox(g, (240 - equipList.width) / 2 - 5, (320 - equipList.height) / 2 - 5, equipList.width + 10, equipList.height + 10, 16506512, 1057327, false);
	           equipList.draw(g, (240 - equipList.width) / 2, (320 - equipList.height) / 2);
	           if (popupMode == 3)
	           {
	        	   g.setClip((240 - detailMenu.width) / 2 - 5, (320 - detailMenu.height) / 2 - 5, detailMenu.width + 12, detailMenu.height + 12);
	        	   GameUtil.drawBox(g, (240 - detailMenu.width) / 2 - 5, (320 - detailMenu.height) / 2 - 5, detailMenu.width + 10, detailMenu.height + 10, 16506512, 1057327, false);
	               detailMenu.draw(g, (240 - detailMenu.width) / 2, (320 - detailMenu.height) / 2);
	           }
	       }
	       
	   }
	   
	public void drawSkillPanel(Graphics g)
	   {
	       heroId = ((Slot)party.elementAt(listIndex)).id;
	       int Id = indexOfRole(heroId);
		   
	       g.setClip(panelX, panelY, panelWidth, panelHeight);
	       GameUtil.drawBox(g, panelX + 38, panelY + 28, 100, 33, 5119853, 10444039, true);
	       GameUtil.drawImage(g, headImages[Id], panelX + 39, panelY + 29, 0);
	   
	       GameUtil.drawImage(g, arrowImage, (panelX + 24 + (animTick % 10) / 2), panelY + 41, 0);
	       GameUtil.drawImage(g, arrowImage, (panelX + 145 - (animTick % 10) / 2), panelY + 41, 2);
	   
	       battleView.setColors(-2175865, -10536174);
	       battleView.setText(actor[Id].name);
	       battleView.drawText(g, actor[Id].name, 105 + panelX, 46 + panelY);
	       GameUtil.drawNumber(g, attrIcons, 8, 1, actor[Id].iconIndex, 108 + panelX, 33 + panelY);

	       GameUtil.drawTiledBox(g, backgroundImage, 10, 10, 0xFFFFE4, panelX + 20, panelY + 65, 137, 60);
	       infoMenu.setRowHeight(16);
	       infoMenu.draw(g, panelX + 25, panelY + 70);
	       
	       g.setClip(panelX, panelY, panelWidth, panelHeight);
	       GameUtil.drawBox(g, panelX + 20, panelY +  130, 137, 25, 15716744, 10444039, true);
	       hintLabel.draw(g, panelX + 25, panelY + 134);
	   }
	   
	public void drawItemMenu(Graphics g)
	   {
	       GameUtil.drawTiledBox(g, backgroundImage, 10, 10, 0xFFFFE4, panelX + 20, panelY + 49, 137, 108);
	       
	       // Tab captions, in the order that lastIndex 0, 1 and 2 selects.
	       String items[] = new String[3];
	       items[0] = "\u88C5\u5907";//装备
	       items[1] = "\u9053\u5177";//道具
	       items[2] = "\u4EFB\u52A1\u7269\u54C1";//任务物品
	      
	       int x = 0;
	       for(int i = 0; i < items.length; i++)
	       {
	           g.setClip(panelX, panelY, panelWidth, panelHeight);
	           // Each tab is its caption width plus 8 px padding. x advances by that plus a 6 px
	           // gap, so the tabs sit side by side.
	           int l = battleView.textWidth(items[i]) + 8;
	           GameUtil.drawTiledBox(g, buttonImage2, 5, 5, 0xFFFFE4, panelX + 23 + x, panelY + 30, l, 20);
	           battleView.setColor(-9416638);
	           
	           battleView.setLabel(items[i]);
	           battleView.drawLabel(g, items[i], 5 + (panelX + 23 + x), 3 + (panelY + 30));
	       
	           // Only the selected tab gets the inset highlight box and the two-color caption.
	           if (lastIndex == i) {
	    	   g.setClip(panelX, panelY, panelWidth, panelHeight);
	    	   GameUtil.drawBox(g, 3 + (panelX + 23 + x), panelY + 33, l - 6, 14, 4920322, -1, false);
	    	   battleView.setColors(-2175865, -10536174);
	    	   battleView.setText(items[lastIndex]);
	    	   battleView.drawText(g, items[lastIndex], 5 + (panelX + 23 + x), 5 + (panelY + 30));
	           }
	           x += l + 6;
	       }
	       
	       backMenu.setRowHeight(16);
	       backMenu.drawList(g, panelX + 26, 53 + panelY, 15, bagCounts);
	       
	       g.setClip(0, 0, 240, 320);
	       GameUtil.drawBox(g, panelX + 25, panelY + 103, 128, 50, 15716744, 10444039, true);
	       if (lastIndex == 0)
	       {
	    	   // Guards the elementAt below. backMenu.selected indexes the slot vector of the
	    	   // active tab, so the list and that vector must have the same length.
	    	   if (backMenu.itemCount != 0) {
	    		   // The label is rebuilt only when the selected entry's text id changes. Setting
	    		   // it up every frame would restart it each frame.
	    		   if (buyLabel.currentId != GameCanvas.equipData[((Slot)(inventory.bagSlots.elementAt(backMenu.selected))).id].textId) {
	    			   buyLabel.reset(0, 6438915, 201759);
	    			   buyLabel.setTextId(GameCanvas.equipData[((Slot)(inventory.bagSlots.elementAt(backMenu.selected))).id].textId, 120);
	    			   // Text 47 px or wider gets the width-limited setup instead.
	    			   if (buyLabel.getTextWidth() >= 47) {
	    				   buyLabel.setup(0, 6438915, 201759, 47);
	    			   }
	    		   }
	    		   buyLabel.draw(g, panelX + 30, panelY + 105);
	    	   }
	       }
	       else if (lastIndex == 1 && bagState == 0)
	       {
	    	   if (backMenu.itemCount != 0) {
	    		   if (buyLabel.currentId != GameCanvas.itemData[((Slot)(inventory.itemSlots.elementAt(backMenu.selected))).id].textId) {
	    			   buyLabel.reset(0, 6438915, 201759);
	    			   buyLabel.setTextId(GameCanvas.itemData[((Slot)(inventory.itemSlots.elementAt(backMenu.selected))).id].textId, 120);
	    			   if (buyLabel.getTextWidth() >= 47) {
	    				   buyLabel.setup(0, 6438915, 201759, 47);
	    			   }
	    		   }
	    		   buyLabel.draw(g, panelX + 30, panelY + 105);
	    	   }
	       }
	       else if (lastIndex == 2 && backMenu.itemCount != 0) {
	    	   if (buyLabel.currentId != GameCanvas.itemData[((Slot)(inventory.taskSlots.elementAt(backMenu.selected))).id].textId) {
	    		   buyLabel.reset(0, 6438915, 201759);
	    		   buyLabel.setTextId(GameCanvas.itemData[((Slot)(inventory.taskSlots.elementAt(backMenu.selected))).id].textId, 120);
	    		   if (buyLabel.getTextWidth() >= 47) {
	    			   buyLabel.setup(0, 6438915, 201759, 47);
	    		   }
	    	   }
	    	   buyLabel.draw(g, panelX + 30, panelY + 105);
	       }
	       
	       if (bagState == 1)
	       {
	    	   // The clip starts 1 px before the border box and extends 50 px below the menu for
	    	   // the HP/MP readout under it.
	    	   g.setClip((240 - emptyMenu.width) / 2 - 5 - 1, (320 - emptyMenu.height) / 2 - 5 - 1, emptyMenu.width + 10 + 2, emptyMenu.height + 10 + 2 + 50);
	    	   GameUtil.drawBox(g, (240 - emptyMenu.width) / 2 - 5, (320 - emptyMenu.height) / 2 - 5, emptyMenu.width + 10, emptyMenu.height + 10 + 50, 16506512, 1057327, false);
	           emptyMenu.draw(g, (240 - emptyMenu.width) / 2, (320 - emptyMenu.height) / 2);
	           g.setClip((240 - emptyMenu.width) / 2 - 5 - 1, (320 - emptyMenu.height) / 2 - 5 - 1, emptyMenu.width + 10 + 2, emptyMenu.height + 10 + 2 + 50);

	           g.setClip(0, 0, 240, 320);
	           // emptyMenu.selected picks the party member whose HP/MP is previewed, so it must
	           // index party.
	           int Id = indexOfRole(((Slot)party.elementAt(emptyMenu.selected)).id);
	           // The frame is 85 px wide and the fill is inset 1 px on each side, giving 83 px of
	           // fill.
	           GameUtil.drawBox(g, (240 - emptyMenu.width) / 2 + 15 + 40, (320 - emptyMenu.height) / 2 + emptyMenu.height + 10, 85, 10, 8276794, 665915, true);
	           // The percentage is scaled to 83 px: hp 50 of maxHp 200 gives 25% and 25*83/100 =
	           // 20 px. A maxHp of 0 would throw ArithmeticException.
	           drawPanel(g, (240 - emptyMenu.width) / 2 + 15 + 40 + 1, (320 - emptyMenu.height) / 2 + emptyMenu.height + 10 + 1, (actor[Id].hp * 100 / actor[Id].maxHp) * 83 / 100, 8, 15095853, 16757042, 15942436);

	           GameUtil.drawBox(g, (240 - emptyMenu.width) / 2 + 15 + 40, (320 - emptyMenu.height) / 2 + emptyMenu.height + 10 + 20, 85, 10, 8276794, 665915, true);
	           drawPanel(g, (240 - emptyMenu.width) / 2 + 15 + 40 + 1, (320 - emptyMenu.height) / 2 + emptyMenu.height + 10 + 20 + 1, (actor[Id].mp * 100 / actor[Id].maxMp) * 83 / 100, 8, 2944947, 12713979, 54940);

	           GameUtil.drawBar(g, barIcons, 5, actor[Id].hp, actor[Id].maxHp, (240 - emptyMenu.width) / 2 + 15 + 80, (320 - emptyMenu.height) / 2 + emptyMenu.height + 10 + 2);

	           GameUtil.drawBar(g, barIcons, 5, actor[Id].mp, actor[Id].maxMp, (240 - emptyMenu.width) / 2 + 15 + 80, (320 - emptyMenu.height) / 2 + emptyMenu.height + 10 + 2 + 20);
	           
	           battleView.setColors(-7545312, -16111301);
	           battleView.setText("\u751F\u547D\uFF1A");//生命：
	           battleView.drawText(g, "\u751F\u547D\uFF1A", (240 - emptyMenu.width) / 2 + 15, (320 - emptyMenu.height) / 2 + emptyMenu.height + 10);

	           battleView.setColors(-16253697, -16111301);
	           battleView.setText("\u6CD5\u529B\uFF1A");//法力：
	           battleView.drawText(g, "\u6CD5\u529B\uFF1A", (240 - emptyMenu.width) / 2 + 15, (320 - emptyMenu.height) / 2 + emptyMenu.height + 10 + 20);
	       }
	       else if (bagState == 2)
	       {
	           // apply the pending HP/MP change, then rebuild the current bag list
	           divisor = 1;
	           countdown--;
	           // animFlag 0 applies deltaHp[0] and deltaMp[0] to the single member chosen in
	           // emptyMenu. Otherwise every party member i gets deltaHp[i] and deltaMp[i].
	           if(animFlag == 0)
	           {
	               int Id = indexOfRole(((Slot)party.elementAt(emptyMenu.selected)).id);	
	               if (countdown > 0)
	               {
	            	   actor[Id].hp += deltaHp[0] / divisor;
	            	   actor[Id].mp += deltaMp[0] / divisor;
	               }
	               else if (countdown == 0)
	               {
	            	   // Adds the remainder so the total equals the delta after divisor - 1 even
	            	   // steps. For example, delta 10 with divisor 3 adds 3 and 3, then 10 - 3*2 =
	            	   // 4. With divisor 1 this adds the whole delta.
	            	   actor[Id].hp += deltaHp[0] - (deltaHp[0] / divisor) * (divisor - 1);
	            	   actor[Id].mp += deltaMp[0] - (deltaMp[0] / divisor) * (divisor - 1);
	               }
	               else if (countdown == -divisor)
	               {
	                   if(lastIndex == 0)
	                   {
	                       // t_items and bagCounts are parallel arrays of the same length, one
	                       // entry per slot in tab order.
	                       String t_items[] = new String[inventory.bagSlots.size()];
	                       bagCounts = null;
	                   
	                	   bagCounts = new String[inventory.bagSlots.size()];
	                       for(int k = 0; k < t_items.length; k++)
	                       {
	                    	   t_items[k] = GameCanvas.equipData[((Slot)(inventory.bagSlots.elementAt(k))).id].name;
	                    	   // Appending "" turns the count into a String for the count column.
	                    	   bagCounts[k] = new StringBuffer().append(((Slot)(inventory.bagSlots.elementAt(k))).count).append("").toString();
	                       }
	                   
	                       backMenu.setItems(t_items, 2, 125, false);
	                   }
	                   else if(lastIndex == 1)
	                   {
	                       String t_items[] = new String[inventory.itemSlots.size()];
	                       bagCounts = null;
	                       bagCounts = new String[inventory.itemSlots.size()];
	                       for(int i3 = 0; i3 < t_items.length; i3++)
	                       {
	                    	   t_items[i3] = GameCanvas.itemData[((Slot)(inventory.itemSlots.elementAt(i3))).id].name;
	                    	   bagCounts[i3] = new StringBuffer().append(((Slot)(inventory.itemSlots.elementAt(i3))).count).append("").toString();
	                       }
	                   
	                       backMenu.setItems(t_items, 2, 125, false);
	                   }
	                   else if(lastIndex == 2)
	                   {
	                       String t_items[] = new String[inventory.taskSlots.size()];
	                       bagCounts = null;
	                       bagCounts = new String[inventory.taskSlots.size()];
	                       for(int i4 = 0; i4 < t_items.length; i4++)
	                       {
	                    	   t_items[i4] = GameCanvas.itemData[((Slot)(inventory.taskSlots.elementAt(i4))).id].name;
	                    	   bagCounts[i4] = new StringBuffer().append(((Slot)(inventory.taskSlots.elementAt(i4))).count).append("").toString();
	                       }
	                   
	                       backMenu.setItems(t_items, 2, 125, false);
	                   }
	                   // Returning to 0 closes the popup and re-enables the item description.
	                   bagState = 0;
	               }
	           }
	           else
	           {  int top = (320 - 45 * party.size()) / 2;
	           	  g.setClip(-1, top - 10 - 1, 240 + 2, 45 * party.size() + 10 + 2 + 20);
	           	  GameUtil.drawBox(g, 0, top - 10, 240, 45 * party.size() + 10, 16506512, 1057327, false);
	          
	               if (countdown > 0)
	               {
	            	   for(int i1 = 0; i1 < party.size(); i1++)
	            	   {
	            		   int Id = indexOfRole(((Slot)party.elementAt(i1)).id);
	                                     
	            		   // deltaHp and deltaMp are indexed by party position, so each must hold
	            		   // at least party.size() entries.
	            		   actor[Id].hp += deltaHp[i1] / divisor;
	            		   actor[Id].mp += deltaMp[i1] / divisor;
	            	   }
	               }
	               else if(countdown == 0)
	               {
	            	   for(int j1 = 0; j1 < party.size(); j1++)
	            	   {
	            		   int Id = indexOfRole(((Slot)party.elementAt(j1)).id);
	             
	            		   actor[Id].hp += deltaHp[j1] - (deltaHp[j1] / divisor) * (divisor - 1);
	            		   actor[Id].mp += deltaMp[j1] - (deltaMp[j1] / divisor) * (divisor - 1);
	            	   }
	               }
	               else if(countdown == -divisor)
	               {
	                   if(lastIndex == 0)
	                   {
	                       String t_items[] = new String[inventory.bagSlots.size()];
	                       bagCounts = null;
	                       bagCounts = new String[inventory.bagSlots.size()];
	                       for(int k1 = 0; k1 < t_items.length; k1++)
	                       {
	                    	   t_items[k1] = GameCanvas.equipData[((Slot)(inventory.bagSlots.elementAt(k1))).id].name;
	                    	   bagCounts[k1] = new StringBuffer().append(((Slot)(inventory.bagSlots.elementAt(k1))).count).append("").toString();
	                       }
	                   
	                       backMenu.setItems(t_items, 2, 125, false);
	                   }
	                   else if(lastIndex == 1)
	                   {
	                       String t_items[] = new String[inventory.itemSlots.size()];
	                       bagCounts = null;
	                       bagCounts = new String[inventory.itemSlots.size()];
	                       for(int l1 = 0; l1 < t_items.length; l1++)
	                       {
	                    	   t_items[l1] = GameCanvas.itemData[((Slot)(inventory.itemSlots.elementAt(l1))).id].name;
	                    	   bagCounts[l1] = new StringBuffer().append(((Slot)(inventory.itemSlots.elementAt(l1))).count).append("").toString();
	                       }
	                   
	                       backMenu.setItems(t_items, 2, 125, false);
	                   }
	                   else if(lastIndex == 2)
	                   {
	                       String t_items[] = new String[inventory.taskSlots.size()];
	                       bagCounts = null;
	                       bagCounts = new String[inventory.taskSlots.size()];
	                       for(int i2 = 0; i2 < t_items.length; i2++)
	                       {
	                    	   t_items[i2] = GameCanvas.itemData[((Slot)(inventory.taskSlots.elementAt(i2))).id].name;
	                    	   bagCounts[i2] = new StringBuffer().append(((Slot)(inventory.taskSlots.elementAt(i2))).count).append("").toString();
	                       }
	                   
	                       backMenu.setItems(t_items, 2, 125, false);
	                   }
	                   // Returning to 0 closes the party popup after the list is rebuilt.
	                   bagState = 0;
	               }
	           }
	       }
	   }
	   
	public void drawSkillList(Graphics g)
	   {
	       GameUtil.drawTiledBox(g, backgroundImage, 10, 10, 0xFFFFE4, panelX + 20, panelY + 30, 137, 128);     
	       questList.setRowHeight(16);
	       questList.draw(g, 33 + panelX, 38 + panelY);

	       g.setClip(0, 0, 240, 320);
	       GameUtil.drawBox(g, panelX + 25, panelY + 93, 127, 55, 15716744, 10444039, true);
	       // Guards the elementAt below. questList.selected indexes acceptedTasks, so the two must
	       // have the same length.
	       if (acceptedTasks.size() != 0) {
	    	   // Rebuilt only when the selected task's text id changes. Descriptions 45 px or
	    	   // wider get the width-limited setup.
	    	   if (questBar.currentId != GameCanvas.taskData[((Slot)(acceptedTasks.elementAt(questList.selected))).id].textId) {
	    		   questBar.reset(0, 6438915, 201759);
	    		   questBar.setTextId(GameCanvas.taskData[((Slot)(acceptedTasks.elementAt(questList.selected))).id].textId, 120);
	    		   if (questBar.getTextWidth() >= 45) {
	    			   questBar.setup(0, 6438915, 201759, 45);
	    		   }
	    	   }
	    	   questBar.draw(g, panelX + 29, panelY + 100);
	       }
	   }

	public void drawHelp(Graphics g) {
	       g.setClip(0, 0, 240, 320);
	       GameUtil.drawTiledBox(g, backgroundImage, 10, 10, 0xFFFFE4, 25 + panelX, 30 + panelY, 127, 128);
	       buyMenu.setRowHeight(16);
	       buyMenu.draw(g, 33 + panelX, 36 + panelY);
	   }
}
