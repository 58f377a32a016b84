package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that draws one screen per state value. Layout assumes a 240x320 screen
 * throughout.
 */
public class GameCanvas extends FullCanvas implements Runnable {
    static int frameInterval;
    static boolean isRunning;
    public static final Font smallFont;
    public static EquipData[] itemTemplates;
    public static ItemInfo[] equipTemplates;
    public static byte state;
    public static byte nextState;
    public static byte pendingState;
    public static byte lastState;
    int counter;
    Image background;
    Image bgImage;
    static DialogBox helpPanel;
    static DialogBox aboutScroller;
    static int choiceIndex;
    Image[] buttonImages;
    int pendingCount;
    int animTick;
    Dialog musicMenu;
    public static Image buttonImage;
    public static Image backgroundImage;
    public static Image bgImage2;
    public static Image buttonIcon;
    public static Image frameImage;
    static Vector sprites;
    static BattleState inventory;
    int menuWidth;
    Dialog chooseMenu;
    Dialog itemMenu;
    Dialog actionMenu;
    int boxWidth;
    int itemTier;
    int[] itemIds;
    int[] itemPrices;
    String[] itemNames;
    DialogBox priceScroller;
    int quantityMode;
    int quantity;
    int blinkTick;
    BattleView battleView;
    MessageBox battle;
    Dialog detailDialog;
    static DialogBox paymentScroller;
    static int mode;
    public static Dialog dialog3;
    
    
    // Draws the screen that belongs to the current state.
    protected void paint(final Graphics gr) {
		// Every centring calculation below measures text with smallFont, so the font must be set
		// before any string is placed.
		gr.setFont(GameCanvas.smallFont);
		switch (GameCanvas.state) {
		case 0: {
			gr.setClip(0, 0, 240, 320);
			gr.setColor(16777215);
			gr.fillRect(0, 0, 240, 320);
			// One image is shown per 20 counts, so pendingCount 45 shows image 2. pendingCount
			// must stay below 20 * buttonImages.length or the lookup goes out of bounds.
			gr.drawImage(this.buttonImages[this.pendingCount / 20], (240 - this.buttonImages[this.pendingCount / 20].getWidth()) / 2, (320 - this.buttonImages[this.pendingCount / 20].getHeight()) / 2, 0);
			break;
		}
		case 2: {
			this.paintTitle(gr);
			break;
		}
		case 3: {
			this.paintMainMenu(gr);
			break;
		}
		case 9: {
			this.drawScene(gr);
			this.paintMenuPage(gr);
			break;
		}
		case 11: {
			// States 11 and 17 are overlays that repaint the screen named by nextState (2 or 9)
			// underneath. Any other nextState leaves the area behind the dialog unpainted.
			if (GameCanvas.nextState == 2) {
				this.paintTitle(gr);
			}
			else if (GameCanvas.nextState == 9) {
				this.drawScene(gr);
				this.paintMenuPage(gr);
			}
			// The frame is placed from the menu's stored x and y, while the menu itself is drawn
			// centred. The two line up only when x and y hold that centred position.
			GameUtil.drawFramed(gr, GameCanvas.backgroundImage, 10, 10, 16777188, this.musicMenu.x - 10, this.musicMenu.y - 10, this.musicMenu.width + 20, this.musicMenu.height + 20);
			this.musicMenu.draw(gr, (240 - this.musicMenu.width) / 2, (320 - this.musicMenu.height) / 2);
			break;
		}
		case 17: {
			if (GameCanvas.nextState == 2) {
				this.paintTitle(gr);
			}
			else if (GameCanvas.nextState == 9) {
				this.drawScene(gr);
				this.paintMenuPage(gr);
			}
			GameUtil.drawFramed(gr, GameCanvas.backgroundImage, 10, 10, 16777188, GameCanvas.dialog3.x - 10, GameCanvas.dialog3.y - 10, GameCanvas.dialog3.width + 20, GameCanvas.dialog3.height + 20);
			GameCanvas.dialog3.draw(gr, (240 - GameCanvas.dialog3.width) / 2, (320 - GameCanvas.dialog3.height) / 2);
			break;
		}
		case 12: {
			this.drawScene(gr);
			// The clip is 2 px larger than the box (width + 12 against + 10) so the box's right
			// and bottom edges are not cut off.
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
			// Both labels are drawn only in mode 2. leftSoftKey swaps their corners, so the two
			// labels always land on opposite sides.
			if (GameCanvas.mode == 2) {
				if (ActionManager.leftSoftKey) {
					this.battleView.setColors(-1058740, -16777216);
					this.battleView.setText("\u83dc\u5355");
					this.battleView.drawCommand(gr, "\u83dc\u5355", 5, 320 - BattleView.barHeight - 2);
				}
				else {
					this.battleView.setColors(-1058740, -16777216);
					this.battleView.setText("\u83dc\u5355");
					this.battleView.drawCommand(gr, "\u83dc\u5355", 240 - this.battleView.labelWidth("\u83dc\u5355") - 5, 320 - BattleView.barHeight - 2);
				}
				if (!ActionManager.leftSoftKey) {
					this.battleView.setColors(-1058740, -16777216);
					this.battleView.setText("\u79d8\u7c4d");
					this.battleView.drawCommand(gr, "\u79d8\u7c4d", 5, 320 - BattleView.barHeight - 2);
					break;
				}
				this.battleView.setColors(-1058740, -16777216);
				this.battleView.setText("\u79d8\u7c4d");
				this.battleView.drawCommand(gr, "\u79d8\u7c4d", 240 - this.battleView.labelWidth("\u79d8\u7c4d") - 5, 320 - BattleView.barHeight - 2);
				break;
			}
			break;
		}
		case 6: {
			if (GameCanvas.nextState == 5) {
				// When returning to state 5, the actors are drawn in their facing before the
				// scene. When returning to 15, the battle view is the backdrop.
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
			else if (GameCanvas.nextState == 15) {
				this.battle.draw(gr);
			}
			this.paintPopup(gr, 0, 245, 70);
			break;
		}
		case 8: {
			if (GameCanvas.nextState == 5) {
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
			else if (GameCanvas.nextState == 15) {
				this.battle.draw(gr);
			}
			this.paintInfoPopup(gr);
			break;
		}
		case 7: {
			this.paintSkip(gr);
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
			// The only branch returns from paint early, so this case skips the clip and colour
			// reset at the end of the method and repeats that reset here instead.
			switch (MessageBox.type) {
				default: {
					gr.setClip(0, 0, 240, 320);
					gr.setColor(16776960);
					return;
				}
			}
		}
		case 13:
		case 14: {
			// The item menu is raised 50 px above centre to leave room for the 50 px price box
			// placed 15 px below it.
			gr.setClip((240 - this.itemMenu.width) / 2 - 5, (320 - this.itemMenu.height) / 2 - 5 - 50, this.itemMenu.width + 12, this.itemMenu.height + 12);
			GameUtil.drawBox(gr, (240 - this.itemMenu.width) / 2 - 5, (320 - this.itemMenu.height) / 2 - 5 - 50, this.itemMenu.width + 10, this.itemMenu.height + 10, 16506512, 1057327, false);
			this.itemMenu.drawItems(gr, (240 - this.itemMenu.width) / 2, (320 - this.itemMenu.height) / 2 - 50, 15, this.itemNames);
			final int n = (240 - this.boxWidth) / 2;
			gr.setClip(n - 1 - 5, this.itemMenu.y + this.itemMenu.height + 15 - 1, this.boxWidth + 2 + 10, 52);
			gr.setColor(5915970);
			gr.fillRect(n - 5, this.itemMenu.y + this.itemMenu.height + 15, this.boxWidth + 10, 50);
			gr.setColor(3611672);
			gr.drawRect(n - 5, this.itemMenu.y + this.itemMenu.height + 15, this.boxWidth + 10, 50);
			gr.setColor(0);
			gr.drawRect(n + 1 - 5, this.itemMenu.y + this.itemMenu.height + 15 + 1, this.boxWidth - 2 + 10, 48);
			// With an empty item list the price box is drawn empty, because itemIds[selectedIndex]
			// would be out of bounds.
			if (this.itemIds.length != 0) {
				// Tier 0 prices come from itemTemplates and any other tier from equipTemplates.
				// The scroller is rebuilt only when the selected price differs from the one it
				// already holds, so it is not reset every frame.
				if (this.itemTier == 0) {
					if (this.priceScroller.price != GameCanvas.itemTemplates[this.itemIds[this.itemMenu.selectedIndex]].price) {
						this.priceScroller.reset(0, 16777215, 201759);
						this.priceScroller.setTarget(GameCanvas.itemTemplates[this.itemIds[this.itemMenu.selectedIndex]].price, this.boxWidth);
						if (this.priceScroller.currentValue() >= 40) {
							this.priceScroller.animateTo(0, 16777215, 201759, 40);
						}
					}
				}
				else {
					if (this.priceScroller.price != GameCanvas.equipTemplates[this.itemIds[this.itemMenu.selectedIndex]].price) {
						this.priceScroller.reset(0, 16777215, 201759);
						this.priceScroller.setTarget(GameCanvas.equipTemplates[this.itemIds[this.itemMenu.selectedIndex]].price, this.boxWidth);
						if (this.priceScroller.currentValue() >= 40) {
							this.priceScroller.animateTo(0, 16777215, 201759, 40);
						}
					}
				}
				this.priceScroller.draw(gr, n + 5, this.itemMenu.y + this.itemMenu.height + 15 + 5);
			}
			// The gold box is anchored to the menu's bottom-right corner, 85 px wide and one font
			// height tall.
			gr.setClip(this.itemMenu.x + this.itemMenu.width - 85 - 1, this.itemMenu.y + this.itemMenu.height - 1, 87, GameCanvas.smallFont.getHeight() + 2);
			GameUtil.drawBox(gr, this.itemMenu.x + this.itemMenu.width - 85, this.itemMenu.y + this.itemMenu.height, 85, GameCanvas.smallFont.getHeight(), 2879159, 1057327, false);
			GameUtil.drawText(gr, "\u91d1\u94b1", this.itemMenu.x + this.itemMenu.width - 80, this.itemMenu.y + this.itemMenu.height + 1, 16776960, 0);
			GameUtil.drawText(gr, new StringBuffer().append(GameCanvas.inventory.gold).append("").toString(), this.itemMenu.x + this.itemMenu.width - 80 + GameCanvas.smallFont.stringWidth("\u91d1\u94b1") + 10, this.itemMenu.y + this.itemMenu.height + 1, 16776960, 0);
			// Mode 1 draws the action menu over the shop, mode 2 draws the quantity and total
			// popup, and any other value draws no popup.
			if (this.quantityMode == 1) {
				gr.setClip(0, 0, 240, 320);
				GameUtil.drawBox(gr, (240 - this.actionMenu.width) / 2 - 5, (320 - this.actionMenu.height) / 2 - 5, this.actionMenu.width + 10, this.actionMenu.height + 10, 16506512, 1057327, false);
				this.actionMenu.draw(gr, (240 - this.actionMenu.width) / 2, (320 - this.actionMenu.height) / 2);
				break;
			}
			if (this.quantityMode == 2) {
				gr.setClip(0, 0, 240, 320);
				// A box 128 wide at x = 56 is centred on the 240 px screen: (240 - 128) / 2 = 56.
				// Its height fits two text rows with 10 px spacing.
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
				// The total is quantity times itemPrices[selectedIndex], so itemPrices must run
				// parallel to the menu entries. For example, 3 at 150 each shows 450.
				GameUtil.drawText(gr, new StringBuffer().append(this.quantity * this.itemPrices[this.itemMenu.selectedIndex]).append("").toString(), 126, 106 + (GameCanvas.smallFont.getHeight() + 10), 16777215, 0);
				break;
			}
			break;
		}
		case 20: {
			gr.setClip(0, 0, 240, 320);
			gr.setColor(0);
			gr.fillRect(0, 0, 240, 320);
			GameUtil.drawText(gr, "\u6682\u505c\u4e2d", (240 - GameCanvas.smallFont.stringWidth("\u6682\u505c\u4e2d")) / 2, 160, 16777215, 0);
			if (ActionManager.rightSoftKey) {
				this.battleView.setColors(-6333177, -16777216);
				this.battleView.setLabel("\u8fd4\u56de");
				this.battleView.drawLabel(gr, "\u8fd4\u56de", 5, 320 - BattleView.barHeight - 2);
			}
			else {
				this.battleView.setColors(-6333177, -16777216);
				this.battleView.setLabel("\u8fd4\u56de");
				this.battleView.drawLabel(gr, "\u8fd4\u56de", 240 - this.battleView.labelWidth("\u8fd4\u56de") - 5, 320 - BattleView.barHeight - 2);
				break;
			}
			break;
		}
		case 18: {
			GameUtil.drawFramed(gr, GameCanvas.backgroundImage, 10, 10, 16777188, 0, 0, 240, 320);
			gr.setClip(0, 0, 240, 320);
			gr.setColor(10444039);
			gr.drawString("\u6e38\u620f\u5e2e\u52a9", (240 - GameCanvas.smallFont.stringWidth("\u6e38\u620f\u5e2e\u52a9")) / 2, 0 + 3, 0);
			// The text scrolls by scrollSpeed each frame. A choice of 1 moves it a further 40, but
			// only while scrollX is above 40. A choice of 2 moves it back 40 with no bound. The
			// shift is applied after drawing, so it shows on the next frame.
			GameCanvas.helpPanel.scrollX -= GameCanvas.helpPanel.scrollSpeed;
			GameCanvas.helpPanel.draw(gr, 10, GameCanvas.smallFont.getHeight());
			if (GameCanvas.choiceIndex == 1) {
				if (GameCanvas.helpPanel.scrollX > 40) {
					GameCanvas.helpPanel.scrollX -= 40;
				}
			}
			else if (GameCanvas.choiceIndex == 2) {
				GameCanvas.helpPanel.scrollX += 40;
			}
			gr.setClip(0, 0, 240, 320);
			gr.setClip(0, 0, 240, 320);
			gr.setColor(10444039);
			// One triangle points up near the top-right corner and the other points down near the
			// bottom-right corner.
			gr.fillTriangle(232, 17, 227, 25, 237, 25);
			gr.fillTriangle(227, 290, 237, 290, 232, 296);
			// rightSoftKey puts the label at the left corner; otherwise it goes at the right.
			if (ActionManager.rightSoftKey) {
				this.battleView.setColors(-6333177, -16777216);
				this.battleView.setLabel("\u8fd4\u56de");
				this.battleView.drawLabel(gr, "\u8fd4\u56de", 5, 320 - BattleView.barHeight - 2);
				break;
			}
			this.battleView.setColors(-6333177, -16777216);
			this.battleView.setLabel("\u8fd4\u56de");
			this.battleView.drawLabel(gr, "\u8fd4\u56de", 240 - this.battleView.labelWidth("\u8fd4\u56de") - 5, 320 - BattleView.barHeight - 5);
			break;
		}
		case 19: {
			GameUtil.drawFramed(gr, GameCanvas.backgroundImage, 10, 10, 16777188, 0, 0, 240, 320);
			gr.setClip(0, 0, 240, 320);
			gr.setColor(10444039);
			gr.drawString("\u5173\u4e8e\u6211\u4eec", (240 - GameCanvas.smallFont.stringWidth("\u5173\u4e8e\u6211\u4eec")) / 2, 0 + 3, 0);
			gr.setClip(0, 0, 240, 320);
			GameCanvas.aboutScroller.scrollX -= GameCanvas.aboutScroller.scrollSpeed;
			GameCanvas.aboutScroller.draw(gr, 10, GameCanvas.smallFont.getHeight());
			if (GameCanvas.choiceIndex == 1) {
				if (GameCanvas.aboutScroller.scrollX > 40) {
					GameCanvas.aboutScroller.scrollX -= 40;
				}
			}
			else if (GameCanvas.choiceIndex == 2) {
				GameCanvas.aboutScroller.scrollX += 40;
			}
			gr.setClip(0, 0, 240, 320);
			gr.setColor(10444039);
			gr.fillTriangle(232, 17, 227, 25, 237, 25);
			gr.fillTriangle(227, 290, 237, 290, 232, 296);
			if (ActionManager.rightSoftKey) {
				this.battleView.setColors(-6333177, -16777216);
				this.battleView.setLabel("\u8fd4\u56de");
				this.battleView.drawLabel(gr, "\u8fd4\u56de", 5, 320 - BattleView.barHeight - 2);
				break;
			}
			this.battleView.setColors(-6333177, -16777216);
			this.battleView.setLabel("\u8fd4\u56de");
			this.battleView.drawLabel(gr, "\u8fd4\u56de", 240 - this.battleView.labelWidth("\u8fd4\u56de") - 5, 320 - BattleView.barHeight - 2);
			break;
		}
		case 21: {
			gr.setClip(0, 0, 240, 320);
			gr.setColor(0);
			gr.fillRect(0, 0, 240, 320);
			GameUtil.drawImage(gr, this.background, 0, 0, 0);
			break;
		}
		case 22: {
			gr.setClip(0, 0, 240, 320);
			gr.setColor(0);
			gr.fillRect(0, 0, 240, 320);
			GameUtil.drawImage(gr, this.bgImage, 0, 0, 0);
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
			// This state sizes itself from the canvas rather than the fixed 240x320. Anchor 17 is
			// HCENTER | TOP, so the text is centred on the midpoint.
			gr.setClip(0, 0, this.getWidth(), this.getHeight());
			gr.setColor(0);
			gr.fillRect(0, 0, this.getWidth(), this.getHeight());
			gr.setColor(255, 255, 0);
			gr.drawString("\u4e0d\u80fd\u6a2a\u5c4f\u8fdb\u884c\u6e38\u620f", this.getWidth() >> 1, this.getHeight() >> 1, 17);
			break;
		}
		case 25: {
			this.drawScene(gr);
			gr.setClip(0, 0, 240, 320);
			GameUtil.drawFramed(gr, GameCanvas.backgroundImage, 10, 10, 16777188, this.detailDialog.x - 10, this.detailDialog.y - 10, this.detailDialog.width + 20, this.detailDialog.height + 20);
			this.detailDialog.draw(gr, (240 - this.detailDialog.width) / 2, (320 - this.detailDialog.height) / 2);
			if (ActionManager.rightSoftKey) {
				this.battleView.setColors(-6333177, -16777216);
				this.battleView.setLabel("\u8fd4\u56de");
				this.battleView.drawLabel(gr, "\u8fd4\u56de", 5, 320 - BattleView.barHeight - 2);
				break;
			}
			this.battleView.setColors(-6333177, -16777216);
			this.battleView.setLabel("\u8fd4\u56de");
			this.battleView.drawLabel(gr, "\u8fd4\u56de", 240 - this.battleView.labelWidth("\u8fd4\u56de") - 5, 320 - BattleView.barHeight - 2);
			break;
		}
		case 26: {
			GameUtil.drawFramed(gr, GameCanvas.backgroundImage, 10, 10, 16777188, 0, 0, 240, 320);
			gr.setClip(0, 0, 240, 320);
			gr.setColor(10444039);
			gr.drawString("\u8ba1\u8d39\u9875\u9762\u63d0\u793a", (240 - GameCanvas.smallFont.stringWidth("\u8ba1\u8d39\u9875\u9762\u63d0\u793a")) / 2, 0 + 3, 0);
			GameCanvas.paymentScroller.scrollX -= GameCanvas.paymentScroller.scrollSpeed;
			GameCanvas.paymentScroller.draw(gr, 0 + 10, GameCanvas.smallFont.getHeight() + 5);
			if (GameCanvas.choiceIndex == 1) {
				if (GameCanvas.paymentScroller.scrollX > 40) {
					GameCanvas.paymentScroller.scrollX -= 40;
				}
			}
			else if (GameCanvas.choiceIndex == 2) {
				GameCanvas.paymentScroller.scrollX += 40;
			}
			gr.setClip(0, 0, 240, 320);
			gr.setColor(10444039);
			gr.fillTriangle(232, 17, 227, 25, 237, 25);
			gr.fillTriangle(227, 290, 237, 290, 232, 296);
			gr.setClip(0, 0, 240, 320);
			if (ActionManager.rightSoftKey) {
				this.battleView.setColors(-6333177, -16777216);
				this.battleView.setLabel("\u8fd4\u56de");
				this.battleView.drawLabel(gr, "\u8fd4\u56de", 0 + 10, 320 - BattleView.barHeight - 2);
			}
			else {
				this.battleView.setColors(-6333177, -16777216);
				this.battleView.setLabel("\u8fd4\u56de");
				this.battleView.drawLabel(gr, "\u8fd4\u56de", 240 - this.battleView.labelWidth("\u8fd4\u56de") - 0 - 10, 320 - BattleView.barHeight - 5);
			}
			// The two labels always sit in opposite corners, and rightSoftKey swaps which one is
			// on the left.
			if (!ActionManager.rightSoftKey) {
				this.battleView.setColors(-6333177, -16777216);
				this.battleView.setLabel("\u786e\u5b9a");
				this.battleView.drawLabel(gr, "\u786e\u5b9a", 0 + 10, 320 - BattleView.barHeight - 2);
				break;
			}
			this.battleView.setColors(-6333177, -16777216);
			this.battleView.setLabel("\u786e\u5b9a");
			this.battleView.drawLabel(gr, "\u786e\u5b9a", 240 - this.battleView.labelWidth("\u786e\u5b9a") - 0 - 10, 320 - BattleView.barHeight - 5);
			break;
		}
		case 27: {
			gr.setColor(0);
			gr.fillRect(0, 0, 240, 320);
			gr.setColor(16777215);
			// Anchor 17 (HCENTER | TOP) at x = 120 centres each line on the 240 px width, 30 px
			// apart.
			gr.drawString("\u53d1\u9001\u4e2d...", 120, 0 + 30, 17);
			gr.drawString("\u8bf7\u52ff\u9000\u51fa\u6e38\u620f", 120, 30 + 30, 17);
			gr.drawString("\u5426\u5219\u5c06\u65e0\u6cd5", 120, 60 + 30, 17);
			gr.drawString("\u6b63\u5e38\u8fdb\u884c", 120, 90 + 30, 17);
			// Moves on to state 28 after 50 frames
			++this.counter;
			if (this.counter >= 50) {
				// The state changes in the middle of paint, so state 28 is first drawn on the next
				// repaint.
				this.setState((byte) 28);
				break;
			}
			break;
		}
		case 28: {
			GameUtil.drawFramed(gr, GameCanvas.backgroundImage, 10, 10, 16777188, 0, 0, 240, 320);
			gr.setClip(0, 0, 240, 320);
			gr.setColor(10444039);
			gr.drawString("\u8ba1\u8d39\u9875\u9762\u63d0\u793a", (240 - GameCanvas.smallFont.stringWidth("\u8ba1\u8d39\u9875\u9762\u63d0\u793a")) / 2, 0 + 3, 0);
			GameCanvas.paymentScroller.scrollX -= GameCanvas.paymentScroller.scrollSpeed;
			GameCanvas.paymentScroller.draw(gr, 0 + 10, GameCanvas.smallFont.getHeight() + 5);
			if (GameCanvas.choiceIndex == 1) {
				if (GameCanvas.paymentScroller.scrollX > 40) {
					GameCanvas.paymentScroller.scrollX -= 40;
				}
			}
			else if (GameCanvas.choiceIndex == 2) {
				GameCanvas.paymentScroller.scrollX += 40;
			}
			gr.setClip(0, 0, 240, 320);
			gr.setColor(10444039);
			gr.fillTriangle(232, 17, 227, 25, 237, 25);
			gr.fillTriangle(227, 290, 237, 290, 232, 296);
			gr.setClip(0, 0, 240, 320);
			if (ActionManager.rightSoftKey) {
				this.battleView.setColors(-6333177, -16777216);
				this.battleView.setLabel("\u8fd4\u56de");
				this.battleView.drawLabel(gr, "\u8fd4\u56de", 0 + 10, 320 - BattleView.barHeight - 2);
			}
			else {
				this.battleView.setColors(-6333177, -16777216);
				this.battleView.setLabel("\u8fd4\u56de");
				this.battleView.drawLabel(gr, "\u8fd4\u56de", 240 - this.battleView.labelWidth("\u8fd4\u56de") - 0 - 10, 320 - BattleView.barHeight - 5);
			}
			if (!ActionManager.rightSoftKey) {
				this.battleView.setColors(-6333177, -16777216);
				this.battleView.setLabel("\u786e\u5b9a");
				this.battleView.drawLabel(gr, "\u786e\u5b9a", 0 + 10, 320 - BattleView.barHeight - 2);
				break;
			}
			this.battleView.setColors(-6333177, -16777216);
			this.battleView.setLabel("\u786e\u5b9a");
			this.battleView.drawLabel(gr, "\u786e\u5b9a", 240 - this.battleView.labelWidth("\u786e\u5b9a") - 0 - 10, 320 - BattleView.barHeight - 5);
			break;
		}
		}
		// Every case except 15 falls through to here, leaving a full-screen clip and this colour
		// for whatever draws next.
		gr.setClip(0, 0, 240, 320);
		gr.setColor(16776960);
	}
    
    static {
        GameCanvas.frameInterval = 50;
        GameCanvas.isRunning = true;
        // 0, 0, 8 are FACE_SYSTEM, STYLE_PLAIN and SIZE_SMALL.
        smallFont = Font.getFont(0, 0, 8);
        // state and nextState start at -1, which matches no case, so until a state is set paint
        // only resets the clip and colour.
        GameCanvas.state = -1;
        GameCanvas.nextState = -1;
        GameCanvas.pendingState = 0;
        GameCanvas.lastState = 0;
        GameCanvas.choiceIndex = 0;
        GameCanvas.sprites = new Vector();
        GameCanvas.mode = 0;
    }
}
