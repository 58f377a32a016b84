package unnamed;

import com.dobetter.client.GameMidlet;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Full-screen canvas that owns the game loop thread, the shared frame images and the popup
 * dialogs.
 */
public class GameCanvas extends FullCanvas implements Runnable {
    Thread gameThread;

    int startX;

    int startY = 0;

    /**
     * Target frame length in milliseconds; at 50 the loop runs at most 20 frames per second.
     */
    static int frameInterval = 50;

    static boolean quitRequested = false;

    public static final Font smallFont = Font.getFont(0, 0, 8);

    static DialogBox helpPanel;
    static DialogBox aboutScroller;
    static int choiceIndex = 0;

    static boolean keyPending = false;

    static boolean scene0Requested;

    static boolean downHeld;

    static boolean leftHeld;

    static boolean rightHeld;

    int releasedKey = 0;

    public static Image borderTile;

    public static Image cornerImage;

    public static Image buttonImage;

    public static Image backgroundImage;

    public static Image cursorImage;

    public static Image buttonImage2;

    public static Image frameImage;

    final int limit = 50;

    int toX;

    int toY;

    int animTick;

    int shanheight;

    Vector dialogLines;

    int menuWidth;

    int selectedRow;

    int popupX;

    int popupY;

    int lastTick;

    int menuIndex;

    int margin;

    int fadeDelay;

    int fadeTotal;

    int fadeCounter;

    String titleLine;

    String subtitleLine;

    boolean blackScreen;

    int dragStartX;

    int dragStartY;

    int gapLow;

    int fadeSteps;

    int lineWidth;

    int lineX;

    int lineY;

    int alpha;

    boolean inSubMenu;

    int currentPage;

    int listIndex;

    int heroId;

    int panelX;

    int panelY;

    int panelWidth;

    int panelHeight;

    int panelLimit;

    String[] tabLabels;

    String[] mainMenuItems;

    String[] equipActionItems;

    String[] noEquipItems;

    String[] menuItems2;

    int popupMode;

    int detailWidth;

    int bottomY;

    int detailX;

    int detailY;

    String[] tabNames;

    int lastIndex;

    int bagState;

    int countdown;

    int divisor;

    int animFlag;

    int boxWidth;

    int quantityMode;

    int quantity;

    int blinkTick;

    int bgmId;

    BattleView battleView;

    boolean progressLoaded;

    boolean hasOverlay;

    long frameTime;

    boolean inCombat;

    boolean blackout;

    boolean hideDialog;

    boolean lockInput;

    int curStage;

    Dialog detailDialog;

    static DialogBox paymentScroller;

    String[] shopItems;

    String[] shopItemsFull;

    static final String[] smsTexts = {
            "用户收到短信后，请勿回复信息。尊敬的用户，再次点击下一步即同意向10650000发送短信以确认购买星云精品单机游戏，费用为2元，不含通信费。客服电话:4000000000。",
            "用户收到短信后，请勿回复信息。尊敬的用户，再次点击下一步即同意向10650000发送短信以确认购买星云精品单机游戏，费用为2元，不含通信费。客服电话:4000000000。",
            "用户收到短信后，请勿回复信息。尊敬的用户，再次点击下一步即同意向10650000发送短信以确认购买星云精品单机游戏，费用为2元，不含通信费。客服电话:4000000000。",
            "用户收到短信后，请勿回复信息。尊敬的用户，再次点击下一步即同意向10650000发送短信以确认购买星云精品单机游戏，费用为2元，不含通信费。客服电话:4000000000。",
            "用户收到短信后，请勿回复信息。尊敬的用户，再次点击下一步即同意向10650000发送短信以确认购买星云精品单机游戏，费用为2元，不含通信费。客服电话:4000000000。",
            "用户收到短信后，请勿回复信息。尊敬的用户，再次点击下一步即同意向10650000发送短信以确认购买星云精品单机游戏，费用为2元，不含通信费。客服电话:4000000000。",
            "用户收到短信后，请勿回复信息。尊敬的用户，再次点击下一步即同意向10650000发送短信以确认购买星云精品单机游戏，费用为2元，不含通信费。客服电话:4000000000。",
            "用户收到短信后，请勿回复信息。尊敬的用户，再次点击下一步即同意向10650000发送短信以确认购买星云精品单机游戏，费用为4元，不含通信费。客服电话:4000000000。"};

    boolean canSkip;

    boolean canSkipLast;

    String lastCell;

    static int mode = 0;

    public int scriptIndex;

    public int scriptSpeed;

    static Vector scriptLines = new Vector();

    static int scriptCount;

    static String[] varNames;

    static int[] pieceCounts;

    Vector localizedStrings;

    String selectedActor;

    int selectedIndex;

    static int scriptLength = 1;

    static int scriptProgress = 0;

    static String scriptName;

    /**
     * Both rows have the same length and end with -1 at the same index, so a scan that stops at -1
     * in one row stays in step with the other.
     */
    int[][] swordUpgradeLevels = {{6, 11, 16, 21, 26, 31, 36, 41, 46, -1}, {1, 2, 3, 4, 5, 6, 7, 8, 9, -1}};

    int[][] robeUpgradeLevels = {{30, 40, 50, -1}, {21, 22, 23, -1}};

    int[][] pearlUpgradeLevels = {{8, 15, 22, 29, 36, 43, -1}, {37, 38, 39, 40, 41, 42, -1}};

    int[][] elixirUpgradeLevels = {{24, 32, 40, 48, -1}, {65, 66, 67, 68, -1}};

    public static String[] slotNames = {"没有存档", "没有存档", "没有存档"};

