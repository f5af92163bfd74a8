/*
 * Drives a static level-select panel that slides in from the right edge and pulses its play
 * button. load reads the images and fonts, and layoutElements places every element with the panel
 * just past the right edge. Each frame, animate eases centre.x toward slideOffset.x and steps the
 * pulse, then updatePositions re-derives the x coordinates from centre, and draw renders them.
 * slideIn and slideOut only move the target and set the visible flag; the motion itself comes from
 * animate. unload disposes and clears everything.
 */
package com.taltavik.stuntextreme;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.core.BitmapFont;
import com.taltavik.core.GameManager;
import com.taltavik.core.MathUtil;
import com.taltavik.core.Point;
import com.taltavik.platform.Bitmap;

import java.io.IOException;

class LevelSelectHud {
    protected static String levelText = "Level 1";
    protected static String stat1Text = "100";
    protected static String stat2Text = "100";
    protected static String stat3Text = "100";
    protected static String stat4Text = "100";
    protected static Bitmap topImage;
    protected static Bitmap middleImage;
    protected static Bitmap playImage;
    protected static Bitmap starImage;
    protected static Bitmap timeIcon;
    protected static BitmapFont levelFont;
    protected static BitmapFont statFont;

    protected static int statRowY;
    /**
     * pulseScale is the current scale of the play button and pulseTarget the value it is moving
     * toward; animate swaps the target when the scale reaches it.
     */
    static float pulseScale = 1.0f, pulseTarget = 1.1f;
    /**
     * Step size handed to MathUtil.moveTowards for the pulse each frame; enableBounce raises it
     * from 0.01 to 0.05.
     */
    static float animSpeed;
    public static boolean pulseLocked;
    protected static boolean visible;
    /**
     * centre is the panel's live anchor and slideOffset the point it eases toward; only their x
     * values change after layout.
     */
    public static Point centre, slideOffset;
    protected static Point topPos;
    protected static Point middlePos;
    protected static Point playPos;
    protected static Point[] starPositions;
    protected static Point timeIconAPos;
    protected static Point timeIconBPos;
    protected static Point timeIconCPos;
    protected static Point middleTimeIconPos;
    protected static Point levelTextPos;
    protected static Point stat1Pos;
    protected static Point stat2Pos;
    protected static Point stat3Pos;
    protected static Point lapsPos;
    protected static Point stat4Pos;
    // row y positions
    protected static float starRowY;
    protected static float timeRowY;

    public static void animate() {
        // Each call closes a tenth of the remaining gap, so centre.x 1000 heading for 800 becomes
        // 980, then 962, slowing as it nears.
        centre.x = MathUtil.lerp(centre.x, slideOffset.x, 0.1f);

        pulseScale = MathUtil.moveTowards(pulseScale, pulseTarget, animSpeed);

        // Positions are refreshed after the move and before the target switch, so draw always
        // matches the current centre.
        updatePositions();

        // Two cycles share this chain. The normal pulse goes 1.1 to 0.9 and back forever, while
        // the bounce set by enableBounce goes 1.2, then 0.8, then lockPulse moves it into the
        // normal cycle at 0.9. A switch happens only when pulseScale equals the target exactly.
        if (pulseTarget == 1.2f && pulseScale == pulseTarget) {
            pulseTarget = 0.8f;
        } else if (pulseTarget == 0.8f && pulseScale == pulseTarget) {
            lockPulse();
        } else if (pulseTarget == 1.1f && pulseScale == pulseTarget) {
            pulseTarget = 0.9f;
        } else if (pulseTarget == 0.9f && pulseScale == pulseTarget) {
            pulseTarget = 1.1f;
        }
    }

    private static void lockPulse() {
        // The flag makes the hand-off from 0.8 happen once; after it is set, reaching 0.8 again
        // keeps the target at 0.8 until layoutElements clears the flag.
        if (!pulseLocked) {
            pulseLocked = true;
            pulseTarget = 0.9f;
        }
    }

