/*
 * Plays a survival run through taps and key events on the GameApp that GameDriver.start returns,
 * and checks lives, game state, medals and the saved top score. The tests run in name order as one
 * run: a ends at the save-me offer, b and c act on it, and d crashes again and ends the run. RIGHT
 * stays held from a onward, and crash adds the A key to lose a life.
 */
package com.taltavik.survival;

import com.taltavik.GameDriver;
import com.taltavik.core.ConfirmDialog;
import com.taltavik.core.DialogManager;
import com.taltavik.core.GameManager;
import com.taltavik.core.WrappedText;
import com.taltavik.platform.GameApp;
import com.taltavik.store.StoreView;
import com.taltavik.stuntextreme.Game;
import com.taltavik.stuntextreme.GameController;
import com.taltavik.stuntextreme.LevelSettings;
import com.taltavik.stuntextreme.MainMenuView;
import com.taltavik.stuntextreme.StarCounter;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.lang.reflect.Field;
import java.nio.file.Files;

import static com.taltavik.GameDriver.onGl;
import static com.taltavik.GameDriver.waitFor;
import static org.junit.Assert.*;

/**
 * Survival from the main menu on the built map, through the save-me offer and its three choices.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SurvivalTest {
    /**
     * Key codes for app.keyDown and keyUp: RIGHT is held to drive, and crash holds A.
     */
    private static final int RIGHT = 22, A = 29;
    /**
     * Kept from start so that every test sends its keys to the same app.
     */
    private static GameApp app;

    @BeforeClass
    public static void start() throws Exception {
        app = GameDriver.start();
        assertTrue("main menu", waitFor(() -> GameManager.currentCanvas instanceof MainMenuView, 30000));
    }

    @Test
    public void a_crashWithNoLivesLeftOpensTheSaveMeOffer() throws Exception {
        GameDriver.frames(90);
        GameDriver.tap(185, 226); // Play
        GameDriver.frames(60);
        GameDriver.tap(205, 262); // Survival
        assertTrue("avatar select", waitFor(() -> StoreView.skinIntroActive && StoreView.currentScreen == StoreView.skinStore
                && StoreView.loadState == 9999, 20000));
        GameDriver.frames(120);
        GameDriver.tap(128, 240); // MAX
        assertTrue("run", GameDriver.waitForScreen(200, 20000));
        // The mode and level are checked once the screen the test labels "run" is up.
        assertEquals(602, Game.gameMode);
        assertEquals(0, LevelSettings.currentLevel);
        onGl(() -> app.keyDown(RIGHT));
        // The run begins with two lives. After the first crash one is left and the state stays
        // 400; the second crash leaves 0 and brings state 410.
        crash();
        assertEquals(1, LevelSettings.playerLives);
        assertEquals(400, Game.instance.state);
        crash();
        assertTrue("save-me offer", waitFor(() -> Game.instance.state == 410, 10000));
        assertEquals(0, LevelSettings.playerLives);
    }

    @Test
    public void b_freeVideoSaysNoVideo() throws Exception {
        GameDriver.frames(30);
        GameDriver.tap(300, 230); // FREE VIDEO
        assertTrue("dialog", waitFor(() -> DialogManager.dialogs.size() > 0, 10000));
        // The title label is private in ConfirmDialog, so it is read by reflection, and its first
        // wrapped line must be "No Video".
        Field title = ConfirmDialog.class.getDeclaredField("titleLabel");
        title.setAccessible(true);
        WrappedText text = (WrappedText) title.get(DialogManager.dialogs.get(0));
        assertEquals("No Video", text.lines.get(0));
        GameDriver.frames(90); // fade-in
        GameDriver.tap(400, 344); // Ok
        assertTrue(waitFor(() -> DialogManager.dialogs.size() == 0, 10000));
        // Ok closes only the dialog; the state stays 410, so c can still revive.
        assertEquals(410, Game.instance.state);
    }

    @Test
    public void c_reviveWithEnoughMedalsSpendsThemAndResumes() throws Exception {
        int medals = onGl(() -> {
            // 500 medals cover the 350 revive cost whatever the balance was. The balance is read
            // back rather than assumed, so after the revive it must be that value minus 350.
            StarCounter.addStars(500);
            return StarCounter.getStars();
        });
        GameDriver.tap(500, 230); // REVIVE 350
        assertTrue("revived", waitFor(() -> Game.instance.state == 400, 10000));
        assertEquals(medals - 350, (int) onGl(StarCounter::getStars));
        assertEquals(1, LevelSettings.playerLives);
        // RIGHT has been held since a. Releasing it for two frames and pressing it again gives a
        // fresh press before the check that scrollX moves on by more than 2000.
        int scroll = Game.instance.tileMap.scrollX;
        onGl(() -> app.keyUp(RIGHT));
        GameDriver.frames(2);
        onGl(() -> app.keyDown(RIGHT));
        assertTrue("drives on", waitFor(() -> Game.instance.tileMap.scrollX > scroll + 2000, 15000));
    }

    @Test
    public void d_backEndsTheRunAndSavesTheTopScore() throws Exception {
        crash();
        assertTrue("save-me offer", waitFor(() -> Game.instance.state == 410, 10000));
        onGl(() -> {
            // Adds 1000 points, so after BACK the topScore must be at least 1000 and the prefs
            // file must hold that exact value.
            Game.instance.addScore(1000);
            return null;
        });
        GameDriver.frames(30);
        GameDriver.tap(400, 330); // BACK
        assertTrue("run over", waitFor(() -> Game.instance.state == 400 && GameController.topScore >= 1000, 10000));
        assertTrue(new String(Files.readAllBytes(GameDriver.prefsDir.resolve("com.taltavik.game")))
                .contains("<entry key=\"topScore\">" + GameController.topScore + "</entry>"));
        GameDriver.tap(400, 314); // MENU on the result
        assertTrue("main menu", GameDriver.waitForScreen(201, 20000));
    }

    /** Once at speed, holds the stunt key until the wheelie tips over and a life is lost. */
    private static void crash() throws Exception {
        // Each of up to 10 tries waits for speed above 20, holds A for up to 3 s until a life
        // goes, releases it and pauses 300 ms. The waits' results are ignored, so a try that fails
        // just repeats; only the final check demands that exactly one life was lost.
        int lives = LevelSettings.playerLives;
        for (int i = 0; i < 10 && LevelSettings.playerLives == lives; i++) {
            waitFor(() -> Game.player.speed > 20, 5000);
            onGl(() -> app.keyDown(A));
            waitFor(() -> LevelSettings.playerLives < lives, 3000);
            onGl(() -> app.keyUp(A));
            Thread.sleep(300);
        }
        assertEquals(lives - 1, LevelSettings.playerLives);
    }
}
