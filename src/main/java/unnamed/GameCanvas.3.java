package unnamed;

import com.dobetter.client.GameMidlet;
import com.nokia.mid.ui.FullCanvas;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Full-screen canvas whose input is dispatched on the byte state. Overlay states return to
 * nextState when they close.
 */
public class GameCanvas extends FullCanvas implements Runnable {
    static int frameDelay = 50;
    static boolean quitRequested;
    public static final Font smallFont = Font.getFont(0, 0, 8);
    public static FightNpcData[] fightNpcs;
    public static EquipData[] itemTemplates;
    /**
     * -1 means no state has been set yet.
     */
    public static byte state = -1;
    public static byte nextState = -1;
    public static byte savedState = 0;
    public static byte savedNextState = 0;
    int counter = 0;
    static DialogBox helpPanel;
    static DialogBox aboutScroller;
    static int choiceIndex = 0;
    static boolean stateFlag = false;
    int elapsed;
    // 音乐开关
    public boolean confirmed = false;
    int animFrame = 0;
    Image image;
    int menuCursor = 0;
    Dialog musicMenu;
    public static Image frameImage;
    public static Image buttonIcon;
    public static Image cornerImage;
    public static Image buttonImage;
    public static Image buttonImage2;
    public static Image backgroundImage;
    public static Image bgImage2;
    public static Image cursorImage;
    static boolean scene0Requested;
    static boolean downHeld;
    static boolean leftHeld;
    static boolean rightHeld;
    Actor player;
    static Inventory inventory;
    AnimatedSprite overlayAnimation;
    int listIndex2 = 0;
    Actor companion;
    DialogBox messageBox;
    AnimatedSprite animation;
    String actionName;
    boolean companionVisible;
    final int limit;
    int timer;
    Vector dialogLines;
    int offsetX;
    int offsetY;
    int areaWidth;
    int areaHeight;
    int bottomY;
    DialogBox detailText;
    Dialog chooseMenu;
    String choiceLabel;
    Dialog itemMenu;
    Dialog actionMenu;
    int shopId;
    int itemTier;
    int[] itemIds;
    int[] itemPrices;
    int quantityMode;
    int quantity;
    int blinkTick;
    int bgmId;
    Battle battle;
    boolean lockInput;
    static boolean doubleDropBought = false;
    static boolean doubleExpBought = false;
    /**
     * Index of the offer picked in state 25. It is read by confirm states 26 and 28.
     */
    int kk;
    Dialog detailDialog;
    boolean canSkip;
    boolean canSkipLast;
    static int mode = 0;
    public static Dialog dialog3;
    public static boolean hasSave = false;

