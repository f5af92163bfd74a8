/*
 * Keeps a track marker fixed to the scrolling track and draws an indicator that pulses in size
 * while the marker lies to the right of a fixed screen column. The constructor picks a lane from
 * worldLane, which sets collisionType, and collisionType together with tileId then chooses the
 * frames. Each update shifts the position by the camera scroll, advances the bob and requests
 * removal once the marker is far off screen. paint shifts y by a per-tile lane offset only while
 * drawing, so the stored position and bounds keep the unshifted value.
 */
package com.taltavik.stuntextreme;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.core.AnimationTrack;
import com.taltavik.core.EntityWorld;
import com.taltavik.core.GameManager;
import com.taltavik.core.GameObject;
import com.taltavik.core.MathUtil;
import com.taltavik.core.Point;
import com.taltavik.core.Rect;
import com.taltavik.core.TileMap;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Logger;

public class SpeedBreaker extends GameObject {

    /**
     * Vertical draw shift in pixels, recomputed by computeLaneOffset from tileId and collisionType
     * on every paint; it stays 0 for tile ids outside 302–308.
     */
    private int laneOffset;
    /**
     * Current indicator scale; updateBob moves it toward bobTarget by bobSpeed on each update,
     * sweeping between 0.95 and 1.05.
     */
    private float bobAmount = 0.95f;
    /**
     * End of the range bobAmount is heading for; it flips between 0.95 and 1.05 each time
     * bobAmount reaches it.
     */
    private float bobTarget = 0.95f;
    private float bobSpeed = 0.01f;
    private short tileId;

    Game stage;

    public SpeedBreaker(int boosterX, int boosterY, short tileID, Game stage, int worldLane) {

        stateCode = 315;
        this.tileId = tileID;
        this.stage = stage;

        // Initialize initial posiiton for speedbreaker
        position = new Point(boosterX, boosterY);
        velocity = new Point();

        // To adjust speedbreaker paste lane
        initLane(worldLane);

        // Set animation object
        layer = new AnimationTrack(this);

        // Load speedbreaker bitmap Frames
        Bitmap[] bitmaps = getFrames(this.collisionType);
        // initLane above has already set collisionType to 1 or 3, which getFrames needs to choose
        // the lane-1 or lane-3 frame set.
        layer.loadSprites(bitmaps, 1000);

        // Adjust speedbreaker to middle boundary of specific booster track.
        position.x += (layer.getFrameWidth() / 2);

        // Set bounds around speedbreaker
        bounds = new Rect(this, this.originX, this.originY);
        // Bounds are built after the half-frame shift so they wrap the final position; update
        // re-wraps them every frame as the position scrolls.
        bounds.setAroundObject(this, this.originX, this.originY);

    }

    /**
     * Update the scrolling booster objects if window scrolled this allows object to remain stationary on track.
     */
    @Override
    public void update(float dt) {

        // Adjusting booster's connection to the track for scrolling
        position.x -= Player.cameraShiftX;
        // Subtracting the camera shift each frame cancels the scroll, so the marker stays fixed
        // relative to the track.
        position.y -= Player.verticalScrollDelta;

        updateBob();
        // checkOffscreen only raises a request flag, so the layer update and bounds refresh still
        // run this frame.
        checkOffscreen();
        layer.update();
        bounds.setAroundObject(this, this.originX, this.originY);
    }

    private void updateBob() {

        // Example: starting at 0.95 with target 1.05 and step 0.01, the target is reached after
        // about ten calls and then flips back to 0.95.
        bobAmount = MathUtil.moveTowards(bobAmount, bobTarget, bobSpeed);
        if (bobAmount == bobTarget) {
            if (bobTarget == 0.95f)
                bobTarget = 1.05f;
            else if (bobTarget == 1.05f)
                bobTarget = 0.95f;
        }
    }

    /**
     * Draw scrolling-booster on screen
     */
    @Override
    public void paint(PolygonSpriteBatch g) {
        // The shift is applied before the indicator and frame are drawn and undone after, so both
        // use the lane-adjusted y while update and bounds see the stored y. Example: tile 302 with
        // collisionType 3 draws 23 pixels further along y.
        applyLaneOffset(1); // shift only vertical
        drawIndicator(g);
        // The frame is drawn with position at its centre, offset by half of getFrameWidth() and
        // getFrameHeight().
        Bitmap.draw(g, layer.frames[layer.currentAnim][layer.currentFrame], position.x - layer.getFrameWidth() / 2, position.y - layer.getFrameHeight() / 2);
        applyLaneOffset(-1); // shift back
    }

