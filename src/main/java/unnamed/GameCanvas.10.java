package unnamed;

import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that runs the map scripts, owns the shared sprite list and party state, and
 * switches between game states through setState and setMode.
 */
public class GameCanvas
        extends FullCanvas
        implements Runnable {
    public static final Font smallFont = Font.getFont(0, 0, 8);
    int counter = 0;

    public DialogBox dialog;
    String bgmName;
    int animTick;
    Image[] buttonImages;
    public static Image cursorImage;
    public static Image frameImage;
    static Vector sprites = new Vector<>();
    static int cameraX = 0;
    static int cameraY = 0;
    TextBox board;
    Actor player;
    Vector followers = new Vector<>();
    /**
     * Each row holds x, y and direction. Placing the player fills all 11 rows with the same spot,
     * so no stale trail is left.
     */
    int[][] partyPositions = new int[11][3];
    Hero[] heroes;
    static Vector party = new Vector<>();
    static Inventory inventory;

    /**
     * Row picked by the second argument of the '!' command. Only indices 0 to 3 exist.
     */
    static final int[][] slotLayouts = {{0, 1, 4, 7, 8, 11, 14}, {2, 3, 4, 9, 10, 11, 15}, {1, 2, 4, 8, 9, 11, 14},
            {2, 3, 5, 9, 10, 12, 15}};
    Battle battle;
    public static RoleDef[] actorTemplates;
    public static MonsterDef[] fightNpcs;
    public static NpcType[] effects;
    public static GoodsType[] goodsTypes;
    public static EffectType[] effectTypes;
    static boolean isRunning = true;
    BattleView battleView;
    Actor activeUnit;
    Actor cameraActor;
    int listIndex2 = 0;
    Actor companion;
    ScrollText messageBox;
    String leaderName;
    FaceView animation;
    String actionName;
    boolean companionVisible;
    FaceView companionSprite;
    boolean hideBar = false;
    public static byte gameState = 0;
    public static byte lastState = 0;
    static int frameCount = 0;
    static boolean keyPending = false;
    static String currentBgm;
    static String pendingMap;
    boolean fading = false;
    boolean fadeOut = false;
    int fadeLevel = 0;
    boolean fadeStop = false;
    final int baseValue;
    ScrollText infoPanel;
    Image splashImage;
    int skipX;
    int skipY;
    int popupY;
    int menuCursorX;
    int fadeDelay;
    int fadeTotal;
    int fadeCounter;
    String choiceLabel;
    int listIndex;
    int frameIndex = 0;
    boolean progressLoaded;
    int restoreCellX;
    int restoreCellY;
    int restoreX;
    int restoreY;
    byte restoreDir;
    boolean isDragging;
    boolean autoPlay;
    boolean flashing;
    int flashCount;
    boolean animating;
    boolean randomFlash;
    boolean hasOverlay;
    Image overlayImage;
    boolean blackout;
    boolean hideDialog;
    boolean lockInput;
    int curStage;
    static int mode = 0;

    // Executes one script line; its first character selects the command.
    final void runCommand(String cmd) {
        // Lines ending in ':' are labels and do nothing when run. cmd must be non-empty, because
        // the last character is read first.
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
                        // The marker is a line holding just '\001' when idx is 0, or '\001'
                        // followed by the decimal idx otherwise. For example, idx 3 matches '\001'
                        // then "3". If no marker is found, scriptIndex reaches the end and the
                        // script stops.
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
                // Moving the index past the last line ends the script.
                this.scriptIndex = scriptLines.size();
                break;

            case '\003':
                String[] ops = {"+", "-", "*", "/", "%"};
                int opIdx = -1;
                // The form is NAME=a, or NAME=a op b with one operator. For example, with HP at 5,
                // "HP=HP*2" stores 10.
                String expr = cmd.substring(1, cmd.length()).trim();
                int varIndex = indexOfVar(splitArg(expr, 1, "="));
                int eqPos = expr.indexOf('=');
                int opPos = 0;
                // Operators are tried in the order + - * / %, not by position. The first one
                // present splits the right side, and only that one is applied.
                for (int i = 0; i < ops.length; i++) {
                    opPos = expr.indexOf(ops[i]);
                    if (opPos >= 0) {
                        opIdx = i;
                        break;
                    }
                }
                if (opIdx >= 0) {
                    String arg1 = expr.substring(eqPos + 1, opPos).trim();
                    String arg2 = expr.substring(opPos + 1, expr.length()).trim();
                    int v1 = getVar(arg1);
                    // A getVar result of 0 counts as "not a variable", so the operand is parsed as
                    // a literal instead.
                    if (v1 == 0) {
                        v1 = parseInt(arg1);
                    }
                    int v2 = getVar(arg2);
                    if (v2 == 0) {
                        v2 = parseInt(arg2);
                    }
                    int result = 0;
                    switch (opIdx) {
                        case 0:
                            result = v1 + v2;
                            break;
                        case 1:
                            result = v1 - v2;
                            break;
                        case 2:
                            result = v1 * v2;
                            break;
                        case 3:
                            // On a zero divisor the target is still assigned, with 0.
                            if (v2 != 0) {
                                result = v1 / v2;
                            } else {
                                System.out.println("cmd error!");
                            }
                            break;
                        case 4:
                            if (v2 != 0) {
                                result = v1 % v2;
                            } else {
                                System.out.println("cmd error!");
                            }
                            break;
                    }
                    setVar(varNames[varIndex], result);
                    break;
                }
                String arg = expr.substring(eqPos + 1, expr.length()).trim();
                // Without an operator, a known variable name is copied; anything else is parsed as
                // a number.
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
                // Cleared so that the block below tracks only its own longest move or animation.
                this.selectedActor = null;
                this.selectedIndex = 0;
                // Runs every line up to the '\007' line at once. scriptIndex is left on the last
                // line run, so stepping resumes at the '\007' line.
                for (int i = this.scriptIndex + 1; i < scriptLines.size() &&
                        ((String) scriptLines.elementAt(i)).compareTo(String.valueOf('\007')) != 0; i++) {
                    runCommand((String) scriptLines.elementAt(i));
                    this.scriptIndex = i;
                }
                break;

            case '\b':
                loadScript(getArg(cmd, 1));
                // One before the first line of the newly loaded script.
                this.scriptIndex = -1;
                break;

            case ' ':
                this.choiceLabel = getArg(cmd, 1);
                int count = 0;
                int loop = 1;
                // Collects options from argument 2 on. The first missing or empty argument ends
                // the list.
                while (loop != 0) {
                    if (getArg(cmd, count + 2) == null || getArg(cmd, count + 2).equals("")) {
                        loop = 0;
                        continue;
                    }
                    count++;
                }
                String[] lines = new String[count];
                for (int i = 0; i < count; i++) {
                    lines[i] = getArg(cmd, i + 2);
                }
                showDialog(lines);
                break;

            case '-':
                String bgm = getArg(cmd, 1);
                // Music restarts only when the name differs from the current one.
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
                // A companion that is given a scripted move is dropped as companion.
                if (this.companion == actor) {
                    this.companion = null;
                }
                break;

            case '/':
                this.board.moveView(getIntArg(cmd, 1), getIntArg(cmd, 2));
                break;

            case '2':
                actor = findActor(getArg(cmd, 1));
                actor.posX = getIntArg(cmd, 2);
                actor.posY = getIntArg(cmd, 3);
                break;

            case '5':
                this.board.setCell(getIntArg(cmd, 1), getIntArg(cmd, 2), getBoolArg(cmd, 3));
                break;

            case '!':
                openTradeMenu(getIntArg(cmd, 1), slotLayouts[getIntArg(cmd, 2)]);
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
                int dx = getIntArg(cmd, 1);
                int dy = getIntArg(cmd, 2);
                boolean b = getBoolArg(cmd, 3);
                startMove(this.player, dx, dy, b);
                break;

            case '4':
                this.autoPlay = getBoolArg(cmd, 1);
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
                int h = (actor.role.animations[actor.animIndex]).duration * getIntArg(cmd, 3);
                if (this.selectedIndex < h) {
                    this.selectedActor = actor.name;
                    this.selectedIndex = actor.moveSteps;
                }
                setMode(1);
                break;

            case '7':
                this.activeUnit = this.player;
                updateCamera();
                break;

            case 'A':
                this.activeUnit = findActor(getArg(cmd, 1));
                updateCamera();
                break;

            // Places the camera actor and makes it the unit the view follows.
            case '8':
                this.cameraActor.posX = getIntArg(cmd, 1);
                this.cameraActor.posY = getIntArg(cmd, 2);
                this.activeUnit = this.cameraActor;
                break;

            case '?':
                actor = findActor(getArg(cmd, 1));
                setVar("POSX", actor.posX);
                setVar("POSY", actor.posY);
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
                refreshView();
                break;

            case ':':
                this.animating = getBoolArg(cmd, 1);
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
                this.player.posX = getIntArg(cmd, 1);
                this.player.posY = getIntArg(cmd, 2);
                this.player.direction = (byte) getIntArg(cmd, 3);
                // Every history row takes the new spot, so followers do not walk in from the old
                // position.
                for (int i = 0; i < this.partyPositions.length; i++) {
                    this.partyPositions[i][0] = this.player.posX;
                    this.partyPositions[i][1] = this.player.posY;
                    this.partyPositions[i][2] = this.player.direction;
                }
                // Followers are placed one cell above the player, and only when the party has more
                // than one member.
                if (party.size() > 1) {
                    for (int i = 0; i < this.followers.size(); i++) {
                        ((Actor) this.followers.elementAt(i)).posX = this.player.posX;
                        ((Actor) this.followers.elementAt(i)).posY = this.player.posY - 1;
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
                // Restores HP and MP to their maximums for every hero.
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
                int loop2 = 1;
                // Counts arguments from 1 until the first missing or empty one. With args 3 and 5,
                // c ends at 3 and two enemy ids are stored.
                while (loop2 != 0) {
                    if (getArg(cmd, c) == null || getArg(cmd, c).equals("")) {
                        loop2 = 0;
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
                actor.moveType = (byte) getIntArg(cmd, 2);
                break;

            case '&':
                Battle.sceneName = getArg(cmd, 1);
                break;

            case '\'':
                configureEvent(getIntArg(cmd, 1), getIntArg(cmd, 2), getIntArg(cmd, 3),
                        getArg(cmd, 4), getArg(cmd, 5), getIntArg(cmd, 6));
                break;

            case '.':
                this.scriptSpeed = getIntArg(cmd, 1);
                break;

            case '\004':
                setState((byte) 4);
                currentBgm = getArg(cmd, 1);
                refresh();
                break;

            case '0':
                this.flashCount = getIntArg(cmd, 1);
                this.flashing = true;
                break;

            case 'C':
                setVar(getArg(cmd, 1), DrawUtil.random(getIntArg(cmd, 2), getIntArg(cmd, 3)));
                break;

            case 'D':
                setVar("LV", (this.heroes[0]).level);
                break;

            case 'E':
                setVar("MONEY", inventory.money);
                break;

            case 'F':
                raiseSkillLevelTo(getIntArg(cmd, 1), getIntArg(cmd, 2));
                break;

            case 'H':
                if (!this.lockInput) {
                    this.curStage = 7;
                    setState((byte) 26);
                }
                break;

            case '\021':
                setMarker(getIntArg(cmd, 1), getIntArg(cmd, 2), getArg(cmd, 3));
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
                showPrompt(getBoolArg(cmd, 1), getArg(cmd, 2), getArg(cmd, 3));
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
                raiseSkillLevel(getIntArg(cmd, 1), getIntArg(cmd, 2), false);
                break;

            case '\037':
                checkTaskRequirements(getIntArg(cmd, 1));
                break;

            case '"':
                int type = getIntArg(cmd, 1);
                int[] items = null;
                // Type 0 sells from the item list; any other type sells from the equipment list.
                if (type == 0) {
                    items = new int[inventory.items.size()];
                    for (int i = 0; i < items.length; i++) {
                        items[i] = ((Slot) inventory.items.elementAt(i)).itemId;
                    }
                } else {
                    items = new int[inventory.equipment.size()];
                    for (int i = 0; i < items.length; i++) {
                        items[i] = ((Slot) inventory.equipment.elementAt(i)).itemId;
                    }
                }
                // With nothing to sell, a message is shown and no menu opens.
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


    public int scriptIndex;
    public int scriptSpeed;
    static Vector scriptLines = new Vector<>();
    static String[] varNames;


    Vector localizedStrings;
    String selectedActor;
    int selectedIndex;
    static String scriptName;

    /**
     * Applies a loaded save position once, because the flag is cleared on use. It always enters
     * state 5, even when nothing was loaded.
     */
    void restoreState() {

        if (progressLoaded) {

            progressLoaded = false;
            cameraX = restoreCellX;


            cameraY = restoreCellY;


            this.player.posX = restoreX;


            this.player.posY = restoreY;


            this.player.direction = restoreDir;

            int i;
            // Same reset of trail and followers as the player placement command.
            for (i = 0; i < this.partyPositions.length; i++) {

                this.partyPositions[i][0] = this.player.posX;
                this.partyPositions[i][1] = this.player.posY;
                this.partyPositions[i][2] = this.player.direction;
            }

            if (party.size() > 1) {

                for (i = 0; i < this.followers.size(); i++) {

                    ((Actor) this.followers.elementAt(i)).posX = this.player.posX;
                    ((Actor) this.followers.elementAt(i)).posY = this.player.posY - 1;
                    ((Actor) this.followers.elementAt(i)).direction = this.player.direction;
                }
            }
        }

        setState((byte) 5);
    }

    /**
     * Builds an actor from actorTemplates[level] and appends it to sprites. mapX below 4 is a
     * facing direction. Higher values select a fixed frame, and direction is then -1.
     */
    Actor addActor(String actorType, int level, int mapX, String str4, int x, int y) {
        Actor actor;
        // Mode is held at 1 while building and set back to 0 at the end, whatever it was before.
        setMode(1);

        actor = new Actor(actorTemplates[level]);

        if (mapX < 4) {

            actor.direction = (byte) mapX;
        } else {

            actor.setFixedFrame(mapX);
            actor.direction = -1;
        }
        actor.name = actorType;

        if (str4 != null) {
            actor.caption = str4;
        }

        actor.posX = x;

        actor.posY = y;

        // Actors with moveType 2 remember where they were placed.
        if (actor.moveType == 2) {
            actor.homeX = actor.posX;


            actor.homeY = actor.posY;
        }


        sprites.addElement(actor);

        setMode(0);
        return actor;
    }

    /**
     * Clears markers and map sprites, loads map s into the 240x320 board, and puts the player back
     * into sprites. Effect, overlay and fade flags return to their defaults.
     */
    void loadMap(String s) {
        this.localizedStrings.removeAllElements();

        clearMap();


        // Records the script that was running when the map was loaded.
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

        this.isDragging = false;

        this.autoPlay = false;

        this.flashing = false;

        this.animating = false;

        this.hasOverlay = false;
        if (this.overlayImage != null) {

            this.overlayImage = null;
        }

        this.flashCount = 0;

        this.fading = false;

        this.fadeStop = false;

        this.activeUnit = this.player;
    }

    void removeActor(String name) {
        for (int i = 0; i < sprites.size(); i++) {
            if (((Actor) sprites.elementAt(i)).name.equals(name)) {
                sprites.removeElementAt(i);
            }
        }
    }

    /**
     * Starts a move of distance pixels in whole steps of actor.speed. For example, distance 50 at
     * speed 8 gives 6 steps. Speed must not be 0.
     */
    void startMove(Actor actor, int direction, int distance, boolean passThrough) {
        actor.moveDir = (byte) direction;
        actor.stepCount = 0;
        actor.moveSteps = distance / actor.speed;
        actor.moving = true;
        actor.passThrough = passThrough;
        // remember the actor with the longest move
        if (this.selectedIndex < actor.moveSteps) {
            this.selectedActor = actor.name;
            this.selectedIndex = actor.moveSteps;
        }
        setMode(1);
    }

    /**
     * Returns the first sprite with this name, or null for a null or unknown name.
     */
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

    public void setActorState(Actor actor, boolean flag, int direction, int col) {
        // flag turns looping and moving on or off together.
        if (flag) {

            actor.looping = true;

            actor.moving = true;
        } else {

            actor.looping = false;

            actor.moving = false;
        }

        actor.moveDir = direction;

        // Same integer step count as startMove, so speed must not be 0 here either.
        actor.moveSteps = col / actor.speed;

        actor.stepCount = 0;
    }

    void startTalk(String title, String str1, String str2, int imageSrc, boolean hideBar, int sprite) {
        this.listIndex2 = 0;

        // Dialog text is wrapped to 206 pixels and scrolling restarts from the top.
        this.messageBox.wrap(str1, 206);
        this.messageBox.step = 1;
        this.messageBox.scroll = 0;
        this.messageBox.cursor = 0;
        this.messageBox.offset = 0;
        this.hideBar = hideBar;
        if (str2 == null) {

            this.actionName = null;
        } else {

            this.actionName = str2;

            this.animation.load(str2, str2, null);

            this.animation.setFrame(imageSrc);
        }
        setState((byte) 6);
        setMode(1);
        if (title != null) {
            // The title "主角" shows the player's name in place of the literal text.
            if (title.equals("主角")) {
                this.leaderName = this.player.name;
            } else {
                this.leaderName = title;
            }
            Actor speaker = findActor(title);
            // The portrait sprite above the speaker is only updated when the speaker is on the
            // map. Otherwise companionVisible keeps its old value.
            if (speaker != null) {
                // A sprite of -1 hides the portrait.
                if (sprite == -1) {
                    this.companionVisible = false;
                } else {
                    this.companionVisible = true;

                    this.companionSprite.action = (byte) sprite;

                    this.companionSprite.frame = 0;

                    this.companionSprite.posX = speaker.posX;

                    this.companionSprite.posY = speaker.topY;
                }
            }

        } else {
            this.leaderName = null;
        }
    }

    void startFade(boolean param1, boolean param2) {
        this.fading = true;

        this.fadeOut = param1;

        // Every fade starts from level 240.
        this.fadeLevel = 240;

        this.fadeStop = param2;

        this.blackout = false;

        this.hideDialog = false;

        setMode(1);
    }

    /**
     * Keeps at most one label per (x, y). An empty or null label removes the entry there;
     * otherwise it is updated or appended.
     */
    public void setMarker(int x, int y, String label) {

        boolean found = false;
        if (label == null) {
            label = "";
        }
        for (int i = 0; i < this.localizedStrings.size(); i++) {
            LocalizedString entry = (LocalizedString) this.localizedStrings.elementAt(i);
            if (entry.x != x || entry.y != y) {
                continue;
            }

            found = true;
            if (label.length() == 0) {

                this.localizedStrings.removeElementAt(i);
            } else {

                entry.text = label;
            }
            break;
        }
        // An empty label for a cell without an entry adds nothing.
        if (!found && label.length() > 0) {

            this.localizedStrings.addElement(new LocalizedString(x, y, label));
        }
    }

    /**
     * Lays out a title card on the 240x320 screen. The optional image sits 10 pixels from the top,
     * and the text is wrapped to 220 pixels.
     */
    public void showTitle(String imageName, String text) {
        setState((byte) 7);


        if (imageName != null) {
            this.splashImage = DrawUtil.loadImage(imageName, 1, null);
        }
        this.infoPanel.setStyle(1, 16776960, 201759, 3);
        this.infoPanel.lines = this.infoPanel.wrap(text, 220);
        int textW = this.infoPanel.textWidth(text);
        int textH = this.infoPanel.textHeight();
        if (imageName == null) {
            if (textW < 220) {
                // Short text is centred. For example, textW 100 gives skipX 70.
                this.skipX = (240 - textW) / 2;
                this.skipY = (320 - textH) / 2 - 10;
            } else {
                this.skipX = 10;
                // Text taller than 290 pixels starts at the top and becomes scrollable within 290
                // pixels.
                if (textH > 290) {
                    this.skipY = 10;
                    this.infoPanel.setScrollStyle(0, 16776960, 201759, 290);
                } else {
                    this.skipY = (320 - textH) / 2 - 10;
                    this.infoPanel.setStyle(1, 16776960, 201759, 3);
                }
            }
        } else if (textW < 220) {
            this.skipX = (240 - textW) / 2;
            // The text starts 10 pixels below the image, which itself sits 10 pixels from the top.
            // An 80-pixel image gives skipY 100.
            this.skipY = 10 + this.splashImage.getHeight() + 10;
        } else {
            this.skipX = 10;
            // The scroll area shrinks by the image height. An 80-pixel image leaves 210 pixels.
            if (textH > 290 - this.splashImage.getHeight()) {
                this.skipY = 10 + this.splashImage.getHeight() + 10;
                this.infoPanel.setScrollStyle(0, 16776960, 16777215, 290 - this.splashImage.getHeight());
            } else {
                this.skipY = 10 + this.splashImage.getHeight() + 10;
                this.infoPanel.setColors(0, 16776960, 16777215);
            }
        }
        // Text is wrapped again after the style change above.
        this.infoPanel.lines = this.infoPanel.wrap(text, 220);
    }

}
