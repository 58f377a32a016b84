package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable{
    public static final Font smallFont=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);    public static SkillData[]goodsTypes;
    public static EquipData[]itemTemplates;
    public static EquipTemplate[]equipTemplates;
    public static TaskInfo[]missions;
    public static EffectType[]effectTypes;

    public static byte state=-1;
    public static byte pendingState=0;

    Image background,bgImage;
    static DialogBox helpPanel;

    public GameMenu dialog;

    String bgmName;
    public boolean confirmed=false;

    int animTick=0;

    Image coverImage;

    Dialog musicMenu;

    public static Image cornerImage;
    public static Image frameImage;

    static Vector sprites=new Vector();
    static Vector pendingActors=new Vector();
    static Vector acceptedTasks=new Vector();
    static int cameraX=0;
    static int cameraY=0;
    static boolean scene0Requested;
    static boolean downHeld;
    static boolean leftHeld;
    static boolean rightHeld;
    Actor player;
    Actor2[]heroes;
    static Vector party=new Vector();

    static BattleState inventory;

    final int limit;
    int menuCursorX;
    int menuCursorY;
    int menuWidth;
    int dragStartX;
    boolean inSubMenu;
    int currentPage;
    int listIndex;
    int heroId;
    String[]mainMenuItems;
    String[]equipActionItems;
    String[]noEquipItems;

    Dialog infoMenu;
    Dialog chatBox;
    Dialog actionList;
    Dialog equipList;
    Dialog detailMenu;
    Dialog questList;

    Dialog buyMenu;

    int popupMode;
    Vector candidateEquips;
    String[]tabNames;
    int lastIndex;
    Dialog backMenu;
    Dialog emptyMenu;
    String[]bagCounts;

    DialogBox questBar;


    int bagState;
    int countdown;
    int divisor;
    int[]deltaHp;
    int[]deltaMp;



    int animFlag;
    int boxWidth;
    int bgmId;
    static int scriptCount;
    static String[]varNames;
    static int[]pieceCounts;
    public static boolean hasSave=false;

    /**
     * Outside a sub-menu, up and down cycle through pages 0 to 5 with wrap-around, confirm enters
     * the page and cancel releases the screen. Inside a page, that page's own list handles the
     * keys, and cancel returns to page selection.
     */
    void handleInput(){
        if(!inSubMenu){
            if(ActionManager.isUp()){
                currentPage--;
                // Six pages, so stepping up from 0 wraps to 5.
                if(currentPage<0)
                    currentPage=5;
                resetMenu();
            }
            else if(ActionManager.isDown()){
                currentPage++;
                if(currentPage>5)
                    currentPage=0;
                resetMenu();
            }
            if(ActionManager.isConfirm())
                inSubMenu=true;
            if(ActionManager.isCancel())
                releaseScreen();
        }else{
            switch(currentPage){
                case 0:
                    if(ActionManager.isUp()){
                        listIndex--;
                        // The selection wraps over the party list. An empty party would leave
                        // listIndex at -1.
                        if(listIndex<0)
                            listIndex=party.size()-1;
                    }else if(ActionManager.isDown()){
                        listIndex++;
                        if(listIndex>party.size()-1)
                            listIndex=0;
                    }else if(ActionManager.isCancel())
                        inSubMenu=false;

                    break;
                case 1:
                    // popupMode 0 is the slot list, 1 the action list for the chosen slot, 2 the
                    // list of candidate equipment and 3 the confirm menu for one candidate. Cancel
                    // steps back one mode at a time: 3 to 2, 2 to 1, 1 to 0.
                    if(popupMode==0){
                        chatBox.update();
                        if(ActionManager.isUp()){
                            listIndex--;
                            if(listIndex<0)
                                listIndex=party.size()-1;
                        }else if(ActionManager.isDown()){
                            listIndex++;
                            if(listIndex>party.size()-1)
                                listIndex=0;
                        }else if(ActionManager.isCancel()){
                            inSubMenu=false;
                        }else if(ActionManager.isConfirm()){
                            popupMode=1;
                            // The full action list is shown first and replaced when the slot is
                            // empty. The break below leaves the page switch, so the second show
                            // call never overwrites the no-equipment list.
                            actionList.show(equipActionItems,equipActionItems.length,150,false);
                            {
                                int idx=indexOfRole(heroId);
                                // An equips entry of -1 marks an empty slot on that hero.
                                if(heroes[idx].equips[chatBox.selected]==-1){
                                    actionList.show(noEquipItems,noEquipItems.length,150,false);
                                    break;
                                }
                            }
                            actionList.show(equipActionItems,equipActionItems.length,150,false);
                        }
                    }else if(popupMode==1){
                        actionList.update();
                        if(ActionManager.isConfirm()){
                            switch(actionList.selected){
                                case 0:
                                    {
                                        candidateEquips=getEquippableItems(heroId,chatBox.selected);
                                        // With nothing to swap in, a message is shown and
                                        // popupMode stays 1.
                                        if(candidateEquips.size()==0){
                                            showMessage("没有可以更换的装备",0,true);
                                            break;
                                        }
                                        String[]opts=new String[candidateEquips.size()];
                                        for(int idx=0;idx<opts.length;idx++){
                                            // Items whose required level is above the hero's level
                                            // get the grey tag "<5c5c5c>" and a trailing "^". Type
                                            // 0 shows the bare name, and other types get
                                            // EquipData.prefixes[typeIndex] before the name and
                                            // "^" after it.
                                            if((itemTemplates[((Slot)candidateEquips.elementAt(idx)).id]).requiredLevel>heroes[heroId].level){
                                                opts[idx]=new StringBuffer().append("<5c5c5c>").append((itemTemplates[((Slot)candidateEquips.elementAt(idx)).id]).name).append("^").toString();
                                            }else if((itemTemplates[((Slot)candidateEquips.elementAt(idx)).id]).typeIndex==0){
                                                opts[idx]=(itemTemplates[((Slot)candidateEquips.elementAt(idx)).id]).name;
                                            }else{
                                                opts[idx]=new StringBuffer().append(EquipData.prefixes[(itemTemplates[((Slot)candidateEquips.elementAt(idx)).id]).typeIndex]).append((itemTemplates[((Slot)candidateEquips.elementAt(idx)).id]).name).append("^").toString();
                                            }
                                        }

                                        equipList.show(opts,4,150,false);
                                        popupMode=2;
                                    }
                                    break;
                                case 1:
                                    {
                                        int idx=indexOfRole(heroId);
                                        // Unequip and detail on an empty slot only print to the
                                        // console and leave popupMode at 1.
                                        if(heroes[idx].equips[chatBox.selected]==-1){
                                            System.out.println("没有装备装备 无详细信息");
                                            break;
                                        }
                                        unequipSlot(heroId,chatBox.selected,true);
                                        popupMode=0;
                                    }
                                    break;
                                case 2:
                                    {
                                        int idx=indexOfRole(heroId);
                                        if(heroes[idx].equips[chatBox.selected]==-1){
                                            System.out.println("没有装备装备 无详细信息");
                                            break;
                                        }
                                        int tplId=heroes[idx].equips[chatBox.selected];
                                        showEquipDetail((itemTemplates[tplId]).name,EquipData.typeNames[(itemTemplates[tplId]).typeIndex],EquipData.categoryNames[(itemTemplates[tplId]).categoryIndex],getEquipDescription(tplId));
                                    }
                                    break;
                                case 3:
                                    popupMode=0;
                            }

                        }else if(ActionManager.isCancel()){
                            popupMode=0;

                        }
                    }else if(popupMode==2){
                        equipList.update();
                        if(ActionManager.isConfirm()){
                            popupMode=3;
                            // The confirm menu always reopens on its first entry.
                            detailMenu.selected=0;
                        }else if(ActionManager.isCancel()){
                            popupMode=1;
                        }
                    }else if(popupMode==3){
                        detailMenu.update();
                        if(ActionManager.isConfirm()){
                            switch(detailMenu.selected){
                                case 0:
                                    // If equipping succeeds the slot list comes back. If it fails
                                    // the candidate list stays open so another item can be picked.
                                    if(equipItem(heroId,((Slot)candidateEquips.elementAt(equipList.selected)).id)){
                                        popupMode=0;
                                    }else{
                                        popupMode=2;
                                    }
                                    break;
                                case 1://查看装备
                                    {
                                        int tplId=((Slot)candidateEquips.elementAt(equipList.selected)).id;
                                        showEquipDetail((itemTemplates[tplId]).name,EquipData.typeNames[(itemTemplates[tplId]).typeIndex],EquipData.categoryNames[(itemTemplates[tplId]).categoryIndex],getEquipDescription(tplId));
                                    }
                                    break;
                                case 2://关闭
                                    popupMode=2;
                                    break;

                            }

                        }else if(ActionManager.isCancel()){
                            popupMode=2;

                        }
                    }
                    break;
                case 2:
                    infoMenu.update();
                    if(ActionManager.isUp()){
                        listIndex--;
                        if(listIndex<0)
                            listIndex=party.size()-1;
                        // Moving to another hero rebuilds the skill list for that hero, two rows
                        // tall and 125 wide.
                        heroId=((Slot)party.elementAt(listIndex)).id;
                        infoMenu.show(getSkillNames(heroId),2,125,false);
                    }else if(ActionManager.isDown()){
                        listIndex++;
                        if(listIndex>party.size()-1)
                            listIndex=0;
                        heroId=((Slot)party.elementAt(listIndex)).id;
                        infoMenu.show(getSkillNames(heroId),2,125,false);
                    }else if(ActionManager.isConfirm()){

                        // An items entry of -1 is an empty skill slot, and confirm does nothing
                        // there. The entry's templateId indexes goodsTypes again for the name and
                        // group flag, while the icon comes from the entry itself.
                        if(heroes[heroId].items[infoMenu.selected]!=-1){
                            int sid=goodsTypes[heroes[heroId].items[infoMenu.selected]].templateId;
                            String title=(goodsTypes[sid]).name;
                            if((goodsTypes[sid]).isGroup==0){
                                title=new StringBuffer().append(title).append("（单体）\n").toString();
                            }else{
                                title=new StringBuffer().append(title).append("（群体）\n").toString();
                            }
                            showDetail(title,0x86f14b,SkillData.iconNames[goodsTypes[heroes[heroId].items[infoMenu.selected]].iconIndex],describeSkillProgress(0,goodsTypes[heroes[heroId].items[infoMenu.selected]].templateId));
                        }
                    }else if(ActionManager.isCancel()){

                        inSubMenu=false;
                    }
                    break;
                case 3:
                    // bagState 0 browses the bag tabs and 1 picks a target hero for a
                    // single-target item. 2 is set once an item has been used, and this method
                    // takes no input while bagState is 2.
                    if(bagState==0){
                        backMenu.update();
                        if(ActionManager.isUp()){
                            // Each tab change rebuilds the shown names and bagCounts from that
                            // tab's slot vector, so bagCounts stays index-aligned with the list.
                            // Tab 0 reads itemSlots through itemTemplates, tab 1 equipSlots
                            // through equipTemplates, and tab 2 skillSlots through equipTemplates.
                            lastIndex--;
                            if(lastIndex<0)
                                lastIndex=tabNames.length-1;
                            if(lastIndex==0){
                                String[]itemNames=new String[inventory.itemSlots.size()];
                                bagCounts=null;
                                bagCounts=new String[inventory.itemSlots.size()];
                                for(int idx=0;idx<itemNames.length;idx++){
                                    itemNames[idx]=(itemTemplates[((Slot)inventory.itemSlots.elementAt(idx)).id]).name;
                                    bagCounts[idx]=new StringBuffer().append((((Slot)inventory.itemSlots.elementAt(idx)).count)).append("").toString();
                                }
                                backMenu.show(itemNames,2,125,false);
                            }else if(lastIndex==1){
                                String[]eqNames=new String[inventory.equipSlots.size()];
                                bagCounts=null;
                                bagCounts=new String[inventory.equipSlots.size()];
                                for(int idx=0;idx<eqNames.length;idx++){
                                    eqNames[idx]=(equipTemplates[((Slot)inventory.equipSlots.elementAt(idx)).id]).name;
                                    bagCounts[idx]=new StringBuffer().append((((Slot)inventory.equipSlots.elementAt(idx)).count)).append("").toString();
                                }
                                backMenu.show(eqNames,2,125,false);
                            }else if(lastIndex==2){
                                String[]skillNames=new String[inventory.skillSlots.size()];
                                bagCounts=null;
                                bagCounts=new String[inventory.skillSlots.size()];
                                for(int idx=0;idx<skillNames.length;idx++){
                                    skillNames[idx]=(equipTemplates[((Slot)inventory.skillSlots.elementAt(idx)).id]).name;
                                    bagCounts[idx]=new StringBuffer().append((((Slot)inventory.skillSlots.elementAt(idx)).count)).append("").toString();
                                }

                                backMenu.show(skillNames,2,125,false);

                            }
                        }else if(ActionManager.isDown()){
                            lastIndex++;
                            if(lastIndex>tabNames.length-1)
                                lastIndex=0;
                            if(lastIndex==0){
                                String[]itemNames=new String[inventory.itemSlots.size()];
                                bagCounts=null;
                                bagCounts=new String[inventory.itemSlots.size()];
                                for(int idx=0;idx<itemNames.length;idx++){
                                    itemNames[idx]=(itemTemplates[((Slot)inventory.itemSlots.elementAt(idx)).id]).name;
                                    bagCounts[idx]=new StringBuffer().append((((Slot)inventory.itemSlots.elementAt(idx)).count)).append("").toString();
                                }
                                backMenu.show(itemNames,2,125,false);
                            }else if(lastIndex==1){
                                String[]eqNames=new String[inventory.equipSlots.size()];
                                bagCounts=null;
                                bagCounts=new String[inventory.equipSlots.size()];
                                for(int idx=0;idx<eqNames.length;idx++){
                                    eqNames[idx]=(equipTemplates[((Slot)inventory.equipSlots.elementAt(idx)).id]).name;
                                    bagCounts[idx]=new StringBuffer().append((((Slot)inventory.equipSlots.elementAt(idx)).count)).append("").toString();
                                }
                                backMenu.show(eqNames,2,125,false);
                            }else if(lastIndex==2){
                                String[]skillNames=new String[inventory.skillSlots.size()];
                                bagCounts=null;
                                bagCounts=new String[inventory.skillSlots.size()];
                                for(int idx=0;idx<skillNames.length;idx++){
                                    skillNames[idx]=(equipTemplates[((Slot)inventory.skillSlots.elementAt(idx)).id]).name;
                                    bagCounts[idx]=new StringBuffer().append((((Slot)inventory.skillSlots.elementAt(idx)).count)).append("").toString();
                                }
                                backMenu.show(skillNames,2,125,false);
                            }
                        }else if(ActionManager.isConfirm()&&backMenu.itemCount!=0){
                            switch(lastIndex){
                                case 0:
                                    {
                                        int tplId=((Slot)inventory.itemSlots.elementAt(backMenu.selected)).id;
                                        showEquipDetail((itemTemplates[tplId]).name,EquipData.typeNames[(itemTemplates[tplId]).typeIndex],EquipData.categoryNames[(itemTemplates[tplId]).categoryIndex],getEquipDescription(tplId));
                                    }
                                    break;
                                case 1:
                                    if((equipTemplates[((Slot)inventory.equipSlots.elementAt(backMenu.selected)).id]).battleOnly==1){
                                        showMessage("<ff0000>只能在战斗中使用^",0,true);
                                        break;
                                    }
                                    // For a multi-target item the bonuses are worked out for every
                                    // party member. deltaHp and deltaMp are indexed in party
                                    // order, and animFlag 1 marks the all-party case.
                                    if((equipTemplates[((Slot)inventory.equipSlots.elementAt(backMenu.selected)).id]).multiTarget==1){
                                        deltaHp=null;
                                        deltaMp=null;
                                        deltaHp=new int[party.size()];
                                        deltaMp=new int[party.size()];
                                        int itemId=((Slot)inventory.equipSlots.elementAt(backMenu.selected)).id;
                                        for(int idx=0;idx<party.size();idx++){
                                            int[]delta=computeItemBonus(((Slot)party.elementAt(idx)).id,itemId);
                                            deltaHp[idx]=delta[0];
                                            deltaMp[idx]=delta[1];
                                        }
                                        countdown=divisor;
                                        animFlag=1;
                                        bagState=2;
                                        // The item is consumed when its use begins, before the
                                        // effect countdown runs.
                                        inventory.consume(itemId,1);
                                        break;
                                    }
                                    String[]names=new String[party.size()];
                                    for(int idx=0;idx<names.length;idx++){
                                        names[idx]=heroes[((Slot)party.elementAt(idx)).id].name;
                                    }
                                    emptyMenu.show(names,3,150,true);
                                    emptyMenu.highlightColor=0xfbe985;
                                    emptyMenu.bgColor=0x012f3e;
                                    bagState=1;
                                    break;
                                default:
                            }
                        }else if(ActionManager.isCancel()){
                            inSubMenu=false;
                        }
                    }else if(bagState==1){
                        emptyMenu.update();
                        if(ActionManager.isConfirm()){

                            // backMenu.selected still names the item chosen in bagState 0, because
                            // backMenu is not updated while bagState is 1.
                            int chosen=((Slot)party.elementAt(emptyMenu.selected)).id;
                            int itemId=((Slot)inventory.equipSlots.elementAt(backMenu.selected)).id;
                            deltaHp=null;
                            deltaMp=null;
                            deltaHp=new int[1];
                            deltaMp=new int[1];
                            int[]delta=computeItemBonus(chosen,itemId);
                            deltaHp[0]=delta[0];
                            deltaMp[0]=delta[1];
                            // The countdown restarts from divisor, and animFlag 0 marks a
                            // single-target use, so deltaHp and deltaMp each hold one entry.
                            countdown=divisor;
                            animFlag=0;
                            bagState=2;
                            inventory.consume(itemId,1);

                        }else if(ActionManager.isCancel()){
                            bagState=0;
                        }
                    }
                    break;
                case 4:
                    questList.update();
                    if(ActionManager.isConfirm()&&acceptedTasks.size()!=0){
                        int tplId=((Slot)acceptedTasks.elementAt(questList.selected)).id;
                        String detailTitle=(missions[tplId]).name;
                        int titleColor=0x86f14b;
                        String detailType;
                        // On accepted tasks the Slot count field is a quest-type flag: 1 is shown
                        // as main line, anything else as side line.
                        if(((Slot)acceptedTasks.elementAt(questList.selected)).count==1){
                            detailType="主线";
                        }else{
                            detailType="支线";
                        }
                        showDetail(detailTitle,titleColor,detailType,getQuestDescription(tplId));
                    }

                    // Cancel is tested separately from confirm, so both can act in the same frame.
                    if(ActionManager.isCancel()){
                        inSubMenu=false;
                    }
                    break;
                case 5:
                    buyMenu.update();
                    if(ActionManager.isConfirm()){

                        switch(buyMenu.selected){
                            case 0:
                                // Both save and load list the slots first. hasSave tells state 17
                                // which of the two was chosen: true for option 0, false for option
                                // 1.
                                loadSlotNames();
                                hasSave=true;
                                setState((byte)17);
                                break;
                            case 1:
                                loadSlotNames();
                                hasSave=false;
                                setState((byte)17);
                                break;
                            case 2:
                                // The music menu is built once, on first use, and centred on the
                                // 240x320 screen. A width of 128 gives x=(240-128)/2=56.
                                if(musicMenu==null){
                                    musicMenu=new Dialog();
                                    String[]options={"打开音乐","关闭音乐"};
                                    musicMenu.show(options,options.length,128,false);
                                    musicMenu.setPosition((240-musicMenu.width)/2,(320-musicMenu.height)/2);
                                    musicMenu.wrap=false;
                                }

                                setState((byte)11);
                                break;
                            case 3:

                                // The help panel is two small-font lines shorter than the screen
                                // height, 320-2*fontHeight.
                                helpPanel.drawBackground(0,0x9f5d07,0x9f5d07,320-smallFont.getHeight()*2);
                                helpPanel.text=helpPanel.formatText("\n【操作方法】\n方向键上（或2键）：菜单指令向上/角色向上移动\n方向键下（或8键）：菜单指令向下/角色向下移动\n方向键左（或4键）：菜单指令向左/角色向左移动\n方向键右（或6键）：菜单指令向右/角色向右移动\n方向键中（或5键）：确定/对话/开启宝箱\n左软键：游戏中调出系统菜单和确定\n右软键：取消上一个指令",0xe1);
                                helpPanel.scrollOffset=0;
                                setState((byte)18);

                                break;
                            case 4:
                                setState((byte)23);
                                break;
                        }
                    }else if(ActionManager.isCancel()){
                        inSubMenu=false;
                    }
                    break;

                default:
            }
        }
    }

    /**
     * The party must hold at least one member, since element 0 is read without a check. The list
     * index goes back to the first member, and the bag page always reopens on tab 0.
     */
    public void resetMenu(){
        listIndex=0;
        heroId=((Slot)party.elementAt(listIndex)).id;
        switch(currentPage){
            case 1:
                popupMode=0;
                chatBox.show(mainMenuItems,4,130,false);
                break;
            case 2:
                infoMenu.show(getSkillNames(heroId),2,125,false);
                break;
            case 3:
                {
                    lastIndex=0;
                    String[]names=new String[inventory.itemSlots.size()];
                    bagCounts=null;
                    bagCounts=new String[inventory.itemSlots.size()];
                    for(int idx=0;idx<names.length;idx++){
                        names[idx]=(itemTemplates[((Slot)inventory.itemSlots.elementAt(idx)).id]).name;
                        bagCounts[idx]=new StringBuffer().append((((Slot)inventory.itemSlots.elementAt(idx)).count)).append("").toString();
                    }
                    backMenu.show(names,2,125,false);
                }
                break;
            case 4:
                {
                    String[]taskNames=new String[acceptedTasks.size()];
                    for(int idx=0;idx<taskNames.length;idx++){
                        taskNames[idx]=(missions[((Slot)acceptedTasks.elementAt(idx)).id]).name;
                    }

                    questList.show(taskNames,2,110,false);
                    if(acceptedTasks.size()!=0){
                        questBar.setColors(0,0x624003,0x03141f);
                        // The quest bar shows the first accepted task's description, wrapped at
                        // width 120.
                        questBar.formatText((missions[((Slot)acceptedTasks.elementAt(0)).id]).description,120);
                        // Text shorter than 45 pixels fits without a background, so the break
                        // skips drawing it.
                        if(questBar.getScrollHeight()<45)
                            break;
                        questBar.drawBackground(0,0x624003,0x03141f,45);
                    }
                }
                break;
            default:
        }
    }

    /**
     * Fills the rectangle, then draws a 2-pixel highlight strip inset by 1 pixel along the top
     * edge.
     */
    void drawPanel(Graphics graphics,int x,int y,int width,int height,int fillColor,int highlightColor,int steps){
        graphics.setColor(fillColor);
        graphics.fillRect(x,y,width,height);
        graphics.setColor(highlightColor);
        graphics.fillRect(x+1,y+1,width-1,2);
    }

    // true when the actor's bounds overlap the 240x320 view at the camera position
    boolean isOnScreen(Actor actor){
        // Bounds are refreshed first so that the overlap test uses current values. An edge that
        // only touches the view counts as off-screen.
        actor.updateBounds();
        if(actor.x+actor.width<=cameraX||actor.y+actor.height<=cameraY
                ||actor.x>=cameraX+240||actor.y>=cameraY+320)
            return false;
        return true;
    }

    /**
     * Only one move is applied per call, with priority scene0Requested, then right, then left,
     * then down.
     */
    void applyPendingScene(){
        if(scene0Requested){
            moveSelected(0);
        }else if(rightHeld){
            moveSelected(3);
        }else if(leftHeld){
            moveSelected(2);
        }else if(downHeld){
            moveSelected(1);
        }

    }

    /**
     * bgmId is stored before the confirmed check, so the track number is kept even while music is
     * off. With music on, any playing track is stopped before the new one starts.
     */
    public void playMusic(int trackIndex){
        bgmId=trackIndex;
        if(confirmed){
            if(dialog!=null){
                dialog.stop();
                dialog=null;
            }
            String midName=null;
            switch(bgmId){
                case 1:
                    midName=bgmName;
                    break;
                case 2:
                    midName="fight";
                    break;
                default:
                    break;
            }

            // Track 2, for example, loads "/music/fight.mid".
            dialog=new GameMenu(new StringBuffer().append("/music/").append(midName).append(".mid").toString(),-1);
            dialog.start();
        }else{
            if(dialog!=null){
                dialog.stop();
                dialog=null;
            }
        }
    }
    /**
     * Only the counters are cleared; varNames keeps the names loaded from the script table.
     */
    void clearScriptFlags(){
        for(int idx=0;idx<pieceCounts.length;idx++){
            pieceCounts[idx]=0;
        }
    }
    /**
     * script.tbd holds an int count followed by that many UTF strings. pieceCounts gets the same
     * length, with every entry at zero. On a read error the stack trace is printed, whatever was
     * read stays in place, and the stream is closed in finally.
     */
    void loadScripts(){
        DataInputStream dis=null;
        try{
            dis=new DataInputStream(getClass().getResourceAsStream("/script.tbd"));

            scriptCount=dis.readInt();
            varNames=new String[scriptCount];
            pieceCounts=new int[scriptCount];
            for(int idx=0;idx<scriptCount;idx++){
                varNames[idx]=dis.readUTF();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            try{
                if(dis!=null){
                    dis.close();
                    dis=null;
                }
            }catch(IOException ex){
                ex.printStackTrace();
            }
        }
    }
    /**
     * Every sprite except the player is released, and then both actor vectors are emptied. The
     * player is not released, although it is also dropped from the sprites vector.
     */
    void resetSprites(){
        for(int idx=0;idx<sprites.size();idx++){
            if(((Actor)sprites.elementAt(idx))==player){
                continue;
            }
            ((Actor)sprites.elementAt(idx)).release();
        }
        sprites.removeAllElements();
        pendingActors.removeAllElements();

        // The GameUtil cache is cleared and flushed after the actors have been released.
        GameUtil.cache.clear();
        GameUtil.flush();
    }
}
