package com.taltavik.core;

/**
 * Class for storing the game font
 * 
 *
 */
public class Fonts {
    /**
     * Shared and static. Not assigned here, so it is null until set.
     */
    public static BitmapFont font;
}
