package com.taltavik.rules;

import com.taltavik.GameDriver;
import com.taltavik.core.GameManager;
import com.taltavik.core.Point;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GamePrefs;
import com.taltavik.platform.ResourceLoader;
import com.taltavik.store.StoreManager;
import com.taltavik.stuntextreme.Game;
import com.taltavik.stuntextreme.GameController;
import com.taltavik.stuntextreme.LevelSettings;
import com.taltavik.stuntextreme.MainMenuView;
import com.taltavik.stuntextreme.StarCounter;
import org.junit.BeforeClass;
import org.junit.Test;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import static com.taltavik.rules.ResourceRulesTest.gl;
import static org.junit.Assert.*;

/** Levels, star times, store purchases and the saved level digits, on the real game with fresh preferences. */
public class ProgressRulesTest {

    @BeforeClass
    public static void start() throws Exception {
        GameDriver.start();
        assertTrue("main menu", GameDriver.waitFor(() -> GameManager.currentCanvas instanceof MainMenuView, 30000));
    }

    /** Each level gives its map size (width, height) and its star times (1, 2, 3 stars), doubled on scale-2 levels. */
    @Test
    public void levelsGiveTheirMapSizeAndStarTimes() throws Throwable {
        int[][] levels = {{0, 9999, 80, 600, 400, 200}, {1, 2500, 45, 150, 140, 130}, {2, 2000, 45, 150, 145, 135},
                {8, 2000, 45, 294, 284, 264}};
        for (int[] level : levels) {
            int[] got = gl(() -> {
                LevelSettings.setLevel(level[0]);
                return new int[] {LevelSettings.currentLevel, LevelSettings.timeLimit, LevelSettings.speedLimit,
                        LevelSettings.jumpLimit, LevelSettings.rollLimit, LevelSettings.slideLimit};
            });
            assertArrayEquals("level " + level[0], level, got);
        }
    }

    @Test
    public void levelLoadsItsSavedBestTime() throws Throwable {
        int[] records = gl(() -> {
            GamePrefs.putString("5t", "137");
            LevelSettings.setLevel(5);
            int five = LevelSettings.savedTimeRecord;
            LevelSettings.setLevel(6);
            return new int[] {five, LevelSettings.savedTimeRecord};
        });
        assertArrayEquals(new int[] {137, 0}, records);
    }

    /**
     * The built map of each level 0-60 holds exactly the size its level gives; career maps have one
     * checkpoint, survival none (passing one would end the run).
     */
    @Test
    public void builtMapsFitTheirLevels() throws Throwable {
        for (int id = 0; id <= 60; id++) {
            int level = id;
            short[][] tiles = gl(() -> {
                LevelSettings.setLevel(level);
                return ResourceLoader.loadShortMatrix("/Maps/level" + level + ".map", LevelSettings.timeLimit, LevelSettings.speedLimit);
            });
            String text = new String(Files.readAllBytes(Paths.get(getClass().getResource("/Maps/level" + level + ".map").toURI())));
            assertEquals("level " + level, tiles.length * tiles[0].length, text.length() - text.replace(",", "").length());
            int checkpoints = 0;
            for (short[] row : tiles)
                for (short tile : row)
                    checkpoints += tile == 189 ? 1 : 0;
            assertEquals("level " + level, level == 0 ? 0 : 1, checkpoints);
        }
    }

    /** Results: -2 short of medals, 1 can buy; as the popup shows them: 1 short, 0 can buy. */
    @Test
    public void purchaseResultsFollowTheBalance() throws Throwable {
        int[] r = gl(() -> {
            setStars(199);
            int price = StoreManager.getItem(5).getNextPrice();
            int shortCheck = StoreManager.checkPurchase(5), shortShown = StoreManager.getPurchaseResult(5);
            setStars(200);
            return new int[] {price, shortCheck, shortShown, StoreManager.checkPurchase(5), StoreManager.getPurchaseResult(5)};
        });
        assertArrayEquals(new int[] {200, -2, 1, 1, 0}, r);
    }

