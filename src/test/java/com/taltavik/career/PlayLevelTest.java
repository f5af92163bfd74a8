package com.taltavik.career;

import com.badlogic.gdx.Gdx;
import com.taltavik.GameDriver;
import com.taltavik.core.GameManager;
import com.taltavik.platform.GameApp;
import com.taltavik.platform.GamePrefs;
import com.taltavik.stuntextreme.Game;
import com.taltavik.stuntextreme.LevelSettings;
import com.taltavik.stuntextreme.MainMenuView;
import org.junit.Test;

import static com.taltavik.GameDriver.*;
import static org.junit.Assert.*;

/** Level 1 played to the finish with the keys; the result is saved and shown in level select. */
public class PlayLevelTest {

    @Test
    public void levelOneIsPlayedToTheFinishAndItsResultSaved() throws Exception {
        GameDriver.start();
        assertTrue(waitFor(() -> GameManager.currentCanvas instanceof MainMenuView, 30000));
        onGl(() -> { Gdx.graphics.setVSync(false); return null; }); // the level runs by frames
        CareerFlowTest.careerToLevelSelect();
        CareerFlowTest.playLevel(124, 136);
        Game game = onGl(() -> Game.instance);

        onGl(() -> GameApp.instance.keyDown(22)); // Right held: accelerate all the way
        long end = System.currentTimeMillis() + 400000;
        while (onGl(() -> Game.hudVisible) && System.currentTimeMillis() < end)
            key(38); // J: nitro whenever the bar allows
        assertFalse("finish", Game.hudVisible);
        assertEquals(LevelSettings.scale + 1, LevelSettings.gameMode); // past the final checkpoint of lap 1 of 1
        onGl(() -> GameApp.instance.keyUp(22));
        assertTrue("result", waitFor(() -> game.targetList.size() == 2, 20000)); // RETRY, LEVELS

        int time = LevelSettings.collectedCount;
        int stars = time <= 130 ? 3 : time <= 140 ? 2 : time <= 150 ? 1 : 5; // level 1's star times
        assertEquals("" + time, GamePrefs.getString("1t"));
        String s0 = GamePrefs.getString("s0");
        assertEquals(stars, s0.charAt(1) - '0');
        assertEquals('4', s0.charAt(2)); // level 2 unlocked

        tap(400, 314); // LEVELS
        assertTrue(waitForScreen(204, 20000));
        tap(124, 136);
        frames(40);
        assertEquals(time, LevelSettings.savedTimeRecord); // the best time in the info panel
    }
}
