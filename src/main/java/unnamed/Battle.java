package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * State 15: the fight, and the timed message box of script command '.
 *
 * The script sets scripted (G), params (#), enemyIds ($, rows of fightNpcs) and sceneName (&, the
 * backdrop), then '%' enters state 15 with mode 1 and calls setOverlay(false), which starts the
 * fight. The party is GameCanvas.party; every unit acts once a round, the fastest first. The fight
 * ends in state 5 with mode 0, so the script after '%' goes on.
 */
public class Battle {
    static boolean scripted;
    static int[] params = new int[2];
    static int[] enemyIds;
    static String sceneName;
    static int type;

    int speaker;
    int portrait;
    String title;
    String text;
    int duration;

    GameCanvas canvas;

    // phases: nothing on, message box, a hero's command, skill list, item list, target, an action
    // shown, won, rewards shown, fled, lost, revive offer open
    static final int IDLE = 0, BOX = 1, COMMAND = 2, SKILLS = 3, ITEMS = 4, TARGET = 5, SHOW = 6, WON = 7,
            REWARDED = 8, FLED = 9, LOST = 10, OFFER = 11;
    static final String[] commands = {"攻击", "技能", "物品", "逃跑"};
    // frames an action line stays before the next turn
    static final int PAUSE = 12;

    int phase;
    // the party's heroes (the canvas's own objects) first, then the enemies built from their rows
    Hero[] units;
    int partyCount;
    int[] rows;
    // unit indices of this round by speed, and the place in it
    int[] order;
    int turn;
    // the unit whose turn it is
    int actor;
    int cursor;
    int listCursor;
    int[] listIds;
    // 0 attack, 1 skill, 2 item, with the skill or item id
    int pending;
    int pendingId;
    int target;
    boolean targetParty;
    String line;
    int timer;
    // ms the message box has been shown
    int elapsed;
    Image backdrop;

    Battle(GameCanvas canvas) {
        this.canvas = canvas;
    }

    // false (script command '%'): the fight the script has set up, not the message box
    void setOverlay(boolean b) {
        if (!b) {
            start();
        }
    }

    // true (script command '): the message box over the map, with the fields showDialog wrote
    void setVisible(boolean b) {
        if (b) {
            elapsed = 0;
            phase = BOX;
        }
    }

    /**
     * false: the revive offer was refused, so the lost fight ends. A scripted fight goes back to
     * its script with the fallen on 1 HP; any other loss is the end of the game.
     */
    void setActive(boolean b) {
        if (b || phase != OFFER) {
            return;
        }
        if (scripted) {
            for (int i = 0; i < partyCount; i++) {
                if (units[i].hp < 1) {
                    units[i].hp = 1;
                }
            }
            finish();
        } else {
            clear();
            canvas.resetGame();
        }
    }

    /**
     * The paid revive: the whole party back on full HP and MP, and the fight goes on with a new
     * round.
     */
    void restore() {
        if (phase != OFFER) {
            return;
        }
        for (int i = 0; i < partyCount; i++) {
            units[i].hp = units[i].maxHp;
            units[i].mp = units[i].maxMp;
        }
        order = turnOrder();
        turn = -1;
        show("全员复活");
    }

    void start() {
        Vector v = new Vector();
        for (int i = 0; i < GameCanvas.party.size(); i++) {
            int idx = canvas.indexOfRole(((Slot) GameCanvas.party.elementAt(i)).id);
            if (idx >= 0) {
                v.addElement(canvas.heroes[idx]);
            }
        }
        int n = enemyIds == null ? 0 : enemyIds.length;
        Hero[] u = new Hero[v.size() + n];
        v.copyInto(u);
        int[] r = new int[n];
        for (int i = 0; i < n; i++) {
            r[i] = enemyIds[i];
            MonsterDef m = GameCanvas.fightNpcs[r[i]];
            Hero e = new Hero();
            e.roleId = -1;
            e.name = m.name;
            e.level = m.level;
            e.hp = e.maxHp = m.hp;
            e.mp = e.maxMp = m.mp;
            e.attack = m.atk;
            e.defense = m.def;
            e.magicAttack = m.matk;
            e.magicDefense = m.mdef;
            e.speed = m.speed;
            u[v.size() + i] = e;
        }
        backdrop = sceneName == null ? null : GameUtil.loadImage(sceneName, 1, null);
        partyCount = v.size();
        rows = r;
        units = u;
        line = null;
        order = turnOrder();
        turn = -1;
        canvas.inCombat = true;
        canvas.playMusic(2);
        nextTurn();
    }