    static public void draw(PolygonSpriteBatch batch) {
        Bitmap.draw(batch, topImage, topPos.x, topPos.y);
        Bitmap.draw(batch, middleImage, middlePos.x, middlePos.y);
        // The play image is scaled about its own centre, so the pulse grows and shrinks it in
        // place.
        Bitmap.draw(batch, playImage, playPos.x, playPos.y, playImage.getWidth() / 2, playImage.getHeight() / 2, 0, pulseScale, pulseScale);

        for (int i = 0; i < starPositions.length; i++) {
            Bitmap.draw(batch, starImage, starPositions[i].x, starPositions[i].y);
        }

        Bitmap.draw(batch, timeIcon, timeIconAPos.x, timeIconAPos.y);
        Bitmap.draw(batch, timeIcon, timeIconBPos.x, timeIconBPos.y);
        Bitmap.draw(batch, timeIcon, timeIconCPos.x, timeIconCPos.y);

        Bitmap.draw(batch, timeIcon, middleTimeIconPos.x, middleTimeIconPos.y);

        levelFont.draw(levelText, batch, levelTextPos.x, levelTextPos.y);

        statFont.draw(stat2Text, batch, stat2Pos.x, stat2Pos.y);
        statFont.draw(stat3Text, batch, stat3Pos.x, stat3Pos.y);
        statFont.draw(stat1Text, batch, stat1Pos.x, stat1Pos.y);
        // Level 1 shows "Tutorial" in the laps slot, but lapsPos is still centred on the width of
        // the "Laps: " text.
        if (LevelSettings.currentLevel == 1)
            GameController.scoreAboutContentFont.draw("Tutorial", batch, lapsPos.x, lapsPos.y);
        else
            GameController.scoreAboutContentFont.draw("Laps: " + LevelSettings.scale, batch, lapsPos.x, lapsPos.y);

        statFont.draw(stat4Text, batch, stat4Pos.x, stat4Pos.y);
    }

    public static void load() throws IOException {
        topImage = new Bitmap("/Images/GUI/LevelSelectView/top.png");
        middleImage = new Bitmap("/Images/GUI/LevelSelectView/middle.png");
        playImage = new Bitmap("/Images/GUI/LevelSelectView/play.png");
        starImage = new Bitmap("/Images/GUI/LevelSelectView/star.png");
        timeIcon = new Bitmap("/Images/GUI/LevelSelectView/time_icon.png");
        levelFont = new BitmapFont("/Images/GUI/LevelSelectView/fonts");
        statFont = GameController.bestTimeFont;
    }

