package com.taltavik.core;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;

public class SkeletonHitBox {

    Skeleton skeletonPlayer;

    private Point scratchA = new Point();
    private Point scratchB = new Point();
    private Point scratchC = new Point();
    private Point scratchD = new Point();

    SkeletonBounds bounds = new SkeletonBounds();

    /**
     * Creates the hit box from the bounding box attachments of the skeleton
     *
     * @param skeletonPlayer skeleton object whose hitbox is to be created
     */
    public SkeletonHitBox(Skeleton skeletonPlayer) {
        this.skeletonPlayer = skeletonPlayer;
        // Called once here so the bounds queries below work straight after construction.
        updateBounds();
    }

    public Skeleton getSkeleton() {
        return skeletonPlayer;
    }

    public void updateBounds() {
        bounds.update(skeletonPlayer, true);
    }

    public void draw(PolygonSpriteBatch pbr, Point point) {
        bounds.getBoundingBoxes();
    }

    /**
     * Checks whether is skeleton contains the specified point
     * @param posX x position of the point
     * @param posY y position of the point
     * @return true if the point inside the skeleter otherwise false
     */
    public boolean containsPoint(float posX, float posY) {
        // Both checks must pass. && skips the second check when the first fails.
        return bounds.aabbContainsPoint(posX, posY) && bounds.containsPoint(posX, posY) != null;
    }

    /**
     * @param posX the x position of the point to check
     * @param posY the y position of the point to check
     * @return the name of attachment contained within the point, return empty string if no attachment is found containing the specified point
     */
    public String attachmentNameAt(float posX, float posY) {
        // Returns an empty string rather than null when nothing is hit, so callers test for
        // emptiness, not null.
        if (bounds.aabbContainsPoint(posX, posY)) {
            BoundingBoxAttachment attachment = bounds.containsPoint(posX, posY);
            if (attachment != null) {
                return attachment.getName();
            }
        }
        return "";
    }

    public float getWidth() {
        return bounds.getWidth();
    }

    public float getHeight() {
        return bounds.getHeight();
    }

    public float getMinY() {
        return bounds.getMinY();
    }

    public float getMaxY() {
        return bounds.getMaxY();
    }

    public float getMinX() {
        return bounds.getMinX();
    }

    public float getMaxX() {
        return bounds.getMaxX();
    }
}
