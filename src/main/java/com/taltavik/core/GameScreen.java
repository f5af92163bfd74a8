package com.taltavik.core;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.SimpleList;

import java.io.IOException;

/**
 * Base screen. childScreens acts as an overlay stack that GameManager.onBackKey consults before
 * the screen's own onBack.
 */
public abstract class GameScreen {
    public int stateCode;
    protected SimpleList<GameScreen> childScreens;

    public GameScreen() {
        this.childScreens = new SimpleList<>();
    }

    /**
     * No-op by default. Screens override only the hooks they need.
     */
    public void onTap(int tapX, int tapY) {
    }

    // Removes the given screen from the child screens
    public void pushScreen(final GameScreen screen) {
        this.childScreens.remove(screen);
        if (screen instanceof ConfirmDialog)
            DialogManager.dialogs.remove((ConfirmDialog) screen);
    }

    public void onTextEntered(final String s) {
    }

    public void onTextCleared(final String s) {
    }

    public void onNamedEvent(final int n, final String s) {
    }

    public void onHide() {
    }

    public abstract void onBack();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void dispose();

    public abstract void update(final float delta) throws IOException;

    public abstract void paint(final PolygonSpriteBatch p0);

    public abstract void paintGUI(final PolygonSpriteBatch p0);

    public abstract void onKeyPressed(final int p0);

    public abstract void onKeyReleased(final int p0);

    public abstract void onPointerPressed(final int p0, final int p1, final int p2);

    public abstract void onPointerReleased(final int p0, final int p1, final int p2);

    public abstract void onPointerDragged(final int p0, final int p1, final int p2);

    public abstract void onSwipe(final int p0, final int p1);

    /**
     * Returns -1 unless a screen reports its own result.
     */
    public int getResult() {
        return -1;
    }
}
