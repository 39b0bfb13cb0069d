import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A party member or a monster: its stats, its items and skills, its walk on the map and its part in
 * a battle.
 */
public final class Actor {

    public static boolean showSprites;
    // level-up text that the battle shows at battleState 109
    public static String note = "";

    public GameEngine world;
    public TileMapRenderer map;
    // 0 party member (front rank), 1 monster, 3 boss
    public byte row;
    public Image sprite;

    // party 0 and 1, monster and boss ids
    public int id;
    public String name;
    public int hp, mp, maxHp, maxMp, level, attack, defense, exp, expToNext;
    // a member's purse, or what a monster drops
    public int gold;
    // item ids, -1 none
    public int weapon = -1, armor = -1;
    // Integer item ids
    public Vector inventory = new Vector();
    public Vector skills = new Vector();

    // direction 1 up, 2 down, 3 left, 4 right
    public int tileX, tileY, direction, frame, steps;
    public boolean ready, waiting, defeated;

    /**
     * The fourth argument is not used.
     */
    public Actor(GameEngine world, TileMapRenderer map, byte row, Image image, Image sprite) {
        this.world = world;
        this.map = map;
        this.row = row;
        this.sprite = sprite;
    }

    /**
     * The two flags are not used.
     */
    public void setStats(int id, String name, int hp, int mp, int maxHp, int maxMp, int exp, boolean flag, int level, int attack, int defense, int gold, boolean flag2) {
        this.id = id;
        this.name = name;
        this.hp = hp;
        this.mp = mp;
        this.maxHp = maxHp;
        this.maxMp = maxMp;
        this.exp = exp;
        this.level = level;
        this.attack = attack;
        this.defense = defense;
        this.gold = gold;
        this.expToNext = level * 10;
    }

    /**
     * Turns and steps the walking frame; the step is taken only onto a walkable cell (high bit of
     * its base byte) inside the map. A warp entity (byte 5 is 1) on that cell, faced its way,
     * changes the level.
     */
    public void move(int dir) {
        direction = dir;
        // Each direction owns two frames, 2*(dir-1) and the one after it. A repeated step in the
        // same direction alternates them; any other frame resets to the first. Going right (4)
        // gives 6, 7, 6, and so on. The turn and the frame change happen even when the step is
        // then refused.
        frame = frame == 2 * (dir - 1) ? frame + 1 : 2 * (dir - 1);
        int x = tileX + (dir == 3 ? -1 : dir == 4 ? 1 : 0);
        int y = tileY + (dir == 1 ? -1 : dir == 2 ? 1 : 0);
        // Cells are stored column by column, two bytes each, and the first byte is the base. Only
        // a negative base byte (high bit set) can be walked on, so a base byte of 0 or more blocks
        // the step.
        if (x < 0 || y < 0 || x >= map.mapWidth || y >= map.mapHeight || map.tileData[(x * map.mapHeight + y) * 2] >= 0) {
            return;
        }
        tileX = x;
        tileY = y;
        // The focus has to follow the leader before centerCamera, or the view stays where it was.
        map.focusX = x;
        map.focusY = y;
        map.centerCamera();
        steps++;
        // Warps are looked up on the cell just entered, in the direction of the step, so only a
        // step made facing the warp's way sets it off.
        int e = map.findEntity(x, y, dir);
        if (e != -1 && map.entities[e][5] == 1) {
            // Byte 4 of the entity is the level passed to changeMap, and bytes 6 and 7 are the
            // arrival cell.
            world.changeMap(map.entities[e][4], 0, 0, map.entities[e][6], map.entities[e][7], dir);
        }
    }

    /**
     * The leader's 17x34 walking frame, standing on the bottom edge of its cell.
     */
    public void draw(Graphics g) {
        // The frame is taken from a strip of 17-pixel columns. Its top sits 34 pixels above the
        // bottom edge of the cell, so a frame taller than a tile reaches into the cell above.
        GameEngine.drawClippedImage(g, (tileX - map.cameraX) * map.tileWidth, (tileY - map.cameraY + 1) * map.tileHeight - 34, sprite, frame * 17, 0, 17, 34);
    }

    /**
     * item is an index into world.items, and -1 adds nothing. The weapon supplies its attack bonus
     * and the armour its defence bonus.
     */
    private int bonus(int item, boolean attacking) {
        if (item == -1) {
            return 0;
        }
        Item it = (Item) world.items.elementAt(item);
        return attacking ? it.attackBonus : it.defenseBonus;
    }

