package com.taltavik.career;

import com.badlogic.gdx.Gdx;
import com.taltavik.GameDriver;
import com.taltavik.core.DialogManager;
import com.taltavik.core.GameManager;
import com.taltavik.core.GameObject;
import com.taltavik.platform.AudioTrack;
import com.taltavik.platform.GameApp;
import com.taltavik.platform.GamePrefs;
import com.taltavik.stuntextreme.BikerAI;
import com.taltavik.stuntextreme.Game;
import com.taltavik.stuntextreme.GameConstants;
import com.taltavik.stuntextreme.GameController;
import com.taltavik.stuntextreme.LevelSettings;
import com.taltavik.stuntextreme.MainMenuView;
import com.taltavik.stuntextreme.StarCounter;
import com.taltavik.store.StoreView;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static com.taltavik.GameDriver.*;
import static org.junit.Assert.*;

/** Career from the main menu: avatar, level select, buying a level, pausing a level, a two-lap level, a ramp, a time freeze. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CareerFlowTest {
    static final int ESCAPE = 111;

    @BeforeClass
    public static void startGame() throws Exception {
        GameDriver.start();
        assertTrue("main menu", waitFor(() -> GameManager.currentCanvas instanceof MainMenuView, 30000));
    }

    /** Play, Career, then the owned skin: it is saved and level select opens. */
    static void careerToLevelSelect() throws Exception {
        Thread.sleep(1500); // the menu slides in
        tap(185, 226); // Play
        Thread.sleep(1500);
        tap(185, 226); // Career
        assertTrue("avatar select", waitFor(() -> StoreView.skinIntroActive && StoreView.currentScreen == StoreView.skinStore, 20000));
        Thread.sleep(1500);
        tap(128, 240); // MAX
        assertTrue("level select", waitForScreen(204, 20000));
        frames(30);
    }

    /** Taps the level's block, then Play on the info panel, and waits for the level. */
    static void playLevel(int x, int y) throws Exception {
        tap(x, y);
        frames(40);
        tap(643, 332);
        assertTrue("level started", waitForScreen(200, 20000));
    }

    /** Level select's info panel (LevelSelectHud is package-private). */
    static boolean panelOpen() {
        try {
            java.lang.reflect.Method visible = Class.forName("com.taltavik.stuntextreme.LevelSelectHud").getMethod("isVisible");
            visible.setAccessible(true);
            return (Boolean) visible.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void drive(int frameCount) throws Exception {
        onGl(() -> GameApp.instance.keyDown(22)); // Right: accelerate
        frames(frameCount);
        onGl(() -> GameApp.instance.keyUp(22));
    }

    @Test
    public void a_chosenAvatarIsSavedAndLevelSelectOpens() throws Exception {
        careerToLevelSelect();
        assertEquals("0", GamePrefs.getString("PLAYER_SKIN_STORAGE"));
    }

    @Test
    public void b_levelSelectPagesInfoPanelAndLockedLevels() throws Exception {
        tap(124, 136); // level 1: open
        assertTrue(waitFor(CareerFlowTest::panelOpen, 5000));
        assertEquals(1, LevelSettings.currentLevel);
        assertEquals(150, LevelSettings.jumpLimit);
        key(ESCAPE); // the panel closes, the page stays
        assertTrue(waitFor(() -> !panelOpen(), 5000));
        tap(556, 136); // level 4: locked, not the next one, nothing opens
        frames(20);
        assertFalse(onGl(CareerFlowTest::panelOpen));
        assertEquals(0, DialogManager.dialogs.size());
        tap(745, 452); // Next: page 2
        frames(120);
        tap(55, 452); // Back: page 1 again, not the menu
        frames(120);
        assertEquals(204, screen());
        tap(268, 136); // level 2 is on page 1 again
        assertTrue(waitFor(CareerFlowTest::panelOpen, 5000));
        assertEquals(2, LevelSettings.currentLevel);
        key(ESCAPE);
        assertTrue(waitFor(() -> !panelOpen(), 5000));
    }

    @Test
    public void c_nextLockedLevelIsBoughtWithMedalsOtherwiseTheStoreIsOffered() throws Exception {
        assertEquals(200, (int) onGl(StarCounter::getStars));
        tap(412, 136); // level 3, the next locked one: 100 medals
        assertTrue("Yes/No", waitFor(() -> DialogManager.dialogs.size() > 0, 5000));
        frames(30);
        tap(270, 345); // Yes
        assertTrue(waitFor(() -> GameController.lastUnlockLevel == 3, 5000));
        assertEquals(100, (int) onGl(StarCounter::getStars));
        assertEquals('4', GamePrefs.getString("s0").charAt(3));
        assertEquals("3", GamePrefs.getString("lastUnlockLevel"));

        frames(30);
        tap(556, 136); // level 4 now is next: 150 medals, 100 owned
        assertTrue("Yes/No", waitFor(() -> DialogManager.dialogs.size() > 0, 5000));
        frames(30);
        tap(270, 345); // Yes: unlock
        assertTrue("not enough medals", waitFor(() -> DialogManager.dialogs.size() > 0
                && DialogManager.dialogs.get(0).stateCode == 2, 5000));
        assertEquals(100, (int) onGl(StarCounter::getStars));
        assertEquals(3, GameController.lastUnlockLevel);
        frames(30);
        tap(270, 345); // Yes: buy medals
        assertTrue("store", waitFor(() -> GameManager.currentCanvas == StoreView.instance && !StoreView.skinIntroActive, 20000));
    }

    @Test
    public void d_pauseResumeRestartAndMenu() throws Exception {
        assertTrue(waitFor(() -> StoreView.loadState == 9999 && GameManager.currentCanvas == StoreView.instance, 20000));
        frames(30);
        tap((int) StoreView.backButton.getX() + 5, (int) StoreView.backButton.getY() + 5); // the store's back
        assertTrue(waitForScreen(201, 20000));
        careerToLevelSelect();
        playLevel(124, 136);
        Game game = onGl(() -> Game.instance);
        // each rider starts in its lane, the one it is drawn in: player 4, the others 1 to 3
        assertEquals(4, Game.player.collisionType);
        for (int i = 0; i < 3; i++)
            assertEquals(i + 1, game.bikers[i].collisionType);
        drive(120);
        key(ESCAPE);
        assertEquals(3, game.targetList.size()); // RESUME, RESTART, MENU
        int scroll = game.tileMap.scrollX;
        frames(60);
        assertEquals(scroll, game.tileMap.scrollX);
        key(ESCAPE); // resume
        assertEquals(0, game.targetList.size());
        drive(60);
        assertTrue(game.tileMap.scrollX > scroll);

        key(ESCAPE);
        int tracks = AudioTrack.loadedCount;
        tap(400, 314); // RESTART
        assertTrue(waitFor(() -> Game.instance != null && Game.instance != game, 20000));
        frames(60);
        assertEquals("the sounds of the run left are unloaded", tracks, AudioTrack.loadedCount);
        key(ESCAPE);
        tap(400, 384); // MENU
        assertTrue(waitForScreen(201, 20000));
    }

    /** A two-lap level: its checkpoint takes the rider back to the start, and the second pass finishes it. */
    @Test
    public void e_twoLapLevelRestartsTheTrackAtItsCheckpoint() throws Exception {
        onGl(() -> {
            Gdx.graphics.setVSync(false);
            for (int id = 1; id <= 7; id++) // a save with levels 1-7 played and 8 open
                LevelSettings.textBuffer.setCharAt(id, '1');
            LevelSettings.textBuffer.setCharAt(8, '4');
            return null;
        });
        careerToLevelSelect();
        playLevel(412, 232); // level 8
        assertEquals(2, LevelSettings.scale);
        Game game = onGl(() -> Game.instance);
        onGl(() -> GameApp.instance.keyDown(22));
        onGl(() -> game.tileMap.scrollX = 64 * 1940); // just before the checkpoint at column 1980
        assertTrue("lap 2 from the start", waitFor(() -> LevelSettings.gameMode == 2 && game.tileMap.scrollX < 64 * 40, 60000));
        assertTrue(Game.hudVisible);
        onGl(() -> game.tileMap.scrollX = 64 * 1940);
        assertTrue("finish", waitFor(() -> LevelSettings.gameMode == 3, 60000));
        onGl(() -> GameApp.instance.keyUp(22));
        assertTrue("result", waitFor(() -> game.targetList.size() == 2, 20000));
        assertEquals("" + LevelSettings.collectedCount, GamePrefs.getString("8t"));
    }

    /** Right alone accelerates: held from rest at the foot of a jump ramp, it takes the rider over the ramp. */
    @Test
    public void f_rightHeldTakesARiderAtRestOverARamp() throws Exception {
        tap(400, 314); // LEVELS
        assertTrue(waitForScreen(204, 20000));
        playLevel(412, 232); // level 8 again: its first ramp is at column 170
        Game game = onGl(() -> Game.instance);
        frames(200); // at rest
        onGl(() -> game.tileMap.scrollX = 64 * 170 - (int) Game.player.position.x); // on the ramp's foot
        onGl(() -> GameApp.instance.keyDown(22));
        for (int i = 0; i < 60 && onGl(() -> game.tileMap.scrollX + Game.player.position.x < 64 * 180); i++)
            frames(10);
        onGl(() -> GameApp.instance.keyUp(22));
        assertTrue("past the ramp", game.tileMap.scrollX + Game.player.position.x >= 64 * 180);
    }

    /** A rider or the player sunk into a blocking tile with open sky above it stands on that tile and goes on updating. */
    @Test
    public void g_riderSunkIntoABlockingTileStandsOnIt() throws Exception {
        Game game = onGl(() -> Game.instance);
        key(ESCAPE); // paused: only the calls below move the rider
        BikerAI rider = game.bikers[0];
        java.lang.reflect.Field errorLogged = BikerAI.class.getDeclaredField("errorLogged");
        errorLogged.setAccessible(true);
        for (int i = 0; i < 3; i++) { // the rider twice, since it reports only its first failure, then the player
            GameObject biker = i < 2 ? rider : Game.player;
            onGl(() -> {
                int row = (biker.bounds.top - 10 + game.tileMap.scrollY) / 64, col = ((int) biker.position.x + game.tileMap.scrollX) / 64;
                for (int c = col - 2; c <= col + 2; c++)
                    for (int r = 0; r <= row + 1; r++)
                        game.tileMap.tiles[r][c] = (short) (r < row - 1 ? 0 : 4); // 4: blocking, no height map
                biker.update(1 / 60f);
                return null;
            });
        }
        assertFalse(errorLogged.getBoolean(rider));
        assertFalse("the player's probe failing leaves the level", waitForScreen(201, 2000));
    }

    /** K spends a time freeze: the level clock stands for the freeze's frames, then runs on; with none left K does nothing. */
    @Test
    public void h_timeFreezeHoldsTheLevelClock() throws Exception {
        Game old = onGl(() -> Game.instance);
        tap(400, 314); // RESTART on the pause menu that g left open
        assertTrue(waitFor(() -> Game.instance != null && Game.instance != old, 20000));
        onGl(() -> GameConstants.timeFreezeCount = 1);
        onGl(() -> GameApp.instance.keyDown(22));
        assertTrue("the clock runs", waitFor(() -> LevelSettings.collectedCount > 0, 20000));
        long start = onGl(Gdx.graphics::getFrameId);
        key(39); // K
        assertEquals(0, GameConstants.timeFreezeCount);
        assertEquals("0", GamePrefs.getString("FREEZE_COUNT"));
        int time = LevelSettings.collectedCount;
        while (onGl(() -> Game.player.jumpController.isRunning()))
            assertEquals(time, LevelSettings.collectedCount);
        assertTrue("frozen for the duration", onGl(Gdx.graphics::getFrameId) - start >= GameConstants.timeFreezeDuration * 60);
        assertTrue("the clock runs on", waitFor(() -> LevelSettings.collectedCount > time, 5000));
        key(39); // none left
        assertEquals(0, GameConstants.timeFreezeCount);
        assertFalse(onGl(() -> Game.player.jumpController.isRunning()));
        onGl(() -> GameApp.instance.keyUp(22));
    }
}
