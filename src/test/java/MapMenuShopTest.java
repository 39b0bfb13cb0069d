/*
 * Covers play off the battle screen through keys: walking with held keys, the menu and its item
 * list, loss of focus, and the shop. The shop's rules are also checked through trade, which skips
 * the shop screens by setting the cursor fields and calling drawShopMessage on an off-screen
 * 240x320 image. All tests share one started game and begin with newGame.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class MapMenuShopTest extends GameHarness {

    @BeforeClass
    public static void boot() throws Exception {
        start();
    }

    @Test
    public void heldKeysWalkStopAtWallsAndTheViewFollows() throws Exception {
        newGame();
        place(8, 20, 1);
        // The camera follows the leader, so cameraX is 7 less than tileX.
        hold(RIGHT, "three steps right", new Condition() {
            public boolean holds() {
                return game.party[0].tileX >= 11;
            }
        });
        Actor leader = game.party[0];
        assertEquals(4, leader.direction);
        assertEquals(leader.tileX - 7, game.map.cameraX);

        // KEY_NUM4 walks left like LEFT; a further second of pushing at x 1 leaves the leader, the
        // row and the camera, held at 0, unchanged.
        hold(Canvas.KEY_NUM4, "the west wall", new Condition() {
            public boolean holds() {
                return game.party[0].tileX == 1;
            }
        });
        hold(Canvas.KEY_NUM4, "a push against the wall", afterMillis(1000));
        assertEquals(1, leader.tileX);
        assertEquals(0, game.map.cameraX);
        assertEquals(20, leader.tileY);
    }

    @Test
    public void menuEquipsAndUsesItemsAndReturnsToTheTitle() throws Exception {
        newGame();
        final Actor hero = game.party[0];
        // Item 12 becomes the fourth entry; three DOWNs reach it, and equipping it keeps it in the
        // list, still 4 entries.
        hero.inventory.addElement(new Integer(12));
        press(LEFT_SOFT);
        assertEquals(61, game.state);
        press(DOWN);
        press(FIRE);
        press(FIRE);
        assertEquals(62, game.state);
        press(DOWN);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        press(FIRE);
        assertEquals(12, hero.armor);
        assertEquals(4, hero.inventory.size());

        press(FIRE);
        assertEquals(62, game.state);
        // The next entry heals 100 and is used up: hp 50 to 150, entries 4 to 3.
        hero.hp = 50;
        press(DOWN);
        press(FIRE);
        press(FIRE);
        assertEquals(150, hero.hp);
        assertEquals(3, hero.inventory.size());

        // Back out to the menu, on through states 63 and 64, and FIRE leads to the title.
        press(FIRE);
        press(RIGHT_SOFT);
        press(RIGHT_SOFT);
        assertEquals(61, game.state);
        press(DOWN);
        press(FIRE);
        assertEquals(63, game.state);
        press(RIGHT_SOFT);
        press(DOWN);
        press(FIRE);
        assertEquals(64, game.state);
        press(FIRE);
        assertEquals(2, game.state);
    }

    @Test
    public void losingFocusOnTheMapOpensTheMenu() throws Exception {
        newGame();
        onEventThread(new Runnable() {
            public void run() {
                // Losing the screen opens the menu (61), and RIGHT_SOFT returns to the map.
                canvas.hideNotify();
            }
        });
        assertEquals(61, game.state);
        press(RIGHT_SOFT);
        assertEquals(5, game.state);
    }

    @Test
    public void shopBuysAndSells() throws Exception {
        newGame();
        // Facing the shop on level 2, three FIREs buy item 0 for 20, and the party's gold goes
        // from 100 to 80.
        changeLevel(2, 28, 8, 4);
        press(FIRE);
        assertEquals(127, game.state);
        press(FIRE);
        press(FIRE);
        press(FIRE);
        assertEquals(4, game.party[0].inventory.size());
        assertEquals(new Integer(0), game.party[0].inventory.lastElement());
        assertEquals(80, game.party[0].gold + game.party[1].gold);

        press(FIRE);
        press(RIGHT_SOFT);
        // On the sell tab, member 1 sells one item for 15: gold 80 to 95.
        press(DOWN);
        press(RIGHT);
        assertEquals(1, game.tab);
        assertEquals(1, game.selectedMember);
        press(FIRE);
        press(DOWN);
        press(FIRE);
        press(FIRE);
        assertEquals(2, game.party[1].inventory.size());
        assertEquals(95, game.party[0].gold + game.party[1].gold);
    }

    /** One buy or sell, as the paint of state 8 runs it. */
    private static void trade(final int member, final int tab, final int cursor) throws Exception {
        onEventThread(new Runnable() {
            public void run() {
                Graphics g = Image.createImage(240, 320).getGraphics();
                // The fields are set as the shop screen would leave them.
                game.shopIndex = 0;
                game.selectedMember = member;
                game.listCursor = cursor;
                game.drawShopMessage(g, tab);
            }
        });
    }

    @Test
    public void buyingRefusesAFullBagAnotherMembersItemAndTooLittleGold() throws Exception {
        newGame();
        // Member 1 is refused both cursor 0 and cursor 3 and keeps 3 items.
        trade(1, 0, 0);
        assertEquals(3, game.party[1].inventory.size());
        trade(1, 0, 3);
        assertEquals(3, game.party[1].inventory.size());
        // With 20 items the buy is refused and gold stays at 100; after one item is removed, it
        // goes through to 20 again.
        while (game.party[0].inventory.size() < 20) {
            game.party[0].inventory.addElement(new Integer(21));
        }
        trade(0, 0, 0);
        assertEquals(20, game.party[0].inventory.size());
        assertEquals(100, game.party[0].gold + game.party[1].gold);
        game.party[0].inventory.removeElementAt(19);
        trade(0, 0, 0);
        assertEquals(20, game.party[0].inventory.size());
    }

    @Test
    public void tradesSplitTheGoldAndRefuseToSellWhatIsEquipped() throws Exception {
        newGame();
        // Buying for 20 from 51 + 50 leaves 81, shared as 41 and 40, so member 0 keeps the odd
        // coin.
        game.party[0].gold = 51;
        trade(0, 0, 0);
        assertEquals(41, game.party[0].gold);
        assertEquals(40, game.party[1].gold);

        // Cursor 0 is refused as equipped; cursor 1 sells for 15, and 81 + 15 = 96 is split as 48
        // each.
        trade(1, 1, 0);
        assertEquals(3, game.party[1].inventory.size());
        trade(1, 1, 1);
        assertEquals(2, game.party[1].inventory.size());
        assertEquals(48, game.party[0].gold);
        assertEquals(48, game.party[1].gold);
        assertTrue(game.party[1].inventory.contains(new Integer(6)));
    }
}
