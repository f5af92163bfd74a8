/*
 * Models one tile of the level-select grid: it turns a stored star code into a lock state and a
 * star count, lays out a number label and three star slots relative to the tile's position, and
 * draws them. The images are static and shared by every block, so loadImages must run before any
 * block is built, because the constructor reads their sizes. The constructor runs setStarState,
 * then initStars, then initLabel. Afterwards moveHorizontally or updateLayout keep the label and
 * stars in step with position while scrolling. release and unloadImages drop the references when
 * the screen is left.
 */
package com.taltavik.stuntextreme;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.core.BitmapFont;
import com.taltavik.core.GameManager;
import com.taltavik.core.Point;
import com.taltavik.platform.Bitmap;

class LevelBlock {

    /**
     * Top-left point for the level number, set by initLabel from position and shifted by
     * moveHorizontally and updateLayout.
     */
    public Point labelPosition;
    /**
     * Always three slots once initStars has run; drawBlock, moveHorizontally and updateLayout
     * index 0 to 2 without checking.
     */
    public Point[] starPositions;
    /**
     * Number of filled stars, 1 to 3 from codes 1 to 3; codes 4 and 5 set it to 0.
     */
    public byte starCount;
    protected static Bitmap tickImage;
    // =========== IMAGES AND SPRITES
    public static Bitmap lockedBlockImage;
    public static Bitmap levelBlockImage;
    public static Bitmap starBlockImage;
    protected static Bitmap starBlockBlackImage;
    public static Bitmap levelBlockAltImage;

    // =========== LEVEL BLOCK VARIABLES
    public boolean isLocked;
    /**
     * Only setStarState writes this, and only ever to true, so a block keeps showing star slots
     * once a code of 1, 2, 3 or 5 has been applied.
     */
    private boolean hasStars;
    public byte levelID;
    public Point position;
    public String levelText;
    public BitmapFont labelFont;

    /**
     * labelFont must be assigned before initLabel measures the text, and starBlockImage and
     * levelBlockImage must already be loaded.
     */
    public LevelBlock(Point position, byte levelID, byte stars) {
        this.levelID = levelID;
        this.position = position;
        levelText = "" + levelID;
        labelFont = GameController.gameplayFont;
        setStarState(stars);
        initStars();
        initLabel();
    }

    /**
     * Code 0 locks; 1 to 3 unlock with that many filled stars; 4 unlocks with no filled stars and
     * leaves hasStars as it was; 5 unlocks with all three slots empty but shown. Any other value
     * changes nothing here.
     */
    public void setStarState(byte stars) {
        if (stars == 0) {
            this.isLocked = true;
        } else if (stars > 0 && stars < 4) {
            isLocked = false;
            hasStars = true;
            starCount = stars;
        } else if (stars == 4) {
            isLocked = false;
            starCount = 0;
        } else if (stars == 5) {
            isLocked = false;
            hasStars = true;
            starCount = 0;
        }
        // Levels 1 and 2 end up unlocked whatever the code, because this runs after the code
        // checks.
        if (levelID == 1 || levelID == 2) {
            isLocked = false;
        }
    }

    /**
     * Shifts the tile, label and all three stars by the same amount so their relative layout is
     * kept; it needs initStars and initLabel to have run.
     */
    public void moveHorizontally(float offsetX) {
        position.x += offsetX;

        labelPosition.x += offsetX;

        for (int i = 0; i < 3; i++) {
            starPositions[i].x += offsetX;
        }
    }

    private void initStars() {
        starPositions = new Point[3];

        // Example: with a padding of 2 and a star 20 wide, star 2 sits at startX + 2*2 + 20*2 =
        // startX + 44.
        float startX = position.x + GameController.percentOfWidth(1.0f);
        int xPadding = GameController.percentOfWidth(0.25f);
        float startY = position.y + GameController.percentOfHeight(11.25f);

        for (int i = 0; i < 3; i++) {
            starPositions[i] = new Point();
            starPositions[i].x = startX + xPadding * i + starBlockImage.getWidth() * i;
            starPositions[i].y = startY;
        }
    }