    /**
     * Called once per input pass. Each case reads ActionManager only for the current state, so one
     * press acts in one state only.
     */
    void handleKeys() {
        int value;
        switch (state) {
            case 5:
                // Movement and interaction in state 5 only respond in mode 2. In other modes the
                // keys are ignored.
                if (mode == 2) {
                    // 方向键
                    if (ActionManager.isUpPressed()) {
                        // Each direction clears the other three flags, so at most one of
                        // scene0Requested, downHeld, leftHeld and rightHeld is true at a time.
                        rightHeld = false;
                        leftHeld = false;
                        downHeld = false;
                        player.setDirection(0);
                        scene0Requested = true;
                    } else if (ActionManager.isDownPressed()) {
                        rightHeld = false;
                        leftHeld = false;
                        scene0Requested = false;
                        player.setDirection(1);
                        downHeld = true;
                    } else if (ActionManager.isLeftPressed()) {
                        rightHeld = false;
                        downHeld = false;
                        scene0Requested = false;
                        player.setDirection(2);
                        leftHeld = true;
                    } else if (ActionManager.isRightPressed()) {
                        leftHeld = false;
                        downHeld = false;
                        scene0Requested = false;
                        player.setDirection(3);
                        rightHeld = true;
                    } else if (ActionManager.isFirePressed()) {
                        // Fire only acts when a companion is present. Both actors turn to face
                        // each other before the companion's talk state starts.
                        if (companion != null) {
                            // 对话：双方互相转向
                            value = companion.directionTo(player.tileX,
                                    player.tileY);
                            companion.setDirection(value);
                            value = player.directionTo(companion.tileX,
                                    companion.tileY);
                            player.setDirection(value);
                            setState(companion.talkState);
                        }
                    } else if (ActionManager.isLeftSoftKeyPressed()) {
                        System.out.println("按下了左软件");
                        initScreen();
                    } else if (ActionManager.isRightSoftKeyPressed()) {
                        setState((byte) 25);
                        // The offer menu always opens at its first entry, scrolled to the top.
                        detailDialog.selected = 0;
                        detailDialog.top = 0;
                    }
                }
                break;
            case 6:
                if (ActionManager.isSelectPressed()) {
                    // Message paging works two lines at a time. waitFlag 1 means the current page
                    // is still being typed, and select completes it by raising lineLimit to
                    // listIndex2 + 2. Example with 5 lines: listIndex2 goes 0, 2, 4, and at 4 (not
                    // below 3) the box closes.
                    if (messageBox.waitFlag == 1) {
                        messageBox.waitFlag = 0;
                        messageBox.lineLimit = listIndex2 + 2;
                    } else if (listIndex2 < messageBox.lines.length - 2) {
                        listIndex2 += 2;
                        messageBox.waitFlag = 1;
                        messageBox.charCount = 0;
                        messageBox.frame = 0;
                    } else {
                        // Mode 2 is kept when the box closes, so walking input in state 5 stays
                        // live. Any other mode is reset to 0.
                        if (mode != 2) {
                            setMode(0);
                        }
                        setState(nextState);
                        if (actionName != null) {
                            // The cached "/action/<name>.p" and ".an" entries are dropped before
                            // the sprite is released and gc is requested, so the action's data can
                            // be freed.
                            GameUtil.resourceCache.remove(
                                    new StringBuffer()
                                            .append("/action/").append(actionName)
                                            .append(".p").toString());
                        }
                        GameUtil.resourceCache.remove(
                                new StringBuffer()
                                        .append("/action/").append(actionName)
                                        .append(".an").toString());
                        animation.release();
                        companionVisible = false;
                        System.gc();
                    }
                }
                break;
            case 18:
                if (ActionManager.isUpPressed()) {
                    choiceIndex = 1;
                } else if (ActionManager.isDownPressed()) {
                    choiceIndex = 2;
                }
                if (ActionManager.isBackPressed()) {
                    setState(nextState);
                }
                break;

            case 1:
                // Keys 16 and 4 and the right soft key start with music off; the left soft key
                // starts with it on. confirmed is the music switch.
                if (ActionManager.isKeyPressed(16, true) || ActionManager.isRightSoftKeyPressed()
                        || ActionManager.isKeyPressed(4, true)) {
                    confirmed = false;
                    enterStart();
                } else if (ActionManager.isLeftSoftKeyPressed()) {
                    confirmed = true;
                    enterStart();
                }
                break;
            case 2:
                // The main menu cursor wraps at both ends and always skips index 2. Going up from
                // 3 lands on 1, and going down from 1 lands on 3. Wrapping upward from 0 goes to
                // menuItems.length - 1.
                if (ActionManager.isUpPressed() || ActionManager.isLeftPressed()) {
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
                            releaseImages();
                            restartLevel(false, 0);
                            break;
                        case 3:
                            // The music menu is built once and reused. It is centred on a 240 by
                            // 320 screen using its own width and height.
                            if (musicMenu == null) {
                                musicMenu = new Dialog();
                                String[] options = {
                                        "\u6253\u5f00\u97f3\u4e50",
                                        "\u5173\u95ed\u97f3\u4e50"
                                };
                                musicMenu.setItems(options, options.length, 128, false);
                                musicMenu.setPosition((240 - musicMenu.width) / 2,
                                        (320 - musicMenu.height) / 2);
                            }
                            setState((byte) 11);
                            break;
                        case 5:
                            aboutScroller.setup(0, 0x9f5d07, 0x9f5d07,
                                    320 - smallFont.getHeight() * 2);
                            aboutScroller.lines = aboutScroller.splitLines(
                                    "\n\u7535\u8bdd\uff1a\n4000000000", 225);
                            aboutScroller.scrollY = 0;
                            setState((byte) 19);
                            break;
                        case 4:
                            helpPanel.setup(0, 0x9f5d07, 0x9f5d07, 320 - smallFont.getHeight() * 2);
                            helpPanel.lines = helpPanel
                                    .splitLines(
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
                            // Failures of platformRequest are ignored, and the game quits either
                            // way.
                            try {
                                GameMidlet.instance
                                        .platformRequest("http://ads.example/ad?adid=AD_ID");
                            } catch (Exception e) {
                            }

                            quitRequested = true;
                            break;
                        case 1:
                            // 读取存档
                            loadSlotNames();
                            hasSave = false;
                            setState((byte) 17);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 7:

                if (ActionManager.isBackPressed()) {
                    setState(nextState);
                }
                break;
            case 8:
                if (ActionManager.isSelectPressed()) {
                    // The dialog queue is consumed from the head: the shown line is removed, and
                    // the next is shown or the state returns. State 8 must be entered with at
                    // least one line queued, since removeElementAt(0) on an empty Vector throws.
                    dialogLines.removeElementAt(0);
                    if (dialogLines.size() > 0) {
                        showMessage(
                                (String) dialogLines
                                        .elementAt(0), 0, false);
                    } else {
                        setState(nextState);
                    }
                }
                break;
            case 20:

                if (ActionManager.isBackPressed()) {
                    // Leaving this screen restarts the background track only if music is on.
                    if (confirmed) {
                        playMusic(bgmId);
                    }
                    setState(nextState);
                }
                break;
            case 15:
                battle.handleKeys();
                break;
            case 12:
                chooseMenu.handleKeys();
                if (ActionManager.isSelectPressed()) {
                    // CHOICE is stored before the label's script is loaded, so the script can
                    // branch on the selected option.
                    setVar("CHOICE", chooseMenu.selected);
                    loadScript(choiceLabel);
                    setState((byte) 5);
                }
                break;
            case 17:
                dialog3.handleKeys();
                if (ActionManager.isSelectPressed()) {
                    // hasSave true means the slot menu is saving. The slot names are saved right
                    // after the game so the list matches the data. Loading only proceeds when the
                    // chosen slot holds a save; an empty slot just logs and keeps the menu open.
                    if (hasSave) {
                        saveGame(dialog3.selected);
                        saveSlotNames();
                        setState(nextState);
                        showMessage("\u4fdd\u5b58\u6210\u529f", 0, true);

                    } else {
                        if (hasSaveSlot(dialog3.selected)) {
                            releaseImages();
                            restartLevel(true, dialog3.selected);
                        } else {
                            System.out.println("没有存档");
                        }

                    }
                } else if (ActionManager.isBackPressed()) {
                    setState(nextState);
                }

                break;
            case 9:
                handleInput();
                break;
            case 10:
                // detailText.scrollY is bounded by ten times the hidden height, so it runs on a
                // scale ten times the pixel height. Each held key moves it 40 units. Scrolling
                // down only happens when the content is taller than the area below the three
                // header lines.
                if (ActionManager.isDownHeld()
                        && detailText.contentHeight() > bottomY - smallFont.getHeight() * 3 - 15) {
                    detailText.scrollY += 40;
                    // Clamp example: with contentHeight 400, bottomY 300 and a font height of 15,
                    // the visible span is 300 - (5 + 45 + 5 + 15) = 230, so scrollY stops at (400
                    // - 230) * 10 = 1700.
                    if (detailText.scrollY > detailText.contentHeight() * 10
                            - (bottomY - (5 + smallFont.getHeight() * 3 + 5 + 15)) * 10) {
                        detailText.scrollY = detailText.contentHeight() * 10
                                - (bottomY - (5 + smallFont.getHeight() * 3 + 5 + 15)) * 10;
                    }
                } else if (ActionManager.isUpHeld()) {
                    detailText.scrollY -= 40;
                    if (detailText.scrollY < 0) {
                        detailText.scrollY = 0;
                    }
                } else if (ActionManager.isSelectPressed() || ActionManager.isBackPressed()) {
                    setState(nextState);
                } else if (ActionManager.isHotkeyPressed()) {
                }
                break;
            case 11:
                musicMenu.handleKeys();
                if (ActionManager.isSelectPressed()) {
                    // Both choices play track 1; only the confirmed flag differs between them.
                    if (musicMenu.selected == 0) {
                        confirmed = true;
                        playMusic(1);
                    } else {
                        confirmed = false;
                        playMusic(1);
                    }
                    setState(nextState);
                } else if (ActionManager.isBackPressed()) {
                    setState(nextState);
                }
                break;
            case 14:
            case 13:
                // 0 ---->商品菜单
                if (quantityMode == 0) {
                    itemMenu.handleKeys();
                    // Select is ignored on an empty list, so itemIds is never indexed out of
                    // range.
                    if (ActionManager.isSelectPressed() && itemMenu.itemCount > 0) {
                        if (itemTier == 0) {
                            actionMenu.selected = 0;
                            quantityMode = 1;
                        } else {
                            quantity = 0;
                            blinkTick = 0;
                            quantityMode = 2;
                        }
                    } else if (ActionManager.isBackPressed()) {
                        setState((byte) 12);

                    }
                    // 1 ----->子菜单
                } else if (quantityMode == 1) {
                    actionMenu.handleKeys();
                    if (ActionManager.isSelectPressed()) {
                        switch (actionMenu.selected) {
                            case 0:
                                quantity = 0;
                                blinkTick = 0;
                                quantityMode = 2;
                                break;
                            case 1:
                                value = itemIds[itemMenu.selected];
                                showDetail(itemTemplates[value].name, EquipData.kindValues[itemTemplates[value].kind],
                                        EquipData.gradeNames[itemTemplates[value].grade],
                                        getEquipDescription(value));
                                break;
                            case 2:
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
                        if (ActionManager.isLeftPressed()) {
                            quantity--;
                            if (quantity < 0) {
                                quantity = 0;
                            }
                        } else if (ActionManager.isRightPressed()) {
                            quantity++;
                            // Buying is capped so that quantity * price never exceeds money.
                            // Example: price 30 with money 100 allows at most 3. The press that
                            // would reach 4 is undone.
                            if (quantity * itemPrices[itemMenu.selected] > inventory.money) {
                                quantity--;
                            }
                        } else if (ActionManager.isSelectPressed()) {
                            if (itemTier == 0) {
                                grantEquipment(itemIds[itemMenu.selected], quantity);
                            } else {
                                grantItem(itemIds[itemMenu.selected], quantity);
                            }
                            // Money is deducted after granting, using the same capped quantity. A
                            // quantity of 0 grants nothing and costs nothing.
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
                            quantity++;
                            if (itemTier == 0) {
                                // Selling is capped at the count owned for that id, with separate
                                // counts for equipment (tier 0) and items.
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
                                // Equipment priced 0 cannot be sold. The return leaves
                                // quantityMode at 2, so the player stays in the picker.
                                if (itemPrices[itemMenu.selected] == 0) {
                                    showMessage("\u8be5\u7269\u54c1\u4e0d\u80fd\u51fa\u552e", 0, true);
                                    return;
                                }
                                inventory.removeEquipment(itemIds[itemMenu.selected], quantity);
                                inventory.money += itemPrices[itemMenu.selected] * quantity;
                            } else {
                                inventory.removeItem(itemIds[itemMenu.selected], quantity);
                                inventory.money += itemPrices[itemMenu.selected] * quantity;
                            }
                            quantityMode = 0;
                            // After a sale the id list is rebuilt from the inventory, because
                            // sold-out entries are gone. If nothing is left, the shop returns to
                            // state 12.
                            int[] ids = null;
                            if (itemTier == 0) {
                                ids = new int[inventory.equipment.size()];
                                for (int idx = 0; idx < ids.length; idx++) {
                                    ids[idx] = ((InventoryEntry) inventory.equipment.elementAt(idx)).id;
                                }
                            } else {
                                ids = new int[inventory.items.size()];
                                for (int idx = 0; idx < ids.length; idx++) {
                                    ids[idx] = ((InventoryEntry) inventory.items.elementAt(idx)).id;
                                }
                            }
                            openSellMenu(itemTier, ids);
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
                    choiceIndex = 1;
                } else if (ActionManager.isDownPressed()) {
                    choiceIndex = 2;
                }
                if (ActionManager.isBackPressed()) {
                    setState(nextState);
                }
                break;
            case 23:
                if (ActionManager.isLeftSoftKeyPressed()) {
                    resetGame();
                } else if (ActionManager.isRightSoftKeyPressed()) {
                    setState((byte) 9);
                }
                break;
            case 21:

                if (ActionManager.isLeftSoftKeyPressed()) {
                    setState((byte) 2);
                } else if (ActionManager.isRightSoftKeyPressed()) {
                    setState((byte) 22);
                }
                break;
            case 22:

                if (ActionManager.isLeftSoftKeyPressed()) {
                    // 游戏邀请
                    try {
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
                detailDialog.handleKeys();
                if (ActionManager.isSelectPressed()) {
                    // kk keeps the offer chosen here. States 26 and 28 read it after this menu has
                    // closed.
                    kk = detailDialog.selected;

                    switch (detailDialog.selected) {

                        case 0:
                                // Offers 0 and 1 can only be bought once. If already bought, a
                                // message is shown instead of the confirm screen.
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
                                setState((byte) 26);
                            break;
                    }
                } else if (ActionManager.isBackPressed()) {
                    setState((byte) 5);
                }
                break;
            case 26:
                if (ActionManager.isUpPressed()) {
                    choiceIndex = 1;
                } else if (ActionManager.isDownPressed()) {
                    choiceIndex = 2;
                } else if (ActionManager.isBackPressed()) {
                    // Backing out of a confirm screen depends on the offer. kk 6 returns to the
                    // battle and deactivates it, kk 7 resets the game, and the rest return to the
                    // offer list.
                    if (kk == 6) {
                        setState((byte) 15);
                        battle.setActive(false);
                    } else if (kk == 7) {
                        resetGame();
                    } else {
                        setState((byte) 25);
                    }
                }

                else if (ActionManager.isConfirmPressed()) {
                    String key = "SMS_CODE_1";
                    String number = "10650000000001";
                    if (kk == 7) {
                        key = "SMS_CODE_2";
                        number = "10650000000001";
                    }
                    // Only a successful send sets a flag and moves on to state 27. A failed send
                    // shows a message and stays in this state.
                    if (Verifier.send(number, "", key)) {
                        if (kk == 7) {
                            canSkipLast = true;
                        } else {
                            canSkip = true;
                        }
                        // 保存付费状态
                        try {
                            // The purchase record is three booleans in a fixed order: lockInput,
                            // canSkip, canSkipLast. Whatever reads "XXJ01SMSJuqing" must read them
                            // in the same order. Record 1 is overwritten when the store already
                            // has a record; otherwise it is added. Failures are only printed, and
                            // the in-memory flags stay set.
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
                        // counter starts from 0 for state 27.
                        counter = 0;
                        setState((byte) 27);
                    } else {
                        showMessage("发送失败", 0, true);
                    }
                }
                break;
            case 28:
                if (ActionManager.isUpPressed()) {
                    choiceIndex = 1;
                } else if (ActionManager.isDownPressed()) {
                    choiceIndex = 2;
                } else if (ActionManager.isBackPressed()) {
                    if (kk == 6) {
                        setState((byte) 15);
                        battle.setActive(false);
                    } else if (kk == 7) {
                        resetGame();
                    } else {
                        setState((byte) 25);
                    }
                }

                else if (ActionManager.isConfirmPressed()) {
                    String key = "SMS_CODE_1";
                    String number = "10650000000002";
                    if (kk == 7) {
                        key = "SMS_CODE_2";
                        number = "10650000000002";
                    }
                    if (Verifier.send(number, "", key)) {
                        if (kk == 7) {
                            lockInput = true;
                        }
                        // Success here clears both skip flags before they are persisted. kk 7 also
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

                        // The reward depends on the offer index stored in kk.
                        switch (kk) {
                            case 0:
                                    doubleDropBought = true;
                                    showMessage("已经开启双倍金钱掉落，请及时存档。", 0, true);
                                break;
                            case 1:

                                    doubleExpBought = true;
                                    showMessage("已经开启双倍经验获得，请及时存档。", 0, true);
                                break;
                            case 2:
                                // Offer 2 adds a fixed 4000 to money.
                                inventory.money += 4000;
                                showMessage("得到金钱：4000请及时存档。", 0, true);
                                break;
                            case 3:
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
                            // Offer 6 restores the battle and returns to it directly, skipping the
                            // shared exit below.
                            case 6:
                                battle.restore();
                                setState((byte) 15);
                                return;
                            case 7:
                                    // Offer 7 writes the record again with lockInput set, then
                                    // returns to state 5 without the blank message.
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
                        // Every other offer ends back in state 5 with a single-space message
                        // shown.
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

}