    public static void layoutElements() {

        visible = false;
        pulseLocked = false;
        pulseScale = 1.0f;
        pulseTarget = 1.1f;

        animSpeed = 0.01f;

        // Putting centre half a panel width past the screen width puts the panel's left edge on
        // the screen's right edge, out of view. slideOffset starts as a copy, so nothing moves
        // until slideIn.
        centre = new Point(GameManager.screenWidth + topImage.getWidth() / 2, 0);
        slideOffset = new Point(centre);

        topPos = new Point(centre.x - topImage.getWidth() / 2, centre.y + 10.0f);
        middlePos = new Point(centre.x - middleImage.getWidth() / 2, topPos.y + topImage.getHeight() + 10.0f);
        playPos = new Point(centre.x - playImage.getWidth() / 2, middlePos.y + middleImage.getHeight() + 10.0f);

        levelTextPos = new Point(centre.x - levelFont.measureWidth(levelText) / 2, topPos.y + (topImage.getHeight() * 10) / 100);

        // Rows are fractions of the top image height. With a height of 200 and topPos.y of 10, the
        // star row is at 76 from topPos.y, while the time row (126) and stat row (150) are taken
        // from y 0.
        starRowY = topPos.y + (topImage.getHeight() * 33) / 100;
        starPositions = new Point[3];

        starPositions[1] = new Point(centre.x - starImage.getWidth() / 2, starRowY);
        // The outer stars and time icons sit a quarter of the top width left and right of centre;
        // each is shifted left by half its own width so it is centred on that point.
        starPositions[0] = new Point(centre.x - topImage.getWidth() / 4 - starImage.getWidth() / 2, starRowY);
        starPositions[2] = new Point(centre.x + topImage.getWidth() / 4 - starImage.getWidth() / 2, starRowY);

        timeRowY = (topImage.getHeight() * 63) / 100;
        timeIconAPos = new Point(centre.x - topImage.getWidth() / 4 - timeIcon.getWidth() / 2, timeRowY - timeIcon.getHeight() / 2);
        timeIconBPos = new Point(centre.x - timeIcon.getWidth() / 2, timeRowY - timeIcon.getHeight() / 2);
        timeIconCPos = new Point(centre.x + topImage.getWidth() / 4 - timeIcon.getWidth() / 2, timeRowY - timeIcon.getHeight() / 2);

        statRowY = (topImage.getHeight() * 75) / 100;
        stat1Pos = new Point(centre.x - topImage.getWidth() / 4 - statFont.measureWidth(stat1Text) / 2, statRowY - statFont.getLineHeight() / 2);
        stat2Pos = new Point(centre.x - statFont.measureWidth(stat2Text) / 2, statRowY - statFont.getLineHeight() / 2);
        stat3Pos = new Point(centre.x + topImage.getWidth() / 4 - statFont.measureWidth(stat3Text) / 2, statRowY - statFont.getLineHeight() / 2);

        // The laps row sits 25 below the stat row, so with the example height it lands at 175.
        statRowY += 25;
        lapsPos = new Point(centre.x - GameController.scoreAboutContentFont.measureWidth("Laps: " + LevelSettings.scale) / 2, statRowY - GameController.scoreAboutContentFont.getLineHeight() / 2);

        // pickleY is 60% down the middle image. The middle time icon goes a quarter of that
        // image's width left of centre and stat4 a quarter right.
        float pickleY = middlePos.y + (middleImage.getHeight() * 60) / 100;
        middleTimeIconPos = new Point(centre.x - middleImage.getWidth() / 4 - timeIcon.getWidth() / 2, pickleY - timeIcon.getHeight() / 2);
        stat4Pos = new Point(centre.x + middleImage.getWidth() / 4 - statFont.measureWidth(stat4Text) / 2, pickleY - statFont.getLineHeight() / 2);
    }

    private static void updatePositions() {
        topPos.set(centre.x - topImage.getWidth() / 2, centre.y + 10.0f);
        middlePos.set(centre.x - middleImage.getWidth() / 2, topPos.y + topImage.getHeight() + 10.0f);
        playPos.set(centre.x - playImage.getWidth() / 2, middlePos.y + middleImage.getHeight() + 10.0f);

        // Text positions re-measure their strings, so the centring stays right after updateTexts
        // swaps the strings; their y values are kept from layoutElements.
        levelTextPos.set(centre.x - levelFont.measureWidth(levelText) / 2, levelTextPos.y);

        starPositions[1].set(centre.x - starImage.getWidth() / 2, starRowY);
        starPositions[0].set(centre.x - topImage.getWidth() / 4 - starImage.getWidth() / 2, starRowY);
        starPositions[2].set(centre.x + topImage.getWidth() / 4 - starImage.getWidth() / 2, starRowY);

        timeIconAPos.set(centre.x - topImage.getWidth() / 4 - timeIcon.getWidth() / 2, timeRowY - timeIcon.getHeight() / 2);
        timeIconBPos.set(centre.x - timeIcon.getWidth() / 2, timeRowY - timeIcon.getHeight() / 2);
        timeIconCPos.set(centre.x + topImage.getWidth() / 4 - timeIcon.getWidth() / 2, timeRowY - timeIcon.getHeight() / 2);

        stat1Pos.set(centre.x - topImage.getWidth() / 4 - statFont.measureWidth(stat1Text) / 2, stat1Pos.y);
        stat2Pos.set(centre.x - statFont.measureWidth(stat2Text) / 2, stat2Pos.y);
        stat3Pos.set(centre.x + topImage.getWidth() / 4 - statFont.measureWidth(stat3Text) / 2, stat3Pos.y);

        lapsPos.set(centre.x - GameController.scoreAboutContentFont.measureWidth("Laps: " + LevelSettings.scale) / 2, lapsPos.y);

        middleTimeIconPos.set(centre.x - middleImage.getWidth() / 4 - timeIcon.getWidth() / 2, middleTimeIconPos.y);
        stat4Pos.set(centre.x + middleImage.getWidth() / 4 - statFont.measureWidth(stat4Text) / 2, stat4Pos.y);
    }