    public static Dialog dialog3;

    public static boolean hasSave = false;

    public GameCanvas() {
        toX = 0;
        toY = 0;
        animTick = 0;
        shanheight = 0;
        dialogLines = new Vector();
        menuWidth = 0;
        selectedRow = 0;
        popupX = 0;
        popupY = 0;
        lastTick = 0;
        menuIndex = 0;
        margin = 20;
        fadeDelay = 20;
        fadeTotal = 30;
        fadeCounter = 0;
        titleLine = "";
        subtitleLine = "";
        blackScreen = false;
        dragStartX = 20;
        dragStartY = smallFont.getHeight();
        gapLow = 30;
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
        mainMenuItems = new String[]{"武器", "衣服", "鞋子", "饰品"};
        equipActionItems = new String[]{"更换装备", "卸下装备", "详细信息", "返回"};
        noEquipItems = new String[]{"更换装备", "<B6B6B6>卸下装备^", "<B6B6B6>详细信息^", "返回"};
        menuItems2 = new String[]{"储存记录", "读取记录", "设置", "帮助", "返回主菜单"};
        popupMode = 0;
        detailWidth = 176;
        bottomY = 208;
        // Centres the detail panel on a 240x320 screen: (240 - 176) / 2 = 32 and (320 - 208) / 2 =
        // 56.
        detailX = (240 - detailWidth) / 2;
        detailY = (320 - bottomY) / 2;
        tabNames = new String[]{"装备", "道具", "任务物品"};
        lastIndex = 0;
        bagState = 0;
        countdown = 0;
        divisor = 1;
        animFlag = 0;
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

        scriptSpeed = 0;
        localizedStrings = new Vector();
        selectedIndex = 0;

        // The loop thread starts here, before panelX, panelY, battleView, the dialogs and the
        // frame images below are assigned, so its first update() and refresh() calls can see them
        // null or zero.
        gameThread = new Thread(this);
        gameThread.start();
        // Same centring as the detail panel: 176x208 gives a panel at (32, 56).
        panelX = (240 - panelWidth) / 2;
        panelY = (320 - panelHeight) / 2;

        battleView = new BattleView();
        battleView.loadData("/zz.bin");
        dialog3 = new Dialog();
        dialog3.visible = false;

        helpPanel = new DialogBox();
        aboutScroller = new DialogBox();
        backgroundImage = DrawUtil.loadImage("kuang_4", 1, null);
        buttonImage2 = DrawUtil.loadImage("kuang_6", 1, null);
        borderTile = DrawUtil.loadImage("kuang_1", 1, null);
        cornerImage = DrawUtil.loadImage("kuang_2", 1, null);
        buttonImage = DrawUtil.loadImage("kuang_3", 1, null);
        cursorImage = DrawUtil.loadImage("kuang_5", 1, null);

        detailDialog = new Dialog();
        detailDialog.setItems(shopItems, 4, 120, false);
        // Centred only after setItems, because the dialog's width and height are read here.
        detailDialog.setPosition((240 - detailDialog.width) / 2,
                (320 - detailDialog.height) / 2);
        detailDialog.visible = false;

        paymentScroller = new DialogBox();
        // Read the saved flags from the record store, if any were stored
        RecordStore recordStore;
        try {
            // Created on first launch if absent, so an empty store takes the else branch and the
            // three flags keep their false defaults.
            recordStore = RecordStore.openRecordStore("XXJ01SMSJuqing", true);
            if (recordStore.getNumRecords() > 0) {
                scriptLines.removeAllElements();
                DrawUtil.freeMemory();
                byte[] record = recordStore.getRecord(1);
                ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
                DataInputStream dataStream = new DataInputStream(byteStream);
                // Field order must match how record 1 was written: lockInput, then canSkip, then
                // canSkipLast.
                lockInput = dataStream.readBoolean();
                canSkip = dataStream.readBoolean();
                canSkipLast = dataStream.readBoolean();

                dataStream.close();
                dataStream = null;
                record = null;
                byteStream = null;
                recordStore.closeRecordStore();
                recordStore = null;
                DrawUtil.freeMemory();
            } else {
                System.out.println("没有进度可以读取!!");
                recordStore.closeRecordStore();
            }
        } catch (Exception e) {

        }

        loadLogos();
    }

    /**
     * Game loop: input, released-key handling, update, repaint, then sleep out the rest of the
     * frame until quitRequested is set.
     */
    public void run() {
        long totalTime;
        while(!quitRequested){
            long currentTimeMillis = System.currentTimeMillis();
            handleKeys();

            // Handle a released key and clear its held flag
            if (keyPending) {
                // A release is handled at most once per frame; a second release in the same frame
                // overwrites releasedKey before it is seen.
                keyPending = false;
                ActionManager.releaseKey(releasedKey);
                ActionManager.refreshState();
                // Only slots 0 to 3 have a held flag to clear; any other slot only resets
                // releasedKey.
                switch (ActionManager.keySlot(releasedKey)) {
                    case 0:
                        GameCanvas.scene0Requested = false;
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

                // 0 marks that no release is waiting.
                releasedKey = 0;
            }

            update();
            refresh();

            frameTime = System.currentTimeMillis() - currentTimeMillis;
            totalTime = frameTime;

            // Sleep for the rest of the frame interval
            if (totalTime < frameInterval) {
                try {
                    Thread.sleep(frameInterval - totalTime);
                } catch (Exception e) {
                }
            }
        }

        // Reached only after quitRequested is set, so the app exits from the loop thread.
        GameMidlet.exitApp();
    }

}
