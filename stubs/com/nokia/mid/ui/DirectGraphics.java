package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the Nokia UI class of this name, which no registry serves: only the members the
 * game calls, drawing through MIDP 2.0's Graphics.drawRegion.
 */
public final class DirectGraphics {

    public static final int FLIP_HORIZONTAL = 1;

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    /**
     * Draws the whole image at x, y by the anchor, mirrored left to right for FLIP_HORIZONTAL.
     */
    public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
        // Other manipulations draw unchanged here, unlike Nokia's flips and rotations.
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(),
                manipulation == FLIP_HORIZONTAL ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x, y, anchor);
    }
}
