package com.taltavik.core;

import com.taltavik.platform.Bitmap;

/**
 * Shared holder of a bitmap and a position
 *
 */
class SharedPoint {
    /**
     * A single shared mutable instance, so anything written here is seen by every user.
     */
    public static SharedPoint shared = new SharedPoint();
    public float positionX;
    public float positionY;

    public Bitmap color;
}
