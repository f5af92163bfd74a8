package com.taltavik.stuntextreme;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.core.AnimationTrack;
import com.taltavik.core.EntityWorld;
import com.taltavik.core.GameManager;
import com.taltavik.core.GameObject;
import com.taltavik.core.Point;
import com.taltavik.core.Rect;
import com.taltavik.core.TileMap;
import com.taltavik.platform.Bitmap;

// The "DrivingRider" class is an animated object placed on one of four vertical positions,
// scrolled along with the camera.

public class DrivingRider extends GameObject {

    private int stateOffset;  // Vertical draw offset for the current position type

    Game vehicle;

    // Constructor for creating a new DrivingRider
    public DrivingRider(int x, int y, Game vehicle, int stateCode) {
        // The field is always set to 316. The parameter of the same name is only the tile id given
        // to applyStateOffset.
        this.stateCode = 316;  // Define the rider's state code
        this.vehicle = vehicle;  // Store the vehicle reference
        position = new Point(x, y);  // Set the rider's initial position
        velocity = new Point();
        // Must come after position is created, because it moves position.y by whole tiles.
        applyStateOffset(stateCode);  // Adjust position based on the tile id
        layer = new AnimationTrack(this);  // Set up the animation for the rider
        layer.loadSprites(Effects.riderFrames, 1000);  // Load animation frames from Effects
        // Stores position shifted by half the frame size. paint subtracts the same half, so the
        // frame's top-left lands at the constructor's x and the tile-adjusted y, before the draw
        // offset.
        position.x += layer.getFrameWidth() / 2;  // Adjust position based on animation size
        position.y += layer.getFrameHeight() / 2;

        bounds = new Rect(this, originX, originY);  // Define the rider's bounding box
        bounds.setAroundObject(this, originX, originY);  // Align the bounding box to the rider
    }

    // Update method called every frame to update the rider's position and state
    @Override
    public void update(float deltaTime) {
        position.x -= Player.cameraShiftX;  // Adjust position based on camera movement
        position.y -= Player.verticalScrollDelta;  // Adjust position for vertical scrolling

        // Removal is requested once position.x is more than a full screen width left of zero, or
        // whenever EntityWorld.needsRefresh is set.
        checkOutOfBounds();  // Check if the rider has moved out of bounds
        layer.update();  // Update the animation frames

        bounds.setAroundObject(this, originX, originY);  // Update the bounding box position
    }

    // Paint method to draw the rider on the screen
    @Override
    public void paint(PolygonSpriteBatch batch) {
        // The draw offset is added only for drawing and removed right after, so update and the
        // bounds never see it.
        applyDirectionalOffset(1);  // Shift by the draw offset
        Bitmap.draw(batch, layer.frames[layer.currentAnim][layer.currentFrame], position.x - layer.getFrameWidth() / 2, position.y - layer.getFrameHeight() / 2);  // Draw the rider
        applyDirectionalOffset(-1);  // Undo the draw offset
    }

    @Override
    public boolean onCollide(GameObject other) {
        return false;
    }

    @Override
    public void onAnimationEnd(int animationId) {
    }

    @Override
    public void onMessage(int msg, float value, String extra) {
    }

    @Override
    public void release() {
    }

    // Method to apply the state offset to the rider's vertical position in the given direction
    private void applyDirectionalOffset(int direction) {
        computeStateOffset();  // Compute the offset based on the rider's state
        position.y += stateOffset * direction;  // Apply the offset vertically
    }

    // Method to adjust the rider's initial position based on the tile id
    private void applyStateOffset(int stateCode) {
        // The first matching id wins. An id matching none moves nothing and sets no collisionType.
        if (MapTile.isBonusTypeAId(stateCode)) {
            collisionType = 1;
            position.y += TileMap.tileSize * 2;
        } else if (MapTile.isBonusTypeBId(stateCode)) {
            collisionType = 2;
            position.y += TileMap.tileSize;
        } else if (MapTile.isBonusTypeCId(stateCode)) {
            collisionType = 3;
        } else if (MapTile.isSpecialId(stateCode)) {
            collisionType = 4;
            position.y -= TileMap.tileSize;
        }
    }

    // Method to compute the draw offset for the rider's position type
    private void computeStateOffset() {
        // Pairs with the tile shift in applyStateOffset. Type 1 starts two tiles lower and draws
        // 93 higher, and type 4 starts a tile higher and draws 35 lower.
        if (collisionType == 1) {
            stateOffset = -93;
        } else if (collisionType == 2) {
            stateOffset = -50;
        } else if (collisionType == 3) {
            stateOffset = -5;
        } else if (collisionType == 4) {
            stateOffset = 35;
        }
    }

    // Method to check if the rider is out of bounds and needs to be removed
    private void checkOutOfBounds() {
        if (position.x < -GameManager.screenWidth || EntityWorld.needsRefresh) {
            EntityWorld.removeRequested = true;  // Request removal of the rider if out of bounds
        }
    }
}