    /**
     * After this, every position and image is null, so load and layoutElements must run again
     * before draw, animate or a slide.
     */
    public static void unload() {

        // statFont holds GameController.bestTimeFont, so that font is disposed here as well as the
        // panel's own assets.
        disposeImages();

        // These values only hold until the next layoutElements, which sets the pulse and speed
        // again.
        pulseTarget = 1.0f;
        pulseScale = 1.0f;
        animSpeed = 0.1f;
        pulseLocked = false;
        visible = false;
        topImage = middleImage = playImage = starImage = timeIcon = null;
        levelFont = statFont = null;
        centre = slideOffset = null;
        topPos = middlePos = playPos = null;
        starPositions = null;
        timeIconAPos = timeIconBPos = timeIconCPos = middleTimeIconPos = null;
        levelTextPos = stat1Pos = stat2Pos = stat3Pos = lapsPos = stat4Pos = null;
    }

    private static void disposeImages() {
        topImage.dispose();
        middleImage.dispose();
        playImage.dispose();
        starImage.dispose();
        timeIcon.dispose();
        levelFont.dispose();
        statFont.dispose();
    }

    // Open behaviour
    public static void slideIn() {
        visible = true;
        // Texts are refreshed before the target is set, so the next updatePositions centres the
        // new strings.
        updateTexts();
        // The target keeps the panel's right edge a margin of GameController.percentOfWidth(2)
        // inside the screen. With width 1280, top width 400 and a margin of 26, centre eases
        // toward 1054.
        slideOffset.set(GameManager.screenWidth - topImage.getWidth() / 2 - GameController.percentOfWidth(2), 0);
    }

    private static void updateTexts() {
        levelText = "Level " + LevelSettings.currentLevel;
        stat1Text = MathUtil.formatTime(LevelSettings.jumpLimit);
        stat2Text = MathUtil.formatTime(LevelSettings.rollLimit);
        stat3Text = MathUtil.formatTime(LevelSettings.slideLimit);
        stat4Text = MathUtil.formatTime(LevelSettings.savedTimeRecord);
    }

    // Close behaviour
    public static void slideOut() {
        visible = false;
        // The target sends the panel back to the off-screen start, so the same easing slides it
        // out.
        slideOffset.set(GameManager.screenWidth + topImage.getWidth() / 2, 0);

        // Tap targets are cleared and rebuilt once the panel is hidden.
        TargetManager.reset();
        TargetManager.refresh();
    }

    public static boolean isVisible() {
        return visible;
    }

    // Returns true when the tap hits one of the panel images
    static boolean handleTap(int x, int y) {
        // Hits are tested against the current animated positions with a 10-pixel margin, and
        // visible is not checked. A hit stops menu music, starts LevelSelectView.pauseTimer and
        // plays the start sound only if effects are on.
        if (Bitmap.isPointInsideWithMargin(x, y, playImage, playPos.x, playPos.y, 10)
                || Bitmap.isPointInsideWithMargin(x, y, topImage, topPos.x, topPos.y, 10)
                || Bitmap.isPointInsideWithMargin(x, y, middleImage, middlePos.x, middlePos.y, 10)) {

            GameController.stopMenuMusic();
            LevelSelectView.pauseTimer.start();
            if (GameController.sfxEnabled)
                LevelSelectView.gameplayStartSound.play();
            return true;
        }
        return false;
    }

    static void enableBounce() {
        // A target of 1.2 puts animate into the bounce chain (1.2, 0.8, then 0.9), and the faster
        // step makes it quicker than the normal pulse.
        pulseTarget = 1.2f;
        animSpeed = 0.05f;
    }
}
