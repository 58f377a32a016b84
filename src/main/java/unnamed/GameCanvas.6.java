package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {
    static int frameInterval = 50;
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, 
            Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static MonsterData[] actorTemplates;
    public static EquipData[] itemTemplates;
    public static ItemInfo[] equipTemplates;
    public static byte state = -1;
    /**
     * Despite its name, this holds the state that was current before the last change, not an
     * upcoming one.
     */
    public static byte nextState = -1;
    public static byte pendingState = 0;
    public static byte lastState = 0;
    Image background;
    Image bgImage;
    static int choiceIndex = 0;
    int pendingCount;
    int animTick = 0;
    Image coverImage;
    Image cloudImage;
    Image progressSprite;
    Image cloudImage2;
    Image background2;
    int menuCursor = 0;
    public static Image borderTile;
    public static Image cornerImage;
    public static Image buttonImage;
    public static Image backgroundImage;
    public static Image cursorImage;
    public static Image buttonImage2;
    public static Image bgImage2;
    public static Image buttonIcon;
    public static Image frameImage;
    AnimatedSprite loadingBar;
    DialogBox dialog2;
    static Vector sprites = new Vector();
    static int cameraX = 0;
    static int cameraY = 0;
    HudOverlay board;
    Actor player;
    AnimatedSprite footerHint;
    int listIndex2 = 0;
    DialogBox messageBox;
    String leaderName;
    AnimatedSprite animation;
    boolean hideBar = false;
    final int limit;
    DialogBox infoPanel;
    Image splashImage;
    int skipX;
    int skipY;
    DialogBox font;
    int selectedRow;
    int popupX;
    int popupY;
    int lastTick;
    int menuIndex;
    boolean inSubMenu;
    int currentPage;
    int heroId;
    Image attrIcons;
    Image barIcons;
    Image barBg;
    int panelX;
    int panelY;
    int panelHeight;
    String[] tabLabels;
    String[] menuItems2;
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
    int detailWidth;
    int bottomY;
    int detailX;
    int detailY;
    DialogBox detailText;
    String detailName;
    String detailDesc;
    int detailColor;
    int lastIndex;
    Dialog backMenu;
    Dialog emptyMenu;
    DialogBox buyLabel;
    DialogBox questBar;
    int bagState;
    Dialog itemMenu;
    Dialog actionMenu;
    int boxWidth;
    int itemTier;
    int[] itemIds;
    int[] itemPrices;
    String[] itemNames;
    DialogBox priceScroller;
    BattleView battleView;
    int curStage;
    static DialogBox paymentScroller;
    boolean canSkip;
    boolean canSkipLast;
    
    void initScreen() {
        currentPage = 0;
        heroId = 0;
        inSubMenu = false;
        
        
        bgImage2 = GameUtil.loadImage("gamemenu_top", 1, null);
        buttonIcon = GameUtil.loadImage("gamemenu_word", 1, null);

        headImages = new Image[3];
        for(int i = 0; i < headImages.length; i++) {
            headImages[i] = GameUtil.loadImage("head0" + (i + 1), 1, null);
        }
        arrowImage = GameUtil.loadImage("ui01", 1, null);
        attrIcons = GameUtil.loadImage("number00", 1, null);
        barIcons = GameUtil.loadImage("number01", 1, null);
        barBg = GameUtil.loadImage("tiaotiao", 1, null);

        infoMenu = new Dialog();
        infoMenu.drawBackground = false;
        infoMenu.showScrollbar = false;
        
        hintLabel = new DialogBox();
        hintLabel.setColorsAndSize(0, 0x624003, 0x03141F, 130, 15);
        hintLabel.setText("点击确定键查看技能详细信息。", 0);
        popupMode = 0;
        
        chatBox = new Dialog();
        chatBox.showCursor = true;
        chatBox.showScrollbar = false;
        chatBox.drawBackground = false;
        
        actionList = new Dialog();
        actionList.drawBackground = false;
        actionList.showScrollbar = false;
        
        equipList = new Dialog();
        equipList.drawBackground = true;
        equipList.showScrollbar = true;
        
        detailMenu = new Dialog();
        String[] labels = { "装备", "详细信息", "返回" };
        detailMenu.setItems(labels, labels.length, 120, false);
        
        backMenu = new Dialog();
        backMenu.drawBackground = false;
        backMenu.showCursor = true;
        backMenu.showScrollbar = false;
        lastIndex = 0;
        
        buyLabel = new DialogBox();
        bagState = 0;
        
        emptyMenu = new Dialog();
        
        questList = new Dialog();
        questList.drawBackground = false;
        questList.showScrollbar = false;
        questBar = new DialogBox();
      
        buyMenu = new Dialog();
        buyMenu.setItems(menuItems2, 4, 110, false);
        buyMenu.drawBackground = false;
        buyMenu.showScrollbar = false;
        buyMenu.rowGap = 6;
        // The menu screen always opens in state 9.
        setState((byte)9);
    }
    
    void releaseScreen() {
        bgImage2 = null;
        buttonIcon = null;
        headImages = null;
        arrowImage = null;
        attrIcons = null;
        barIcons = null;
        barBg = null;
        
        infoMenu = null;
        hintLabel = null;
        
        chatBox = null;
        
        actionList = null;
        equipList = null;
        detailMenu = null;
        
        backMenu = null;
        
       buyLabel = null;
       
        emptyMenu = null;
       
        questBar = null;
        
       buyMenu = null;
       
        questList = null;
        
        battleView.release();
        // Leaving the menu screen always goes to state 5.
        setState((byte)5);
    }
    
    /**
     * Opens the detail view (state 10). The text area height leaves room for the title, name and
     * description lines plus margins. With bottomY 200 and a 14-pixel font, that is 200 - 5 - 42 -
     * 5 - 5 = 143.
     */
    void showDetail(String name, int color, String desc, String text) {
        detailName = name;
        detailColor = color;
        detailDesc = desc;
        detailText.setColorsAndHeight(0, 0xffffff, 0x03141F, bottomY - 5 - smallFont.getHeight() * 3 - 5 - 5);
        // Width excludes the 12-pixel column on the right used by the scroll arrows in
        // paintDetail.
        detailText.wrapText(text, detailWidth - 12);
        // Scroll position resets so each new detail starts at its first line.
        detailText.offsetY = 0;
        detailText.firstLine = 0;
        setState((byte)10);
    }
    
    /**
     * Opens the buy list (state 13). ids must be non-empty, since the first entry's description is
     * shown at once. Tier 0 reads itemTemplates and any other tier reads equipTemplates.
     */
    void openTradeMenu(int tier, int[] ids) {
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
        if(itemNames != null) {
            itemNames = null;
        }
        if(priceScroller != null) {
            priceScroller = null;
        }
        if(actionMenu != null) {
            actionMenu = null;
        }
        priceScroller = new DialogBox();
        itemPrices = new int[ids.length];
        itemNames = new String[ids.length];
        if(itemTier == 0) {
            for (int i = 0; i < ids.length; i++) {
                labels[i] = itemTemplates[ids[i]].name;
                itemPrices[i] = itemTemplates[ids[i]].price;
                // itemNames holds each price as text for display. itemPrices holds the number.
                itemNames[i] = itemTemplates[ids[i]].price + "";
            }
            priceScroller.setColors(0, 0xffffff, 0x03141F);
            priceScroller.wrapText(itemTemplates[itemIds[0]].description, boxWidth);
            // Descriptions of 40 pixels or taller are clamped to 40 pixels. Shorter ones keep
            // their wrapped height.
            if (priceScroller.getTextHeight() >= 40) {
                priceScroller.setColorsAndHeight(0, 0xffffff, 0x03141F, 40);
            }
        } else {
            for (int i = 0; i < ids.length; i++) {
                labels[i] = equipTemplates[ids[i]].name;
                itemPrices[i] = equipTemplates[ids[i]].price;
                itemNames[i] = equipTemplates[ids[i]].price + "";
            }
            priceScroller.setColors(0, 0xffffff, 0x03141F);
            priceScroller.wrapText(equipTemplates[itemIds[0]].description, boxWidth);
            if (priceScroller.getTextHeight() >= 40) {
                priceScroller.setColorsAndHeight(0, 0xffffff, 0x03141F, 40);
            }
        }
        // The list shows 4 rows at a time.
        itemMenu.setItems(labels, 4, boxWidth, false);
        actionMenu = new Dialog();
        String[] actions = { "购买", "详细信息", "返回" };
        actionMenu.setItems(actions, actions.length, 128, false);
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
        if(itemNames != null) {
            itemNames = null;
        }
        if(priceScroller != null) {
            priceScroller = null;
        }
        if(actionMenu != null) {
            actionMenu = null;
        }
        priceScroller = new DialogBox();
        itemPrices = new int[ids.length];
        itemNames = new String[ids.length];
        // An empty list still opens, with no description wrapped, because the first entry is read
        // only when one exists.
        if(ids.length != 0) {
            if(itemTier == 0) {
                for (int i = 0; i < ids.length; i++) {
                    labels[i] = itemTemplates[ids[i]].name;
                    // Integer division rounds down. Price 99 sells for 19, and any price below 5
                    // sells for 0.
                    itemPrices[i] = itemTemplates[ids[i]].price * 20 / 100;
                    itemNames[i] = itemTemplates[ids[i]].price * 20 / 100 + "";
                }
                priceScroller.setColors(0, 0xffffff, 0x03141F);
                priceScroller.wrapText(itemTemplates[itemIds[0]].description, boxWidth);
                if (priceScroller.getTextHeight() >= 40) {
                    priceScroller.setColorsAndHeight(0, 0xffffff, 0x03141F, 40);
                }
            } else {
                for (int i = 0; i < ids.length; i++) {
                    labels[i] = equipTemplates[ids[i]].name;
                    itemPrices[i] = equipTemplates[ids[i]].price * 20 / 100;
                    itemNames[i] = equipTemplates[ids[i]].price * 20
                            / 100 + "";
                }
                priceScroller.setColors(0, 0xffffff, 0x03141F);
                priceScroller.wrapText(equipTemplates[itemIds[0]].description, boxWidth);
                if (priceScroller.getTextHeight() >= 40) {
                    priceScroller.setColorsAndHeight(0, 0xffffff, 0x03141F, 40);
                }
            }
        }
        itemMenu.setItems(labels, 4, boxWidth, false);
        actionMenu = new Dialog();
        String[] actions = { "出售", "详细信息", "返回" };
        actionMenu.setItems(actions, actions.length, 128, false);
        setState((byte)14);
    }
    
    /**
     * Fields are cleared before the image cache, so no screen field still refers to a cached image
     * when the cache is emptied. releaseScreen needs battleView set.
     */
    void resetGame() {
        board = null;
        resetSprites();
        player.reset();
        releaseScreen();
        GameUtil.imageCache.clear();
        enterStart();
    }
    
    /**
     * Switches state and loads or frees per-state resources. Assets for states 4, 21 and 22 are
     * created on entry and dropped once the state that was left is one of them. Only the state
     * field changes when the same state is set again, but the release checks still run against the
     * recorded previous state.
     */
    void setState(byte state_) {
        // Previous state is recorded only on a real change, so setting the same state twice keeps
        // the older predecessor.
        if(state != state_) {
            nextState = state;
        }
        state = state_;
        if (state_ == 4) {
            if(frameImage == null) {
                frameImage = GameUtil.loadImage("loading_1", 1, null);
            }
            if(loadingBar == null) {
                loadingBar = new Actor(actorTemplates[35]);
                loadingBar.setAction(1);
            }
            if(dialog2 == null) {
                dialog2 = new DialogBox();
            }
            dialog2.setColors(2, 0xFEFFD3, 0x8A6109);
            dialog2.lines = dialog2.wrapText(tipTexts[GameUtil.randomInt(0, tipTexts.length)], 180);
        }
        if(nextState == 4) {
            frameImage = null;
            loadingBar = null;
        }
        // Leaving 20 or 24 records pendingState or lastState as the predecessor instead, so going
        // back skips those states.
        if(nextState == 20) {
            nextState = pendingState;
        }
        if (state_ == 21 && background == null) {
            background = GameUtil.loadImageFile("/logo/exit1.png");
        }
        if (nextState == 21) {
            background = null;
        }
        if (state_ == 22 && bgImage == null) {
            bgImage = GameUtil.loadImageFile("/logo/exit2.png");
        }
        if (nextState == 22) {
            bgImage = null;
        }
        if(nextState == 24) {
            nextState = lastState;
        }
        // Stage 7 is gated by canSkipLast and every other stage by canSkip. When the flag is set,
        // the screen goes straight to 28. The recursive call runs after state is already 26, so 26
        // becomes the recorded predecessor, not the state that came before it.
        if (state_ == 26) {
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
            // curStage indexes purchaseMessages here and cancelMessages below. Height is the
            // 320-pixel screen minus two text lines and 10 pixels. A 14-pixel font gives 320 - 28
            // - 10 = 282.
            paymentScroller.setColorsAndHeight(0, 0x9F5D07, 0x9F5D07, 320 - smallFont.getHeight() * 2 - 10);
            paymentScroller.lines = paymentScroller.wrapText(purchaseMessages[curStage], 225);
            paymentScroller.firstLine = 0;
        }
        if(state_ == 28) {
            paymentScroller.setColorsAndHeight(0, 0x9F5D07, 0x9F5D07, 320 - smallFont.getHeight() * 2 - 10);
            paymentScroller.lines = paymentScroller.wrapText(cancelMessages[curStage], 225);
            paymentScroller.firstLine = 0;
        }
    }
    
    // Sorts sprites by depth and draws them back to front.
    void paintSprites(Graphics g) {
        int[] keys = new int[sprites.size()];
        int[] order = new int[sprites.size()];
        for(int i = 0; i < keys.length; i++) {
            keys[i] = ((Actor)sprites.elementAt(i)).worldY + ((Actor)sprites.elementAt(i)).frameData.depthOffset;
            if(((Actor)sprites.elementAt(i)).kind == 3 || ((Actor)sprites.elementAt(i)).kind == 6) {
                keys[i] = -1987;
            }
            if(((Actor)sprites.elementAt(i)).kind == 5) {
                keys[i] = 1000000;
            }
            order[i] = i;
        }
        // Selection sort over parallel key and index arrays. Swaps can reorder sprites with equal
        // keys between frames.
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
            
            // Direction 0 or 2 draws topSprite one frame height above the actor before the actor
            // itself. Direction 4 draws only bottomSprite and skips the actor. Directions 1 and 3
            // draw the actor alone.
            if(actor.kind == 2) {
                switch(actor.direction) {
                    case 0:
                    case 2:
                        actor.topSprite.drawAt(g, actor.worldX - cameraX, actor.worldY - cameraY - actor.getFrame().height, false);
                        break;
                    case 1:
                    case 3:
                        break;
                    case 4:
                        actor.bottomSprite.drawAt(g, actor.worldX - cameraX, actor.worldY - cameraY, false);
                        continue;
                }
            }
            actor.drawAt(g, actor.worldX - cameraX, actor.worldY - cameraY, false);
            AnimatedSprite spri = null;
        }
    }
    
    void paintPopup(Graphics g, int x, int y, int height) {
        if(leaderName != null) {
            // Without hideBar the name box sits at the right edge and the portrait at the left.
            // With hideBar the name moves to the left and the portrait is drawn mirrored at the
            // right.
            if(!hideBar) {
                GameUtil.drawFrameBox(g, buttonImage2, 5, 5, 0xFFFFE4, x + 240 - (smallFont.stringWidth(leaderName) + 10) - 5 - 5, y - 30 + 4, smallFont.stringWidth(leaderName) + 10, 30);
                g.setClip(x + 240 - (smallFont.stringWidth(leaderName) + 10) - 5 - 5, y - 30 + 4, smallFont.stringWidth(leaderName) + 10, 30);
                GameUtil.drawOutlinedString(g, leaderName, x + 240 - (smallFont.stringWidth(leaderName) + 10) - 5 + 5 - 5, y - smallFont.getHeight() - 5 + 4, 0x472C23, 0xD69351);
            } else {
                GameUtil.drawFrameBox(g, buttonImage2, 5, 5, 0xFFFFE4, x + 5 + 5, y - 30 + 4, smallFont.stringWidth(leaderName) + 10, 30);
                g.setClip(x + 5 + 5, y - 30 + 4, smallFont.stringWidth(leaderName) + 10, 30);
                GameUtil.drawOutlinedString(g, leaderName, x + 5 + 5 + 5, y - smallFont.getHeight() - 5 + 4, 0x472C23, 0xD69351);
            }
        }

        if(animation.frameData != null) {
            if(!hideBar) {
                animation.x = x + animation.getFrame().width / 2;
                animation.y = y;
                animation.draw(g, false);
                animation.update();
            } else {
                animation.x = x + 240 - animation.getFrame().width / 2;
                animation.y = y;
                animation.draw(g, true);
                animation.update();
            }
        }
        
        // Clip keeps the 240-pixel-wide box and its corners from drawing outside the popup.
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
        messageBox.paintLines(g, textX, textY, listIndex2, 2); 
        if (messageBox.currentLine == listIndex2 + 2
                || messageBox.currentLine > messageBox.lines.length - 1) {
            messageBox.charIndex = 0;
            messageBox.currentLine = listIndex2 + 2;
        }
        
        footerHint.x = x + 240 - 20;
        footerHint.y = y + height + 3;
        footerHint.draw(g, false);
        footerHint.update();
    }
    
    void paintSkip(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        
        if(splashImage != null) {
            GameUtil.drawImage(g, splashImage, (240 - splashImage.getWidth()) / 2, 10, 0);
        }
        
        // Panel sits at skipX, skipY over a black full-screen background.
        infoPanel.paint(g, skipX, skipY);
        
        // Clip is reset to the full screen before drawing the skip label in the bottom-right
        // corner. Otherwise any clip left by the panel could cut it off.
        g.setClip(0, 0, 240, 320);
        g.setColor(0xffffff);
        g.drawString("跳过", 240 - smallFont.stringWidth("跳过"), 320 - smallFont.getHeight(), 0);
    }
    
    void paintInfoPopup(Graphics g) {

        // lastTick and menuIndex serve as the popup's content width and height. The frame adds 10
        // pixels on every side.
        GameUtil.drawFrameBox(g, buttonImage2, 5, 5, 0xFFFFE4, 
                popupX - 10, popupY - 10, lastTick + 20, menuIndex + 20);
        font.paint(g, popupX, popupY);
       
        // The hint arrow is shown only while row 0 is selected.
        if(selectedRow == 0) {
            footerHint.x = 122;
            footerHint.y = popupY + menuIndex + 15;
            footerHint.draw(g, false);
            footerHint.update();
        }
        
    }
    
    void paintTitle(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        
        g.drawImage(coverImage, 120 - coverImage.getWidth() / 2, 0, 0);
        
        // The cloud strip starts one tile left of the screen and uses enough tiles to cover 240
        // pixels plus one. Shifting it by animTick up to a full tile width then never leaves a
        // gap. With 60-pixel tiles, 6 tiles start at x = -60 + animTick.
        for(int i = 0; i < 240 / cloudImage2.getWidth() + 2; i++) {
            GameUtil.drawImage(g, cloudImage2, i * cloudImage2.getWidth() + (-cloudImage2.getWidth() + animTick), 256, 0);
        }
        
        GameUtil.drawImage(g, background2, 0, 300, 0);
    
        // animTick % 5 moves the two small images 0 to 4 pixels in opposite directions.
        GameUtil.drawImage(g, cloudImage, 70 + animTick % 5, 302, 2);
        GameUtil.drawImage(g, cloudImage, 160 - animTick % 5, 302, 0);
        
        // progressSprite holds one 15-pixel row per menuCursor value, drawn centred.
        GameUtil.drawRegion(g, progressSprite, 0, menuCursor * 15, 62, 15, 0, 240 / 2 - 62 / 2, 302);
        
        animTick++;
        // Wrapping at one tile width makes the scrolling strip repeat seamlessly.
        if(animTick > cloudImage2.getWidth()) {
            animTick = 0;
        }
    }
    
    void paintDetail(Graphics g) {
        g.setClip(detailX, detailY, detailWidth, bottomY);
        g.setColor(0x5A4542);
        GameUtil.drawPanel(g, detailX, detailY, detailWidth, bottomY, 0x5A4542, 0xffffff, true);
        g.setColor(0xFFFFFF);
        g.drawString("详细信息", detailX + (detailWidth - smallFont.stringWidth("详细信息")) / 2, detailY + 5, 0);
        g.setColor(detailColor);
        g.drawString(detailName, detailX + 5, detailY + 5 + smallFont.getHeight(), 0);
        g.setColor(0xffffff);
        g.drawString(detailDesc, detailX + 5, detailY + 5 + smallFont.getHeight() * 2, 0);
        
        // Scroll arrows
        g.setColor(0xFFBB18);
        g.fillTriangle(detailX + detailWidth - 12 + 4, detailY + 5 + 2, detailX + detailWidth - 12 - 1, detailY + 5 + 10, detailX + detailWidth - 12 + 9, detailY + 5 + 10);
        g.fillTriangle(detailX + detailWidth - 12 - 1, detailY + bottomY - 5 - 10, detailX + detailWidth - 12 + 9, detailY + bottomY - 5 - 10, detailX + detailWidth - 12 + 4, detailY + bottomY - 5 - 4);
        detailText.paint(g, detailX + 5, detailY + 5 + smallFont.getHeight() * 3 + 5);
        
        footerHint.x = detailX + detailWidth / 2;
        footerHint.y = detailY + bottomY + 3;
        footerHint.draw(g, false);
        footerHint.update();
    }
    
    void paintMenuPage(Graphics g) {
        drawFrame(g);
        // Pages outside 0 to 5 draw only the frame.
        switch (currentPage) {
            case 0:
                drawStatusPanel(g);
                break;
            case 1:
                drawPopups(g);
                break;
            case 2:
                drawSkillPanel(g);
                break;
            case 3:
                drawItemMenu(g);
                break;
            case 4:
                drawSkillList(g);
                break;
            case 5:
                drawHelp(g);
                break;
        }
    }
    
    void drawFrame(Graphics g) {
        // Shares animTick with the title screen but wraps at 50.
        animTick++;
        if(animTick > 50) {
            animTick = 0;
        }  
        
        g.setClip(panelX + 10, panelY + 25, 155, 160);
        g.setColor(0xFFFFE4);
        g.fillRect(panelX + 10, panelY + 25, 155, 160);
        for(int i = 0; i < 20; i++) {
            GameUtil.drawRegion(g, cursorImage, 0, 0, cursorImage.getWidth(), cursorImage.getHeight(), 0, panelX + 13 - 10, panelY + 22 + i * cursorImage.getHeight());
            GameUtil.drawRegion(g, cursorImage, 0, 0, cursorImage.getWidth(), cursorImage.getHeight(), 2, panelX + 149 + 10, panelY + 22 + i * cursorImage.getHeight());
        } 
        
        GameUtil.drawRegion(g, buttonImage, 0, 0, 98, 27, 0, panelX - 10, panelY);
        GameUtil.drawRegion(g, buttonImage, 0, 0, 98, 27, 2, panelX + 88, panelY);
        GameUtil.drawRegion(g, buttonImage, 0, 0, 98, 27, 3, panelX + 88, panelY + panelHeight - 27);
        GameUtil.drawRegion(g, buttonImage, 0, 0, 98, 27, 1, panelX - 10, panelY + panelHeight - 27);
        // Page tabs: the active one is raised while a sub-menu is open
        for(int i = 0; i < tabLabels.length; i++) {
            // bgImage2 holds one 17-pixel column per tab, active art in row 0 and inactive in row
            // 17. The active tab is lifted 3 pixels while a sub-menu is open.
            if(inSubMenu && currentPage == i) {
                GameUtil.drawRegion(g, bgImage2, 0 + 17 * i, 0, 17, 17, 0, panelX + 32 + i * 19, panelY + 163 - 3);
            } else if(!inSubMenu && currentPage == i) {
                GameUtil.drawRegion(g, bgImage2, 0 + 17 * i, 0, 17, 17, 0, panelX + 32 + i * 19, panelY + 163);
            } else {
                GameUtil.drawRegion(g, bgImage2, 0 + 17 * i, 17, 17, 17, 0, panelX + 32 + i * 19, panelY + 163);
            }
        }
        
        // buttonIcon holds one 15-pixel row per page title.
        GameUtil.drawRegion(g, buttonIcon, 0, currentPage * 15, 30, 15, 0, panelX + 73, panelY + 6);
    }

}
