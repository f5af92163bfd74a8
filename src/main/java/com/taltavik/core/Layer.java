/*
 * Holds a two-level frames table, the owning GameObject, an optional Spine skeleton and the
 * current animation and frame indexes. Subclasses supply update, setActive and the frame size, and
 * may override the empty loadSprites or loadTiles.
 */
package com.taltavik.core;

import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.SpriteFrame;

public abstract class Layer {


    public SpineSkeleton spine;

    public GameObject owner;

    public int cycles;

    public SpriteFrame[][] frames;

    public int currentAnim, currentFrame;

    public void loadSprites(Bitmap[] sprites, int animationDuration) {
    };

    public void loadTiles(final SpriteFrame[] tiles, final int animationDuration) {
    };

    public abstract void update();

    public abstract void setActive(int column, boolean forceNew, int cycles);

    public abstract int getFrameWidth();

    public abstract int getFrameHeight();

}
