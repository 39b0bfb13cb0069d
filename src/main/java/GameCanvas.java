/*
 * Draws every screen of a game on a fixed 240x320 canvas and turns key presses into screen
 * changes. paint and keyPressed both switch on the engine's state byte: paint picks the screen to
 * draw, and keyPressed moves that screen's cursors or calls setState to move to another one.
 * Transition screens (splash, battle-entry wipe, battle-exit stripes) advance a counter field on
 * each paint and change state when the counter runs out, so they move only as fast as paint is
 * called. The static pd flag is set to true after key presses and after frames that need another
 * draw. The constructor must create the engine and link it back to this canvas before any paint or
 * key event, since every handler reads mainCanvas.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements GameText {

    /**
     * Small plain system font, used by the save/load prompt and by screens built on drawGameScene.
     */
    public static final Font F = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Set to true at the end of every keyPressed call and by paint steps that need a further
     * frame; nothing in this class sets it to false.
     */
    public static boolean pd = true;

    public boolean paused = false;
    public boolean active = true;
    /**
     * Engine that holds the state byte, map, party and battle; it is created in initGame and used
     * by every draw and key handler.
     */
    public GameEngine mainCanvas;
    public int helpPage = 0;
    /**
     * Incremented once per title frame; only its parity (0 or 1) is read, to shift the selector
     * arrows by 3px on alternate frames.
     */
    public int frameCounter;
    /**
     * Inset in pixels of the outermost wipe rectangle; it takes the values 0, 30, ..., 150 before
     * it is reset to 0.
     */
    public int wipeInset = 0;

    /**
     * Horizontal shift of the exit stripes; it takes the values 0, 2, ..., 22 before it is reset
     * to 0.
     */
    public int stripeOffset = 0;
    /**
     * Splash and title images are loaded on first use. The splash releases the two splash images
     * when it ends, while logoText is kept.
     */
    public Image logoWhite = null;
    public Image logoBlack = null;
    public Image logoText = null;
    public Image selectorArrow = null;
    /**
     * Counts splash frames from 0; drawSplash resets it after the 16th frame.
     */
    public int splashTimer = 0;
    /**
     * Reset to -1 by every title frame. On the map it counts up to 14, repainting on each step,
     * and sends one key 2 press when it reaches 10.
     */
    public int mapEntryFrames = -1;
    /**
     * Title menu index in 0..3, kept in range by the wrap-around in keyPressed state 2; it selects
     * the column of labels to draw.
     */
    public int titleChoice = 0;

    /**
     * Help screen; helpPage chooses one of three eight-line pages and must stay in 0..2, which
     * the state 13 key handling enforces.
     */
    private void drawHelp(Graphics g) {
        String[][] instructions = {
                {"霜寒指间独青锋，",
                        "江湖谱上浪子剑",
                        "大宋年间英雄辈",
                        "出武林奇侠传描述", "的就是这些英雄的",
                        "故事本作讲的就", "是秦沐枫和司马紫",
                        "嫣不得不说的故事."},
                {"操作指南:",
                        "上键/数字键2:",
                        " 向上移动",
                        "下键和数字键8：",
                        "向下移动",
                        "左键和数字键4：",
                        "向左移动",
                        "右键和数字键6："},
                {"向右移动",
                        "中间键和数字键5：",
                        "确定",
                        "左软键：菜单/确定",
                        "右软键：取消/返回",
                        "",
                        "",
                        ""}
        };
        // Clears the whole screen to blue so that text from the previous page does not show
        // through.
        g.setColor(6, 50, 243);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xFF, 0xC1, 0x19);
        g.drawString("游戏帮助", 120, 10, Graphics.HCENTER | Graphics.TOP);
        g.drawString("返回", 200, 300, 0);

        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        // Lines sit 20px apart starting at y=40, so an eight-line page ends at y=180; the empty
        // strings on page 2 draw nothing.
        for (int t = 0; t < instructions[helpPage].length; t++) {
            g.drawString(instructions[helpPage][t], 120, 40 + t * 20, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * Full-screen mode is set before the engine is built. If GameEngine construction throws, the
     * exception is printed and mainCanvas stays null.
     */
    public GameCanvas() {
        this.setFullScreenMode(true);
        try {
            initGame();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initGame() throws Exception {
        // The engine's canvas field is set to this canvas, so the two objects refer to each other.
        this.mainCanvas = new GameEngine();
        mainCanvas.canvas = this;
    }

    private void drawTitle(Graphics g) {

        // Leaving the map for the title restarts the map-entry countdown, so the next game start
        // replays it from -1.
        mapEntryFrames = -1;

        if (logoText == null) {
            logoText = GameEngine.loadImage("/images/logo3.png");
        }
        // Both arrows come from this one image, clipped in two ways below.
        selectorArrow = GameEngine.loadImage("/images/arrow.png");
        g.drawImage(logoText, 0, 0, Graphics.TOP | Graphics.LEFT);
        // 菜单文字，每列为一个菜单项
        String[][] labels = {
                {"新", "仙", "关", "退"},
                {"的", "人", "于", "出"},
                {"传", "指", "游", "江"},
                {"说", "路", "戏", "湖"}
        };
        // 对齐起点
        int align = 190;
        // 循环渲染红色描边
        for (int i = 0; i < labels.length; i++) {
            g.setColor(255, 0, 0);
            // Each character is drawn in red 1px up, down, left and right of its place; the gold
            // copy drawn afterwards at the centre leaves a 1px red outline.
            g.drawString(labels[i][titleChoice], align, 189 + 20 * i, 0);
            g.drawString(labels[i][titleChoice], align, 191 + 20 * i, 0);
            g.drawString(labels[i][titleChoice], align - 1, 190 + 20 * i, 0);
            g.drawString(labels[i][titleChoice], align + 1, 190 + 20 * i, 0);
        }
        g.setColor(255, 193, 25);
        // The selected item's four characters stack vertically at x=190, y=190 to 250.
        g.drawString(labels[0][titleChoice], align, 190, 0);
        g.drawString(labels[1][titleChoice], align, 210, 0);
        g.drawString(labels[2][titleChoice], align, 230, 0);
        g.drawString(labels[3][titleChoice], align, 250, 0);
        g.setClip(0, 0, 240, 320);

        // 渲染选择指示器，箭头随帧数左右摆动
        g.setClip(176 + 40 - (frameCounter % 2) * 3, 220, 8, 13);
        // The image is drawn 8px left of its 8px-wide clip, so only the image's columns 8 to 15
        // show. With parity 0 the clip starts at x=216; with parity 1 it starts at x=213.
        g.drawImage(selectorArrow, 176 + 40 - (frameCounter % 2) * 3 - 8, 220, 0);

        // 反向渲染选择指示器
        g.setClip(176 - 1 + (frameCounter % 2) * 3, 220, 8, 13);
        // This clip starts where the image does, so the image's columns 0 to 7 show. It sits at
        // x=175 on even frames and x=178 on odd frames, the opposite direction to the right-hand
        // arrow, so the two arrows pulse toward and away from each other.
        g.drawImage(selectorArrow, 176 + -1 + (frameCounter % 2) * 3, 220, 0);

        // 恢复裁剪区域
        g.setClip(0, 0, 240, 320);

        frameCounter++; // 渲染自增

        pd = true; // 需要重复渲染
    }

    /**
     * Draws one line of result text on a panel. saveLoadResults comes from GameText; f=true (state
     * 25) shows entry 0 and f=false (state 20) shows entry 1.
     */
    private void drawPrompt(Graphics g, boolean f) {

        mainCanvas.drawHorizontalPanel(g, 80, 160, 110);
        g.setColor(0xB94E0F);
        g.setFont(F);
        g.drawString(f ? saveLoadResults[0] : saveLoadResults[1], 93, 169, 0);
    }

    /**
     * Closing-rectangle transition into battle: each frame draws 30 nested black outlines starting
     * 30px further in. Frames run at wipeInset 0,30,...,120, so there are five frames before the
     * battle starts.
     */
    private void drawWipe(Graphics g) {
        g.setColor(0);
        if (wipeInset <= 120) {
            for (int c = 0; c < 30; c++) {
                // Rectangle c sits at inset wipeInset+c. At wipeInset 90, for example, the insets
                // run from 90 to 119 and the widths shrink from 60 to 2, so the black border grows
                // inward by 30px per frame.
                g.drawRect(c + wipeInset, c + wipeInset, 240 - (wipeInset + c) * 2, 320 - (wipeInset + c) * 2);
            }

            // Once wipeInset exceeds 120 the rectangle width would be 240-2*150, which is
            // negative, so the else branch resets it first.
            wipeInset += 30;
        } else {

            wipeInset = 0;
            // battleState 100 is the first sub-state; paint state 50 turns it into 119 on the
            // next frame.
            mainCanvas.battleState = 100;
            mainCanvas.setState((byte) 50);
        }
        pd = true;
    }

    /**
     * Exit transition from battle: black vertical line pairs every 20px slide right 2px per frame
     * until stripeOffset passes 20, which takes 11 frames.
     */
    private void drawStripes(Graphics g) {
        g.setColor(0);
        if (stripeOffset <= 20) {
            for (int k = 0; k <= 12; k++) {
                // k*240/12 equals 20k, so the pairs sit at x=0, 20, ..., 240 plus stripeOffset. At
                // offset 20 the last pair lands at x=260, off-screen.
                g.drawLine(k * 240 / 12 + stripeOffset, 0, k * 240 / 12 + stripeOffset, 320);
                g.drawLine(k * 240 / 12 + stripeOffset + 1, 0, k * 240 / 12 + stripeOffset + 1, 320);
            }
            // Offsets 0 through 20 are drawn, which is 11 frames; the call that sees 22 runs the
            // exit branch instead.
            stripeOffset += 2;
        } else {
            stripeOffset = 0;
            int y;
            // The battle's stage key is looked up among the map entities. If one is found and its
            // column 0 is 2, its message state 4 opens with the menu cursors at 0. If none is
            // found, the map state 5 resumes. The battle is cleared in either case.
            if ((y = mainCanvas.map.findEntityByKey(mainCanvas.battle.stage)) != -1) {
                if (mainCanvas.map.entities[y][0] == 2) {
                    mainCanvas.currentEntity = y;
                    mainCanvas.menuRow = 0;
                    mainCanvas.menuColumn = 0;
                    mainCanvas.setState((byte) 4);
                }
            } else {
                mainCanvas.setState((byte) 5);
            }
            mainCanvas.clearBattle();
            // A garbage collection is requested right after clearBattle, so the released battle
            // data can be reclaimed before the next screen.
            System.gc();
        }
        pd = true;
    }

    private void drawSplash(Graphics g) {

        g.setColor(255, 255, 255);
        g.fillRect(0, 0, 240, 320);

        if (logoWhite == null) {
            logoWhite = GameEngine.loadImage("/images/logo1.png");
        }
        if (logoBlack == null) {
            logoBlack = GameEngine.loadImage("/images/logo2.png");
        }

        // Timer 0 shows only the white fill, 1 to 9 show logoWhite, and 10 to 15 show logoBlack.
        // The >= 9 test never sees 9, because the first branch takes that value.
        if (splashTimer > 0 && splashTimer < 10) {
            g.drawImage(logoWhite, 0, 0, Graphics.TOP | Graphics.LEFT);
        } else if (splashTimer >= 9) {
            g.drawImage(logoBlack, 0, 0, Graphics.TOP | Graphics.LEFT);
        }

        splashTimer++;


        // The paint that sees timer 15 raises it to 16, ending the splash after 16 frames in
        // total. The images are dropped before the switch to the title state 2.
        if (splashTimer > 15) {
            splashTimer = 0;
            logoWhite = null;
            logoBlack = null;
            System.gc();
            mainCanvas.setState((byte) 2);
        }
        pd = true;
    }

    private void drawGameScene(Graphics g) {
        // Draws a full-screen window, then leaves the shared font selected for text that callers
        // draw on top.
        mainCanvas.drawWindow(g, 0, 0, 240, 320);
        g.setFont(F);
    }

    private void drawGameOver(Graphics g) {
        // Used by the battle game-over sub-state 107 and by state -125.
        drawGameScene(g);
        g.setColor(0xFF0000);
        g.drawString("游戏结束!请重新开始", 120, 160, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Static because it uses only the Graphics it is given.
     */
    private static void drawAbout(Graphics g) {
        g.setColor(6, 50, 243);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xFFFFFF);
        g.drawString("关于", 120, 14, Graphics.HCENTER | Graphics.TOP);
        g.drawString("星河互动娱乐", 120, 40, Graphics.HCENTER | Graphics.TOP);
        g.drawString("工作室", 120, 60, Graphics.HCENTER | Graphics.TOP);
        g.drawString("客服电话：", 120, 80, Graphics.HCENTER | Graphics.TOP);
        g.drawString("000-00000000", 120, 100, Graphics.HCENTER | Graphics.TOP);
        g.drawString("客服邮箱：", 120, 120, Graphics.HCENTER | Graphics.TOP);
        g.drawString("service@studio.example", 120, 140, Graphics.HCENTER | Graphics.TOP);
        g.drawString("", 120, 130, Graphics.HCENTER | Graphics.TOP);
        g.drawString("返回", 200, 300, 0);
    }

    /**
     * Picks the screen by the engine state byte. In battle state 50 the engine's battleState picks
     * the sub-step; a state with no case draws nothing.
     */
    public final void paint(Graphics g) {

        switch (mainCanvas.state) {
            case 1:
                drawSplash(g);
                break;
            case 2:
                drawTitle(g);
                break;
            case 127:
            case 6:
            case 7:
                mainCanvas.drawShop(g);
                break;
            case 8:
                mainCanvas.drawShopMessage(g, mainCanvas.tab);
                break;
            case 9:
                mainCanvas.drawActionResult(g);
                break;
            case 10:
                drawAbout(g);
                break;
            case 13:
                // 渲染界面
                drawHelp(g);
                break;
            case 16:
                mainCanvas.drawChoiceMenu(g, false);
                break;
            case 20:
                drawPrompt(g, false);
                break;
            case 25:
                drawPrompt(g, true);
                break;
            case 61:
                mainCanvas.drawMenu(g, 0);
                break;
            case 62:
            case 60:
                mainCanvas.drawMenu(g, 1);
                break;
            case 63:
                mainCanvas.drawMenu(g, 2);
                break;
            case 64:
                mainCanvas.drawMenu(g, 3);
                break;
            case 65:
                mainCanvas.drawChoiceMenu(g, true);
                break;
            case 120:
                drawWipe(g);
                break;
            case 5:
                // 如果人物处于死亡状态
                if (mainCanvas.party[0].hp <= 0 || mainCanvas.party[1].hp <= 0) {
                    // 自动复活
                    mainCanvas.party[0].hp = mainCanvas.party[0].maxHp;
                    mainCanvas.party[1].hp = mainCanvas.party[1].maxHp;
                }
                // 渲染地图与主角
                drawBackground(g);
                // 渲染对象
                if (Actor.showSprites && (mainCanvas.map.level == 1 || mainCanvas.map.level == 2)) {
                    mainCanvas.map.drawSprites(g);
                }
                // 检查是否触发随机遇敌事件
                final boolean f = mainCanvas.triggerEncounter(20, mainCanvas.map.battleBackgrounds[mainCanvas.map.level]);
                if (f) {
                    mainCanvas.battle.stage = -1;
                    mainCanvas.setState((byte) 120);
                    pd = true;
                }
                // While a direction key is held, walking stays true and each frame asks for
                // another; keyReleased clears it.
                if (mainCanvas.walking) {
                    pd = true;
                }
                switch (mapEntryFrames) {
                    case 10:
                        // Sent only on the frame where the counter equals 10. In state 5,
                        // keyPressed passes the code to the engine's handleKey, so the entry
                        // behaves like one press of key 2.
                        keyPressed(2);
                        break;
                }
                if (mapEntryFrames <= 13) {
                    // Starting from -1, the map repaints itself 15 times (until the counter
                    // reaches 14) without any input.
                    mapEntryFrames++;
                    this.repaint();
                }
                break;

            case 50:
                // In state 50, battleState is the battle sub-state; the numeric codes select the
                // draw step and the key handling in battle.handleKey.
                switch (mainCanvas.battleState) {
                    case 100:
                        // Sub-state 100 draws nothing and only moves to 119, so each new battle
                        // spends one blank frame here.
                        mainCanvas.battleState = 119;
                        pd = true;
                        break;
                    case 119:
                        mainCanvas.battle.drawBattle(g);
                        // pd is left unchanged only when it is the player's turn and backOrder is
                        // not empty; in every other case pd is set.
                        if (!mainCanvas.battle.enemyTurn && mainCanvas.battle.backOrder.size() != 0) {
                            break;
                        }
                        pd = true;
                        break;
                    case 106:
                        mainCanvas.battle.drawBattle(g);
                        int size = mainCanvas.battle.backUnits.size();
                        // Back-row units act one per frame in order. A unit that is not ready
                        // (it has acted or is defeated) is marked done, the index moves on, and
                        // control returns to sub-state 119 at once. Ready units run their attack,
                        // and the index wraps to 0 once it equals the size.
                        if (mainCanvas.battle.backIndex < size) {
                            Actor le = (Actor) mainCanvas.battle.backUnits.elementAt(mainCanvas.battle.backIndex);
                            if (!le.ready) {
                                le.waiting = false;
                                mainCanvas.battle.backIndex++;
                                mainCanvas.battleState = 119;
                                pd = true;
                                return;
                            } else {
                                mainCanvas.battle.selectActiveUnit();
                                mainCanvas.battle.updateAttack(g, false);

                                if (mainCanvas.battle.backIndex == size) {
                                    mainCanvas.battle.backIndex = 0;
                                }
                            }
                        }
                        pd = true;
                        break;
                    case 117:
                        // States 117, 116 and 118 draw the battle with one overlay each and leave
                        // pd unchanged; the following key press sets pd.
                        mainCanvas.battle.drawBattle(g);
                        mainCanvas.battle.drawBackCursor(g);
                        break;
                    case 116:
                        mainCanvas.battle.drawBattle(g);
                        mainCanvas.battle.drawSelection(g, true);
                        break;
                    case 118:
                        mainCanvas.battle.drawBattle(g);
                        mainCanvas.battle.drawFrontCursor(g);
                        break;
                    case 101:
                        // The attack step runs only on the player's turn; otherwise this frame
                        // just sets pd.
                        if (mainCanvas.battle.playerTurn) {
                            mainCanvas.battle.updateAttack(g, true);
                        }
                        pd = true;
                        break;
                    case 108:
                        if (mainCanvas.battle.stage != -1) {
                            // Column 9 of the battle's map entity is set to 1 on every stripe
                            // frame. For stage 9 on level 2, entities 1 and 2 are marked as well.
                            mainCanvas.map.entities[mainCanvas.battle.stage][9] = 1;
                            if (mainCanvas.battle.stage == 9 && mainCanvas.map.level == 2) {
                                mainCanvas.map.entities[1][9] = 1;
                                mainCanvas.map.entities[2][9] = 1;
                            }
                        }
                        drawStripes(g);
                        pd = true;
                        break;
                    case 110:
                        mainCanvas.battle.drawSkillMenu(g);
                        break;
                    case 111:
                        mainCanvas.battle.drawItemMenu(g);
                        break;
                    case 105:
                        // A successful escape resets the sub-state to 100, so the next battle
                        // starts from its first step, and returns to the map. A failed escape
                        // shows a message and goes back to 119.
                        if (mainCanvas.battle.tryEscape()) {
                            mainCanvas.clearBattle();
                            mainCanvas.battleState = 100;
                            mainCanvas.setState((byte) 5);
                        } else {
                            mainCanvas.battle.showEscapeFailed(g);
                            mainCanvas.battleState = 119;
                        }
                        pd = true;
                        break;
                    case 104:
                        mainCanvas.battle.showMessage(g);
                        pd = true;
                        break;
                    case 103:
                        mainCanvas.battle.drawEffects(g);
                        mainCanvas.battle.showInsufficientMana(g);
                        pd = true;
                        break;
                    case 109:
                        // Three fixed strips are filled in one dark green over the bar areas
                        // before party[0].drawBars draws its bars.
                        g.setColor(0x4d6633);
                        g.fillRect(11, 9, 68, 5);
                        g.fillRect(99, 9, 68, 5);
                        g.fillRect(11, 27, 68, 5);
                        mainCanvas.party[0].drawBars(g);
                        break;
                    case 107:
                        drawGameOver(g);
                        break;
                    default:

                        break;
                }
                break;
            case 4:
                drawBackground(g);
                // The map and the leader are drawn first, then the engine's message on top of
                // them.
                mainCanvas.drawMessage(g);
                break;
            case -125:
                drawGameOver(g);
        }
        // A garbage collection is requested after every frame, whatever the state.
        System.gc();
    }

    private void drawBackground(Graphics g) {
        g.setColor(0);
        // Black fill first, so any area the map does not cover shows as black.
        g.fillRect(0, 0, 240, 320);
        mainCanvas.map.render(g);
        // The leader's map reference is set to the current map on every frame before it is drawn,
        // so a map loaded since the last frame is used.
        mainCanvas.party[0].map = mainCanvas.map;
        mainCanvas.party[0].draw(g);
    }

    /**
     * Any arrow or matching number-key release clears walking, which stops the held-key repaint
     * loop in state 5.
     */
    public final void keyReleased(int i) {
        // Math.abs lets negative device key codes match the small positive codes used throughout
        // this class.
        switch (Math.abs(i)) {
            case 1:
            case KEY_NUM2:
                mainCanvas.walking = false;
                return;
            case 2:
            case KEY_NUM8:
                mainCanvas.walking = false;
                return;
            case 3:
            case KEY_NUM4:
                mainCanvas.walking = false;
                return;
            case 4:
            case KEY_NUM6:
                mainCanvas.walking = false;
                break;
            default:
                break;
        }
    }

    /**
     * Routes a key by the current engine state. Every path sets pd before returning. Most states
     * compare Math.abs(keyCode); battle state 50 passes the raw code on.
     */
    public final void keyPressed(int keyCode) {
        switch (mainCanvas.state) {
            case -125:
                mainCanvas.setState((byte) 2);
                pd = true;
                break;
            case 2:
                switch (Math.abs(keyCode)) {
                    // Keys 3 and 4 move titleChoice and wrap around: from 0, key 3 gives 3; from
                    // 3, key 4 gives 0.
                    case 3:
                        if (titleChoice > 0) {
                            titleChoice--;
                        } else {
                            titleChoice = 3;
                        }
                        break;
                    case 4:
                        if (titleChoice < 3) {
                            titleChoice++;
                        } else {
                            titleChoice = 0;
                        }
                        break;
                    case 5:
                    case 6:
                    case KEY_NUM5:
                        switch (titleChoice) {
                            case 0:
                                try {
                                    // The first 142 event flags are cleared, map 1 is loaded,
                                    // actors are created, and the leader is placed at the map's
                                    // focus tile facing direction 1 with no steps taken.
                                    for (int r = 0; r < 142; r++) {
                                        mainCanvas.eventFlags[r] = 0;
                                    }
                                    mainCanvas.loadMap(1);
                                    mainCanvas.initActors();
                                    mainCanvas.party[0].steps = 0;
                                    mainCanvas.party[0].direction = 1;
                                    mainCanvas.party[0].tileX = mainCanvas.map.focusX;
                                    mainCanvas.party[0].tileY = mainCanvas.map.focusY;
                                } catch (Exception e) {
                                }
                                mainCanvas.setState((byte) 5);
                                break;
                            case 1:
                                mainCanvas.setState((byte) 13);
                                break;
                            case 2:
                                mainCanvas.setState((byte) 10);
                                break;
                            case 3:
                                RPGMidlet.exit();
                                break;
                        }
                        break;
                }
                break;
            case 4:
            case 5:
                // Map and message states hand the key to the engine without checking it here.
                mainCanvas.handleKey(Math.abs(keyCode));
                break;
            case 6:
                switch (Math.abs(keyCode)) {
                    case 1:
                        // Keys 1 and 2 move listCursor with no wrap; the lower bound is 0.
                        if (mainCanvas.listCursor > 0) {
                            mainCanvas.listCursor--;
                        }
                        break;
                    case 2:
                        if (mainCanvas.tab == 0) {
                            // On tab 0 the cursor is limited by the current shop's item list; on
                            // the other tab by the selected member's item count.
                            if (mainCanvas.listCursor < mainCanvas.shopItemIds[mainCanvas.shopIndex].length - 1) {
                                mainCanvas.listCursor++;
                            }
                        } else {
                            if (mainCanvas.listCursor < mainCanvas.party[mainCanvas.selectedMember].inventory.size() - 1) {
                                mainCanvas.listCursor++;
                            }
                        }
                        break;
                    case 3:
                        // Members switch only when the leader is not alone; the party has
                        // exactly two members (indices 0 and 1), so the selection wraps between
                        // them.
                        if (!mainCanvas.isLeaderAlone()) {
                            mainCanvas.listCursor = 0;
                            if (mainCanvas.selectedMember > 0) {
                                mainCanvas.selectedMember--;
                            } else {
                                mainCanvas.selectedMember = 1;
                            }
                        }
                        break;
                    case 4:
                        if (!mainCanvas.isLeaderAlone()) {
                            mainCanvas.listCursor = 0;
                            if (mainCanvas.selectedMember < 1) {
                                mainCanvas.selectedMember++;
                            } else {
                                mainCanvas.selectedMember = 0;
                            }
                        }
                        break;
                    // Confirm opens the two-row choice in state 7; key 7 switches to state 127
                    // with the cursor at 0.
                    case 5:
                    case 6:
                    case KEY_NUM5:
                        mainCanvas.setState((byte) 7);
                        break;
                    case 7:
                        mainCanvas.setState((byte) 127);
                        mainCanvas.listCursor = 0;
                        break;
                }
                break;
            case 7:
                switch (Math.abs(keyCode)) {
                    case 1:
                    case 2:
                        // Keys 1 and 2 both toggle cursorRow between 0 and 1. Confirm opens state
                        // 8 for row 0 and returns to state 6 for row 1.
                        mainCanvas.cursorRow = mainCanvas.cursorRow == 0 ? 1 : 0;
                        break;
                    case 5:
                    case 6:
                    case KEY_NUM5:
                        mainCanvas.setState(mainCanvas.cursorRow == 0 ? (byte) 8 : (byte) 6);
                        break;
                    case 7:
                        mainCanvas.setState((byte) 6);
                        break;
                }
                pd = true;
                break;
            case 8:
                switch (Math.abs(keyCode)) {
                    case 5:
                    case 6:
                    case KEY_NUM5:
                        // The message closes back to the shop list.
                        mainCanvas.setState((byte) 6);
                        pd = true;
                        break;
                }
                break;
            case 9:
                switch (Math.abs(keyCode)) {
                    case 5:
                    case 6:
                        // Confirming clears itemCursor and returns to whichever state the engine
                        // saved in lastState.
                        mainCanvas.itemCursor = 0;
                        mainCanvas.setState(mainCanvas.lastState);
                        break;
                }
                break;
            case 10:
                // Only key 7 leaves the about screen, returning to the title.
                if (Math.abs(keyCode) == 7) {
                    mainCanvas.setState((byte) 2);
                }
                pd = true;
                break;
            case 13:
                switch (Math.abs(keyCode)) {
                    case 1:
                        if (helpPage > 0) {
                            helpPage--;
                        }
                        break;
                    case 2:
                        if (helpPage < 2) {
                            helpPage++;
                        }
                        break;
                    case 7:
                        // Key 7 leaves help for the title; helpPage keeps its value for the next
                        // visit.
                        mainCanvas.setState((byte) 2);
                        break;
                }
                pd = true;
                break;
            case 20:
                switch (Math.abs(keyCode)) {
                    case 5:
                    case 6:
                    case KEY_NUM5:
                        // Confirming the prompt in state 20 always returns to the map; state 25
                        // returns to lastState instead.
                        mainCanvas.setState((byte) 5);
                        pd = true;
                        break;
                }
                break;
            case 25:
                switch (Math.abs(keyCode)) {
                    case 5:
                    case 6:
                    case KEY_NUM5:
                        mainCanvas.setState(mainCanvas.lastState);
                        pd = true;
                        break;
                }
                break;
            case 50:
                // In the game-over sub-state any key returns to the title, clears the battle and
                // creates fresh actors. The early return skips battle.handleKey.
                if (mainCanvas.battleState == 107) {
                    mainCanvas.setState((byte) 2);
                    mainCanvas.clearBattle();
                    mainCanvas.initActors();
                    pd = true;
                    return;
                }
                mainCanvas.battle.handleKey(mainCanvas, mainCanvas.battleState, keyCode);
                pd = true;
                break;
            case 60:
                switch (Math.abs(keyCode)) {
                    case 1:
                        // With the leader alone, selectedMember is forced to 0 and activeMember is
                        // left as it is. Otherwise activeMember wraps between 0 and 1.
                        if (mainCanvas.isLeaderAlone()) {
                            mainCanvas.selectedMember = 0;
                        } else if (mainCanvas.activeMember > 0) {
                            mainCanvas.activeMember--;
                        } else {
                            mainCanvas.activeMember = 1;
                        }
                        break;
                    case 2:
                        if (mainCanvas.isLeaderAlone()) {
                            mainCanvas.selectedMember = 0;
                        } else if (mainCanvas.activeMember < 1) {
                            mainCanvas.activeMember++;
                        } else {
                            mainCanvas.activeMember = 0;
                        }
                        break;
                    case 5:
                    case 6:
                    case KEY_NUM5:
                        mainCanvas.setState((byte) 62);
                        break;
                    case 7:
                        mainCanvas.setState((byte) 61);
                        break;
                }
                break;
            case 61:
                // menuPage wraps over 0..3. Confirm maps page 0 to 61 (this same state), 1 to 60,
                // 2 to 63 and 3 to 64; key 7 returns to the map.
                switch (Math.abs(keyCode)) {
                    case 1:
                        if (mainCanvas.menuPage > 0) {
                            mainCanvas.menuPage--;
                        } else {
                            mainCanvas.menuPage = 3;
                        }
                        break;
                    case 2:
                        if (mainCanvas.menuPage < 3) {
                            mainCanvas.menuPage++;
                        } else {
                            mainCanvas.menuPage = 0;
                        }
                        break;
                    case 5:
                    case 6:
                    case KEY_NUM5:
                        switch (mainCanvas.menuPage) {
                            case 0:
                                mainCanvas.setState((byte) 61);
                                break;
                            case 1:
                                mainCanvas.setState((byte) 60);
                                break;
                            case 2:
                                mainCanvas.setState((byte) 63);
                                break;
                            case 3:
                                mainCanvas.setState((byte) 64);
                                break;
                        }
                        break;
                    case 7:
                        mainCanvas.setState((byte) 5);
                        break;
                }
                break;
            case 62:
                switch (Math.abs(keyCode)) {
                    case 1:
                        if (mainCanvas.itemCursor > 0) {
                            mainCanvas.itemCursor--;
                        }
                        break;
                    case 2:
                        // The item cursor is bounded by the active member's inventory, so an empty
                        // inventory keeps it at 0.
                        if (mainCanvas.itemCursor < mainCanvas.party[mainCanvas.activeMember].inventory.size() - 1) {
                            mainCanvas.itemCursor++;
                        }
                        break;
                    case 5:
                    case 6:
                    case KEY_NUM5:
                        // The yes/no choice in state 65 opens with true selected.
                        mainCanvas.defaultChoice = true;
                        mainCanvas.setState((byte) 65);
                        break;
                    case 7:
                        mainCanvas.setState((byte) 60);
                        mainCanvas.itemCursor = 0;
                        break;
                }
                break;
            case 63:
                switch (Math.abs(keyCode)) {
                    case 1:
                        if (mainCanvas.skillCursor > 0) {
                            mainCanvas.skillCursor--;
                        }
                        break;
                    case 2:
                        // The skill cursor is bounded by the engine's list of unlocked skills;
                        // this state has no confirm action.
                        if (mainCanvas.skillCursor < mainCanvas.getUnlockedSkills().size() - 1) {
                            mainCanvas.skillCursor++;
                        }
                        break;
                    case 7:
                        mainCanvas.setState((byte) 61);
                        break;
                }
                break;
            case 64:
                switch (Math.abs(keyCode)) {
                    case 5:
                    case 6:
                    case KEY_NUM5:
                        // Only systemCursor 0 acts on confirm, returning to the title; other
                        // values do nothing here.
                        switch (mainCanvas.systemCursor) {
                            case 0:
                                mainCanvas.setState((byte) 2);
                                break;
                        }
                        break;
                    case 7:
                        mainCanvas.setState((byte) 61);
                        break;
                }
                break;
            case 65:
                switch (Math.abs(keyCode)) {
                    case 1:
                    case 2:
                        mainCanvas.defaultChoice = !mainCanvas.defaultChoice;
                        break;
                    case 5:
                    case 6:
                    case KEY_NUM5:
                        if (mainCanvas.defaultChoice) {
                            // Assigns the state directly instead of calling setState, then opens
                            // the action result in state 9. Choosing false, or pressing key 7,
                            // returns to lastState.
                            mainCanvas.state = 9;
                        } else {
                            mainCanvas.setState(mainCanvas.lastState);
                        }
                        break;
                    case 7:
                        mainCanvas.setState(mainCanvas.lastState);
                        break;
                }
                break;
            case 127:
                switch (Math.abs(keyCode)) {
                    case 1:
                    case 2:
                        // Keys 1 and 2 toggle the tab, which decides whether state 6 bounds its
                        // cursor by the shop list or by a member's inventory.
                        mainCanvas.tab = mainCanvas.tab == 0 ? 1 : 0;
                        break;
                    case 3:
                        if (mainCanvas.isLeaderAlone()) {
                            mainCanvas.listCursor = 0;
                        } else if (mainCanvas.selectedMember > 0) {
                            mainCanvas.selectedMember--;
                        } else {
                            mainCanvas.selectedMember = 1;
                        }
                        break;
                    case 4:
                        if (mainCanvas.isLeaderAlone()) {
                            mainCanvas.listCursor = 0;
                        } else if (mainCanvas.selectedMember < 1) {
                            mainCanvas.selectedMember++;
                        } else {
                            mainCanvas.selectedMember = 0;
                        }
                        break;
                    case 5:
                    case 6:
                    case KEY_NUM5:
                        mainCanvas.setState((byte) 6);
                        break;
                    case 7:
                        // Within this case the state is 127, so key 7 returns to the map and
                        // resets selectedMember to 0.
                        if (mainCanvas.state != 127) {
                            mainCanvas.setState((byte) 127);
                        } else {
                            mainCanvas.setState((byte) 5);
                            mainCanvas.selectedMember = 0;
                        }
                        break;
                }
                break;
        }
        pd = true;
    }

    /**
     * Fills the whole screen with a single tan colour.
     */
    public static void drawPaperBackground(Graphics g) {
        g.setColor(0xD1AF7E);
        g.fillRect(0, 0, 240, 320);
    }


    /**
     * When the canvas is hidden in any state except about, battle, splash, help or title,
     * activeMember is reset to 0 and the in-game menu (61) is opened, so play resumes on that
     * menu.
     */
    public final void hideNotify() {
        if (mainCanvas.state != 10 && mainCanvas.state != 50 &&
                mainCanvas.state != 1 && mainCanvas.state != 13 && mainCanvas.state != 2) {
            mainCanvas.activeMember = 0;
            mainCanvas.setState((byte) 61);
        }
    }
}
