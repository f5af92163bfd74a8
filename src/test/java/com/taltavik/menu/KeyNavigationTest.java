package com.taltavik.menu;

import static com.taltavik.GameDriver.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.controllers.PovDirection;
import com.taltavik.core.EventListener;
import com.taltavik.platform.GameApp;
import com.taltavik.platform.GamepadListener;
import com.taltavik.store.StoreView;
import com.taltavik.stuntextreme.GameController;
import com.taltavik.stuntextreme.TargetManager;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Issue 8 through the real GameApp with no gamepad connected: the arrow keys move the focus, Enter
 * presses the focused button, Escape goes back; on the main menu and in the store.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class KeyNavigationTest {

    @BeforeClass
    public static void startGame() throws Exception {
        start();
        assertTrue(waitForScreen(201, 15000));
    }

    static EventListener focused() throws Exception {
        return onGl(() -> TargetManager.currentTarget);
    }

    @Test
    public void a_mainMenu() throws Exception {
        assertTrue(waitFor(() -> TargetManager.currentTarget != null, 10000));
        EventListener play = focused();
        key(Input.Keys.DOWN);
        assertTrue(focused().getY() > play.getY());
        // Play, Scores, Help: Enter on the third opens help.
        key(Input.Keys.DOWN);
        key(Input.Keys.ENTER);
        assertTrue(waitForScreen(203, 5000));
        key(Input.Keys.ESCAPE);
        assertTrue(waitForScreen(201, 5000));
    }

    @Test
    public void b_store() throws Exception {
        onGl(() -> { GameController.openScreen(210); return null; });
        // The category list (no current screen) with its four buttons, loaded.
        assertTrue(waitFor(() -> StoreView.loadState == 9999 && !GameApp.instance.renderLoopRunning && TargetManager.targets.size() >= 4, 15000));
        frames(30);
        EventListener before = focused();
        key(Input.Keys.RIGHT);
        assertNotNull(focused());
        assertNotSame(before, focused());
        key(Input.Keys.ENTER);
        assertTrue(waitFor(() -> StoreView.currentScreen != null, 5000));
        key(Input.Keys.ESCAPE);
        assertTrue(waitFor(() -> StoreView.currentScreen == null, 5000));
        key(Input.Keys.ESCAPE);
        assertTrue(waitForScreen(201, 10000));
    }

    @Test
    public void c_gamepadHatCentreReleasesBothDirections() throws Exception {
        assertTrue(waitForScreen(201, 10000));
        EventListener start = focused();
        // The focus moves on release: right then down, as the keys do.
        key(Input.Keys.RIGHT);
        key(Input.Keys.DOWN);
        EventListener expected = focused();
        assertNotSame(start, expected);
        onGl(() -> { TargetManager.focusTarget(start); return null; });
        GamepadListener pad = new GamepadListener(GameApp.instance);
        for (PovDirection d : new PovDirection[]{PovDirection.south, PovDirection.east, PovDirection.center}) {
            onGl(() -> pad.povMoved(null, 0, d));
            frames(2);
        }
        assertSame(expected, focused());
    }
}