    private void initLabel() {
        this.labelPosition = new Point(position);
        // Centres the text across the block: a block 100 wide and text 30 wide give position.x +
        // 50 - 15 = position.x + 35.
        labelPosition.x += levelBlockImage.getWidth() / 2 - labelFont.measureWidth(levelText) / 2;
        labelPosition.y += levelBlockImage.getHeight() / 2 - labelFont.getLineHeight();
    }

    public void drawBlock(PolygonSpriteBatch spriteBatch, int levelID) {
        if (isLocked) {
            // The parameter, not the field, is compared; locked blocks beyond
            // LevelSelectView.currentLevel get the alternate image.
            if(levelID > LevelSelectView.currentLevel)
                Bitmap.draw(spriteBatch, levelBlockAltImage, (int) position.x, (int) position.y);
            else
                Bitmap.draw(spriteBatch, lockedBlockImage, (int) position.x, (int) position.y);

        } else {
            // Unlocked blocks are skipped when position.x is outside the range from -160 to
            // screenWidth + 80, while locked blocks are drawn wherever they are.
            if (position.x < GameManager.screenWidth + 80 && position.x > -160) {
                Bitmap.draw(spriteBatch, levelBlockImage, (int) position.x, (int) position.y);
                labelFont.draw(levelText, spriteBatch, (int) labelPosition.x, (int) labelPosition.y);
                if (hasStars) {
                    // Example: starCount 2 fills slots 0 and 1, and the second loop draws slot 2
                    // as a black star.
                    for (int i = 0; i < starCount; i++) {
                        Bitmap.draw(spriteBatch, starBlockImage, (int) starPositions[i].x, (int) starPositions[i].y);
                    }

                    for (int i = starCount; i < 3; i++) {
                        Bitmap.draw(spriteBatch, starBlockBlackImage, (int) starPositions[i].x, (int) starPositions[i].y);
                    }
                    // The tick is drawn at the block's own origin, at 0.3 scale.
                    Bitmap.draw(spriteBatch, tickImage, position.x, position.y, 0, 0, 0, 0.3f, 0.3f);
                }
            }
        }
    }

    /**
     * Recomputes x only, with the same star offsets as initStars. The y values are kept.
     */
    public void updateLayout() {
        labelPosition.x = position.x + levelBlockImage.getWidth() / 2 - labelFont.measureWidth(levelText) / 2;
        float startX = position.x + GameController.percentOfWidth(1.0f);

        for (int i = 0; i < 3; i++) {
            // The padding is read from percentOfWidth again rather than cached, so a changed
            // screen width takes effect here.
            starPositions[i].x = startX + GameController.percentOfWidth(0.25f) * i + starBlockImage.getWidth() * i;
        }
    }

    @Override
    public String toString() {
        return "levelID: " + levelID + ", Position: " + position.toString() + ", isLocked: " + isLocked;
    }

    /**
     * After this the block must not be drawn, moved or laid out, since those methods dereference
     * the fields cleared here.
     */
    public void release() {
        labelPosition = null;
        position = null;
        starPositions = null;
        levelText = null;
        labelFont = null;
    }

    public static void loadImages() {
        starBlockImage = new Bitmap("/Images/GUI/LevelSelectView/block_star.png");
        lockedBlockImage = new Bitmap("/Images/GUI/LevelSelectView/locked_block.png");
        levelBlockAltImage = new Bitmap("/Images/GUI/LevelSelectView/level_block1.png");
        levelBlockImage = new Bitmap("/Images/GUI/LevelSelectView/level_block.png");
        starBlockBlackImage = new Bitmap("/Images/GUI/LevelSelectView/block_star_black.png");
        tickImage  = new Bitmap("/Images/GUI/LevelSelectView/tick.png");
    }

    public static void unloadImages() {
        disposeImages();
        lockedBlockImage = null;
        levelBlockImage = null;
        starBlockImage = null;
        starBlockBlackImage = null;
    }

    /**
     * Calls dispose on all six images, so every image must have been loaded by loadImages first.
     */
    private static void disposeImages() {
        lockedBlockImage.dispose();
        levelBlockImage.dispose();
        starBlockImage.dispose();
        starBlockBlackImage.dispose();
        levelBlockAltImage.dispose();
        tickImage.dispose();
    }
}
