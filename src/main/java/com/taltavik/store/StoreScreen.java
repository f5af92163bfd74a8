/*
 * Base for store pages. It holds the shared horizontal drag state and the helpers that move a row
 * of items with it, and declares the lifecycle and input callbacks each page implements.
 * Subclasses call scrollBy from drags and clampScroll while no pointer is down, and both shift
 * every item by scrollOffset. loadAssets loads the popups skeleton once into static fields.
 */
package com.taltavik.store;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.core.GameManager;
import com.taltavik.core.GameObject;
import com.taltavik.core.GameScreen;
import com.taltavik.core.MathUtil;
import com.taltavik.core.SpineSprite;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.EventListener;

public abstract class StoreScreen extends GameObject implements EventListener {
    /**
     * int
     */
    protected int lastX;
    /**
     * Sum of applied scroll steps since the last touch down; subclasses compare it with a tap
     * threshold.
     */
    protected int dragDistance;
    /**
     * TextureAtlas
     */
    public static TextureAtlas atlas;

    public static SkeletonData skeletonData;
    /**
     * int
     */
    protected int activePointer;
    /**
     * int
     */
    protected int screenId;
    /**
     * float
     */
    public float scrollOffset;

    private final GameScreen screen;
    public StoreView storeView;

    public StoreScreen(int screenId, GameScreen screen) {
        // 9999 marks no tracked pointer. Subclasses set it on touch down and restore it on
        // release.
        activePointer = 9999;


        this.scrollOffset = 0.0f;


        this.screenId = screenId;
        this.screen = screen;
    }

    public static void loadAssets() {
        loadSkeleton();
    }


    /**
     * Static
     */
    private static void loadSkeleton() {
        // Loads only while atlas is null; the static fields are shared by all screens.
        if (atlas == null) {
            atlas = Bitmap.loadAtlas("Images/GUI/storeScreen/popUps/skeleton" + ".atlas");
            SkeletonJson json = new SkeletonJson(atlas);
            json.setScale(1.0f);
            skeletonData = json.readSkeletonData(Gdx.files.internal("Images/GUI/storeScreen/popUps/skeleton" + ".json"));
        }
    }

    public void drawScreen(PolygonSpriteBatch spriteBatch) {
        render(spriteBatch);
    }

    public String toString() {
        return "Screen: " + this.screenId;
    }

    /**
     * Staggers the entry: item i gets hideTimer 50 × (i + 1), so the seventh item waits 350, which
     * ProductItem.update counts down by 16.6666 per call.
     */
    public static void layoutItems(SpineSprite[] items) {
        int animationDelay = 50;
        for (int i = 0; i < items.length; ++i) {
            items[i].hideTimer = animationDelay;
            animationDelay += 50;
        }
    }

    protected abstract void update();

    protected abstract void render(PolygonSpriteBatch batch);

    public abstract void clearBones();

    public abstract void onEnter();

    public abstract void onKeyReleased(int keyCode);

    public abstract void onTouchDown(int pointer, int x, int y);

    public abstract void onTouchDragged(int pointer, int x, int y);

    public abstract void onTouchUp(int pointer, int x, int y);

    public abstract void onBack();

    public abstract void refreshItems();

    public void scrollBy(int x, int y, SpineSprite[] clampTo) {
        // scrollOffset is blended with weight 0.5 between its old value and the x movement since
        // the last event, which smooths jumps. lastX is updated before the size check.
        this.scrollOffset = MathUtil.lerp(this.scrollOffset, x - this.lastX, 0.5f);
        this.lastX = x;
        // A step of more than 100 either way is kept in scrollOffset but neither applied nor added
        // to dragDistance.
        if (Math.abs(this.scrollOffset) > 100.0f) {
            return;
        }
        this.dragDistance = (int) (this.dragDistance + Math.abs(this.scrollOffset));
        for (SpineSprite item : clampTo) {
            item.translate(this.scrollOffset, 0.0f);
        }
    }

    public void clampScroll(SpineSprite[] clampTo, float delta) {
        // clampTo must not be empty. If the first item's left edge would pass 30, or the last
        // item's right edge would fall short of screenWidth − 30, the offset is lerped from 0
        // toward the distance back to that margin and cut to int. Otherwise it decays slowly
        // toward 0, so the row keeps drifting.
        if (clampTo[0].getLeft() + this.scrollOffset > 30) {
            this.scrollOffset = (int) MathUtil.lerp(0.0f, 30 + -clampTo[0].getLeft(), delta);
        } else if (clampTo[clampTo.length - 1].getRight() + this.scrollOffset < GameManager.screenWidth - 30) {
            this.scrollOffset = (int) MathUtil.lerp(0.0f, GameManager.screenWidth - clampTo[clampTo.length - 1].getRight() - 30, delta);
        } else {
            this.scrollOffset = MathUtil.lerp(this.scrollOffset, 0.0f, 0.01f);
        }
        for (SpineSprite item : clampTo) {
            item.translate(this.scrollOffset, 0.0f);
        }
    }

    @Override
    public abstract void release();
}
