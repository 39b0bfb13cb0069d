/*
 * Runs the field side of a J2ME role-playing game: it loads images, maps and event data, builds
 * the item catalogue, the two-member party and their skills, and turns key presses into walking,
 * dialogue, shop and menu actions. The constructor fills the items vector, whose index equals the
 * item id, then creates the party and reads the event records; loadMap or changeMap later builds a
 * TileMapRenderer that points back to this engine. In state 5 a key press may start a dialogue
 * (state 4), and advanceText then pages through dialogueLines using menuRow and menuColumn. When a
 * script ends, advanceText may call triggerEncounter, which builds a BattleScreen holding the
 * party plus monsters from encounterIds or encounterTable. Shop and menu drawing methods read and
 * change the shared party, cursor and state fields, and some of them perform the purchase, sale or
 * item use while they draw.
 */
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implementing GameText lets the string tables (bossNames, groupNames, menuTabs, purchaseMessages
 * and others) be used without qualification.
 */
public final class GameEngine implements GameText
{
  /**
   * Current mode. The constructor sets it to 1. handleKey treats 4 as dialogue and 5 as walking,
   * shop drawing checks 6 and 7, and advanceText and handleKey switch to 5, 61, 120, 127 or -125
   * through setState.
   */
  public byte state;
  /**
   * Set to 100 by the constructor.
   */
  public byte battleState;
  public Image npcImage;
  public Image tileImage;
  /**
   * Monster sprites. A monster id ending in digit d (50, 60 or 70 for d = 0) is drawn with
   * orbImage d.
   */
  public Image orbImage0;
  public Image orbImage1;
  public Image orbImage2;
  public Image orbImage3;
  public Image orbImage4;
  public Image orbImage5;
  public Image orbImage6;
  public Image pointerImage;
  /**
   * Passed to the two party Actor constructors in initActors, so they must be loaded before that
   * call.
   */
  public Image ringImage1;
  public Image ringImage2;
  public Image mrbImage1;
  public Image mrbImage2;
  public GameCanvas canvas;
  /**
   * Holds 23 rows of four bytes.
   */
  public byte[][] npcSprites = new byte[][] { new byte[] { 8, 17, 10, 2 }, new byte[] { 8, 16, 6, 2 }, new byte[] { 9, 19, 6, 2 }, new byte[] { 8, 7, 7, 2 }, new byte[] { 23, 17, 4, 1 }, new byte[] { 29, 8, 1, 1 }, new byte[] { 16, 3, 8, 1 }, new byte[] { 17, 7, 7, 1 }, new byte[] { 17, 9, 7, 1 }, new byte[] { 21, 2, 4, 1 }, new byte[] { 9, 9, 2, 1 }, new byte[] { 7, 9, 9, 2 }, new byte[] { 3, 8, 7, 1 }, new byte[] { 15, 10, 4, 1 }, new byte[] { 9, 4, 1, 1 }, new byte[] { 8, 5, 12, 1 }, new byte[] { 5, 5, 1, 1 }, new byte[] { 5, 5, 2, 1 }, new byte[] { 7, 7, 10, 2 }, new byte[] { 8, 7, 11, 1 }, new byte[] { 5, 5, 2, 1 }, new byte[] { 5, 5, 1, 1 }, new byte[] { 4, 14, 11, 1 } };
  /**
   * Non-decreasing, and its last entry, 23, equals the number of npcSprites rows.
   */
  public byte[] npcOffsets = { 0, 1, 7, 12, 15, 15, 15, 15, 15, 15, 15, 15, 15, 16, 16, 17, 17, 18, 18, 20, 20, 21, 21, 22, 23 };

