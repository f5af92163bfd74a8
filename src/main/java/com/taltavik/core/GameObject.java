package com.taltavik.core;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Base class for entity objects
 * 
 *
 */
public abstract class GameObject {
    public Point position;

    public float rotation = 0;

    public float scale = 1;

    public Point velocity;

    public Rect bounds;

    public int originX, originY;

    /**
     * For the player and bikers, collisionType also selects the paint pass (1 to 4) in
     * EntityWorld.paintLayers.
     */
    public int collisionType, collisionTarget, collisionMask;
    /**
     * Set by checkCollisions when the other object's onCollide returns true.
     */
    public boolean hasCollided;
    public Layer layer;

    public boolean isActive;

    public boolean isSolid;
    public boolean isCollidable;
    public int stateCode;
    public abstract void update(float delta);

    public abstract void paint(PolygonSpriteBatch batch);

    public abstract void onAnimationEnd(int animationId);

    public abstract void release();

    /**
     * 
     * @param other
     * @return true if the collision should also be flagged on the other GameObject, false otherwise
     */
    public abstract boolean onCollide(GameObject other);

    public abstract void onMessage(int messageType, float delay, String message);
}
