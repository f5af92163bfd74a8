package com.taltavik.platform;

/**
 * Told when an animation of its skeleton ends, with the animation's id (the name hash).
 */
public interface AnimationListener {
    public void onAnimationEnd(int animationId);
}