  /**
   * Indexed by level - 1 in loadMap and loadMapWithBackground. Level 1 loads /map1.map, and
   * several later levels share files, for example level 16 loads /map14.map and level 17 loads
   * /map15.map.
   */
  public byte[] mapFileIds = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 14, 15, 14, 16, 14, 15, 14, 15, 14 };

  /**
   * Sized 142 and zeroed in the constructor.
   */
  public byte[] eventFlags = null;
  /**
   * Non-decreasing, with 25 entries ending at 136.
   */
  public int[] entityOffsets = { 0, 8, 28, 43, 49, 53, 57, 61, 65, 69, 73, 77, 81, 88, 91, 96, 100, 105, 109, 114, 117, 122, 126, 131, 136 };

  /**
   * Filled by loadEvents as 141 rows of 10 bytes. Only the first 9 bytes of each row come from the
   * file, so column 9 stays zero.
   */
  public byte[][] eventRecords;
  // start index of each dialogue script in dialogueLines
  public int[] textOffsets = { 0, 2, 5, 9, 16, 22, 25, 31, 34, 39, 46, 47, 50, 58, 61, 62, 64, 69, 79, 101, 109, 120, 137, 143, 144, 164, 167, 170, 173, 174, 176, 181, 184, 185, 189, 199, 202, 202 };

  /**
   * Row of map.entities for the entity being talked to. handleKey sets it when a dialogue starts,
   * and drawMessage and advanceText read that row's column 4 as the script number.
   */
  public int currentEntity = -1;

  /**
   * One generator shared by every random roll. nextInt() can be negative, so callers use Math.abs
   * or test % 2 == 0.
   */
  public static Random random = new Random();
  /**
   * Item catalogue built by initItems in id order, so elementAt(id) returns the item with that id.
   * Inventories, shops and weapon/armor fields all store these indexes.
   */
  public Vector items;
  public Actor[] party = new Actor[2];
  public TileMapRenderer map;
  /**
   * During dialogue, menuRow is the line within the current script and menuColumn is the first of
   * the two wrapped sub-lines on screen. Both are reset to 0 when a dialogue starts.
   */
  public int menuRow = -1;
  public int menuColumn = -1;
  public boolean inputEnabled = true;
  /**
   * Indexed by level - 1 to pick /images/tileN.png for a level.
   */
  public byte[] tileImageIds = { 1, 1, 1, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 5, 4, 4, 4, 4, 4 };

  /**
   * Indexed by backgroundIndex - 1, where backgroundIndex = level - 2. Its 22 entries cover levels
   * 3 to 24.
   */
  public byte[] backgroundIds = { 1, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 4, 5, 4, 5, 4, 6, 4, 5, 4, 5, 4 };

  /**
   * Set to level - 2 by loadMapWithBackground for levels above 2, and reset to 0 in initActors.
   */
  public int backgroundIndex;
  /**
   * Overlay for the current map. Levels 1 and 2 keep whatever image was loaded before.
   */
  private Image backgroundImage;
  /**
   * Null outside a battle. startBattle creates it only if it is null, and clearBattle releases it
   * again.
   */
  public BattleScreen battle = null;

  /**
   * Set to true by direction keys in state 5 and to false when dialogue text advances.
   */
  public static boolean walking = false;
  /**
   * Party index the menu and drawActionResult act on. Key 6 resets it to 0 before opening the
   * menu.
   */
  public int activeMember = 0;
  /**
   * Highlighted tab in drawMenu. drawActionResult uses 1 for an item and 2 for a skill.
   */
  public int menuPage = 0;
  /**
   * drawMenu pages this in groups of five inventory entries.
   */
  public int itemCursor = 0;
  public int skillCursor = 0;
  public int systemCursor = 0;
  /**
   * When this is 2, drawChoiceMenu's toggle view reads canvas.paused; otherwise it reads
   * canvas.active.
   */
  public int shopMode = 0;
  /**
   * Highlighted row (true means row 0) when drawChoiceMenu shows item actions.
   */
  public boolean defaultChoice = true;
  /**
   * Value of state before the last setState call.
   */
  public byte lastState;
  // item ids offered by each shop
  public int[][] shopItemIds = { { 0, 6, 1, 7 }, { 21, 23, 25 }, { 13, 18, 26 }, { 0, 6, 1, 7, 2, 8, 3, 9 }, { 12, 17, 13, 18, 14 }, { 21, 23, 25, 26 }, { 4, 10, 15, 19 }, { 22, 24, 25, 26 }, { 21, 23, 22, 24, 25, 26 } };

  /**
   * Row of shopItemIds for the open shop, copied from column 6 of the shop entity in handleKey.
   */
  public int shopIndex = 0;
  /**
   * Field initializers run before the constructor body, so both bar images exist before any window
   * is drawn.
   */
  public Image barVImage = loadImage("/images/bar_v.png");
  public Image barHImage = loadImage("/images/bar_h.png");
  /**
   * Party member who buys or sells in the shop.
   */
  public int selectedMember = 0;
  /**
   * Index into the shop row (buy tab) or the member's inventory (sell tab). drawShop shows it in
   * pages of four.
   */
  public int listCursor = 0;
  /**
   * Shop list shown: 0 buys from shopItemIds, 1 sells from the selected member's inventory.
   */
  public int tab = 0;
  /**
   * Row of the pointer in the state 7 shop popup. Each row is 20 pixels lower.
   */
  public int cursorRow = 0;
  /**
   * Shop backdrop, allocated once at 240x320 and redrawn by buildBackBuffer on every drawShop
   * call.
   */
  public Image backBuffer = null;
  // two possible monster ids per map level; negative values pick a random monster of a tier
  public int[][] encounterTable = { { 50, 60 }, { 52, 62 }, { 51, 61 }, { 54, 64 }, { 60, 70 }, { 60, 70 }, { 61, 71 }, { 61, 71 }, { 64, 74 }, { 64, 74 }, { 53, 63 }, { 63, 73 }, { 63, 73 }, { 65, 75 }, { -1, -1 }, { 65, 75 }, { -1, -2 }, { 65, 75 }, { 56, 66 }, { 56, 66 }, { -2, -3 }, { 56, 66 }, { -3, -3 }, { 66, 76 } };

  /**
   * Monster ids for a scripted battle. advanceText copies them from columns 5 to 7 of the linked
   * entity, and startBattle reads them in that order.
   */
  public int[] encounterIds = new int[3];

  /**
   * A missing or bad resource is logged with its path and a stack trace, and null is returned
   * instead of throwing. The failure therefore shows up later as a null image.
   */
  public static Image loadImage(String paramString)
  {
    Image localObject = null;
    try
    {
      localObject = Image.createImage(paramString);
    }
    catch (Exception localException)
    {
      System.out.println(paramString);
      localException.printStackTrace();
    }
    return localObject;
  }

  /**
   * Items are built first. The ring and mrb images must be loaded before initActors passes them to
   * the party Actor constructors, and initActors must run initParty before initSkills because
   * skill power is computed from the members' attack. map is still null here, so the party actors
   * are created without a map until changeMap attaches one.
   */
  public GameEngine()
  {
    this.state = 1;
    this.battleState = 100;
    initItems();
    if (this.ringImage1 == null)
      this.ringImage1 = loadImage("/images/r1.png");
    if (this.ringImage2 == null)
      this.ringImage2 = loadImage("/images/r2.png");
    if (this.mrbImage1 == null)
      this.mrbImage1 = loadImage("/images/mrb1.png");
    if (this.mrbImage2 == null)
      this.mrbImage2 = loadImage("/images/mrb2.png");
    initActors();
    if (this.orbImage0 == null)
      this.orbImage0 = loadImage("/images/orb0.png");
    if (this.orbImage1 == null)
      this.orbImage1 = loadImage("/images/orb1.png");
    if (this.orbImage2 == null)
      this.orbImage2 = loadImage("/images/orb2.png");
    if (this.orbImage3 == null)
      this.orbImage3 = loadImage("/images/orb3.png");
    if (this.orbImage4 == null)
      this.orbImage4 = loadImage("/images/orb4.png");
    if (this.orbImage5 == null)
      this.orbImage5 = loadImage("/images/orb5.png");
    if (this.orbImage6 == null)
      this.orbImage6 = loadImage("/images/orb6.png");
    // Any exception here is swallowed. If npc.png fails to load, loadEvents is skipped and
    // eventRecords stays null.
    try
    {
      this.eventFlags = new byte[142];
      for (int i = 0; i < 142; i++)
        this.eventFlags[i] = 0;
      loadNpcImage();
      loadEvents("/events.map");
    }
    catch (Exception localException1)
    {
    }
  }

  /**
   * Bosses use ids 101 to 104, and the image is boss(id - 101).png, so id 101 loads boss0.png. Any
   * other id still gets an Actor with that image, but setStats is never called on it.
   */
  private Actor createBoss(int paramInt)
  {
    Actor boss = new Actor(this, null, (byte)3, null, loadImage("/images/boss" + (paramInt - 101) + ".png"));
    switch (paramInt)
    {
    case 101:
      boss.setStats(101, bossNames[0], 1000, 0, 1000, 0, 200, false, 10, 50, 25, 100, false);
      break;
    case 102:
      boss.setStats(102, bossNames[1], 2000, 0, 2000, 0, 1000, false, 20, 70, 35, 300, false);
      break;
    case 103:
      boss.setStats(103, bossNames[2], 2500, 0, 2500, 0, 5000, false, 30, 160, 100, 5000, false);
      break;
    case 104:
      boss.setStats(104, bossNames[3], 10000, 0, 10000, 0, 20000, false, 40, 200, 160, 1000, false);
    }
    return boss;
  }

  /**
   * An id of 0 or a negative tier code becomes a random monster of that tier. Ids 50 to 56, 60 to
   * 66 and 70 to 76 build a fixed monster, and anything else is handed to createBoss.
   */
  private Actor createMonster(int paramInt)
  {
    Actor localObject = null;
    // nextInt() % 7 lies in -6..6, so the absolute value is 0..6. For example, nextInt() = -15
    // gives -1, hence 1, and tier code -2 then becomes monster 61.
    int i = Math.abs(random.nextInt() % 7);
    switch (paramInt)
    {
    case 0:
    case -1:
      paramInt = i + 50;
      break;
    case -2:
      paramInt = i + 60;
      break;
    case -3:
      paramInt = i + 70;
    }
    // The last digit picks both the orb image and the first index of groupNames, and the tens
    // digit picks the second index: 5x uses [d][0], 6x uses [d][1] and 7x uses [d][2].
    switch (paramInt)
    {
    case 50:
      localObject = new Actor(this, null, (byte)1, null, this.orbImage0);
      ((Actor)localObject).setStats(50, groupNames[0][0], 15, 0, 15, 0, 1, false, 1, 5, 5, 1, false);
      break;
    case 51:
      localObject = new Actor(this, null, (byte)1, null, this.orbImage1);
      ((Actor)localObject).setStats(51, groupNames[1][0], 100, 0, 100, 0, 35, false, 2, 55, 55, 5, false);
      break;
    case 52:
      localObject = new Actor(this, null, (byte)1, null, this.orbImage2);
      ((Actor)localObject).setStats(52, groupNames[2][0], 30, 0, 30, 0, 5, false, 3, 15, 5, 3, false);
      break;
    case 53:
      localObject = new Actor(this, null, (byte)1, null, this.orbImage3);
      ((Actor)localObject).setStats(53, groupNames[3][0], 200, 0, 200, 0, 70, false, 4, 120, 70, 9, false);
      break;
    case 54:
      localObject = new Actor(this, null, (byte)1, null, this.orbImage4);
      ((Actor)localObject).setStats(54, groupNames[4][0], 100, 0, 100, 0, 45, false, 5, 100, 45, 6, false);
      break;
    case 55:
      localObject = new Actor(this, null, (byte)1, null, this.orbImage5);
      ((Actor)localObject).setStats(55, groupNames[5][0], 200, 0, 200, 0, 50, false, 12, 60, 30, 7, false);
      break;
    case 56:
      localObject = new Actor(this, null, (byte)1, null, this.orbImage6);
      ((Actor)localObject).setStats(56, groupNames[6][0], 200, 0, 200, 0, 150, false, 15, 110, 110, 14, false);
      break;
    case 60:
      localObject = new Actor(this, null, (byte)1, null, this.orbImage0);
      ((Actor)localObject).setStats(60, groupNames[0][1], 30, 0, 30, 0, 4, false, 5, 10, 10, 2, false);
      break;
    case 61:
      localObject = new Actor(this, null, (byte)1, null, this.orbImage1);
      ((Actor)localObject).setStats(61, groupNames[1][1], 200, 0, 200, 0, 45, false, 6, 65, 65, 6, false);
      break;
    case 62:
      localObject = new Actor(this, null, (byte)1, null, this.orbImage2);
      ((Actor)localObject).setStats(62, groupNames[2][1], 50, 0, 50, 0, 15, false, 6, 36, 23, 4, false);
      break;
    case 63:
      localObject = new Actor(this, null, (byte)1, null, this.orbImage3);
      ((Actor)localObject).setStats(63, groupNames[3][1], 250, 0, 250, 0, 100, false, 11, 80, 60, 12, false);
      break;
    case 64:
      localObject = new Actor(this, null, (byte)1, null, this.orbImage4);
      ((Actor)localObject).setStats(64, groupNames[4][1], 150, 0, 150, 0, 60, false, 15, 90, 30, 8, false);
      break;
    case 65:
      localObject = new Actor(this, null, (byte)1, null, this.orbImage5);
      ((Actor)localObject).setStats(65, groupNames[5][1], 300, 0, 300, 0, 80, false, 15, 100, 70, 10, false);
      break;
    case 66:
      localObject = new Actor(this, null, (byte)1, null, this.orbImage6);
      ((Actor)localObject).setStats(66, groupNames[6][1], 300, 0, 300, 0, 200, false, 20, 130, 130, 15, false);
      break;
    case 70:
      localObject = new Actor(this, null, (byte)1, null, this.orbImage0);
      ((Actor)localObject).setStats(70, groupNames[0][2], 160, 0, 160, 0, 60, false, 16, 60, 50, 8, false);
      break;
    case 71:
      localObject = new Actor(this, null, (byte)1, null, this.orbImage1);
      ((Actor)localObject).setStats(71, groupNames[1][2], 300, 0, 300, 0, 75, false, 17, 110, 130, 9, false);
      break;
    case 72:
      localObject = new Actor(this, null, (byte)1, null, this.orbImage2);
      ((Actor)localObject).setStats(72, groupNames[2][2], 100, 0, 100, 0, 30, false, 10, 40, 28, 5, false);
      break;
    case 73:
      localObject = new Actor(this, null, (byte)1, null, this.orbImage3);
      ((Actor)localObject).setStats(73, groupNames[3][2], 400, 0, 400, 0, 120, false, 14, 100, 100, 14, false);
      break;
    case 74:
      localObject = new Actor(this, null, (byte)1, null, this.orbImage4);
      ((Actor)localObject).setStats(74, groupNames[4][2], 200, 0, 200, 0, 90, false, 20, 150, 50, 11, false);
      break;
    case 75:
      localObject = new Actor(this, null, (byte)1, null, this.orbImage5);
      ((Actor)localObject).setStats(55, groupNames[5][2], 200, 0, 200, 0, 120, false, 18, 120, 120, 13, false);
      break;
    case 76:
      localObject = new Actor(this, null, (byte)1, null, this.orbImage6);
      ((Actor)localObject).setStats(76, groupNames[6][2], 600, 0, 600, 0, 300, false, 25, 150, 150, 16, false);
      break;
    // Ids outside the monster ranges, such as 101 to 104 coming from event entities, become
    // bosses.
    default:
      localObject = createBoss(paramInt);
    }
    return localObject;
  }

  /**
   * Levels are 1-based. The tile sheet comes from tileImageIds[level - 1] and the map file from
   * mapFileIds[level - 1], so level 0 or a level above 24 throws ArrayIndexOutOfBoundsException.
   * Load errors are rethrown unchanged, and the previous renderer is simply replaced.
   */
  public final void loadMap(int paramInt)
    throws Exception
  {
    this.map = new TileMapRenderer();
    this.tileImage = Image.createImage("/images/tile" + this.tileImageIds[(paramInt - 1)] + ".png");
    this.map.tileSheet = this.tileImage;
    this.map.world = this;
    try
    {
      this.map.loadLevel("/map" + this.mapFileIds[(paramInt - 1)] + ".map", paramInt);
    }
    catch (Exception localException)
    {
      throw localException;
    }
    System.gc();
  }

  /**
   * Used by changeMap. Unlike loadMap, it reloads the tile sheet only when a tile image was
   * already loaded, and it also sets the background overlay.
   */
  private void loadMapWithBackground(int paramInt)
    throws Exception
  {
    this.map = new TileMapRenderer();
    if (this.tileImage != null)
      this.tileImage = Image.createImage("/images/tile" + this.tileImageIds[(paramInt - 1)] + ".png");
    this.map.tileSheet = this.tileImage;
    // Example: level 5 gives backgroundIndex 3, then backgroundIds[2] = 3, which loads
    // /images/changjing3.png.
    if (paramInt > 2)
    {
      this.backgroundIndex = (paramInt - 2);
      this.backgroundImage = Image.createImage("/images/changjing" + this.backgroundIds[(this.backgroundIndex - 1)] + ".png");
    }
    this.map.overlay = this.backgroundImage;
    // Collecting here lets the old map and images be freed before loadLevel allocates the new
    // level.
    System.gc();
    this.map.world = this;
    try
    {
      this.map.loadLevel("/map" + this.mapFileIds[(paramInt - 1)] + ".map", paramInt);
    }
    catch (Exception localException)
    {
      throw localException;
    }
    System.gc();
  }

  /**
   * Cuts a sheet into rows x cols frames of w x h, stored row-major at index row * cols + col.
   * Each frame is a new transparent DirectUtils image, and the sheet is drawn into it at (-col *
   * w, -row * h) so only that cell lands inside. Example: with 3 columns, cell (row 1, col 2) is
   * index 5 and the sheet is drawn at (-2w, -h).
   */
  public static Image[] splitImage(Image paramImage, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    Image[] arrayOfImage = new Image[paramInt3 * paramInt4];
    for (int i = 0; i < paramInt3; i++)
      for (int j = 0; j < paramInt4; j++)
      {
        arrayOfImage[(i * paramInt4 + j)] = DirectUtils.createImage(paramInt1, paramInt2, 0);
        Graphics localGraphics = arrayOfImage[(i * paramInt4 + j)].getGraphics();
        localGraphics.drawImage(paramImage, -j * paramInt1, -i * paramInt2, 20);
      }
    return arrayOfImage;
  }

  /**
   * Draws the w x h region at (srcX, srcY) of an image at (x, y) by clipping to the destination
   * rectangle and shifting the whole image. The caller's clip is restored afterwards.
   */
  public static void drawClippedImage(Graphics paramGraphics, int paramInt1, int paramInt2, Image paramImage, int paramInt3, int paramInt4, int paramInt5, int paramInt6)
  {
    int i = paramGraphics.getClipX();
    int j = paramGraphics.getClipY();
    int k = paramGraphics.getClipWidth();
    int m = paramGraphics.getClipHeight();
    paramGraphics.setClip(paramInt1, paramInt2, paramInt5, paramInt6);
    paramGraphics.drawImage(paramImage, paramInt1 - paramInt3, paramInt2 - paramInt4, 0);
    paramGraphics.setClip(i, j, k, m);
  }

  /**
   * Key codes are taken by absolute value. Codes 1 to 4 and the digit characters '2', '8', '4',
   * '6' (50, 56, 52, 54) are directions, and 5 or '5' (53) confirms.
   */
  public final void handleKey(int paramInt)
  {
    switch (this.state)
    {
    case 4:
      switch (Math.abs(paramInt))
      {
      case 1:
      case 2:
      case 3:
      case 4:
        // In dialogue a direction key works only after advanceText has marked the entity's script
        // finished (column 9 = 1). The leader then returns to walking and moves at once.
        if (this.map.entities[this.currentEntity][9] == 1)
        {
          this.state = 5;
          this.party[0].move(Math.abs(paramInt));
        }
        break;
      case 5:
      case 53:
        walking = false;
        advanceText();
        break;
      }
      break;
    case 5:
      switch (Math.abs(paramInt))
      {
      // Each direction is stored in RPGMidlet.pressedKey as its keypad digit 2, 8, 4 or 6.
      case 1:
      case 50:
        RPGMidlet.pressedKey = 2;
        walking = true;
        break;
      case 2:
      case 56:
        RPGMidlet.pressedKey = 8;
        walking = true;
        break;
      case 3:
      case 52:
        RPGMidlet.pressedKey = 4;
        walking = true;
        break;
      case 4:
      case 54:
        RPGMidlet.pressedKey = 6;
        walking = true;
        break;
      case 5:
      case 53:
        // Looks for an entity next to the leader in the direction he faces. Column 5 of that
        // entity selects the action: 0 starts its dialogue from the first line, and 2 opens the
        // shop whose index is in column 6.
        int i = this.map.findEntity(this.party[0].tileX, this.party[0].tileY, this.party[0].direction);
        if (i != -1)
          if (this.map.entities[i][5] == 0)
          {
            this.currentEntity = i;
            this.menuRow = 0;
            this.menuColumn = 0;
            setState((byte)4);
          }
          else if (this.map.entities[i][5] == 2)
          {
            this.shopIndex = this.map.entities[i][6];
            setState((byte)127);
          }
        break;
      // Key 6 opens the menu for the first member.
      case 6:
        this.activeMember = 0;
        setState((byte)61);
      }
      break;
    }
    GameCanvas.pd = true;
  }

  /**
   * Arguments are the level, camera x and y, leader tile x and y, and facing. Only party[0] is
   * moved onto the new map, and the map focus follows the leader's tile. The walking frame is 2 *
   * (facing - 1), so facing 3 starts at frame 4. A load error is only printed, and it is thrown
   * before any party field is changed.
   */
  public final void changeMap(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6)
  {
    try
    {
      loadMapWithBackground(paramInt1);
      this.party[0].map = this.map;
      this.party[0].tileX = paramInt4;
      this.party[0].tileY = paramInt5;
      this.map.focusX = paramInt4;
      this.map.focusY = paramInt5;
      this.map.cameraX = paramInt2;
      this.map.cameraY = paramInt3;
      this.map.centerCamera();
      this.party[0].direction = paramInt6;
      this.party[0].frame = (2 * (paramInt6 - 1));
    }
    catch (Exception localException)
    {
      System.out.println("ChangeMap Err:" + localException.getMessage());
    }
  }

  /**
   * Draws two wrapped sub-lines, menuColumn and menuColumn + 1, of the current script line in a
   * box at the bottom of the 320-pixel screen. The box top is 320 - 2h - 26 for font height h. The
   * small plain system font is used, and the caller's font is restored at the end.
   */
  public final void drawMessage(Graphics paramGraphics)
  {
    Font localFont1 = paramGraphics.getFont();
    Font localFont2 = Font.getFont(0, 0, 8);
    paramGraphics.setFont(localFont2);
    drawWindow(paramGraphics, -5, 320 - localFont2.getHeight() * 2 - 16 - 10, 250, localFont2.getHeight() * 2 + 27);
    paramGraphics.setColor(0);
    byte b = this.map.entities[this.currentEntity][4];
    int j = this.textOffsets[b];
    // The script number is column 4 of the current entity, and textOffsets turns it into the first
    // line of that script in dialogueLines.
    String str = GameText.dialogueLines[(j + this.menuRow)];
    Vector localVector = wrapText(str, localFont2);
    paramGraphics.drawString((String)localVector.elementAt(this.menuColumn), 3, 320 - localFont2.getHeight() * 2 - 3 - 10, 0);
    if (localVector.size() > this.menuColumn + 1)
      paramGraphics.drawString((String)localVector.elementAt(this.menuColumn + 1), 3, 320 - localFont2.getHeight() - 2 - 10, 0);
    paramGraphics.setFont(localFont1);
  }

  /**
   * Called on each confirm key during dialogue. It either moves to the next script line, shows the
   * next two wrapped sub-lines, or ends the script and decides what follows.
   */
  private void advanceText()
  {
    byte b = this.map.entities[this.currentEntity][4];
    int i = this.textOffsets[b];
    String str = GameText.dialogueLines[(i + this.menuRow)];
    // Wrapping here uses GameCanvas.F, so the sub-line count comes from that font.
    int j = wrapText(str, GameCanvas.F).size();
    if ((this.menuColumn + 2 >= j) && (this.menuRow + 1 < this.textOffsets[(b + 1)] - this.textOffsets[b]))
    {
      this.menuRow += 1;
      this.menuColumn = 0;
      return;
    }
    else if ((this.menuColumn + 2 < j) && (this.menuRow + 1 <= this.textOffsets[(b + 1)] - this.textOffsets[b]))
    {
      this.menuColumn += 2;
      return;
    }
    else
    {
      // Column 9 = 1 marks the script finished, which lets handleKey accept direction keys in
      // state 4.
      this.map.entities[this.currentEntity][9] = 1;
      // A linked entity of type 3 holds three monster ids in columns 5 to 7, and ending the script
      // starts a scripted battle with them. Its row index is stored in battle.stage. Other linked
      // types return to walking.
      int k = this.map.findEntityByKey(this.currentEntity);
      if (k != -1)
      {
        if (this.map.entities[k][0] == 3)
        {
          this.encounterIds[0] = this.map.entities[k][5];
          this.encounterIds[1] = this.map.entities[k][6];
          this.encounterIds[2] = this.map.entities[k][7];
          triggerEncounter(0, this.map.battleBackgrounds[this.map.level]);
          this.battle.stage = k;
          setState((byte)120);
        }
        else
        {
          setState((byte)5);
          if ((this.currentEntity == 13) && (this.map.level == 3))
          {
            // Finishing entity 13's script on level 3 adds item 5 to the leader's inventory, a
            // weapon priced 0 in initItems.
            this.party[0].inventory.addElement(new Integer(5));
          }
        }
      }
      else if ((this.currentEntity == 4) && (this.map.level == 24))
      {
        // Entity 4 on level 24 switches to state -125 instead of returning to walking.
        setState((byte)-125);
      }
      else
      {
        if ((this.currentEntity == 2) && (this.map.level == 14))
        {
          // Entity 2 on level 14 gives item 16, an armor priced 0 in initItems.
          this.party[0].inventory.addElement(new Integer(16));
        }
        setState((byte)5);
      }
    }
    // finished scripts open passages by patching map tiles
    if ((this.map.level == 1) && (b == 3))
    {
      // The two earlier branches return, so these patches apply only on the advance that ends the
      // script. tileData holds two bytes per tile at index (column * mapHeight + row) * 2, so the
      // two writes here hit rows 17 and 16 of column 8. Clearing npcVisible[0] also ends
      // isLeaderAlone on level 1.
      this.map.npcVisible[0] = 0;
      this.map.tileData[((8 * this.map.mapHeight + 17) * 2)] = -106;
      this.map.tileData[((8 * this.map.mapHeight + 17) * 2 - 2)] = -106;
    }
    if ((this.map.level == 2) && (b == 8))
    {
      this.map.npcVisible[5] = 0;
      this.map.tileData[((16 * this.map.mapHeight + 3) * 2)] = -34;
    }
  }

  /**
   * Drops the battle's images and unit lists so they can be collected. tickCount is reset to 0,
   * which restarts the counter that random encounters compare against.
   */
  public final void clearBattle()
  {
    this.battle.backBuffer = null;
    this.battle.frontUnits = null;
    this.battle.backUnits = null;
    this.battle.backOrder = null;
    this.battle.firstSpellImage = null;
    this.battle.secondSpellImage = null;
    this.battle.supportSpellImage = null;
    this.battle.spriteSheet = null;
    this.battle = null;
    RPGMidlet.tickCount = 0;
    System.gc();
  }

  /**
   * Only one previous state is kept, so two calls in a row lose the older one.
   */
  public final void setState(byte paramByte)
  {
    this.lastState = this.state;
    this.state = paramByte;
  }

  /**
   * Skill power is fixed from each member's attack at the moment the skill is created. Each
   * member's skills vector receives only its own row, so party[1].skills holds skill 4 (the heal)
   * at index 0 and skill 5 at index 1.
   */
  private void initSkills()
  {
    Skill[][] localObject = new Skill[2][2];
    localObject[0][0] = new Skill((byte)0, Skill.KIND_ATTACK, this.party[0].attack + 4, 4, true, 1, skillNames[0], "", (byte)2, (byte)2, null);
    localObject[0][1] = new Skill((byte)1, Skill.KIND_ATTACK, this.party[0].attack + 100, 10, true, 5, skillNames[1], "", (byte)2, (byte)2, null);
    localObject[1][0] = new Skill((byte)4, Skill.KIND_HEAL, 100, 4, false, 1, skillNames[4], "", (byte)2, (byte)2, null);
    localObject[1][1] = new Skill((byte)5, Skill.KIND_ATTACK, this.party[1].attack + 100, 5, true, 15, skillNames[5], "", (byte)2, (byte)2, null);
    for (int i = 0; i < this.party.length; i++)
      for (int j = 0; j < localObject[i].length; j++)
        this.party[i].skills.addElement(localObject[i][j]);
  }

  /**
   * Adds 27 items with ids 0 to 26 in id order: weapons 0 to 11, armor 12 to 20, elixirs 21 to 24
   * and herbs 25 and 26. The vector is only appended to, so a second call would put a second copy
   * at indexes 27 and up.
   */
  private void initItems()
  {
    if (this.items == null)
      this.items = new Vector();
    Item[] arrayOfItem1 = new Item[12];
    arrayOfItem1[0] = new Item((byte)0, (byte)0, (byte)0, 0, 0, 0, 0, 5, 0, 20, null, weaponNames[0], "");
    arrayOfItem1[1] = new Item((byte)1, (byte)0, (byte)0, 0, 0, 0, 0, 10, 0, 60, null, weaponNames[1], "");
    arrayOfItem1[2] = new Item((byte)2, (byte)0, (byte)0, 0, 0, 0, 0, 20, 0, 180, null, weaponNames[2], "");
    arrayOfItem1[3] = new Item((byte)3, (byte)0, (byte)0, 0, 0, 0, 0, 30, 0, 300, null, weaponNames[3], "");
    arrayOfItem1[4] = new Item((byte)4, (byte)0, (byte)0, 0, 0, 0, 0, 50, 0, 500, null, weaponNames[4], "");
    arrayOfItem1[5] = new Item((byte)5, (byte)0, (byte)0, 0, 0, 0, 0, 80, 0, 0, null, weaponNames[5], "");
    arrayOfItem1[6] = new Item((byte)6, (byte)0, (byte)1, 0, 0, 0, 0, 5, 0, 50, null, weaponNames[6], "");
    arrayOfItem1[7] = new Item((byte)7, (byte)0, (byte)1, 0, 0, 0, 0, 10, 0, 150, null, weaponNames[7], "");
    arrayOfItem1[8] = new Item((byte)8, (byte)0, (byte)1, 0, 0, 0, 0, 15, 0, 300, null, weaponNames[8], "");
    arrayOfItem1[9] = new Item((byte)9, (byte)0, (byte)1, 0, 0, 0, 0, 30, 0, 500, null, weaponNames[9], "");
    arrayOfItem1[10] = new Item((byte)10, (byte)0, (byte)1, 0, 0, 0, 0, 60, 0, 600, null, weaponNames[10], "");
    arrayOfItem1[11] = new Item((byte)11, (byte)0, (byte)1, 0, 0, 0, 0, 80, 0, 0, null, weaponNames[11], "");
    Item[] arrayOfItem2 = new Item[9];
    arrayOfItem2[0] = new Item((byte)12, (byte)1, (byte)0, 0, 0, 0, 0, 0, 2, 10, null, armorNames[0], "");
    arrayOfItem2[1] = new Item((byte)13, (byte)1, (byte)0, 0, 0, 0, 0, 0, 10, 80, null, armorNames[1], "");
    arrayOfItem2[2] = new Item((byte)14, (byte)1, (byte)0, 0, 0, 0, 0, 0, 20, 250, null, armorNames[2], "");
    arrayOfItem2[3] = new Item((byte)15, (byte)1, (byte)0, 0, 0, 0, 0, 0, 40, 400, null, armorNames[3], "");
    arrayOfItem2[4] = new Item((byte)16, (byte)1, (byte)0, 0, 0, 0, 0, 0, 60, 0, null, armorNames[4], "");
    arrayOfItem2[5] = new Item((byte)17, (byte)1, (byte)1, 0, 0, 0, 0, 0, 2, 10, null, armorNames[5], "");
    arrayOfItem2[6] = new Item((byte)18, (byte)1, (byte)1, 0, 0, 0, 0, 0, 10, 80, null, armorNames[6], "");
    arrayOfItem2[7] = new Item((byte)19, (byte)1, (byte)1, 0, 0, 0, 0, 0, 30, 300, null, armorNames[7], "");
    arrayOfItem2[8] = new Item((byte)20, (byte)1, (byte)1, 0, 0, 0, 0, 0, 50, 0, null, armorNames[8], "");
    Item[] arrayOfItem3 = new Item[4];
    arrayOfItem3[0] = new Item((byte)21, (byte)2, (byte)-1, 100, 0, 0, 0, 0, 0, 30, null, elixirNames[0], "");
    arrayOfItem3[1] = new Item((byte)22, (byte)2, (byte)-1, 500, 0, 0, 0, 0, 0, 150, null, elixirNames[1], "");
    arrayOfItem3[2] = new Item((byte)23, (byte)2, (byte)-1, 0, 50, 0, 0, 0, 0, 30, null, elixirNames[2], "");
    arrayOfItem3[3] = new Item((byte)24, (byte)2, (byte)-1, 0, 100, 0, 0, 0, 0, 150, null, elixirNames[3], "");
    Item[] arrayOfItem4 = new Item[2];
    arrayOfItem4[0] = new Item((byte)25, (byte)2, (byte)-1, 100, 50, 0, 0, 0, 0, 100, null, herbNames[0], "");
    arrayOfItem4[1] = new Item((byte)26, (byte)2, (byte)-1, 500, 100, 0, 0, 0, 0, 350, null, herbNames[1], "");
    for (int i = 0; i < arrayOfItem1.length; i++)
      this.items.addElement(arrayOfItem1[i]);
    for (int i = 0; i < arrayOfItem2.length; i++)
      this.items.addElement(arrayOfItem2[i]);
    for (int i = 0; i < arrayOfItem3.length; i++)
      this.items.addElement(arrayOfItem3[i]);
    for (int i = 0; i < arrayOfItem4.length; i++)
      this.items.addElement(arrayOfItem4[i]);
  }

  /**
   * Inventories store item ids as Integer objects. Each member starts with one weapon, which is
   * equipped by id, and two of item 21.
   */
  private void initParty()
  {
    this.party[0].setStats(0, characterNames[0], 200, 30, 200, 30, 0, true, 1, 50, 8, 50, true);
    this.party[1].setStats(1, characterNames[1], 150, 80, 150, 80, 0, true, 1, 40, 10, 50, false);
    this.party[0].inventory.addElement(new Integer(0));
    this.party[0].inventory.addElement(new Integer(21));
    this.party[0].inventory.addElement(new Integer(21));
    this.party[0].weapon = 0;
    this.party[1].inventory.addElement(new Integer(6));
    this.party[1].inventory.addElement(new Integer(21));
    this.party[1].inventory.addElement(new Integer(21));
    this.party[1].weapon = 6;
  }

  /**
   * Called from the constructor while map is still null, so both actors start without a map.
   */
  public final void initActors()
  {
    if (this.pointerImage == null)
      this.pointerImage = loadImage("/images/p.png");
    this.party[0] = new Actor(this, this.map, (byte)0, this.ringImage1, this.mrbImage1);
    this.party[1] = new Actor(this, this.map, (byte)0, this.ringImage2, this.mrbImage2);
    initParty();
    this.backgroundIndex = 0;
    initSkills();
  }

  /**
   * Returns the indexes (as Integers) into party[1].skills of heal skills whose level is not above
   * party[1]'s level.
   */
  public final Vector getUnlockedSkills()
  {
    Vector localVector = new Vector();
    int i = this.party[1].skills.size();
    for (int j = 0; j < i; j++)
    {
      Skill localSkill = (Skill)this.party[1].skills.elementAt(j);
      if ((this.party[1].level < localSkill.level) || (localSkill.kind != Skill.KIND_HEAL))
        continue;
      localVector.addElement(new Integer(j));
    }
    return localVector;
  }

  private boolean castSkill(Actor paramActor, int paramInt)
  {
    // Skill 0 maps to party[1]'s skill slot 1 and any other value maps to slot 3. This relies on
    // the order initSkills adds skills: two per member, in party order.
    Skill localSkill = (Skill)this.party[1].skills.elementAt(paramInt == 0 ? 1 : 3);
    // Fails without spending MP when party[1] cannot pay. Healing is capped at maxHp, so 180 hp
    // with max 200 and power 100 ends at 200.
    if (this.party[1].mp < localSkill.mpCost)
      return false;
    if (!localSkill.allTargets)
      paramActor.hp = Math.min(paramActor.hp + localSkill.power, paramActor.maxHp);
    else
    {
      this.party[0].hp = Math.min(this.party[0].hp + localSkill.power, this.party[0].maxHp);
      this.party[1].hp = Math.min(this.party[1].hp + localSkill.power, this.party[1].maxHp);
    }
    this.party[1].mp -= localSkill.mpCost;
    return true;
  }

  /**
   * The inventory slot holds an item id. Weapons and armor are equipped and stay in the inventory,
   * returning false. Consumables restore HP and MP up to the maxima, are removed, and return true.
   */
  private boolean useItem(Actor paramActor, int paramInt)
  {
    boolean bool = true;
    int j = Integer.parseInt(paramActor.inventory.elementAt(paramInt).toString());
    Item localItem = (Item)this.items.elementAt(j);
    switch (localItem.type)
    {
    case 0:
      paramActor.weapon = j;
      bool = false;
      break;
    case 1:
      paramActor.armor = j;
      bool = false;
      break;
    case 2:
      paramActor.hp = Math.min(paramActor.hp + localItem.hpRestore, paramActor.maxHp);
      paramActor.mp = Math.min(paramActor.mp + localItem.mpRestore, paramActor.maxMp);
    // Type 2 falls through into this case, so a consumable is removed after it is applied. Type 3
    // items are only removed.
    case 3:
      paramActor.inventory.removeElementAt(paramInt);
    }
    return bool;
  }

  /**
   * The chosen item or skill takes effect inside this draw call, and the result picks the message.
   * When the leader is alone, a skill is not cast and the message stays empty.
   */
  public final void drawActionResult(Graphics paramGraphics)
  {
    drawHorizontalPanel(paramGraphics, 80, 160, 120);
    String str = "";
    switch (this.menuPage)
    {
    case 1:
      str = useItem(this.party[this.activeMember], this.itemCursor) ? useResults[0] : useResults[1];
      break;
    case 2:
      if (!isLeaderAlone())
        str = castSkill(this.party[this.activeMember], this.skillCursor) ? useResults[2] : useResults[3];
      break;
    default:
      break;
    }
    paramGraphics.setColor(12144143);
    paramGraphics.setFont(GameCanvas.F);
    // Anchor 1 | 0x10 is HCENTER | TOP, which centres the message on x = 135.
    paramGraphics.drawString(str, 135, 170, 1 | 0x10);
  }

  /**
   * With true, shows item actions and highlights by defaultChoice. With false, shows the two
   * toggle labels and highlights by the canvas flag chosen through shopMode. The highlighted row
   * is 0 when the flag is true.
   */
  public final void drawChoiceMenu(Graphics paramGraphics, boolean paramBoolean)
  {
    paramGraphics.setFont(GameCanvas.F);
    drawWindow(paramGraphics, 130, 150, 58, 72);
    String[] arrayOfString = new String[2];
    arrayOfString[0] = (paramBoolean ? itemActions[0] : toggleStates[0]);
    arrayOfString[1] = (paramBoolean ? itemActions[1] : toggleStates[1]);
    boolean bool;
    if (this.shopMode == 2)
      bool = paramBoolean ? this.defaultChoice : this.canvas.paused;
    else
      bool = paramBoolean ? this.defaultChoice : this.canvas.active;
    for (int i = 0; i < 2; i++)
    {
      int j = bool ? 0 : 1;
      // 16711680 (red) marks the selected row, and 12144143 is the normal text colour used across
      // the menus.
      if (j == i)
        paramGraphics.setColor(16711680);
      else
        paramGraphics.setColor(12144143);
      paramGraphics.drawString(arrayOfString[i], 139, 165 + i * 20, 4 | 0x10);
    }
  }

  /**
   * All tabs are drawn, then the current one is drawn again in red. Page 0 shows stats, 1 items, 2
   * skills and 3 the system panel with total gold. Page 3 skips the large right window and draws a
   * smaller one.
   */
  public final void drawMenu(Graphics paramGraphics, int paramInt)
  {
    GameCanvas.drawPaperBackground(paramGraphics);
    drawWindow(paramGraphics, 4, 4, 59, 126);
    paramGraphics.setColor(12144143);
    paramGraphics.setFont(GameCanvas.F);
    for (int i = 0; i < menuTabs.length; i++)
      paramGraphics.drawString(menuTabs[i], 14, 22 + 22 * i, 0);
    paramGraphics.setColor(16711680);
    paramGraphics.drawString(menuTabs[this.menuPage], 14, 22 + this.menuPage * 22, 0);
    if (paramInt != 3)
      drawWindow(paramGraphics, 66, 4, 160, 250);
    int k;
    int m;
    int i1;
    switch (paramInt)
    {
    case 0:
      int[] arrayOfInt1 = new int[2];
      int[] arrayOfInt2 = new int[2];
      for (int j = 0; j < 2; j++)
      {
        // Effective attack and defence add the equipped item's bonus. -1 means nothing is
        // equipped.
        arrayOfInt1[j] = (this.party[j].weapon == -1 ? this.party[j].attack : this.party[j].attack + ((Item)this.items.elementAt(this.party[j].weapon)).attackBonus);
        arrayOfInt2[j] = (this.party[j].armor == -1 ? this.party[j].defense : this.party[j].defense + ((Item)this.items.elementAt(this.party[j].armor)).defenseBonus);
      }
      paramGraphics.setColor(12144143);
      drawClippedImage(paramGraphics, 81, 45, this.party[0].sprite, 51, 0, 17, 34);
      paramGraphics.drawString(levelLabels[0] + this.party[0].level, 104, 18, 0);
      paramGraphics.drawString(statLabels[0] + this.party[0].hp, 104, 38, 0);
      paramGraphics.drawString(statLabels[1] + this.party[0].mp, 104, 58, 0);
      paramGraphics.drawString(statLabels[2] + arrayOfInt1[0], 104, 78, 0);
      paramGraphics.drawString(statLabels[3] + arrayOfInt2[0], 104, 98, 0);
      if (!isLeaderAlone())
      {
        drawClippedImage(paramGraphics, 81, 133, this.party[1].sprite, 0, 0, 22, 34);
        paramGraphics.drawString(levelLabels[0] + this.party[1].level, 104, 128, 0);
        paramGraphics.drawString(statLabels[0] + this.party[1].hp, 104, 148, 0);
        paramGraphics.drawString(statLabels[1] + this.party[1].mp, 104, 168, 0);
        paramGraphics.drawString(statLabels[2] + arrayOfInt1[1], 104, 188, 0);
        paramGraphics.drawString(statLabels[3] + arrayOfInt2[1], 104, 208, 0);
      }
      break;
    case 1:
      if (!isLeaderAlone())
        drawPartyStatus(paramGraphics, 2);
      else
        drawPartyStatus(paramGraphics, 1);
      drawPointer(paramGraphics, 220, 35 + this.activeMember * 30);
      k = this.party[this.activeMember].inventory.size();
      // Items are paged by five: the page starts at itemCursor / 5 * 5 and ends at the smaller of
      // start + 5 and the inventory size. Example: itemCursor 7 with 9 items shows entries 5 to 8
      // and highlights the third row.
      m = this.itemCursor / 5 * 5;
      i1 = this.itemCursor / 5 * 5 + 5 < k ? this.itemCursor / 5 * 5 + 5 : k;
      while (m < i1)
      {
        Integer localInteger = (Integer)this.party[this.activeMember].inventory.elementAt(m);
        Item localItem = (Item)this.items.elementAt(localInteger.intValue());
        if (this.itemCursor % 5 == m - this.itemCursor / 5 * 5)
          paramGraphics.setColor(16711680);
        else
          paramGraphics.setColor(12144143);
        // "E" marks an equipped entry. The check compares ids, so every copy of an equipped item's
        // id is marked.
        if (((localItem.type == 1) && (this.party[this.activeMember].armor == localItem.id)) || ((localItem.type == 0) && (this.party[this.activeMember].weapon == localItem.id)))
          paramGraphics.drawString("E" + localItem.name, 78, 110 + (m - this.itemCursor / 5 * 5) * 20, 20);
        else
          paramGraphics.drawString(localItem.name, 78, 110 + (m - this.itemCursor / 5 * 5) * 20, 20);
        m++;
      }
      break;
    case 2:
      if (!isLeaderAlone())
        drawPartyStatus(paramGraphics, 2);
      else
        drawPartyStatus(paramGraphics, 1);
      if (!isLeaderAlone())
        for (m = 0; m < getUnlockedSkills().size(); m++)
        {
          int n = Integer.parseInt(getUnlockedSkills().elementAt(m).toString());
          Skill localSkill = (Skill)this.party[1].skills.elementAt(n);
        }
      paramGraphics.setClip(0, 0, 240, 320);
      paramGraphics.setColor(12144143);
      paramGraphics.drawString("慧心剑", 75, 120, 0);
      paramGraphics.drawString("气疗咒", 75, 140, 0);
      // The third skill label appears once the leader reaches level 5.
      if (this.party[0].level >= 5)
        paramGraphics.drawString("苍穹生", 75, 160, 0);
      break;
    case 3:
      drawWindow(paramGraphics, 66, 4, 100, 151);
      drawHorizontalPanel(paramGraphics, 66, 169, 97);
      paramGraphics.setColor(16711680);
      paramGraphics.drawString("主菜单", 76, 22, 0x10 | 4);
      paramGraphics.setColor(12144143);
      paramGraphics.drawString(getGold() + "  " + "$", 151, 181, 0x18 | 8);
    }
    System.gc();
  }

  /**
   * Draws the leader's HP and MP, and the second member's too when count is 2, above a divider
   * line at y 104.
   */
  private void drawPartyStatus(Graphics paramGraphics, int paramInt)
  {
    paramGraphics.setColor(12144143);
    paramGraphics.setFont(GameCanvas.F);
    drawClippedImage(paramGraphics, 81, 20, this.party[0].sprite, 51, 0, 17, 34);
    paramGraphics.drawString(statLabels[0] + this.party[0].hp, 100, 22, 0);
    paramGraphics.drawString(statLabels[1] + this.party[0].mp + "/" + this.party[0].maxMp, 100, 39, 0);
    if (paramInt == 2)
    {
      drawClippedImage(paramGraphics, 81, 54, this.party[1].sprite, 0, 0, 22, 36);
      paramGraphics.drawString(statLabels[0] + this.party[1].hp, 100, 59, 0);
      paramGraphics.drawString(statLabels[1] + this.party[1].mp + "/" + this.party[1].maxMp, 100, 79, 0);
    }
    paramGraphics.setColor(15710799);
    paramGraphics.fillRect(74, 104, 85, 3);
  }

  /**
   * The party's gold is the sum of both members' shares.
   */
  private int getGold()
  {
    return this.party[0].gold + this.party[1].gold;
  }

  /**
   * Returns -1 when the buyer already holds 20 items or may not own the item, 0 when gold is
   * short, and 1 on purchase. drawShopMessage shows purchaseMessages[result + 1].
   */
  private int buyItem(Actor paramActor, int paramInt1, int paramInt2)
  {
    int i = getGold();
    // shopItemIds[shop][slot] is an index into the items vector. That vector must hold items in id
    // order, because initItems adds ids 0 to 26 sequentially.
    Item localItem = (Item)this.items.elementAt(this.shopItemIds[paramInt1][paramInt2]);
    int j = paramActor.inventory.size();
    if (j >= 20)
      return -1;
    // An ownerType of -1 means any member may own the item. Otherwise the buyer's id
    // must match it.
    if ((paramActor.id != localItem.ownerType) && (localItem.ownerType != -1))
      return -1;
    if (i - localItem.price < 0)
      return 0;
    // the party's gold is kept split between both members
    this.party[0].gold = ((i - localItem.price) / 2 + (i - localItem.price) % 2);
    // The remainder r is split so the leader gets the odd coin. Example: 101 gold minus a price of
    // 30 leaves 71, split as 36 and 35.
    this.party[1].gold = ((i - localItem.price) / 2);
    paramActor.inventory.addElement(new Integer(this.shopItemIds[paramInt1][paramInt2]));
    return 1;
  }

  /**
   * An item whose id matches the equipped weapon or armor cannot be sold. Otherwise it sells for
   * half its price, rounded down (75 gives 37), the gold is split as in buyItem, and the cursor
   * goes back to the first entry.
   */
  private boolean sellItem(Actor paramActor, int paramInt)
  {
    int i = getGold();
    Integer localInteger = (Integer)paramActor.inventory.elementAt(paramInt);
    Item localItem = (Item)this.items.elementAt(localInteger.intValue());
    if ((paramActor.armor == localItem.id) || (paramActor.weapon == localItem.id))
      return false;
    this.listCursor = 0;
    this.party[0].gold = ((i + localItem.price / 2) / 2 + (i + localItem.price / 2) % 2);
    this.party[1].gold = ((i + localItem.price / 2) / 2);
    paramActor.inventory.removeElementAt(paramInt);
    return true;
  }

  public final void drawHorizontalPanel(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3)
  {
    paramGraphics.drawImage(this.barVImage, paramInt1, paramInt2, 0);
    paramGraphics.setColor(0);
    paramGraphics.drawLine(paramInt1 + this.barVImage.getWidth(), paramInt2 + 3, paramInt1 + paramInt3 - this.barVImage.getWidth(), paramInt2 + 3);
    paramGraphics.drawLine(paramInt1 + this.barVImage.getWidth(), paramInt2 + this.barVImage.getHeight() - 3, paramInt1 + paramInt3 - this.barVImage.getWidth(), paramInt2 + this.barVImage.getHeight() - 3);
    paramGraphics.setColor(15710799);
    paramGraphics.fillRect(paramInt1 + this.barVImage.getWidth(), paramInt2 + 4, paramInt3 - this.barVImage.getWidth(), this.barVImage.getHeight() - 8);
    paramGraphics.setColor(16244896);
    paramGraphics.fillRect(paramInt1 + this.barVImage.getWidth() + 2, paramInt2 + 4 + 2, paramInt3 - this.barVImage.getWidth() - 4, this.barVImage.getHeight() - 8 - 4);
    paramGraphics.drawImage(this.barVImage, paramInt1 + paramInt3 - this.barVImage.getWidth(), paramInt2, 0);
  }

  public final void drawWindow(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    drawScrollFrame(paramGraphics, paramInt1, paramInt2, paramInt3, 0, this.barHImage);
    paramGraphics.setClip(0, 0, 240, 320);
    paramGraphics.setColor(0);
    paramGraphics.drawLine(paramInt1 + 5, paramInt2 + this.barHImage.getHeight(), paramInt1 + 5, paramInt2 - this.barHImage.getHeight() + paramInt4);
    paramGraphics.drawLine(paramInt1 + paramInt3 - 5, paramInt2 + this.barHImage.getHeight(), paramInt1 + paramInt3 - 5, paramInt2 - this.barHImage.getHeight() + paramInt4);
    paramGraphics.setColor(15710799);
    paramGraphics.fillRect(paramInt1 + 5 + 1, paramInt2 + this.barHImage.getHeight(), paramInt3 - 12, paramInt4 - this.barHImage.getHeight());
    paramGraphics.setColor(16244896);
    paramGraphics.fillRect(paramInt1 + 5 + 1 + 2, paramInt2 + this.barHImage.getHeight() + 2, paramInt3 - 16, paramInt4 - (this.barHImage.getHeight() + 2) * 2);
    drawScrollFrame(paramGraphics, paramInt1, paramInt2 + paramInt4 - this.barHImage.getHeight(), paramInt3, 0, this.barHImage);
  }

  /**
   * Mode 0 buys the item under listCursor and any other mode sells it. The transaction runs inside
   * this draw call. An empty inventory in sell mode only shows tradeResults[2].
   */
  public final void drawShopMessage(Graphics paramGraphics, int paramInt)
  {
    String localObject = null;
    if (paramInt == 0)
    {
      int i = buyItem(this.party[this.selectedMember], this.shopIndex, this.listCursor);
      localObject = purchaseMessages[(i + 1)];
    }
    else if (this.party[this.selectedMember].inventory.size() > 0)
    {
      localObject = sellItem(this.party[this.selectedMember], this.listCursor) ? tradeResults[0] : tradeResults[1];
    }
    else
    {
      localObject = tradeResults[2];
    }
    drawHorizontalPanel(paramGraphics, 45, 70, 110);
    paramGraphics.setColor(12144143);
    paramGraphics.setFont(GameCanvas.F);
    paramGraphics.drawString(localObject, 58, 81, 0);
  }

  /**
   * Mode 0 draws a horizontal strip: 9-pixel caps from source x 0 and 29, then 20-pixel middle
   * tiles from x 9, with a final partial tile. Example: length 57 leaves 39 for the middle, giving
   * one full tile and one 19-pixel tile (9 + 20 + 19 + 9 = 57). Mode 1 does the same vertically
   * with 19-pixel tiles and caps at source y 0 and 28.
   */
  private void drawScrollFrame(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4, Image paramImage)
  {
    if (paramInt4 == 0)
    {
      drawClippedImage(paramGraphics, paramInt1, paramInt2, paramImage, 0, 0, 9, 11);
      drawClippedImage(paramGraphics, paramInt1 + paramInt3 - 9, paramInt2, paramImage, 29, 0, 9, 11);
      int i = paramInt3 - 18;
      for (int j = 0; j <= i / 20; j++)
        if (j < i / 20)
          drawClippedImage(paramGraphics, paramInt1 + 9 + j * 20, paramInt2, paramImage, 9, 0, 20, 11);
        else
          drawClippedImage(paramGraphics, paramInt1 + 9 + j * 20, paramInt2, paramImage, 9, 0, i % 20, 11);
    }
    else if (paramInt4 == 1)
    {
      drawClippedImage(paramGraphics, paramInt1, paramInt2, paramImage, 0, 0, 11, 9);
      drawClippedImage(paramGraphics, paramInt1, paramInt2 + paramInt3 - 9, paramImage, 0, 28, 11, 9);
      int i = paramInt3 - 18;
      for (int j = 0; j <= i / 19; j++)
        if (j < i / 19)
          drawClippedImage(paramGraphics, paramInt1, paramInt2 + 9 + j * 19, paramImage, 0, 9, 11, 19);
        else
          drawClippedImage(paramGraphics, paramInt1, paramInt2 + 9 + j * 19, paramImage, 0, 9, 11, i % 19);
    }
  }

  /**
   * Copies the current field image from TileMapRenderer.backBuffer, then paints the shop's fixed
   * frames, fills and labels over it.
   */
  private void buildBackBuffer()
  {
    if (this.backBuffer == null)
      this.backBuffer = Image.createImage(240, 320);
    Graphics localGraphics = this.backBuffer.getGraphics();
    localGraphics.drawImage(TileMapRenderer.backBuffer, 0, 0, 0);
    drawScrollFrame(localGraphics, 4, 4, 57, 0, this.barHImage);
    drawScrollFrame(localGraphics, 4, 77, 57, 0, this.barHImage);
    drawScrollFrame(localGraphics, 4, 93, 57, 0, this.barHImage);
    drawScrollFrame(localGraphics, 4, 155, 57, 0, this.barHImage);
    drawScrollFrame(localGraphics, 66, 4, 109, 0, this.barHImage);
    drawScrollFrame(localGraphics, 66, 195, 109, 0, this.barHImage);
    localGraphics.drawImage(this.barVImage, 44, 209, 0);
    localGraphics.drawImage(this.barVImage, 163, 209, 0);
    localGraphics.setColor(15710799);
    localGraphics.fillRect(9, 15, 45, 62);
    localGraphics.fillRect(9, 104, 45, 51);
    localGraphics.fillRect(72, 15, 97, 180);
    localGraphics.fillRect(55, 215, 108, 25);
    localGraphics.setColor(16244896);
    localGraphics.fillRect(11, 16, 41, 60);
    localGraphics.fillRect(11, 105, 41, 49);
    localGraphics.fillRect(77, 19, 87, 172);
    localGraphics.fillRect(56, 217, 106, 21);
    localGraphics.setColor(12144143);
    localGraphics.drawString(buyOptions[0], 26, 31, 0);
    localGraphics.drawString(sellOptions[0], 26, 52, 0);
    localGraphics.drawString("$", 131, 221, 0);
  }

  private void drawPointer(Graphics paramGraphics, int paramInt1, int paramInt2)
  {
    paramGraphics.drawImage(this.pointerImage, paramInt1, paramInt2, 0);
  }

  /**
   * The list shows pages of four, starting at listCursor / 4 * 4, and each entry takes two
   * 20-pixel rows: the name, then the price right-aligned at x 164. (i, j) start at (123, 28) and
   * move to the selected entry for the state 6 pointer and the state 7 popup. Example: listCursor
   * 5 is the second entry on its page, so j = 28 + 40 = 68.
   */
  public final void drawShop(Graphics paramGraphics)
  {
    int i = 123;
    int j = 28;
    buildBackBuffer();
    paramGraphics.drawImage(this.backBuffer, 0, 0, 0);
    paramGraphics.setColor(12144143);
    paramGraphics.setFont(GameCanvas.F);
    // The leader's sprite is clipped from source x 51 and the second member's from x 0.
    drawClippedImage(paramGraphics, 25, 114, this.party[this.selectedMember].sprite, (this.selectedMember == 0 ? 3 : 0) * 17, 0, 17, 34);
    int k;
    int m;
    int n;
    Item localItem;
    if (this.tab == 0)
    {
      drawPointer(paramGraphics, 50, 32);
      k = 0;
      m = this.listCursor / 4 * 4;
      while (m < (this.listCursor / 4 * 4 + 4 < this.shopItemIds[this.shopIndex].length ? this.listCursor / 4 * 4 + 4 : this.shopItemIds[this.shopIndex].length))
      {
        if (this.listCursor == m)
        {
          i = 113;
          j += 20 * k * 2;
        }
        localItem = (Item)this.items.elementAt(this.shopItemIds[this.shopIndex][m]);
        paramGraphics.drawString(localItem.name, 78, 24 + k * 2 * 20, 0x4 | 0x10);
        // Anchor 0x18 | 8 is TOP | RIGHT, which right-aligns the price.
        paramGraphics.drawString(localItem.price + " " + "$", 164, 24 + (k * 2 + 2 - 1) * 20, 0x18 | 0x8);
        m++;
        k++;
      }
    }
    else
    {
      drawPointer(paramGraphics, 50, 54);
      k = this.party[this.selectedMember].inventory.size();
      n = 0;
      m = this.listCursor / 4 * 4;
      while (m < (this.listCursor / 4 * 4 + 4 < k ? this.listCursor / 4 * 4 + 4 : k))
      {
        if (this.listCursor == m)
        {
          i = 113;
          j += 20 * n * 2;
        }
        localItem = (Item)this.items.elementAt(Integer.parseInt(this.party[this.selectedMember].inventory.elementAt(m).toString()));
        paramGraphics.drawString(localItem.name, 78, 24 + n * 2 * 20, 0x4 | 0x10);
        // Sell prices are shown at half, the same amount sellItem pays.
        paramGraphics.drawString(localItem.price / 2 + " " + "$", 164, 24 + (n * 2 + 2 - 1) * 20, 0x18 | 0x8);
        m++;
        n++;
      }
    }
    if (this.state == 6)
      drawPointer(paramGraphics, i + 60, j);
    if (this.state == 7)
    {
      drawWindow(paramGraphics, i - 5, j, 82, 82);
      paramGraphics.setColor(12144143);
      if (this.tab == 0)
      {
        paramGraphics.drawString(buyOptions[0], i + 5, j + 7 + 7, 0);
        paramGraphics.drawString(buyOptions[1], i + 5, j + 14 + 20, 0);
      }
      else if (this.tab == 1)
      {
        paramGraphics.drawString(sellOptions[0], i + 5, j + 7 + 7, 0);
        paramGraphics.drawString(sellOptions[1], i + 5, j + 14 + 20, 0);
      }
      drawPointer(paramGraphics, i + 52 - 6, j + 14 + this.cursorRow * 20);
    }
    paramGraphics.drawString(getGold() + " ", 130, 221, 0x18 | 8);
  }

  /**
   * Loads npc.png only once. A failure throws into the constructor's catch.
   */
  private void loadNpcImage()
    throws Exception
  {
    if (this.npcImage == null)
      this.npcImage = Image.createImage("/images/npc.png");
  }

  public final boolean isLeaderAlone()
  {
    // On level 1 the leader is alone only until script 3 clears npcVisible[0]. On levels 4 to 19
    // he always is.
    if ((this.map.level == 1) && (this.map.npcVisible[0] != 0))
      return true;
    if ((this.map.level < 20) && (this.map.level >= 4))
      return true;
    return false;
  }

  /**
   * A threshold of 0 starts a scripted battle at once with encounterIds. Otherwise a random battle
   * is possible only when tickCount has reached the threshold, and then with a 50% chance. On a
   * miss tickCount drops by 3, so threshold 10 and tickCount 10 leave 7.
   */
  public final boolean triggerEncounter(int paramInt1, int paramInt2)
  {
    boolean bool = false;
    if (paramInt1 == 0)
    {
      if (isLeaderAlone())
        startBattle(false, true, paramInt2);
      else
        startBattle(true, true, paramInt2);
      bool = true;
    }
    else if (paramInt1 <= RPGMidlet.tickCount)
    {
      if (random.nextInt() % 2 == 0)
        bool = true;
      if (!bool)
      {
        RPGMidlet.tickCount -= 3;
        return bool;
      }
      if (isLeaderAlone())
        startBattle(false, false, paramInt2);
      else
        startBattle(true, false, paramInt2);
      bool = true;
    }
    return bool;
  }

  /**
   * Arguments are whether the second member fights, whether the battle is scripted, and the
   * background. Units are queued leader first, then the second member, then the monsters. An
   * existing BattleScreen is reused.
   */
  private void startBattle(boolean paramBoolean1, boolean paramBoolean2, int paramInt)
  {
    if (this.battle == null)
      this.battle = new BattleScreen(this, paramInt);
    this.battle.enqueueUnit(this.party[0]);
    // Both members fight unless the leader is alone; then only party[0] does.
    if (paramBoolean1)
      this.battle.enqueueUnit(this.party[1]);
    if (paramBoolean2)
    {
      int j = 0;
      int i;
      // The scripted battle with entity 12 on level 2 uses only the first id. Every other scripted
      // battle uses all three.
      if ((this.map.level == 2) && (this.currentEntity == 12))
        i = 1;
      else
        i = 3;
      for (j = 0; j < i; j++)
        this.battle.enqueueUnit(createMonster(this.encounterIds[j]));
    }
    else
    {
      for (int j = 0; j < 3; j++)
      {
        // Each of the three random monsters picks one of the two ids in this level's
        // encounterTable row, and a negative id becomes a random monster of that tier in
        // createMonster.
        int k = random.nextInt() % 2 == 0 ? 0 : 1;
        this.battle.enqueueUnit(createMonster(this.encounterTable[(this.map.level - 1)][k]));
      }
    }
  }

  private void loadEvents(String paramString)
  {
    try
    {
      DataInputStream localDataInputStream = new DataInputStream(getClass().getResourceAsStream(paramString));
      // Rows are allocated before reading, so a failure partway leaves the remaining rows zeroed.
      // Every exception is swallowed.
      this.eventRecords = new byte[141][10];
      // Exactly 141 records are read even though eventFlags is sized 142. A short file leaves the
      // later rows zeroed.
      for (int i = 0; i < 141; i++)
        localDataInputStream.readFully(this.eventRecords[i], 0, 9);
      localDataInputStream.close();
    }
    catch (Exception localException)
    {
    }
  }

  /**
   * Splits text into pieces that fit a width of 211 pixels. A newline is used when the text before
   * it fits; otherwise the piece starts at up to 10 characters and grows until its width reaches
   * 211 or the text ends, so the last character added can cross 211. Example: "Hello world" grows
   * from 10 to 11 characters and stays one piece. An empty string returns an empty vector, and on
   * an exception the pieces found so far are returned.
   */
  private static Vector wrapText(String paramString, Font paramFont)
  {
    Vector localVector = new Vector();
    int i = 0;
    String str1 = paramString;
    try
    {
      while (!str1.equals(""))
      {
        i = str1.indexOf("\n");
        if ((i != -1) && (paramFont.substringWidth(str1, 0, i - 1) >= 211))
          i = -1;
        if (i == -1)
        {
          i = str1.length() > 10 ? 10 : str1.length();
          while ((paramFont.substringWidth(str1, 0, i) < 211) && (i < str1.length()))
            i++;
          // avoid breaking inside a latin word
          byte b = str1.getBytes()[(i - 1)];
          // The cut backs off while the character before it is an ASCII letter or apostrophe. If
          // that reaches the start of the text, the original cut is kept. The check is skipped
          // when the piece already ends the text.
          int j = i;
          if (i < str1.length())
            while (((b >= 65) && (b <= 90)) || ((b >= 97) && (b <= 122)) || (b == 39))
            {
              if (--i == 0)
              {
                i = j;
                break;
              }
              b = str1.getBytes()[(i - 1)];
            }
        }
        localVector.addElement(str1.substring(0, i));
        if (i == str1.length())
        {
          str1 = "";
        }
        else
        {
          // A newline at the start of the remainder is dropped so the next piece does not begin
          // with it.
          str1 = str1.substring(i);
          if (str1.substring(0, 1).equals("\n"))
            str1 = str1.substring(1);
        }
      }
    }
    catch (Exception localException)
    {
      System.out.println("getSubsection:" + localException);
      localException.printStackTrace();
    }
    return localVector;
  }
}
