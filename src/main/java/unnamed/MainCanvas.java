package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * FullCanvas is the Nokia UI canvas that covers the whole screen. Runnable gives this class a run
 * method for a thread such as gameThread to execute.
 */
public class MainCanvas extends FullCanvas implements Runnable {
    Thread gameThread;
    static int frameInterval = 50;
    static boolean isRunning = true;
    static boolean quitRequested;
    /**
     * Under MIDP constants, face 0 is FACE_SYSTEM, style 0 is STYLE_PLAIN and size 8 is
     * SIZE_SMALL, so this is the small plain system font.
     */
    public static final Font smallFont = Font.getFont(0, 0, 8);
    public static RoleDef[] actorTemplates;
    public static MonsterDef[] fightNpcs;
    public static NpcType[] effects;
    public static GoodsType[] goodsTypes;
    public static EquipDef[] itemTemplates;
    public static EquipTemplate[] equipTemplates;
    public static QuestDef[] missions;
    public static EffectType[] effectTypes;
    /**
     * state and nextState both start at -1, while pendingState and lastState start at 0.
     */
    public static byte state = -1;
    public static byte nextState = -1;
    public static byte pendingState = 0;
    public static byte lastState = 0;
    int counter = 0;
    Image background;
    Image bgImage;
    static ScrollText helpPanel;
    static ScrollText aboutScroller;
    static int choiceIndex = 0;
    static boolean keyPending = false;
    int releasedKey = 0;
    Image[] buttonImages;
    int pendingCount;
    public DialogBox dialog;
    String bgmName;
    public boolean confirmed = false;
    HudPanel hud;
    int animTick = 0;
    Image coverImage;
    Image cloudImage;
    Image progressSprite;
    Image cloudImage2;
    Image background2;
    /**
     * Seven entries, so a cursor over this list runs from 0 to 6, and their order fixes which
     * index each label has.
     */
    String[] menuItems = {"开始游戏", "读取进度", "更多游戏", "游戏设定", "游戏帮助", "关于我们", "退出游戏"};
    int listIndex2 = 0;
    Dialog musicMenu;
    public static Image borderTile;
    public static Image cornerImage;
    public static Image buttonImage;
    public static Image backgroundImage;
    public static Image cursorImage;
    public static Image buttonImage2;
    public static Image bgImage2;
    public static Image buttonIcon;
    public static Image frameImage;
    FaceView loadingBar;
    ScrollText dialog2;
    /**
     * Sixteen tips, so a valid index runs from 0 to 15.
     */
    static String[] tipTexts = {"不要错过任何一个宝箱，里面可能藏着绝世神器！", "怪物分物系和法系之分，物理攻击能对法系怪造成更多伤害。", "怪物分物系和法系之分，法术攻击能对物系怪造成更多伤害。", "传说中仙人飞升前最难通过的考验就是号称阵筓的迷宫，可是非常有难度的哟。", "角色的技能都是会成长的，别小看刚刚学会的一种技能，练到顶可是非常恐怖的。", "有一些装备能和主人心意相通，多多留意，不会让你失望的。", "打不过怪物怎么办？试试逃跑吧！", "各地商人出售的道具可是不一样的，甚至一个商人在不同时候也会卖不一样的东西。", "留意一些微不足道的细节，你可能会发现一些特别的秘密。", "别为走了弯路而懊恼，仔细看看可能就会有惊喜。", "注意那些会成长的装备，它不见得比那些终极装备差。", "终极武器总是出现在那些阵筓里，只是比较难以获得。", "随时存档，才不会有遗憾。", "纯阳阵筓里出现的神将可是天宫来的，他们的存在有着特殊的意义。", "中条阵筓的迷宫可能会让你感觉很晕，这往往是考校你记忆力的时候。", "听说太行阵筓中的障眼法很多，你可要做出准确的判断呀。"};
    /**
     * These vectors are static, so they are shared by every MainCanvas instance and keep their
     * contents while the class stays loaded.
     */
    static Vector sprites = new Vector();
    static Vector pendingActors = new Vector();
    static Vector acceptedTasks = new Vector();
    static Vector groupList = new Vector();
    static int cameraX = 0;
    static int cameraY = 0;
    int moveDx;
    int moveDy;
    int layer;
    TextBox board;
    static byte levelIndex = 0;
    static boolean scene0Requested;
    static boolean downHeld;
    static boolean leftHeld;
    static boolean rightHeld;
    Actor player;
    Vector followers = new Vector();
    /**
     * Eleven rows of three ints each, all zero until written.
     */
    int[][] partyPositions = new int[11][3];
    Hero[] heroes;
    static Vector party = new Vector();
    static int maxLevel = 50;
    /**
     * Four slots, initially holding the indices 0 to 3 in order.
     */
    int[] partyIndices = {0, 1, 2, 3};
    static Inventory inventory;
    Actor activeUnit;
    Actor cameraActor;
    FaceView footerHint;
    int listIndex2Unused = 0;
    Actor companion;
    ScrollText messageBox;
    String leaderName;
    FaceView animation;
    String actionName;
    boolean companionVisible;
    FaceView companionSprite;
    boolean hideBar = false;
    static String currentBgm;
    static String pendingMap;
    boolean fading = false;
    boolean fadeOut = false;
    int wipeSpeed = 8;
    int fadeLevel = 0;
    boolean fadeStop = false;
    /**
     * Java requires this final field to be assigned exactly once on every constructor path, and it
     * cannot be reassigned afterwards.
     */
    final int limit;
    ScrollText infoPanel;
    Image splashImage;
    int skipX;
    int skipY;
    int menuCursorX;
    int menuCursorY;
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
    Image attrIcons;
    Image barIcons;
    Image barBg;
    int panelX;
    int panelY;
    int panelWidth;
    int panelHeight;
    int panelMargin;
    String[] labelTexts;
    String[] infoTexts;
    String[] nameTexts;
    String[] descTexts;
    String[] optionTexts;
    Image[] iconImages;
    Image arrowImage;
    Dialog menuDialog;
    Dialog itemDialog;
    Dialog equipDialog;
    Dialog skillDialog;
    Dialog statusDialog;
    Dialog saveDialog;
    Dialog confirmDialog;
    ScrollText textPanel;
    int popupMode;
    Vector entryList;
    int detailWidth;
    int bottomY;
    int detailX;
    int detailY;
    ScrollText detailText;
    String dialogTitle;
    String dialogText;
    int selectedOption;
    String[] optionLabels;
    int optionCount;
    Dialog optionDialog;
    Dialog subDialog;
    String[] subOptions;
    ScrollText tipPanel;
    ScrollText hintPanel;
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
    int[] shopItems;
    int[] shopPrices;
    String[] shopNames;
    ScrollText shopText;
    int boxX;
    int boxY;
    int boxWidth;
    int boxHeight;
    /**
     * Four rows of seven slot indices each. Every row is in ascending order and every value lies
     * in 0..15.
     */
    static final int[][] slotLayouts = {new int[]{0, 1, 4, 7, 8, 11, 14}, new int[]{2, 3, 4, 9, 10, 11, 15}, new int[]{1, 2, 4, 8, 9, 11, 14}, new int[]{2, 3, 5, 9, 10, 12, 15}};
    Animator animator;
    boolean progressLoaded;
    int restoreCellX;
    int restoreCellY;
    int restoreX;
    int restoreY;
    byte restoreDir;
    Battle battle;
    boolean autoPlay;
    boolean flashing;
    boolean animating;
    int flashCount;
    boolean randomFlash;
    boolean isDragging;
    BattleView battleView;
    boolean hasOverlay;
    Image overlayImage;
    long startTime;
    boolean inCombat;
    boolean blackout;
    boolean hideDialog;
    boolean lockInput;
    static boolean unlocked = false;
    static boolean unlockRequested = false;
    int curStage;
    Dialog detailDialog;
    static ScrollText paymentScroller;
    String[] menuLabels;
    String[] menuHints;
    /**
     * Eight entries. The first seven are identical text, and the last differs only in the fee it
     * states, so an index into this array selects the message by position alone.
     */
    static final String[] purchaseMessages = {"用户收到短信后，请勿回复信息。尊敬的用户，点击下一步即同意向10600000发送短信以确认购买星辰精品单机游戏，费用为2元，不含通信费。客服电话:010-55501234。", "用户收到短信后，请勿回复信息。尊敬的用户，点击下一步即同意向10600000发送短信以确认购买星辰精品单机游戏，费用为2元，不含通信费。客服电话:010-55501234。", "用户收到短信后，请勿回复信息。尊敬的用户，点击下一步即同意向10600000发送短信以确认购买星辰精品单机游戏，费用为2元，不含通信费。客服电话:010-55501234。", "用户收到短信后，请勿回复信息。尊敬的用户，点击下一步即同意向10600000发送短信以确认购买星辰精品单机游戏，费用为2元，不含通信费。客服电话:010-55501234。", "用户收到短信后，请勿回复信息。尊敬的用户，点击下一步即同意向10600000发送短信以确认购买星辰精品单机游戏，费用为2元，不含通信费。客服电话:010-55501234。", "用户收到短信后，请勿回复信息。尊敬的用户，点击下一步即同意向10600000发送短信以确认购买星辰精品单机游戏，费用为2元，不含通信费。客服电话:010-55501234。", "用户收到短信后，请勿回复信息。尊敬的用户，点击下一步即同意向10600000发送短信以确认购买星辰精品单机游戏，费用为2元，不含通信费。客服电话:010-55501234。", "用户收到短信后，请勿回复信息。尊敬的用户，点击下一步即同意向10600000发送短信以确认购买星辰精品单机游戏，费用为4元，不含通信费。客服电话:010-55501234。"};
}