    /**
     * Living units, fastest first; on equal speed the party goes first, then in place order.
     */
    int[] turnOrder() {
        Vector v = new Vector();
        for (int i = 0; i < units.length; i++) {
            if (units[i].hp <= 0) {
                continue;
            }
            int at = v.size();
            while (at > 0 && units[((Integer) v.elementAt(at - 1)).intValue()].speed < units[i].speed) {
                at--;
            }
            v.insertElementAt(new Integer(i), at);
        }
        int[] o = new int[v.size()];
        for (int i = 0; i < o.length; i++) {
            o[i] = ((Integer) v.elementAt(i)).intValue();
        }
        return o;
    }

    boolean sideDown(boolean party) {
        for (int i = party ? 0 : partyCount; i < (party ? partyCount : units.length); i++) {
            if (units[i].hp > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Ends the fight when one side is down, otherwise gives the next living unit of the round its
     * turn: a hero waits for a command, an enemy strikes at once.
     */
    void nextTurn() {
        if (sideDown(false)) {
            line = "战斗胜利";
            timer = PAUSE;
            phase = WON;
            return;
        }
        if (sideDown(true)) {
            line = "全军覆没";
            timer = PAUSE;
            phase = LOST;
            return;
        }
        do {
            turn++;
            if (turn >= order.length) {
                order = turnOrder();
                turn = 0;
            }
        } while (units[order[turn]].hp <= 0);
        actor = order[turn];
        if (actor < partyCount) {
            cursor = 0;
            line = units[actor].name;
            phase = COMMAND;
        } else {
            // Enemies strike a living hero picked at random.
            int[] alive = new int[partyCount];
            int n = 0;
            for (int i = 0; i < partyCount; i++) {
                if (units[i].hp > 0) {
                    alive[n++] = i;
                }
            }
            show(attack(actor, alive[GameUtil.random(0, n)]));
        }
    }

    void show(String s) {
        line = s;
        timer = PAUSE;
        phase = SHOW;
    }

    // What is left of power after half the guard, at least 1.
    static int damage(int power, int guard) {
        int d = power - guard / 2;
        return d < 1 ? 1 : d;
    }

    void hurt(Hero h, int d) {
        h.hp -= d;
        if (h.hp < 0) {
            h.hp = 0;
        }
    }

    /**
     * A plain hit: attack against half the defense; critical is the percent chance of double.
     */
    String attack(int a, int t) {
        int d = damage(units[a].attack, units[t].defense);
        if (GameUtil.random(0, 100) < units[a].critical) {
            d *= 2;
        }
        hurt(units[t], d);
        return new StringBuffer().append(units[a].name).append("攻击").append(units[t].name).append("，造成")
                .append(d).append("点伤害").toString();
    }

    /**
     * Pays the MP cost, then as the skill row says: kind 0 flat + percent of attack against
     * defense, kind 1 flat + percent of magic attack against magic defense, kind 2 heals flat +
     * percent of magic attack; a group skill (isGroup != 0) takes the whole side, t is then -1.
     * Kinds 3 and 4 only cost. The use trains the skill.
     */
    String useSkill(int a, int skillId, int t) {
        GoodsType s = GameCanvas.skillData[skillId];
        Hero h = units[a];
        h.mp -= GameCanvas.passThrough(h.roleId, s.mpCost);
        StringBuffer sb = new StringBuffer().append(h.name).append("使用").append(s.name);
        boolean party = s.kind == 2;
        for (int i = party ? 0 : partyCount; i < (party ? partyCount : units.length); i++) {
            if (units[i].hp <= 0 || (s.isGroup == 0 && i != t)) {
                continue;
            }
            if (s.kind == 0) {
                int d = damage(s.flatAmount + s.percentAmount * h.attack / 100, units[i].defense);
                hurt(units[i], d);
                sb.append("，").append(units[i].name).append("受到").append(d).append("点伤害");
            } else if (s.kind == 1) {
                int d = damage(s.flatAmount + s.percentAmount * h.magicAttack / 100, units[i].magicDefense);
                hurt(units[i], d);
                sb.append("，").append(units[i].name).append("受到").append(d).append("点伤害");
            } else if (s.kind == 2) {
                int d = s.flatAmount + s.percentAmount * h.magicAttack / 100;
                if (units[i].hp + d > units[i].maxHp) {
                    d = units[i].maxHp - units[i].hp;
                }
                units[i].hp += d;
                sb.append("，").append(units[i].name).append("回复").append(d).append("点生命");
            }
        }
        canvas.trackSkillUse(h.roleId, skillId);
        return sb.toString();
    }

    /**
     * One of the item from the bag on a living hero, or on every living hero when t is -1.
     */
    String useItem(int a, int itemId, int t) {
        for (int i = 0; i < partyCount; i++) {
            if (units[i].hp > 0 && (t == -1 || i == t)) {
                int[] b = canvas.computeItemBonus(units[i].roleId, itemId);
                units[i].hp += b[0];
                units[i].mp += b[1];
            }
        }
        GameCanvas.inventory.removeItem(itemId, 1);
        return new StringBuffer().append(units[a].name).append("使用").append(GameCanvas.itemData[itemId].name)
                .toString();
    }

    /**
     * Gold (doubled while doubleDropBought), exp for every living hero, drops, kill counts. The
     * messages queue in state 8, which comes back to 15 when they are read.
     */
    void rewards() {
        int gold = 0;
        int exp = 0;
        for (int i = 0; i < rows.length; i++) {
            gold += GameCanvas.fightNpcs[rows[i]].gold;
            exp += GameCanvas.fightNpcs[rows[i]].exp;
        }
        if (GameCanvas.doubleDropBought) {
            gold *= 2;
        }
        if (gold > 0) {
            GameCanvas.inventory.money += gold;
            canvas.showMessage("得到金钱：" + gold, 0, true);
        }
        if (exp > 0) {
            canvas.showMessage("得到经验：" + exp, 0, true);
            for (int i = 0; i < partyCount; i++) {
                if (units[i].hp > 0) {
                    canvas.addExp(units[i].roleId, exp);
                }
            }
        }
        for (int i = 0; i < rows.length; i++) {
            drop(rows[i]);
            countKill(rows[i]);
        }
    }

    /**
     * The enemy's drop names a getchance row; each id of it drops on its percent, at most limit of
     * them for one enemy.
     */
    void drop(int row) {
        String s = GameCanvas.fightNpcs[row].drop;
        if (s == null || s.length() == 0) {
            return;
        }
        int id = GameCanvas.parseInt(s.trim());
        if (GameCanvas.dropChances == null || id < 0 || id >= GameCanvas.dropChances.length) {
            return;
        }
        EffectType e = GameCanvas.dropChances[id];
        int n = 0;
        for (int i = 0; i < e.itemIds.length && i < e.rates.length && n < e.limit; i++) {
            if (GameUtil.random(0, 100) < e.rates[i]) {
                n++;
                if (e.kind == 0) {
                    canvas.grantItem(e.itemIds[i], 1);
                } else {
                    canvas.grantEquipment(e.itemIds[i], 1);
                }
            }
        }
    }

    // Kind 2 quests count the enemy row at requiredItems[2i] in counts[i].
    void countKill(int row) {
        for (int i = 0; i < GameCanvas.questProgress.size(); i++) {
            Slot s = (Slot) GameCanvas.questProgress.elementAt(i);
            QuestDef q = GameCanvas.missions[s.id];
            if (q.kind != 2 || q.requiredItems == null) {
                continue;
            }
            for (int j = 0; j < q.requiredItems.length / 2 && j < s.counts.length; j++) {
                if (q.requiredItems[j * 2] == row) {
                    s.counts[j]++;
                }
            }
        }
    }

    // The set-up is for one fight only.
    void clear() {
        phase = IDLE;
        canvas.inCombat = false;
        scripted = false;
        enemyIds = null;
        sceneName = null;
        params[0] = 0;
        params[1] = 0;
        backdrop = null;
    }

    void finish() {
        clear();
        canvas.playMusic(1);
        handBack();
    }

    void handBack() {
        phase = IDLE;
        canvas.setState((byte) 5);
        canvas.setMode(0);
    }

    void update() {
        switch (phase) {
            case BOX:
                elapsed += GameCanvas.frameInterval;
                // duration is in ms; 0 or less waits for a key
                if (duration > 0 && elapsed >= duration) {
                    handBack();
                }
                break;
            case SHOW:
                if (--timer <= 0) {
                    nextTurn();
                }
                break;
            case WON:
                if (--timer <= 0) {
                    phase = REWARDED;
                    rewards();
                }
                break;
            case REWARDED:
                // back from the reward messages
                finish();
                break;
            case FLED:
                if (--timer <= 0) {
                    finish();
                }
                break;
            case LOST:
                if (--timer <= 0) {
                    // offer 6 全员复活: the canvas calls restore() when paid, setActive(false) when not
                    phase = OFFER;
                    canvas.curStage = 6;
                    canvas.setState((byte) 26);
                }
                break;
            default:
                break;
        }
    }

    void handleKeys() {
        switch (phase) {
            case BOX:
                if (ActionManager.isSelectPressed()) {
                    handBack();
                }
                break;
            case COMMAND:
                if (ActionManager.isUp()) {
                    cursor = (cursor + commands.length - 1) % commands.length;
                } else if (ActionManager.isDown()) {
                    cursor = (cursor + 1) % commands.length;
                } else if (ActionManager.isSelectPressed()) {
                    command(cursor);
                }
                break;
            case SKILLS:
            case ITEMS:
                if (ActionManager.isUp()) {
                    listCursor = (listCursor + listIds.length - 1) % listIds.length;
                } else if (ActionManager.isDown()) {
                    listCursor = (listCursor + 1) % listIds.length;
                } else if (ActionManager.isSelectPressed()) {
                    if (phase == SKILLS) {
                        pickSkill(listIds[listCursor]);
                    } else {
                        pickItem(listIds[listCursor]);
                    }
                } else if (ActionManager.isBackPressed()) {
                    phase = COMMAND;
                }
                break;
            case TARGET:
                if (ActionManager.isUp()) {
                    stepTarget(-1);
                } else if (ActionManager.isDown()) {
                    stepTarget(1);
                } else if (ActionManager.isSelectPressed()) {
                    act(target);
                } else if (ActionManager.isBackPressed()) {
                    phase = COMMAND;
                }
                break;
            default:
                break;
        }
    }

    void command(int c) {
        Hero h = units[actor];
        if (c == 0) {
            pending = 0;
            chooseTarget(false);
        } else if (c == 1) {
            listIds = new int[h.skillCount];
            for (int i = 0; i < listIds.length; i++) {
                listIds[i] = h.skills[i];
            }
            if (listIds.length == 0) {
                line = "没有技能";
                return;
            }
            listCursor = 0;
            phase = SKILLS;
        } else if (c == 2) {
            // the bag's consumables: kind 0, and kind 1 that only works in a fight
            Vector items = GameCanvas.inventory.items;
            listIds = new int[items.size()];
            for (int i = 0; i < listIds.length; i++) {
                listIds[i] = ((Slot) items.elementAt(i)).id;
            }
            if (listIds.length == 0) {
                line = "没有物品";
                return;
            }
            listCursor = 0;
            phase = ITEMS;
        } else if (scripted) {
            line = "无法逃跑";
        } else {
            line = "逃跑成功";
            timer = PAUSE;
            phase = FLED;
        }
    }

    void pickSkill(int id) {
        GoodsType s = GameCanvas.skillData[id];
        if (units[actor].mp < GameCanvas.passThrough(units[actor].roleId, s.mpCost)) {
            line = "法力不足";
            return;
        }
        pending = 1;
        pendingId = id;
        if (s.isGroup != 0) {
            act(-1);
        } else {
            chooseTarget(s.kind == 2);
        }
    }

    void pickItem(int id) {
        pending = 2;
        pendingId = id;
        if (GameCanvas.itemData[id].targetType != 0) {
            act(-1);
        } else {
            chooseTarget(true);
        }
    }

    void chooseTarget(boolean party) {
        targetParty = party;
        target = party ? partyCount - 1 : units.length - 1;
        stepTarget(1);
        phase = TARGET;
    }

    // to the next living unit of the target's side, round
    void stepTarget(int d) {
        int first = targetParty ? 0 : partyCount;
        int n = targetParty ? partyCount : units.length - partyCount;
        for (int k = 0; k < n; k++) {
            target = first + ((target - first + d) % n + n) % n;
            if (units[target].hp > 0) {
                return;
            }
        }
    }

    void act(int t) {
        if (pending == 0) {
            show(attack(actor, t));
        } else if (pending == 1) {
            show(useSkill(actor, pendingId, t));
        } else {
            show(useItem(actor, pendingId, t));
        }
    }

    void draw(Graphics g) {
        g.setClip(0, 0, 240, 320);
        if (phase == BOX) {
            drawBox(g);
            return;
        }
        Hero[] u = units;
        if (u == null) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            return;
        }
        int fh = GameCanvas.smallFont.getHeight();
        g.setFont(GameCanvas.smallFont);
        g.setColor(0x203818);
        g.fillRect(0, 0, 240, 320);
        if (backdrop != null) {
            g.drawImage(backdrop, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        int pc = partyCount;
        // status rows of the party, and the command bar under them
        int barY = 320 - fh - 6;
        int panelY = barY - pc * fh - 8;
        // enemies in two columns on the left, the party in one on the right
        for (int i = pc; i < u.length; i++) {
            int k = i - pc;
            drawUnit(g, u[i], 12 + (k / 3) * 62, fh + 12 + (k % 3) * (fh + 44), 44, 36, 0xA03020, i);
        }
        for (int i = 0; i < pc; i++) {
            drawUnit(g, u[i], 180, fh + 12 + i * ((panelY - fh - 16) / 4), 32, 30, 0x3060C0, i);
        }
        if (line != null) {
            GameUtil.drawBox(g, 2, 2, 235, fh + 4, 0x03141F, 0x9F5D07, true);
            GameUtil.drawText(g, line, 6, 4, 0xFFFFFF, 0);
        }
        GameUtil.drawBox(g, 0, panelY, 239, 319 - panelY, 0x03141F, 0x9F5D07, false);
        for (int i = 0; i < pc; i++) {
            int y = panelY + 4 + i * fh;
            int c = u[i].hp <= 0 ? 0x808080 : (i == actor && phase >= COMMAND && phase <= TARGET ? 0xFFFF00 : 0xFFFFFF);
            g.setColor(c);
            g.drawString(u[i].name, 6, y, Graphics.TOP | Graphics.LEFT);
            g.drawString("HP " + u[i].hp + "/" + u[i].maxHp, 80, y, Graphics.TOP | Graphics.LEFT);
            g.drawString("MP " + u[i].mp + "/" + u[i].maxMp, 165, y, Graphics.TOP | Graphics.LEFT);
        }
        for (int i = 0; i < commands.length; i++) {
            boolean on = phase >= COMMAND && phase <= TARGET && i == cursor;
            if (on) {
                GameUtil.drawBox(g, 8 + i * 58, barY - 1, 50, fh + 2, 0x9F5D07, 0xFFFF00, true);
            }
            g.setColor(phase >= COMMAND && phase <= TARGET ? 0xFFFFFF : 0x808080);
            g.drawString(commands[i], 33 + i * 58, barY, Graphics.TOP | Graphics.HCENTER);
        }
        if (phase == SKILLS || phase == ITEMS) {
            drawList(g, fh);
        }
    }

    void drawUnit(Graphics g, Hero h, int x, int y, int w, int hgt, int color, int index) {
        g.setColor(h.hp > 0 ? color : 0x505050);
        g.fillRect(x, y, w, hgt);
        if (phase == TARGET && index == target) {
            g.setColor(0xFFFF00);
            g.drawRect(x - 2, y - 2, w + 3, hgt + 3);
            g.drawRect(x - 3, y - 3, w + 5, hgt + 5);
        }
        g.setColor(0x400000);
        g.fillRect(x, y + hgt + 2, w, 3);
        g.setColor(0x30E030);
        g.fillRect(x, y + hgt + 2, h.maxHp > 0 ? w * h.hp / h.maxHp : 0, 3);
        GameUtil.drawText(g, h.name, x, y + hgt + 6, 0xFFFFFF, 0);
    }

    // the skill or item list, with the MP cost or the count beside each name
    void drawList(Graphics g, int fh) {
        int rowsShown = listIds.length < 6 ? listIds.length : 6;
        int first = listCursor < rowsShown ? 0 : listCursor - rowsShown + 1;
        int x = 40;
        int y = fh + 16;
        GameUtil.drawBox(g, x, y, 160, rowsShown * (fh + 2) + 8, 0x03141F, 0x9F5D07, false);
        for (int i = 0; i < rowsShown; i++) {
            int k = first + i;
            int ry = y + 4 + i * (fh + 2);
            String name;
            String right;
            if (phase == SKILLS) {
                GoodsType s = GameCanvas.skillData[listIds[k]];
                name = s.name;
                right = String.valueOf(GameCanvas.passThrough(units[actor].roleId, s.mpCost));
            } else {
                name = GameCanvas.itemData[listIds[k]].name;
                right = "*" + GameCanvas.inventory.itemCount(listIds[k]);
            }
            if (k == listCursor) {
                g.setColor(0x9F5D07);
                g.fillRect(x + 2, ry - 1, 156, fh + 2);
            }
            g.setColor(0xFFFFFF);
            g.drawString(name, x + 6, ry, Graphics.TOP | Graphics.LEFT);
            g.drawString(right, x + 154, ry, Graphics.TOP | Graphics.RIGHT);
        }
    }

    // the map, and the box of script command ' at the bottom: the title, then the text wrapped
    void drawBox(Graphics g) {
        canvas.drawScene(g);
        g.setClip(0, 0, 240, 320);
        g.setFont(GameCanvas.smallFont);
        int fh = GameCanvas.smallFont.getHeight();
        Vector lines = wrap(text == null ? "" : text, 220);
        boolean hasTitle = title != null && title.length() > 0;
        int h = (lines.size() + (hasTitle ? 1 : 0)) * fh + 10;
        int y = 315 - h;
        GameUtil.drawBox(g, 5, y, 230, h, 0x03141F, 0x9F5D07, true);
        y += 5;
        if (hasTitle) {
            GameUtil.drawText(g, title, 10, y, 0xFFFF00, 0);
            y += fh;
        }
        g.setColor(0xFFFFFF);
        for (int i = 0; i < lines.size(); i++) {
            g.drawString((String) lines.elementAt(i), 10, y + i * fh, Graphics.TOP | Graphics.LEFT);
        }
    }

    static Vector wrap(String s, int width) {
        Vector v = new Vector();
        StringBuffer sb = new StringBuffer();
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int cw = GameCanvas.smallFont.charWidth(c);
            if (c == '\n' || w + cw > width) {
                v.addElement(sb.toString());
                sb.setLength(0);
                w = 0;
                if (c == '\n') {
                    continue;
                }
            }
            sb.append(c);
            w += cw;
        }
        if (sb.length() > 0) {
            v.addElement(sb.toString());
        }
        return v;
    }
}
