/**
 * Battle backgrounds: BATTLE_TILE_MAPS[background][row][column] is a 1-based tile of
 * /images/battlebg<background>.png cut into 16-pixel tiles, 0 empty. Every cell uses tile 1.
 */
public interface BattleTileMaps {

    /**
     * 15 tiles of 16 pixels span a 240-pixel-wide screen.
     */
    byte[] PLAIN_ROW = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};

    /**
     * 20 rows of 16 pixels fill 320 pixels of height.
     */
    byte[][] PLAIN_BACKGROUND = {
        PLAIN_ROW, PLAIN_ROW, PLAIN_ROW, PLAIN_ROW, PLAIN_ROW, PLAIN_ROW, PLAIN_ROW, PLAIN_ROW, PLAIN_ROW, PLAIN_ROW,
        PLAIN_ROW, PLAIN_ROW, PLAIN_ROW, PLAIN_ROW, PLAIN_ROW, PLAIN_ROW, PLAIN_ROW, PLAIN_ROW, PLAIN_ROW, PLAIN_ROW
    };

    /**
     * All six backgrounds share the same arrays, so editing one cell changes all of them.
     */
    byte[][][] BATTLE_TILE_MAPS = {
        PLAIN_BACKGROUND, PLAIN_BACKGROUND, PLAIN_BACKGROUND, PLAIN_BACKGROUND, PLAIN_BACKGROUND, PLAIN_BACKGROUND
    };
}
