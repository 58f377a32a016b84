/*
 * Runs the whole game on one full-screen 240 by 320 canvas. A thread started by the constructor
 * repeats handleKeys, update and a blocking repaint about every 50 ms, and each of those steps
 * switches on the static byte state. setState records previousState, so overlay screens such as
 * pause, dialogs, menus and help can return to the screen beneath them. Game content comes from
 * binary tables loaded once in enterTitle and from script files; runCommand executes their lines
 * one per tick through runScriptStep, and mode decides whether a script runs or the player has
 * control. Purchase flags, slot names and each save slot are kept in separate record stores;
 * saveGame writes a slot and loadGame reads it back in the same field order.
 */
package unnamed;

import com.dobetter.client.GameMidlet;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;

/**
 * The canvas and the game loop are the same object. The Runnable side is the loop started from the
 * constructor, and the canvas side draws and receives keys. Much of the game data is static, so it
 * belongs to the class rather than to this instance and outlives resetGame. Most dialogs and
 * images are instance fields that are created and dropped screen by screen.
 */
public class GameCanvas extends FullCanvas implements Runnable {

    /**
     * Started near the end of the constructor, before the frame images, dialogs and offer list
     * exist. State stays -1 until loadLogos sets 0. Because -1 matches no case in handleKeys,
     * update or paint, the first loop passes only tick timers, reset the clip and sleep.
     */
    Thread gameThread;

    int startX;

    int startY = 0;

    /**
     * Target frame length in milliseconds. run sleeps for whatever is left of it after each frame.
     * The monster AI converts milliseconds to ticks by dividing by it, so 2000 / 50 gives 40 ticks
     * of standing still.
     */
    static int frameInterval = 50;

    /**
     * Checked at the top of every run iteration. Once it is true the loop finishes its current
     * frame, leaves and calls GameMidlet.exitApp, so setting it from a menu quits on the next pass
     * rather than at once.
     */
    static boolean quitRequested = false;

    /**
     * Every text measurement in this class uses this font: popup layout in showMessage, the detail
     * scroll limits, the caption reveal timing and the loading text width. Changing its size
     * resizes all of those boxes together.
     */
    public static final Font smallFont = Font.getFont(0, 0, 8);

    /**
     * Scrolling text panels for the help, about and payment screens. Their lines and height are
     * set just before the screen is entered. paint moves them every frame by their scrollSpeed,
     * plus any jump requested through scrollDirection.
     */
    static DialogBox helpPanel;
    static DialogBox aboutScroller;
    /**
     * Scroll request for those panels: Up sets 1 and Down sets 2 in handleKeys, and every key
     * release sets it back to 0. paint applies it once per frame, so holding a key keeps jumping
     * 40 units per frame until the key is released.
     */
    static int scrollDirection = 0;

    /**
     * Set in keyReleased on the platform's event thread and consumed in run on the game thread.
     * Releases are therefore handled between frames instead of inside the callback.
     */
    static boolean keyPending = false;

    /**
     * Direction-held flags for map movement. handleKeys sets at most one of them when a direction
     * is pressed in state 5, and run clears the one matching a released key. While one stays set,
     * applyHeldDirection moves the player every tick.
     */
    static boolean upHeld;

    static boolean downHeld;

    static boolean leftHeld;

    static boolean rightHeld;

    /**
     * Key code of the most recent release. Only one release is handled per frame, so when two
     * releases arrive before run reads this field, only the later code is handled.
     */
    int releasedKey = 0;

    /**
     * Frame pieces shared by the dialog drawing code, loaded once in the constructor from the
     * kuang images. loadingImage works differently: setState loads it on entering state 4 and
     * drops it on leaving.
     */
    public static Image borderTile;

    public static Image cornerImage;

    public static Image panelCorner;

    public static Image largeFrame;

    public static Image panelEdgeTile;

    public static Image smallFrame;

    public static Image loadingImage;

    final int limit = 50;

    int toX;

    int toY;


    int shanheight;

    /**
     * Queue of popup messages; the head is the one on screen. showMessage with enqueue true
     * appends to it. Select in state 8 and the timer in update both remove the head and show the
     * next one, and the popup closes when the queue is empty.
     */
    Vector dialogLines;


    /**
     * Display time of the current popup in milliseconds, set by showMessage. A value of 0 also
     * makes paintMessage draw the key hint under the box, because such a popup waits for Select.
     */
    int messageDuration;

    int popupX;

    int popupY;

    int popupWidth;

    int popupHeight;

    /**
     * Gaps that showMessage keeps from the screen edges. The wrap width is 240 - 2 * 20 = 200
     * pixels, and a popup too tall for the screen gets a box 320 - 2 * 20 = 280 pixels high.
     */
    int margin;

    int verticalMargin;

    /**
     * Caption timing. showCaption sets fadeTotal and zeroes fadeCounter, update adds one to
     * fadeCounter each tick in state 3, and drawCaption reads it to decide which phase to draw.
     */
    int fadeTotal;

    int fadeCounter;

    String titleLine;

    String subtitleLine;

    /**
     * When true the caption is drawn on black. When false, drawCaption paints the map first and
     * draws the caption over it.
     */
    boolean blackScreen;

    /**
     * Caption phase lengths in frames, in order: the line grows, each text line is revealed,
     * everything holds, then it fades. textRevealFrames equals the font height so that the reveal
     * clip grows by exactly one pixel row per frame.
     */
    int lineGrowFrames;

    int textRevealFrames;

    int holdFrames;

    int fadeSteps;

    /**
     * Position and full length of the caption's horizontal rule. The title sits just above it and
     * the subtitle just below.
     */
    int lineWidth;

    int lineX;

    int lineY;

    /**
     * Grey level of the caption during its fade. showCaption resets it to 255, and each painted
     * frame of the fade lowers it by 255 / fadeSteps. With 30 steps that is 8 per frame, so after
     * 30 frames it has reached 15.
     */
    int alpha;

    /**
     * Pause menu focus. While false, Up and Down switch pages. After Select enters the current
     * page it is true, and the keys go to that page's own list until Back clears it.
     */
    boolean inSubMenu;

    /**
     * Pause menu page, 0 to 5, in tabLabels order: status, equipment, skills, items, quests and
     * system. handleInput wraps it at both ends.
     */
    int currentPage;

    /**
     * Index into party of the hero shown on the status, equipment and skill pages. heroId is
     * refreshed from it each time one of those pages is drawn.
     */
    int listIndex;

    int heroId;

    /**
     * Pause menu panel geometry. The constructor centres the 176 by 208 panel on the 240 by 320
     * screen, giving panelX (240 - 176) / 2 = 32 and panelY (320 - 208) / 2 = 56.
     */
    int panelX;

    int panelY;

    int panelWidth;

    int panelHeight;

    int panelLimit;

    String[] tabLabels;

    /**
     * Names of the four equipment slots, indexed like Hero.equips 0 to 3. getEquipNames returns
     * one entry per name here. Index 4 of equips is kept apart for a completed set.
     */
    String[] equipSlotNames;

    /**
     * Equipment action menu entries, in the order of handleInput's cases: change, remove, details,
     * back. For an empty slot noEquipItems is shown instead, with the remove and details entries
     * wrapped in grey colour markup.
     */
    String[] equipActionItems;

    String[] noEquipItems;

    String[] systemMenuItems;

    /**
     * Equipment page sub-state, read by both handleInput and drawEquipPanel: 0 is the slot list, 1
     * the action menu, 2 the list of wearable items, and 3 the confirm menu drawn over that list.
     */
    int popupMode;

    /**
     * Detail view box. The constructor centres it at detailX (240 - 176) / 2 = 32 and detailY (320
     * - 208) / 2 = 56, and showDetail sizes its scrolling text from detailHeight.
     */
    int detailWidth;

    int detailHeight;

    int detailX;

    int detailY;

    /**
     * Only the length of this array, 3, is used. It bounds bagTab when Up and Down wrap between
     * the equipment, item and quest item tabs.
     */
    String[] tabNames;

    int bagTab;

    /**
     * Item page sub-state: 0 is browsing the bag, 1 is choosing which party member receives the
     * item, and 2 is applying the HP and MP change and then rebuilding the list.
     */
    int bagState;

    /**
     * Counters for the restore step in bagState 2; divisor splits each change into that many
     * per-frame steps. With divisor 1, the first frame brings countdown to 0 and applies the whole
     * change. The next frame brings it to -1, which equals -divisor, so the list is rebuilt and
     * browsing resumes.
     */
    int countdown;

    int divisor;

    /**
     * 0 when an item was used on the single member picked in memberMenu, 1 when it affects every
     * party member. It decides whether deltaHp and deltaMp hold one entry or one per member.
     */
    int itemTargetType;

    /**
     * Width of the shop list and its description box. The description box is centred at (240 -
     * 200) / 2 = 20.
     */
    int boxWidth;

    /**
     * Shop sub-state for states 13 and 14: 0 is browsing, 1 the action menu over the list, 2
     * choosing a quantity.
     */
    int quantityMode;

    int quantity;

    int blinkTick;

    /**
     * Track last requested through playMusic: 1 plays the track named by bgmName and 2 the battle
     * track. It is stored even while music is off, so leaving the pause screen can restart the
     * right track.
     */
    int bgmId;

    /**
     * Used here mainly to render text and labels. setColors, setText and drawText draw coloured
     * captions, and labelWidth measures them for right alignment.
     */
    BattleView battleView;

    /**
     * Set by loadGame. The restore command in the replayed map script then moves the camera and
     * player to the saved position once and clears the flag. Without a load, that command only
     * returns to the map state.
     */
    boolean progressLoaded;

    boolean hasOverlay;

    long frameTime;

    /**
     * While true, monsters do not start noticing the player, chasing monsters give up, and
     * touching an enemy in isPlacementValid does not start an encounter.
     */
    boolean inCombat;

    /**
     * Full-screen overrides for drawScene: blackout paints black and hideDialog paints white, and
     * either one skips the map, actors and effects. Script commands set both; loadMap and
     * startFade clear them.
     */
    boolean blackout;

    boolean hideDialog;

    /**
     * Purchase flag kept in the flags record together with canSkip and canSkipLast. While it is
     * false the script command H opens offer 7, and a completed offer 7 sets it.
     */
    boolean lockInput;

    /**
     * Index of the offer chosen in state 25, or 7 when a script opens the last offer. It selects
     * the text shown in states 26 and 28, the send key and the reward.
     */
    int curStage;

    /**
     * Offer list for state 25, built once in the constructor from the six shopItems labels and
     * centred on the screen.
     */
    Dialog detailDialog;

    static DialogBox paymentScroller;

    String[] shopItems;

    String[] shopItemsFull;

    /**
     * Eight texts indexed by curStage 0 to 7, wrapped into paymentScroller when state 28 is
     * entered. purchaseMessages plays the same role for state 26.
     */
    static final String[] smsTexts = {
            "用户收到短信后，请勿回复信息。尊敬的用户，再次点击下一步即同意向10650000发送短信以确认购买星云精品单机游戏，费用为2元，不含通信费。客服电话:4000000000。",
            "用户收到短信后，请勿回复信息。尊敬的用户，再次点击下一步即同意向10650000发送短信以确认购买星云精品单机游戏，费用为2元，不含通信费。客服电话:4000000000。",
            "用户收到短信后，请勿回复信息。尊敬的用户，再次点击下一步即同意向10650000发送短信以确认购买星云精品单机游戏，费用为2元，不含通信费。客服电话:4000000000。",
            "用户收到短信后，请勿回复信息。尊敬的用户，再次点击下一步即同意向10650000发送短信以确认购买星云精品单机游戏，费用为2元，不含通信费。客服电话:4000000000。",
            "用户收到短信后，请勿回复信息。尊敬的用户，再次点击下一步即同意向10650000发送短信以确认购买星云精品单机游戏，费用为2元，不含通信费。客服电话:4000000000。",
            "用户收到短信后，请勿回复信息。尊敬的用户，再次点击下一步即同意向10650000发送短信以确认购买星云精品单机游戏，费用为2元，不含通信费。客服电话:4000000000。",
            "用户收到短信后，请勿回复信息。尊敬的用户，再次点击下一步即同意向10650000发送短信以确认购买星云精品单机游戏，费用为2元，不含通信费。客服电话:4000000000。",
            "用户收到短信后，请勿回复信息。尊敬的用户，再次点击下一步即同意向10650000发送短信以确认购买星云精品单机游戏，费用为4元，不含通信费。客服电话:4000000000。"};

    /**
     * Persisted per-stage flags. A successful send in state 26 sets canSkipLast for offer 7 or
     * canSkip for any other offer, so the next setState(26) for that kind of offer jumps straight
     * to state 28. A successful send in state 28 clears both.
     */
    boolean canSkip;

    boolean canSkipLast;

    /**
     * Cell script under the player's centre after the previous step. movePlayer only loads a cell
     * script when this value changes, so walking across one trigger cell runs it once. It is
     * compared by reference, since getCellScript hands back the stored string.
     */
    String lastCell;

    /**
     * Script and control mode. runScriptStep executes lines only in mode 0. Commands that start
     * something lasting (moves, talks, fades, pans, battles) set 1 so the script waits, and the
     * code that finishes them sets 0. When the script runs out, mode becomes 2, which gives
     * control to the player.
     */
    static int mode = 0;

    public int scriptIndex;

    /**
     * Frames left before the next script line may run; the script delay command sets it.
     */
    public int scriptDelay;

    /**
     * Lines of the running script. The list is static and loadScript replaces it wholesale, so
     * only one script runs at a time and loading a new one abandons the rest of the old one.
     */
    static Vector scriptLines = new Vector();

    /**
     * Script variables. varNames comes from script.tbd and varValues runs parallel to it. Every
     * lookup is a case-insensitive linear search over varCount names.
     */
    static int varCount;

    static String[] varNames;

    static int[] varValues;

    /**
     * Per-cell trigger scripts for the current map, held as LocalizedString entries with x, y and
     * script. loadMap empties it.
     */
    Vector cellScripts;

    /**
     * Name and step count of the actor whose scripted move is longest. When that actor stops,
     * update calls setMode(0), so the script resumes only after the last of several simultaneous
     * movers has finished.
     */
    String longestMoveActor;

    int longestMoveSteps;

    /**
     * Progress figures for the loading screen: scriptLength is the number of lines before the
     * restore marker, and scriptProgress is the index of the next line. scriptLength starts at 1
     * so the percentage can be computed before any script is loaded.
     */
    static int scriptLength = 1;

    static int scriptProgress = 0;

    static String scriptName;

    /**
     * Level-up equipment tables for the first three roles. Each row ends in -1, and since levels
     * start at 1, the -1 column matches no level.
     */
    int[][] swordUpgradeLevels = {{6, 11, 16, 21, 26, 31, 36, 41, 46, -1}, {1, 2, 3, 4, 5, 6, 7, 8, 9, -1}};

    int[][] robeUpgradeLevels = {{30, 40, 50, -1}, {21, 22, 23, -1}};

    int[][] pearlUpgradeLevels = {{8, 15, 22, 29, 36, 43, -1}, {37, 38, 39, 40, 41, 42, -1}};

    int[][] elixirUpgradeLevels = {{24, 32, 40, 48, -1}, {65, 66, 67, 68, -1}};

    /**
     * Display names of the three save slots, shown by slotMenu. Saving a slot replaces its name
     * with the current areaName, and saveSlotNames keeps the array in its own record store.
     */
    public static String[] slotNames = {"没有存档", "没有存档", "没有存档"};

    public static Dialog slotMenu;

    /**
     * Tells state 17 whether the slot menu saves (true) or loads (false).
     */
    public static boolean saving = false;

    /**
     * Sets the UI defaults, starts the game thread, builds the shared images and dialogs, reads
     * the purchase flags and finally shows the logo. Assignments that depend on other fields must
     * stay after them, such as detailX after detailWidth and panelX after panelWidth.
     */
    public GameCanvas() {
        toX = 0;
        toY = 0;
        animTick = 0;
        shanheight = 0;
        dialogLines = new Vector();
        dialogTimer = 0;
        messageDuration = 0;
        popupX = 0;
        popupY = 0;
        popupWidth = 0;
        popupHeight = 0;
        margin = 20;
        verticalMargin = 20;
        fadeTotal = 30;
        fadeCounter = 0;
        titleLine = "";
        subtitleLine = "";
        blackScreen = false;
        lineGrowFrames = 20;
        // Taken from the font height so each reveal frame uncovers one more pixel row of text.
        textRevealFrames = smallFont.getHeight();
        holdFrames = 30;
        fadeSteps = 30;
        lineWidth = 160;
        lineX = 40;
        lineY = 160;
        alpha = 255;
        inSubMenu = false;
        currentPage = 0;
        listIndex = 0;
        heroId = 0;
        panelWidth = 176;
        panelHeight = 208;
        panelLimit = 160;
        tabLabels = new String[]{"状态", "装备", "技能", "物品", "任务", "系统"};
        equipSlotNames = new String[]{"武器", "衣服", "鞋子", "饰品"};
        equipActionItems = new String[]{"更换装备", "卸下装备", "详细信息", "返回"};
        noEquipItems = new String[]{"更换装备", "<B6B6B6>卸下装备^", "<B6B6B6>详细信息^", "返回"};
        systemMenuItems = new String[]{"储存记录", "读取记录", "设置", "帮助", "返回主菜单"};
        popupMode = 0;
        detailWidth = 176;
        detailHeight = 208;
        detailX = (240 - detailWidth) / 2;
        detailY = (320 - detailHeight) / 2;
        tabNames = new String[]{"装备", "道具", "任务物品"};
        bagTab = 0;
        bagState = 0;
        countdown = 0;
        divisor = 1;
        itemTargetType = 0;
        boxWidth = 200;
        quantityMode = 0;
        quantity = 0;
        blinkTick = 0;
        bgmId = 1;
        progressLoaded = false;
        hasOverlay = false;
        frameTime = 0;
        inCombat = false;
        blackout = false;
        hideDialog = false;
        lockInput = false;
        curStage = 0;
        shopItems = new String[]{"双倍金钱", "双倍经验", "兑换金钱", "绝世神装(1级)", "绝世神装(20级)", "绝世神装(40级)"};
        shopItemsFull = new String[]{"双倍金钱", "双倍经验", "兑换金钱", "绝世神装(1级)", "绝世神装(20级)", "绝世神装(40级)", "全员复活",
                "剧情收费"};
        canSkip = false;
        canSkipLast = false;
        lastCell = null;

        scriptDelay = 0;
        cellScripts = new Vector();
        longestMoveSteps = 0;

        // Because the thread starts here, run can execute before battleView, the frame images and
        // detailDialog below exist. What keeps the loop away from them is the state value, which
        // is still -1.
        gameThread = new Thread(this);
        gameThread.start();
        panelX = (240 - panelWidth) / 2;
        panelY = (320 - panelHeight) / 2;

        battleView = new BattleView();
        // Data file for the BattleView created here. paint later uses the same object to draw
        // labels.
        battleView.loadData("/zz.bin");
        slotMenu = new Dialog();
        slotMenu.visible = false;

        helpPanel = new DialogBox();
        aboutScroller = new DialogBox();
        largeFrame = GameUtil.loadImage("kuang_4", 1, null);
        smallFrame = GameUtil.loadImage("kuang_6", 1, null);
        borderTile = GameUtil.loadImage("kuang_1", 1, null);
        cornerImage = GameUtil.loadImage("kuang_2", 1, null);
        panelCorner = GameUtil.loadImage("kuang_3", 1, null);
        panelEdgeTile = GameUtil.loadImage("kuang_5", 1, null);

        detailDialog = new Dialog();
        // show fills in the dialog's width and height, so the centring on the next line must come
        // after it.
        detailDialog.show(shopItems, 4, 120, false);
        detailDialog.setPosition((240 - detailDialog.width) / 2,
                (320 - detailDialog.height) / 2);
        detailDialog.visible = false;

        paymentScroller = new DialogBox();
        // Read the saved flags from the record store, if any were stored
        RecordStore recordStore;
        // Record 1 holds three booleans, lockInput, canSkip and canSkipLast, in the order states
        // 26 and 28 write them. Any exception is swallowed, which leaves all three at the false
        // values assigned above.
        try {
            recordStore = RecordStore.openRecordStore("XXJ01SMSJuqing", true);
            if (recordStore.getNumRecords() > 0) {
                // The script buffer is emptied and GameUtil.flush is called before reading, the
                // same preparation loadGame makes before reading a save record.
                scriptLines.removeAllElements();
                GameUtil.flush();
                byte[] record = recordStore.getRecord(1);
                ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
                DataInputStream dataStream = new DataInputStream(byteStream);
                lockInput = dataStream.readBoolean();
                canSkip = dataStream.readBoolean();
                canSkipLast = dataStream.readBoolean();

                dataStream.close();
                dataStream = null;
                record = null;
                byteStream = null;
                recordStore.closeRecordStore();
                recordStore = null;
                GameUtil.flush();
            } else {
                // With no record yet the store is just closed and the flags stay false. The open
                // call above has still created the store, because create is true.
                System.out.println("没有进度可以读取!!");
                recordStore.closeRecordStore();
            }
        } catch (Exception e) {

        }

        // Loads the logo image and enters state 0, where the visible part of the game begins.
        loadLogos();
    }

    /**
     * Fixed-step loop: input, the deferred key release, update, then a blocking repaint, followed
     * by sleep for the rest of the 50 ms frame. All game logic runs on this thread; the key
     * callbacks only record presses and releases for it.
     */
    public void run() {
        long totalTime;
        while(!quitRequested){
            long currentTimeMillis = System.currentTimeMillis();
            // Input is read before update, so key handling sees the state left by the previous
            // frame. A state change made here is updated and drawn in the same iteration.
            handleKeys();

            // Handle a released key and clear its held flag
            if (keyPending) {
                keyPending = false;
                // ActionManager is told about the release and then refreshed, so the
                // held-direction query below and next frame's polls see the key as up.
                ActionManager.releaseKey(releasedKey);
                ActionManager.refreshState();
                // keySlot maps the released key to 0 up, 1 down, 2 left or 3 right. Any other
                // result clears no flag.
                switch (ActionManager.keySlot(releasedKey)) {
                    case 0:
                        GameCanvas.upHeld = false;
                        break;
                    case 1:
                        GameCanvas.downHeld = false;
                        break;
                    case 2:
                        GameCanvas.leftHeld = false;
                        break;
                    case 3:
                        GameCanvas.rightHeld = false;
                        break;
                }

                releasedKey = 0;
            }

            update();
            // refresh waits until paint has finished, so the frame time measured below includes
            // drawing.
            refresh();

            frameTime = System.currentTimeMillis() - currentTimeMillis;
            totalTime = frameTime;

            // Sleep for the rest of the frame interval
            if (totalTime < frameInterval) {
                // A frame that takes longer than frameInterval does not sleep at all, and no time
                // is made up later, so slow frames just slow the game down.
                try {
                    Thread.sleep(frameInterval - totalTime);
                } catch (Exception e) {
                }
            }
        }

        // Reached only after quitRequested ends the loop.
        GameMidlet.exitApp();
    }


