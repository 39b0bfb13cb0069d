package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Stand-in for the Nokia UI class of this name, which no registry serves: only the members the
 * game calls, written from its callers and built on the MIDP 2.0 API.
 */
public final class DirectUtils {

    /**
     * A mutable image filled with the colour; MIDP mutable images are opaque, so the alpha byte is
     * dropped.
     */
    public static Image createImage(int width, int height, int argb) {
        Image image = Image.createImage(width, height);
        Graphics g = image.getGraphics();
        g.setColor(argb & 0xFFFFFF);
        g.fillRect(0, 0, width, height);
        return image;
    }

    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
