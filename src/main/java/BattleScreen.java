/*
 * Runs one turn-based battle between up to two party members (front units, row 0) and up to three
 * enemies (back units, rows 1 or 3), drawn onto a 240x320 screen. The constructor pre-renders the
 * tiled background into a back buffer, and enqueueUnit adds each combatant and its status frame to
 * that buffer; drawHpBars blits the buffer at the start of each frame before units, bars and
 * cursors are drawn over it. The engine's battleState byte decides what happens next. handleKey
 * moves cursors and sets the next state from key presses, updateAttack animates one attack per
 * call and applies it at the end, and the show methods report results. advanceTurn swaps between
 * the party and enemy phases once the active side has nobody left to act, and checkBattleEnd
 * prunes dead enemies from backOrder and settles defeat or rewards.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen implements BattleTileMaps, GameText
{
    /**
     * Static one-shot flag: it is set in handleKey state 117 when an enemy-targeted spell is
     * confirmed, and drawEffects draws it once and clears it. Being static, it is shared by every
     * BattleScreen instance.
     */
    public static boolean enemySpellEffect;
    /**
     * Same one-shot pattern as enemySpellEffect, for the spell the second party member casts on an
     * ally.
     */
    public static boolean allySpellEffect;
    /**
     * Acting party member, used both as a frontUnits index and as a game.party index. toggleSide
     * flips it after each action, and advanceTurn resets it to 0 when the party phase starts.
     */
    public int frontIndex = 0;
    /**
     * Acting enemy, as a backUnits index (which is also its screen slot). nextEnemyIndex advances
     * it with wrap-around, and it is reset to 0 when the enemy phase starts.
     */
    public int backIndex = 0;
    /**
     * Exactly one of enemyTurn and playerTurn is true; advanceTurn switches both together.
     */
    public boolean enemyTurn = false;
    public boolean playerTurn = true;
    /**
     * Party actors in enqueue order, at most two. Position i is paired with game.party[i] in
     * drawHpBars and handleKey.
     */
    public Vector frontUnits = null;
    /**
     * Enemy actors, at most three. A position here is also the enemy's screen slot and is never
     * removed, so defeated enemies stay in the list with defeated set.
     */
    public Vector backUnits = null;
    /**
     * actionType, activeUnit and actionIndex describe the enemy action that selectActiveUnit
     * prepares and updateAttack applies through applyAction.
     */
    public byte actionType = 0;
    public Actor activeUnit = null;
    public int actionIndex = -1;
    public GameEngine game;
    /**
     * Highlighted command in the four-icon menu, 0 to 3; the confirm branch of state 119 shows
     * what each value opens.
     */
    public int commandCursor = 0;
    /**
     * Position in the level-filtered skill list from getMenuItems(0). handleKey passes it to
     * castSpell as the spell index, and drawEffects uses it to pick the spell image.
     */
    public int menuCursor = 0;
    /**
     * Position in the filtered item list; drawItemMenu shows the page of four that contains it.
     */
    public int itemCursor = 0;
    /**
     * Pre-rendered background plus unit status frames. Every frame starts by blitting this buffer,
     * so anything drawn into it stays visible for the whole battle.
     */
    public Image backBuffer = null;
    public Image firstSpellImage;
    public Image secondSpellImage;
    public Image supportSpellImage;
    /**
     * bgImage and bgTiles are needed only while the constructor renders the background, and are
     * set to null afterwards.
     */
    public Image bgImage = null;
    public Image[] bgTiles = null;
    public Image spriteSheet = null;
    public Graphics bufferGraphics;
    /**
     * Party member chosen as the target of an item, 0 or 1.
     */
    public int targetIndex = 0;
    /**
     * Spell target. It is a frontUnits index when the second member casts skill 0 or 3 on an ally,
     * and a position in backOrder otherwise.
     */
    public int targetToggle = 0;
    /**
     * Attack target, stored as a position in backOrder rather than a backUnits index;
     * backOrder.elementAt(enemyCursor) gives the enemy slot.
     */
    public int enemyCursor;
    // party slot each enemy attacks during the current round
    public int[] enemyTargets = new int[3];
    /**
     * Value returned by the last attack, drawn above the target when the attack animation ends.
     */
    public int pendingValue = 0;
    /**
     * Message from the last castSpell or useItem. It is null after castSpell returns null, which
     * showInsufficientMana treats as a refused cast.
     */
    public String statusText;
    /**
     * Slots of the enemies still standing, as Integer objects in ascending order. rebuildBackOrder
     * rebuilds it and checkBattleEnd prunes it; cursors and targeting index into it.
     */
    public volatile Vector backOrder;
    /**
     * offsetX, offsetY, frameCount and frameLimit hold the progress of the running attack
     * animation. They are reset to 0, 0, 0 and 100 when it ends.
     */
    public int offsetX;
    public int offsetY;
    public int frameCount;
    /**
     * The value 100 only lets the first animation frame pass the frame check; that frame replaces
     * it with the real frame count for the attacker and target slots.
     */
    public int frameLimit = 100;
    /**
     * Stage 12 ends a lost battle with state 108 instead of 107.
     */
    public int stage;

    /**
     * Loads the spell and sprite images and renders background number bgIndex into the back
     * buffer. The map is 20 rows by 15 columns of 16x16 tiles, exactly filling 240x320. A cell
     * value v >= 1 draws tile v - 1 at (col * 16, row * 16), and 0 leaves the filled background
     * showing.
     */
    public BattleScreen(GameEngine game, int bgIndex) {
        if(this.firstSpellImage == null) {
            this.firstSpellImage = GameEngine.loadImage("/images/21.png");
        }

        if(this.secondSpellImage == null) {
            this.secondSpellImage = GameEngine.loadImage("/images/22.png");
        }

        if(this.supportSpellImage == null) {
            this.supportSpellImage = GameEngine.loadImage("/images/31.png");
        }

        if(this.backBuffer == null) {
            this.backBuffer = Image.createImage(240, 320);
        }

        // Fills the whole buffer in the new graphics context's current colour before any tile is
        // drawn, so empty map cells share one background.
        this.bufferGraphics = this.backBuffer.getGraphics();
        this.bufferGraphics.fillRect(0, 0, 240, 320);
        this.game = game;
        this.frontUnits = new Vector();
        this.backUnits = new Vector();
        this.backOrder = new Vector();
        if(this.spriteSheet == null) {
            this.spriteSheet = GameEngine.loadImage("/images/pm.png");
        }

        if(this.bgImage == null) {
            this.bgImage = GameEngine.loadImage("/images/battlebg" + bgIndex + ".png");
            this.bgTiles = GameEngine.splitImage(this.bgImage, 16, 16, this.bgImage.getHeight() / 16, this.bgImage.getWidth() / 16);
        }

        for(int row = 0; row < 20; ++row) {
            for(int col = 0; col < 15; ++col) {
                if(BATTLE_TILE_MAPS[bgIndex][row][col] >= 1) {
                    this.bufferGraphics.drawImage(this.bgTiles[BATTLE_TILE_MAPS[bgIndex][row][col] - 1], col * 16, row * 16, 0);
                }
            }
        }

        // The buffer already holds the rendered background, so the source image and tiles are
        // dropped and a collection is requested.
        this.bgImage = null;
        this.bgTiles = null;
        this.resetCursors();
        System.gc();
    }

    /**
     * Draws a party status frame from the sprite sheet. It draws a 7-pixel left cap from source x
     * 0, 2-pixel middle strips from source x 52 and a 7-pixel right cap from source x 54. Last
     * comes a 21-pixel label from source x 7 (style 0) or x 28 (style 1), covering x + 7 to x +
     * 28. Any other style draws no label.
     */
    private void drawFrameWide(Graphics graphics, int x, int y, int width, int height, Image image, int style) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        GameEngine.drawClippedImage(graphics, x, y, image, 0, 0, 7, height);

        // Strips start at offset 28, after the label area. For width 81 they cover offsets 28 to
        // 72, which is 23 strips, ending where the right cap starts at 74.
        for(int offset = 28; offset < width - 7; offset += 2) {
            GameEngine.drawClippedImage(graphics, x + offset, y, image, 52, 0, 2, height);
        }

        GameEngine.drawClippedImage(graphics, x + width - 7, y, image, 54, 0, 7, height);
        if(style == 0) {
            GameEngine.drawClippedImage(graphics, x + 7, y, image, 7, 0, 21, height);
        } else if(style == 1) {
            GameEngine.drawClippedImage(graphics, x + 7, y, image, 28, 0, 21, height);
        }

        // Puts back the clip read at entry, so the caller's clip is unchanged after the clipped
        // draws.
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Adds a combatant and draws its status frame into the back buffer. Row 0 joins the party if
     * fewer than two members are present, and is marked ready. Rows 1 and 3 join the enemies if
     * fewer than three are present. A unit matching neither is dropped without notice.
     */
    public final void enqueueUnit(Actor unit) {
        if(unit.row == 0 && this.frontUnits.size() < 2) {
            unit.ready = true;
            this.frontUnits.addElement(unit);
            // The first party member gets the left frame with label style 0, the second the right
            // frame with style 1.
            if(this.frontUnits.size() == 1) {
                this.drawFrameWide(this.bufferGraphics, 5, 290, 81, 31, this.spriteSheet, 0);
            } else {
                this.drawFrameWide(this.bufferGraphics, 92, 290, 82, 31, this.spriteSheet, 1);
            }
        }

        if((unit.row == 1 || unit.row == 3) && this.backUnits.size() < 3) {
            // The frame position is picked from the count before adding, so enemy slot 0 is top
            // left, slot 1 top right and slot 2 second row left.
            switch(this.backUnits.size()) {
                case 0:
                    this.drawFrame(this.bufferGraphics, 4, 4, 82, 16, this.spriteSheet);
                    break;
                case 1:
                    this.drawFrame(this.bufferGraphics, 92, 4, 82, 16, this.spriteSheet);
                    break;
                case 2:
                    this.drawFrame(this.bufferGraphics, 4, 22, 82, 16, this.spriteSheet);
            }

            this.backUnits.addElement(unit);
            // Keeps backOrder listing every enemy slot after each addition.
            this.rebuildBackOrder();
        }
    }

    /**
     * Resets backOrder to 0 .. n-1 for the n enemies, defeated ones included; checkBattleEnd then
     * removes the dead.
     */
    private void rebuildBackOrder() {
        this.backOrder.removeAllElements();

        for(int index = 0; index < this.backUnits.size(); ++index) {
            this.backOrder.addElement(new Integer(index));
        }

    }

    /**
     * Enemy status frame: 8-pixel caps from source x 61 and x 73, with 2-pixel strips from x 71
     * between them. For width 82 the strips cover offsets 8 to 72.
     */
    private void drawFrame(Graphics graphics, int x, int y, int width, int height, Image image) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        GameEngine.drawClippedImage(graphics, x, y, image, 61, 0, 8, height);

        for(int offset = 8; offset < width - 8; offset += 2) {
            GameEngine.drawClippedImage(graphics, x + offset, y, image, 71, 0, 2, height);
        }

        GameEngine.drawClippedImage(graphics, x + width - 8, y, image, 73, 0, 8, height);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Starts a frame by blitting the back buffer, then draws HP bars into the frames that
     * enqueueUnit placed. An enemy bar is 68 pixels at full HP and a party bar 48 pixels; the
     * party MP bar beneath it uses the same 48-pixel scale.
     */
    private void drawHpBars(Graphics graphics) {
        graphics.drawImage(this.backBuffer, 0, 0, 0);

        int index;
        for(index = 0; index < this.backUnits.size(); ++index) {
            Actor unit;
            // Integer percent, clamped at 0 for negative HP. Example: hp 30 of maxHp 120 gives 25,
            // so the bar is 68 * 25 / 100 = 17 pixels.
            int percent = (unit = (Actor)this.backUnits.elementAt(index)).hp * 100 / unit.maxHp;
            if(percent < 0) {
                percent = 0;
            }

            graphics.setColor(13969411);
            switch(index) {
                case 0:
                    graphics.fillRect(11, 9, 68 * percent / 100, 5);
                    break;
                case 1:
                    graphics.fillRect(99, 9, 68 * percent / 100, 5);
                    break;
                case 2:
                    graphics.fillRect(11, 27, 68 * percent / 100, 5);
            }
        }

        // Party bars read game.party rather than the Actor in frontUnits, relying on position i
        // matching in both. Bar i is drawn 88 pixels to the right of bar i - 1.
        for(index = 0; index < this.frontUnits.size(); ++index) {
            int percent = this.game.party[index].hp * 100 / this.game.party[index].maxHp;
            graphics.setColor(13969411);
            graphics.fillRect(31 + index * 88, 298, 48 * percent / 100, 5);
            percent = this.game.party[index].mp * 100 / this.game.party[index].maxMp;
            graphics.setColor(10672976);
            graphics.fillRect(31 + index * 88, 309, 48 * percent / 100, 5);
        }

    }

    /**
     * Per-frame battle drawing. The end check is skipped during state 101, where updateAttack runs
     * it after applying the hit. In states 107, 108 and 109 only the buffer and bars are drawn.
     */
    public final void drawBattle(Graphics graphics) {
        this.drawHpBars(graphics);
        if(this.game.battleState != 101) {
            this.checkBattleEnd();
        }

        if(this.game.battleState != 108 && this.game.battleState != 107 && this.game.battleState != 109) {
            this.drawUnits(graphics, true);
            this.drawUnits(graphics, false);
            // The cursor and four-icon command menu appear only in state 119. The cursor marks the
            // acting member in the party phase and the acting enemy otherwise.
            if(this.game.battleState == 119) {
                this.drawTargetCursor(graphics, this.playerTurn ? this.frontIndex : this.backIndex, this.playerTurn);
            }

            // During the enemy phase, every call hands control to state 106.
            if(this.enemyTurn) {
                this.game.battleState = 106;
            }
        }

    }

    /**
     * Draws each pending spell flash once and clears its flag, so a flash lasts one call. The
     * enemy-side image depends on menuCursor: skill 0 uses the first image, any other skill the
     * second.
     */
    public final void drawEffects(Graphics graphics) {
        if(enemySpellEffect) {
            graphics.drawImage(this.menuCursor == 0?this.firstSpellImage:this.secondSpellImage, 55, 35, 0);
            enemySpellEffect = false;
        }

        if(allySpellEffect) {
            graphics.setClip(0, 0, 240, 320);
            // The ally flash sits over the chosen member: targetToggle 0 draws at (95, 135) and 1
            // at (126, 102), which is 31 pixels right and 33 up per step.
            graphics.drawImage(this.supportSpellImage, 95 + this.targetToggle * 31, 135 - this.targetToggle * 33, 0);
            allySpellEffect = false;
        }

    }

    /**
     * Drawn with the origin moved by (30, 50), the same shift drawUnits uses for the party. The
     * enemy-side mark at (56 - 15 * index, -3 + 12 * index) lands at (86 - 15 * index, 47 + 12 *
     * index), 20 pixels right of enemy slot index. The translation is undone at the end.
     */
    private void drawTargetCursor(Graphics graphics, int index, boolean playerSide) {
        graphics.translate(30, 50);
        if(!playerSide) {
            GameEngine.drawClippedImage(graphics, 56 - 15 * index, -3 + 12 * index, this.spriteSheet, 0, 77, 19, 13);
        } else {
            // On the party side the mark sits 20 pixels right of the member's sprite. The command
            // menu gets commandCursor + 1 because drawFormation takes a 1-based selection.
            GameEngine.drawClippedImage(graphics, 116 + 32 * index, 143 - 32 * index, this.spriteSheet, 0, 77, 19, 13);
            this.drawFormation(graphics, this.commandCursor + 1, 27, 112);
        }

        graphics.translate(-30, -50);
    }

    /**
     * Marks the item target. In screen coordinates it sits 15 pixels right of and 5 below party
     * sprite targetIndex, which drawUnits places at (126 + 32 * i, 193 - 32 * i).
     */
    public final void drawFrontCursor(Graphics graphics) {
        GameEngine.drawClippedImage(graphics, 141 + 32 * this.targetIndex, 198 - 32 * this.targetIndex, this.spriteSheet, 0, 77, 19, 13);
    }

    /**
     * Cursor for spell targeting. When the second member casts skill 0 or 3 it marks an ally,
     * matching handleKey state 117; otherwise it marks enemies by the slots stored in backOrder.
     */
    public final void drawBackCursor(Graphics graphics) {
        if(this.frontIndex == 1 && (this.menuCursor == 0 || this.menuCursor == 3)) {
            GameEngine.drawClippedImage(graphics, 141 + 32 * this.targetToggle, 198 - 32 * this.targetToggle, this.spriteSheet, 0, 77, 19, 13);
        } else {
            // With three enemies standing, all three are marked. With two, the entries at
            // positions targetToggle and targetToggle + 1 are marked, and with one, the entry at
            // targetToggle.
            if(this.backOrder.size() == 3) {
                for(int index = 0; index < this.backOrder.size(); ++index) {
                    GameEngine.drawClippedImage(graphics, 86 - 15 * index, 47 + index * 12, this.spriteSheet, 0, 77, 19, 13);
                }
            }

            if(this.backOrder.size() == 2) {
                GameEngine.drawClippedImage(graphics, 86 - 15 * Integer.parseInt(this.backOrder.elementAt(this.targetToggle).toString()), 47 + Integer.parseInt(this.backOrder.elementAt(this.targetToggle).toString()) * 12, this.spriteSheet, 0, 77, 19, 13);
                GameEngine.drawClippedImage(graphics, 86 - 15 * Integer.parseInt(this.backOrder.elementAt(this.targetToggle + 1).toString()), 47 + Integer.parseInt(this.backOrder.elementAt(this.targetToggle + 1).toString()) * 12, this.spriteSheet, 0, 77, 19, 13);
            }

            if(this.backOrder.size() == 1) {
                GameEngine.drawClippedImage(graphics, 86 - 15 * Integer.parseInt(this.backOrder.elementAt(this.targetToggle).toString()), 47 + Integer.parseInt(this.backOrder.elementAt(this.targetToggle).toString()) * 12, this.spriteSheet, 0, 77, 19, 13);
            }

        }
    }

    /**
     * When active and any enemy remains, marks the enemy the attack cursor points at, found
     * through backOrder.
     */
    public final void drawSelection(Graphics graphics, boolean active) {
        if(active && this.backOrder.size() > 0) {
            GameEngine.drawClippedImage(graphics, 86 - 15 * Integer.parseInt(this.backOrder.elementAt(this.enemyCursor).toString()), 47 + Integer.parseInt(this.backOrder.elementAt(this.enemyCursor).toString()) * 12, this.spriteSheet, 0, 77, 19, 13);
        }

    }

    /**
     * Prepares a plain attack (type 0) by the acting enemy. The target is party member
     * enemyTargets[backIndex], or member 0 when the party has only one.
     */
    public final void selectActiveUnit() {
        this.actionType = 0;
        this.activeUnit = (Actor)this.frontUnits.elementAt(this.frontUnits.size() < 2?0:this.enemyTargets[this.backIndex]);
        this.actionIndex = 0;
    }

    /**
     * Draws the party with the (30, 50) shift at (96 + 32 * i, 143 - 32 * i), so member 1 is up
     * and to the right of member 0. Standing enemies are drawn unshifted at (66 - 15 * i, 47 + 12
     * * i), stepping down and left. The unit being animated by updateAttack is left out so it is
     * not drawn twice.
     */
    private void drawUnits(Graphics graphics, boolean front) {
        if(front) {
            graphics.translate(30, 50);

            for(int index = 0; index < this.frontUnits.size(); ++index) {
                Actor unit = (Actor)this.frontUnits.elementAt(index);
                if(!this.playerTurn) {
                    GameEngine.drawClippedImage(graphics, 96 + 32 * index, 143 - index * 32, unit.sprite, 1, 2, 21, 22);
                }

                // && binds before ||, so in the party phase the acting member is hidden while
                // state 101 runs its attack animation.
                if(this.game.battleState != 101 && this.playerTurn || this.frontIndex != index) {
                    GameEngine.drawClippedImage(graphics, 96 + 32 * index, 143 - index * 32, unit.sprite, 1, 2, 21, 22);
                }
            }

            graphics.translate(-30, -50);
        } else {
            for(int index = 0; index < this.backUnits.size(); ++index) {
                Actor unit;
                if(!(unit = (Actor)this.backUnits.elementAt(index)).defeated) {
                    if(!this.enemyTurn) {
                        GameEngine.drawClippedImage(graphics, 66 - 15 * index, 47 + 12 * index, unit.sprite, 1, 2, unit.id == 104?42:21, unit.id == 104?32:22);
                    }

                    // In the enemy phase, outside state 101, the acting enemy (backIndex) is
                    // skipped because updateAttack draws it moving.
                    if(this.game.battleState != 101 && this.enemyTurn && this.backIndex != index) {
                        GameEngine.drawClippedImage(graphics, 66 - 15 * index, 47 + 12 * index, unit.sprite, 1, 2, unit.id == 104?42:21, unit.id == 104?32:22);
                    }
                }
            }
        }

    }

    /**
     * Advances one frame of an attack animation; when the animation finishes, it applies the
     * action and passes the turn. With playerAttack, the acting member moves toward enemy slot
     * backOrder[enemyCursor]; otherwise the acting enemy moves toward its chosen party member.
     * Each call steps the offsets by a per-pair amount plus 6 and counts one frame. The first call
     * also sets frameLimit to the frame count for that pair.
     */
    public final void updateAttack(Graphics graphics, boolean playerAttack) {
        int backSlot = 0;
        if(!playerAttack) {
            backSlot = this.backIndex;
        } else {
            backSlot = Integer.parseInt(this.backOrder.elementAt(this.enemyCursor).toString());
        }

        // With a single party member, its slot is 0 whatever frontIndex or enemyTargets hold.
        int frontSlot = playerAttack?(this.frontUnits.size() < 2?0:this.frontIndex):(this.frontUnits.size() < 2?0:this.enemyTargets[this.backIndex]);
        graphics.setFont(GameCanvas.F);
        if(playerAttack) {
            this.drawHpBars(graphics);
            this.drawUnits(graphics, true);
            this.drawUnits(graphics, false);
            Actor attacker = (Actor)this.frontUnits.elementAt(this.frontIndex);
            // Example, member 0 attacking enemy slot 0. Call 1 draws at offset (0, 0) and moves to
            // (18, 56), with frameLimit 2 and frameCount 1. Call 2 draws at (18, 56) and moves to
            // (36, 112). Call 3 finds frameCount 2 not below 2 and applies the hit. The sprite
            // moves up and left because the offsets are subtracted.
            if((this.offsetX < 66 - 15 * backSlot || this.offsetY < 47 + backSlot * 12) && this.frameCount < this.frameLimit) {
                if(this.frameLimit - this.frameCount > 0) {
                    GameEngine.drawClippedImage(graphics, 96 + 32 * frontSlot - this.offsetX, 143 - frontSlot * 32 - this.offsetY, attacker.sprite, 0, 0, 21, 22);
                } else {
                    GameEngine.drawClippedImage(graphics, 96 + 32 * frontSlot - this.offsetX, 143 - frontSlot * 32 - this.offsetY, attacker.sprite, 21, 0, 21, 22);
                }

                // Each of the six frontSlot/backSlot pairs sets its own step and frame count; the
                // enemy branch uses the same table.
                if(frontSlot == 0 && backSlot == 0) {
                    this.offsetX += 12;
                    this.offsetY += 50;
                    this.frameLimit = 2;
                }

                if(frontSlot == 0 && backSlot == 1) {
                    this.offsetX += 14;
                    this.offsetY += 24;
                    this.frameLimit = 3;
                }

                if(frontSlot == 0 && backSlot == 2) {
                    this.offsetX += 12;
                    this.offsetY += 12;
                    this.frameLimit = 5;
                }

                if(frontSlot == 1 && backSlot == 0) {
                    this.offsetX += 20;
                    this.offsetY += 20;
                    this.frameLimit = 3;
                }

                if(frontSlot == 1 && backSlot == 1) {
                    this.offsetX += 22;
                    this.offsetY += 14;
                    this.frameLimit = 3;
                }

                if(frontSlot == 1 && backSlot == 2) {
                    this.offsetX += 20;
                    this.offsetY += 10;
                    this.frameLimit = 4;
                }

                ++this.frameCount;
                this.offsetX += 6;
                this.offsetY += 6;
            } else {
                // The target is looked up again through backOrder. applyAction runs before the
                // number is drawn, so pendingValue holds this hit's result.
                this.applyAction((Actor)this.frontUnits.elementAt(this.frontIndex), (byte)0, -1, (Actor)this.backUnits.elementAt(Integer.parseInt(this.backOrder.elementAt(this.enemyCursor).toString())));
                graphics.setColor(16777215);
                graphics.drawString(String.valueOf(this.pendingValue), 66 - 15 * Integer.parseInt(this.backOrder.elementAt(this.enemyCursor).toString()), 37 + Integer.parseInt(this.backOrder.elementAt(this.enemyCursor).toString()) * 12, 20);
                // Resetting frameLimit to 100 lets the next attack's first frame pass the frame
                // check.
                this.offsetX = 0;
                this.offsetY = 0;
                this.frameCount = 0;
                this.frameLimit = 100;
                // Toggling frontIndex before advanceTurn hands control to the other member. If no
                // member is still ready, advanceTurn starts the enemy phase instead.
                this.frontIndex = this.toggleSide();
                this.advanceTurn();
                this.resetCursors();
                // checkBattleEnd may already have set 108 or 109. battleState goes back to the
                // command menu (119) only while the battle continues, and 109 is never
                // overwritten.
                if(!this.checkBattleEnd()) {
                    this.game.battleState = 119;
                } else if(this.game.battleState != 109) {
                    this.game.battleState = 108;
                }
            }
        } else {
            // The test here is reversed: the enemy's hit lands once the offsets reach the party
            // member's position, or frameCount reaches frameLimit.
            Actor attacker = (Actor)this.backUnits.elementAt(this.backIndex);
            if(this.offsetX >= 96 + 32 * frontSlot && this.offsetY >= 143 - 32 * frontSlot || this.frameCount >= this.frameLimit) {
                this.applyAction((Actor)this.backUnits.elementAt(this.backIndex), this.actionType, this.actionIndex, this.activeUnit);
                // Sprite cell 1 shows the strike pose, except for id 101, which keeps cell 0.
                int frame = 0;
                if(attacker.id != 101) {
                    frame = 1;
                }

                // The y offset reuses offsetX, so the sprite moves along a 45-degree line. Sprites
                // whose id is 104 use a 42x32 cell instead of 21x22.
                GameEngine.drawClippedImage(graphics, 66 - 15 * this.backIndex + this.offsetX, 47 + 12 * this.backIndex + this.offsetX, attacker.sprite, (attacker.id == 104?42:21) * frame, 0, attacker.id == 104?42:21, attacker.id == 104?32:22);
                graphics.setColor(16777215);
                // The number appears above the target party member, 10 pixels over its sprite at
                // (126 + 32 * slot, 193 - 32 * slot).
                graphics.drawString(String.valueOf(this.pendingValue), 126 + 32 * (this.frontUnits.size() < 2?0:this.enemyTargets[this.backIndex]), 183 - 32 * (this.frontUnits.size() < 2?0:this.enemyTargets[this.backIndex]), 20);
                this.offsetX = 0;
                this.offsetY = 0;
                this.frameCount = 0;
                this.frameLimit = 100;
                // The next enemy takes over, wrapping to 0 after the last. advanceTurn ends the
                // enemy phase once no standing enemy is ready.
                this.backIndex = this.nextEnemyIndex();
                this.advanceTurn();
                this.resetCursors();
                if(!this.checkBattleEnd()) {
                    this.game.battleState = 119;
                }
            } else {
                // While frames remain, the enemy shows its first cell. Example, enemy slot 0
                // attacking member 0: call 1 draws at (66, 47) and sets the offset to 18 with
                // frameLimit 2. Call 2 draws at (84, 65). Call 3 reaches frameCount 2 and lands
                // the hit, drawn at (102, 83).
                int frame = 1;
                if(this.frameLimit - this.frameCount > 0 || attacker.id == 101) {
                    frame = 0;
                }

                GameEngine.drawClippedImage(graphics, 66 - 15 * this.backIndex + this.offsetX, 47 + 12 * this.backIndex + this.offsetX, attacker.sprite, (attacker.id == 104?42:21) * frame, 0, attacker.id == 104?42:21, attacker.id == 104?32:22);
                if(frontSlot == 0 && backSlot == 0) {
                    this.offsetX += 12;
                    this.offsetY += 50;
                    this.frameLimit = 2;
                }

                if(frontSlot == 0 && backSlot == 1) {
                    this.offsetX += 14;
                    this.offsetY += 24;
                    this.frameLimit = 3;
                }

                if(frontSlot == 0 && backSlot == 2) {
                    this.offsetX += 12;
                    this.offsetY += 12;
                    this.frameLimit = 5;
                }

                if(frontSlot == 1 && backSlot == 0) {
                    this.offsetX += 20;
                    this.offsetY += 20;
                    this.frameLimit = 3;
                }

                if(frontSlot == 1 && backSlot == 1) {
                    this.offsetX += 22;
                    this.offsetY += 14;
                    this.frameLimit = 3;
                }

                if(frontSlot == 1 && backSlot == 2) {
                    this.offsetX += 20;
                    this.offsetY += 10;
                    this.frameLimit = 4;
                }

                ++this.frameCount;
                this.offsetX += 6;
                this.offsetY += 6;
            }
        }

    }

    /**
     * Returns the other party member's index: 0 gives 1, and any other value gives 0.
     */
    private int toggleSide() {
        return this.frontIndex == 0?1:0;
    }

    /**
     * When backIndex is not the last enemy, it is pre-incremented as a side effect, so the
     * assignment at the call site stores the same value. Past the last enemy it wraps to 0.
     * Defeated enemies are not skipped here.
     */
    private int nextEnemyIndex() {
        return this.backIndex < this.backUnits.size() - 1?++this.backIndex:0;
    }

    /**
     * Reports a failed escape, marks the acting member as having acted and passes the turn like
     * any other action. battleState is left for the caller to change.
     */
    public final void showEscapeFailed(Graphics graphics) {
        this.game.drawHorizontalPanel(graphics, 80, 160, 110);
        graphics.setColor(12144143);
        graphics.setFont(GameCanvas.F);
        graphics.drawString("逃跑失败", 100, 165, 0);
        ((Actor)this.frontUnits.elementAt(this.frontIndex)).ready = false;
        this.frontIndex = this.toggleSide();
        this.advanceTurn();
        this.resetCursors();
    }

    /**
     * Draws the four command icons in a diamond of 23-pixel cells: icon 0 at the top, 1 at the
     * right, 2 at the bottom and 3 at the left. selected is 1-based. The icon at index selected -
     * 1 comes from source row 31 and the others from row 54, each from source column index * 23.
     */
    private void drawFormation(Graphics graphics, int selected, int x, int y) {
        int[][] offsets;
        (offsets = new int[4][])[0] = new int[]{1, 0};
        offsets[1] = new int[]{2, 1};
        offsets[2] = new int[]{1, 2};
        offsets[3] = new int[]{0, 1};

        for(int index = 0; index < 4; ++index) {
            int sourceY = 0;
            if(index != selected - 1) {
                sourceY = 54;
            } else {
                sourceY = 31;
            }

            GameEngine.drawClippedImage(graphics, x + offsets[index][0] * 23, y + offsets[index][1] * 23, this.spriteSheet, index * 23, sourceY, 23, 23);
        }

    }

    /**
     * Reports the result of a spell. A non-null statusText means castSpell acted, so the turn
     * passes. Null means the cast was refused and applyAction left the member ready, so the fixed
     * not-enough-mana message is shown and the same member chooses again. Both cases return to the
     * command menu.
     */
    public final void showInsufficientMana(Graphics graphics) {
        this.game.drawHorizontalPanel(graphics, 80, 160, 120);
        graphics.setColor(12144143);
        graphics.setFont(GameCanvas.F);
        if(this.statusText != null) {
            graphics.drawString(this.statusText, 105, 165, 0);
            this.frontIndex = this.toggleSide();
            this.advanceTurn();
            this.resetCursors();
        } else {
            this.resetCursors();
            graphics.drawString("法力不足", 105, 165, 0);
        }

        this.game.battleState = 119;
    }

    /**
     * Shows statusText, passes the turn to the other member or phase, and returns to the command
     * menu.
     */
    public final void showMessage(Graphics graphics) {
        this.game.drawHorizontalPanel(graphics, 90, 160, 120);
        graphics.setColor(12144143);
        graphics.setFont(GameCanvas.F);
        graphics.drawString(this.statusText, 105, 167, 0);
        this.frontIndex = this.toggleSide();
        this.advanceTurn();
        this.resetCursors();
        this.game.battleState = 119;
    }

    /**
     * Carries out one action. Type 0 attacks and keeps the result in pendingValue, type 2 casts
     * spell index and type 3 uses item index; other types only end the turn. Clearing ready marks
     * the actor as having acted. A spell that returns null skips this, so the actor may act again.
     */
    private void applyAction(Actor actor, byte type, int index, Actor target) {
        switch(type) {
            case 0:
                this.pendingValue = actor.attack(target, -1);
                break;
            case 2:
                this.statusText = actor.castSpell(index, target, this);
                if(this.statusText == null) {
                    return;
                }
                break;
            case 3:
                this.statusText = actor.useItem(index, target);
        }

        actor.ready = false;
    }

    /**
     * Returns every menu and target cursor to its first entry. It is called after each action and
     * when backing out of a menu.
     */
    private void resetCursors() {
        this.commandCursor = 0;
        this.menuCursor = 0;
        this.itemCursor = 0;
        this.targetIndex = 0;
        this.targetToggle = 0;
        this.enemyCursor = 0;
    }

    /**
     * Ends the current phase only when its side has nobody left to act. After the party, every
     * enemy is made ready, the first enemy acts first and each picks a random party slot. After
     * the enemies, every party member is made ready and member 0 starts.
     */
    private void advanceTurn() {
        int index;
        if(this.playerTurn) {
            for(index = 0; index < this.frontUnits.size(); ++index) {
                if(((Actor)this.frontUnits.elementAt(index)).ready) {
                    return;
                }
            }

            for(index = 0; index < this.backUnits.size(); ++index) {
                Actor unit;
                (unit = (Actor)this.backUnits.elementAt(index)).ready = true;
            }

            this.backIndex = 0;
            this.playerTurn = false;
            this.enemyTurn = true;

            // nextInt() % 2 is -1, 0 or 1, so abs gives 0 or 1, one of the two party slots. The
            // array has one entry per possible enemy.
            for(index = 0; index < this.enemyTargets.length; ++index) {
                this.enemyTargets[index] = Math.abs(GameEngine.random.nextInt() % 2);
            }
        } else {
            // Defeated enemies do not hold the phase open even if ready. This matters because the
            // party-phase branch marks every enemy ready, dead or not.
            for(index = 0; index < this.backUnits.size(); ++index) {
                Actor unit;
                if((unit = (Actor)this.backUnits.elementAt(index)).ready && !unit.defeated) {
                    return;
                }
            }

            for(index = 0; index < this.frontUnits.size(); ++index) {
                Actor unit;
                (unit = (Actor)this.frontUnits.elementAt(index)).ready = true;
            }

            this.frontIndex = 0;
            this.enemyTurn = false;
            this.playerTurn = true;
        }

    }

    /**
     * Decides whether the battle is over and returns true if so. A party member at 0 HP or less
     * means defeat at once. Otherwise dead enemies are removed from backOrder; when none remain,
     * the rewards are shared and victory is reported.
     */
    private synchronized boolean checkBattleEnd() {
        this.rebuildBackOrder();

        int index;
        for(index = 0; index < this.frontUnits.size(); ++index) {
            Actor unit;
            if((unit = (Actor)this.frontUnits.elementAt(index)).hp <= 0) {
                unit.defeated = true;
                if(this.stage == 12) {
                    this.game.battleState = 108;
                } else {
                    this.game.battleState = 107;
                }

                return true;
            }
        }

        // Runs from the last enemy down. backOrder was just rebuilt as 0 .. n-1, so position index
        // still holds slot index only if higher positions are removed first. Example: with enemies
        // 0 and 2 dead, removing position 2 and then 0 leaves [1]. Going forward would leave [1,
        // 2] and then fail at position 2.
        for(index = this.backUnits.size() - 1; index >= 0; --index) {
            Actor unit;
            if((unit = (Actor)this.backUnits.elementAt(index)).hp <= 0) {
                unit.defeated = true;
                unit.ready = false;
                this.backOrder.removeElementAt(index);
            }
        }

        // Every enemy is dead here, so the sums cover them all. Shares use integer division: 31
        // exp across two members gives 15 each, and the remainder is lost.
        if(this.backOrder.size() == 0) {
            boolean noLevelUp = true;
            int totalExp = 0;
            int totalReward = 0;

            int unitIndex;
            for(unitIndex = 0; unitIndex < this.backUnits.size(); ++unitIndex) {
                Actor enemy = (Actor)this.backUnits.elementAt(unitIndex);
                totalExp += enemy.exp;
                totalReward += enemy.gold;
            }

            for(unitIndex = 0; unitIndex < this.frontUnits.size(); ++unitIndex) {
                Actor member;
                (member = (Actor)this.frontUnits.elementAt(unitIndex)).receiveReward(totalReward / this.frontUnits.size());
                // The level-up check runs before gainExp, so it uses the pre-gain exp. When any
                // member will level up, battleState is left for that instead of being set
                // to 108.
                if(member.exp + totalExp / this.frontUnits.size() >= member.expToNext) {
                    noLevelUp = false;
                }

                member.gainExp(totalExp / this.frontUnits.size());
            }

            if(noLevelUp && this.game.battleState != 109) {
                this.game.battleState = 108;
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Draws the pointer icon, the 19x13 cell at (0, 77) of the sprite sheet that every cursor in
     * this class uses.
     */
    private void drawSelectIcon(Graphics graphics, int x, int y) {
        GameEngine.drawClippedImage(graphics, x, y, this.spriteSheet, 0, 77, 19, 13);
    }

    /**
     * Lists the acting member's available skills, one per 20-pixel row, with the pointer beside
     * the menuCursor row. Unlike the item menu, this list has no paging.
     */
    public final void drawSkillMenu(Graphics graphics) {
        drawMenuBox(graphics);
        graphics.setColor(12144143);
        graphics.setFont(GameCanvas.F);

        for(int index = 0; index < this.getMenuItems(0).size(); ++index) {
            graphics.drawString(((Skill)this.getMenuItems(0).elementAt(index)).label, 153, 46 + 20 * index, 20);
        }

        drawSelectIcon(graphics, 233, 48 + 20 * this.menuCursor);
    }

    /**
     * Fills the right-hand menu panel and outlines it two pixels inside.
     */
    private static void drawMenuBox(Graphics graphics) {
        graphics.setColor(0, 96, 0);
        graphics.fillRect(148, 40, 92, 108);
        graphics.setColor(255, 155, 0);
        graphics.drawRect(150, 42, 87, 103);
        graphics.setFont(GameCanvas.F);
    }

    /**
     * Shows the acting member's usable items, four to a page.
     */
    public final void drawItemMenu(Graphics graphics) {
        drawMenuBox(graphics);
        Vector items = this.getMenuItems(1);
        graphics.setColor(12144143);
        graphics.setFont(GameCanvas.F);
        // Example: itemCursor 5 with 6 items shows entries 4 and 5 on rows 0 and 1, with the
        // pointer on row 5 % 4 = 1.
        int count = items.size();
        int row = 0;

        // shows the page of four entries that contains the cursor
        for(int index = this.itemCursor / 4 * 4; index < (this.itemCursor / 4 * 4 + 4 < count?this.itemCursor / 4 * 4 + 4:count); ++index) {
            graphics.drawString(((Item)items.elementAt(index)).name, 153, 46 + 20 * row++, 20);
        }

        drawSelectIcon(graphics, 233, 46 + 20 * (this.itemCursor % 4));
    }

    /**
     * state is the current engine battleState, and it is acted on only during the player's phase or
     * on the level-up screen (109), which may come in the enemies' phase. Confirm is key 5, 6 or
     * 53, back is 7, and 1 to 4 are directions, with their sign dropped by abs.
     */
    public final void handleKey(GameEngine engine, byte state, int key) {
        if(this.playerTurn || state == 109) {
            switch(state) {
                case 109:
                    // Any key leaves the level-up screen for state 108 once Actor.note equals the
                    // empty string; while it holds text, input is re-enabled instead.
                    if(Actor.note.equals("")) {
                        engine.battleState = 108;
                    } else {
                        engine.inputEnabled = true;
                    }
                    break;
                case 110:
                    // Skill menu: keys 1 and 2 move up and down with wrap-around.
                    switch(Math.abs(key)) {
                        case 1:
                            // With no skills, up leaves the cursor at 0, and down also sets it to
                            // 0 because 0 < -1 is false.
                            if(this.menuCursor > 0) {
                                --this.menuCursor;
                            } else if(this.getMenuItems(0).size() > 0) {
                                this.menuCursor = this.getMenuItems(0).size() - 1;
                            }
                            break;
                        case 2:
                            if(this.menuCursor < this.getMenuItems(0).size() - 1) {
                                ++this.menuCursor;
                            } else {
                                this.menuCursor = 0;
                            }
                            break;
                        case 5:
                        case 6:
                        case 53:
                            // Confirm opens spell targeting (117), or returns to the commands when
                            // the list is empty. It then falls into the break shared with keys 3
                            // and 4.
                            if(this.getMenuItems(0).size() > 0) {
                                engine.battleState = 117;
                            } else {
                                this.resetCursors();
                                engine.battleState = 119;
                            }
                        case 3:
                        case 4:
                        default:
                            break;
                        case 7:
                            this.resetCursors();
                            engine.battleState = 119;
                    }
                    break;
                // Item menu, with the same wrapping as the skill menu; confirm opens item
                // targeting (118).
                case 111:
                    switch(Math.abs(key)) {
                        case 1:
                            if(this.itemCursor > 0) {
                                --this.itemCursor;
                            } else if(this.getMenuItems(1).size() > 0) {
                                this.itemCursor = this.getMenuItems(1).size() - 1;
                            }
                            break;
                        case 2:
                            if(this.itemCursor < this.getMenuItems(1).size() - 1) {
                                ++this.itemCursor;
                            } else {
                                this.itemCursor = 0;
                            }
                            break;
                        case 3:
                        case 4:
                        default:
                            break;
                        case 5:
                        case 6:
                        case 53:
                            if(this.getMenuItems(1).size() > 0) {
                                engine.battleState = 118;
                            } else {
                                this.resetCursors();
                                engine.battleState = 119;
                            }
                            break;
                        case 7:
                            this.resetCursors();
                            engine.battleState = 119;
                    }
                    break;
                case 112:
                case 113:
                case 114:
                case 115:
                default:
                    break;
                // Attack targeting: keys 3 and 4 cycle enemyCursor over the standing enemies in
                // backOrder, and confirm starts the attack animation state 101.
                case 116:
                    switch(Math.abs(key)) {
                        case 3:
                            if(this.enemyCursor < this.backOrder.size() - 1) {
                                ++this.enemyCursor;
                            } else {
                                this.enemyCursor = 0;
                            }
                            break;
                        case 4:
                            if(this.enemyCursor > 0) {
                                --this.enemyCursor;
                            } else {
                                this.enemyCursor = this.backOrder.size() - 1;
                            }
                            break;
                        case 1:
                        case 2:
                        default:
                            break;
                        case 5:
                        case 6:
                        case 53:
                            if(this.backOrder.size() > 0) {
                                engine.battleState = 101;
                            } else {
                                this.resetCursors();
                                engine.battleState = 119;
                            }
                            break;
                        case 7:
                            this.resetCursors();
                            engine.battleState = 119;
                    }
                    break;
                // Spell targeting. Only the second member's skills 0 and 3 aim at an ally, and
                // only then do keys 3 and 4 change targetToggle; both keys just flip it between 0
                // and 1.
                case 117:
                    switch(Math.abs(key)) {
                        case 1:
                        case 2:
                        default:
                            break;
                        case 3:
                            if(this.frontIndex == 1 && (this.menuCursor == 0 || this.menuCursor == 3)) {
                                this.targetToggle = this.targetToggle == 0?1:0;
                            }
                            break;
                        case 4:
                            if(this.frontIndex == 1 && (this.menuCursor == 0 || this.menuCursor == 3)) {
                                this.targetToggle = this.targetToggle == 1?0:1;
                            }
                            break;
                        case 5:
                        case 6:
                        case 53:
                            if(this.backOrder.size() > 0) {
                                if(this.frontIndex == 1 && (this.menuCursor == 0 || this.menuCursor == 3)) {
                                    // The flash flags are set from the caster's MP as read before
                                    // applyAction runs, with a threshold of 5 for the ally spell
                                    // and 2 for an enemy spell.
                                    if(engine.party[1].mp >= 5) {
                                        allySpellEffect = true;
                                    } else {
                                        allySpellEffect = false;
                                    }

                                    this.applyAction((Actor)this.frontUnits.elementAt(this.frontIndex), (byte)2, this.menuCursor, (Actor)this.frontUnits.elementAt(this.targetToggle));
                                } else {
                                    if(engine.party[0].mp >= 2) {
                                        enemySpellEffect = true;
                                    } else if(engine.party[0].mp < 2) {
                                        enemySpellEffect = false;
                                    }

                                    // An enemy spell hits the enemy whose slot is stored at
                                    // backOrder position targetToggle.
                                    this.applyAction((Actor)this.frontUnits.elementAt(this.frontIndex), (byte)2, this.menuCursor, (Actor)this.backUnits.elementAt(Integer.parseInt(this.backOrder.elementAt(this.targetToggle).toString())));
                                }

                                // State 103 follows either way, with statusText holding
                                // castSpell's result.
                                engine.battleState = 103;
                            } else {
                                this.resetCursors();
                                engine.battleState = 119;
                            }
                            break;
                        case 7:
                            this.resetCursors();
                            engine.battleState = 119;
                    }
                    break;
                // Item targeting: any direction key switches between the two members, or stays on
                // 0 when there is only one.
                case 118:
                    switch(Math.abs(key)) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            if(this.frontUnits.size() == 1) {
                                this.targetIndex = 0;
                            } else {
                                this.targetIndex = this.targetIndex == 1?0:1;
                            }
                            break;
                        case 5:
                        case 6:
                        case 53:
                            // Confirm applies the item to the chosen member while holding the
                            // backOrder lock, then moves to state 104. The break inside the block
                            // leaves the inner switch, so key 7's code is not reached.
                            synchronized(this.backOrder) {
                                if(this.backOrder.size() > 0) {
                                    this.applyAction((Actor)this.frontUnits.elementAt(this.frontIndex), (byte)3, this.itemCursor, (Actor)this.frontUnits.elementAt(this.targetIndex));
                                    engine.battleState = 104;
                                } else {
                                    this.resetCursors();
                                    engine.battleState = 119;
                                }
                                break;
                            }
                        case 7:
                            this.resetCursors();
                            engine.battleState = 119;
                    }
                    break;
                // Command menu: keys 3 and 4 cycle commandCursor over 0..3 with wrap-around, so
                // key 3 at 0 gives 3.
                case 119:
                    switch(Math.abs(key)) {
                        case 3:
                            if(this.commandCursor > 0) {
                                --this.commandCursor;
                            } else {
                                this.commandCursor = 3;
                            }
                            break;
                        case 4:
                            if(this.commandCursor < 3) {
                                ++this.commandCursor;
                            } else {
                                this.commandCursor = 0;
                            }
                            break;
                        case 5:
                        case 6:
                        case 53:
                            // Command 0 opens attack targeting, 1 the item menu, 2 state 105 and 3
                            // the skill menu.
                            if(this.commandCursor == 0) {
                                engine.battleState = 116;
                            } else if(this.commandCursor == 3) {
                                engine.battleState = 110;
                            } else if(this.commandCursor == 1) {
                                engine.battleState = 111;
                            } else if(this.commandCursor == 2) {
                                engine.battleState = 105;
                            }
                    }
            }
        }
    }

    /**
     * Escape fails whenever any enemy is in row 3. Otherwise it succeeds when nextInt() % 3 is 0,
     * one of the five possible remainders from -2 to 2, which holds for about a third of values.
     */
    public final boolean tryEscape() {
        for(int index = 0; index < this.backUnits.size(); ++index) {
            Actor unit;
            if((unit = (Actor)this.backUnits.elementAt(index)).row == 3) {
                return false;
            }
        }

        return GameEngine.random.nextInt() % 3 == 0;
    }

    /**
     * Builds a fresh list on each call from the acting member. Kind 0 gives the skills whose level
     * is at most the member's level; any other kind gives the items of type 2. Inventory entries
     * are indices into game.items, read through toString and parseInt. menuCursor and itemCursor
     * count positions in this list.
     */
    private Vector getMenuItems(int kind) {
        Vector entries = new Vector();
        Actor actor = (Actor)this.frontUnits.elementAt(this.frontIndex);
        int index;
        Skill skill;
        if(kind == 0) {
            for(index = 0; index < actor.skills.size(); ++index) {
                skill = (Skill)actor.skills.elementAt(index);
                if(actor.level >= skill.level) {
                    entries.addElement(skill);
                }
            }
        } else {
            for(index = 0; index < actor.inventory.size(); ++index) {
                Item item;
                if((item = (Item)this.game.items.elementAt(Integer.parseInt(actor.inventory.elementAt(index).toString()))).type == 2) {
                    entries.addElement(item);
                }
            }
        }

        return entries;
    }
}