    /**
     * One digit per level id (0 survival) in chunks s0..s6 of ten; a fresh save has every level at 0.
     * Unlocking the world turns each 0 into 4, keeps stars, and the digits come back from the saved chunks.
     */
    @Test
    public void levelDigitsAreSavedInChunksOfTen() throws Throwable {
        String fresh = gl(() -> {
            GameController.loadLevelData();
            return LevelSettings.textBuffer.toString();
        });
        assertEquals(" " + "0".repeat(60), fresh);
        String reloaded = gl(() -> {
            LevelSettings.textBuffer.setCharAt(23, '3');
            LevelSettings.textBuffer.setCharAt(60, '5');
            Game.unlockWorld();
            LevelSettings.textBuffer = null;
            GameController.loadLevelData();
            GameController.loadLastUnlockLevel();
            return LevelSettings.textBuffer.toString();
        });
        StringBuilder expected = new StringBuilder(" " + "4".repeat(60));
        expected.setCharAt(23, '3');
        expected.setCharAt(60, '5');
        assertEquals(expected.toString(), reloaded);
        assertEquals(60, GameController.lastUnlockLevel);
        String saved = new String(Files.readAllBytes(GameDriver.prefsDir.resolve("com.taltavik.game")), "UTF-8");
        assertTrue(saved.contains("<entry key=\"s2\">4443444444</entry>"));
        assertTrue(saved.contains("<entry key=\"s6\">5</entry>"));
    }

    /** Digit 0 locks a level (not levels 1 and 2), 1-3 are its stars, 4 is open, 5 is finished without a star (tick). */
    @Test
    public void levelBlocksShowTheirDigit() throws Throwable {
        Class<?> block = Class.forName("com.taltavik.stuntextreme.LevelBlock");
        Method loadImages = block.getDeclaredMethod("loadImages");
        Constructor<?> create = block.getDeclaredConstructor(Point.class, byte.class, byte.class);
        create.setAccessible(true);
        loadImages.setAccessible(true);
        Field locked = block.getDeclaredField("isLocked"), stars = block.getDeclaredField("starCount"), tick = block.getDeclaredField("hasStars");
        locked.setAccessible(true);
        stars.setAccessible(true);
        tick.setAccessible(true);
        // level, digit -> locked, stars, tick
        int[][] cases = {{1, 0, 0, 0, 0}, {2, 0, 0, 0, 0}, {3, 0, 1, 0, 0}, {3, 2, 0, 2, 1}, {3, 4, 0, 0, 0}, {3, 5, 0, 0, 1}};
        gl(() -> loadImages.invoke(null));
        for (int[] c : cases) {
            Object b = gl(() -> create.newInstance(new Point(), (byte) c[0], (byte) c[1]));
            assertArrayEquals("level " + c[0] + " digit " + c[1], new int[] {c[2], c[3], c[4]},
                    new int[] {locked.getBoolean(b) ? 1 : 0, stars.getByte(b), tick.getBoolean(b) ? 1 : 0});
        }
    }

    /** Unloading the level blocks disposes every image they loaded, the alternate block and the tick too. */
    @Test
    public void levelBlockImagesAreAllDisposed() throws Throwable {
        Class<?> block = Class.forName("com.taltavik.stuntextreme.LevelBlock");
        Method loadImages = block.getDeclaredMethod("loadImages"), unloadImages = block.getDeclaredMethod("unloadImages");
        loadImages.setAccessible(true);
        unloadImages.setAccessible(true);
        Field alt = block.getDeclaredField("levelBlockAltImage"), tick = block.getDeclaredField("tickImage");
        alt.setAccessible(true);
        tick.setAccessible(true);
        Bitmap[] images = gl(() -> {
            loadImages.invoke(null);
            return new Bitmap[] {(Bitmap) alt.get(null), (Bitmap) tick.get(null)};
        });
        gl(() -> unloadImages.invoke(null));
        GameDriver.frames(2);
        for (Bitmap image : images)
            assertEquals(image.fileName, 0, image.texture.getTextureObjectHandle());
    }

    private static void setStars(int stars) {
        StarCounter.spendStars(StarCounter.getStars() - stars);
    }
}
