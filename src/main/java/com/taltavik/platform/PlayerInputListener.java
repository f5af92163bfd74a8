/*
 * Callbacks for a player's primary and secondary input, each returning a boolean.
 */
package com.taltavik.platform;

import com.taltavik.core.GameSprite;

public interface PlayerInputListener {
    public boolean onPrimary(GameSprite player);
    public boolean onSecondary(GameSprite player);
}
