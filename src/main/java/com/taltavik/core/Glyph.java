package com.taltavik.core;

import com.taltavik.platform.Bitmap;

/**
 * Shared holder of a bitmap and a position
 *
 */
class Glyph {
    /**
     * A single shared mutable instance, so anything written here is seen by every user.
     */
    public static Glyph tab = new Glyph();
    public float advance;
    public float offsetY;

    public Bitmap image;
}
