package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {
    static int startTime = 50;
    static boolean isRunning = true;//是否需要初始化游戏资源
    public static RoleDef[] actorTemplates;
    public static EquipTemplate[] equipTemplates;
    public static QuestDef[] missions;
    public static EffectType[] effectTypes;
    public static byte state=-1,nextState=-1,lastState=0;
    public static byte subState = 0;
    static int choiceIndex = 0;
    static  boolean keyPending = false;
    int lastKeyCode = 0;
    Image[] buttonImages;
    int pendingCount;
    public DialogBox dialog;
    String bgmName;
    public boolean confirmed = false;
    Hud hud;
    int animTick = 0;
    Image coverImage;//游戏封面
    Image cloudImage ;
    Image progressSprite;
    Image cloudImage2 ;
    Image background2 ;
    int menuCursor=0;
    public static Image cornerImage ;
    public static Image buttonImage;
    public static Image backgroundImage;
    public static Image cursorImage ;
    public static Image buttonImage2;
    public static Image bgImage2 ;
    public static Image buttonIcon;
    public static Image frameImage;
    static Vector sprites = new Vector();
    static Vector pendingActors = new Vector();
    static Vector acceptedTasks = new Vector();
    TextBox board;//地图
    static byte levelIndex = 0;
    Actor player;//地图上的玩家棋子
    static Vector party = new Vector();
    static Inventory inventory;
    Actor activeUnit;//当前活动的棋子
    Actor cameraActor;
    FaceView footerHint;//玩家底部操作提示
    ScrollText messageBox;
    FaceView animation;
    boolean companionVisible;
    FaceView companionSprite;
    ScrollText infoPanel;
    ScrollText font;
    int menuWidth;
    int lastTick;
    int margin;
    int fadeTotal;
    int fadeCounter;
    String titleLine;
    String subtitleLine;
    boolean blackScreen;
    int dragStartX;
    int dragStartY;
    int gapLow;
    int fadeSteps;
    int alpha;
    ScrollText detailText;
    int lastIndex;
    int bagState;
    Battle battle;
    boolean isDragging;
    boolean autoPlay;
    boolean flashing;
    int flashCount;
    boolean animating;
    Animator animator;
    boolean inCombat;
    static boolean doubleDropBought = false;
    static boolean doubleExpBought = false;
    String lastCell;
    static int mode = 0;
    static int[] pieceCounts;

    
    void loadItems() {
        DataInputStream stream = null;
        try {
            stream = new DataInputStream(getClass().getResourceAsStream("/item.tbd"));
            equipTemplates = new EquipTemplate[stream.readInt()];
            for (int i = 0; i < equipTemplates.length; i++) {
                equipTemplates[i] = new EquipTemplate();
                equipTemplates[i].id = stream.readShort();
                equipTemplates[i].name = stream.readUTF();
                equipTemplates[i].kind = stream.readShort();
                equipTemplates[i].targetType = stream.readShort();
                equipTemplates[i].hpRestore = stream.readShort();
                equipTemplates[i].hpRestorePercent = stream.readShort();
                equipTemplates[i].mpRestore = stream.readShort();
                equipTemplates[i].mpRestorePercent = stream.readShort();
                equipTemplates[i].price = stream.readInt();
                String plusText = stream.readUTF();
                // Only kind 0 gets a generated text: a single or group target marker, then one
                // line for each non-zero restore value. Other kinds start from an empty string.
                if(equipTemplates[i].kind == 0){//可使用的物品：生成回复效果说明
                    if(equipTemplates[i].targetType == 0){
                        equipTemplates[i].description = "(单体)";
                    }else{
                        equipTemplates[i].description = "(群体)";
                    }
                    if(equipTemplates[i].hpRestore!=0){
                        equipTemplates[i].description += "回复"+equipTemplates[i].hpRestore+"点生命\n";
                    }
                    if(equipTemplates[i].hpRestorePercent!=0){
                        equipTemplates[i].description += "回复"+equipTemplates[i].hpRestorePercent+"%生命\n";
                    }
                    if(equipTemplates[i].mpRestore!=0){
                        equipTemplates[i].description += "回复"+equipTemplates[i].mpRestore+"点法力\n";
                    }
                    if(equipTemplates[i].mpRestorePercent!=0){
                        equipTemplates[i].description += "回复"+equipTemplates[i].mpRestorePercent+"%法力\n";
                    }
                }else {
                    equipTemplates[i].description = "";
                }
                // plusText is always appended inside the same wrapper, whatever the kind.
                equipTemplates[i].description += "<00AEFF>"+plusText+"^";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                 if(stream != null) {
                    stream.close();
                    stream = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    void loadMissions() {
        DataInputStream inputStream = null;
        try {
            inputStream = new DataInputStream(getClass().getResourceAsStream("/mission.tbd"));
            missions = new QuestDef[inputStream.readInt()];
            for (int i=0;i<missions.length;i++){
                missions[i] = new QuestDef();
                missions[i].stage = inputStream.readShort();
                missions[i].name = inputStream.readUTF();
                missions[i].goalType = inputStream.readShort();
                missions[i].goalText = inputStream.readUTF();
                // 列表字段以逗号分隔，"null" 表示没有
                String nums = inputStream.readUTF();
                // Each list field is a comma-separated string. The literal "null" leaves the array
                // null rather than empty, so readers must check for null.
                if(nums.equals("null")){
                    missions[i].targetIds = null;
                }else {
                    String[] numsString = DrawUtil.split(nums, ',');
                    missions[i].targetIds = new int[numsString.length];
                    for (int j = 0; j < numsString.length; j++) {
                        missions[i].targetIds[j] = parseNumber(numsString[j]);
                    }
                }
                missions[i].conditionType = inputStream.readInt();
                missions[i].conditionValue = inputStream.readInt();
                // Reward and fail lists use the same "null" convention as the target list.
                String day = inputStream.readUTF();
                if(day.equals("null")){
                    missions[i].rewardIds = null;
                }else {
                    String[] dayString = DrawUtil.split(day, ',');
                    missions[i].rewardIds = new int[dayString.length];
                    for (int j = 0; j < dayString.length; j++) {
                        missions[i].rewardIds[j] = parseNumber(dayString[j]);
                    }
                }
                String judge = inputStream.readUTF();
                if(judge.equals("null")){
                    missions[i].failConditions = null;
                }else {
                    String[] judgeString = DrawUtil.split(judge, ',');
                    missions[i].failConditions = new int[judgeString.length];
                    for (int j = 0; j < judgeString.length; j++) {
                        missions[i].failConditions[j] = parseNumber(judgeString[j]);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                 if(inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    void loadChanceEntries() {
        DataInputStream inputStream = null;
        try {
            inputStream = new DataInputStream(getClass().getResourceAsStream("/getchance.tbd"));
            effectTypes = new EffectType[inputStream.readInt()];
            for (int i=0;i<effectTypes.length;i++){
                effectTypes[i] = new EffectType();
                effectTypes[i].id = inputStream.readShort();
                effectTypes[i].kind = inputStream.readShort();
                // These lists have no "null" marker and are always split and parsed.
                String[] abilities1 = DrawUtil.split(inputStream.readUTF(),',');
                effectTypes[i].itemIds = new int[abilities1.length];
                for(int j=0;j<abilities1.length;j++){
                    effectTypes[i].itemIds[j] = parseNumber(abilities1[j]);
                }
                String nums = inputStream.readUTF();
                String[] abilities2 = DrawUtil.split(nums,',');
                effectTypes[i].rates = new int[abilities2.length];
                for(int j=0;j<abilities2.length;j++){
                    effectTypes[i].rates[j] = parseNumber(abilities2[j]);
                }
                effectTypes[i].limit =inputStream.readShort();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                 if(inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    protected void hideNotify() {
        // This guard keeps a repeated hide from reassigning lastState while already in state 20,
        // and it skips states 26 and above entirely.
        if (state != 20 && state < 26) {
            lastState = nextState;
            setState((byte)20);
            // While confirmed is set, the open dialog is closed and dropped when the canvas is
            // hidden.
            if(confirmed){
                dialog.close();
                dialog = null;
            }
        }
    }

    protected void showNotify() {
    }

    public void keyPressed(int keyCode) {
        KeyInput.press(keyCode);
        // Each press is recorded and processed at once, on the event thread.
        KeyInput.update();
    }

    public void keyReleased(int keyCode){
        // A release resets the choice index and remembers the key for later handling.
        choiceIndex = 0;
        keyPending = true;
        this.lastKeyCode = keyCode;
    }

    void refresh() {
        repaint();
        // serviceRepaints blocks until the pending paint has finished, so callers see the frame
        // drawn.
        serviceRepaints();
    }

    // 方向：0 上，1 下，2 左，3 右
    void moveSelected(int direction) {
        int chooseDirection = -1;
        player.direction=(byte) direction;
        if(isPlacementValid(player)){
            chooseDirection = player.direction;
            player.face(direction);
        }else {
            // findSnapDirection only checks tiles, so the side step is then checked against other
            // actors with canMoveTo.
            chooseDirection = findSnapDirection();
            if(chooseDirection!=-1){
                if(!canMoveTo(player,chooseDirection)){
                    chooseDirection = -1;
                }
            }
        }
        if(chooseDirection!=-1){
            player.face(chooseDirection);
            player.move(chooseDirection);
            updateFollowers();
            // The centre of the frame picks the script cell. For example, x=100, frameWidth 24 and
            // tileWidth 16 give centre 112, which is column 7.
            int x  = player.x+player.template.frameWidth/2;
            int y  = player.y+player.template.frameHeight/2;
            int top = x / board.tileWidth;
            int base = y / board.tileHeight;
            String value = getString(top, base);//玩家中心所在格子的脚本
            // A script runs only in mode 2, only when the cell value differs from the last one,
            // and only if the cell has one.
            if(lastCell != value && mode ==2 && value != null){
                loadScript(value);
            }
            // This is updated even when the value is null, so leaving a script cell and coming
            // back fires its script again.
            lastCell = value;
        }else {
            // Set only when neither the requested direction nor a side step works.
            player.blocked =true;
        }
    }
    
    boolean canMoveTo(Actor a,int direction){
        int x = a.x;int y = a.y;
        switch (direction){
            case 0:y -= a.speed;break;
            case 1:y += a.speed;break;
            case 2:x -= a.speed;break;
            case 3:x += a.speed;break;
            default:break;
        }
        for (int i=0;i<sprites.size();i++){
            Actor actor = (Actor) sprites.elementAt(i);
            // Actors of type 3, 4 or 5 never block and are never blocked, whichever side of the
            // test they are on. Tiles are not checked here.
            if(!actor.equals(a) && actor.type !=3 && actor.type !=5 && a.type!=3 && a.type!=5
                    && actor.type!=4 && a.type!=4 && actor.intersects(x, y,a.template.frameWidth,a.template.frameHeight)){
                return false;
            }
        }
        return true;
    }
    
    // 检查按当前方向走一步后是否仍在地图内、格子可通行且不与其他棋子重叠；玩家碰到敌人时触发遭遇
    boolean isPlacementValid(Actor actor) {
        int x = actor.x;int y = actor.y;int maxX = 0;int maxY = 0;
        switch (actor.direction){
            case 0:y -= actor.speed;break;
            case 1:y += actor.speed;break;
            case 2:x -= actor.speed;break;
            case 3:x += actor.speed;break;
            default:break;
        }
        maxX =  actor.template.frameWidth;
        maxY =  actor.template.frameHeight;
        // Bounds use strict inequalities, so a frame touching the map edge is rejected. The top
        // test subtracts the frame height, which leaves a margin one frame tall at the top.
        if(x>0 && y-maxY>0 && x+maxX<board.mapWidth && y+maxY<board.mapHeight){
            int startTop = x / board.tileWidth;
            int startBase  = y / board.tileHeight;
            int endTop = (x + actor.template.frameWidth) /  board.tileWidth;
            // The tile scan is inclusive at both ends, so a frame ending exactly on a tile edge
            // also tests the next tile. For example, x=32, frameWidth 16 and tileWidth 16 check
            // columns 2 through 3.
            int endBase  = (y + actor.template.frameHeight) / board.tileHeight;
            for (int i=startTop;i<=endTop;i++){
                for (int j=startBase;j<=endBase;j++){
                    if(!board.isTileWalkable(i,j)){
                        return false;
                    }
                }
            }
            for (int i=0;i<sprites.size();i++){
                Actor actorOther = (Actor) sprites.elementAt(i);
                if(!actorOther.equals(actor) && actorOther.type !=3 && actorOther.type !=5 && actor.type!=3 && actor.type!=5
                        && actorOther.type!=4 && actor.type!=4 && actorOther.intersects(x,y,actor.template.frameWidth,actor.template.frameHeight)){
                    // An enemy (type 2) touching the player starts an encounter, but only outside
                    // combat and only in mode 2. The enemy moves from sprites to pendingActors,
                    // and moveSelected is called again with the enemy's moveDirection, which
                    // re-runs this check without that enemy. The method returns right after
                    // removeElement, so the loop never continues over the shifted vector.
                    if(actor.type==2 && actorOther.equals(player) ||
                            actorOther.type==2 && actor.equals(player)){
                        if(!inCombat){
                            if(mode == 2){
                                if(actorOther.equals(player)){
                                    pendingActors.addElement(actor);
                                    sprites.removeElement(actor);
                                    moveSelected(actor.moveDirection);
                                }else {
                                    pendingActors.addElement(actorOther);
                                    sprites.removeElement(actorOther);
                                    moveSelected(actorOther.moveDirection);
                                }
                            }
                        }
                    }
                    return false;
                }
            }
        }else {
            return false;
        }
        return true;
    }

    // 前方受阻时检查两侧是否可以绕行，返回绕行方向，不行则返回 -1
    int findSnapDirection() {
        int w8=8;int w4=4;int w2=2;int w1=1;
        int size1=0;int size2=0;
        short width = board.tileWidth ;short height = board.tileHeight;
        int cellWidth = player.speed;int cellHeight = player.speed;
        if(player.direction == 0){
            if(board.isWalkableAt(player.x-cellWidth,player.y)){
                size1 += w8;
            }
            if(board.isWalkableAt(player.x-cellWidth,player.y-cellHeight)){
                size1 += w4;
            }
            if(board.isWalkableAt(player.x-cellWidth*2,player.y)){
                size1 += w2;
            }
            if(board.isWalkableAt(player.x-cellWidth*2,player.y-cellHeight)){
                size1 += w1;
            }
            if(board.isWalkableAt(player.x+player.width+cellWidth,player.y)){
                size2 += w8;
            }
            if(board.isWalkableAt(player.x+player.width+cellWidth,player.y-cellHeight)){
                size2 += w4;
            }
            if(board.isWalkableAt(player.x+player.width+cellWidth*2,player.y)){
                size2 += w2;
            }
            if(board.isWalkableAt(player.x+player.width+cellWidth*2,player.y-cellHeight)){
                size2 += w1;
            }
            // The score must exceed w8+w2 (10), so the adjacent side cell (8) is always required.
            // It also needs either the cell diagonally ahead (8+4=12) or both farther cells
            // (8+2+1=11). Without the adjacent cell the highest score is 7. A tie between the two
            // sides returns no direction.
            if(size1 > w8+w2 && size1 > size2){
                return 2;
            }else if(size2 > w8+w2 && size2 > size1){
                return 3;
            }
        }
        if(player.direction == 1){
            if(board.isWalkableAt(player.x-cellWidth,player.y)){
                size1 += w8;
            }
            if(board.isWalkableAt(player.x-cellWidth,player.y+player.height+cellHeight)){
                size1 += w4;
            }
            if(board.isWalkableAt(player.x-cellWidth*2,player.y)){
                size1 += w2;
            }
            if(board.isWalkableAt(player.x-cellWidth*2,player.y+player.height+cellHeight)){
                size1 += w1;
            }
            if(board.isWalkableAt(player.x+player.width+cellWidth,player.y)){
                size2 += w8;
            }
            if(board.isWalkableAt(player.x+player.width+cellWidth,player.y+player.height+cellHeight)){
                size2 += w4;
            }
            if(board.isWalkableAt(player.x+player.width+cellWidth*2,player.y)){
                size2 += w2;
            }
            if(board.isWalkableAt(player.x+player.width+cellWidth*2,player.y+player.height+cellHeight)){
                size2 += w1;
            }
            if(size1 > w8+w2 && size1 > size2){
                return 2;
            }else if(size2 > w8+w2 && size2 > size1){
                return 3;
            }
        }
        if(player.direction == 2){
            if(board.isWalkableAt(player.x,player.y-cellHeight)){
                size1 += w8;
            }
            if(board.isWalkableAt(player.x-cellWidth,player.y-cellHeight)){
                size1 += w4;
            }
            if(board.isWalkableAt(player.x,player.y-cellHeight*2)){
                size1 += w2;
            }
            if(board.isWalkableAt(player.x-cellWidth,player.y-cellHeight*2)){
                size1 += w1;
            }
            if(board.isWalkableAt(player.x,player.y+player.height+cellHeight)){
                size2 += w8;
            }
            if(board.isWalkableAt(player.x-cellWidth,player.y+player.height+cellHeight)){
                size2 += w4;
            }
            if(board.isWalkableAt(player.x,player.y+player.height+cellHeight*2)){
                size2 += w2;
            }
            if(board.isWalkableAt(player.x-cellWidth,player.y+player.height+cellHeight*2)){
                size2 += w1;
            }
            if(size1 > w8+w2 && size1 > size2){
                return 0;
            }else if(size2 > w8+w2 && size2 > size1){
                return 1;
            }
        }
        if(player.direction == 3){
            if(board.isWalkableAt(player.x,player.y-cellHeight)){
                size1 += w8;
            }
            if(board.isWalkableAt(player.x+player.width+cellWidth,player.y-cellHeight)){
                size1 += w4;
            }
            if(board.isWalkableAt(player.x,player.y-cellHeight*2)){
                size1 += w2;
            }
            if(board.isWalkableAt(player.x+player.width+cellWidth,player.y-cellHeight*2)){
                size1 += w1;
            }
            if(board.isWalkableAt(player.x,player.y+player.height+cellHeight)){
                size2 += w8;
            }
            if(board.isWalkableAt(player.x+player.width+cellWidth,player.y+player.height+cellHeight)){
                size2 += w4;
            }
            if(board.isWalkableAt(player.x,player.y+player.height+cellHeight*2)){
                size2 += w2;
            }
            if(board.isWalkableAt(player.x+player.width+cellWidth,player.y+player.height+cellHeight*2)){
                size2 += w1;
            }
            if(size1 > w8+w2 && size1 > size2){
                return 0;
            }else if(size2 > w8+w2 && size2 > size1){
                return 1;
            }
        }
        return -1;
    }
    
    void loadLogos() {
        pendingCount = 0;
        try {
            buttonImages = new Image[1];
            for(int i=0;i<buttonImages.length;i++){
                buttonImages[i] = Image.createImage("/logo"+(i+1)+".png");
            }
        }catch (IOException e){
            e.printStackTrace();
        }
        // The state changes even if the logo failed to load.
        setState((byte) 0);
    }

    // 首次进入时加载全部数据表，然后载入封面资源并进入标题画面
    void enterTitle() {
        // isRunning is static, so the data tables, inventory, Battle and Animator are built once
        // per run. A later return to the title reloads only the cover images and menu.
        if (isRunning) {
            initSettings();
            loadRoles();
            loadSkills();
            loadEnemies();
            loadMaps();
            loadShops();
            loadItems();
            loadMissions();
            loadChanceEntries();
            inventory = new Inventory();
            resetProgress();
            battle = new Battle(this);
            animator = new Animator();
            isRunning = false;
        }
        coverImage = DrawUtil.loadImage("cover", 1, null);
        cloudImage = DrawUtil.loadImage("chibang", 1, null);
        cloudImage2 = DrawUtil.loadImage("yun", 1, null);
        background2 = DrawUtil.loadImage("aa", 1, null);
        progressSprite = DrawUtil.loadImage("word", 1, null);
        hud = new Hud();
        bgmName = "Start";
        menuCursor = 0;
        // The menu cursor is reset before the title menu opens.
        openMenu(1);
        setState((byte) 2);
    }
    
    void releaseImages() {
        // These are the images loaded in enterTitle, released together with the drawing cache.
        coverImage = cloudImage = progressSprite = cloudImage2 =  background2 = null;
        DrawUtil.clearCache();
    }

    void startGame(boolean fromSave, int slot) {
        setState((byte) 4);
        resetScene();
        font = new ScrollText();
        font.setColors(1, 4664355, 14062417);
        messageBox = new ScrollText();
        messageBox.setColorsWithLines(1, 4664355, 14062417, 3);
        infoPanel = new ScrollText();
        companionVisible = false;
        companionSprite = new FaceView();
        companionSprite.load("npc_bq", "npc_bq", null);
        animation = new FaceView();
        footerHint = new FaceView();
        footerHint.load("keypress", "keypress", null);
        party.removeAllElements();
        detailText = new ScrollText();
        isDragging = false;
        autoPlay = false;
        flashing = false;
        animating = false;
        flashCount = 0;
        cameraActor = null;
        // Both purchase flags are cleared on new games and loads alike.
        doubleDropBought = false;
        doubleExpBought = false;
        // Both paths index actorTemplates, so enterTitle must have loaded the tables before a game
        // starts.
        cameraActor = new Actor(actorTemplates[levelIndex]);
        if (!fromSave) {
            player = new Actor(actorTemplates[levelIndex]);
            player.type = 0;
            initRole(levelIndex, true);
            // pieceCounts is static and not allocated here, so it must already exist before a new
            // game starts.
            for (int i = 0; i < pieceCounts.length; i++) {
                pieceCounts[i] = 0;
            }
            resetProgress();
            // A new game clears counts, progress and accepted tasks; a loaded game leaves
            // restoring them to loadGame.
            acceptedTasks.removeAllElements();
            activeUnit = player;
            loadScript("/start.s");
        } else {
            loadGame(slot);
        }
    }

    void showCaption(boolean blackScreen, String titleLine, String subtitleLine) {
        this.blackScreen = blackScreen;
        fadeCounter = 0;
        this.titleLine = titleLine;
        // The caption starts fully opaque.
        alpha = 255;
        if (subtitleLine == null) {
            // The caption's length is the sum of these four fields, and a subtitle counts
            // dragStartY twice. For example, 10, 20, 5 and 10 give 45 frames, or 65 with a
            // subtitle.
            fadeTotal = dragStartX + dragStartY + gapLow + fadeSteps;
        } else {
            fadeTotal = dragStartX + dragStartY * 2 + gapLow + fadeSteps;
            this.subtitleLine = subtitleLine;
        }
        setState((byte) 3);
    }
}