    public static EquipData[] equipData;
    Image exitConfirmImage;
    Image moreGamesImage;
    /**
     * Logo images for state 0; paint picks one per 20 ticks. update sets this to null when the
     * logos finish.
     */
    Image[] logoImages;
    int logoTick;
    /**
     * Created the first time music settings are opened, from the title or the pause menu, and
     * reused after that.
     */
    Dialog musicMenu;
    public static Image tabIcons;
    public static Image pageTitles;
    Dialog chooseMenu;
    Dialog itemMenu;
    Dialog actionMenu;
    /**
     * 0 when the shop lists equipment from equipData; any other value lists items from itemData.
     */
    int itemTier;
    /**
     * Shop list contents: itemIds are table indexes, itemPrices the prices used for arithmetic and
     * priceLabels the same prices as text. All three run parallel to itemMenu's entries.
     */
    int[] itemIds;
    int[] itemPrices;
    String[] priceLabels;
    DialogBox descriptionBox;
    
    
    // Draws the screen that belongs to the current state.
    protected void paint(final Graphics gr) {
		// The font is set once per paint, before any state draws text.
		gr.setFont(GameCanvas.smallFont);
		// One case per state. A state value without a case draws nothing in this paint. Overlay
		// states first redraw the screen they cover.
		switch (GameCanvas.state) {
		case 0: {
			// Logo screen: a white background with the current logo centred.
			gr.setClip(0, 0, 240, 320);
			gr.setColor(16777215);
			gr.fillRect(0, 0, 240, 320);
			// One image is shown per 20 counts, so logoTick 45 shows image 2. logoTick
			// must stay below 20 * logoImages.length or the lookup goes out of bounds.
			gr.drawImage(this.logoImages[this.logoTick / 20], (240 - this.logoImages[this.logoTick / 20].getWidth()) / 2, (320 - this.logoImages[this.logoTick / 20].getHeight()) / 2, 0);
			break;
		}
		case 2: {
			this.paintTitle(gr);
			break;
		}
		case 3: {
			this.drawCaption(gr);
			break;
		}
		case 9: {
			// The pause menu panel is drawn over a full redraw of the map.
			this.drawScene(gr);
			this.paintMenuPage(gr);
			break;
		}
		case 11: {
			// States 11 and 17 are overlays that repaint the screen named by previousState (2 or 9)
			// underneath. Any other previousState leaves the area behind the dialog unpainted.
			if (GameCanvas.previousState == 2) {
				this.paintTitle(gr);
			}
			else if (GameCanvas.previousState == 9) {
				this.drawScene(gr);
				this.paintMenuPage(gr);
			}
			// The frame uses musicMenu's stored x and y, while draw gets the centred position
			// computed here. The two agree because setPosition centred the dialog when it was
			// created.
			GameUtil.drawFramed(gr, GameCanvas.largeFrame, 10, 10, 16777188, this.musicMenu.x - 10, this.musicMenu.y - 10, this.musicMenu.width + 20, this.musicMenu.height + 20);
			this.musicMenu.draw(gr, (240 - this.musicMenu.width) / 2, (320 - this.musicMenu.height) / 2);
			break;
		}
		case 17: {
			if (GameCanvas.previousState == 2) {
				this.paintTitle(gr);
			}
			else if (GameCanvas.previousState == 9) {
				this.drawScene(gr);
				this.paintMenuPage(gr);
			}
			// Same pairing for slotMenu, which loadSlotNames and saveSlotNames re-centre each time
			// they rebuild it.
			GameUtil.drawFramed(gr, GameCanvas.largeFrame, 10, 10, 16777188, GameCanvas.slotMenu.x - 10, GameCanvas.slotMenu.y - 10, GameCanvas.slotMenu.width + 20, GameCanvas.slotMenu.height + 20);
			GameCanvas.slotMenu.draw(gr, (240 - GameCanvas.slotMenu.width) / 2, (320 - GameCanvas.slotMenu.height) / 2);
			break;
		}
		case 12: {
			this.drawScene(gr);
			// The clip is two pixels larger than the box so the box outline is not cut off at the
			// right and bottom edges.
			gr.setClip((240 - this.chooseMenu.width) / 2 - 5, (320 - this.chooseMenu.height) / 2 - 5, this.chooseMenu.width + 12, this.chooseMenu.height + 12);
			GameUtil.drawBox(gr, (240 - this.chooseMenu.width) / 2 - 5, (320 - this.chooseMenu.height) / 2 - 5, this.chooseMenu.width + 10, this.chooseMenu.height + 10, 16506512, 1057327, false);
			this.chooseMenu.draw(gr, (240 - this.chooseMenu.width) / 2, (320 - this.chooseMenu.height) / 2);
			break;
		}
		case 10: {
			this.paintDetail(gr);
			break;
		}
		case 5:
		case 16: {
			this.drawScene(gr);
			// Soft-key labels appear only while the player has control. ActionManager.leftSoftKey
			// decides which side each of the two labels sits on, so the pair swaps sides together.
			if (GameCanvas.mode == 2) {
				if (ActionManager.leftSoftKey) {
					this.battleView.setColors(-1058740, -16777216);
					this.battleView.setText("\u83dc\u5355");
					this.battleView.drawText(gr, "\u83dc\u5355", 5, 320 - BattleView.glyphHeight - 2);
				}
				else {
					this.battleView.setColors(-1058740, -16777216);
					this.battleView.setText("\u83dc\u5355");
					this.battleView.drawText(gr, "\u83dc\u5355", 240 - this.battleView.labelWidth("\u83dc\u5355") - 5, 320 - BattleView.glyphHeight - 2);
				}
				if (!ActionManager.leftSoftKey) {
					this.battleView.setColors(-1058740, -16777216);
					this.battleView.setText("\u79d8\u7c4d");
					this.battleView.drawText(gr, "\u79d8\u7c4d", 5, 320 - BattleView.glyphHeight - 2);
					break;
				}
				this.battleView.setColors(-1058740, -16777216);
				this.battleView.setText("\u79d8\u7c4d");
				this.battleView.drawText(gr, "\u79d8\u7c4d", 240 - this.battleView.labelWidth("\u79d8\u7c4d") - 5, 320 - BattleView.glyphHeight - 2);
				break;
			}
			break;
		}
		case 6: {
			if (GameCanvas.previousState == 5) {
				// Before drawScene, each sprite's drawMirrored or drawNormal is called with its
				// current frame, chosen by its mirrored flag. The map and sprites are then drawn
				// as usual, and the talk box goes on top.
				for (int i = 0; i < GameCanvas.sprites.size(); ++i) {
					Actor actor = (Actor)GameCanvas.sprites.elementAt(i);
					if (actor.mirrored) {
						actor.drawMirrored(actor.frame);
					}
					else {
						actor.drawNormal(actor.frame);
					}
					actor = null;
				}
				this.drawScene(gr);
			}
			else if (GameCanvas.previousState == 15) {
				this.battle.draw(gr);
			}
			// The talk box starts at y 245 and is 70 pixels high, ending five pixels above the
			// bottom of the screen.
			this.paintTalkBox(gr, 0, 245, 70);
			break;
		}
		case 8: {
			if (GameCanvas.previousState == 5) {
				for (int i = 0; i < GameCanvas.sprites.size(); ++i) {
					Actor actor = (Actor)GameCanvas.sprites.elementAt(i);
					if (actor.mirrored) {
						actor.drawMirrored(actor.frame);
					}
					else {
						actor.drawNormal(actor.frame);
					}
					actor = null;
				}
				this.drawScene(gr);
			}
			else if (GameCanvas.previousState == 15) {
				this.battle.draw(gr);
			}
			// Message popup over the scene it interrupted: the map after state 5, the battle after
			// state 15. Coming from any other state, only the popup itself is drawn.
			this.paintMessage(gr);
			break;
		}
		case 7: {
			this.paintTitleCard(gr);
			break;
		}
		case 4: {
			this.drawLoading(gr);
			break;
		}
		case 1: {
			gr.setClip(0, 0, 240, 320);
			gr.setColor(0);
			gr.fillRect(0, 0, 240, 320);
			gr.setColor(16777215);
			gr.drawString("\u662f\u5426\u5f00\u542f\u97f3\u4e50\uff1f", (240 - GameCanvas.smallFont.stringWidth("\u662f\u5426\u5f00\u542f\u97f3\u4e50\uff1f")) / 2, (320 - GameCanvas.smallFont.getHeight()) / 2, 0);
			gr.drawString("\u662f", 0, 320 - GameCanvas.smallFont.getHeight(), 0);
			gr.drawString("\u5426", 240 - GameCanvas.smallFont.stringWidth("\u5426"), 320 - GameCanvas.smallFont.getHeight(), 0);
			gr.drawString("\u9ed8\u8ba4\u5426", (240 - GameCanvas.smallFont.stringWidth("\u9ed8\u8ba4\u5426")) / 2, 320 - GameCanvas.smallFont.getHeight(), 0);
			gr.setColor(16711680);
			gr.drawString("\u5173\u95ed\u97f3\u6548\u6e38\u620f\u66f4\u6d41\u7545", (240 - GameCanvas.smallFont.stringWidth("\u5173\u95ed\u97f3\u6548\u6e38\u620f\u66f4\u6d41\u7545")) / 2, (320 - GameCanvas.smallFont.getHeight()) / 2 + GameCanvas.smallFont.getHeight(), 0);
			break;
		}
		case 15: {
			this.battle.draw(gr);
			// Every Battle.type reaches default, which sets the full clip and the colour and
			// returns. These are the same values the code after the switch would set.
			switch (Battle.type) {
				default: {
					gr.setClip(0, 0, 240, 320);
					gr.setColor(16776960);
					return;
				}
			}
		}
		case 13:
		case 14: {
			// The shop list is raised 50 pixels above centre to make room for the description and
			// money boxes below it.
			gr.setClip((240 - this.itemMenu.width) / 2 - 5, (320 - this.itemMenu.height) / 2 - 5 - 50, this.itemMenu.width + 12, this.itemMenu.height + 12);
			GameUtil.drawBox(gr, (240 - this.itemMenu.width) / 2 - 5, (320 - this.itemMenu.height) / 2 - 5 - 50, this.itemMenu.width + 10, this.itemMenu.height + 10, 16506512, 1057327, false);
			this.itemMenu.drawItems(gr, (240 - this.itemMenu.width) / 2, (320 - this.itemMenu.height) / 2 - 50, 15, this.priceLabels);
			// Left edge of the description box: (240 - 200) / 2 = 20. The box spans boxWidth plus
			// 5 pixels of padding on each side, is 50 pixels high and sits 15 pixels below the
			// list.
			final int n = (240 - this.boxWidth) / 2;
			gr.setClip(n - 1 - 5, this.itemMenu.y + this.itemMenu.height + 15 - 1, this.boxWidth + 2 + 10, 52);
			gr.setColor(5915970);
			gr.fillRect(n - 5, this.itemMenu.y + this.itemMenu.height + 15, this.boxWidth + 10, 50);
			gr.setColor(3611672);
			gr.drawRect(n - 5, this.itemMenu.y + this.itemMenu.height + 15, this.boxWidth + 10, 50);
			gr.setColor(0);
			gr.drawRect(n + 1 - 5, this.itemMenu.y + this.itemMenu.height + 15 + 1, this.boxWidth - 2 + 10, 48);
			// With an empty item list the price box is drawn empty, because itemIds[itemMenu.selected]
			// would be out of bounds.
			if (this.itemIds.length != 0) {
				// Tier 0 prices come from equipData and any other tier from itemData.
				// The box is rebuilt only when the selected description differs from the one it
				// already holds, so it is not reset every frame.
				if (this.itemTier == 0) {
					if (this.descriptionBox.wrappedText != GameCanvas.equipData[this.itemIds[this.itemMenu.selected]].description) {
						this.descriptionBox.setColors(0, 16777215, 201759);
						this.descriptionBox.wrapText(GameCanvas.equipData[this.itemIds[this.itemMenu.selected]].description, this.boxWidth);
						// A description taller than 40 pixels gets a fixed 40-pixel box, so it
						// does not run past the 50-pixel frame.
						if (this.descriptionBox.getTextHeight() >= 40) {
							this.descriptionBox.setColorsAndHeight(0, 16777215, 201759, 40);
						}
					}
				}
				else {
					if (this.descriptionBox.wrappedText != GameCanvas.itemData[this.itemIds[this.itemMenu.selected]].description) {
						this.descriptionBox.setColors(0, 16777215, 201759);
						this.descriptionBox.wrapText(GameCanvas.itemData[this.itemIds[this.itemMenu.selected]].description, this.boxWidth);
						if (this.descriptionBox.getTextHeight() >= 40) {
							this.descriptionBox.setColorsAndHeight(0, 16777215, 201759, 40);
						}
					}
				}
				this.descriptionBox.draw(gr, n + 5, this.itemMenu.y + this.itemMenu.height + 15 + 5);
			}
			// Money box: 85 pixels wide, hanging just under the list's bottom right corner, with a
			// label and the current inventory money.
			gr.setClip(this.itemMenu.x + this.itemMenu.width - 85 - 1, this.itemMenu.y + this.itemMenu.height - 1, 87, GameCanvas.smallFont.getHeight() + 2);
			GameUtil.drawBox(gr, this.itemMenu.x + this.itemMenu.width - 85, this.itemMenu.y + this.itemMenu.height, 85, GameCanvas.smallFont.getHeight(), 2879159, 1057327, false);
			GameUtil.drawText(gr, "\u91d1\u94b1", this.itemMenu.x + this.itemMenu.width - 80, this.itemMenu.y + this.itemMenu.height + 1, 16776960, 0);
			GameUtil.drawText(gr, new StringBuffer().append(GameCanvas.inventory.money).append("").toString(), this.itemMenu.x + this.itemMenu.width - 80 + GameCanvas.smallFont.stringWidth("\u91d1\u94b1") + 10, this.itemMenu.y + this.itemMenu.height + 1, 16776960, 0);
			// The action menu is drawn over the whole screen, so the clip is widened to full size
			// first.
			if (this.quantityMode == 1) {
				gr.setClip(0, 0, 240, 320);
				GameUtil.drawBox(gr, (240 - this.actionMenu.width) / 2 - 5, (320 - this.actionMenu.height) / 2 - 5, this.actionMenu.width + 10, this.actionMenu.height + 10, 16506512, 1057327, false);
				this.actionMenu.draw(gr, (240 - this.actionMenu.width) / 2, (320 - this.actionMenu.height) / 2);
				break;
			}
			if (this.quantityMode == 2) {
				gr.setClip(0, 0, 240, 320);
				// Quantity box at (56, 96), 128 pixels wide. Its height holds two rows of text: 10
				// + (font height + 10) * 2.
				GameUtil.drawBox(gr, 56, 96, 128, 10 + (GameCanvas.smallFont.getHeight() + 10) * 2, 16506512, 1057327, false);
				GameUtil.drawText(gr, "\u6570\u91cf", 66, 106, 16777215, 0);
				GameUtil.drawText(gr, new StringBuffer().append(this.quantity).append("").toString(), 126, 106, 16777215, 0);
				// The arrows around the quantity swing back and forth every few frames
				if (this.blinkTick % 10 < 5) {
					GameUtil.drawText(gr, "<", 116, 106, 16777215, 0);
					GameUtil.drawText(gr, ">", 126 + GameCanvas.smallFont.stringWidth(new StringBuffer().append(this.quantity).append("").toString()) + 5, 106, 16777215, 0);
				}
				else {
					GameUtil.drawText(gr, "<", 111, 106, 16777215, 0);
					GameUtil.drawText(gr, ">", 126 + GameCanvas.smallFont.stringWidth(new StringBuffer().append(this.quantity).append("").toString()) + 10, 106, 16777215, 0);
				}
				++this.blinkTick;
				GameUtil.drawText(gr, "\u603b\u4ef7", 66, 106 + (GameCanvas.smallFont.getHeight() + 10), 16777215, 0);
				// The total is quantity times itemPrices[itemMenu.selected], so itemPrices must run
				// parallel to the menu entries. For example, 3 at 150 each shows 450.
				GameUtil.drawText(gr, new StringBuffer().append(this.quantity * this.itemPrices[this.itemMenu.selected]).append("").toString(), 126, 106 + (GameCanvas.smallFont.getHeight() + 10), 16777215, 0);
				break;
			}
			break;
		}
		case 20: {
			// Pause screen, entered from hideNotify when the canvas is hidden.
			gr.setClip(0, 0, 240, 320);
			gr.setColor(0);
			gr.fillRect(0, 0, 240, 320);
			GameUtil.drawText(gr, "\u6682\u505c\u4e2d", (240 - GameCanvas.smallFont.stringWidth("\u6682\u505c\u4e2d")) / 2, 160, 16777215, 0);
			// rightSoftKey picks the corner for the single back label: left when set, right
			// otherwise.
			if (ActionManager.rightSoftKey) {
				this.battleView.setColors(-6333177, -16777216);
				this.battleView.setLabel("\u8fd4\u56de");
				this.battleView.drawLabel(gr, "\u8fd4\u56de", 5, 320 - BattleView.glyphHeight - 2);
			}
			else {
				this.battleView.setColors(-6333177, -16777216);
				this.battleView.setLabel("\u8fd4\u56de");
				this.battleView.drawLabel(gr, "\u8fd4\u56de", 240 - this.battleView.labelWidth("\u8fd4\u56de") - 5, 320 - BattleView.glyphHeight - 2);
				break;
			}
			break;
		}
		case 18: {
			// Help screen: a framed full screen with a centred title, auto-scrolling text, up and
			// down marks at the right edge, and a back label.
			GameUtil.drawFramed(gr, GameCanvas.largeFrame, 10, 10, 16777188, 0, 0, 240, 320);
			gr.setClip(0, 0, 240, 320);
			gr.setColor(10444039);
			gr.drawString("\u6e38\u620f\u5e2e\u52a9", (240 - GameCanvas.smallFont.stringWidth("\u6e38\u620f\u5e2e\u52a9")) / 2, 0 + 3, 0);
			// The text scrolls by scrollSpeed each frame. A choice of 1 moves it a further 40, but
			// only while scrollY is above 40. A choice of 2 moves it back 40 with no bound. The
			// shift is applied after drawing, so it shows on the next frame.
			GameCanvas.helpPanel.scrollY -= GameCanvas.helpPanel.scrollSpeed;
			GameCanvas.helpPanel.draw(gr, 10, GameCanvas.smallFont.getHeight());
			if (GameCanvas.scrollDirection == 1) {
				if (GameCanvas.helpPanel.scrollY > 40) {
					GameCanvas.helpPanel.scrollY -= 40;
				}
			}
			else if (GameCanvas.scrollDirection == 2) {
				GameCanvas.helpPanel.scrollY += 40;
			}
			gr.setClip(0, 0, 240, 320);
			gr.setClip(0, 0, 240, 320);
			gr.setColor(10444039);
			// Two small triangles at the right edge, one pointing up near the top and one pointing
			// down near the bottom.
			gr.fillTriangle(232, 17, 227, 25, 237, 25);
			gr.fillTriangle(227, 290, 237, 290, 232, 296);
			if (ActionManager.rightSoftKey) {
				this.battleView.setColors(-6333177, -16777216);
				this.battleView.setLabel("\u8fd4\u56de");
				this.battleView.drawLabel(gr, "\u8fd4\u56de", 5, 320 - BattleView.glyphHeight - 2);
				break;
			}
			this.battleView.setColors(-6333177, -16777216);
			this.battleView.setLabel("\u8fd4\u56de");
			this.battleView.drawLabel(gr, "\u8fd4\u56de", 240 - this.battleView.labelWidth("\u8fd4\u56de") - 5, 320 - BattleView.glyphHeight - 5);
			break;
		}
		case 19: {
			GameUtil.drawFramed(gr, GameCanvas.largeFrame, 10, 10, 16777188, 0, 0, 240, 320);
			gr.setClip(0, 0, 240, 320);
			gr.setColor(10444039);
			gr.drawString("\u5173\u4e8e\u6211\u4eec", (240 - GameCanvas.smallFont.stringWidth("\u5173\u4e8e\u6211\u4eec")) / 2, 0 + 3, 0);
			gr.setClip(0, 0, 240, 320);
			// The about text scrolls the same way as the help screen.
			GameCanvas.aboutScroller.scrollY -= GameCanvas.aboutScroller.scrollSpeed;
			GameCanvas.aboutScroller.draw(gr, 10, GameCanvas.smallFont.getHeight());
			if (GameCanvas.scrollDirection == 1) {
				if (GameCanvas.aboutScroller.scrollY > 40) {
					GameCanvas.aboutScroller.scrollY -= 40;
				}
			}
			else if (GameCanvas.scrollDirection == 2) {
				GameCanvas.aboutScroller.scrollY += 40;
			}
			gr.setClip(0, 0, 240, 320);
			gr.setColor(10444039);
			gr.fillTriangle(232, 17, 227, 25, 237, 25);
			gr.fillTriangle(227, 290, 237, 290, 232, 296);
			if (ActionManager.rightSoftKey) {
				this.battleView.setColors(-6333177, -16777216);
				this.battleView.setLabel("\u8fd4\u56de");
				this.battleView.drawLabel(gr, "\u8fd4\u56de", 5, 320 - BattleView.glyphHeight - 2);
				break;
			}
			this.battleView.setColors(-6333177, -16777216);
			this.battleView.setLabel("\u8fd4\u56de");
			this.battleView.drawLabel(gr, "\u8fd4\u56de", 240 - this.battleView.labelWidth("\u8fd4\u56de") - 5, 320 - BattleView.glyphHeight - 2);
			break;
		}
		case 21: {
			gr.setClip(0, 0, 240, 320);
			gr.setColor(0);
			gr.fillRect(0, 0, 240, 320);
			// Exit confirmation: the image that setState loaded on entering state 21, drawn over
			// black.
			GameUtil.drawImage(gr, this.exitConfirmImage, 0, 0, 0);
			break;
		}
		case 22: {
			gr.setClip(0, 0, 240, 320);
			gr.setColor(0);
			gr.fillRect(0, 0, 240, 320);
			GameUtil.drawImage(gr, this.moreGamesImage, 0, 0, 0);
			break;
		}
		case 23: {
			gr.setClip(0, 0, 240, 320);
			gr.setColor(0);
			gr.fillRect(0, 0, 240, 320);
			gr.setColor(16777215);
			gr.drawString("\u786e\u5b9a\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f", (240 - GameCanvas.smallFont.stringWidth("\u786e\u5b9a\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f")) / 2, (320 - GameCanvas.smallFont.getHeight()) / 2, 0);
			gr.drawString("\u662f", 0, 320 - GameCanvas.smallFont.getHeight(), 0);
			gr.drawString("\u5426", 240 - GameCanvas.smallFont.stringWidth("\u5426"), 320 - GameCanvas.smallFont.getHeight(), 0);
			break;
		}
		case 24: {
			// Uses the real canvas size instead of the fixed 240 by 320 used everywhere else,
			// since this screen concerns the canvas shape. update leaves it only when the canvas
			// reports 360 by 360.
			gr.setClip(0, 0, this.getWidth(), this.getHeight());
			gr.setColor(0);
			gr.fillRect(0, 0, this.getWidth(), this.getHeight());
			gr.setColor(255, 255, 0);
			gr.drawString("\u4e0d\u80fd\u6a2a\u5c4f\u8fdb\u884c\u6e38\u620f", this.getWidth() >> 1, this.getHeight() >> 1, 17);
			break;
		}
		case 25: {
			// Offer list over the map, with the frame drawn 10 pixels outside detailDialog's
			// stored position.
			this.drawScene(gr);
			gr.setClip(0, 0, 240, 320);
			GameUtil.drawFramed(gr, GameCanvas.largeFrame, 10, 10, 16777188, this.detailDialog.x - 10, this.detailDialog.y - 10, this.detailDialog.width + 20, this.detailDialog.height + 20);
			this.detailDialog.draw(gr, (240 - this.detailDialog.width) / 2, (320 - this.detailDialog.height) / 2);
			if (ActionManager.rightSoftKey) {
				this.battleView.setColors(-6333177, -16777216);
				this.battleView.setLabel("\u8fd4\u56de");
				this.battleView.drawLabel(gr, "\u8fd4\u56de", 5, 320 - BattleView.glyphHeight - 2);
				break;
			}
			this.battleView.setColors(-6333177, -16777216);
			this.battleView.setLabel("\u8fd4\u56de");
			this.battleView.drawLabel(gr, "\u8fd4\u56de", 240 - this.battleView.labelWidth("\u8fd4\u56de") - 5, 320 - BattleView.glyphHeight - 2);
			break;
		}
		case 26: {
			// First payment screen: the purchaseMessages text for curStage, which setState puts
			// into paymentScroller, with confirm and back labels in opposite corners.
			GameUtil.drawFramed(gr, GameCanvas.largeFrame, 10, 10, 16777188, 0, 0, 240, 320);
			gr.setClip(0, 0, 240, 320);
			gr.setColor(10444039);
			gr.drawString("\u8ba1\u8d39\u9875\u9762\u63d0\u793a", (240 - GameCanvas.smallFont.stringWidth("\u8ba1\u8d39\u9875\u9762\u63d0\u793a")) / 2, 0 + 3, 0);
			GameCanvas.paymentScroller.scrollY -= GameCanvas.paymentScroller.scrollSpeed;
			GameCanvas.paymentScroller.draw(gr, 0 + 10, GameCanvas.smallFont.getHeight() + 5);
			if (GameCanvas.scrollDirection == 1) {
				if (GameCanvas.paymentScroller.scrollY > 40) {
					GameCanvas.paymentScroller.scrollY -= 40;
				}
			}
			else if (GameCanvas.scrollDirection == 2) {
				GameCanvas.paymentScroller.scrollY += 40;
			}
			gr.setClip(0, 0, 240, 320);
			gr.setColor(10444039);
			gr.fillTriangle(232, 17, 227, 25, 237, 25);
			gr.fillTriangle(227, 290, 237, 290, 232, 296);
			gr.setClip(0, 0, 240, 320);
			// The two labels always sit in opposite corners. rightSoftKey decides whether back is
			// on the left and confirm on the right, or the other way round.
			if (ActionManager.rightSoftKey) {
				this.battleView.setColors(-6333177, -16777216);
				this.battleView.setLabel("\u8fd4\u56de");
				this.battleView.drawLabel(gr, "\u8fd4\u56de", 0 + 10, 320 - BattleView.glyphHeight - 2);
			}
			else {
				this.battleView.setColors(-6333177, -16777216);
				this.battleView.setLabel("\u8fd4\u56de");
				this.battleView.drawLabel(gr, "\u8fd4\u56de", 240 - this.battleView.labelWidth("\u8fd4\u56de") - 0 - 10, 320 - BattleView.glyphHeight - 5);
			}
			if (!ActionManager.rightSoftKey) {
				this.battleView.setColors(-6333177, -16777216);
				this.battleView.setLabel("\u786e\u5b9a");
				this.battleView.drawLabel(gr, "\u786e\u5b9a", 0 + 10, 320 - BattleView.glyphHeight - 2);
				break;
			}
			this.battleView.setColors(-6333177, -16777216);
			this.battleView.setLabel("\u786e\u5b9a");
			this.battleView.drawLabel(gr, "\u786e\u5b9a", 240 - this.battleView.labelWidth("\u786e\u5b9a") - 0 - 10, 320 - BattleView.glyphHeight - 5);
			break;
		}
		case 27: {
			// Sending notice. A successful send in state 26 resets counter to 0 before entering
			// this state.
			gr.setColor(0);
			gr.fillRect(0, 0, 240, 320);
			gr.setColor(16777215);
			gr.drawString("\u53d1\u9001\u4e2d...", 120, 0 + 30, 17);
			gr.drawString("\u8bf7\u52ff\u9000\u51fa\u6e38\u620f", 120, 30 + 30, 17);
			gr.drawString("\u5426\u5219\u5c06\u65e0\u6cd5", 120, 60 + 30, 17);
			gr.drawString("\u6b63\u5e38\u8fdb\u884c", 120, 90 + 30, 17);
			// Moves on to state 28 after 50 frames
			++this.counter;
			// counter is advanced inside paint, so the wait counts painted frames: at 50 ms each,
			// about two and a half seconds.
			if (this.counter >= 50) {
				this.setState((byte) 28);
				break;
			}
			break;
		}
		case 28: {
			// Second payment screen: the smsTexts entry for curStage, laid out exactly like state
			// 26.
			GameUtil.drawFramed(gr, GameCanvas.largeFrame, 10, 10, 16777188, 0, 0, 240, 320);
			gr.setClip(0, 0, 240, 320);
			gr.setColor(10444039);
			gr.drawString("\u8ba1\u8d39\u9875\u9762\u63d0\u793a", (240 - GameCanvas.smallFont.stringWidth("\u8ba1\u8d39\u9875\u9762\u63d0\u793a")) / 2, 0 + 3, 0);
			GameCanvas.paymentScroller.scrollY -= GameCanvas.paymentScroller.scrollSpeed;
			GameCanvas.paymentScroller.draw(gr, 0 + 10, GameCanvas.smallFont.getHeight() + 5);
			if (GameCanvas.scrollDirection == 1) {
				if (GameCanvas.paymentScroller.scrollY > 40) {
					GameCanvas.paymentScroller.scrollY -= 40;
				}
			}
			else if (GameCanvas.scrollDirection == 2) {
				GameCanvas.paymentScroller.scrollY += 40;
			}
			gr.setClip(0, 0, 240, 320);
			gr.setColor(10444039);
			gr.fillTriangle(232, 17, 227, 25, 237, 25);
			gr.fillTriangle(227, 290, 237, 290, 232, 296);
			gr.setClip(0, 0, 240, 320);
			if (ActionManager.rightSoftKey) {
				this.battleView.setColors(-6333177, -16777216);
				this.battleView.setLabel("\u8fd4\u56de");
				this.battleView.drawLabel(gr, "\u8fd4\u56de", 0 + 10, 320 - BattleView.glyphHeight - 2);
			}
			else {
				this.battleView.setColors(-6333177, -16777216);
				this.battleView.setLabel("\u8fd4\u56de");
				this.battleView.drawLabel(gr, "\u8fd4\u56de", 240 - this.battleView.labelWidth("\u8fd4\u56de") - 0 - 10, 320 - BattleView.glyphHeight - 5);
			}
			if (!ActionManager.rightSoftKey) {
				this.battleView.setColors(-6333177, -16777216);
				this.battleView.setLabel("\u786e\u5b9a");
				this.battleView.drawLabel(gr, "\u786e\u5b9a", 0 + 10, 320 - BattleView.glyphHeight - 2);
				break;
			}
			this.battleView.setColors(-6333177, -16777216);
			this.battleView.setLabel("\u786e\u5b9a");
			this.battleView.drawLabel(gr, "\u786e\u5b9a", 240 - this.battleView.labelWidth("\u786e\u5b9a") - 0 - 10, 320 - BattleView.glyphHeight - 5);
			break;
		}
		}
		// Every state that breaks out of the switch ends here with the full clip and this colour,
		// so the next paint starts from a known clip.
		gr.setClip(0, 0, 240, 320);
		gr.setColor(16776960);
	}
    
    static {
        // Static initialisers run in source order. Fields declared further down, such as state,
        // previousState, sprites and firstRun, are assigned again by their own declarations after
        // this block, with the same values.
        GameCanvas.frameInterval = 50;
        GameCanvas.firstRun = true;
        // 0, 0, 8 are FACE_SYSTEM, STYLE_PLAIN and SIZE_SMALL.
        // state and previousState start at -1, which matches no case, so until a state is set paint
        // only resets the clip and colour.
        GameCanvas.state = -1;
        GameCanvas.previousState = -1;
        GameCanvas.pausedPreviousState = 0;
        GameCanvas.lastState = 0;
        GameCanvas.scrollDirection = 0;
        GameCanvas.sprites = new Vector();
        GameCanvas.mode = 0;
    }

/**
 * Full-screen canvas whose input is dispatched on the byte state. Overlay states return to
 * previousState when they close.
 */

    static int frameDelay = 50;
    /**
     * Current screen. setState keeps previousState in step with it and handles the resources each
     * screen owns.
     */
    public static byte state = -1;
    /**
     * Screen to return to when an overlay closes. When the screen being left is 20 or 24, setState
     * puts pausedPreviousState or lastState here instead.
     */
    public static byte previousState = -1;
    public static byte savedState = 0;
    public static byte savedNextState = 0;
    /**
     * Frame counter for the sending screen, state 27; it is reset before that state is entered.
     */
    int counter = 0;
    static boolean stateFlag = false;
    int elapsed;
    // 音乐开关
    public boolean musicOn = false;
    int animFrame = 0;
    Image image;
    /**
     * Title menu cursor, 0 to 6 in menuItems order. paintTitle also uses it to pick the 15-pixel
     * row of menuWordsImage.
     */
    int menuCursor = 0;
    /**
     * The player's actor. A new game or a load makes a fresh one from the template, and
     * resetSprites leaves it unreleased so it survives map changes.
     */
    Actor player;
    /**
     * Shared bag: money plus the equipment, item and quest item slot vectors. It is static, and
     * initBattleUnits and enterTitle replace it.
     */
    static Inventory inventory;
    FaceView overlayAnimation;
    int pageTopLine = 0;
    /**
     * Nearby NPC the player can talk to with Fire. update recomputes it each tick in mode 2, and
     * the scripted-move command clears it.
     */
    Actor talkTarget;
    /**
     * Talk box text for state 6. startTalk wraps the text into it, and paintTalkBox types it two
     * lines per page.
     */
    DialogBox messageBox;
    /**
     * Animation name of the portrait in the current talk, or null. When the talk closes, its
     * cached files are dropped.
     */
    String actionName;
    /**
     * Whether the emote marker is shown; drawScene draws it only when talkTarget is also set.
     */
    boolean emoteVisible;
    int timer;
    int offsetX;
    int offsetY;
    int areaWidth;
    int areaHeight;
    DialogBox detailText;
    String choiceLabel;
    int shopId;
    Battle battle;
    /**
     * Purchased doubling options, saved with each game. startGame clears them, and loadGame
     * restores them from the slot.
     */
    static boolean doubleDropBought = false;
    static boolean doubleExpBought = false;

