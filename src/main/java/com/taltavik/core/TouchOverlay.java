package com.taltavik.core;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * On-screen touch controls drawn over the GUI. The desktop has none: nothing is drawn and no
 * touch is taken from the screens.
 */
public class TouchOverlay {
    public static Object pending;

    public static void reset() {
    }

    public static void paint(PolygonSpriteBatch g) {
    }

    public static boolean contains(int x, int y) {
        return false;
    }
}
