/*
 * Base class for screens and their dialogs. Each screen keeps a list of child screens, and
 * GameManager treats the last entry as the one receiving input and drawn on top. Hooks with
 * default bodies do nothing, getResult returns -1, and subclasses supply the lifecycle, drawing
 * and input handlers.
 */
package com.taltavik.core;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.SimpleList;

import java.io.IOException;

public abstract class GameScreen {
    public int stateCode;
    /**
     * Ordered by opening time; GameManager sends input to the last element and paints the elements
     * in list order.
     */
    protected SimpleList<GameScreen> childScreens;

    public GameScreen() {
        this.childScreens = new SimpleList<>();
    }

    public void onDialogResult(int dialogId, int buttonIndex) {
    }

    // Removes the given screen from the child screens
    public void removeScreen(final GameScreen screen) {
        this.childScreens.remove(screen);
        // ConfirmDialog screens are also removed from DialogManager.dialogs, which keeps both
        // lists in step.
        if (screen instanceof ConfirmDialog)
            DialogManager.dialogs.remove((ConfirmDialog) screen);
    }

    public void onTextEntered(final String text) {
    }

    public void onTextCleared(final String text) {
    }

    public void onNamedEvent(final int id, final String param) {
    }

    public void onHide() {
    }

    public abstract void onBack();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void dispose();

    public abstract void update(final float delta) throws IOException;

    public abstract void paint(final PolygonSpriteBatch batch);

    public abstract void paintGUI(final PolygonSpriteBatch batch);

    public abstract void onKeyPressed(final int keyCode);

    public abstract void onKeyReleased(final int keyCode);

    public abstract void onPointerPressed(final int pointer, final int x, final int y);

    public abstract void onPointerReleased(final int pointer, final int x, final int y);

    public abstract void onPointerDragged(final int pointer, final int x, final int y);

    public abstract void onSwipe(final int direction, final int pointer);

    public int getResult() {
        return -1;
    }
}