    /**
     * Reads this frame's input for the current state only. A key that changes state is not seen by
     * the new state until the next frame. States 9 and 15 pass input on to handleInput and
     * battle.handleKeys.
     */
    void handleKeys() {
        int itemId;
        switch (state) {
            case 5:
                // Movement and interaction work only in mode 2; while a script runs, the map
                // ignores keys.
                if (mode == 2) {
                    // 方向键
                    if (ActionManager.isUpPressed()) {
                        // Each direction clears the other three flags, so at most one of
                        // upHeld, downHeld, leftHeld and rightHeld is true at a time.
                        rightHeld = false;
                        leftHeld = false;
                        downHeld = false;
                        player.setDirection(0);
                        upHeld = true;
                    } else if (ActionManager.isDownPressed()) {
                        rightHeld = false;
                        leftHeld = false;
                        upHeld = false;
                        player.setDirection(1);
                        downHeld = true;
                    } else if (ActionManager.isLeftPressed()) {
                        rightHeld = false;
                        downHeld = false;
                        upHeld = false;
                        player.setDirection(2);
                        leftHeld = true;
                    } else if (ActionManager.isRightPressed()) {
                        leftHeld = false;
                        downHeld = false;
                        upHeld = false;
                        player.setDirection(3);
                        rightHeld = true;
                    } else if (ActionManager.isFirePressed()) {
                        // Fire only acts when a talk target is present. Both actors turn to face
                        // each other before the talk target's talk state starts.
                        if (talkTarget != null) {
                            // 对话：双方互相转向
                            talkTarget.setDirection(talkTarget.dirTo(player.x, player.y));
                            player.setDirection(player.dirTo(talkTarget.x, talkTarget.y));
                            // Starts the NPC's talk script. loadScript replaces the running script
                            // and sets mode 0, so it starts on the next update.
                            loadScript(talkTarget.talkScript);
                        }
                    } else if (ActionManager.isLeftSoftKeyPressed()) {
                        System.out.println("按下了左软件");
                        // The left soft key opens the pause menu; initScreen builds its resources
                        // and enters state 9.
                        initScreen();
                    } else if (ActionManager.isRightSoftKeyPressed()) {
                        // The right soft key opens the offer list with its cursor and scroll
                        // position back at the top.
                        setState((byte) 25);
                        detailDialog.selected = 0;
                        detailDialog.top = 0;
                    }
                }
                break;
            case 6:
                if (ActionManager.isSelectPressed()) {
                    // Message paging works two lines at a time. waitFlag 1 means the current page
                    // is still being typed, and select completes it by raising lineLimit to
                    // pageTopLine + 2. Example with 5 lines: pageTopLine goes 0, 2, 4, and at 4 (not
                    // below 3) the box closes.
                    if (messageBox.waitFlag == 1) {
                        messageBox.waitFlag = 0;
                        messageBox.currentLine = pageTopLine + 2;
                    } else if (pageTopLine < messageBox.lines.length - 2) {
                        pageTopLine += 2;
                        messageBox.waitFlag = 1;
                        messageBox.charIndex = 0;
                        messageBox.frame = 0;
                    } else {
                        // Outside player control the talk was started by a script, and mode 0 lets
                        // that script go on to its next line.
                        if (mode != 2) {
                            setMode(0);
                        }
                        // Returns to the screen the talk was opened from, the map or a battle.
                        setState(previousState);
                        if (actionName != null) {
                            GameUtil.cache.remove(
                                    new StringBuffer()
                                            .append("/action/").append(actionName)
                                            .append(".p").toString());
                        }
                        GameUtil.cache.remove(
                                new StringBuffer()
                                        .append("/action/").append(actionName)
                                        .append(".an").toString());
                        // The portrait sprite and its cached animation files are released and a
                        // collection is requested, since each talk can load a different portrait.
                        portraitSprite.release();
                        emoteVisible = false;
                        System.gc();
                    }
                }
                break;
            case 18:
                if (ActionManager.isUpPressed()) {
                    // Up and Down only record a scroll request; paint applies it and keyReleased
                    // clears it.
                    scrollDirection = 1;
                } else if (ActionManager.isDownPressed()) {
                    scrollDirection = 2;
                }
                if (ActionManager.isBackPressed()) {
                    setState(previousState);
                }
                break;

            case 1:
                // Keys 16 and 4 and the right soft key start with music off; the left soft key
                // starts with it on. musicOn is the music switch.
                if (ActionManager.isKeyPressed(16, true) || ActionManager.isRightSoftKeyPressed()
                        || ActionManager.isKeyPressed(4, true)) {
                    musicOn = false;
                    // enterTitle loads all data tables the first time, then shows the title
                    // screen, with music started or not according to musicOn.
                    enterTitle();
                } else if (ActionManager.isLeftSoftKeyPressed()) {
                    musicOn = true;
                    enterTitle();
                }
                break;
            case 2:
                if (ActionManager.isUpPressed() || ActionManager.isLeftPressed()) {
                    // Trace: Up from 1 gives 0, and Up from 0 wraps to 6. Up from 3 gives 2, which
                    // is pushed to 1; Down from 1 gives 2, which is pushed to 3. The cursor skips
                    // item 2 in both directions.
                    menuCursor--;
                    if (menuCursor < 0) {
                        menuCursor = menuItems.length - 1;
                    }
                    // 跳过第 3 项
                    if (menuCursor == 2) {
                        menuCursor = 1;
                    }
                } else if (ActionManager.isDownPressed() || ActionManager.isRightPressed()) {
                    menuCursor++;
                    if (menuCursor > menuItems.length - 1) {
                        menuCursor = 0;
                    }
                    // 跳过第 3 项
                    if (menuCursor == 2) {
                        menuCursor = 3;
                    }
                } else if (ActionManager.isSelectPressed()) {
                    switch (menuCursor) {
                        case 0:
                            releaseTitleImages();
                            // Title images are freed before a new game starts, leaving room for
                            // map data.
                            startGame(false, 0);
                            break;
                        case 3:
                            if (musicMenu == null) {
                                musicMenu = new Dialog();
                                String[] options = {
                                        "\u6253\u5f00\u97f3\u4e50",
                                        "\u5173\u95ed\u97f3\u4e50"
                                };
                                // The music dialog is made lazily and centred once. The state 11
                                // overlay then draws it over the title, because previousState is
                                // 2.
                                musicMenu.show(options, options.length, 128, false);
                                musicMenu.setPosition((240 - musicMenu.width) / 2,
                                        (320 - musicMenu.height) / 2);
                            }
                            setState((byte) 11);
                            break;
                        case 5:
                            // The scroller height leaves two text lines free, for the title above
                            // and the back label below.
                            aboutScroller.setColorsAndHeight(0, 0x9f5d07, 0x9f5d07,
                                    320 - smallFont.getHeight() * 2);
                            aboutScroller.lines = aboutScroller.wrapText(
                                    "\n\u7535\u8bdd\uff1a\n4000000000", 225);
                            // Reset so the text starts from the top each time the screen opens.
                            aboutScroller.scrollY = 0;
                            setState((byte) 19);
                            break;
                        case 4:
                            helpPanel.setColorsAndHeight(0, 0x9f5d07, 0x9f5d07, 320 - smallFont.getHeight() * 2);
                            helpPanel.lines = helpPanel
                                    .wrapText(
                                            "\n\u3010\u64cd\u4f5c\u65b9\u6cd5\u3011\n"
                                                    + "\u65b9\u5411\u952e\u4e0a\uff08\u62162\u952e\uff09\uff1a\u83dc\u5355\u6307\u4ee4\u5411\u4e0a/\u89d2\u8272\u5411\u4e0a\u79fb\u52a8\n"
                                                    + "\u65b9\u5411\u952e\u4e0b\uff08\u62168\u952e\uff09\uff1a\u83dc\u5355\u6307\u4ee4\u5411\u4e0b/\u89d2\u8272\u5411\u4e0b\u79fb\u52a8\n"
                                                    + "\u65b9\u5411\u952e\u5de6\uff08\u62164\u952e\uff09\uff1a\u83dc\u5355\u6307\u4ee4\u5411\u5de6/\u89d2\u8272\u5411\u5de6\u79fb\u52a8\n"
                                                    + "\u65b9\u5411\u952e\u53f3\uff08\u62166\u952e\uff09\uff1a\u83dc\u5355\u6307\u4ee4\u5411\u53f3/\u89d2\u8272\u5411\u53f3\u79fb\u52a8\n"
                                                    + "\u65b9\u5411\u952e\u4e2d\uff08\u62165\u952e\uff09\uff1a\u786e\u5b9a/\u5bf9\u8bdd/\u5f00\u542f\u5b9d\u7bb1\n"
                                                    + "\u5de6\u8f6f\u952e\uff1a\u6e38\u620f\u4e2d\u8c03\u51fa\u7cfb\u7edf\u83dc\u5355\u548c\u786e\u5b9a\n"
                                                    + "\u53f3\u8f6f\u952e\uff1a\u53d6\u6d88\u4e0a\u4e00\u4e2a\u6307\u4ee4", 225);
                            helpPanel.scrollY = 0;
                            setState((byte) 18);
                            break;
                        case 6:
                            quitRequested = true;
                            break;
                        // 游戏邀请
                        case 2:
                            // An external request is made, and quitting follows whether or not it
                            // succeeded.
                            try {
                                GameMidlet.instance
                                        .platformRequest("http://ads.example/ad?adid=AD_ID");
                            } catch (Exception e) {
                            }

                            quitRequested = true;
                            break;
                        // Loading first reads the slot names from their record store so the menu
                        // shows them, then opens the slot menu in load mode.
                        case 1:
                            // 读取存档
                            loadSlotNames();
                            saving = false;
                            setState((byte) 17);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 7:

                if (ActionManager.isBackPressed()) {
                    setState(previousState);
                }
                break;
            case 8:
                if (ActionManager.isSelectPressed()) {
                    // Select dismisses the head message at once, whatever its duration.
                    dialogLines.removeElementAt(0);
                    if (dialogLines.size() > 0) {
                        showMessage(
                                (String) dialogLines
                                        .elementAt(0), 0, false);
                    } else {
                        setState(previousState);
                    }
                }
                break;
            case 20:

                if (ActionManager.isBackPressed()) {
                    // hideNotify closed the music when the game paused, so it is restarted here
                    // with the remembered track.
                    if (musicOn) {
                        playMusic(bgmId);
                    }
                    // Going back from 20 returns to the screen that was paused. setState then
                    // restores that screen's own previousState from pausedPreviousState, so its
                    // back key still goes to the right place.
                    setState(previousState);
                }
                break;
            case 15:
                // Battle input is handled entirely by the Battle object.
                battle.handleKeys();
                break;
            case 12:
                chooseMenu.update();
                if (ActionManager.isSelectPressed()) {
                    // The chosen index is stored in the CHOICE script variable and the label's
                    // script is loaded. That script can test CHOICE to branch.
                    setVar("CHOICE", chooseMenu.selected);
                    loadScript(choiceLabel);
                    setState((byte) 5);
                }
                break;
            case 17:
                slotMenu.update();
                if (ActionManager.isSelectPressed()) {
                    // saving true means the slot menu is saving. The slot names are saved right
                    // after the game so the list matches the data. Loading only proceeds when the
                    // chosen slot holds a save; an empty slot just logs and keeps the menu open.
                    if (saving) {
                        saveGame(slotMenu.selected);
                        saveSlotNames();
                        setState(previousState);
                        // The message is queued after returning, so it shows over the screen the
                        // slot menu was opened from.
                        showMessage("\u4fdd\u5b58\u6210\u529f", 0, true);

                    } else {
                        if (hasSaveSlot(slotMenu.selected)) {
                            releaseTitleImages();
                            // startGame with true reads the slot through loadGame instead of
                            // running the start script.
                            startGame(true, slotMenu.selected);
                        } else {
                            System.out.println("没有存档");
                        }

                    }
                } else if (ActionManager.isBackPressed()) {
                    setState(previousState);
                }

                break;
            case 9:
                handleInput();
                break;
            case 10:
                if (ActionManager.isDownHeld()
                        && detailText.getTextHeight() > detailHeight - smallFont.getHeight() * 3 - 15) {
                    // Down moves 40 units per frame, but only while the text is taller than the
                    // visible area; the clamp below stops it at the end.
                    detailText.scrollY += 40;
                    // Clamp example: with contentHeight 400, detailHeight 300 and a font height of 15,
                    // the visible span is 300 - (5 + 45 + 5 + 15) = 230, so scrollY stops at (400
                    // - 230) * 10 = 1700.
                    if (detailText.scrollY > detailText.getTextHeight() * 10
                            - (detailHeight - (5 + smallFont.getHeight() * 3 + 5 + 15)) * 10) {
                        detailText.scrollY = detailText.getTextHeight() * 10
                                - (detailHeight - (5 + smallFont.getHeight() * 3 + 5 + 15)) * 10;
                    }
                } else if (ActionManager.isUpHeld()) {
                    // Up moves back 40 units per frame and stops at 0, the top of the text.
                    detailText.scrollY -= 40;
                    if (detailText.scrollY < 0) {
                        detailText.scrollY = 0;
                    }
                } else if (ActionManager.isSelectPressed() || ActionManager.isBackPressed()) {
                    // Select or Back closes the detail view and returns to the page that opened
                    // it.
                    setState(previousState);
                } else if (ActionManager.isOtherKeyPressed()) {
                }
                break;
            case 11:
                musicMenu.update();
                if (ActionManager.isSelectPressed()) {
                    // Both choices play track 1; only the musicOn flag differs between them.
                    if (musicMenu.selected == 0) {
                        musicOn = true;
                        playMusic(1);
                    } else {
                        musicOn = false;
                        playMusic(1);
                    }
                    setState(previousState);
                } else if (ActionManager.isBackPressed()) {
                    setState(previousState);
                }
                break;
            case 14:
            case 13:
                // 0 ---->商品菜单
                if (quantityMode == 0) {
                    itemMenu.update();
                    if (ActionManager.isSelectPressed() && itemMenu.itemCount > 0) {
                        if (itemTier == 0) {
                            actionMenu.selected = 0;
                            // Equipment shows the action menu first. Other items go straight to
                            // choosing a quantity, which starts at 0.
                            quantityMode = 1;
                        } else {
                            quantity = 0;
                            blinkTick = 0;
                            quantityMode = 2;
                        }
                    } else if (ActionManager.isBackPressed()) {
                        // Back leaves the shop for state 12.
                        setState((byte) 12);

                    }
                    // 1 ----->子菜单
                } else if (quantityMode == 1) {
                    actionMenu.update();
                    if (ActionManager.isSelectPressed()) {
                        switch (actionMenu.selected) {
                            case 0:
                                // The first action, buy in state 13 or sell in state 14, moves on
                                // to choosing a quantity.
                                quantity = 0;
                                blinkTick = 0;
                                quantityMode = 2;
                                break;
                            case 1:
                                itemId = itemIds[itemMenu.selected];
                                // The details action reads the selected entry from equipData. The
                                // action menu is only reached for equipment lists, because other
                                // tiers skip it.
                                showDetail(equipData[itemId].name, EquipData.nameColors[equipData[itemId].kind],
                                        EquipData.categoryNames[equipData[itemId].slot],
                                        getEquipDescription(itemId));
                                break;
                            case 2:
                                // Back from the action menu returns to browsing the list.
                                quantityMode = 0;
                                break;
                        }
                    } else if (ActionManager.isBackPressed()) {
                        quantityMode = 0;
                    }
                    // 2 ---->选择数量
                } else if (quantityMode == 2) {
                    // 购买
                    if (state == 13) {
                        // Buying: Left stops at 0, and Right is undone when the total would exceed
                        // the money held. With 100 money and a price of 30, Right stops at 3,
                        // since 4 * 30 = 120.
                        if (ActionManager.isLeftPressed()) {
                            quantity--;
                            if (quantity < 0) {
                                quantity = 0;
                            }
                        } else if (ActionManager.isRightPressed()) {
                            quantity++;
                            if (quantity * itemPrices[itemMenu.selected] > inventory.money) {
                                quantity--;
                            }
                        } else if (ActionManager.isSelectPressed()) {
                            if (itemTier == 0) {
                                // Purchases go through the same grant methods the scripts use, so
                                // the usual acquisition notice is queued. The cost, quantity times
                                // price, is taken afterwards.
                                grantEquipment(itemIds[itemMenu.selected], quantity);
                            } else {
                                grantItem(itemIds[itemMenu.selected], quantity);
                            }
                            inventory.money -= quantity * itemPrices[itemMenu.selected];
                            quantityMode = 0;
                        } else if (ActionManager.isBackPressed()) {
                            quantityMode = 0;
                        }
                        // 出售
                    } else {
                        if (ActionManager.isLeftPressed()) {
                            quantity--;
                            if (quantity < 0) {
                                quantity = 0;
                            }
                        } else if (ActionManager.isRightPressed()) {
                            // Selling: Right is bounded by the number owned, counted in the
                            // equipment or item list according to itemTier.
                            quantity++;
                            if (itemTier == 0) {
                                if (quantity > inventory.equipmentCount(itemIds[itemMenu.selected])) {
                                    quantity--;
                                }
                            } else {
                                if (quantity > inventory.itemCount(itemIds[itemMenu.selected])) {
                                    quantity--;
                                }
                            }
                        } else if (ActionManager.isSelectPressed()) {

                            if (itemTier == 0) {
                                // Equipment whose sell price is 0 cannot be sold. The method
                                // returns at once and leaves the quantity dialog open.
                                if (itemPrices[itemMenu.selected] == 0) {
                                    showMessage("\u8be5\u7269\u54c1\u4e0d\u80fd\u51fa\u552e", 0, true);
                                    return;
                                }
                                inventory.removeEquip(itemIds[itemMenu.selected], quantity);
                                // itemPrices already holds the sell price here, a fifth of the
                                // list price, set by openSellMenu.
                                inventory.money += itemPrices[itemMenu.selected] * quantity;
                            } else {
                                inventory.removeItem(itemIds[itemMenu.selected], quantity);
                                inventory.money += itemPrices[itemMenu.selected] * quantity;
                            }
                            quantityMode = 0;
                            // After a sale the list is rebuilt from the bag, so sold-out entries
                            // disappear and the selection indexes match the new list.
                            int[] ids = null;
                            if (itemTier == 0) {
                                ids = new int[inventory.equipment.size()];
                                for (int idx = 0; idx < ids.length; idx++) {
                                    ids[idx] = ((Slot) inventory.equipment.elementAt(idx)).id;
                                }
                            } else {
                                ids = new int[inventory.items.size()];
                                for (int idx = 0; idx < ids.length; idx++) {
                                    ids[idx] = ((Slot) inventory.items.elementAt(idx)).id;
                                }
                            }
                            openSellMenu(itemTier, ids);
                            // When nothing is left to sell, the shop closes to state 12.
                            if (ids.length == 0) {
                                setState((byte) 12);
                            }
                        } else if (ActionManager.isBackPressed()) {
                            quantityMode = 0;
                        }
                    }
                }
                break;
            case 19:
                if (ActionManager.isUpPressed()) {
                    scrollDirection = 1;
                } else if (ActionManager.isDownPressed()) {
                    scrollDirection = 2;
                }
                if (ActionManager.isBackPressed()) {
                    setState(previousState);
                }
                break;
            case 23:
                if (ActionManager.isLeftSoftKeyPressed()) {
                    // The left soft key confirms the return to the title; the right one goes back
                    // to the pause menu.
                    resetGame();
                } else if (ActionManager.isRightSoftKeyPressed()) {
                    setState((byte) 9);
                }
                break;
            case 21:

                if (ActionManager.isLeftSoftKeyPressed()) {
                    // Exit confirmation: left returns to the title, right moves on to the
                    // more-games screen.
                    setState((byte) 2);
                } else if (ActionManager.isRightSoftKeyPressed()) {
                    setState((byte) 22);
                }
                break;
            case 22:

                if (ActionManager.isLeftSoftKeyPressed()) {
                    // 游戏邀请
                    try {
                        // Either soft key quits. The left one first makes an external request, and
                        // a failure there is ignored.
                        GameMidlet.instance
                                .platformRequest("http://games.example/more");

                    } catch (Exception e) {
                    }

                    // 退出游戏
                    quitRequested = true;
                } else if (ActionManager.isRightSoftKeyPressed()) {
                    quitRequested = true;
                }
                break;
            case 25:
                detailDialog.update();
                if (ActionManager.isSelectPressed()) {
                    // curStage keeps the offer chosen here. States 26 and 28 read it after this menu has
                    // closed.
                    curStage = detailDialog.selected;

                    switch (detailDialog.selected) {

                        case 0:
                                // Offers 0 and 1 can be bought once per game. If one is already
                                // bought, only a notice is queued and the list stays open.
                                if (doubleDropBought) {
                                    showMessage("已购买", 0, true);
                                } else {
                                    setState((byte) 26);
                                }
                            break;
                        case 1:
                                if (doubleExpBought) {
                                    showMessage("已购买", 0, true);
                                } else {
                                    setState((byte) 26);
                                }
                            break;
                        default:
                                // Every other offer, including 2 to 5, can be bought again.
                                setState((byte) 26);
                            break;
                    }
                } else if (ActionManager.isBackPressed()) {
                    setState((byte) 5);
                }
                break;
            case 26:
                if (ActionManager.isUpPressed()) {
                    scrollDirection = 1;
                } else if (ActionManager.isDownPressed()) {
                    scrollDirection = 2;
                } else if (ActionManager.isBackPressed()) {
                    // Backing out of a confirm screen depends on the offer. curStage 6 returns to the
                    // battle and deactivates it, curStage 7 resets the game, and the rest return to the
                    // offer list.
                    if (curStage == 6) {
                        setState((byte) 15);
                        battle.setActive(false);
                    } else if (curStage == 7) {
                        resetGame();
                    } else {
                        setState((byte) 25);
                    }
                }

                else if (ActionManager.isSelectPressed()) {
                    // Key and number depend on whether this is offer 7. Verifier.send receives
                    // them with an empty message body, and only its boolean result is used.
                    String key = "SMS_CODE_1";
                    String number = "10650000000001";
                    if (curStage == 7) {
                        key = "SMS_CODE_2";
                        number = "10650000000001";
                    }
                    if (Verifier.send(number, "", key)) {
                        if (curStage == 7) {
                            // The first send does not give the reward yet. It sets the skip flag
                            // for this kind of offer, so a later visit goes straight to the second
                            // stage.
                            canSkipLast = true;
                        } else {
                            canSkip = true;
                        }
                        // 保存付费状态
                        try {
                            // The three flags are written in the order the constructor reads them,
                            // replacing record 1 or creating it on first use. A failure only
                            // prints a trace, and the flags stay set in memory.
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            DataOutputStream dos = new DataOutputStream(stream);
                            dos.writeBoolean(lockInput);
                            dos.writeBoolean(canSkip);
                            dos.writeBoolean(canSkipLast);
                            RecordStore store;
                            store = RecordStore.openRecordStore("XXJ01SMSJuqing", true);
                            byte[] datas = stream.toByteArray();
                            if (store.getNumRecords() > 0) {
                                store.setRecord(1, datas, 0, datas.length);
                            } else {
                                store.addRecord(datas, 0, datas.length);
                            }
                            store.closeRecordStore();
                            stream.close();
                            dos.close();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        counter = 0;
                        // State 27 shows the sending notice for 50 painted frames, then opens
                        // state 28.
                        setState((byte) 27);
                    } else {
                        showMessage("发送失败", 0, true);
                    }
                }
                break;
            case 28:
                if (ActionManager.isUpPressed()) {
                    scrollDirection = 1;
                } else if (ActionManager.isDownPressed()) {
                    scrollDirection = 2;
                } else if (ActionManager.isBackPressed()) {
                    if (curStage == 6) {
                        setState((byte) 15);
                        battle.setActive(false);
                    } else if (curStage == 7) {
                        resetGame();
                    } else {
                        setState((byte) 25);
                    }
                }

                else if (ActionManager.isSelectPressed()) {
                    String key = "SMS_CODE_1";
                    String number = "10650000000002";
                    if (curStage == 7) {
                        key = "SMS_CODE_2";
                        number = "10650000000002";
                    }
                    // Second stage. On success both skip flags are cleared, so the next purchase
                    // starts again at state 26.
                    if (Verifier.send(number, "", key)) {
                        if (curStage == 7) {
                            lockInput = true;
                        }
                        // Success here clears both skip flags before they are persisted. curStage 7 also
                        // sets lockInput.
                        canSkip = false;
                        canSkipLast = false;
                        // 保存付费状态
                        try {
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            DataOutputStream dos = new DataOutputStream(stream);
                            dos.writeBoolean(lockInput);
                            dos.writeBoolean(canSkip);
                            dos.writeBoolean(canSkipLast);
                            RecordStore store;
                            store = RecordStore.openRecordStore("XXJ01SMSJuqing", true);
                            byte[] datas = stream.toByteArray();
                            if (store.getNumRecords() > 0) {
                                store.setRecord(1, datas, 0, datas.length);
                            } else {
                                store.addRecord(datas, 0, datas.length);
                            }
                            store.closeRecordStore();
                            stream.close();
                            dos.close();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // The reward depends on the offer index stored in curStage.
                        switch (curStage) {
                            case 0:
                                    // Drop and experience doubling lasts until a new game.
                                    // saveGame stores it, which is why the notice asks the player
                                    // to save.
                                    doubleDropBought = true;
                                    showMessage("已经开启双倍金钱掉落，请及时存档。", 0, true);
                                break;
                            case 1:

                                    doubleExpBought = true;
                                    showMessage("已经开启双倍经验获得，请及时存档。", 0, true);
                                break;
                            case 2:
                                // Offer 2 gives a flat 4000 money.
                                inventory.money += 4000;
                                showMessage("得到金钱：4000请及时存档。", 0, true);
                                break;
                            case 3:
                                // Offers 3 to 5 each grant a pair of equipment pieces, and
                                // grantEquipment queues one notice per piece.
                                grantEquipment(69, 1);
                                grantEquipment(72, 1);
                                break;
                            case 4:
                                grantEquipment(70, 1);
                                grantEquipment(73, 1);
                                break;
                            case 5:
                                grantEquipment(71, 1);
                                grantEquipment(74, 1);
                                break;
                            case 6:
                                // Offer 6 restores the battle and returns straight to it, skipping
                                // the map return and the message below.
                                battle.restore();
                                setState((byte) 15);
                                return;
                            case 7:
                                    // Offer 7 stores the flags again with lockInput set and
                                    // returns to the map without a message.
                                    lockInput = true;
                                try {
                                    ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
                                    DataOutputStream dos2 = new DataOutputStream(stream2);
                                    dos2.writeBoolean(lockInput);
                                    dos2.writeBoolean(canSkip);
                                    dos2.writeBoolean(canSkipLast);
                                    RecordStore
                                            store2 = RecordStore.openRecordStore("XXJ01SMSJuqing", true);
                                    byte[] datas2 = stream2.toByteArray();
                                    if (store2.getNumRecords() > 0) {
                                        store2.setRecord(1, datas2, 0, datas2.length);
                                    } else {
                                        store2.addRecord(datas2, 0, datas2.length);
                                    }
                                    store2.closeRecordStore();
                                    stream2.close();
                                    dos2.close();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                    setState((byte) 5);
                                return;
                            default:
                                break;
                        }
                        // setState(5) replaces the state 8 that the reward notice set. showMessage
                        // with enqueue false then shows the queue head again over the map, so the
                        // queued reward notices still appear.
                        setState((byte) 5);
                        showMessage(" ", 0, false);
                    } else {
                        showMessage("发送失败", 0, true);
                    }
                }

                break;
            default:
                break;
        }
    }




	int loadStage=0;
	Image titleMenuBar;

	/**
	 * Kill counters for kind 2 quests: one Slot per quest, with id the quest index and counts
	 * holding one counter per required pair. They are saved and loaded with the game.
	 */
	static Vector questProgress=new Vector();

	/**
	 * Camera pan distance still to travel in state 16; update counts it toward 0 by cameraStep per
	 * tick.
	 */
	int moveDx;
	int moveDy;
	                        			
	int[] partyIndices = {0, 1, 2, 3};//参战角色在fightNpcs中的序号
	int delay;
	int dialogTimer;//等待对话框消失的计数器
	int scrollCounter;
	int gold;
	/**
	 * Screen shake in progress. update counts board.shakeTicks down and clears this flag when it
	 * reaches 0.
	 */
	boolean shaking;
	/**
	 * Rain effect: update advances the Animator and drawScene draws it, which may also start a
	 * flash.
	 */
	boolean raining;
	Animator animator;


	/**
	 * Advances the game one tick after input: timers, script steps, actor movement and monster AI,
	 * the camera pan and the message timer. Shake and rain run afterwards in every state.
	 */
	void update() {
    	// Called once per tick, before anything else.
    	GameUtil.tick();
    	
    	switch(state){
			case 0:
				logoTick++;
				// The time shown grows with the number of images. With 3 images that is 60 ticks,
				// about 3 s at 50 ms. logoImages is cleared, so it must be set again before
				// state 0 is entered another time.
				if(logoTick>=logoImages.length*20){
					// The logo array is released and the screen cleared before the music question
					// in state 1.
					this.logoImages=null;
					logoTick=0;
					GameUtil.clearScreen();
					setState((byte) 1);
				}
				break;
			case 3://渐变过程计时
				fadeCounter++;				
				// This uses ==, so fadeCounter must start below fadeTotal or the fade never
				// moves on.
				if(fadeCounter==fadeTotal)
					setState(previousState);
				break;
			case 4:
				// The loading screen also runs the script, so map setup commands execute while the
				// progress figure climbs.
				runScriptStep();
				break;
			case 5:
			case 16:
				// At most one script line runs per tick, before actors move, so commands issued
				// this tick take effect in this tick's movement.
				runScriptStep();
				//更新地图
				if(board != null){
					updateCamera();
					board.scrollTo(cameraX,cameraY);//更新地图
				}
				//检测随行
				if(mode==2){
					talkTarget = null;//初始化随行角色
					for (int i = 0; i < sprites.size(); i++) {
						Actor toFollow = (Actor) sprites.elementAt(i);//获取角色对象
						//四周一定距离范围内随行判定 
						if (!toFollow.equals(player) && toFollow.type == 1 && toFollow.frameData != null && GameUtil.overlaps(this.player.x,this.player.y,this.player.width,this.player.height, toFollow.x - 20,toFollow.y - 20,toFollow.width + 40,toFollow.height + 40)) {
							talkTarget = toFollow;//保存随行对象
							emoteVisible=true;
							emoteSprite.action=3;
							// This centres the marker over the talk target, 6 px left of centre and
							// 2 px above its top. emoteSprite must be non-null whenever mode
							// is 2.
							emoteSprite.x=talkTarget.x+talkTarget.width/2-6;
							emoteSprite.y=talkTarget.top-2;
						}
					}
					if(talkTarget==null)//找不到需要随行的角色
						emoteVisible=false;
				}
				
				// idle is cleared on every tick before applyHeldDirection runs, and at the end of
				// the loop it picks idleStep or walkStep.
				for (int i = 0; i < sprites.size(); i++) {//初始化角色状态
					Actor tmp = (Actor) sprites.elementAt(i);//获取角色
					tmp.idle=false;
					
				}

				if(mode==2){
					// Held-direction movement runs only while the player has control.
					applyHeldDirection();
				}			

				for (int i = 0; i < sprites.size(); i++) {
					Actor tmp = (Actor) sprites.elementAt(i);//获取角色
					if (tmp.active) {//活动的角色
						// Scripted moves: an active actor takes one step per tick until step
						// reaches stepLimit.
						if (tmp.step<tmp.stepLimit) {
							if (tmp.name == player.name) {
								// The player's scripted steps go through movePlayer, so they
								// collide, slide around corners and trigger cell scripts like
								// ordinary steps.
								movePlayer(tmp.facing);
								tmp.step++;
							} else {//非主角
								// Outside mode 2 the current talk target does not follow its own
								// scripted steps.
								if (talkTarget != tmp || mode==2) {
									tmp.setDirection(tmp.facing);
									// A non-looping actor counts the step even when blocked, so
									// its move still ends on time. A looping actor counts only the
									// steps it actually takes.
									if(!tmp.looping)
										tmp.step++;
									if (isPlacementValid(tmp)) {
										tmp.moveStep(tmp.direction);
										if(tmp.looping)
											tmp.step++;
									}
								}
							}

						} else {
							if (!tmp.looping) {
								if (tmp.name == player.name) {	
								}
								// The move is over: the actor stops, and if it was the longest
								// mover the script is released.
								tmp.active = false;
								tmp.pause = 0;

								if (tmp.name.equals(this.longestMoveActor)) {
									this.longestMoveActor = null;
									this.longestMoveSteps = 0;
									this.setMode(0);//距离完成，退出选择模式
								}
								
							} else {
								//到了状态继续循环
								tmp.facing = tmp.oppositeDir(tmp.facing);
								tmp.step = 0;
							}
						}
					}

					if (tmp.animating) {//自动移动
						if(tmp.timerDone()){
							// An auto animation loses one loop each time the actor's timer
							// completes. When the loops are used up, the actor takes dirAfterAnim
							// as its direction.
							tmp.animLoops--;
							if (tmp.animLoops <= 0) {
								tmp.animating=false;
								tmp.curDir=(byte) tmp.dirAfterAnim;
								tmp.direction = (byte) tmp.dirAfterAnim;
								tmp.pause=0;
								if (tmp.name.equals(this.longestMoveActor)) {
									this.setMode(0);//距离完成，退出选择模式
								}
								
								// A dirAfterAnim of -1 means the actor leaves once its auto move ends.
								// continue skips its AI and animation for this tick.
								if (tmp.dirAfterAnim == -1) {
									this.removeActor(tmp.name);
									continue;
								}
							}
						}
					}

					if (tmp.type == 2) 
					{//怪物执行AI
						// A monster outside its home range turns back toward home, and one that
						// was chasing drops back to wandering.
						if (tmp.strayedFromHome()) {
							tmp.setDirection(tmp.dirTo(tmp.homeX ,tmp.homeY));
							if(tmp.aiState==3){//追击结束
								tmp.aiState=1;//返回漫步状态
							}
						}
						// A monster notices the player only outside combat, while standing or
						// wandering, with the player visible and near. It then stops, faces the
						// player and becomes alert.
						if (!inCombat && tmp.aiState < 2 && tmp.canSee(player) && tmp.isNear(player)) {
							tmp.stateTicks=0;
							tmp.setAction(0);
							tmp.aiState=2;//警觉状态
							tmp.setDirection(tmp.dirTo(player.x, player.y));
						}
						switch(tmp.aiState){//根据当前AI进行处理
							case 0://站立不动
								tmp.stateTicks++;
								tmp.update();
								// Standing lasts 2000 / 50 = 40 ticks, then the monster starts
								// wandering.
								if(tmp.stateTicks>2000/frameInterval){
									tmp.stateTicks=0;
									tmp.aiState=1;//改成漫步状态
								}
								break;
							case 1://漫步
								tmp.stateTicks++;
								// When the random roll is 0 the monster picks a new random
								// direction. Otherwise it steps forward, or turns round when the
								// step is blocked.
								if(GameUtil.random(0, 20)==0){//随机换方向
									int dir = GameUtil.random(0,4);
									tmp.lastDir = dir;
									tmp.setDirection(dir);
								}else{
									if (isPlacementValid(tmp)) {
										tmp.moveStep(tmp.direction);
									}else{
										tmp.setDirection(tmp.oppositeDir(tmp.lastDir));//换一个方向
									}
								}
								// Wandering lasts a random number of seconds from 10 upward,
								// converted to ticks; a roll of 5 gives 15 * 1000 / 50 = 300
								// ticks. The limit is rolled again every tick, so the end point
								// varies within that range.
								if(tmp.stateTicks>(10+GameUtil.random(0,10))*1000/frameInterval){//游荡一段时间后静止
									tmp.setDirection(1);
									tmp.stateTicks=0;
									tmp.aiState=0;//停止原地踏步
									tmp.setAction(1);
								}
								break;
							case 2://警觉
								tmp.stateTicks++;
								tmp.update();
								//停顿0.3秒
								if(tmp.stateTicks>300/frameInterval){
									tmp.stateTicks=0;
									tmp.aiState=3;//加入追逐
								}
								break;
							case 3://追逐状态
								tmp.setDirection(tmp.dirTo(player.x,player.y));
								if (isPlacementValid(tmp)) {
									tmp.moveStep(tmp.direction);
								}
								// The chase ends when the player is out of range or combat has
								// begun.
								if(!tmp.isNear(player) || this.inCombat){
									tmp.stateTicks=0;
									tmp.aiState=1;//加入游荡
								}
								break;
							case 4://出场动画,播放完后开始游荡
								tmp.update();
								// State 4 plays the entrance action once and switches to wandering
								// on its last frame.
								if(tmp.frame==tmp.frameData[tmp.action].length-1){
									tmp.aiState=1;
								}
								break;
							default:
								break;
						}
					}

					if (tmp.idle) {
						tmp.idleStep(tmp.direction);
					} else {
						tmp.walkStep(tmp.direction);
					}
					tmp = null;
				}
				
				// Enemies taken off the map by an encounter wait here. After spawnDelay ticks each
				// one returns to sprites at its home position, in the entrance state 4. i is
				// decremented after a removal so the element that moves into this index is not
				// skipped.
				for (int i = 0; i < pendingActors.size(); i++) {
					Actor pending = (Actor) pendingActors.elementAt(i);
					pending.spawnTimer++;
					if(pending.spawnTimer>=pending.spawnDelay){//激活该对象
						sprites.addElement(pending);
						pendingActors.removeElementAt(i);//从等待list中移除
						pending.spawnTimer=0;
						pending.x=pending.homeX;//恢复原始位置
						pending.y=pending.homeY;
						pending.stateTicks=0;
						pending.aiState=4;
						i--;
					}
				}

				if(state==16){
					//平滑移动镜头
					if(board!=null){
						updateCamera();
						board.scrollTo(cameraX,cameraY);//更新地图
					}
					// The pan ends when both distances are 0: mode 0 releases the script and the
					// map state returns.
					if(moveDx==0 && moveDy==0){//移动镜头结束后停止					
						setMode(0);
						setState((byte) 5);
						break;
					}
					// The camera actor moves opposite to the sign of moveDx and moveDy, one cameraStep
					// per tick. The last step still moves a full cameraStep, so with moveDx=25 and
					// cameraStep=10 it moves 10, 10, 10 for 30 in all. cameraStep must be positive or the
					// pan never reaches zero.
					if(moveDx>0){
						if(moveDx>=cameraStep){
							moveDx-=cameraStep;
							this.cameraActor.x-=cameraStep;
						}else{
							this.cameraActor.x-=cameraStep;
							moveDx=0;
						}
					}					
					if(moveDx<0){
						if(moveDx<=-cameraStep){
							moveDx+=cameraStep;
							this.cameraActor.x+=cameraStep;
						}else{
							this.cameraActor.x+=cameraStep;
							moveDx=0;
						}
					}
					
					if(moveDy>0){
						if(moveDy>=cameraStep){
							moveDy-=cameraStep;
							this.cameraActor.y-=cameraStep;
						}else{
							this.cameraActor.y-=cameraStep;
							moveDy=0;
						}
					}
										
					if(moveDy<0){
						if(moveDy<=-cameraStep){
							moveDy+=cameraStep;
							this.cameraActor.y+=cameraStep;
						}else{
							this.cameraActor.y+=cameraStep;
							moveDy=0;
						}
					}
				}
				break;
			case 8:
				dialogTimer+=frameInterval;
				// messageDuration is the display time in ms. A value of 0 or less keeps the dialog on
				// screen until something else changes the state.
				if(messageDuration>0 && dialogTimer>=messageDuration){
					// The timed message is dropped and the next queued one shown. showMessage gets
					// a duration of 0 here, so the later messages wait for Select.
					dialogLines.removeElementAt(0);
					if(dialogLines.size()>0) 
						showMessage((String)dialogLines.elementAt(0),0,false);
					else
						setState(previousState);
				}
				break;
			case 15:
				// The script keeps advancing during battle, so battle scripts can issue commands.
				runScriptStep();
				battle.update();
				break;
			case 24:
				// The landscape notice stays until the canvas reports 360 by 360.
				if(getWidth()==360 && getHeight()==360)
					setState(previousState);
				break;
			default:
				break;						
    	}

		// board must be non-null while shaking is set.
		if(shaking){
			if (board.shakeTicks>0)
				board.shakeTicks --;
			else
				shaking=false;
		}
		if(raining)
		{
			//动画
			animator.update();
		}
	}
	
	/**
	 * 初始化战斗人物
	 */
	void initBattleUnits(){
		// Each entry of partyIndices must be a valid index into fightNpcs, and each type must
		// index into levelUpData. Inventory and questProgress are rebuilt as empty.
		heroes=new Hero[this.partyIndices.length];
		// Heroes start at level 1 with stats copied from their fightNpcs row. Several text fields
		// of that row carry hero data: drop lists the wearable equipment types, skills names the
		// portrait, ai the icon and weapon the title.
		for (int i = 0; i < heroes.length; i++) {
			heroes[i]=new Hero();
			heroes[i].roleId=fightNpcs[partyIndices[i]].id;
			heroes[i].name=fightNpcs[partyIndices[i]].name;
			heroes[i].growthId=fightNpcs[partyIndices[i]].growthId;
			heroes[i].level=1;
			heroes[i].exp=fightNpcs[partyIndices[i]].exp;
			heroes[i].hp=fightNpcs[partyIndices[i]].hp;
			heroes[i].maxHp=fightNpcs[partyIndices[i]].hp;
			heroes[i].mp=fightNpcs[partyIndices[i]].mp;
			heroes[i].attack=fightNpcs[partyIndices[i]].atk;
			heroes[i].defense=fightNpcs[partyIndices[i]].def;
			heroes[i].magicAttack=fightNpcs[partyIndices[i]].matk;
			heroes[i].magicDefense=fightNpcs[partyIndices[i]].mdef;
			heroes[i].mp=fightNpcs[partyIndices[i]].mp;
			heroes[i].maxMp=fightNpcs[partyIndices[i]].mp;
			heroes[i].speed=fightNpcs[partyIndices[i]].speed;
			heroes[i].equipNames=fightNpcs[partyIndices[i]].drop;
			// The drop list of a hero row names the equipment types it can wear, e.g. "0,1,2,3".
			String[] types = GameUtil.split(fightNpcs[partyIndices[i]].drop, ',');
			heroes[i].equipTypes = new int[types.length];
			for (int j = 0; j < types.length; j++) {
				heroes[i].equipTypes[j] = parseInt(types[j]);
			}
			heroes[i].portrait=fightNpcs[partyIndices[i]].skills;
			heroes[i].icon=fightNpcs[partyIndices[i]].ai;
			heroes[i].title=fightNpcs[partyIndices[i]].weapon;
			// The hero's experience table comes from its growth row in levelUpData.
			heroes[i].expTable=levelUpData[heroes[i].growthId].expSteps;

			// Level 1 needs expForLevel(1) = (2 + 1 / 64) * (10 + 15) = 2 * 25 = 50 experience.
			heroes[i].expToNext=expForLevel(heroes[i].level);//当前的升级所需经验
			
			for (int j = 0; j < heroes[i].equips.length; j++) {
				// Every equipment slot starts empty, marked -1.
				heroes[i].equips[j]=-1;//初始状态，没有穿戴装备
			}
			for (int j = 0; j < heroes[i].skillExp.length; j++) {
				heroes[i].skillExp[j]=0;//初始状态，没有学会技能
			}
			heroes[i].skillCount=0;//没有足够等级没有技能点
			for (int j = 0; j < heroes[i].skills.length; j++) {
				heroes[i].skills[j]=-1;//初始化技能等级
			}
			
			// The bag and the kill counters are replaced with empty ones, dropping anything held
			// before.
			inventory = null;
			inventory=new Inventory();
			questProgress=null;
			questProgress = new Vector();
		}
	}
	
	/**
	 * 载入人物
	 */
	void loadNpcData(){
		// npc.tbd layout: an int count, then per record a short id, UTF name, sprite and animation
		// names, a byte gender, UTF description and byte kind, read strictly in that order. A read
		// error prints a trace and leaves the remaining entries null.
		DataInputStream in = null;
		try {
			in = new DataInputStream(getClass().getResourceAsStream("/npc.tbd"));
			actorTemplates = new RoleDef[in.readInt()];
			for (int i = 0; i < actorTemplates.length; i++) {
				actorTemplates[i]=new RoleDef();
				actorTemplates[i].id=in.readShort();
				actorTemplates[i].name=in.readUTF();
				actorTemplates[i].spriteName=in.readUTF();
				actorTemplates[i].animName=in.readUTF();
				actorTemplates[i].gender=in.readByte();
				actorTemplates[i].description=in.readUTF();
				actorTemplates[i].kind=in.readByte();				
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(in!=null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 载入fightNpcs
	 */
	void loadFightNpcData(){
		// fightnpc.tbd: an int count, then per record a short id, UTF name, short growth id, UTF
		// weapon (the text null means none), int exp, seven short stats, three UTF strings, a
		// short gold and a short level.
		DataInputStream in = null;
		try {
			in = new DataInputStream(getClass().getResourceAsStream("/fightnpc.tbd"));
			fightNpcs = new MonsterDef[in.readInt()];
			for (int i = 0; i < fightNpcs.length; i++) {
				fightNpcs[i]=new MonsterDef();
				fightNpcs[i].id=in.readShort();
				fightNpcs[i].name=in.readUTF();
				fightNpcs[i].growthId=in.readShort();
				fightNpcs[i].weapon=in.readUTF();
				if(fightNpcs[i].weapon.equals("null")) fightNpcs[i].weapon=null;
				fightNpcs[i].exp=in.readInt();
				fightNpcs[i].hp=in.readShort();
				fightNpcs[i].mp=in.readShort();
				fightNpcs[i].atk=in.readShort();
				fightNpcs[i].def=in.readShort();
				fightNpcs[i].matk=in.readShort();
				fightNpcs[i].mdef=in.readShort();
				fightNpcs[i].speed=in.readShort();
				fightNpcs[i].drop=in.readUTF();
				fightNpcs[i].skills=in.readUTF();
				fightNpcs[i].ai=in.readUTF();
				fightNpcs[i].gold=in.readShort();
				fightNpcs[i].level=in.readShort();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(in!=null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 载入升级数据
	 */
	void loadLevelUpData(){
		// lvup.tbd: an int count, then per record a short id, a UTF name that is read and
		// discarded, eight short growth values and a comma-separated experience list.
		DataInputStream in = null;
		try {
			in = new DataInputStream(getClass().getResourceAsStream("/lvup.tbd"));
			levelUpData = new NpcType[in.readInt()];
			for (int i = 0; i < levelUpData.length; i++) {
				levelUpData[i]=new NpcType();
				levelUpData[i].id=in.readShort();
				in.readUTF();
				levelUpData[i].hpGrowth=in.readShort();
				levelUpData[i].mpGrowth=in.readShort();
				levelUpData[i].attackGrowth=in.readShort();
				levelUpData[i].defenseGrowth=in.readShort();
				levelUpData[i].magicGrowth=in.readShort();
				levelUpData[i].spiritGrowth=in.readShort();
				levelUpData[i].speedGrowth=in.readShort();
				levelUpData[i].luckGrowth=in.readShort();
				String[] stepParts = GameUtil.split(in.readUTF(), ',');
				levelUpData[i].expSteps=new int[stepParts.length];
				for (int j = 0; j < stepParts.length; j++) {
					levelUpData[i].expSteps[j]=parseInt(stepParts[j]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(in!=null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 载入技能数据
	 */
	void loadSkillData(){
		// skill.tbd: an int count, then per record a short id and UTF name, five shorts (MP cost,
		// group flag, flat amount, kind, percent amount), four UTF strings (icon, description,
		// effect, target) and three shorts (max experience, next skill id, rank).
		DataInputStream in = null;
		try {
			in = new DataInputStream(getClass().getResourceAsStream("/skill.tbd"));
			skillData = new GoodsType[in.readInt()];
			for (int i = 0; i < skillData.length; i++) {
				skillData[i]=new GoodsType();
				skillData[i].id=in.readShort();
				skillData[i].name=in.readUTF();
				skillData[i].mpCost=in.readShort();
				skillData[i].isGroup=in.readShort();
				skillData[i].flatAmount=in.readShort();
				skillData[i].kind=in.readShort();
				skillData[i].percentAmount=in.readShort();
				skillData[i].icon=in.readUTF();
				skillData[i].description=in.readUTF();
				skillData[i].effect=in.readUTF();
				skillData[i].target=in.readUTF();
				skillData[i].maxExp=in.readShort();
				skillData[i].nextSkillId=in.readShort();
				skillData[i].rank=in.readShort();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(in!=null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 加载装备数据
	 */
	void loadEquipData(){
		// equip.tbd: an int count, then per record a short id, UTF name, thirteen shorts from
		// price to critical, an int set id and a UTF description. A second pass then fills in the
		// set entries.
		DataInputStream in = null;
		try {
			in = new DataInputStream(getClass().getResourceAsStream("/equip.tbd"));
			equipData=new EquipData[in.readInt()];
			for (int i = 0; i < equipData.length; i++) {
				equipData[i] = new EquipData();
				equipData[i].id=in.readShort();
				equipData[i].name=in.readUTF();
				equipData[i].price=in.readShort();
				equipData[i].kind=in.readShort();				
				equipData[i].slot=in.readShort();
				equipData[i].needLevel=in.readShort();
				equipData[i].type=in.readShort();				
				equipData[i].maxHp=in.readShort();
				equipData[i].maxMp=in.readShort();				
				equipData[i].attack=in.readShort();
				equipData[i].defense=in.readShort();				
				equipData[i].magicAttack=in.readShort();
				equipData[i].magicDefense=in.readShort();					
				equipData[i].speed=in.readShort();					
				equipData[i].critical=in.readShort();
				equipData[i].setId=in.readInt();
				equipData[i].description=in.readUTF();
			}
			//所有装备读取完毕后，再计算套装的名称与描述，因为套装要引用其他装备的名称
			for (int i = 0; i < equipData.length; i++) {
				// Kind 4 entries are sets. Their description holds the comma-separated ids of the
				// parts, and their stat fields hold the set bonus.
				if(equipData[i].kind==4){
					String[] setIds = GameUtil.split(equipData[i].description,',');
					equipData[i].setParts=new int[setIds.length];
					equipData[i].setPartNames=new String[setIds.length];
					for (int j = 0; j < setIds.length; j++) {
						equipData[i].setParts[j]=parseInt(setIds[j]);
						equipData[i].setPartNames[j]=equipData[equipData[i].setParts[j]].name;
					}					
					// The effect text has one line per non-zero bonus, in the order HP, MP,
					// attack, defense, magic attack, magic defense, speed, critical. A set giving
					// 20 HP and 5 attack gets two lines.
					equipData[i].setEffect="";
					if(equipData[i].maxHp!=0)
						equipData[i].setEffect=new StringBuffer().append(equipData[i].setEffect).append("+").append(equipData[i].maxHp).append("\u751f\u547d\n").toString();
					if(equipData[i].maxMp!=0)
						equipData[i].setEffect=new StringBuffer().append(equipData[i].setEffect).append("+").append(equipData[i].maxMp).append("\u6cd5\u529b\n").toString();
					if(equipData[i].attack!=0)
						equipData[i].setEffect=new StringBuffer().append(equipData[i].setEffect).append("+").append(equipData[i].attack).append("\u653b\u51fb\n").toString();
					if(equipData[i].defense!=0)
						equipData[i].setEffect=new StringBuffer().append(equipData[i].setEffect).append("+").append(equipData[i].defense).append("\u9632\u5fa1\n").toString();
					if(equipData[i].magicAttack!=0)
						equipData[i].setEffect=new StringBuffer().append(equipData[i].setEffect).append("+").append(equipData[i].magicAttack).append("\u672f\u653b\n").toString();
					if(equipData[i].magicDefense!=0)
						equipData[i].setEffect=new StringBuffer().append(equipData[i].setEffect).append("+").append(equipData[i].magicDefense).append("\u672f\u9632\n").toString();
					if(equipData[i].speed!=0)
						equipData[i].setEffect=new StringBuffer().append(equipData[i].setEffect).append("+").append(equipData[i].speed).append("\u901f\u5ea6\n").toString();
					if(equipData[i].critical!=0)
						equipData[i].setEffect=new StringBuffer().append(equipData[i].setEffect).append("+").append(equipData[i].critical).append("\u66b4\u51fb\n").toString();
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(in!=null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

    public static RoleDef[] actorTemplates;
    public static EquipTemplate[] itemData;
    public static QuestDef[] missions;
    public static EffectType[] dropChances;
    String bgmName;
    Hud hud;
    int animTick = 0;
    Image menuWordsImage;
    /**
     * Actors on the current map. update moves them, paintSprites draws them in depth order and the
     * collision checks scan them. loadMap puts the player back in after clearing the list.
     */
    static Vector sprites = new Vector();
    /**
     * Enemies removed by an encounter and waiting to respawn; update moves them back into sprites.
     */
    static Vector pendingActors = new Vector();
    /**
     * Accepted quests as Slots: id is the quest index, and count is 1 for quests accepted at the
     * front, which the detail view labels as main quests.
     */
    static Vector acceptedTasks = new Vector();
    static byte playerRoleId = 0;
    /**
     * Party members as Slots holding role ids; followers holds their map actors.
     */
    static Vector party = new Vector();
    /**
     * Invisible camera actor. The pan and camera-position commands move it and make it the camera
     * target.
     */
    Actor cameraActor;
    FaceView footerHint;//玩家底部操作提示
    FaceView portraitSprite;
    FaceView emoteSprite;
    boolean hideMap;
    boolean flashing;
    int flashCount;

    
    /**
     * item.tbd: an int count, then per record a short id, UTF name, six shorts (kind, target type,
     * HP and MP restore amounts and percents), an int price and a UTF extra text. The description
     * is generated here rather than read.
     */
    void loadItems() {
        DataInputStream stream = null;
        try {
            stream = new DataInputStream(getClass().getResourceAsStream("/item.tbd"));
            itemData = new EquipTemplate[stream.readInt()];
            for (int i = 0; i < itemData.length; i++) {
                itemData[i] = new EquipTemplate();
                itemData[i].id = stream.readShort();
                itemData[i].name = stream.readUTF();
                itemData[i].kind = stream.readShort();
                itemData[i].targetType = stream.readShort();
                itemData[i].hpRestore = stream.readShort();
                itemData[i].hpRestorePercent = stream.readShort();
                itemData[i].mpRestore = stream.readShort();
                itemData[i].mpRestorePercent = stream.readShort();
                itemData[i].price = stream.readInt();
                String plusText = stream.readUTF();
                if(itemData[i].kind == 0){//可使用的物品：生成回复效果说明
                    if(itemData[i].targetType == 0){
                        itemData[i].description = "(单体)";
                    }else{
                        itemData[i].description = "(群体)";
                    }
                    if(itemData[i].hpRestore!=0){
                        itemData[i].description += "回复"+itemData[i].hpRestore+"点生命\n";
                    }
                    if(itemData[i].hpRestorePercent!=0){
                        itemData[i].description += "回复"+itemData[i].hpRestorePercent+"%生命\n";
                    }
                    if(itemData[i].mpRestore!=0){
                        itemData[i].description += "回复"+itemData[i].mpRestore+"点法力\n";
                    }
                    if(itemData[i].mpRestorePercent!=0){
                        itemData[i].description += "回复"+itemData[i].mpRestorePercent+"%法力\n";
                    }
                }else {
                    itemData[i].description = "";
                }
                // The file's extra text is appended to every description in colour markup.
                itemData[i].description += "<00AEFF>"+plusText+"^";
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
    
    /**
     * mission.tbd: an int count, then per record a short stage, UTF name, short kind, UTF
     * description, the required list, int gold, int exp, then the item and equipment reward lists.
     */
    void loadMissions() {
        DataInputStream inputStream = null;
        try {
            inputStream = new DataInputStream(getClass().getResourceAsStream("/mission.tbd"));
            missions = new QuestDef[inputStream.readInt()];
            for (int i=0;i<missions.length;i++){
                missions[i] = new QuestDef();
                missions[i].stage = inputStream.readShort();
                missions[i].name = inputStream.readUTF();
                missions[i].kind = inputStream.readShort();
                missions[i].description = inputStream.readUTF();
                // 列表字段以逗号分隔，"null" 表示没有
                String requiredText = inputStream.readUTF();
                if(requiredText.equals("null")){
                    missions[i].requiredItems = null;
                }else {
                    String[] requiredParts = GameUtil.split(requiredText, ',');
                    missions[i].requiredItems = new int[requiredParts.length];
                    for (int j = 0; j < requiredParts.length; j++) {
                        missions[i].requiredItems[j] = parseInt(requiredParts[j]);
                    }
                }
                missions[i].goldReward = inputStream.readInt();
                missions[i].expReward = inputStream.readInt();
                String itemRewardText = inputStream.readUTF();
                if(itemRewardText.equals("null")){
                    missions[i].itemRewards = null;
                }else {
                    String[] itemRewardParts = GameUtil.split(itemRewardText, ',');
                    missions[i].itemRewards = new int[itemRewardParts.length];
                    for (int j = 0; j < itemRewardParts.length; j++) {
                        missions[i].itemRewards[j] = parseInt(itemRewardParts[j]);
                    }
                }
                String equipRewardText = inputStream.readUTF();
                if(equipRewardText.equals("null")){
                    missions[i].equipRewards = null;
                }else {
                    String[] equipRewardParts = GameUtil.split(equipRewardText, ',');
                    missions[i].equipRewards = new int[equipRewardParts.length];
                    for (int j = 0; j < equipRewardParts.length; j++) {
                        missions[i].equipRewards[j] = parseInt(equipRewardParts[j]);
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
    
    /**
     * getchance.tbd: an int count, then per record a short id, a short kind, comma lists of item
     * ids and rates that run parallel, and a short limit.
     */
    void loadChanceEntries() {
        DataInputStream inputStream = null;
        try {
            inputStream = new DataInputStream(getClass().getResourceAsStream("/getchance.tbd"));
            dropChances = new EffectType[inputStream.readInt()];
            for (int i=0;i<dropChances.length;i++){
                dropChances[i] = new EffectType();
                dropChances[i].id = inputStream.readShort();
                dropChances[i].kind = inputStream.readShort();
                String[] itemIdParts = GameUtil.split(inputStream.readUTF(),',');
                dropChances[i].itemIds = new int[itemIdParts.length];
                for(int j=0;j<itemIdParts.length;j++){
                    dropChances[i].itemIds[j] = parseInt(itemIdParts[j]);
                }
                String[] rateParts = GameUtil.split(inputStream.readUTF(),',');
                dropChances[i].rates = new int[rateParts.length];
                for(int j=0;j<rateParts.length;j++){
                    dropChances[i].rates[j] = parseInt(rateParts[j]);
                }
                dropChances[i].limit =inputStream.readShort();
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
    
    /**
     * The platform calls this when the canvas is hidden, and the game pauses into state 20.
     */
    protected void hideNotify() {
        // This guard keeps a repeated hide from reassigning pausedPreviousState while already in state 20,
        // and it skips states 26 and above entirely.
        if (state != 20 && state < 26) {
            pausedPreviousState = previousState;
            setState((byte)20);
            // While musicOn is set, the music player is closed and dropped when the canvas is
            // hidden.
            if(musicOn){
                // The player is only closed while music is on; playMusic creates a new one when
                // the pause ends.
                musicPlayer.close();
                musicPlayer = null;
            }
        }
    }

    /**
     * Nothing resumes here; the pause screen waits for Back.
     */
    protected void showNotify() {
    }

    /**
     * Runs on the platform's event thread. ActionManager only records the press, and handleKeys
     * polls it on the game thread.
     */
    public void keyPressed(int keyCode) {
        ActionManager.press(keyCode);
        ActionManager.update();
    }

    public void keyReleased(int keyCode){
        // Scrolling stops as soon as the key is released. The rest of the release is passed to run
        // through keyPending.
        scrollDirection = 0;
        keyPending = true;
        this.releasedKey = keyCode;
    }

    void refresh() {
        // serviceRepaints blocks until paint has run, so each loop iteration draws the state that
        // update just produced.
        repaint();
        serviceRepaints();
    }

    // 方向：0 上，1 下，2 左，3 右
    void movePlayer(int direction) {
        int chooseDirection = -1;
        // The direction is set before the check because isPlacementValid tests one speed step in
        // actor.direction.
        player.direction=(byte) direction;
        if(isPlacementValid(player)){
            chooseDirection = player.direction;
            player.setDirection(direction);
        }else {
            // When blocked straight ahead, the player may slide sideways around the obstacle.
            // canMoveTo then only checks that no actor is in the way of that slide.
            chooseDirection = findSnapDirection();
            if(chooseDirection!=-1){
                if(!canMoveTo(player,chooseDirection)){
                    chooseDirection = -1;
                }
            }
        }
        if(chooseDirection!=-1){
            player.setDirection(chooseDirection);
            player.moveStep(chooseDirection);
            // Followers move along the trail only when the player actually moved.
            updateFollowers();
            int x  = player.x+player.frameWidth/2;
            int y  = player.y+player.frameHeight/2;
            // Cell under the player's frame centre. With x 100, frameWidth 24 and tileWidth 16
            // that is column (100 + 12) / 16 = 7.
            int col = x / board.tileWidth;
            int row = y / board.tileHeight;
            String value = getCellScript(col, row);//玩家中心所在格子的脚本
            // A cell script runs only under player control, only when the cell's script differs
            // from the last step's, and only when one exists.
            if(lastCell != value && mode ==2 && value != null){
                loadScript(value);
            }
            lastCell = value;
        }else {
            // Nothing could move, so the player is marked blocked.
            player.blocked =true;
        }
    }
    
    /**
     * Checks only overlap with other actors one speed step ahead in the given direction; map tiles
     * and bounds are not examined. Actors of type 3, 4 or 5 on either side never block.
     */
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
            if(!actor.equals(a) && actor.type !=3 && actor.type !=5 && a.type!=3 && a.type!=5
                    && actor.type!=4 && a.type!=4 && actor.intersects(x, y,a.frameWidth,a.frameHeight)){
                return false;
            }
        }
        return true;
    }
    
    // 检查按当前方向走一步后是否仍在地图内、格子可通行且不与其他棋子重叠；玩家碰到敌人时触发遭遇
    boolean isPlacementValid(Actor actor) {
        int x = actor.x;int y = actor.y;int width = 0;int height = 0;
        switch (actor.direction){
            case 0:y -= actor.speed;break;
            case 1:y += actor.speed;break;
            case 2:x -= actor.speed;break;
            case 3:x += actor.speed;break;
            default:break;
        }
        width =  actor.frameWidth;
        height =  actor.frameHeight;
        // Map bounds: x above 0, y minus the frame height above 0, and the right and bottom edges
        // inside the board.
        if(x>0 && y-height>0 && x+width<board.width && y+height<board.height){
            // Every tile from the one under the top-left corner to the one under the bottom-right
            // corner must be walkable. A 24 by 24 frame at (30, 40) on 16-pixel tiles checks
            // columns 1 to 3 and rows 2 to 4.
            int startCol = x / board.tileWidth;
            int startRow  = y / board.tileHeight;
            int endCol = (x + actor.frameWidth) /  board.tileWidth;
            int endRow  = (y + actor.frameHeight) / board.tileHeight;
            for (int i=startCol;i<=endCol;i++){
                for (int j=startRow;j<=endRow;j++){
                    if(!board.isTileWalkable(i,j)){
                        return false;
                    }
                }
            }
            // No other actor may overlap the moved frame either, with the same type exemptions as
            // canMoveTo.
            for (int i=0;i<sprites.size();i++){
                Actor actorOther = (Actor) sprites.elementAt(i);
                if(!actorOther.equals(actor) && actorOther.type !=3 && actorOther.type !=5 && actor.type!=3 && actor.type!=5
                        && actorOther.type!=4 && actor.type!=4 && actorOther.intersects(x,y,actor.frameWidth,actor.frameHeight)){
                    // An enemy (type 2) touching the player starts an encounter, but only outside
                    // combat and only in mode 2. The enemy moves from sprites to pendingActors,
                    // and movePlayer is called again with the enemy's moveDirection, which
                    // re-runs this check without that enemy. The method returns right after
                    // removeElement, so the loop never continues over the shifted vector.
                    if(actor.type==2 && actorOther.equals(player) ||
                            actorOther.type==2 && actor.equals(player)){
                        if(!inCombat){
                            if(mode == 2){
                                if(actorOther.equals(player)){
                                    pendingActors.addElement(actor);
                                    sprites.removeElement(actor);
                                    movePlayer(actor.direction);
                                }else {
                                    pendingActors.addElement(actorOther);
                                    sprites.removeElement(actorOther);
                                    movePlayer(actorOther.direction);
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
        // Probe weights: 8 for one step to the side, 4 for one step to the side and forward, 2 and
        // 1 for the same two steps out. A side wins only with a score above 8 + 2 = 10, which
        // needs the 8 probe plus either the 4 probe or both two-step probes, and only when it
        // beats the other side.
        int w8=8;int w4=4;int w2=2;int w1=1;
        int leftUpScore=0;int rightDownScore=0;
        short width = board.tileWidth ;short height = board.tileHeight;
        int stepX = player.speed;int stepY = player.speed;
        if(player.direction == 0){
            if(board.isWalkableAt(player.x-stepX,player.y)){
                leftUpScore += w8;
            }
            if(board.isWalkableAt(player.x-stepX,player.y-stepY)){
                leftUpScore += w4;
            }
            if(board.isWalkableAt(player.x-stepX*2,player.y)){
                leftUpScore += w2;
            }
            if(board.isWalkableAt(player.x-stepX*2,player.y-stepY)){
                leftUpScore += w1;
            }
            if(board.isWalkableAt(player.x+player.width+stepX,player.y)){
                rightDownScore += w8;
            }
            if(board.isWalkableAt(player.x+player.width+stepX,player.y-stepY)){
                rightDownScore += w4;
            }
            if(board.isWalkableAt(player.x+player.width+stepX*2,player.y)){
                rightDownScore += w2;
            }
            if(board.isWalkableAt(player.x+player.width+stepX*2,player.y-stepY)){
                rightDownScore += w1;
            }
            // Facing up, left wins with direction 2 and right with 3. On a tie, or when neither
            // side passes, nothing is returned here and the method ends with -1.
            if(leftUpScore > w8+w2 && leftUpScore > rightDownScore){
                return 2;
            }else if(rightDownScore > w8+w2 && rightDownScore > leftUpScore){
                return 3;
            }
        }
        if(player.direction == 1){
            if(board.isWalkableAt(player.x-stepX,player.y)){
                leftUpScore += w8;
            }
            if(board.isWalkableAt(player.x-stepX,player.y+player.height+stepY)){
                leftUpScore += w4;
            }
            if(board.isWalkableAt(player.x-stepX*2,player.y)){
                leftUpScore += w2;
            }
            if(board.isWalkableAt(player.x-stepX*2,player.y+player.height+stepY)){
                leftUpScore += w1;
            }
            if(board.isWalkableAt(player.x+player.width+stepX,player.y)){
                rightDownScore += w8;
            }
            if(board.isWalkableAt(player.x+player.width+stepX,player.y+player.height+stepY)){
                rightDownScore += w4;
            }
            if(board.isWalkableAt(player.x+player.width+stepX*2,player.y)){
                rightDownScore += w2;
            }
            if(board.isWalkableAt(player.x+player.width+stepX*2,player.y+player.height+stepY)){
                rightDownScore += w1;
            }
            if(leftUpScore > w8+w2 && leftUpScore > rightDownScore){
                return 2;
            }else if(rightDownScore > w8+w2 && rightDownScore > leftUpScore){
                return 3;
            }
        }
        if(player.direction == 2){
            if(board.isWalkableAt(player.x,player.y-stepY)){
                leftUpScore += w8;
            }
            if(board.isWalkableAt(player.x-stepX,player.y-stepY)){
                leftUpScore += w4;
            }
            if(board.isWalkableAt(player.x,player.y-stepY*2)){
                leftUpScore += w2;
            }
            if(board.isWalkableAt(player.x-stepX,player.y-stepY*2)){
                leftUpScore += w1;
            }
            if(board.isWalkableAt(player.x,player.y+player.height+stepY)){
                rightDownScore += w8;
            }
            if(board.isWalkableAt(player.x-stepX,player.y+player.height+stepY)){
                rightDownScore += w4;
            }
            if(board.isWalkableAt(player.x,player.y+player.height+stepY*2)){
                rightDownScore += w2;
            }
            if(board.isWalkableAt(player.x-stepX,player.y+player.height+stepY*2)){
                rightDownScore += w1;
            }
            // Facing left or right, the two sides are above and below, so the result is 0 for up
            // or 1 for down.
            if(leftUpScore > w8+w2 && leftUpScore > rightDownScore){
                return 0;
            }else if(rightDownScore > w8+w2 && rightDownScore > leftUpScore){
                return 1;
            }
        }
        if(player.direction == 3){
            if(board.isWalkableAt(player.x,player.y-stepY)){
                leftUpScore += w8;
            }
            if(board.isWalkableAt(player.x+player.width+stepX,player.y-stepY)){
                leftUpScore += w4;
            }
            if(board.isWalkableAt(player.x,player.y-stepY*2)){
                leftUpScore += w2;
            }
            if(board.isWalkableAt(player.x+player.width+stepX,player.y-stepY*2)){
                leftUpScore += w1;
            }
            if(board.isWalkableAt(player.x,player.y+player.height+stepY)){
                rightDownScore += w8;
            }
            if(board.isWalkableAt(player.x+player.width+stepX,player.y+player.height+stepY)){
                rightDownScore += w4;
            }
            if(board.isWalkableAt(player.x,player.y+player.height+stepY*2)){
                rightDownScore += w2;
            }
            if(board.isWalkableAt(player.x+player.width+stepX,player.y+player.height+stepY*2)){
                rightDownScore += w1;
            }
            if(leftUpScore > w8+w2 && leftUpScore > rightDownScore){
                return 0;
            }else if(rightDownScore > w8+w2 && rightDownScore > leftUpScore){
                return 1;
            }
        }
        return -1;
    }
    
    /**
     * Loads a single logo image, logo1.png, and enters state 0, where it stays for 20 ticks, about
     * a second at 50 ms.
     */
    void loadLogos() {
        logoTick = 0;
        try {
            logoImages = new Image[1];
            for(int i=0;i<logoImages.length;i++){
                logoImages[i] = Image.createImage("/logo"+(i+1)+".png");
            }
        }catch (IOException e){
            e.printStackTrace();
        }
        setState((byte) 0);
    }

    // 首次进入时加载全部数据表，然后载入封面资源并进入标题画面
    void enterTitle() {
        // firstRun is static, so the data tables, inventory, Battle and Animator are built once
        // per run. A later return to the title reloads only the cover images and menu.
        if (firstRun) {
            // Script variable names load first, then the tables. initBattleUnits has to follow
            // loadFightNpcData and loadLevelUpData, because it reads both.
            loadVarNames();
            loadNpcData();
            loadSkillData();
            loadFightNpcData();
            loadLevelUpData();
            loadEquipData();
            loadItems();
            loadMissions();
            loadChanceEntries();
            inventory = new Inventory();
            initBattleUnits();
            // The Battle object receives this canvas and is created once per run.
            battle = new Battle(this);
            animator = new Animator();
            firstRun = false;
        }
        coverImage = GameUtil.loadImage("cover", 1, null);
        wingImage = GameUtil.loadImage("chibang", 1, null);
        cloudImage = GameUtil.loadImage("yun", 1, null);
        titleMenuBar = GameUtil.loadImage("aa", 1, null);
        menuWordsImage = GameUtil.loadImage("word", 1, null);
        // Title images and the HUD are loaded each time the title is entered, because
        // releaseTitleImages drops the images when a game starts.
        hud = new Hud();
        bgmName = "Start";
        menuCursor = 0;
        // Track 1 plays the music named by bgmName, set to the title track just above. Nothing
        // plays unless musicOn is set.
        playMusic(1);
        setState((byte) 2);
    }
    
    /**
     * Releases the title screen images and empties the GameUtil cache.
     */
    void releaseTitleImages() {
        coverImage = wingImage = menuWordsImage = cloudImage =  titleMenuBar = null;
        GameUtil.clearCache();
    }

    /**
     * Enters the loading screen, clears the map, and builds the talk, popup and detail boxes and
     * the emote and key-hint sprites. It then either starts a fresh game with the start script or
     * loads a slot, and that slot's script runs while state 4 is shown.
     */
    void startGame(boolean fromSave, int slot) {
        setState((byte) 4);
        resetSprites();
        popupText = new DialogBox();
        popupText.setColors(1, 4664355, 14062417);
        messageBox = new DialogBox();
        messageBox.setStyle(1, 4664355, 14062417, 3);
        titleCardText = new DialogBox();
        emoteVisible = false;
        emoteSprite = new FaceView();
        emoteSprite.load("npc_bq", "npc_bq", null);
        portraitSprite = new FaceView();
        footerHint = new FaceView();
        footerHint.load("keypress", "keypress", null);
        party.removeAllElements();
        detailText = new DialogBox();
        shaking = false;
        hideMap = false;
        flashing = false;
        raining = false;
        flashCount = 0;
        cameraActor = null;
        // Purchased doubling does not carry into a new game; loadGame sets it again from the slot.
        doubleDropBought = false;
        doubleExpBought = false;
        cameraActor = new Actor(actorTemplates[playerRoleId]);
        if (!fromSave) {
            player = new Actor(actorTemplates[playerRoleId]);
            player.type = 0;
            // resetSprites has just emptied sprites, so this adds the party entry but finds no
            // actor to turn into a follower.
            setPartyMember(playerRoleId, true);
            // varValues is static and not allocated here, so it must already exist before a new
            // game starts.
            for (int i = 0; i < varValues.length; i++) {
                varValues[i] = 0;
            }
            initBattleUnits();
            acceptedTasks.removeAllElements();
            // The camera follows the player until a script changes the target.
            cameraTarget = player;
            // Runs the opening script, whose commands load the first map and place actors while
            // the loading screen is up.
            loadScript("/start.s");
        } else {
            loadGame(slot);
        }
    }

    void showCaption(boolean blackScreen, String titleLine, String subtitleLine) {
        this.blackScreen = blackScreen;
        fadeCounter = 0;
        this.titleLine = titleLine;
        alpha = 255;
        if (subtitleLine == null) {
            // The caption's length is the sum of these four fields, and a subtitle counts
            // textRevealFrames twice. For example, 10, 20, 5 and 10 give 45 frames, or 65 with a
            // subtitle.
            fadeTotal = lineGrowFrames + textRevealFrames + holdFrames + fadeSteps;
        } else {
            fadeTotal = lineGrowFrames + textRevealFrames * 2 + holdFrames + fadeSteps;
            this.subtitleLine = subtitleLine;
        }
        setState((byte) 3);
    }

    /**
     * The previous state recorded when the canvas was hidden; leaving the pause state 20 restores it.
     */
    public static byte pausedPreviousState = 0;
    public static byte lastState = 0;
    Image coverImage;
    Image wingImage;
    Image cloudImage;
    DialogBox tipBox;
    static int cameraX = 0;
    static int cameraY = 0;
    String speakerName;
    boolean portraitOnRight = false;
    DialogBox titleCardText;
    Image titleCardImage;
    int titleCardX;
    int titleCardY;
    DialogBox popupText;
    Image levelDigits;
    Image statDigits;
    Image barImage;
    Image[] headImages;
    Image arrowImage;
    Dialog skillMenu;
    Dialog equipSlotMenu;
    Dialog equipActionMenu;
    Dialog equipList;
    Dialog detailMenu;
    Dialog questList;
    Dialog systemMenu;
    DialogBox skillHint;
    String detailName;
    String detailDesc;
    int detailColor;
    Dialog bagList;
    Dialog memberMenu;
    DialogBox bagItemText;
    DialogBox questText;
    
    void initScreen() {
        currentPage = 0;
        heroId = 0;
        inSubMenu = false;
        
        
        tabIcons = GameUtil.loadImage("gamemenu_top", 1, null);
        pageTitles = GameUtil.loadImage("gamemenu_word", 1, null);

        headImages = new Image[3];
        for(int i = 0; i < headImages.length; i++) {
            headImages[i] = GameUtil.loadImage("head0" + (i + 1), 1, null);
        }
        arrowImage = GameUtil.loadImage("ui01", 1, null);
        levelDigits = GameUtil.loadImage("number00", 1, null);
        statDigits = GameUtil.loadImage("number01", 1, null);
        barImage = GameUtil.loadImage("tiaotiao", 1, null);

        skillMenu = new Dialog();
        skillMenu.drawBackground = false;
        skillMenu.showScrollbar = false;
        
        skillHint = new DialogBox();
        skillHint.setColorsAndSize(0, 0x624003, 0x03141F, 130, 15);
        skillHint.wrapText("点击确定键查看技能详细信息。", 0);
        popupMode = 0;
        
        equipSlotMenu = new Dialog();
        equipSlotMenu.showCursor = true;
        equipSlotMenu.showScrollbar = false;
        equipSlotMenu.drawBackground = false;
        
        equipActionMenu = new Dialog();
        equipActionMenu.drawBackground = false;
        equipActionMenu.showScrollbar = false;
        
        equipList = new Dialog();
        equipList.drawBackground = true;
        equipList.showScrollbar = true;
        
        detailMenu = new Dialog();
        String[] labels = { "装备", "详细信息", "返回" };
        detailMenu.show(labels, labels.length, 120, false);
        
        bagList = new Dialog();
        bagList.drawBackground = false;
        bagList.showCursor = true;
        bagList.showScrollbar = false;
        bagTab = 0;
        
        bagItemText = new DialogBox();
        bagState = 0;
        
        memberMenu = new Dialog();
        
        questList = new Dialog();
        questList.drawBackground = false;
        questList.showScrollbar = false;
        questText = new DialogBox();
      
        systemMenu = new Dialog();
        systemMenu.show(systemMenuItems, 4, 110, false);
        systemMenu.drawBackground = false;
        systemMenu.showScrollbar = false;
        systemMenu.rowGap = 6;
        setState((byte)9);
    }
    
    void releaseScreen() {
        tabIcons = null;
        pageTitles = null;
        headImages = null;
        arrowImage = null;
        levelDigits = null;
        statDigits = null;
        barImage = null;
        
        skillMenu = null;
        skillHint = null;
        
        equipSlotMenu = null;
        
        equipActionMenu = null;
        equipList = null;
        detailMenu = null;
        
        bagList = null;
        
       bagItemText = null;
       
        memberMenu = null;
       
        questText = null;
        
       systemMenu = null;
       
        questList = null;
        
        battleView.release();
        setState((byte)5);
    }
    
    /**
     * Opens the detail view (state 10). The text area height leaves room for the title, name and
     * description lines plus margins. With detailHeight 200 and a 14-pixel font, that is 200 - 5 - 42 -
     * 5 - 5 = 143.
     */
    void showDetail(String name, int color, String desc, String text) {
        detailName = name;
        detailColor = color;
        detailDesc = desc;
        detailText.setColorsAndHeight(0, 0xffffff, 0x03141F, detailHeight - 5 - smallFont.getHeight() * 3 - 5 - 5);
        detailText.wrapText(text, detailWidth - 12);
        detailText.scrollSpeed = 0;
        detailText.scrollY = 0;
        setState((byte)10);
    }
    
    /**
     * Opens the buy list (state 13). ids must be non-empty, since the first entry's description is
     * shown at once. Tier 0 reads equipData and any other tier reads itemData.
     */
    void openBuyMenu(int tier, int[] ids) {
        if(itemMenu != null) {
            itemMenu = null;
        }
        itemMenu = new Dialog();
        itemMenu.showCursor = true;
        itemMenu.drawBackground = false;
        itemTier = tier;
        itemIds = ids;
        String[] labels = new String[ids.length];
        if(itemPrices != null) {
            itemPrices = null;
        }
        if(priceLabels != null) {
            priceLabels = null;
        }
        if(descriptionBox != null) {
            descriptionBox = null;
        }
        if(actionMenu != null) {
            actionMenu = null;
        }
        descriptionBox = new DialogBox();
        itemPrices = new int[ids.length];
        priceLabels = new String[ids.length];
        if(itemTier == 0) {
            for (int i = 0; i < ids.length; i++) {
                labels[i] = equipData[ids[i]].name;
                itemPrices[i] = equipData[ids[i]].price;
                // priceLabels holds each price as text for display. itemPrices holds the number.
                priceLabels[i] = equipData[ids[i]].price + "";
            }
            descriptionBox.setColors(0, 0xffffff, 0x03141F);
            descriptionBox.wrapText(equipData[itemIds[0]].description, boxWidth);
            if (descriptionBox.getTextHeight() >= 40) {
                descriptionBox.setColorsAndHeight(0, 0xffffff, 0x03141F, 40);
            }
        } else {
            for (int i = 0; i < ids.length; i++) {
                labels[i] = itemData[ids[i]].name;
                itemPrices[i] = itemData[ids[i]].price;
                priceLabels[i] = itemData[ids[i]].price + "";
            }
            descriptionBox.setColors(0, 0xffffff, 0x03141F);
            descriptionBox.wrapText(itemData[itemIds[0]].description, boxWidth);
            if (descriptionBox.getTextHeight() >= 40) {
                descriptionBox.setColorsAndHeight(0, 0xffffff, 0x03141F, 40);
            }
        }
        itemMenu.show(labels, 4, boxWidth, false);
        actionMenu = new Dialog();
        String[] actions = { "购买", "详细信息", "返回" };
        actionMenu.show(actions, actions.length, 128, false);
        setState((byte)13);
    }
    
    // Items sell for 20% of their listed price.
    void openSellMenu(int tier, int[] ids) {
        if(itemMenu != null) {
            itemMenu = null;
        }
        itemMenu = new Dialog();
        itemMenu.showCursor = true;
        itemMenu.drawBackground = false;
        itemTier = tier;
        itemIds = ids;
        String[] labels = new String[ids.length];
        if(itemPrices != null) {
            itemPrices = null;
        }
        if(priceLabels != null) {
            priceLabels = null;
        }
        if(descriptionBox != null) {
            descriptionBox = null;
        }
        if(actionMenu != null) {
            actionMenu = null;
        }
        descriptionBox = new DialogBox();
        itemPrices = new int[ids.length];
        priceLabels = new String[ids.length];
        if(ids.length != 0) {
            if(itemTier == 0) {
                for (int i = 0; i < ids.length; i++) {
                    labels[i] = equipData[ids[i]].name;
                    itemPrices[i] = equipData[ids[i]].price * 20 / 100;
                    priceLabels[i] = equipData[ids[i]].price * 20 / 100 + "";
                }
                descriptionBox.setColors(0, 0xffffff, 0x03141F);
                descriptionBox.wrapText(equipData[itemIds[0]].description, boxWidth);
                if (descriptionBox.getTextHeight() >= 40) {
                    descriptionBox.setColorsAndHeight(0, 0xffffff, 0x03141F, 40);
                }
            } else {
                for (int i = 0; i < ids.length; i++) {
                    labels[i] = itemData[ids[i]].name;
                    itemPrices[i] = itemData[ids[i]].price * 20 / 100;
                    priceLabels[i] = itemData[ids[i]].price * 20
                            / 100 + "";
                }
                descriptionBox.setColors(0, 0xffffff, 0x03141F);
                descriptionBox.wrapText(itemData[itemIds[0]].description, boxWidth);
                if (descriptionBox.getTextHeight() >= 40) {
                    descriptionBox.setColorsAndHeight(0, 0xffffff, 0x03141F, 40);
                }
            }
        }
        itemMenu.show(labels, 4, boxWidth, false);
        actionMenu = new Dialog();
        String[] actions = { "出售", "详细信息", "返回" };
        actionMenu.show(actions, actions.length, 128, false);
        setState((byte)14);
    }
    
    void resetGame() {
        board = null;
        resetSprites();
        player.reset();
        releaseScreen();
        GameUtil.cache.clear();
        enterTitle();
    }
    
    void setState(byte newState) {
        if(state != newState) {
            previousState = state;
        }
        state = newState;
        if (newState == 4) {
            if(loadingImage == null) {
                loadingImage = GameUtil.loadImage("loading_1", 1, null);
            }
            if(loadingBar == null) {
                loadingBar = new Actor(actorTemplates[35]);
                loadingBar.setAction(1);
            }
            if(tipBox == null) {
                tipBox = new DialogBox();
            }
            tipBox.setColors(2, 0xFEFFD3, 0x8A6109);
            tipBox.lines = tipBox.wrapText(tipTexts[GameUtil.random(0, tipTexts.length)], 180);
        }
        if(previousState == 4) {
            loadingImage = null;
            loadingBar = null;
        }
        // Leaving 20 or 24 records pausedPreviousState or lastState as the predecessor instead, so going
        // back skips those states.
        if(previousState == 20) {
            previousState = pausedPreviousState;
        }
        if (newState == 21 && exitConfirmImage == null) {
            exitConfirmImage = GameUtil.loadImageFile("/logo/exit1.png");
        }
        if (previousState == 21) {
            exitConfirmImage = null;
        }
        if (newState == 22 && moreGamesImage == null) {
            moreGamesImage = GameUtil.loadImageFile("/logo/exit2.png");
        }
        if (previousState == 22) {
            moreGamesImage = null;
        }
        if(previousState == 24) {
            previousState = lastState;
        }
        if (newState == 26) {
            if(curStage == 7) {
              if(canSkipLast) {
                setState((byte)28);
                return;
              }
            } else {
              if(canSkip) {
                setState((byte)28);
                return;
              }
            }
            // curStage indexes purchaseMessages here and smsTexts below. Height is the
            // 320-pixel screen minus two text lines and 10 pixels. A 14-pixel font gives 320 - 28
            // - 10 = 282.
            paymentScroller.setColorsAndHeight(0, 0x9F5D07, 0x9F5D07, 320 - smallFont.getHeight() * 2 - 10);
            paymentScroller.lines = paymentScroller.wrapText(purchaseMessages[curStage], 225);
            paymentScroller.scrollY = 0;
        }
        if(newState == 28) {
            paymentScroller.setColorsAndHeight(0, 0x9F5D07, 0x9F5D07, 320 - smallFont.getHeight() * 2 - 10);
            paymentScroller.lines = paymentScroller.wrapText(smsTexts[curStage], 225);
            paymentScroller.scrollY = 0;
        }
    }
    
    // Sorts sprites by depth and draws them back to front.
    void paintSprites(Graphics g) {
        int[] keys = new int[sprites.size()];
        int[] order = new int[sprites.size()];
        for(int i = 0; i < keys.length; i++) {
            keys[i] = ((Actor)sprites.elementAt(i)).y + ((Actor)sprites.elementAt(i)).depthOffset;
            if(((Actor)sprites.elementAt(i)).type == 3 || ((Actor)sprites.elementAt(i)).type == 6) {
                keys[i] = -1987;
            }
            if(((Actor)sprites.elementAt(i)).type == 5) {
                keys[i] = 1000000;
            }
            order[i] = i;
        }
        for(int i = 0; i < sprites.size() - 1; i++) {
            int min = keys[i];
            int index = order[i];
            int minPos = i;
            for(int j = i + 1; j < sprites.size(); j++) {
                if(keys[j] < min) {
                    min = keys[j];
                    index = order[j];
                    minPos = j;
                }
            }
            keys[minPos] = keys[i];
            keys[i] = min;
            order[minPos] = order[i];
            order[i] = index;
        }
        for(int i = 0; i < order.length; i++) {
            Actor actor = (Actor)sprites.elementAt(order[i]);
            
            if(!isOnScreen(actor)) {
                continue;
            }
            
            if(actor.type == 2) {
                switch(actor.direction) {
                    case 0:
                    case 2:
                        actor.topSprite.draw(g, actor.x - cameraX, actor.y - cameraY - actor.height, false);
                        break;
                    case 1:
                    case 3:
                        break;
                    case 4:
                        actor.bottomSprite.draw(g, actor.x - cameraX, actor.y - cameraY, false);
                        continue;
                }
            }
            actor.draw(g, actor.x - cameraX, actor.y - cameraY, false);
        }
    }
    
    void paintTalkBox(Graphics g, int x, int y, int height) {
        if(speakerName != null) {
            // Without portraitOnRight the name box sits at the right edge and the portrait at the left.
            // With portraitOnRight the name moves to the left and the portrait is drawn mirrored at the
            // right.
            if(!portraitOnRight) {
                GameUtil.drawFramed(g, smallFrame, 5, 5, 0xFFFFE4, x + 240 - (smallFont.stringWidth(speakerName) + 10) - 5 - 5, y - 30 + 4, smallFont.stringWidth(speakerName) + 10, 30);
                g.setClip(x + 240 - (smallFont.stringWidth(speakerName) + 10) - 5 - 5, y - 30 + 4, smallFont.stringWidth(speakerName) + 10, 30);
                GameUtil.drawText(g, speakerName, x + 240 - (smallFont.stringWidth(speakerName) + 10) - 5 + 5 - 5, y - smallFont.getHeight() - 5 + 4, 0x472C23, 0xD69351);
            } else {
                GameUtil.drawFramed(g, smallFrame, 5, 5, 0xFFFFE4, x + 5 + 5, y - 30 + 4, smallFont.stringWidth(speakerName) + 10, 30);
                g.setClip(x + 5 + 5, y - 30 + 4, smallFont.stringWidth(speakerName) + 10, 30);
                GameUtil.drawText(g, speakerName, x + 5 + 5 + 5, y - smallFont.getHeight() - 5 + 4, 0x472C23, 0xD69351);
            }
        }

        if(portraitSprite.frameData != null) {
            if(!portraitOnRight) {
                portraitSprite.x = x + portraitSprite.width / 2;
                portraitSprite.y = y;
                portraitSprite.draw(g, false);
                portraitSprite.update();
            } else {
                portraitSprite.x = x + 240 - portraitSprite.width / 2;
                portraitSprite.y = y;
                portraitSprite.draw(g, true);
                portraitSprite.update();
            }
        }
        
        g.setClip(x, y, 240, height);
        g.setColor(0xFFFFE4);
        g.fillRect(x + 10, y, 220, height);
        for(int i = 0; i < 220 / borderTile.getWidth() + 1; i++) {
            GameUtil.drawRegion(g, borderTile, 0, 0, borderTile.getWidth(), 
                    borderTile.getHeight(), 0, x + 10 + i * 8, y);
            GameUtil.drawRegion(g, borderTile, 0, 0, borderTile.getWidth(), 
                    borderTile.getHeight(), 1, x + 10 + i * 8, y + height - borderTile.getHeight());
        }
        GameUtil.drawRegion(g, cornerImage, 0, 0, cornerImage.getWidth(), 
                cornerImage.getHeight(), 0, x, y - 4);
        GameUtil.drawRegion(g, cornerImage, 0, 0, cornerImage.getWidth(), 
                cornerImage.getHeight(), 1, x, y + height - cornerImage.getHeight() + 4);
        GameUtil.drawRegion(g, cornerImage, 0, 0, cornerImage.getWidth(), 
                cornerImage.getHeight(), 2, x + 240 - 11, y - 4);
        GameUtil.drawRegion(g, cornerImage, 0, 0, cornerImage.getWidth(), 
                cornerImage.getHeight(), 3, x + 240 - 11, y + height - cornerImage.getHeight() + 4);
        int textX = x + 15;
        int textY = y + 5 + 10;
        g.setClip(textX, textY, 240, height);
        g.setColor(0xffffff);
        messageBox.paintLines(g, textX, textY, pageTopLine, 2); 
        if (messageBox.currentLine == pageTopLine + 2
                || messageBox.currentLine > messageBox.lines.length - 1) {
            messageBox.charIndex = 0;
            messageBox.currentLine = pageTopLine + 2;
        }
        
        footerHint.x = x + 240 - 20;
        footerHint.y = y + height + 3;
        footerHint.draw(g, false);
        footerHint.update();
    }
    
    void paintTitleCard(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        
        if(titleCardImage != null) {
            GameUtil.drawImage(g, titleCardImage, (240 - titleCardImage.getWidth()) / 2, 10, 0);
        }
        
        // Panel sits at titleCardX, titleCardY over a black full-screen background.
        titleCardText.draw(g, titleCardX, titleCardY);
        
        g.setClip(0, 0, 240, 320);
        g.setColor(0xffffff);
        g.drawString("跳过", 240 - smallFont.stringWidth("跳过"), 320 - smallFont.getHeight(), 0);
    }
    
    void paintMessage(Graphics g) {

        // popupWidth and popupHeight serve as the popup's content width and height. The frame adds 10
        // pixels on every side.
        GameUtil.drawFramed(g, smallFrame, 5, 5, 0xFFFFE4, 
                popupX - 10, popupY - 10, popupWidth + 20, popupHeight + 20);
        popupText.draw(g, popupX, popupY);
       
        if(messageDuration == 0) {
            footerHint.x = 122;
            footerHint.y = popupY + popupHeight + 15;
            footerHint.draw(g, false);
            footerHint.update();
        }
        
    }
    
    void paintTitle(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        
        g.drawImage(coverImage, 120 - coverImage.getWidth() / 2, 0, 0);
        
        for(int i = 0; i < 240 / cloudImage.getWidth() + 2; i++) {
            GameUtil.drawImage(g, cloudImage, i * cloudImage.getWidth() + (-cloudImage.getWidth() + animTick), 256, 0);
        }
        
        GameUtil.drawImage(g, titleMenuBar, 0, 300, 0);
    
        GameUtil.drawImage(g, wingImage, 70 + animTick % 5, 302, 2);
        GameUtil.drawImage(g, wingImage, 160 - animTick % 5, 302, 0);
        
        // menuWordsImage holds one 15-pixel row per menuCursor value, drawn centred.
        GameUtil.drawRegion(g, menuWordsImage, 0, menuCursor * 15, 62, 15, 0, 240 / 2 - 62 / 2, 302);
        
        animTick++;
        if(animTick > cloudImage.getWidth()) {
            animTick = 0;
        }
    }
    
    void paintDetail(Graphics g) {
        g.setClip(detailX, detailY, detailWidth, detailHeight);
        g.setColor(0x5A4542);
        GameUtil.drawBox(g, detailX, detailY, detailWidth, detailHeight, 0x5A4542, 0xffffff, true);
        g.setColor(0xFFFFFF);
        g.drawString("详细信息", detailX + (detailWidth - smallFont.stringWidth("详细信息")) / 2, detailY + 5, 0);
        g.setColor(detailColor);
        g.drawString(detailName, detailX + 5, detailY + 5 + smallFont.getHeight(), 0);
        g.setColor(0xffffff);
        g.drawString(detailDesc, detailX + 5, detailY + 5 + smallFont.getHeight() * 2, 0);
        
        // Scroll arrows
        g.setColor(0xFFBB18);
        g.fillTriangle(detailX + detailWidth - 12 + 4, detailY + 5 + 2, detailX + detailWidth - 12 - 1, detailY + 5 + 10, detailX + detailWidth - 12 + 9, detailY + 5 + 10);
        g.fillTriangle(detailX + detailWidth - 12 - 1, detailY + detailHeight - 5 - 10, detailX + detailWidth - 12 + 9, detailY + detailHeight - 5 - 10, detailX + detailWidth - 12 + 4, detailY + detailHeight - 5 - 4);
        detailText.draw(g, detailX + 5, detailY + 5 + smallFont.getHeight() * 3 + 5);
        
        footerHint.x = detailX + detailWidth / 2;
        footerHint.y = detailY + detailHeight + 3;
        footerHint.draw(g, false);
        footerHint.update();
    }
    
    void paintMenuPage(Graphics g) {
        drawFrame(g);
        switch (currentPage) {
            case 0:
                drawStatusPanel(g);
                break;
            case 1:
                drawEquipPanel(g);
                break;
            case 2:
                drawSkillPanel(g);
                break;
            case 3:
                drawItemMenu(g);
                break;
            case 4:
                drawQuestPanel(g);
                break;
            case 5:
                drawSystemPanel(g);
                break;
        }
    }
    
    void drawFrame(Graphics g) {
        animTick++;
        if(animTick > 50) {
            animTick = 0;
        }  
        
        g.setClip(panelX + 10, panelY + 25, 155, 160);
        g.setColor(0xFFFFE4);
        g.fillRect(panelX + 10, panelY + 25, 155, 160);
        for(int i = 0; i < 20; i++) {
            GameUtil.drawRegion(g, panelEdgeTile, 0, 0, panelEdgeTile.getWidth(), panelEdgeTile.getHeight(), 0, panelX + 13 - 10, panelY + 22 + i * panelEdgeTile.getHeight());
            GameUtil.drawRegion(g, panelEdgeTile, 0, 0, panelEdgeTile.getWidth(), panelEdgeTile.getHeight(), 2, panelX + 149 + 10, panelY + 22 + i * panelEdgeTile.getHeight());
        } 
        
        GameUtil.drawRegion(g, panelCorner, 0, 0, 98, 27, 0, panelX - 10, panelY);
        GameUtil.drawRegion(g, panelCorner, 0, 0, 98, 27, 2, panelX + 88, panelY);
        GameUtil.drawRegion(g, panelCorner, 0, 0, 98, 27, 3, panelX + 88, panelY + panelHeight - 27);
        GameUtil.drawRegion(g, panelCorner, 0, 0, 98, 27, 1, panelX - 10, panelY + panelHeight - 27);
        // Page tabs: the active one is raised while a sub-menu is open
        for(int i = 0; i < tabLabels.length; i++) {
            // tabIcons holds one 17-pixel column per tab, active art in row 0 and inactive in row
            // 17. The active tab is lifted 3 pixels while a sub-menu is open.
            if(inSubMenu && currentPage == i) {
                GameUtil.drawRegion(g, tabIcons, 0 + 17 * i, 0, 17, 17, 0, panelX + 32 + i * 19, panelY + 163 - 3);
            } else if(!inSubMenu && currentPage == i) {
                GameUtil.drawRegion(g, tabIcons, 0 + 17 * i, 0, 17, 17, 0, panelX + 32 + i * 19, panelY + 163);
            } else {
                GameUtil.drawRegion(g, tabIcons, 0 + 17 * i, 17, 17, 17, 0, panelX + 32 + i * 19, panelY + 163);
            }
        }
        
        // pageTitles holds one 15-pixel row per page title.
        GameUtil.drawRegion(g, pageTitles, 0, currentPage * 15, 30, 15, 0, panelX + 73, panelY + 6);
    }



	    
	   String bagCounts[];
	   int deltaHp[];
	   int deltaMp[];
	   
	public void drawStatusPanel(Graphics g)
	   {
	       heroId = ((Slot)party.elementAt(listIndex)).id;
	       int heroIndex = indexOfRole(heroId);
		 
	       g.setClip(panelX, panelY, panelWidth, panelHeight);
	       GameUtil.drawBox(g, panelX + 38, panelY + 28, 100, 33, 5119853, 10444039, true);
	     
	       GameUtil.drawImage(g, headImages[heroIndex], panelX + 39, panelY + 29, 0);
	   
	       GameUtil.drawImage(g, arrowImage, (panelX + 24 + (animTick % 10) / 2), panelY + 41, 0);
	       GameUtil.drawImage(g, arrowImage, (panelX + 145 - (animTick % 10) / 2), panelY + 41, 2);
	   
	       battleView.setColors(-2175865, -10536174);
	       battleView.setText(heroes[heroIndex].name);
	       battleView.drawText(g, heroes[heroIndex].name, 105 + panelX, 46 + panelY);
	       GameUtil.drawNumber(g, levelDigits, 8, 1, heroes[heroIndex].level, 108 + panelX, 33 + panelY);
	       g.setClip(panelX, panelY, panelWidth, panelHeight);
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
	       GameUtil.drawBar(g, statDigits, 7, heroes[heroIndex].hp, heroes[heroIndex].maxHp, panelX + 97, panelY + 66);
	   
	       GameUtil.drawRegion(g, barImage, 0, 15, 65, 5, 0, panelX + 70, panelY + 75);
	       GameUtil.drawRegion(g, barImage, 0, 0, (65 * heroes[heroIndex].hp) / heroes[heroIndex].maxHp, 5, 0, panelX + 70, panelY + 75);
	   
	       battleView.setLabel("\u6CD5\u529B");
	       battleView.drawLabel(g, "\u6CD5\u529B", panelX + 25, panelY + 66 + 16);//法力
	       GameUtil.drawBar(g, statDigits, 7, heroes[heroIndex].mp, heroes[heroIndex].maxMp, panelX + 97, panelY + 66 + 16);
	       GameUtil.drawRegion(g, barImage, 0, 15, 65, 5, 0, panelX + 70, panelY + 74 + 16);
	       // The MP fill uses source row 5 of barImage. HP uses row 0 and EXP uses row 10.
	       GameUtil.drawRegion(g, barImage, 0, 5, (65 * heroes[heroIndex].mp) / heroes[heroIndex].maxMp, 5, 0, panelX + 70, panelY + 74 + 16);
	       
	       battleView.setLabel("\u653B\u51FB");
	       battleView.drawLabel(g, "\u653B\u51FB", panelX + 25, panelY + 66 + 32);//攻击
	       GameUtil.drawNumber(g, statDigits, 7, 1, heroes[heroIndex].attack, panelX + 58, panelY + 66 + 35);
	       battleView.setLabel("\u9632\u5FA1");
	       battleView.drawLabel(g, "\u9632\u5FA1", panelX + 94, panelY + 66 + 32);//防御
	       GameUtil.drawNumber(g, statDigits, 7, 1, heroes[heroIndex].defense, panelX + 127, panelY + 66 + 35);
	       
	       battleView.setLabel("\u672F\u653B");
	       battleView.drawLabel(g, "\u672F\u653B", panelX + 25, panelY + 66 + 48);//术攻
	       GameUtil.drawNumber(g, statDigits, 7, 1, heroes[heroIndex].magicAttack, panelX + 58, panelY + 66 + 51);
	       battleView.setLabel("\u672F\u9632");
	       battleView.drawLabel(g, "\u672F\u9632", panelX + 94, panelY + 66 + 48);//术防
	       GameUtil.drawNumber(g, statDigits, 7, 1, heroes[heroIndex].magicDefense, panelX + 127, panelY + 66 + 51);
	       
	       battleView.setLabel("\u66B4\u51FB");
	       battleView.drawLabel(g, "\u66B4\u51FB", panelX + 25, panelY + 66 + 64);//暴击
	       GameUtil.drawNumber(g, statDigits, 7, 1, heroes[heroIndex].critical, panelX + 58, panelY + 66 + 66);
	       battleView.setLabel("\u901F\u5EA6");
	       battleView.drawLabel(g, "\u901F\u5EA6", panelX + 94, panelY + 66 + 64);//速度
	       GameUtil.drawNumber(g, statDigits, 7, 1, heroes[heroIndex].speed, panelX + 127, panelY + 66 + 66);
	       
	       battleView.setLabel("\u7ECF\u9A8C");
	       battleView.drawLabel(g, "\u7ECF\u9A8C", panelX + 25, panelY + 66 + 80);//经验
	       GameUtil.drawBar(g, statDigits, 7, heroes[heroIndex].exp, heroes[heroIndex].expToNext, panelX + 97, panelY + 66 + 80);
	   
	       GameUtil.drawRegion(g, barImage, 0, 15, 65, 5, 0, panelX + 70, panelY + 74 + 80);
	       // The EXP fill has the same scaling; expToNext must be non-zero.
	       GameUtil.drawRegion(g, barImage, 0, 10, (65 * heroes[heroIndex].exp) / heroes[heroIndex].expToNext, 5, 0, panelX + 70, panelY + 74 + 80);
	   }
	   
	public void drawEquipPanel(Graphics g)
	   {
	       heroId = ((Slot)party.elementAt(listIndex)).id;
	       int heroIndex = indexOfRole(heroId);
		
	       g.setClip(panelX, panelY, panelWidth, panelHeight);
	       GameUtil.drawBox(g, panelX + 38, panelY + 28, 100, 33, 5119853, 10444039, true);
	       GameUtil.drawImage(g, headImages[heroIndex], panelX + 39, panelY + 29, 0);
	   
	       GameUtil.drawImage(g, arrowImage, (panelX + 24 + (animTick % 10) / 2), panelY + 41, 0);
	       GameUtil.drawImage(g, arrowImage, (panelX + 145 - (animTick % 10) / 2), panelY + 41, 2);
	   
	       battleView.setColors(-2175865, -10536174);
	       battleView.setText(heroes[heroIndex].name);
	       battleView.drawText(g, heroes[heroIndex].name, 105 + panelX, 46 + panelY);
	       GameUtil.drawNumber(g, levelDigits, 8, 1, heroes[heroIndex].level, 108 + panelX, 33 + panelY);

	       equipSlotMenu.setRowHeight(16);
	       equipSlotMenu.setPosition(20 + panelX, 61 + panelY);
	       equipSlotMenu.drawLines(g, 5, getEquipNames(heroId));
		  
	       if (popupMode == 1)
	       {
	    	   g.setClip((240 - equipActionMenu.width) / 2 - 5, (320 - equipActionMenu.height) / 2 - 5, equipActionMenu.width + 12, equipActionMenu.height + 12);
	    	   GameUtil.drawBox(g, (240 - equipActionMenu.width) / 2 - 5, (320 - equipActionMenu.height) / 2 - 5, equipActionMenu.width + 10, equipActionMenu.height + 10, 16506512, 1057327, false);
	           equipActionMenu.draw(g, (240 - equipActionMenu.width) / 2, (320 - equipActionMenu.height) / 2);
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
	       int heroIndex = indexOfRole(heroId);
		   
	       g.setClip(panelX, panelY, panelWidth, panelHeight);
	       GameUtil.drawBox(g, panelX + 38, panelY + 28, 100, 33, 5119853, 10444039, true);
	       GameUtil.drawImage(g, headImages[heroIndex], panelX + 39, panelY + 29, 0);
	   
	       GameUtil.drawImage(g, arrowImage, (panelX + 24 + (animTick % 10) / 2), panelY + 41, 0);
	       GameUtil.drawImage(g, arrowImage, (panelX + 145 - (animTick % 10) / 2), panelY + 41, 2);
	   
	       battleView.setColors(-2175865, -10536174);
	       battleView.setText(heroes[heroIndex].name);
	       battleView.drawText(g, heroes[heroIndex].name, 105 + panelX, 46 + panelY);
	       GameUtil.drawNumber(g, levelDigits, 8, 1, heroes[heroIndex].level, 108 + panelX, 33 + panelY);

	       GameUtil.drawFramed(g, largeFrame, 10, 10, 0xFFFFE4, panelX + 20, panelY + 65, 137, 60);
	       skillMenu.setRowHeight(16);
	       skillMenu.draw(g, panelX + 25, panelY + 70);
	       
	       g.setClip(panelX, panelY, panelWidth, panelHeight);
	       GameUtil.drawBox(g, panelX + 20, panelY +  130, 137, 25, 15716744, 10444039, true);
	       skillHint.draw(g, panelX + 25, panelY + 134);
	   }
	   
	public void drawItemMenu(Graphics g)
	   {
	       GameUtil.drawFramed(g, largeFrame, 10, 10, 0xFFFFE4, panelX + 20, panelY + 49, 137, 108);
	       
	       // Tab captions, in the order that bagTab 0, 1 and 2 selects.
	       String tabCaptions[] = new String[3];
	       tabCaptions[0] = "\u88C5\u5907";//装备
	       tabCaptions[1] = "\u9053\u5177";//道具
	       tabCaptions[2] = "\u4EFB\u52A1\u7269\u54C1";//任务物品
	      
	       int x = 0;
	       for(int i = 0; i < tabCaptions.length; i++)
	       {
	           g.setClip(panelX, panelY, panelWidth, panelHeight);
	           int tabWidth = battleView.labelWidth(tabCaptions[i]) + 8;
	           GameUtil.drawFramed(g, smallFrame, 5, 5, 0xFFFFE4, panelX + 23 + x, panelY + 30, tabWidth, 20);
	           battleView.setColor(-9416638);
	           
	           battleView.setLabel(tabCaptions[i]);
	           battleView.drawLabel(g, tabCaptions[i], 5 + (panelX + 23 + x), 3 + (panelY + 30));
	       
	           if (bagTab == i) {
	    	   g.setClip(panelX, panelY, panelWidth, panelHeight);
	    	   GameUtil.drawBox(g, 3 + (panelX + 23 + x), panelY + 33, tabWidth - 6, 14, 4920322, -1, false);
	    	   battleView.setColors(-2175865, -10536174);
	    	   battleView.setText(tabCaptions[bagTab]);
	    	   battleView.drawText(g, tabCaptions[bagTab], 5 + (panelX + 23 + x), 5 + (panelY + 30));
	           }
	           x += tabWidth + 6;
	       }
	       
	       bagList.setRowHeight(16);
	       bagList.drawItems(g, panelX + 26, 53 + panelY, 15, bagCounts);
	       
	       g.setClip(0, 0, 240, 320);
	       GameUtil.drawBox(g, panelX + 25, panelY + 103, 128, 50, 15716744, 10444039, true);
	       if (bagTab == 0)
	       {
	    	   // Guards the elementAt below. bagList.selected indexes the slot vector of the
	    	   // active tab, so the list and that vector must have the same length.
	    	   if (bagList.itemCount != 0) {
	    		   if (bagItemText.wrappedText != GameCanvas.equipData[((Slot)(inventory.equipment.elementAt(bagList.selected))).id].description) {
	    			   bagItemText.setColors(0, 6438915, 201759);
	    			   bagItemText.wrapText(GameCanvas.equipData[((Slot)(inventory.equipment.elementAt(bagList.selected))).id].description, 120);
	    			   if (bagItemText.getTextHeight() >= 47) {
	    				   bagItemText.setColorsAndHeight(0, 6438915, 201759, 47);
	    			   }
	    		   }
	    		   bagItemText.draw(g, panelX + 30, panelY + 105);
	    	   }
	       }
	       else if (bagTab == 1 && bagState == 0)
	       {
	    	   if (bagList.itemCount != 0) {
	    		   if (bagItemText.wrappedText != GameCanvas.itemData[((Slot)(inventory.items.elementAt(bagList.selected))).id].description) {
	    			   bagItemText.setColors(0, 6438915, 201759);
	    			   bagItemText.wrapText(GameCanvas.itemData[((Slot)(inventory.items.elementAt(bagList.selected))).id].description, 120);
	    			   if (bagItemText.getTextHeight() >= 47) {
	    				   bagItemText.setColorsAndHeight(0, 6438915, 201759, 47);
	    			   }
	    		   }
	    		   bagItemText.draw(g, panelX + 30, panelY + 105);
	    	   }
	       }
	       else if (bagTab == 2 && bagList.itemCount != 0) {
	    	   if (bagItemText.wrappedText != GameCanvas.itemData[((Slot)(inventory.taskSlots.elementAt(bagList.selected))).id].description) {
	    		   bagItemText.setColors(0, 6438915, 201759);
	    		   bagItemText.wrapText(GameCanvas.itemData[((Slot)(inventory.taskSlots.elementAt(bagList.selected))).id].description, 120);
	    		   if (bagItemText.getTextHeight() >= 47) {
	    			   bagItemText.setColorsAndHeight(0, 6438915, 201759, 47);
	    		   }
	    	   }
	    	   bagItemText.draw(g, panelX + 30, panelY + 105);
	       }
	       
	       if (bagState == 1)
	       {
	    	   g.setClip((240 - memberMenu.width) / 2 - 5 - 1, (320 - memberMenu.height) / 2 - 5 - 1, memberMenu.width + 10 + 2, memberMenu.height + 10 + 2 + 50);
	    	   GameUtil.drawBox(g, (240 - memberMenu.width) / 2 - 5, (320 - memberMenu.height) / 2 - 5, memberMenu.width + 10, memberMenu.height + 10 + 50, 16506512, 1057327, false);
	           memberMenu.draw(g, (240 - memberMenu.width) / 2, (320 - memberMenu.height) / 2);
	           g.setClip((240 - memberMenu.width) / 2 - 5 - 1, (320 - memberMenu.height) / 2 - 5 - 1, memberMenu.width + 10 + 2, memberMenu.height + 10 + 2 + 50);

	           g.setClip(0, 0, 240, 320);
	           // memberMenu.selected picks the party member whose HP/MP is previewed, so it must
	           // index party.
	           int heroIndex = indexOfRole(((Slot)party.elementAt(memberMenu.selected)).id);
	           GameUtil.drawBox(g, (240 - memberMenu.width) / 2 + 15 + 40, (320 - memberMenu.height) / 2 + memberMenu.height + 10, 85, 10, 8276794, 665915, true);
	           drawPanel(g, (240 - memberMenu.width) / 2 + 15 + 40 + 1, (320 - memberMenu.height) / 2 + memberMenu.height + 10 + 1, (heroes[heroIndex].hp * 100 / heroes[heroIndex].maxHp) * 83 / 100, 8, 15095853, 16757042, 15942436);

	           GameUtil.drawBox(g, (240 - memberMenu.width) / 2 + 15 + 40, (320 - memberMenu.height) / 2 + memberMenu.height + 10 + 20, 85, 10, 8276794, 665915, true);
	           drawPanel(g, (240 - memberMenu.width) / 2 + 15 + 40 + 1, (320 - memberMenu.height) / 2 + memberMenu.height + 10 + 20 + 1, (heroes[heroIndex].mp * 100 / heroes[heroIndex].maxMp) * 83 / 100, 8, 2944947, 12713979, 54940);

	           GameUtil.drawBar(g, statDigits, 5, heroes[heroIndex].hp, heroes[heroIndex].maxHp, (240 - memberMenu.width) / 2 + 15 + 80, (320 - memberMenu.height) / 2 + memberMenu.height + 10 + 2);

	           GameUtil.drawBar(g, statDigits, 5, heroes[heroIndex].mp, heroes[heroIndex].maxMp, (240 - memberMenu.width) / 2 + 15 + 80, (320 - memberMenu.height) / 2 + memberMenu.height + 10 + 2 + 20);
	           
	           battleView.setColors(-7545312, -16111301);
	           battleView.setText("\u751F\u547D\uFF1A");//生命：
	           battleView.drawText(g, "\u751F\u547D\uFF1A", (240 - memberMenu.width) / 2 + 15, (320 - memberMenu.height) / 2 + memberMenu.height + 10);

	           battleView.setColors(-16253697, -16111301);
	           battleView.setText("\u6CD5\u529B\uFF1A");//法力：
	           battleView.drawText(g, "\u6CD5\u529B\uFF1A", (240 - memberMenu.width) / 2 + 15, (320 - memberMenu.height) / 2 + memberMenu.height + 10 + 20);
	       }
	       else if (bagState == 2)
	       {
	           // apply the pending HP/MP change, then rebuild the current bag list
	           divisor = 1;
	           countdown--;
	           // itemTargetType 0 applies deltaHp[0] and deltaMp[0] to the single member chosen in
	           // memberMenu. Otherwise every party member i gets deltaHp[i] and deltaMp[i].
	           if(itemTargetType == 0)
	           {
	               int heroIndex = indexOfRole(((Slot)party.elementAt(memberMenu.selected)).id);	
	               if (countdown > 0)
	               {
	            	   heroes[heroIndex].hp += deltaHp[0] / divisor;
	            	   heroes[heroIndex].mp += deltaMp[0] / divisor;
	               }
	               else if (countdown == 0)
	               {
	            	   heroes[heroIndex].hp += deltaHp[0] - (deltaHp[0] / divisor) * (divisor - 1);
	            	   heroes[heroIndex].mp += deltaMp[0] - (deltaMp[0] / divisor) * (divisor - 1);
	               }
	               else if (countdown == -divisor)
	               {
	                   if(bagTab == 0)
	                   {
	                       // names and bagCounts are parallel arrays of the same length, one
	                       // entry per slot in tab order.
	                       String names[] = new String[inventory.equipment.size()];
	                       bagCounts = null;
	                   
	                	   bagCounts = new String[inventory.equipment.size()];
	                       for(int k = 0; k < names.length; k++)
	                       {
	                    	   names[k] = GameCanvas.equipData[((Slot)(inventory.equipment.elementAt(k))).id].name;
	                    	   bagCounts[k] = new StringBuffer().append(((Slot)(inventory.equipment.elementAt(k))).count).append("").toString();
	                       }
	                   
	                       bagList.show(names, 2, 125, false);
	                   }
	                   else if(bagTab == 1)
	                   {
	                       String names[] = new String[inventory.items.size()];
	                       bagCounts = null;
	                       bagCounts = new String[inventory.items.size()];
	                       for(int i = 0; i < names.length; i++)
	                       {
	                    	   names[i] = GameCanvas.itemData[((Slot)(inventory.items.elementAt(i))).id].name;
	                    	   bagCounts[i] = new StringBuffer().append(((Slot)(inventory.items.elementAt(i))).count).append("").toString();
	                       }
	                   
	                       bagList.show(names, 2, 125, false);
	                   }
	                   else if(bagTab == 2)
	                   {
	                       String names[] = new String[inventory.taskSlots.size()];
	                       bagCounts = null;
	                       bagCounts = new String[inventory.taskSlots.size()];
	                       for(int i = 0; i < names.length; i++)
	                       {
	                    	   names[i] = GameCanvas.itemData[((Slot)(inventory.taskSlots.elementAt(i))).id].name;
	                    	   bagCounts[i] = new StringBuffer().append(((Slot)(inventory.taskSlots.elementAt(i))).count).append("").toString();
	                       }
	                   
	                       bagList.show(names, 2, 125, false);
	                   }
	                   bagState = 0;
	               }
	           }
	           else
	           {  int top = (320 - 45 * party.size()) / 2;
	           	  g.setClip(-1, top - 10 - 1, 240 + 2, 45 * party.size() + 10 + 2 + 20);
	           	  GameUtil.drawBox(g, 0, top - 10, 240, 45 * party.size() + 10, 16506512, 1057327, false);
	          
	               if (countdown > 0)
	               {
	            	   for(int i = 0; i < party.size(); i++)
	            	   {
	            		   int heroIndex = indexOfRole(((Slot)party.elementAt(i)).id);
	                                     
	            		   heroes[heroIndex].hp += deltaHp[i] / divisor;
	            		   heroes[heroIndex].mp += deltaMp[i] / divisor;
	            	   }
	               }
	               else if(countdown == 0)
	               {
	            	   for(int i = 0; i < party.size(); i++)
	            	   {
	            		   int heroIndex = indexOfRole(((Slot)party.elementAt(i)).id);
	             
	            		   heroes[heroIndex].hp += deltaHp[i] - (deltaHp[i] / divisor) * (divisor - 1);
	            		   heroes[heroIndex].mp += deltaMp[i] - (deltaMp[i] / divisor) * (divisor - 1);
	            	   }
	               }
	               else if(countdown == -divisor)
	               {
	                   if(bagTab == 0)
	                   {
	                       String names[] = new String[inventory.equipment.size()];
	                       bagCounts = null;
	                       bagCounts = new String[inventory.equipment.size()];
	                       for(int i = 0; i < names.length; i++)
	                       {
	                    	   names[i] = GameCanvas.equipData[((Slot)(inventory.equipment.elementAt(i))).id].name;
	                    	   bagCounts[i] = new StringBuffer().append(((Slot)(inventory.equipment.elementAt(i))).count).append("").toString();
	                       }
	                   
	                       bagList.show(names, 2, 125, false);
	                   }
	                   else if(bagTab == 1)
	                   {
	                       String names[] = new String[inventory.items.size()];
	                       bagCounts = null;
	                       bagCounts = new String[inventory.items.size()];
	                       for(int i = 0; i < names.length; i++)
	                       {
	                    	   names[i] = GameCanvas.itemData[((Slot)(inventory.items.elementAt(i))).id].name;
	                    	   bagCounts[i] = new StringBuffer().append(((Slot)(inventory.items.elementAt(i))).count).append("").toString();
	                       }
	                   
	                       bagList.show(names, 2, 125, false);
	                   }
	                   else if(bagTab == 2)
	                   {
	                       String names[] = new String[inventory.taskSlots.size()];
	                       bagCounts = null;
	                       bagCounts = new String[inventory.taskSlots.size()];
	                       for(int i = 0; i < names.length; i++)
	                       {
	                    	   names[i] = GameCanvas.itemData[((Slot)(inventory.taskSlots.elementAt(i))).id].name;
	                    	   bagCounts[i] = new StringBuffer().append(((Slot)(inventory.taskSlots.elementAt(i))).count).append("").toString();
	                       }
	                   
	                       bagList.show(names, 2, 125, false);
	                   }
	                   bagState = 0;
	               }
	           }
	       }
	   }
	   
	public void drawQuestPanel(Graphics g)
	   {
	       GameUtil.drawFramed(g, largeFrame, 10, 10, 0xFFFFE4, panelX + 20, panelY + 30, 137, 128);     
	       questList.setRowHeight(16);
	       questList.draw(g, 33 + panelX, 38 + panelY);

	       g.setClip(0, 0, 240, 320);
	       GameUtil.drawBox(g, panelX + 25, panelY + 93, 127, 55, 15716744, 10444039, true);
	       if (acceptedTasks.size() != 0) {
	    	   if (questText.wrappedText != GameCanvas.missions[((Slot)(acceptedTasks.elementAt(questList.selected))).id].description) {
	    		   questText.setColors(0, 6438915, 201759);
	    		   questText.wrapText(GameCanvas.missions[((Slot)(acceptedTasks.elementAt(questList.selected))).id].description, 120);
	    		   if (questText.getTextHeight() >= 45) {
	    			   questText.setColorsAndHeight(0, 6438915, 201759, 45);
	    		   }
	    	   }
	    	   questText.draw(g, panelX + 29, panelY + 100);
	       }
	   }

	public void drawSystemPanel(Graphics g) {
	       g.setClip(0, 0, 240, 320);
	       GameUtil.drawFramed(g, largeFrame, 10, 10, 0xFFFFE4, 25 + panelX, 30 + panelY, 127, 128);
	       systemMenu.setRowHeight(16);
	       systemMenu.draw(g, 33 + panelX, 36 + panelY);
	   }




    public GameMenu musicPlayer;








    int menuCursorX;
    int menuCursorY;



    Vector candidateEquips;







    void handleInput(){
        if(!inSubMenu){
            if(ActionManager.isUp()){
                currentPage--;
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
            if(ActionManager.isSelectPressed())
                inSubMenu=true;
            if(ActionManager.isBackPressed())
                releaseScreen();
        }else{
            switch(currentPage){
                case 0:
                    if(ActionManager.isUp()){
                        listIndex--;
                        if(listIndex<0)
                            listIndex=party.size()-1;
                    }else if(ActionManager.isDown()){
                        listIndex++;
                        if(listIndex>party.size()-1)
                            listIndex=0;
                    }else if(ActionManager.isBackPressed())
                        inSubMenu=false;

                    break;
                case 1:
                    if(popupMode==0){
                        equipSlotMenu.update();
                        if(ActionManager.isUp()){
                            listIndex--;
                            if(listIndex<0)
                                listIndex=party.size()-1;
                        }else if(ActionManager.isDown()){
                            listIndex++;
                            if(listIndex>party.size()-1)
                                listIndex=0;
                        }else if(ActionManager.isBackPressed()){
                            inSubMenu=false;
                        }else if(ActionManager.isSelectPressed()){
                            popupMode=1;
                            equipActionMenu.show(equipActionItems,equipActionItems.length,150,false);
                            {
                                int idx=indexOfRole(heroId);
                                if(heroes[idx].equips[equipSlotMenu.selected]==-1){
                                    equipActionMenu.show(noEquipItems,noEquipItems.length,150,false);
                                    break;
                                }
                            }
                            equipActionMenu.show(equipActionItems,equipActionItems.length,150,false);
                        }
                    }else if(popupMode==1){
                        equipActionMenu.update();
                        if(ActionManager.isSelectPressed()){
                            switch(equipActionMenu.selected){
                                case 0:
                                    {
                                        candidateEquips=getEquippableItems(heroId,equipSlotMenu.selected);
                                        if(candidateEquips.size()==0){
                                            showMessage("没有可以更换的装备",0,true);
                                            break;
                                        }
                                        String[]opts=new String[candidateEquips.size()];
                                        for(int idx=0;idx<opts.length;idx++){
                                            if((equipData[((Slot)candidateEquips.elementAt(idx)).id]).needLevel>heroes[indexOfRole(heroId)].level){
                                                opts[idx]=new StringBuffer().append("<5c5c5c>").append((equipData[((Slot)candidateEquips.elementAt(idx)).id]).name).append("^").toString();
                                            }else if((equipData[((Slot)candidateEquips.elementAt(idx)).id]).kind==0){
                                                opts[idx]=(equipData[((Slot)candidateEquips.elementAt(idx)).id]).name;
                                            }else{
                                                opts[idx]=new StringBuffer().append(EquipData.prefixes[(equipData[((Slot)candidateEquips.elementAt(idx)).id]).kind]).append((equipData[((Slot)candidateEquips.elementAt(idx)).id]).name).append("^").toString();
                                            }
                                        }

                                        equipList.show(opts,4,150,false);
                                        popupMode=2;
                                    }
                                    break;
                                case 1:
                                    {
                                        int idx=indexOfRole(heroId);
                                        if(heroes[idx].equips[equipSlotMenu.selected]==-1){
                                            System.out.println("没有装备装备 无详细信息");
                                            break;
                                        }
                                        unequipSlot(heroId,equipSlotMenu.selected,true);
                                        popupMode=0;
                                    }
                                    break;
                                case 2:
                                    {
                                        int idx=indexOfRole(heroId);
                                        if(heroes[idx].equips[equipSlotMenu.selected]==-1){
                                            System.out.println("没有装备装备 无详细信息");
                                            break;
                                        }
                                        int tplId=heroes[idx].equips[equipSlotMenu.selected];
                                        showDetail((equipData[tplId]).name,EquipData.nameColors[(equipData[tplId]).kind],EquipData.categoryNames[(equipData[tplId]).slot],getEquipDescription(tplId));
                                    }
                                    break;
                                case 3:
                                    popupMode=0;
                            }

                        }else if(ActionManager.isBackPressed()){
                            popupMode=0;

                        }
                    }else if(popupMode==2){
                        equipList.update();
                        if(ActionManager.isSelectPressed()){
                            popupMode=3;
                            detailMenu.selected=0;
                        }else if(ActionManager.isBackPressed()){
                            popupMode=1;
                        }
                    }else if(popupMode==3){
                        detailMenu.update();
                        if(ActionManager.isSelectPressed()){
                            switch(detailMenu.selected){
                                case 0:
                                    if(equipItem(heroId,((Slot)candidateEquips.elementAt(equipList.selected)).id)){
                                        popupMode=0;
                                    }else{
                                        popupMode=2;
                                    }
                                    break;
                                case 1://查看装备
                                    {
                                        int tplId=((Slot)candidateEquips.elementAt(equipList.selected)).id;
                                        showDetail((equipData[tplId]).name,EquipData.nameColors[(equipData[tplId]).kind],EquipData.categoryNames[(equipData[tplId]).slot],getEquipDescription(tplId));
                                    }
                                    break;
                                case 2://关闭
                                    popupMode=2;
                                    break;

                            }

                        }else if(ActionManager.isBackPressed()){
                            popupMode=2;

                        }
                    }
                    break;
                case 2:
                    skillMenu.update();
                    if(ActionManager.isUp()){
                        listIndex--;
                        if(listIndex<0)
                            listIndex=party.size()-1;
                        heroId=((Slot)party.elementAt(listIndex)).id;
                        skillMenu.show(getSkillNames(heroId),2,125,false);
                    }else if(ActionManager.isDown()){
                        listIndex++;
                        if(listIndex>party.size()-1)
                            listIndex=0;
                        heroId=((Slot)party.elementAt(listIndex)).id;
                        skillMenu.show(getSkillNames(heroId),2,125,false);
                    }else if(ActionManager.isSelectPressed()){

                        // An items entry of -1 is an empty skill slot, and confirm does nothing
                        // there. The entry's templateId indexes skillData again for the name and
                        // group flag, while the icon comes from the entry itself.
                        if(heroes[indexOfRole(heroId)].skills[skillMenu.selected]!=-1){
                            int sid=skillData[heroes[indexOfRole(heroId)].skills[skillMenu.selected]].id;
                            String title=(skillData[sid]).name;
                            if((skillData[sid]).isGroup==0){
                                title=new StringBuffer().append(title).append("（单体）\n").toString();
                            }else{
                                title=new StringBuffer().append(title).append("（群体）\n").toString();
                            }
                            showDetail(title,0x86f14b,GoodsType.rankNames[skillData[heroes[indexOfRole(heroId)].skills[skillMenu.selected]].rank],describeSkillProgress(heroes[indexOfRole(heroId)].skillExp[skillMenu.selected],skillData[heroes[indexOfRole(heroId)].skills[skillMenu.selected]].id));
                        }
                    }else if(ActionManager.isBackPressed()){

                        inSubMenu=false;
                    }
                    break;
                case 3:
                    if(bagState==0){
                        bagList.update();
                        if(ActionManager.isUp()){
                            // Each tab change rebuilds the shown names and bagCounts from that
                            // tab's slot vector, so bagCounts stays index-aligned with the list.
                            // Tab 0 reads itemSlots through equipData, tab 1 equipSlots
                            // through itemData, and tab 2 skillSlots through itemData.
                            bagTab--;
                            if(bagTab<0)
                                bagTab=tabNames.length-1;
                            if(bagTab==0){
                                String[]equipNames=new String[inventory.equipment.size()];
                                bagCounts=null;
                                bagCounts=new String[inventory.equipment.size()];
                                for(int idx=0;idx<equipNames.length;idx++){
                                    equipNames[idx]=(equipData[((Slot)inventory.equipment.elementAt(idx)).id]).name;
                                    bagCounts[idx]=new StringBuffer().append((((Slot)inventory.equipment.elementAt(idx)).count)).append("").toString();
                                }
                                bagList.show(equipNames,2,125,false);
                            }else if(bagTab==1){
                                String[]itemNames=new String[inventory.items.size()];
                                bagCounts=null;
                                bagCounts=new String[inventory.items.size()];
                                for(int idx=0;idx<itemNames.length;idx++){
                                    itemNames[idx]=(itemData[((Slot)inventory.items.elementAt(idx)).id]).name;
                                    bagCounts[idx]=new StringBuffer().append((((Slot)inventory.items.elementAt(idx)).count)).append("").toString();
                                }
                                bagList.show(itemNames,2,125,false);
                            }else if(bagTab==2){
                                String[]taskItemNames=new String[inventory.taskSlots.size()];
                                bagCounts=null;
                                bagCounts=new String[inventory.taskSlots.size()];
                                for(int idx=0;idx<taskItemNames.length;idx++){
                                    taskItemNames[idx]=(itemData[((Slot)inventory.taskSlots.elementAt(idx)).id]).name;
                                    bagCounts[idx]=new StringBuffer().append((((Slot)inventory.taskSlots.elementAt(idx)).count)).append("").toString();
                                }

                                bagList.show(taskItemNames,2,125,false);

                            }
                        }else if(ActionManager.isDown()){
                            bagTab++;
                            if(bagTab>tabNames.length-1)
                                bagTab=0;
                            if(bagTab==0){
                                String[]equipNames=new String[inventory.equipment.size()];
                                bagCounts=null;
                                bagCounts=new String[inventory.equipment.size()];
                                for(int idx=0;idx<equipNames.length;idx++){
                                    equipNames[idx]=(equipData[((Slot)inventory.equipment.elementAt(idx)).id]).name;
                                    bagCounts[idx]=new StringBuffer().append((((Slot)inventory.equipment.elementAt(idx)).count)).append("").toString();
                                }
                                bagList.show(equipNames,2,125,false);
                            }else if(bagTab==1){
                                String[]itemNames=new String[inventory.items.size()];
                                bagCounts=null;
                                bagCounts=new String[inventory.items.size()];
                                for(int idx=0;idx<itemNames.length;idx++){
                                    itemNames[idx]=(itemData[((Slot)inventory.items.elementAt(idx)).id]).name;
                                    bagCounts[idx]=new StringBuffer().append((((Slot)inventory.items.elementAt(idx)).count)).append("").toString();
                                }
                                bagList.show(itemNames,2,125,false);
                            }else if(bagTab==2){
                                String[]taskItemNames=new String[inventory.taskSlots.size()];
                                bagCounts=null;
                                bagCounts=new String[inventory.taskSlots.size()];
                                for(int idx=0;idx<taskItemNames.length;idx++){
                                    taskItemNames[idx]=(itemData[((Slot)inventory.taskSlots.elementAt(idx)).id]).name;
                                    bagCounts[idx]=new StringBuffer().append((((Slot)inventory.taskSlots.elementAt(idx)).count)).append("").toString();
                                }
                                bagList.show(taskItemNames,2,125,false);
                            }
                        }else if(ActionManager.isSelectPressed()&&bagList.itemCount!=0){
                            switch(bagTab){
                                case 0:
                                    {
                                        int tplId=((Slot)inventory.equipment.elementAt(bagList.selected)).id;
                                        showDetail((equipData[tplId]).name,EquipData.nameColors[(equipData[tplId]).kind],EquipData.categoryNames[(equipData[tplId]).slot],getEquipDescription(tplId));
                                    }
                                    break;
                                case 1:
                                    if((itemData[((Slot)inventory.items.elementAt(bagList.selected)).id]).kind==1){
                                        showMessage("<ff0000>只能在战斗中使用^",0,true);
                                        break;
                                    }
                                    // For a multi-target item the bonuses are worked out for every
                                    // party member. deltaHp and deltaMp are indexed in party
                                    // order, and itemTargetType 1 marks the all-party case.
                                    if((itemData[((Slot)inventory.items.elementAt(bagList.selected)).id]).targetType==1){
                                        deltaHp=null;
                                        deltaMp=null;
                                        deltaHp=new int[party.size()];
                                        deltaMp=new int[party.size()];
                                        int itemId=((Slot)inventory.items.elementAt(bagList.selected)).id;
                                        for(int idx=0;idx<party.size();idx++){
                                            int[]delta=computeItemBonus(((Slot)party.elementAt(idx)).id,itemId);
                                            deltaHp[idx]=delta[0];
                                            deltaMp[idx]=delta[1];
                                        }
                                        countdown=divisor;
                                        itemTargetType=1;
                                        bagState=2;
                                        inventory.removeItem(itemId,1);
                                        break;
                                    }
                                    String[]names=new String[party.size()];
                                    for(int idx=0;idx<names.length;idx++){
                                        names[idx]=heroes[indexOfRole(((Slot)party.elementAt(idx)).id)].name;
                                    }
                                    memberMenu.show(names,3,150,true);
                                    memberMenu.highlightColor=0xfbe985;
                                    memberMenu.bgColor=0x012f3e;
                                    bagState=1;
                                    break;
                                default:
                            }
                        }else if(ActionManager.isBackPressed()){
                            inSubMenu=false;
                        }
                    }else if(bagState==1){
                        memberMenu.update();
                        if(ActionManager.isSelectPressed()){

                            // bagList.selected still names the item chosen in bagState 0, because
                            // bagList is not updated while bagState is 1.
                            int chosen=((Slot)party.elementAt(memberMenu.selected)).id;
                            int itemId=((Slot)inventory.items.elementAt(bagList.selected)).id;
                            deltaHp=null;
                            deltaMp=null;
                            deltaHp=new int[1];
                            deltaMp=new int[1];
                            int[]delta=computeItemBonus(chosen,itemId);
                            deltaHp[0]=delta[0];
                            deltaMp[0]=delta[1];
                            // The countdown restarts from divisor, and itemTargetType 0 marks a
                            // single-target use, so deltaHp and deltaMp each hold one entry.
                            countdown=divisor;
                            itemTargetType=0;
                            bagState=2;
                            inventory.removeItem(itemId,1);

                        }else if(ActionManager.isBackPressed()){
                            bagState=0;
                        }
                    }
                    break;
                case 4:
                    questList.update();
                    if(ActionManager.isSelectPressed()&&acceptedTasks.size()!=0){
                        int tplId=((Slot)acceptedTasks.elementAt(questList.selected)).id;
                        String detailTitle=(missions[tplId]).name;
                        int titleColor=0x86f14b;
                        String detailType;
                        if(((Slot)acceptedTasks.elementAt(questList.selected)).count==1){
                            detailType="主线";
                        }else{
                            detailType="支线";
                        }
                        showDetail(detailTitle,titleColor,detailType,getQuestDescription(tplId));
                    }

                    if(ActionManager.isBackPressed()){
                        inSubMenu=false;
                    }
                    break;
                case 5:
                    systemMenu.update();
                    if(ActionManager.isSelectPressed()){

                        switch(systemMenu.selected){
                            case 0:
                                // Both save and load list the slots first. saving tells state 17
                                // which of the two was chosen: true for option 0, false for option
                                // 1.
                                loadSlotNames();
                                saving=true;
                                setState((byte)17);
                                break;
                            case 1:
                                loadSlotNames();
                                saving=false;
                                setState((byte)17);
                                break;
                            case 2:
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

                                helpPanel.setColorsAndHeight(0,0x9f5d07,0x9f5d07,320-smallFont.getHeight()*2);
                                helpPanel.lines=helpPanel.wrapText("\n【操作方法】\n方向键上（或2键）：菜单指令向上/角色向上移动\n方向键下（或8键）：菜单指令向下/角色向下移动\n方向键左（或4键）：菜单指令向左/角色向左移动\n方向键右（或6键）：菜单指令向右/角色向右移动\n方向键中（或5键）：确定/对话/开启宝箱\n左软键：游戏中调出系统菜单和确定\n右软键：取消上一个指令",0xe1);
                                helpPanel.scrollY=0;
                                setState((byte)18);

                                break;
                            case 4:
                                setState((byte)23);
                                break;
                        }
                    }else if(ActionManager.isBackPressed()){
                        inSubMenu=false;
                    }
                    break;

                default:
            }
        }
    }

    public void resetMenu(){
        listIndex=0;
        heroId=((Slot)party.elementAt(listIndex)).id;
        switch(currentPage){
            case 1:
                popupMode=0;
                equipSlotMenu.show(equipSlotNames,4,130,false);
                break;
            case 2:
                skillMenu.show(getSkillNames(heroId),2,125,false);
                break;
            case 3:
                {
                    bagTab=0;
                    String[]names=new String[inventory.equipment.size()];
                    bagCounts=null;
                    bagCounts=new String[inventory.equipment.size()];
                    for(int idx=0;idx<names.length;idx++){
                        names[idx]=(equipData[((Slot)inventory.equipment.elementAt(idx)).id]).name;
                        bagCounts[idx]=new StringBuffer().append((((Slot)inventory.equipment.elementAt(idx)).count)).append("").toString();
                    }
                    bagList.show(names,2,125,false);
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
                        questText.setColors(0,0x624003,0x03141f);
                        questText.wrapText((missions[((Slot)acceptedTasks.elementAt(0)).id]).description,120);
                        if(questText.getTextHeight()<45)
                            break;
                        questText.setColorsAndHeight(0,0x624003,0x03141f,45);
                    }
                }
                break;
            default:
        }
    }

    void drawPanel(Graphics graphics,int x,int y,int width,int height,int fillColor,int highlightColor,int shadowColor){
        graphics.setColor(fillColor);
        graphics.fillRect(x,y,width,height);
        graphics.setColor(highlightColor);
        graphics.fillRect(x+1,y+1,width-1,2);
    }

    // true when the actor's bounds overlap the 240x320 view at the camera position
    boolean isOnScreen(Actor actor){
        actor.updateBounds();
        if(actor.x+actor.width<=cameraX||actor.y+actor.height<=cameraY
                ||actor.x>=cameraX+240||actor.y>=cameraY+320)
            return false;
        return true;
    }

    /**
     * Only one move is applied per call, with priority upHeld, then right, then left,
     * then down.
     */
    void applyHeldDirection(){
        if(upHeld){
            movePlayer(0);
        }else if(rightHeld){
            movePlayer(3);
        }else if(leftHeld){
            movePlayer(2);
        }else if(downHeld){
            movePlayer(1);
        }

    }

    /**
     * bgmId is stored before the musicOn check, so the track number is kept even while music is
     * off. With music on, any playing track is stopped before the new one starts.
     */
    public void playMusic(int trackIndex){
        bgmId=trackIndex;
        if(musicOn){
            if(musicPlayer!=null){
                musicPlayer.stop();
                musicPlayer=null;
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

            musicPlayer=new GameMenu(new StringBuffer().append("/music/").append(midName).append(".mid").toString(),-1);
            musicPlayer.start();
        }else{
            if(musicPlayer!=null){
                musicPlayer.stop();
                musicPlayer=null;
            }
        }
    }
    void clearScriptFlags(){
        for(int idx=0;idx<varValues.length;idx++){
            varValues[idx]=0;
        }
    }
    /**
     * script.tbd holds an int count followed by that many UTF strings. varValues gets the same
     * length, with every entry at zero. On a read error the stack trace is printed, whatever was
     * read stays in place, and the stream is closed in finally.
     */
    void loadVarNames(){
        DataInputStream dis=null;
        try{
            dis=new DataInputStream(getClass().getResourceAsStream("/script.tbd"));

            varCount=dis.readInt();
            varNames=new String[varCount];
            varValues=new int[varCount];
            for(int idx=0;idx<varCount;idx++){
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
    void resetSprites(){
        for(int idx=0;idx<sprites.size();idx++){
            if(sprites.elementAt(idx)==player){
                continue;
            }
            ((Actor)sprites.elementAt(idx)).release();
        }
        sprites.removeAllElements();
        pendingActors.removeAllElements();
        followers.removeAllElements(); // followers are the map's actors too

        GameUtil.cache.clear();
        GameUtil.flush();
    }


  static boolean firstRun = true;
















  Actor cameraTarget;




  static String areaName;

  boolean fading = false;

  boolean fadeOut = false;

  int wipeSpeed = 8;

  int fadeLevel = 0;

  boolean letterbox = false;



  int popupTimer;

















  boolean randomFlash;



  Image overlayImage;














  void drawLoading(Graphics g)
  {
    g.setClip(0, 0, 240, 320);
    g.setColor(0, 0, 0);
    g.fillRect(0, 0, 240, 320);
    GameUtil.drawText(
        g,
        "\u8bfb\u53d6\u4e2d" + (scriptProgress * 100 / scriptLength) + "%",
        240
            - smallFont.stringWidth("\u8bfb\u53d6\u4e2d"
                + (scriptProgress * 100 / scriptLength) + "%"), 300,
        16711635, 9068809);
    GameUtil.drawImage(g, loadingImage, 10, 10, 0);
    tipBox.draw(g, 30, 120);
    loadingBar.draw(g, 200, 298, false);
    loadingBar.update();
  }


  void drawCaption(Graphics g)
  {
    g.setClip(0, 0, 240, 320);
    if (blackScreen)
    {
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
    }
    else
      drawScene(g);
    if (fadeCounter < fadeTotal - fadeSteps)
    {
      g.setColor(16777215);
    }
    else
    {
      alpha -= 255 / fadeSteps;
      g.setColor(alpha, alpha, alpha);
    }
    if (fadeCounter < lineGrowFrames)
    {
      // The line grows over lineGrowFrames frames, e.g. width 200 over 20 frames is 50 px at frame 5.
      g.drawLine(lineX, lineY, lineX + lineWidth * fadeCounter
          / lineGrowFrames, lineY);
    }
    else
    {
      g.drawLine(lineX, lineY, lineX + lineWidth, lineY);
    }
    if (fadeCounter > lineGrowFrames)
    {
      if (fadeCounter < lineGrowFrames + textRevealFrames)
      {
        // The clip height grows one pixel per frame while the text slides up, so the title is
        // revealed over textRevealFrames frames.
        g.setClip(
            (240 - smallFont.stringWidth(titleLine)) / 2,
            lineY - smallFont.getHeight()
                + (textRevealFrames - (fadeCounter - lineGrowFrames)),
            smallFont.stringWidth(titleLine), fadeCounter - lineGrowFrames);
        g.drawString(titleLine,
            (240 - smallFont.stringWidth(titleLine)) / 2,
            lineY - smallFont.getHeight()
                + (textRevealFrames - (fadeCounter - lineGrowFrames)),
            0);
      }
      else
      {
        g.drawString(titleLine,
            (240 - smallFont.stringWidth(titleLine)) / 2,
            lineY - smallFont.getHeight(),
            0);
      }
    }
    if (fadeCounter > lineGrowFrames + textRevealFrames)
    {
      if (fadeCounter < lineGrowFrames + textRevealFrames + textRevealFrames)
      {
        g.setClip(
            (240 - smallFont.stringWidth(subtitleLine)) / 2,
            lineY,
            smallFont.stringWidth(subtitleLine), fadeCounter - lineGrowFrames
                - textRevealFrames);
        g.drawString(subtitleLine,
            (240 - smallFont.stringWidth(subtitleLine)) / 2,
            lineY - (textRevealFrames - (fadeCounter - lineGrowFrames - textRevealFrames)),
            0);
      }
      else
      {
        g.drawString(subtitleLine,
            (240 - smallFont.stringWidth(subtitleLine)) / 2,
            lineY,
            0);
      }
    }
  }


  void drawScene(Graphics g)
  {
    g.setClip(0, 0, 240, 320);
    g.setColor(0);
    g.fillRect(0, 0, 240, 320);
    
    if (blackout)
    {
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      return;
    }
    if (hideDialog)
    {
      g.setColor(16777215);
      g.fillRect(0, 0, 240, 320);
      return;
    }
    if (board != null && !hideMap)
    {
      board.drawBackLayer(g, 0, 0);
    }
    paintSprites(g);
    if (board != null && !hideMap)
    {
      board.drawFrontLayer(g, 0, 0);
    }
    if (talkTarget != null && emoteVisible)
    {
      emoteSprite.draw(g, emoteSprite.x - cameraX,
          emoteSprite.y - cameraY, false);
      emoteSprite.update();
    }
    if (areaName != null)
    {
      g.setClip(0, 0, 240, 320);
      GameUtil.drawText(g, areaName,
          240 - smallFont.stringWidth(areaName), 2,
          16777215, 0);
    }
    if (raining)
    {
      animator.draw(g);
      if (randomFlash && GameUtil.random(0, 100) % 100 < 3)
      {
        flashCount = 2;
        flashing = true;
      }
    }
    if (hasOverlay)
    {
      GameUtil.drawImage(g, overlayImage, 0, 0, 0);
    }
    g.setClip(0, 0, 240, 320);
    g.setColor(0);
    if (fading)
    {
      fadeLevel -= wipeSpeed;
      if (fadeOut)
      {
        g.fillRect(0, 0, fadeLevel, 320);
        g.fillRect(fadeLevel + 3, 0, 8, 320);
        g.fillRect(fadeLevel + 8 + 3 + 6, 0, 4, 320);
      }
      else
      {
        g.fillRect(0, 0, 240 - fadeLevel,
            320);
        g.fillRect(240 - fadeLevel + 3, 0, 8,
            320);
        g.fillRect(240 - fadeLevel + 8 + 3 + 6, 0, 4,
            320);
      }
      if (fadeLevel < 0)
      {
        if (!fadeOut)
        {
          letterbox = false;
        }
        setMode(0);
        fading = false;
      }
    }
    if (letterbox)
    {
      g.fillRect(0, 0, 240, 50);
      g.fillRect(0, 270, 240, 50);
    }
    if (flashing)
    {
      if (flashCount % 2 == 0)
      {
        g.setColor(-1);
        g.setClip(0, 0, 240, 320);
        g.fillRect(0, 0, 240, 320);
      }
      if (flashCount > 0)
      {
        flashCount--;
      }
      else
      {
        flashing = false;
      }
    }
  }


  void updateCamera()
  {
    int x = cameraTarget.x - 120;
    int y = cameraTarget.y - 160;
    if (x < 0)
    {
      x = 0;
    }
    else if (x > board.width - 240)
    {
      x = board.width - 240;
    }
    if (y < 0)
    {
      y = 0;
    }
    else if (y > board.height - 320)
    {
      y = board.height - 320;
    }
    if (board.width < 240)
    {
      x = (board.width - 240) / 2;
    }
    if (board.height < 320)
    {
      y = (board.height - 320) / 2;
    }
    cameraX = x;
    cameraY = y;
  }


  boolean loadScript(String fileName)
  {
    mode = 1;
    scriptIndex = 0;
    scriptDelay = 0;
    String name = fileName;
    if (name == null)
      return false;
    if (name.trim().length() <= 0)
    {
      return false;
    }
    scriptName = fileName;
    DataInputStream is = new DataInputStream(
        getClass().getResourceAsStream("/script" + fileName));
    scriptLines.removeAllElements();
    for (;;)
    {
      try
      {
        scriptLines.addElement(is.readUTF());
      }
      catch (EOFException eofException)
      {
        break;
      }
      catch (IOException ex)
      {
        ex.printStackTrace();
        break;
      }
    }
    // count the lines before the first '\005' marker line
    int count = 0;
    for (int i = 0; i < scriptLines.size()
        && ((String) scriptLines.elementAt(i)).compareTo(String
            .valueOf('\005')) != 0; i++)
    {
      count++;
    }
    scriptLength = count;
    scriptProgress = 0;
    try
    {
      is.close();
      is = null;
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
    }
    mode = 0;
    return true;
  }


  final void runScriptStep()
  {
    if (mode == 0)
    {
      // scriptDelay is a frame delay: while it is positive no command runs, otherwise one command
      // runs per call.
      if (scriptDelay > 0)
      {
        scriptDelay--;
        return;
      }
      if (scriptIndex < scriptLines.size())
      {
        runCommand((String) scriptLines.elementAt(scriptIndex));
        scriptIndex++;
        scriptProgress = scriptIndex;
      }
      else
      {
        mode = 2;
        scriptLines.removeAllElements();
        GameUtil.endScript();
      }
    }
  }


  final String getArg(String command, int index)
  {
    try
    {
      String str = command.substring(1, command.length()).trim();
      if (str.length() <= 0)
      {
        return null;
      }
      str += ",";
      if (splitArg(str, index, ",").equals(""))
      {
        return null;
      }
      return splitArg(str, index, ",");
    }
    catch (Exception ex)
    {
      return null;
    }
  }


  final boolean getBoolArg(String command, int index)
  {
    try
    {
      if (getArg(command, index).toLowerCase().compareTo("true") != 0)
        return false;
    }
    catch (Exception ex)
    {
      return false;
    }
    return true;
  }


  final int getIntArg(String command, int index)
  {
    try
    {
      String str = getArg(command, index).trim();
      if (indexOfVar(str) >= 0)
      {
        return getVar(str);
      }
      return parseInt(getArg(command, index));
    }
    catch (Exception ex)
    {
      return 0;
    }
  }


  // returns the index-th (1-based) separated field of source, trimmed
  static String splitArg(String source, int index, String separator)
  {
    if (index <= 0)
      return null;
    int start = 0;
    int end = 0;
    for (int n = 0; n < index; n++)
    {
      if (n == 0)
      {
        start = end;
      }
      else
      {
        start = end + separator.length();
      }
      if (start >= source.length())
      {
        return null;
      }
      end = source.indexOf(separator, start);
    }
    if (end == -1)
    {
      return source.substring(start).trim();
    }
    return source.substring(start, end).trim();
  }


  static final int indexOfVar(String str) {
    for (int i = 0; i < varCount; i++)
    {
      try
      {
        if (varNames[i].toLowerCase().compareTo(
            str.toLowerCase()) != 0)
          continue;
      }
      catch (Exception e)
      {
        e.printStackTrace();
        continue;
      }
      return i;
    }
    return -1;
  }


  static int getVar(String str) {
    for (int i = 0; i < varCount; i++)
    {
      if (varNames[i].toLowerCase().compareTo(
          str.toLowerCase()) != 0)
        continue;
      return varValues[i];
    }
    return 0;
  }


  static int parseInt(String source)
  {
    int value = 0;
    try
    {
      value = Integer.valueOf(source).intValue();
    }
    catch (Exception ex)
    {
      value = 0;
    }
    return value;
  }


  static void setVar(String name, int value) {
    varValues[indexOfVar(name)] = value;
  }


  final boolean evalComparison(String expression)
  {
    // "]" stands for >= and "[" for <=
    String[] signs = { "<", "=", ">", "!", "]", "[" };
    int operatorIndex = 0;
    int signPos = 0;
    
    for (int i = 0; i < signs.length; i++)
    {
      signPos = expression.indexOf(signs[i]);
      if (signPos >= 0)
      {
        operatorIndex = i;
        break;
      }
    }
    if (signPos < 0)
    {
      return false;
    }
    int a = getVar(expression.substring(0, signPos));
    String rightText = expression.substring(signPos + 1, expression.length());
    int b = getVar(rightText);

    if (getVar(rightText) == 0)
    {
      b = parseInt(expression.substring(signPos + 1, expression.length()));
    }

    switch (operatorIndex)
    {
      case 0:
        return a < b;

      case 1:
        return a == b;

      case 2:
        return a > b;

      case 3:
        return a != b;

      case 4:
        return a >= b;

      case 5:
        return a <= b;

      default:
        return true;
    }
  }


  final boolean evalCondition(String expr)
  {
    int andPos = expr.indexOf("&&");
    int orPos = expr.indexOf("||");
    String left = "";
    String right = "";
    if (andPos > 0)
    {
      left = expr.substring(0, andPos).trim();
      right = expr.substring(andPos + 2, expr.length()).trim();
    }
    if (orPos > 0)
    {
      left = expr.substring(0, orPos).trim();
      right = expr.substring(orPos + 2, expr.length()).trim();
    }
    
    if (andPos > 0)
    {
      return evalComparison(left) && evalComparison(right);
    }

    if (orPos > 0)
    {
      return evalComparison(left) || evalComparison(right);
    }

    return evalComparison(expr);
  }



    TextBox board;
    int[][] partyPositions = new int[11][3];
    Hero[] heroes;

    static final int[][] slotLayouts = {{0, 1, 4, 7, 8, 11, 14}, {2, 3, 4, 9, 10, 11, 15}, {1, 2, 4, 8, 9, 11, 14},
            {2, 3, 5, 9, 10, 12, 15}};
    public static MonsterDef[] fightNpcs;
    public static NpcType[] levelUpData;
    public static GoodsType[] skillData;
    static int frameCount = 0;
    static String pendingMap;
    int frameIndex = 0;
    int restoreCameraX;
    int restoreCameraY;
    int restoreX;
    int restoreY;
    byte restoreDir;

    // Executes one script line; its first character selects the command.
    final void runCommand(String cmd) {
        if (cmd.charAt(cmd.length() - 1) == ':') {
            return;
        }
        System.out.println("ST：" + (int) cmd.charAt(0) + "[" + cmd.substring(1) + "]");
        switch (cmd.charAt(0)) {
            case '\000':
                int idx = getIntArg(cmd, 2);
                // when the condition fails, skip forward to the matching marker line
                if (!evalCondition(getArg(cmd, 1))) {
                    while (this.scriptIndex < scriptLines.size()) {
                        String line = (String) scriptLines.elementAt(this.scriptIndex);
                        if ((idx == 0 && line.compareTo(String.valueOf('\001')) == 0) || (idx > 0 && line.compareTo(String.valueOf('\001') + idx) == 0)) {
                            break;
                        }
                        this.scriptIndex++;
                    }
                }
                break;

            case '\t':
                loadMap(getArg(cmd, 1));
                break;

            case '\002':
                this.scriptIndex = scriptLines.size();
                break;

            case '\003':
                String[] ops = {"+", "-", "*", "/", "%"};
                int opIdx = -1;
                String expr = cmd.substring(1, cmd.length()).trim();
                int varIndex = indexOfVar(splitArg(expr, 1, "="));
                int eqPos = expr.indexOf('=');
                int opPos = 0;
                for (int i = 0; i < ops.length; i++) {
                    opPos = expr.indexOf(ops[i]);
                    if (opPos >= 0) {
                        opIdx = i;
                        break;
                    }
                }
                if (opIdx >= 0) {
                    String leftText = expr.substring(eqPos + 1, opPos).trim();
                    String rightText = expr.substring(opPos + 1, expr.length()).trim();
                    int left = getVar(leftText);
                    if (left == 0) {
                        left = parseInt(leftText);
                    }
                    int right = getVar(rightText);
                    if (right == 0) {
                        right = parseInt(rightText);
                    }
                    int result = 0;
                    switch (opIdx) {
                        case 0:
                            result = left + right;
                            break;
                        case 1:
                            result = left - right;
                            break;
                        case 2:
                            result = left * right;
                            break;
                        case 3:
                            if (right != 0) {
                                result = left / right;
                            } else {
                                System.out.println("cmd error!");
                            }
                            break;
                        case 4:
                            if (right != 0) {
                                result = left % right;
                            } else {
                                System.out.println("cmd error!");
                            }
                            break;
                    }
                    setVar(varNames[varIndex], result);
                    break;
                }
                String arg = expr.substring(eqPos + 1, expr.length()).trim();
                if (indexOfVar(arg) >= 0) {
                    setVar(varNames[varIndex], getVar(arg));
                    break;
                }
                setVar(varNames[varIndex], parseInt(arg));
                break;

            case '\005':
                restoreState();
                break;

            case '\006':
                this.longestMoveActor = null;
                this.longestMoveSteps = 0;
                for (int i = this.scriptIndex + 1; i < scriptLines.size() &&
                        ((String) scriptLines.elementAt(i)).compareTo(String.valueOf('\007')) != 0; i++) {
                    runCommand((String) scriptLines.elementAt(i));
                    this.scriptIndex = i;
                }
                break;

            case '\b':
                loadScript(getArg(cmd, 1));
                this.scriptIndex = -1;
                break;

            case ' ':
                this.choiceLabel = getArg(cmd, 1);
                int count = 0;
                int loop = 1;
                while (loop != 0) {
                    if (getArg(cmd, count + 2) == null || getArg(cmd, count + 2).equals("")) {
                        loop = 0;
                        continue;
                    }
                    count++;
                }
                String[] options = new String[count];
                for (int i = 0; i < count; i++) {
                    options[i] = getArg(cmd, i + 2);
                }
                showDialog(options);
                break;

            case '-':
                String bgm = getArg(cmd, 1);
                if (!bgm.equals(this.bgmName)) {
                    this.bgmName = bgm;
                    playMusic(1);
                }
                break;

            case ',':
                setVar("KEY", getVar("KEY") + getIntArg(cmd, 1));
                break;

            case '\f':
                Actor actor = findActor(getArg(cmd, 1));
                startMove(actor, getIntArg(cmd, 2), getIntArg(cmd, 3), getBoolArg(cmd, 4));
                // A talk target that is given a scripted move is dropped as the talk target.
                if (this.talkTarget == actor) {
                    this.talkTarget = null;
                }
                break;

            case '/':
                this.board.startShake(getIntArg(cmd, 1), getIntArg(cmd, 2));
                break;

            case '2':
                actor = findActor(getArg(cmd, 1));
                actor.x = getIntArg(cmd, 2);
                actor.y = getIntArg(cmd, 3);
                break;

            case '5':
                this.board.setCell(getIntArg(cmd, 1), getIntArg(cmd, 2), getBoolArg(cmd, 3));
                break;

            case '!':
                openBuyMenu(getIntArg(cmd, 1), slotLayouts[getIntArg(cmd, 2)]);
                break;

            case '<':
                initDefaults();
                break;

            case ')':
                actor = findActor(getArg(cmd, 1));
                actor.setAnimation(getIntArg(cmd, 2));
                break;

            case '*':
                this.player.setAnimation(getIntArg(cmd, 1));
                break;

            case ';':
                startMove(this.player, getIntArg(cmd, 1), getIntArg(cmd, 2), getBoolArg(cmd, 3));
                break;

            case '4':
                this.hideMap = getBoolArg(cmd, 1);
                break;

            case '6':
                setCameraTarget(getIntArg(cmd, 1), getIntArg(cmd, 2), getIntArg(cmd, 3), getBoolArg(cmd, 4));
                break;

            case '>':
                setOverlay(getBoolArg(cmd, 1));
                break;

            case '3':
                actor = findActor(getArg(cmd, 1));
                actor.playAnimation(getIntArg(cmd, 2), getIntArg(cmd, 3), getIntArg(cmd, 4));
                int frames = actor.frameData[actor.animIndex].length * getIntArg(cmd, 3);
                if (this.longestMoveSteps < frames) {
                    this.longestMoveActor = actor.name;
                    this.longestMoveSteps = actor.stepLimit;
                }
                setMode(1);
                break;

            case '7':
                this.cameraTarget = this.player;
                updateCamera();
                break;

            case 'A':
                this.cameraTarget = findActor(getArg(cmd, 1));
                updateCamera();
                break;

            case '8':
                this.cameraActor.x = getIntArg(cmd, 1);
                this.cameraActor.y = getIntArg(cmd, 2);
                this.cameraTarget = this.cameraActor;
                break;

            case '?':
                actor = findActor(getArg(cmd, 1));
                setVar("POSX", actor.x);
                setVar("POSY", actor.y);
                break;

            case '@':
                this.blackout = getBoolArg(cmd, 1);
                break;

            case 'B':
                this.hideDialog = getBoolArg(cmd, 1);
                break;

            case '9':
                recordPositionHistory();
                break;

            case '=':
                resetHeroes();
                break;

            case ':':
                this.raining = getBoolArg(cmd, 1);
                this.randomFlash = getBoolArg(cmd, 2);
                break;

            case '(':
                resetGame();
                break;

            case '\n':
                addActor(getArg(cmd, 1), getIntArg(cmd, 2), getIntArg(cmd, 3),
                        getArg(cmd, 4), getIntArg(cmd, 5), getIntArg(cmd, 6));
                break;

            case '\013':
                this.player.x = getIntArg(cmd, 1);
                this.player.y = getIntArg(cmd, 2);
                this.player.direction = (byte) getIntArg(cmd, 3);
                for (int i = 0; i < this.partyPositions.length; i++) {
                    this.partyPositions[i][0] = this.player.x;
                    this.partyPositions[i][1] = this.player.y;
                    this.partyPositions[i][2] = this.player.direction;
                }
                if (party.size() > 1) {
                    for (int i = 0; i < this.followers.size(); i++) {
                        ((Actor) this.followers.elementAt(i)).x = this.player.x;
                        ((Actor) this.followers.elementAt(i)).y = this.player.y - 1;
                        ((Actor) this.followers.elementAt(i)).direction = this.player.direction;
                    }
                }
                updateCamera();
                break;

            case '\r':
                actor = findActor(getArg(cmd, 1));
                setActorState(actor, getBoolArg(cmd, 2), getIntArg(cmd, 3), getIntArg(cmd, 4));
                break;

            case 'G':
                Battle.scripted = true;
                break;

            case '1':
                for (int i = 0; i < this.heroes.length; i++) {
                    (this.heroes[i]).hp = (this.heroes[i]).maxHp;
                    (this.heroes[i]).mp = (this.heroes[i]).maxMp;
                }
                break;

            case '#':
                Battle.params[0] = getIntArg(cmd, 1);
                Battle.params[1] = getIntArg(cmd, 2);
                break;

            case '$':
                int c = 1;
                int scanning = 1;
                while (scanning != 0) {
                    if (getArg(cmd, c) == null || getArg(cmd, c).equals("")) {
                        scanning = 0;
                        continue;
                    }
                    c++;
                }
                Battle.enemyIds = new int[c - 1];
                for (int i = 0; i < Battle.enemyIds.length; i++) {
                    Battle.enemyIds[i] = getIntArg(cmd, i + 1);
                }
                break;

            case '%':
                setState((byte) 15);
                setMode(1);
                this.battle.setOverlay(false);
                break;

            case '+':
                actor = findActor(getArg(cmd, 1));
                actor.type = (byte) getIntArg(cmd, 2);
                break;

            case '&':
                Battle.sceneName = getArg(cmd, 1);
                break;

            case '\'':
                showDialog(getIntArg(cmd, 1), getIntArg(cmd, 2), getIntArg(cmd, 3),
                        getArg(cmd, 4), getArg(cmd, 5), getIntArg(cmd, 6));
                break;

            case '.':
                this.scriptDelay = getIntArg(cmd, 1);
                break;

            case '\004':
                setState((byte) 4);
                areaName = getArg(cmd, 1);
                refresh();
                break;

            case '0':
                this.flashCount = getIntArg(cmd, 1);
                this.flashing = true;
                break;

            case 'C':
                setVar(getArg(cmd, 1), GameUtil.random(getIntArg(cmd, 2), getIntArg(cmd, 3)));
                break;

            case 'D':
                setVar("LV", (this.heroes[0]).level);
                break;

            case 'E':
                setVar("MONEY", inventory.money);
                break;

            case 'F':
                raiseLevelTo(getIntArg(cmd, 1), getIntArg(cmd, 2));
                break;

            case 'H':
                if (!this.lockInput) {
                    this.curStage = 7;
                    setState((byte) 26);
                }
                break;

            case '\021':
                setCellScript(getIntArg(cmd, 1), getIntArg(cmd, 2), getArg(cmd, 3));
                break;

            case '\022':
                showMessage(getArg(cmd, 1), getIntArg(cmd, 2), true);
                break;

            case '\023':
                removeActor(getArg(cmd, 1));
                break;

            case '\016':
                startTalk(getArg(cmd, 1), getArg(cmd, 2), getArg(cmd, 3),
                        getIntArg(cmd, 4), getBoolArg(cmd, 5), getIntArg(cmd, 6));
                break;

            case '\017':
                startFade(getBoolArg(cmd, 1), getBoolArg(cmd, 2));
                break;

            case '\020':
                showTitle(getArg(cmd, 1), getArg(cmd, 2));
                break;

            case '\024':
                showCaption(getBoolArg(cmd, 1), getArg(cmd, 2), getArg(cmd, 3));
                break;

            case '\025':
                setPartyMember(getIntArg(cmd, 1), getBoolArg(cmd, 2));
                break;

            case '\026':
                learnSkill(getIntArg(cmd, 1), getIntArg(cmd, 2), getBoolArg(cmd, 3));
                break;

            case '\027':
                forgetSkill(getIntArg(cmd, 1), getIntArg(cmd, 2), getBoolArg(cmd, 3));
                break;

            case '\030':
                equipItem(getIntArg(cmd, 1), getIntArg(cmd, 2));
                break;

            case '\031':
                grantItem(getIntArg(cmd, 1), getIntArg(cmd, 2));
                break;

            case '\032':
                grantEquipment(getIntArg(cmd, 1), getIntArg(cmd, 2));
                break;

            case '\033':
                inventory.money += getIntArg(cmd, 1);
                showMessage("得到金钱：" + getIntArg(cmd, 1), 0, true);
                break;

            case '\034':
                acceptTask(getIntArg(cmd, 1), getBoolArg(cmd, 2));
                break;

            case '\035':
                grantTaskRewards(getIntArg(cmd, 1));
                break;

            case '\036':
                raiseLevel(getIntArg(cmd, 1), getIntArg(cmd, 2), false);
                break;

            case '\037':
                checkTaskRequirements(getIntArg(cmd, 1));
                break;

            case '"':
                int type = getIntArg(cmd, 1);
                int[] items = null;
                // Type 0 sells from the equipment list; any other type sells from the item list.
                if (type == 0) {
                    items = new int[inventory.equipment.size()];
                    for (int i = 0; i < items.length; i++) {
                        items[i] = ((Slot) inventory.equipment.elementAt(i)).id;
                    }
                } else {
                    items = new int[inventory.items.size()];
                    for (int i = 0; i < items.length; i++) {
                        items[i] = ((Slot) inventory.items.elementAt(i)).id;
                    }
                }
                if (items.length == 0) {
                    showMessage("没有东西可以出售", 0, true);
                    return;
                }
                openSellMenu(type, items);
                break;
        }
    }

    void setMode(int newMode) {
        mode = newMode;
    }





    void restoreState() {

        if (progressLoaded) {

            progressLoaded = false;
            cameraX = restoreCameraX;


            cameraY = restoreCameraY;


            this.player.x = restoreX;


            this.player.y = restoreY;


            this.player.direction = restoreDir;

            int i;
            for (i = 0; i < this.partyPositions.length; i++) {

                this.partyPositions[i][0] = this.player.x;
                this.partyPositions[i][1] = this.player.y;
                this.partyPositions[i][2] = this.player.direction;
            }

            if (party.size() > 1) {

                for (i = 0; i < this.followers.size(); i++) {

                    ((Actor) this.followers.elementAt(i)).x = this.player.x;
                    ((Actor) this.followers.elementAt(i)).y = this.player.y - 1;
                    ((Actor) this.followers.elementAt(i)).direction = this.player.direction;
                }
            }
        }

        setState((byte) 5);
    }

    Actor addActor(String name, int templateIndex, int pose, String talkScript, int x, int y) {
        Actor actor;
        setMode(1);

        actor = new Actor(actorTemplates[templateIndex]);

        if (pose < 4) {

            actor.direction = (byte) pose;
        } else {

            actor.setFixedAction(pose);
            actor.direction = -1;
        }
        actor.name = name;

        if (talkScript != null) {
            actor.talkScript = talkScript;
        }

        actor.x = x;

        actor.y = y;

        if (actor.type == 2) {
            actor.homeX = actor.x;


            actor.homeY = actor.y;
        }


        sprites.addElement(actor);

        setMode(0);
        return actor;
    }

    void loadMap(String s) {
        this.cellScripts.removeAllElements();

        resetSprites();


        pendingMap = scriptName;

        if (this.board == null) {
            this.board = new TextBox(240, 320);
            this.board.load(s, true);
        } else {
            this.board.load(s, true);
        }

        sprites.addElement(this.player);

        this.blackout = false;

        this.hideDialog = false;

        this.shaking = false;

        this.hideMap = false;

        this.flashing = false;

        this.raining = false;

        this.hasOverlay = false;
        if (this.overlayImage != null) {

            this.overlayImage = null;
        }

        this.flashCount = 0;

        this.fading = false;

        this.letterbox = false;

        this.cameraTarget = this.player;
    }

    void removeActor(String name) {
        for (int i = 0; i < sprites.size(); i++) {
            if (((Actor) sprites.elementAt(i)).name.equals(name)) {
                sprites.removeElementAt(i--);
            }
        }
    }

    void startMove(Actor actor, int direction, int distance, boolean passThrough) {
        actor.facing = (byte) direction;
        actor.step = 0;
        actor.stepLimit = distance / actor.speed;
        actor.active = true;
        actor.passThrough = passThrough;
        // remember the actor with the longest move
        if (this.longestMoveSteps < actor.stepLimit) {
            this.longestMoveActor = actor.name;
            this.longestMoveSteps = actor.stepLimit;
        }
        setMode(1);
    }

    Actor findActor(String name) {
        if (name == null) {
            return null;
        }
        for (int i = 0; i < sprites.size(); i++) {
            if (((Actor) sprites.elementAt(i)).name.equals(name)) {
                return (Actor) sprites.elementAt(i);
            }
        }
        return null;
    }

    public void setActorState(Actor actor, boolean walking, int direction, int distance) {
        // walking turns looping and moving on or off together.
        if (walking) {

            actor.looping = true;

            actor.active = true;
        } else {

            actor.looping = false;

            actor.active = false;
        }

        actor.facing = direction;

        actor.stepLimit = distance / actor.speed;

        actor.step = 0;
    }

    void startTalk(String title, String text, String animName, int action, boolean portraitOnRight, int emote) {
        this.pageTopLine = 0;

        this.messageBox.wrapText(text, 206);
        this.messageBox.waitFlag = 1;
        this.messageBox.currentLine = 0;
        this.messageBox.charIndex = 0;
        this.messageBox.frame = 0;
        this.portraitOnRight = portraitOnRight;
        if (animName == null) {

            this.actionName = null;
        } else {

            this.actionName = animName;

            this.portraitSprite.load(animName, animName, null);

            this.portraitSprite.setAction(action);
        }
        setState((byte) 6);
        setMode(1);
        if (title != null) {
            if (title.equals("主角")) {
                this.speakerName = this.player.name;
            } else {
                this.speakerName = title;
            }
            Actor speaker = findActor(title);
            // The emote sprite above the speaker is only updated when the speaker is on the
            // map. Otherwise emoteVisible keeps its old value.
            if (speaker != null) {
                // An emote of -1 hides it.
                if (emote == -1) {
                    this.emoteVisible = false;
                } else {
                    this.emoteVisible = true;

                    this.emoteSprite.action = (byte) emote;

                    this.emoteSprite.frame = 0;

                    this.emoteSprite.x = speaker.x;

                    this.emoteSprite.y = speaker.top;
                }
            }

        } else {
            this.speakerName = null;
        }
    }

    void startFade(boolean fadeOut, boolean letterbox) {
        this.fading = true;

        this.fadeOut = fadeOut;

        this.fadeLevel = 240;

        this.letterbox = letterbox;

        this.blackout = false;

        this.hideDialog = false;

        setMode(1);
    }

    /**
     * Keeps at most one script per (x, y). An empty or null script removes the entry there;
     * otherwise it is updated or appended.
     */
    public void setCellScript(int x, int y, String script) {

        boolean found = false;
        if (script == null) {
            script = "";
        }
        for (int i = 0; i < this.cellScripts.size(); i++) {
            LocalizedString entry = (LocalizedString) this.cellScripts.elementAt(i);
            if (entry.x != x || entry.y != y) {
                continue;
            }

            found = true;
            if (script.length() == 0) {

                this.cellScripts.removeElementAt(i);
            } else {

                entry.script = script;
            }
            break;
        }
        // An empty script for a cell without an entry adds nothing.
        if (!found && script.length() > 0) {

            this.cellScripts.addElement(new LocalizedString(x, y, script));
        }
    }

    public void showTitle(String imageName, String text) {
        setState((byte) 7);


        if (imageName != null) {
            this.titleCardImage = GameUtil.loadImage(imageName, 1, null);
        }
        this.titleCardText.setStyle(1, 16776960, 201759, 3);
        this.titleCardText.lines = this.titleCardText.wrapText(text, 220);
        int textW = this.titleCardText.textWidth(text);
        int textH = this.titleCardText.getTextHeight();
        if (imageName == null) {
            if (textW < 220) {
                // Short text is centred. For example, textW 100 gives titleCardX 70.
                this.titleCardX = (240 - textW) / 2;
                this.titleCardY = (320 - textH) / 2 - 10;
            } else {
                this.titleCardX = 10;
                if (textH > 290) {
                    this.titleCardY = 10;
                    this.titleCardText.setColorsAndHeight(0, 16776960, 201759, 290);
                } else {
                    this.titleCardY = (320 - textH) / 2 - 10;
                    this.titleCardText.setStyle(1, 16776960, 201759, 3);
                }
            }
        } else if (textW < 220) {
            this.titleCardX = (240 - textW) / 2;
            // The text starts 10 pixels below the image, which itself sits 10 pixels from the top.
            // An 80-pixel image gives titleCardY 100.
            this.titleCardY = 10 + this.titleCardImage.getHeight() + 10;
        } else {
            this.titleCardX = 10;
            if (textH > 290 - this.titleCardImage.getHeight()) {
                this.titleCardY = 10 + this.titleCardImage.getHeight() + 10;
                this.titleCardText.setColorsAndHeight(0, 16776960, 16777215, 290 - this.titleCardImage.getHeight());
            } else {
                this.titleCardY = 10 + this.titleCardImage.getHeight() + 10;
                this.titleCardText.setColors(0, 16776960, 16777215);
            }
        }
        this.titleCardText.lines = this.titleCardText.wrapText(text, 220);
    }

// Hero leveling, skill experience, quest rewards, item and equipment grants,
// skill description text, and camera and party placement.

    int cameraStep;
    /**
     * The level cap used by raiseLevel and addExp.
     */
    static int maxLevel = 50;
    // When set, every experience gain counts twice
    public void raiseLevel(int roleId, int count, boolean announce) {
        int heroIndex = indexOfRole(roleId);
        for (int step = 0; step < count; step++) {
            heroes[heroIndex].level++;
            if (heroes[heroIndex].level > maxLevel) {
                heroes[heroIndex].level--;
                System.out.println("已经达到最高等级");
                return;
            }
            heroes[heroIndex].maxHp += levelUpData[heroes[heroIndex].growthId].hpGrowth;
            heroes[heroIndex].hp = heroes[heroIndex].maxHp;
            heroes[heroIndex].maxMp += levelUpData[heroes[heroIndex].growthId].mpGrowth;
            heroes[heroIndex].mp = heroes[heroIndex].maxMp;
            heroes[heroIndex].attack += levelUpData[heroes[heroIndex].growthId].attackGrowth;
            heroes[heroIndex].defense += levelUpData[heroes[heroIndex].growthId].defenseGrowth;
            heroes[heroIndex].magicAttack += levelUpData[heroes[heroIndex].growthId].magicGrowth;
            heroes[heroIndex].magicDefense += levelUpData[heroes[heroIndex].growthId].spiritGrowth;
            heroes[heroIndex].speed += levelUpData[heroes[heroIndex].growthId].speedGrowth;
            heroes[heroIndex].critical += levelUpData[heroes[heroIndex].growthId].luckGrowth;
            // Experience is zeroed here, so any overflow must be re-added by the caller, as
            // addExp does.
            heroes[heroIndex].exp = 0;
            heroes[heroIndex].expToNext = expForLevel(heroes[heroIndex].level);
            // Row 0 of each table holds the level, row 1 the new equipment id
            if (roleId == 0) {
                int equipped = 0;
                for (int idx = 0; idx < swordUpgradeLevels[0].length; idx++) {
                    if (heroes[heroIndex].level == swordUpgradeLevels[0][idx]) {
                        if (getVar("ST") <= 15 || getVar("ST") >= 33) {
                            if (heroes[heroIndex].equips[0] == swordUpgradeLevels[1][idx] - 1) {
                                unequipSlot(roleId, 0, false);
                                equipped = 1;
                            }
                            inventory.removeEquip(swordUpgradeLevels[1][idx] - 1, 1);
                            if (equipped == 1) {
                                equipItem(roleId, swordUpgradeLevels[1][idx]);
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
                            if (heroes[heroIndex].equips[1] == robeUpgradeLevels[1][idx] - 1) {
                                unequipSlot(roleId, 1, false);
                                robeEquipped = 1;
                            }
                            inventory.removeEquip(robeUpgradeLevels[1][idx] - 1, 1);
                            if (robeEquipped == 1) {
                                equipItem(roleId, robeUpgradeLevels[1][idx]);
                            } else {
                                inventory.addEquip(robeUpgradeLevels[1][idx], 1);
                            }
                            showMessage("紫授仙衣升级了", 0, true);
                        }
                        setVar("ZSXY_ID", robeUpgradeLevels[1][idx]);
                    }
                }
            } else if (roleId == 1) {
                int equipped = 0;
                for (int idx = 0; idx < pearlUpgradeLevels[0].length; idx++) {
                    if (heroes[heroIndex].level == pearlUpgradeLevels[0][idx]) {
                        if (getVar("ST") <= 15 || getVar("ST") >= 33) {
                            if (heroes[heroIndex].equips[0] == pearlUpgradeLevels[1][idx] - 1) {
                                unequipSlot(roleId, 0, false);
                                equipped = 1;
                            }
                            inventory.removeEquip(pearlUpgradeLevels[1][idx] - 1, 1);
                            if (equipped == 1) {
                                equipItem(roleId, pearlUpgradeLevels[1][idx]);
                            } else {
                                inventory.addEquip(pearlUpgradeLevels[1][idx], 1);
                            }
                            showMessage("练气珠升级了", 0, true);
                        }
                        setVar("LQZ_ID", pearlUpgradeLevels[1][idx]);
                    }
                }
            } else if (roleId == 2) {
                int equipped = 0;
                for (int idx = 0; idx < elixirUpgradeLevels[0].length; idx++) {
                    if (heroes[heroIndex].level == elixirUpgradeLevels[0][idx]) {
                        if (getVar("ST") >= 22) {
                            if (heroes[heroIndex].equips[3] == elixirUpgradeLevels[1][idx] - 1) {
                                unequipSlot(roleId, 3, false);
                                equipped = 1;
                            }
                            inventory.removeEquip(elixirUpgradeLevels[1][idx] - 1, 1);
                            if (equipped == 1) {
                                equipItem(roleId, elixirUpgradeLevels[1][idx]);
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
    public void raiseLevelTo(int roleId, int target) {
        int heroIndex = indexOfRole(roleId);
        raiseLevel(roleId, target - heroes[heroIndex].level, false);
    }
    public void addExp(int roleId, int amount) {
        int heroIndex = indexOfRole(roleId);
        if (heroes[heroIndex].level == maxLevel) {
            System.out.println("已经达到最高等级");
            return;
        }
        if (doubleExpBought) {
            heroes[heroIndex].exp += amount;
        }
        heroes[heroIndex].exp += amount;
        if (heroes[heroIndex].exp >= heroes[heroIndex].expToNext) {
            int overflow = heroes[heroIndex].exp - heroes[heroIndex].expToNext;
            raiseLevel(roleId, 1, true);
            addExp(roleId, overflow);
        }
    }
    public void trackSkillUse(int roleId, int goodsId) {
        // A nextSkillId of -1 marks a skill with no upgrade, so no experience is tracked for it.
        if (skillData[goodsId].nextSkillId == -1) {
            return;
        }
        int heroIndex = indexOfRole(roleId);
        for (int step = 0; step < heroes[heroIndex].skillExp.length; step++) {
            if (heroes[heroIndex].skills[step] == goodsId) {
                heroes[heroIndex].skillExp[step] += 3;
                // A fully trained skill is replaced by the skill it upgrades into
                if (heroes[heroIndex].skillExp[step] > skillData[heroes[heroIndex].skills[step]].maxExp - 1) {
                    int learned = heroes[heroIndex].skills[step];
                    learnSkill(heroIndex, skillData[heroes[heroIndex].skills[step]].nextSkillId, true);
                    forgetSkill(heroIndex, learned, false);
                }
            }
        }
    }
    public void acceptTask(int questIndex, boolean front) {
        Slot entry = new Slot();
        entry.id = questIndex;
        if (front) {
            entry.count = 1;
            if (acceptedTasks.size() == 0) {
                acceptedTasks.addElement(entry);
            } else {
                acceptedTasks.insertElementAt(entry, 0);
            }
        } else {
            acceptedTasks.addElement(entry);
        }
        // Kind 2 quests also get a progress entry in questProgress, with one counter per (item id,
        // count) pair. For example, 6 values give 3 counters.
        if (missions[questIndex].kind == 2) {
            Slot progress = new Slot();
            progress.id = questIndex;
            progress.counts = new int[missions[questIndex].requiredItems.length / 2];
            questProgress.addElement(progress);
        }
    }
    void grantTaskRewards(int questIndex) {
        if (missions[questIndex].goldReward != 0) {
            inventory.money += missions[questIndex].goldReward;
            showMessage(new StringBuffer().append("得到金钱：")
                    .append(missions[questIndex].goldReward).toString(), 0, true);
        }
        if (missions[questIndex].expReward != 0) {
            showMessage(new StringBuffer().append("得到经验：")
                    .append(missions[questIndex].expReward).toString(), 0, true);
            for (int i = 0; i < party.size(); i++) {
                addExp(((Slot) party.elementAt(i)).id, missions[questIndex].expReward);
            }
        }
        if (missions[questIndex].itemRewards != null) {
            for (int i = 0; i < missions[questIndex].itemRewards.length / 2; i++) {
                grantItem(missions[questIndex].itemRewards[i * 2], missions[questIndex].itemRewards[i * 2 + 1]);
            }
        }
        if (missions[questIndex].equipRewards != null) {
            for (int i = 0; i < missions[questIndex].equipRewards.length; i++) {
                grantEquipment(missions[questIndex].equipRewards[i], 1);
            }
        }
        // A kind 1 quest's required items are taken from the inventory after the rewards have
        // been granted; a kind 2 quest lists enemies there.
        if (missions[questIndex].requiredItems != null && missions[questIndex].kind == 1) {
            for (int i = 0; i < missions[questIndex].requiredItems.length / 2; i++) {
                inventory.removeItem(missions[questIndex].requiredItems[i * 2],
                        missions[questIndex].requiredItems[i * 2 + 1]);
            }
        }
        if (missions[questIndex].kind == 2) {
            for (int i = 0; i < questProgress.size(); i++) {
                if (((Slot) questProgress.elementAt(i)).id == questIndex) {
                    questProgress.removeElementAt(i);
                }
            }
        }
        for (int i = 0; i < acceptedTasks.size(); i++) {
            if (((Slot) acceptedTasks.elementAt(i)).id == questIndex) {
                acceptedTasks.removeElementAt(i);
            }
        }
    }
    boolean checkTaskRequirements(int questIndex) {
        int varIndex = indexOfVar("ISMISSION");
        setVar(varNames[varIndex], 0);
        if (missions[questIndex].requiredItems == null) {
            setVar(varNames[varIndex], 1);
            return true;
        }
        if (missions[questIndex].kind == 1) {
            for (int i = 0; i < missions[questIndex].requiredItems.length / 2; i++) {
                if (inventory.itemCount(missions[questIndex].requiredItems[i * 2])
                        < missions[questIndex].requiredItems[i * 2 + 1]) {
                    setVar(varNames[varIndex], 0);
                    return false;
                }
            }
            setVar(varNames[varIndex], 1);
            return true;
        }
        // Kind 2 quests are checked against the per-quest counters kept in questProgress, not against
        // the inventory.
        if (missions[questIndex].kind == 2) {
            Slot entry = new Slot();
            for (int i = 0; i < questProgress.size(); i++) {
                if (((Slot) questProgress.elementAt(i)).id == questIndex) {
                    entry = (Slot) questProgress.elementAt(i);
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
        return false;
    }
    void grantItem(int itemId, int count) {
        if (count > 0) {
            inventory.addItem(itemId, count);
            showMessage(new StringBuffer().append("得到道具：")
                    .append(itemData[itemId].name).append("*").append(count).toString(), 0, true);
            for (int i = 0; i < acceptedTasks.size(); i++) {
                int questIndex = ((Slot) acceptedTasks.elementAt(i)).id;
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
    void grantEquipment(int equipId, int count) {
        if (count > 0) {
            inventory.addEquip(equipId, count);
            if (equipData[equipId].kind > 0) {
                if (count == 1) {
                    showMessage(new StringBuffer().append("得到装备：")
                            .append(EquipData.prefixes[equipData[equipId].kind])
                            .append(equipData[equipId].name).toString(), 0, true);
                } else {
                    showMessage(new StringBuffer().append("得到装备：")
                            .append(EquipData.prefixes[equipData[equipId].kind])
                            .append(equipData[equipId].name).append("^*").append(count).toString(), 0, true);
                }
            } else if (count == 1) {
                showMessage(new StringBuffer().append("得到装备：")
                        .append(equipData[equipId].name).toString(), 0, true);
            } else {
                showMessage(new StringBuffer().append("得到装备：")
                        .append(equipData[equipId].name).append("^*")
                        .append(count).toString(), 0, true);
            }
        } else {
            inventory.removeEquip(equipId, -count);
        }
    }
    static String describeSkill(int roleIndex, int goodsId) {
        String nameText = new StringBuffer().append("<86f14b>").append(skillData[goodsId].name).append("^").toString();
        String header;
        if (skillData[goodsId].isGroup == 0) {
            header = new StringBuffer().append(nameText).append("(单体)\n").toString();
        } else {
            header = new StringBuffer().append(nameText).append("(群体)\n").toString();
        }
        String desc = new StringBuffer().append(header).append("<0cf9ff>消魔:")
                .append(passThrough(roleIndex, skillData[goodsId].mpCost))
                .append("^\n").toString();
        if (skillData[goodsId].kind != 4 && skillData[goodsId].kind != 3) {
            if (skillData[goodsId].kind == 0) {
                if (skillData[goodsId].flatAmount != 0 && skillData[goodsId].percentAmount != 0) {
                    desc = new StringBuffer().append(desc).append("造成").append(skillData[goodsId].flatAmount)
                            .append("点伤害附加").append(skillData[goodsId].percentAmount)
                            .append("%物理攻击点伤害").toString();
                } else if (skillData[goodsId].flatAmount != 0) {
                    desc = new StringBuffer().append(desc).append("造成").append(skillData[goodsId].flatAmount)
                            .append("点物理伤害").toString();
                } else if (skillData[goodsId].percentAmount != 0) {
                    desc = new StringBuffer().append(desc).append("造成").append(skillData[goodsId].percentAmount)
                            .append("%物理攻击点伤害").toString();
                }
            } else if (skillData[goodsId].kind == 1) {
                if (skillData[goodsId].flatAmount != 0 && skillData[goodsId].percentAmount != 0) {
                    desc = new StringBuffer().append(desc).append("造成").append(skillData[goodsId].flatAmount)
                            .append("点伤害附加").append(skillData[goodsId].percentAmount)
                            .append("%法术攻击点伤害").toString();
                } else if (skillData[goodsId].flatAmount != 0) {
                    desc = new StringBuffer().append(desc).append("造成").append(skillData[goodsId].flatAmount)
                            .append("点法术伤害").toString();
                } else if (skillData[goodsId].percentAmount != 0) {
                    desc = new StringBuffer().append(desc).append("造成").append(skillData[goodsId].percentAmount)
                            .append("%法术攻击点伤害").toString();
                }
            } else if (skillData[goodsId].kind == 2) {
                if (skillData[goodsId].flatAmount != 0 && skillData[goodsId].percentAmount != 0) {
                    desc = new StringBuffer().append(desc).append("回复").append(skillData[goodsId].flatAmount)
                            .append("点附加").append(skillData[goodsId].percentAmount)
                            .append("%法术攻击点生命值").toString();
                } else if (skillData[goodsId].flatAmount != 0) {
                    desc = new StringBuffer().append(desc).append("回复").append(skillData[goodsId].flatAmount)
                            .append("点生命值").toString();
                } else if (skillData[goodsId].percentAmount != 0) {
                    desc = new StringBuffer().append(desc).append("回复").append(skillData[goodsId].percentAmount)
                            .append("%法术攻击点生命值").toString();
                }
            }
        }
        return new StringBuffer().append(desc).append("\n<ffff00>描述：")
                .append(skillData[goodsId].description).toString();
    }
    static String describeSkillProgress(int exp, int goodsId) {
        String costText = new StringBuffer().append("<0cf9ff>消魔:").append(passThrough(0, skillData[goodsId].mpCost))
                .append("^\n").toString();
        String desc = new StringBuffer().append(costText).append("<DF06F3>经验：").append(exp).append("/")
                .append(skillData[goodsId].maxExp).append("^\n").toString();
        if (skillData[goodsId].kind != 4 && skillData[goodsId].kind != 3) {
            if (skillData[goodsId].kind == 0) {
                if (skillData[goodsId].flatAmount != 0 && skillData[goodsId].percentAmount != 0) {
                    desc = new StringBuffer().append(desc).append("造成").append(skillData[goodsId].flatAmount)
                            .append("点伤害附加").append(skillData[goodsId].percentAmount)
                            .append("%物理攻击点伤害").toString();
                } else if (skillData[goodsId].flatAmount != 0) {
                    desc = new StringBuffer().append(desc).append("造成").append(skillData[goodsId].flatAmount)
                            .append("点物理伤害").toString();
                } else if (skillData[goodsId].percentAmount != 0) {
                    desc = new StringBuffer().append(desc).append("造成").append(skillData[goodsId].percentAmount)
                            .append("%物理攻击点伤害").toString();
                }
            } else if (skillData[goodsId].kind == 1) {
                if (skillData[goodsId].flatAmount != 0 && skillData[goodsId].percentAmount != 0) {
                    desc = new StringBuffer().append(desc).append("造成").append(skillData[goodsId].flatAmount)
                            .append("点伤害附加").append(skillData[goodsId].percentAmount)
                            .append("%法术攻击点伤害").toString();
                } else if (skillData[goodsId].flatAmount != 0) {
                    desc = new StringBuffer().append(desc).append("造成").append(skillData[goodsId].flatAmount)
                            .append("点法术伤害").toString();
                } else if (skillData[goodsId].percentAmount != 0) {
                    desc = new StringBuffer().append(desc).append("造成").append(skillData[goodsId].percentAmount)
                            .append("%法术攻击点伤害").toString();
                }
            } else if (skillData[goodsId].kind == 2) {
                if (skillData[goodsId].flatAmount != 0 && skillData[goodsId].percentAmount != 0) {
                    desc = new StringBuffer().append(desc).append("回复").append(skillData[goodsId].flatAmount)
                            .append("点附加").append(skillData[goodsId].percentAmount)
                            .append("%法术攻击点生命值").toString();
                } else if (skillData[goodsId].flatAmount != 0) {
                    desc = new StringBuffer().append(desc).append("回复").append(skillData[goodsId].flatAmount)
                            .append("点生命值").toString();
                } else if (skillData[goodsId].percentAmount != 0) {
                    desc = new StringBuffer().append(desc).append("回复").append(skillData[goodsId].percentAmount)
                            .append("%法术攻击点生命值").toString();
                }
            }
        }
        return new StringBuffer().append(desc).append("\n<ffff00>描述：")
                .append(skillData[goodsId].description).toString();
    }
    public void showDialog(int type, int speaker, int portrait, String title, String text, int duration) {
        battle.type = type;
        battle.speaker = speaker;
        battle.portrait = portrait;
        battle.title = title;
        battle.text = text;
        battle.duration = duration;
        setState((byte) 15);
        setMode(1);
        battle.setVisible(true);
    }
    void setCameraTarget(int x, int y, int cameraStep, boolean copyPosition) {
        moveDx = -x;
        moveDy = -y;
        this.cameraStep = cameraStep;
        if (copyPosition) {
            cameraActor.x = player.x;
            cameraActor.y = player.y;
        }
        cameraTarget = cameraActor;
        setState((byte) 16);
        setMode(1);
    }
    // Shifts the player's trail by one step; each follower stands five steps behind the one before
    void updateFollowers() {
        for (int i = partyPositions.length - 1; i > 0; i--) {
            partyPositions[i][0] = partyPositions[i - 1][0];
            partyPositions[i][1] = partyPositions[i - 1][1];
            partyPositions[i][2] = partyPositions[i - 1][2];
        }
        partyPositions[0][0] = player.x;
        partyPositions[0][1] = player.y;
        partyPositions[0][2] = player.direction;
        for (int i = 0; i < followers.size(); i++) {
            ((Actor) followers.elementAt(i)).x = partyPositions[(i + 1) * 5][0];
            ((Actor) followers.elementAt(i)).y = partyPositions[(i + 1) * 5][1];
            ((Actor) followers.elementAt(i)).direction = (byte) partyPositions[(i + 1) * 5][2];
            ((Actor) followers.elementAt(i)).moved = true;
        }
    }
    // Rebuilds the trail as a straight line behind the player's facing direction
    void recordPositionHistory() {
        for (int i = 0; i < partyPositions.length; i++) {
            if (i == 0) {
                partyPositions[i][0] = player.x;
                partyPositions[i][1] = player.y;
                partyPositions[i][2] = player.direction;
            } else {
                switch (player.direction) {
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
                partyPositions[i][2] = player.direction;
            }
        }
    }


    /**
     * state and previousState both start at -1, while pausedPreviousState and lastState start at 0.
     */
    String[] menuItems = {"开始游戏", "读取进度", "更多游戏", "游戏设定", "游戏帮助", "关于我们", "退出游戏"};
    FaceView loadingBar;
    static String[] tipTexts = {"不要错过任何一个宝箱，里面可能藏着绝世神器！", "怪物分物系和法系之分，物理攻击能对法系怪造成更多伤害。", "怪物分物系和法系之分，法术攻击能对物系怪造成更多伤害。", "传说中仙人飞升前最难通过的考验就是号称阵筓的迷宫，可是非常有难度的哟。", "角色的技能都是会成长的，别小看刚刚学会的一种技能，练到顶可是非常恐怖的。", "有一些装备能和主人心意相通，多多留意，不会让你失望的。", "打不过怪物怎么办？试试逃跑吧！", "各地商人出售的道具可是不一样的，甚至一个商人在不同时候也会卖不一样的东西。", "留意一些微不足道的细节，你可能会发现一些特别的秘密。", "别为走了弯路而懊恼，仔细看看可能就会有惊喜。", "注意那些会成长的装备，它不见得比那些终极装备差。", "终极武器总是出现在那些阵筓里，只是比较难以获得。", "随时存档，才不会有遗憾。", "纯阳阵筓里出现的神将可是天宫来的，他们的存在有着特殊的意义。", "中条阵筓的迷宫可能会让你感觉很晕，这往往是考校你记忆力的时候。", "听说太行阵筓中的障眼法很多，你可要做出准确的判断呀。"};
    /**
     * These vectors are static, so they are shared by every GameCanvas instance and keep their
     * contents while the class stays loaded.
     */
    Vector followers = new Vector();
    int listIndex2Unused = 0;
    int panelMargin;
    String[] labelTexts;
    String[] infoTexts;
    String[] nameTexts;
    String[] descTexts;
    String[] optionTexts;
    Image[] iconImages;
    Dialog menuDialog;
    Dialog itemDialog;
    Dialog equipDialog;
    Dialog skillDialog;
    Dialog statusDialog;
    Dialog saveDialog;
    Dialog confirmDialog;
    DialogBox textPanel;
    Vector entryList;
    String dialogTitle;
    String dialogText;
    int selectedOption;
    String[] optionLabels;
    int optionCount;
    Dialog optionDialog;
    Dialog subDialog;
    String[] subOptions;
    DialogBox tipPanel;
    DialogBox hintPanel;
    int scrollOffset;
    int scrollMax;
    int scrollStep;
    int[] statValues;
    int[] statBonuses;
    int statIndex;
    Dialog statDialog;
    String statusText;
    Dialog shopDialog;
    Dialog tradeDialog;
    int shopCursor;
    int shopPage;
    int[] shopPrices;
    String[] shopNames;
    DialogBox shopText;
    int boxX;
    int boxY;
    int boxHeight;
    static boolean unlocked = false;
    static boolean unlockRequested = false;
    String[] menuLabels;
    String[] menuHints;
    static final String[] purchaseMessages = {"用户收到短信后，请勿回复信息。尊敬的用户，点击下一步即同意向10600000发送短信以确认购买星辰精品单机游戏，费用为2元，不含通信费。客服电话:010-55501234。", "用户收到短信后，请勿回复信息。尊敬的用户，点击下一步即同意向10600000发送短信以确认购买星辰精品单机游戏，费用为2元，不含通信费。客服电话:010-55501234。", "用户收到短信后，请勿回复信息。尊敬的用户，点击下一步即同意向10600000发送短信以确认购买星辰精品单机游戏，费用为2元，不含通信费。客服电话:010-55501234。", "用户收到短信后，请勿回复信息。尊敬的用户，点击下一步即同意向10600000发送短信以确认购买星辰精品单机游戏，费用为2元，不含通信费。客服电话:010-55501234。", "用户收到短信后，请勿回复信息。尊敬的用户，点击下一步即同意向10600000发送短信以确认购买星辰精品单机游戏，费用为2元，不含通信费。客服电话:010-55501234。", "用户收到短信后，请勿回复信息。尊敬的用户，点击下一步即同意向10600000发送短信以确认购买星辰精品单机游戏，费用为2元，不含通信费。客服电话:010-55501234。", "用户收到短信后，请勿回复信息。尊敬的用户，点击下一步即同意向10600000发送短信以确认购买星辰精品单机游戏，费用为2元，不含通信费。客服电话:010-55501234。", "用户收到短信后，请勿回复信息。尊敬的用户，点击下一步即同意向10600000发送短信以确认购买星辰精品单机游戏，费用为4元，不含通信费。客服电话:010-55501234。"};





     public void showMessage(String msg, int duration, boolean enqueue) {
          if (enqueue) {
               dialogLines.addElement(msg);
          }
          String s = (String)dialogLines.elementAt(0);
          messageDuration = duration;
          dialogTimer = 0;
          popupText.setColors(0, 0x653d03, 0x03141f);
          popupText.wrapText(s, 240 - margin *2 );
          int width = popupText.textWidth(s);
          int height = popupText.getTextHeight();
          if(width < 240 - margin *2){
               popupX = (240 - width) / 2;
               popupY = (320 - popupText.lineHeight) / 2;
               popupWidth = width;
               popupHeight = popupText.lineHeight;
          }
          else if(height < 320 - 2 * popupText.lineHeight){
               popupX = (240 - (240 - margin *2)) / 2;
               popupY = (320 -height) / 2;
               popupWidth = 240 - margin *2;
               popupHeight = height;
          }
          else{
               popupX = margin;
               popupY = verticalMargin;
               popupWidth = 240 - margin *2;
               popupHeight = 320 - verticalMargin * 2;
               popupText.setColorsAndHeight(2,0xfff9b1, 0x03141f, popupHeight);
          }
          footerHint.x = 120;
          // The hint sits 7 pixels below the bottom edge of the box, computed as popupY +
          // popupHeight.
          footerHint.y = popupY + popupHeight + 10 - 3;
          setState((byte) 8); // 显示消息
     }
     //选单
     public void showDialog(String[] options) {
          chooseMenu = new Dialog();
          chooseMenu.wrap = false;
          if(options.length < 4)
               chooseMenu.show(options, options.length, 128, false);
          else
               chooseMenu.show(options, 3, 128, false);
          setState((byte) 12);
     }
     /**
      * This is a linear search on (x, y) that returns null when no entry matches.
      */
     public String getCellScript(int x,int y){
          for (int j = 0; j < cellScripts.size(); j++) {
               if(((LocalizedString) cellScripts.elementAt(j)).x == x &&((LocalizedString) cellScripts.elementAt(j)).y == y)
                    return ((LocalizedString) cellScripts.elementAt(j)).script;
          }
          return null;
     }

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
      * @param roleId 加入队伍的角色的编号
      * @param join true加入 false删除
      */
     public void setPartyMember(int roleId,boolean join){
          if(join){
               Slot member = new Slot();
               member.id = roleId;
               party.addElement(member);
               Actor a = findActor(actorTemplates[roleId].name);
               if(a == null){
                    System.out.println("要加入队伍的角色不存在");
                    return;
               }
               a.type = 4;
               followers.addElement(a);
          }
          else {
               for (int i = 0; i < party.size(); i++) {
                    if(((Slot)party.elementAt(i)).id == roleId) party.removeElementAt(i--);
               }
               followers.removeElement(findActor(actorTemplates[roleId].name));
          }
     }

     public void learnSkill(int roleId,int skillId,boolean announce){//roleId是角色编号,skillId是技能标号
     int heroIndex = indexOfRole(roleId);
     for (int j = 0; j < heroes[heroIndex].skills.length; j++) {
          if(skillId == heroes[heroIndex].skills[j]){
               System.out.println("这个技能已经学会");
               return;
          }
          if(skillId < heroes[heroIndex].skills[j] || heroes[heroIndex].skills[j] == -1){
               for (int i = heroes[heroIndex].skills.length-1; i > j; i--) {
                    heroes[heroIndex].skills[i] = heroes[heroIndex].skills[i-1];
                    heroes[heroIndex].skillExp[i] = heroes[heroIndex].skillExp[i-1];
               }
               heroes[heroIndex].skills[j] = skillId;
               heroes[heroIndex].skillExp[j] = 0;
               heroes[heroIndex].skillCount++;
               break;
          }
     }
     if(announce == true)
     showMessage("<653d03>"+heroes[heroIndex].name+"^的技能"+"《"+"<653d03>"+skillData[skillId].name+"》升级了",0, true);
     }
     public void forgetSkill(int roleId,int skillId,boolean announce){//roleId是角色编号,skillId是技能标号
          int heroIndex = indexOfRole(roleId);
          for (int j = 0; j < heroes[heroIndex].skills.length; j++) {
               if(heroes[heroIndex].skills[j] == skillId){
                    heroes[heroIndex].skills[j] = -1;
                    heroes[heroIndex].skillCount--;
                    for (int i = j; i < heroes[heroIndex].skills.length; i++) {
                         if(i == heroes[heroIndex].skills.length-1) {heroes[heroIndex].skills[i] = -1;heroes[heroIndex].skillExp[i] = 0;}
                         else {heroes[heroIndex].skills[i] = heroes[heroIndex].skills[i+1];heroes[heroIndex].skillExp[i] = heroes[heroIndex].skillExp[i+1];}
                    }
                    break;
               }
          }
          if(announce)
          showMessage("<2beeb7>"+heroes[heroIndex].name+"^ 遗忘了:"+"<e6582d>"+skillData[skillId].name,0, true);
     }
     public String[] getSkillNames(int roleId){
          int heroIndex = indexOfRole(roleId);
          String [] names = new String[heroes[heroIndex].skillCount];
          for (int i = 0; i < names.length; i++) {
               names[i] = GameCanvas.skillData[heroes[heroIndex].skills[i]].name;
          }
          return names;
     }
     public static int passThrough(int i, int a) {
          return a;
     }
     /**
      * Here equipId indexes equipData and is the item being equipped. roleId is the role id.
      */
     public boolean equipItem(int roleId,int equipId) {
          int heroIndex = indexOfRole(roleId);
          if(heroes[heroIndex].level < GameCanvas.equipData[equipId].needLevel){
               //角色等级不够
               showMessage("角色等级不够", 0, true);
               return false;
          }
          boolean canWear = false;
          for (int i = 0; i < heroes[heroIndex].equipTypes.length; i++) {
               if (heroes[heroIndex].equipTypes[i] != equipData[equipId].type) continue;
               canWear = true;
          }
          if(canWear == false){
               //角色不能装备这类物品
               showMessage("该角色不能装备这件物品", 0, true);
               return false;
          }
          if(heroes[heroIndex].equips[equipData[equipId].slot] !=-1) unequipSlot(roleId, equipData[equipId].slot,true);
          inventory.removeEquip(equipId, 1); //此时被装备的东西已经脱离了背包
          heroes[heroIndex].equips[equipData[equipId].slot] = equipId;
          heroes[heroIndex].maxHp += equipData[equipId].maxHp;
          heroes[heroIndex].maxMp += equipData[equipId].maxMp;
          heroes[heroIndex].attack += equipData[equipId].attack;
          heroes[heroIndex].defense += equipData[equipId].defense;
          heroes[heroIndex].magicAttack += equipData[equipId].magicAttack;
          heroes[heroIndex].magicDefense += equipData[equipId].magicDefense;
          heroes[heroIndex].speed += equipData[equipId].speed;
          heroes[heroIndex].critical += equipData[equipId].critical;

          boolean setComplete = false;
          // setId is 0 when the item belongs to no set. Otherwise setId indexes the equipData
          // entry that holds the set bonus and its part list.
          if(equipData[equipId].setId != 0) setComplete = canEquipSet(roleId,equipData[equipId].setId);
          if(equipData[equipId].setId != 0 && setComplete){
               heroes[heroIndex].maxHp = heroes[heroIndex].maxHp+ equipData[equipData[equipId].setId].maxHp;
               heroes[heroIndex].maxMp = heroes[heroIndex].maxMp+ equipData[equipData[equipId].setId].maxMp;
               heroes[heroIndex].attack = heroes[heroIndex].attack+ equipData[equipData[equipId].setId].attack;
               heroes[heroIndex].defense = heroes[heroIndex].defense + equipData[equipData[equipId].setId].defense;
               heroes[heroIndex].magicAttack = heroes[heroIndex].magicAttack + equipData[equipData[equipId].setId].magicAttack;
               heroes[heroIndex].magicDefense = heroes[heroIndex].magicDefense + equipData[equipData[equipId].setId].magicDefense;
               heroes[heroIndex].speed = heroes[heroIndex].speed + equipData[equipData[equipId].setId].speed;
               heroes[heroIndex].critical = heroes[heroIndex].critical + equipData[equipData[equipId].setId].critical;
               heroes[heroIndex].equips[4] = equipData[equipData[equipId].setId].id;
               showMessage("套装：<8cde20>"+equipData[equipData[equipId].setId].name+" ^已凑齐", 0, true);
          }
          return true;
     }
     public void unequipSlot(int roleId,int pos,boolean announce) {
          int heroIndex = indexOfRole(roleId);
          if(heroes[heroIndex].equips[pos] == -1){
               System.out.println("这个部位没有物品好卸下");
               return;
          }
          heroes[heroIndex].maxHp -= equipData[heroes[heroIndex].equips[pos]].maxHp;
          heroes[heroIndex].maxMp -= equipData[heroes[heroIndex].equips[pos]].maxMp;
          heroes[heroIndex].attack -= equipData[heroes[heroIndex].equips[pos]].attack;
          heroes[heroIndex].defense -= equipData[heroes[heroIndex].equips[pos]].defense;
          heroes[heroIndex].magicAttack -= equipData[heroes[heroIndex].equips[pos]].magicAttack;
          heroes[heroIndex].magicDefense -= equipData[heroes[heroIndex].equips[pos]].magicDefense;
          heroes[heroIndex].speed -= equipData[heroes[heroIndex].equips[pos]].speed;
          heroes[heroIndex].critical -= equipData[heroes[heroIndex].equips[pos]].critical;
      //去掉套装效果
          if(equipData[heroes[heroIndex].equips[pos]].setId!=0 && heroes[heroIndex].equips[4] !=-1){
                    heroes[heroIndex].maxHp = heroes[heroIndex].maxHp-equipData[heroes[heroIndex].equips[4]].maxHp;
                    heroes[heroIndex].maxMp = heroes[heroIndex].maxMp -equipData[heroes[heroIndex].equips[4]].maxMp;
                    heroes[heroIndex].attack = heroes[heroIndex].attack - equipData[heroes[heroIndex].equips[4]].attack;
                    heroes[heroIndex].defense = heroes[heroIndex].defense - equipData[heroes[heroIndex].equips[4]].defense;
                    heroes[heroIndex].magicAttack = heroes[heroIndex].magicAttack - equipData[heroes[heroIndex].equips[4]].magicAttack;
                    heroes[heroIndex].magicDefense = heroes[heroIndex].magicDefense - equipData[heroes[heroIndex].equips[4]].magicDefense;
                    heroes[heroIndex].speed = heroes[heroIndex].speed - equipData[heroes[heroIndex].equips[4]].speed;
                    heroes[heroIndex].critical = heroes[heroIndex].critical - equipData[heroes[heroIndex].equips[4]].critical;
                    if(announce==true)
                         showMessage("套装：<8cde20>"+equipData[heroes[heroIndex].equips[4]].name+" ^效果已取消", 0, true);
                    heroes[heroIndex].equips[4] = -1;
          }
          inventory.addEquip(heroes[heroIndex].equips[pos], 1);//先把卸下的东西放入物品栏
          heroes[heroIndex].equips[pos] = -1;
          if(heroes[heroIndex].hp > heroes[heroIndex].maxHp) heroes[heroIndex].hp = heroes[heroIndex].maxHp; //卸下后当前血量超过最大血量则降到最大血量
          if(heroes[heroIndex].mp > heroes[heroIndex].maxMp) heroes[heroIndex].mp = heroes[heroIndex].maxMp;
     }
     boolean canEquipSet(int roleId, int setId) {
          int heroIndex = indexOfRole(roleId);
          for (int i = 0; i < equipData[setId].setParts.length; i++) {
               if(heroes[heroIndex].equips[equipData[equipData[setId].setParts[i]].slot] != equipData[setId].setParts[i])
                    return false;
          }
          return true;
     }
     String[] getEquipNames(int roleId) {
          int heroIndex = -1;
          for (int i = 0; i < heroes.length; i++) {
               if(heroes[i].roleId == roleId) heroIndex = i;
          }
          if(heroIndex == -1){
               System.out.println("队伍中没有:RoleID "+roleId);
               return null;
          }
          // There is one name per entry in equipSlotNames, with "未装备" shown for an empty slot. The
          // result is null when the role is not among heroes.
          String[] names = new String[equipSlotNames.length];
          for (int i = 0; i < names.length; i++) {
               if(heroes[heroIndex].equips[i] == -1) names[i] = "未装备";
               else names[i] = equipData[heroes[heroIndex].equips[i]].name;
          }
          return names;
     }
     String getEquipDescription(int equipNum) {
          if(equipNum == -1 || equipNum > equipData.length-1){
               System.out.println("没有这个装备");
               return "";
          }
          String desc = "";
          desc += "需要等级:"+equipData[equipNum].needLevel;
          if(equipData[equipNum].maxHp!=0) desc += "\n+"+equipData[equipNum].maxHp+"生命";
          if(equipData[equipNum].maxMp !=0) desc += "\n+"+equipData[equipNum].maxMp+"法力";
          if(equipData[equipNum].attack !=0) desc += "\n+"+equipData[equipNum].attack+"攻击";
          if(equipData[equipNum].defense !=0) desc += "\n+"+equipData[equipNum].defense+"防御";
          if(equipData[equipNum].magicAttack !=0) desc += "\n+"+equipData[equipNum].magicAttack+"术攻";
          if(equipData[equipNum].magicDefense !=0) desc += "\n+"+equipData[equipNum].magicDefense+"术防";
          if(equipData[equipNum].critical !=0) desc += "\n+"+equipData[equipNum].critical+"暴击";
          if(equipData[equipNum].speed !=0) desc += "\n+"+equipData[equipNum].speed+"速度";
          desc += "\n<0cf9ff>"+equipData[equipNum].description+"^";
          if(equipData[equipNum].setId!=0){
               desc += "\n<ffff00>套装："+equipData[equipData[equipNum].setId].name;
               for (int i = 0; i < equipData[equipData[equipNum].setId].setPartNames.length; i++) {
                    desc += "\n<B6B6B6>"+equipData[equipData[equipNum].setId].setPartNames[i]+"^";
               }
               desc += "\n<ffff00>套装效果：^";
               desc += "\n"+equipData[equipData[equipNum].setId].setEffect;
          }
          return desc;
     }

     String getQuestDescription(int questNum) {
          String desc = "";
          desc += "<ffff00>"+missions[questNum].description+"^";
          //任务目标
          if(missions[questNum].requiredItems!=null){
               if(missions[questNum].kind == 1){
                    desc += "\n<00aeff>需要物品:^";
                    // targets holds (id, required count) pairs. For type 1 the ids index
                    // itemData, and progress is the current inventory count.
                    for (int i = 0; i < missions[questNum].requiredItems.length/2; i++) {
                         desc += "\n"+itemData[missions[questNum].requiredItems[i*2]].name+":"+inventory.itemCount(missions[questNum].requiredItems[i*2])+"/"+missions[questNum].requiredItems[i*2+1];
                    }
               }
               else if(missions[questNum].kind == 2){
                    desc += "\n<00aeff>杀死怪物:^";
                    for (int i = 0; i < missions[questNum].requiredItems.length/2; i++) {
                         int killed = 0;
                         // Kill progress comes from the questProgress entry whose id is this quest
                         // index, with counts[i] for the i-th pair. It shows 0 when no entry
                         // exists.
                         for (int j = 0; j < GameCanvas.questProgress.size(); j++) {
                              if(((Slot) GameCanvas.questProgress.elementAt(j)).id == questNum){
                                   killed = ((Slot) GameCanvas.questProgress.elementAt(j)).counts[i];
                              }
                         }
                         desc += "\n"+GameCanvas.fightNpcs[missions[questNum].requiredItems[i*2]].name+":"+killed+"/"+missions[questNum].requiredItems[i*2+1];
                    }
               }
          }
          // The heading appears when there is any reward: money, exp or either reward list.
          if(missions[questNum].goldReward!=0 || missions[questNum].expReward !=0 ||  missions[questNum].itemRewards != null || missions[questNum].equipRewards!=null)
               desc += "\n<0cf9ff>任务奖励^";
          //任务完成后的奖励
          if(missions[questNum].goldReward!=0) desc += "\n<ffff00>金钱:^"+missions[questNum].goldReward;
          if(missions[questNum].expReward!=0) desc += "\n<ffff00>经验:^"+missions[questNum].expReward;
          if(missions[questNum].itemRewards!=null){
               desc += "\n<ffff00>奖励道具:^";
               // rewardItems holds (id, amount) pairs, while rewardEquips holds plain
               // equipData ids.
               for (int i = 0; i < missions[questNum].itemRewards.length/2; i++) {
                    desc += "\n"+itemData[missions[questNum].itemRewards[i*2]].name+"*"+missions[questNum].itemRewards[i*2+1];
               }
          }
          if(missions[questNum].equipRewards!=null){
               desc += "\n<ffff00>奖励装备:^";
               for (int i = 0; i < missions[questNum].equipRewards.length; i++) {
                    desc += "\n"+EquipData.prefixes[equipData[missions[questNum].equipRewards[i]].kind]+equipData[missions[questNum].equipRewards[i]].name+"^";
               }
          }
          return desc;
     }

     Vector getEquippableItems(int roleId,int slot) { // 返回可以装备的物品
          int heroIndex = indexOfRole(roleId);
          Vector entries = inventory.entriesOf(slot);
          for (int i = 0; i < entries.size(); i++) {
               boolean canWear = false;
               for (int j = 0; j < heroes[heroIndex].equipTypes.length; j++) {
                    if (heroes[heroIndex].equipTypes[j] == equipData[((Slot) entries.elementAt(i)).id].type) canWear = true;
               }
               if(canWear == false){
                    entries.removeElementAt(i);
                    i--;
               }
          }
          return entries;
     }

     /**
      * 计算使用物品后的生命和法力加成（固定值加百分比加成）
      * @param roleID 角色id
      * @param equip 物品id
      * @return 0是加的生命  1是加的法力
      */
     public int[] computeItemBonus(int roleID, int itemId) {
          int heroIndex = indexOfRole(roleID);
          int[] bonus = new int[2];
          if(itemData[itemId].hpRestore != 0) bonus[0] = bonus[0] + itemData[itemId].hpRestore;
          if(itemData[itemId].hpRestorePercent != 0) bonus[0] = bonus[0] + (itemData[itemId].hpRestorePercent * heroes[heroIndex].maxHp) / 100;
          if(itemData[itemId].mpRestore != 0) bonus[1] = bonus[1] +itemData[itemId].mpRestore;
          if(itemData[itemId].mpRestorePercent != 0) bonus[1] = bonus[1] + (itemData[itemId].mpRestorePercent * heroes[heroIndex].maxMp) / 100;
          if(heroes[heroIndex].hp + bonus[0] > heroes[heroIndex].maxHp) bonus[0] = heroes[heroIndex].maxHp-heroes[heroIndex].hp;
          if(heroes[heroIndex].hp + bonus[0] < 1) bonus[0] = -heroes[heroIndex].hp+1;
          if(heroes[heroIndex].mp + bonus[1] > heroes[heroIndex].maxMp) bonus[1] = heroes[heroIndex].maxMp-heroes[heroIndex].mp;
          if(heroes[heroIndex].mp + bonus[1] < 1) bonus[1] = -heroes[heroIndex].mp+1;
          return bonus;
     }

	
    // =================== 核心状态 ===================

    // =================== 角色数据 ===================
    

    // =================== 系统数据 ===================







	int directionInputDelay = 0;
    


    
    


    int visibleGroupCount;
    int level;
	int prevIndex;
	int groupToken;

    public void initDefaults() {
        this.raiseLevel(0, 39, false);
        this.raiseLevel(1, 39, false);
        this.equipItem(0, 34);
        this.equipItem(0, 35);
        this.equipItem(0, 36);
        this.equipItem(0, 37);
        this.equipItem(1, 68);
        this.equipItem(1, 69);
        this.equipItem(1, 70);
        this.equipItem(1, 71);
        inventory.addEquip(3,  10);
		inventory.addEquip(8,  10);
		inventory.addEquip(12, 10);
		inventory.addEquip(16, 10);
    }

	public void resetHeroes() {
		initBattleUnits(); // 初始化战斗单位
	}

	public void setOverlay(boolean enabled) {
		if (enabled) {
			hasOverlay = true;
			this.overlayImage = GameUtil.loadImageFile("/yangguang.png");
		} else {
			hasOverlay = false;
			this.overlayImage = null;
		}
	}
	
	public void loadSlotNames() {
		try {
			RecordStore rs = RecordStore.openRecordStore("XXJ01SMS", true);
			if(rs.getNumRecords()<=0)
			{
				// 创建默认档案
				saveSlotNames();
				rs.closeRecordStore();
				return;
			}
			
			// 读取数据
			ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(1));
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
			GameUtil.flush();
		}catch(Exception e) {}
		
		// 显示对话框
		slotMenu.show(slotNames, slotNames.length, 128, false);
		slotMenu.setPosition((240-slotMenu.width)/2, (320-slotMenu.height)/2);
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
		slotMenu.show(slotNames, slotNames.length, 128, false);
		slotMenu.setPosition((240-slotMenu.width)/2, (320-slotMenu.height)/2);
	}

	// 探测存档
	boolean hasSaveSlot(int slot) {
		boolean result = false;
		RecordStore rs = null;
		try {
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
			dos.writeUTF(areaName);

			dos.writeByte(playerRoleId);
			dos.writeInt(cameraX);
			dos.writeInt(cameraY);
			dos.writeInt(player.x);
			dos.writeInt(player.y);
			dos.writeByte(player.direction);
			
			// =============== 物品 START ======================
			int count = varValues.length;
			dos.writeInt(count);
			
			for (int j = 0; j < count; j++) {
				dos.writeInt(varValues[j]);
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
				dos.writeInt(heroes[i].magicDefense);
				dos.writeInt(heroes[i].magicAttack);
				dos.writeInt(heroes[i].critical);
				dos.writeInt(heroes[i].weaponId);
				dos.writeInt(heroes[i].armorId);
				dos.writeInt(heroes[i].accessoryId);
				dos.writeInt(heroes[i].expToNext);
				dos.writeInt(heroes[i].skillCount);
				for(int j=0; j<heroes[i].equips.length; j++){
					dos.writeInt(heroes[i].equips[j]);
				}
				for(int j=0; j<heroes[i].skills.length; j++){
					dos.writeInt(heroes[i].skills[j]);
				}
				for(int j=0; j<heroes[i].skillExp.length; j++){
					dos.writeShort(heroes[i].skillExp[j]);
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
			dos.writeInt(inventory.money);
			
			// 消耗品
			l = inventory.items.size();
			dos.writeInt(l);
			for(int j=0; j<l; j++){
				dos.writeInt(((Slot)inventory.items.elementAt(j)).id);
				dos.writeInt(((Slot)inventory.items.elementAt(j)).count);
			}
			
			// 武器
			l = inventory.equipment.size();
			dos.writeInt(l);
			for(int j=0; j<l; j++){
				dos.writeInt(((Slot)inventory.equipment.elementAt(j)).id);
				dos.writeInt(((Slot)inventory.equipment.elementAt(j)).count);
			}
			
			// 装备
			l = inventory.taskSlots.size();
			dos.writeInt(l);
			for(int j=0; j<l; j++){
				dos.writeInt(((Slot)inventory.taskSlots.elementAt(j)).id);
				dos.writeInt(((Slot)inventory.taskSlots.elementAt(j)).count);
			}
			// =============== 背包 END ===========================

			// =============== 品质 Start ===========================
			// 保存品质	
			dos.writeInt(questProgress.size());
			for(int j=0; j<questProgress.size(); j++){
				dos.writeInt(((Slot)questProgress.elementAt(j)).id);
				dos.writeInt(((Slot)questProgress.elementAt(j)).counts.length);
				for(int k=0; k<((Slot)questProgress.elementAt(j)).counts.length; k++
					){
					dos.writeInt(((Slot)questProgress.elementAt(j)).counts[k]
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
		(slotNames)[slot] = areaName;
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
				GameUtil.flush();
				
				// 读取数据
				ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(1));
				DataInputStream dis = new DataInputStream(bais);
				
				/// 读取数据
				pendingMap = dis.readUTF();
				areaName = dis.readUTF();
				
 				playerRoleId = dis.readByte();
				// The player is rebuilt from its template, so playerRoleId must be a valid index
				// into actorTemplates.
				player = new Actor(actorTemplates[playerRoleId]);
				player.animLoops = 0;
				cameraTarget = player;
			
				cameraX = dis.readInt();
				cameraY = dis.readInt();
				player.x = dis.readInt();
				player.y = dis.readInt();
				player.direction = dis.readByte();
				
				restoreCameraX = cameraX;
				restoreCameraY = cameraY;
				restoreX = player.x;
				restoreY = player.y;
				restoreDir = player.direction;

				// =============== 物品 START ======================
				int count = dis.readInt();
				
				for (int j = 0; j < count; j++) {
					// The saved count is used as is, so varValues must already be allocated at
					// least that long; a longer record throws and ends the load.
					varValues[j] = dis.readInt();
				}
				// =============== 物品 END ======================
				
				// =============== 队员 START ======================
				count = dis.readInt();
				party.removeAllElements();
				for(int j=0; j<count; j++){
					Slot member = new Slot();
					member.id = dis.readInt();
					party.addElement(member);
				}
				// This read order mirrors saveGame field by field, so any change to either method
				// must be made in both.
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
					heroes[i].magicDefense = dis.readInt();
					heroes[i].magicAttack = dis.readInt();
					heroes[i].critical = dis.readInt();
					heroes[i].weaponId = dis.readInt();
					heroes[i].armorId = dis.readInt();
					heroes[i].accessoryId = dis.readInt();
					heroes[i].expToNext = dis.readInt();
					heroes[i].skillCount = dis.readInt();
					for(int j=0; j<heroes[i].equips.length; j++){
						heroes[i].equips[j] = dis.readInt();
					}
					for(int j=0; j<heroes[i].skills.length; j++){
						heroes[i].skills[j] = dis.readInt();
					}
					for(int j=0; j<heroes[i].skillExp.length; j++){
						// Skill experience is stored as 16-bit shorts, so only values in the short
						// range survive a save and load.
						heroes[i].skillExp[j] = dis.readShort();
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
				inventory.money =dis.readInt();
				
				// 消耗品
				l = dis.readInt();
				inventory.items.removeAllElements();
				for(int j=0; j<l; j++){
					Slot entry = new Slot();
					entry.id = dis.readInt();
					entry.count = dis.readInt();
					inventory.items.addElement(entry);
				}
				
				// 武器
				l = dis.readInt();
				inventory.equipment.removeAllElements();
				for(int j=0; j<l; j++){
					Slot entry = new Slot();
					entry.id = dis.readInt();
					entry.count = dis.readInt();
					inventory.equipment.addElement(entry);
				}
				
				// 装备
				l = dis.readInt();
				inventory.taskSlots.removeAllElements();
				for(int j=0; j<l; j++){
					Slot entry = new Slot();
					entry.id = dis.readInt();
					entry.count = dis.readInt();
					inventory.taskSlots.addElement(entry);
				}
				// =============== 背包 END ===========================
				
				// =============== 品质 START ===========================
				l = dis.readInt();
				// Each entry carries its own length prefix, so values of any length can be read
				// back.
				questProgress.removeAllElements();
				for(int j=0; j<l; j++){
					Slot progress = new Slot();
					progress.id = dis.readInt();
					int countsLength = dis.readInt();
					progress.counts = new int[countsLength];
					for(int k=0; k<countsLength; k++){
						progress.counts[k] = dis.readInt();
					}
					questProgress.addElement(progress);
			   }
				// =============== 品质 END ===========================
			   
			   // 普通商城数据
				doubleDropBought = dis.readBoolean();
				doubleExpBought = dis.readBoolean();
				
				loadScript(pendingMap);
				
				// close
				dis.close();
				dis=null;
				bais=null;
				rs.closeRecordStore();
				rs=null;
				
				// 刷新
				GameUtil.flush();
			}
		}catch(Exception e) {}
	}
}
