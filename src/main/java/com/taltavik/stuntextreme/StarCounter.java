package com.taltavik.stuntextreme;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.core.BitmapFont;
import com.taltavik.core.GameManager;
import com.taltavik.core.Point;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GamePrefs;

/**
 * Keeps the star balance in one static field and stores it in GamePrefs under "StarsCollected" as
 * a decimal string. A player with no stored value starts with 200.
 */
public class StarCounter {
    // The current total number of stars the player has
    private static int starTotal;
    /**
     * Both draw methods take their own font parameter, which hides this field.
     */
    private static BitmapFont starFont;

    /** Resets the star counter and unloads the font */
    public static void resetStars() {
        starTotal = 0;
        starFont = null;
    }

    /** Loads the star font */
    public static void loadFont() {
        try {
            StarCounter.starFont = new BitmapFont("/Images/GUI/storeScreen/font/storeFont1");
        }
        catch (Exception e) {
            // A load failure is only printed, and after resetStars the font then stays null.
            e.printStackTrace();
        }
    }

    /** @return the current number of stars remaining */
    public static int getStars() {
        return starTotal;
    }

    /** Add stars to total */
    public static void addStars(int starCount) {
        // Changes memory only. Use addStarsAndSave to persist the new total.
        starTotal += starCount;
    }

    /** Remove stars from total */
    public static void spendStars(int starCount) {
        // No lower bound is applied. Check hasEnoughStars first, or a negative total is saved.
        starTotal -= starCount;
        saveStars();
    }


    /**
     * Load the Player's current star count
     */
    public static void loadStars()
    {
        // If it selected for the first time- Give em some stars!
        starTotal = Integer.parseInt(GamePrefs.getStringOrDefault("StarsCollected", "200"));
    }

    public static void saveStars()
    {
        GamePrefs.putString("StarsCollected", "" + starTotal);
    }

    /** @return true if enough stars to buy something */
    public static boolean hasEnoughStars(int cost) {
        // An equal balance counts as enough, so 200 stars cover a cost of 200.
        if(getStars() >= cost){
            return true;
        }
        return false;
    }

    /**
     * Adds stars and then saves as GamePrefs value
     * @param starCount The starcount to add
     */
    public static void addStarsAndSave(int starCount)
    {
        addStars(starCount);
        saveStars();
    }

    /**
     * Draws a star counter at a given position
     * @param drawPanel The panel to draw using
     * @param starFont The font to draw the number of stars with
     * @param starBitmap THe bitmap to use for the star image
     * @param fontScale The scale to draw the font at
     * @param bitmapScale The scale to draw the star bitmap
     * @param position The position to draw the star counter (by center of star image)
     */
    public static void drawStarCounterAt(PolygonSpriteBatch drawPanel, BitmapFont starFont, Bitmap starBitmap, float fontScale, float bitmapScale, Point position)
    {
        String starCountStr = " " + StarCounter.getStars();
        Bitmap.draw(drawPanel, starBitmap, position.x, position.y, 0, 0, 0, bitmapScale, bitmapScale);
        // Text x is position.x minus half the scaled star width plus 30. A 40-pixel star at scale
        // 1.5 puts the text at position.x. The text is white, 20% of the unscaled height below
        // position.y.
        starFont.drawScaled(starCountStr, drawPanel, position.x - ((starBitmap.getWidth() * bitmapScale) / 2) + 30f,  position.y +( starBitmap.getHeight() * 0.20f), 255, 255, 255, 255, fontScale);
    }

    public static void drawStarCounterHud(PolygonSpriteBatch drawPanel, BitmapFont starFont, Bitmap starBitmap, float fontScale, float bitmapScale)
    {
        String starCountStr = " "+StarCounter.getStars();
        // A null bitmap skips only the icon. The count is still drawn, in black.
        if(starBitmap != null)
            Bitmap.draw(drawPanel, starBitmap, GameManager.screenWidth * 0.63f, GameManager.screenHeight * 0.04f ,0,0,0, 1.5f, 1.5f);
        starFont.drawScaled(starCountStr, drawPanel, GameManager.screenWidth * 0.70f, GameManager.screenHeight * 0.042f,0,0,0,255, fontScale);
    }
}
