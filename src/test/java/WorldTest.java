/*
 * Checks the map world: warps between levels, dialogues that open a passage, give items or end the
 * game, entity lookup by cell, facing and prerequisite, dialogue paging, and the overlay over the
 * tiles. Each test starts a new game and places the leader or changes level directly, then runs
 * the dialogues with FIRE and talkThrough.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class WorldTest extends GameHarness {

    @BeforeClass
    public static void boot() throws Exception {
        start();
    }

    private static Condition onLevel(final int level) {
        return new Condition() {
            public boolean holds() {
                return game.map.level == level;
            }
        };
    }

    private static boolean walkable(int x, int y) {
        // The same test as Actor.move: a cell is walkable when the first of its two bytes has the
        // high bit set and so reads negative.
        return game.map.tileData[(x * game.map.mapHeight + y) * 2] < 0;
    }

    @Test
    public void warpsLeadToTheNextLevelAndBack() throws Exception {
        newGame();
        place(20, 11, 1);
        // Walking up from (20,11) warps to level 2 in the same column; walking down leads back.
        hold(UP, "level 2", onLevel(2));
        assertEquals(20, game.party[0].tileX);
        assertTrue(game.party[0].tileY <= 11);
        assertEquals(5, game.state);
        hold(DOWN, "level 1", onLevel(1));
        assertEquals(20, game.party[0].tileX);
        assertTrue(game.party[0].tileY >= 11);
    }

    @Test
    public void theGuardsScriptOpensThePassage() throws Exception {
        newGame();
        place(8, 18, 1);
        // Before the guards' script the leader is alone and (8,17) is blocked; afterwards the
        // first NPC is hidden, two cells are open and the leader is no longer alone.
        assertTrue(game.isLeaderAlone());
        assertFalse(walkable(8, 17));
        press(FIRE);
        assertEquals(4, game.state);
        talkThrough();
        assertEquals(5, game.state);
        assertEquals(0, game.map.npcVisible[0]);
        assertTrue(walkable(8, 17));
        assertTrue(walkable(8, 16));
        assertFalse(game.isLeaderAlone());
        hold(UP, "the far side", new Condition() {
            public boolean holds() {
                return game.party[0].tileY == 15;
            }
        });
    }

    @Test
    public void dialoguesGiveTheirItems() throws Exception {
        newGame();
        // Each dialogue adds its item at the end of the list: 5 on level 3, 16 on level 14.
        changeLevel(3, 9, 10, 1);
        press(FIRE);
        talkThrough();
        assertEquals(5, game.state);
        assertEquals(new Integer(5), game.party[0].inventory.lastElement());

        changeLevel(14, 30, 11, 4);
        press(FIRE);
        talkThrough();
        assertEquals(5, game.state);
        assertEquals(new Integer(16), game.party[0].inventory.lastElement());
    }

    @Test
    public void theLastLevelsDialogueEndsTheGame() throws Exception {
        newGame();
        changeLevel(24, 4, 15, 1);
        press(FIRE);
        talkThrough();
        // The last dialogue ends in state -125, and FIRE leads from there to the title.
        assertEquals(-125, game.state);
        press(FIRE);
        assertEquals(2, game.state);
    }

    @Test
    public void entitiesAreFoundByCellFacingAndTheirPrerequisite() throws Exception {
        newGame();
        changeLevel(3, 9, 10, 1);
        TileMapRenderer map = game.map;
        // Entity 13 is found only from its cell facing up; after its dialogue it is gone and
        // entity 14 appears at (7,10).
        assertEquals(13, map.findEntity(9, 10, 1));
        assertEquals(-1, map.findEntity(9, 10, 2));
        assertEquals(-1, map.findEntity(7, 10, 1));
        press(FIRE);
        talkThrough();
        assertEquals(-1, map.findEntity(9, 10, 1));
        assertEquals(14, map.findEntity(7, 10, 1));
    }

    @Test
    public void dialoguePagesAWrappedLineThenGoesLineByLineToTheScriptsEnd() throws Exception {
        newGame();
        place(8, 18, 1);
        press(FIRE);
        // The first line is wrapped, so FIRE pages within it: menuRow stays 0 while menuColumn
        // moves to 2.
        assertEquals(0, game.menuRow);
        press(FIRE);
        assertEquals(0, game.menuRow);
        assertEquals(2, game.menuColumn);
        while (game.menuRow == 0) {
            press(FIRE);
        }
        // Each FIRE then shows the next row from column 0, and the press after row 6 returns to
        // the map and sets column 9 of entity 0 to 1.
        for (int row = 1; row < 7; row++) {
            assertEquals(row, game.menuRow);
            assertEquals(0, game.menuColumn);
            assertEquals(4, game.state);
            press(FIRE);
        }
        assertEquals(5, game.state);
        assertEquals(1, game.map.entities[0][9]);
    }

    @Test
    public void theOverlayStaysOffTheTilesWhenTheCameraMoves() throws Exception {
        newGame();
        changeLevel(3, 9, 10, 1);
        final int[] pixel = new int[2];
        onEventThread(new Runnable() {
            public void run() {
                TileMapRenderer map = game.map;
                // A solid red 16x16 overlay is rendered, the camera moves one cell, and it is
                // rendered again.
                map.overlay = Image.createImage(16, 16);
                Graphics o = map.overlay.getGraphics();
                o.setColor(0xff0000);
                o.fillRect(0, 0, 16, 16);
                Image screen = Image.createImage(240, 320);
                map.render(screen.getGraphics());
                map.cameraX--;
                map.render(screen.getGraphics());
                screen.getRGB(pixel, 0, 1, 5, 5, 1, 1);
                screen.getRGB(pixel, 1, 1, 20, 5, 1, 1);
            }
        });
        // The overlay still covers (5,5), but (20,5), past its 16 pixels, shows no red.
        assertEquals(0xff0000, pixel[0] & 0xffffff);
        assertTrue((pixel[1] & 0xffffff) != 0xff0000);
    }
}
