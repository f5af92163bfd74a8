package com.taltavik.menu;

import static com.taltavik.GameDriver.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Net;
import com.taltavik.core.ConfirmDialog;
import com.taltavik.core.GameManager;
import com.taltavik.core.GameScreen;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameApp;
import com.taltavik.platform.GamePrefs;
import com.taltavik.platform.SimpleList;
import com.taltavik.store.StoreView;
import com.taltavik.stuntextreme.Game;
import com.taltavik.stuntextreme.GameController;
import com.taltavik.stuntextreme.TargetManager;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Issue 4 through the real GameApp: the start, the main menu's controls, help, credits and exit.
 * Links go to a recording Gdx.net, so no browser or mail program starts. Exit ends the game, so
 * it runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {
    // Centre of the first slanted menu quad, and the step to the next one down.
    static final int QX = 185, QY = 226, QDX = 22, QDY = 50;
    static final List<String> opened = new CopyOnWriteArrayList<>();
    static int firstScreen;

    @BeforeClass
    public static void startGame() throws Exception {
        start();
        firstScreen = screen();
        Net real = Gdx.net;
        Gdx.net = (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class<?>[]{Net.class}, (p, m, a) -> {
            if (m.getName().equals("openURI")) {
                opened.add((String) a[0]);
                return true;
            }
            return m.invoke(real, a);
        });
    }

    @Before
    public void backToMenu() throws Exception {
        // The store loads on a thread of its own (PlatformService.startRenderLoop); it is left
        // only once that is done.
        assertTrue(waitFor(() -> StoreView.loadState != 15 && !GameApp.instance.renderLoopRunning, 15000));
        frames(5);
        if (screen() != 201 && screen() != 202)
            onGl(() -> { GameController.openScreen(201); return null; });
        assertTrue(waitForScreen(201, 15000));
        // The menu starts its buttons 100 ms after it opens.
        Thread.sleep(150);
        frames(3);
    }

    static void quad(int i) throws Exception {
        tap(QX + QDX * i, QY + QDY * i);
        // The menu acts on a press 40 ms later, one press an update.
        Thread.sleep(80);
        frames(3);
    }

    static Object field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // declared further up
            }
        }
    }

    /** The dialogs open over the screen. */
    @SuppressWarnings("unchecked")
    static SimpleList<GameScreen> children(GameScreen screen) {
        try {
            return (SimpleList<GameScreen>) field(screen, "childScreens");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static GameScreen canvas() throws Exception {
        return onGl(() -> GameManager.currentCanvas);
    }

    @Test
    public void a_startShowsSplashThenMenu() throws Exception {
        // backToMenu has waited for 201, which the splash opened by itself.
        assertEquals(202, firstScreen);
    }

    // Screen 211 is the store (210) opened on its avatar select.
    static final java.util.function.BooleanSupplier avatarSelect = () ->
            GameManager.currentCanvas instanceof StoreView && StoreView.skinIntroActive;

    @Test
    public void b_careerAndSurvivalLeadToAvatarSelect() throws Exception {
        quad(0);
        quad(1);
        assertTrue(waitFor(avatarSelect, 10000));
        assertEquals(602, Game.gameMode);
        backToMenu();
        quad(0);
        quad(0);
        assertTrue(waitFor(avatarSelect, 10000));
        assertEquals(601, Game.gameMode);
    }

    @Test
    public void c_soundToggleIsSavedAndRestored() throws Exception {
        quad(0);
        quad(2);
        assertFalse(GameController.audioEnabled);
        assertEquals("false", GamePrefs.getString("SoundOn"));
        // A new start sets the flags on before the menu reads the saved setting.
        onGl(() -> {
            GameController.audioEnabled = GameController.musicEnabled = GameController.sfxEnabled = true;
            GameController.openScreen(201);
            return null;
        });
        assertFalse(GameController.audioEnabled || GameController.musicEnabled || GameController.sfxEnabled);
    }

    @Test
    public void d_moreMenuOpensLinksAndGoesBack() throws Exception {
        quad(3);
        quad(2);
        quad(1);
        assertTrue(waitFor(() -> opened.contains("http://www.studio.example/moreapps.php") && opened.contains("mailto:"), 3000));
        quad(3);
        quad(2);
        assertTrue("back in the first set, Help opens help", waitForScreen(203, 5000));
    }

    @Test
    public void e_storeButtonOpensStore() throws Exception {
        tap(735, 287);
        assertTrue(waitForScreen(210, 10000));
        // Down with nothing selected, and no button below the centre, leaves the store as it is.
        assertTrue(waitFor(() -> StoreView.loadState == 9999, 20000));
        onGl(() -> { TargetManager.clearTarget(); return null; });
        key(Input.Keys.DOWN);
        assertEquals(210, screen());
    }

    @Test
    public void f_iconsReachStandInsAndVideoSaysNoVideo() throws Exception {
        // Sign-in, awards, cloud, tweet, g+ and the lower-right link, straight to the screen so
        // that any exception fails here instead of being logged.
        int[][] icons = {{638, 40}, {768, 117}, {768, 180}, {572, 30}, {508, 30}, {600, 450}};
        GameScreen menu = canvas();
        for (int[] p : icons)
            onGl(() -> {
                menu.onPointerPressed(0, p[0], p[1]);
                menu.onPointerReleased(0, p[0], p[1]);
                return null;
            });
        frames(5);
        assertEquals(0, children(menu).size());
        tap(80, 430);
        assertTrue(waitFor(() -> children(menu).size() == 1, 3000));
        ConfirmDialog dialog = (ConfirmDialog) children(menu).get(0);
        assertEquals(502, dialog.stateCode);
        assertEquals("No Video", field(field(dialog, "titleLabel"), "text"));
        frames(40);
        key(Input.Keys.ENTER);
        assertTrue(waitFor(() -> children(menu).size() == 0, 3000));
    }

    @Test
    public void g_helpHasFivePagesByNextSwipeAndBack() throws Exception {
        quad(2);
        assertTrue(waitForScreen(203, 5000));
        GameScreen help = canvas();
        Bitmap first = ((Bitmap[]) field(help, "pageImages"))[0];
        tap(770, 465);
        frames(40);
        assertEquals("the page slid away is disposed", 0, first.texture.getTextureObjectHandle());
        onGl(() -> GameApp.instance.touchDown(600, 240, 0, 0));
        frames(2);
        onGl(() -> GameApp.instance.touchUp(300, 240, 0, 0));
        frames(40);
        assertEquals(3, field(help, "currentPage"));
        key(Input.Keys.ESCAPE);
        frames(40);
        for (int i = 0; i < 3; i++) {
            tap(770, 465);
            frames(40);
        }
        assertEquals(5, field(help, "currentPage"));
        assertEquals(203, screen());
        tap(770, 465);
        assertTrue(waitForScreen(201, 5000));
        quad(2);
        assertTrue(waitForScreen(203, 5000));
        key(Input.Keys.BACKSPACE);
        assertTrue(waitForScreen(201, 5000));
    }

    @Test
    public void h_creditsScrollPrivacyAndBack() throws Exception {
        quad(3);
        quad(0);
        assertTrue(waitForScreen(206, 5000));
        GameScreen credits = canvas();
        int y = (Integer) field(credits, "scrollOffset");
        String privacy = "https://consent.example/PrivacyPolicyGDPR/permission.php";
        // The first two seconds, and the two after each opening, do not open it again.
        tap(72, 48);
        assertTrue(y > (Integer) field(credits, "scrollOffset"));
        frames(130);
        tap(72, 48);
        tap(72, 48);
        assertEquals(1, opened.stream().filter(privacy::equals).count());
        tap(30, 465);
        assertTrue(waitForScreen(201, 5000));
    }

    @Test
    public void z_backAsksToExitAndYesQuits() throws Exception {
        key(Input.Keys.ESCAPE);
        GameScreen menu = canvas();
        assertTrue(waitFor(() -> children(menu).size() == 1 && children(menu).get(0).stateCode == 101, 3000));
        // A dialog takes input once it has faded in.
        frames(40);
        tap(535, 344);
        assertTrue(waitFor(() -> children(menu).size() == 0, 3000));
        assertEquals(201, screen());
        key(Input.Keys.ESCAPE);
        assertTrue(waitFor(() -> children(menu).size() == 1, 3000));
        frames(40);
        key(Input.Keys.ENTER);
        long end = System.currentTimeMillis() + 15000;
        while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("game-loop")) && System.currentTimeMillis() < end)
            Thread.sleep(100);
        assertFalse("the game loop ended", Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("game-loop")));
    }
}