    private void drawIndicator(PolygonSpriteBatch g) {
        // The indicator is drawn at the fixed x from percentOfWidth(60f), not at the marker's x,
        // and only while the marker's x exceeds that column by more than half the indicator width;
        // bobAmount is passed as the last two arguments so it follows the bob.
        final float beak = GameController.percentOfWidth(60f);
        if ((Effects.indicator.getWidth() / 2 + beak) < position.x)
            Bitmap.draw(g, Effects.indicator, beak, position.y - Effects.indicator.getHeight() / 2, 0, 0, 0f, bobAmount, bobAmount);
    }

    @Override
    public boolean onCollide(GameObject obj) {
        return false;
    }

    @Override
    public void onAnimationEnd(int animationId) {

    }

    @Override
    public void onMessage(int msg, float f, String param) {

    }

    @Override
    public void release() {

    }

    // ---------------------- Private helpers ----------------------

    // This will adjust speedbreaker to specific lane.
    private void initLane(int worldLane) {

        // Bonus type B lanes get collision type 1 and mask 2 and sit one tile lower; every other
        // lane gets type 3 and mask 4. These two types are the only ones computeLaneOffset and
        // getFrames tell apart.
        if (MapTile.isBonusTypeBId(worldLane)) {
            this.collisionType = 1;
            this.collisionMask = 2;
            position.y += TileMap.tileSize;
        } else {
            this.collisionType = 3;
            this.collisionMask = 4;
        }
    }

    private void applyLaneOffset(int dir) {
        computeLaneOffset();

        position.y += dir * laneOffset;
    }

    private void computeLaneOffset() {
        // Lane-1 markers shift by -59 to -62 and lane-3 markers by 20 to 29, depending on the
        // tile; an unmatched id leaves laneOffset at its previous value.
        if (tileId == 302) {
            if (collisionType == 1)
                laneOffset = -62;
            else if (collisionType == 3)
                laneOffset = 23;
        } else if (tileId == 303) {
            if (collisionType == 1)
                laneOffset = -62;
            else if (collisionType == 3)
                laneOffset = 20;
        } else if (tileId == 304) {
            if (collisionType == 1)
                laneOffset = -61;
            else if (collisionType == 3)
                laneOffset = 27;
        } else if (tileId == 305) {
            if (collisionType == 1)
                laneOffset = -59;
            else if (collisionType == 3)
                laneOffset = 27;
        } else if (tileId == 306) {
            if (collisionType == 1)
                laneOffset = -59;
            else if (collisionType == 3)
                laneOffset = 29;
        } else if (tileId == 307) {
            if (collisionType == 1)
                laneOffset = -60;
            else if (collisionType == 3)
                laneOffset = 23;
        } else if (tileId == 308) {
            if (collisionType == 1)
                laneOffset = -62;
            else if (collisionType == 3)
                laneOffset = 25;
        }
    }

    /**
     * currentLane receives collisionType, so 1 selects the Lane1 frame set and any other value, in
     * practice 3, the Lane3 set.
     */
    private Bitmap[] getFrames(float currentLane) {

        Bitmap[] bitmaps = null;

        switch (tileId) {
            case 302:
                bitmaps = (currentLane == 1.0f ? Effects.tile302Lane1 : Effects.tile302Lane3);
                break;
            case 303:
                bitmaps = (currentLane == 1.0f ? Effects.tile303Lane1 : Effects.tile303Lane3);
                break;
            case 304:
                bitmaps = (currentLane == 1.0f ? Effects.tile304Lane1 : Effects.tile304Lane3);
                break;
            case 305:
                bitmaps = (currentLane == 1.0f ? Effects.tile305Lane1 : Effects.tile305Lane3);
                break;
            case 306:
                bitmaps = (currentLane == 1.0f ? Effects.tile306Lane1 : Effects.tile306Lane3);
                break;
            case 307:
                bitmaps = (currentLane == 1.0f ? Effects.tile307Lane1 : Effects.tile307Lane3);
                break;
            case 308:
                bitmaps = (currentLane == 1.0f ? Effects.tile308Lane1 : Effects.tile308Lane3);
                break;
            default:
                // For an unknown tile id, bitmaps stays null and only the inputs are logged.
                Logger.log(" ======= SPEEDBREAKER NULL BITMAP RETURN ======= ");
                Logger.log("currentLane: :" + currentLane);
                Logger.log("tileID: " + tileId);
                break;
        }
        return bitmaps;
    }

    private void checkOffscreen() {
        // Removal is requested once the marker has scrolled a full screen width past the left
        // edge, or whenever the world asks for a refresh; the flag is static on EntityWorld, not
        // stored on this object.
        if ((position.x < -GameManager.screenWidth)
                || (EntityWorld.needsRefresh)) {
            EntityWorld.removeRequested = true;
        }
    }
}
