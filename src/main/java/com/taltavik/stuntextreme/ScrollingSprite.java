/*
 * Places a smoke animation relative to a tile offset and moves it against the camera each update.
 * It asks the world to remove it once it is far enough left or a world refresh is pending, and it
 * never collides or reacts to messages.
 */
package com.taltavik.stuntextreme;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.core.AnimationTrack;
import com.taltavik.core.EntityWorld;
import com.taltavik.core.GameObject;
import com.taltavik.core.Point;
import com.taltavik.core.Rect;
import com.taltavik.core.TileMap;
import com.taltavik.platform.Bitmap;

public class ScrollingSprite extends GameObject
{
    public ScrollingSprite(int offsetX, int offsetY, Game game)
    {
        stateCode = 310;
        // With a tile size of 64 and offsetY 0, fullOffsetY is 52, and fullOffsetX adds three
        // tiles (192) to offsetX.
        int fullOffsetY = TileMap.tileSize / 2 + 20 + offsetY;
        int fullOffsetX = offsetX + TileMap.tileSize * 3;
        layer = new AnimationTrack(this);
        layer.loadSprites(Effects.smokeSprites, 450);
        position = new Point();
        position.x = fullOffsetX + layer.getFrameWidth() / 2;
        // This y is provisional: it gives the Rect a position to be built from, and the y is then
        // recomputed from the bounds height.
        position.y = TileMap.tileSize + fullOffsetY - layer.getFrameHeight() / 2;
        velocity = new Point(4f,4f);
        originY = 10;
        bounds = new Rect(this, originX, originY);
        position.y = fullOffsetY + TileMap.tileSize - bounds.height() / 2;
        bounds.setAroundObject(this, originX, originY);
    }

    public void update(float dt)
    {
        position.x -= Player.cameraShiftX;
        position.y -= Player.verticalScrollDelta;

        // Removal comes once the sprite's right edge is a full screen width past the left edge, or
        // whenever EntityWorld.needsRefresh is set.
        if (EntityWorld.needsRefresh || position.x + layer.getFrameWidth() / 2 < -GameController.percentOfWidth(100))
            EntityWorld.removeRequested = true;

        bounds.setAroundObject(this, originX, originY);
        layer.update();
    }

    public void paint(PolygonSpriteBatch polygonSpriteBatch)
    {
        // Frames are drawn from their centre, matching how position was set in the constructor.
        Bitmap.draw(polygonSpriteBatch, layer.frames[layer.currentAnim][layer.currentFrame], position.x - layer.getFrameWidth() / 2, position.y - layer.getFrameHeight() / 2);
    }

    public boolean onCollide(GameObject other) {
        return false;
    }

    public void onAnimationEnd(int animationId) {
    }

    public void onMessage(int message, float param, String extra) {
    }

    public void release() {
    }
}