    /**
     * A plain hit: attack and weapon against defense and armour, at least 1.
     */
    public int attack(Actor target, int skill) {
        // For example, attack 50 with a weapon giving 5, against defence 10 with armour giving 2,
        // deals 43. A total of 0 or less still deals 1. The target's HP may fall below 0.
        int damage = Math.max(1, attack + bonus(weapon, true) - target.defense - target.bonus(target.armor, false));
        target.hp -= damage;
        return damage;
    }

    /**
     * index counts the skills learned by this level; null when mp is short, and nothing spent.
     */
    public String castSpell(int index, Actor target, BattleScreen battle) {
        Skill skill = null;
        // index-- runs only for skills this level has learned, so locked skills are skipped. index
        // must be below the number of learned skills, or elementAt runs off the end.
        for (int i = 0; skill == null; i++) {
            Skill s = (Skill) skills.elementAt(i);
            if (level >= s.level && index-- == 0) {
                skill = s;
            }
        }
        // The check comes before mp is spent, so a refused spell changes nothing.
        if (mp < skill.mpCost) {
            return null;
        }
        mp -= skill.mpCost;
        Vector targets = new Vector();
        if (!skill.allTargets) {
            targets.addElement(target);
        } else if (skill.kind == Skill.KIND_ATTACK) {
            // This is the battle's own vector of enemies. The loop only reads it.
            targets = battle.backUnits;
        } else {
            targets.addElement(world.party[0]);
            targets.addElement(world.party[1]);
        }
        for (int i = 0; i < targets.size(); i++) {
            Actor a = (Actor) targets.elementAt(i);
            if (skill.kind == Skill.KIND_ATTACK) {
                // Damage is the flat power, with no defence taken off. Healing is capped at maxHp.
                a.hp -= skill.power;
            } else {
                a.hp = Math.min(a.hp + skill.power, a.maxHp);
            }
        }
        return skill.label + " " + skill.power;
    }

    /**
     * index counts the consumables (type 2) in the inventory; the entry is used up.
     */
    public String useItem(int index, Actor target) {
        // There is no end condition, so index must be below the number of consumables held.
        for (int i = 0; ; i++) {
            Item item = (Item) world.items.elementAt(((Integer) inventory.elementAt(i)).intValue());
            if (item.type == 2 && index-- == 0) {
                target.hp = Math.min(target.hp + item.hpRestore, target.maxHp);
                target.mp = Math.min(target.mp + item.mpRestore, target.maxMp);
                inventory.removeElementAt(i);
                return item.name;
            }
        }
    }

    public void receiveReward(int amount) {
        gold += amount;
    }

    /**
     * Each time exp reaches expToNext the level and stats rise, and battleState becomes 109.
     */
    public void gainExp(int amount) {
        exp += amount;
        // This is a while rather than an if, so one large gain can raise several levels. note
        // keeps only the last of them.
        while (exp >= expToNext) {
            level++;
            maxHp += 20;
            maxMp += 5;
            attack += 5;
            defense += 2;
            hp = maxHp;
            mp = maxMp;
            // The step grows with the new level. From level 1 (expToNext 10), reaching level 2
            // makes it 10 + 20 = 30.
            expToNext += level * 10;
            note = name + " " + GameText.levelLabels[0] + level;
            world.battleState = 109;
        }
    }

    /**
     * The fighting members' HP and MP bars and the level-up note; the note is shown once, so the
     * next key leads on.
     */
    public void drawBars(Graphics g) {
        // The loop is bounded by the number of fighting members but reads party[i], so the front
        // units must be the first party slots in order. maxHp and maxMp must be nonzero.
        for (int i = 0; i < world.battle.frontUnits.size(); i++) {
            Actor a = world.party[i];
            g.setColor(13969411);
            // The bar is 48 pixels at full value and uses integer division. For example, 100 of
            // 200 HP gives 24 pixels.
            g.fillRect(31 + i * 88, 298, 48 * a.hp / a.maxHp, 5);
            g.setColor(10672976);
            g.fillRect(31 + i * 88, 309, 48 * a.mp / a.maxMp, 5);
        }
        world.drawHorizontalPanel(g, 80, 160, 120);
        g.setColor(12144143);
        g.setFont(GameCanvas.F);
        g.drawString(note, 95, 167, 0);
        // The note is cleared after its first paint, so it shows once.
        note = "";
    }
}
