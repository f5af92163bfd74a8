package com.taltavik.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.taltavik.platform.GameApp;
import com.taltavik.stuntextreme.GameController;
import com.taltavik.stuntextreme.TargetManager;

import java.io.IOException;

/**
 * Extends GameScreen class, used to show generic confirmation dialog screen with buttons
 */
public class ConfirmDialog extends GameScreen {

    protected PopupPanel[] buttons;
    public static boolean waitingForInput;
    /**
     * Set for a dialog the platform bridge asked for: the chosen button goes to
     * GameApp.onDialogResult instead of straight to the screen.
     */
    boolean replyToApp;
    protected NinePatchDrawable background;
    protected WrappedText titleLabel;
    protected WrappedText messageLabel;
    int width, height;
    Timer timer;

    protected float scale;
    protected float alpha;
    Color tint;

    public GameSprite overlay;

    /**
     * Updates the screen updates various variables involved in rendering of screen
     * @throws IOException declared by the overridden method
     */
    @Override
    public void update(float dt) throws IOException {

        // Same fixed 0.0855 step as PopupPanel. From 0 it takes 12 updates and ends just above 1,
        // at 1.026.
        if (scale < 1) {
            scale += MathUtil.lerp(0, .95f, 0.09f);
        }

        if (overlay != null){
            overlay.scale = scale;
        }
        // From 0, 17 updates of 15 reach exactly 255, the value the input handlers wait for.
        if (alpha < 255) {
            alpha+=15;
        }
        if(timer != null){
            // The timer is stopped before dismissing so it cannot trigger a second close.
            if(timer.tick())
            {
                timer.stop();
                dismiss();
            }
        }


    }

    /**
     * Paints the screen on canvas specified
     * @param canvas canvas to render the game screen in
     */
    @Override
    public void paint(PolygonSpriteBatch canvas) {

    }

    /**
     * Paints the screen's GUI on canvas specified
     * @param canvas canvas to render the GUI in
     */
    @Override
    public void paintGUI(PolygonSpriteBatch canvas) {
        // alpha is a 0 to 255 counter, but Color expects 0 to 1.
        tint.a = alpha / 255.f;
        background.tint(tint).draw(canvas, GameManager.screenWidth / 2 - width / 2, GameManager.screenHeight / 2 - height / 2, width, height);
        // The title sits 40 below the panel top. The message follows after the title's full height
        // plus 50.
        titleLabel.drawGlyphs(canvas, GameManager.screenWidth / 2, GameManager.screenHeight / 2 - height / 2 + 40 + titleLabel.maxHeight / 2, 1, 255, 201, 14, (int) alpha);
        messageLabel.drawGlyphs(canvas, GameManager.screenWidth / 2, GameManager.screenHeight / 2 - height / 2 + 40 + titleLabel.maxHeight + 50 + messageLabel.maxHeight / 2, 1, 255, 255, 255, (int) alpha);
        for (PopupPanel button : buttons) {
            button.render(canvas);
        }

        if (overlay != null)
        {
            overlay.render(canvas);
        }

        if (timer != null) {
            Fonts.font.draw("Close in: " + (int) (timer.getDuration() - timer.getElapsedSeconds()) + " seconds", canvas, GameManager.screenWidth * 0.5f - Fonts.font.measureWidth("Close in: " + (int) (timer.getDuration() - timer.getElapsedSeconds()) + " seconds") / 2, GameManager.screenHeight * 0.5f + height * 0.38f);
        }

    }

    @Override
    public void onKeyPressed(int key) {


    }

    @Override
    public void onKeyReleased(int key) {

    }

    /**
     * Called when a pointer is pressed, checks for the button being pressed
     * @param id pointer id
     * @param x x co-ord
     * @param y y co-ord
     */
    @Override
    public void onPointerPressed(int id, int x, int y) {
        // Touches are ignored until the fade-in reaches full alpha.
        if (alpha < 255) {
            return;
        }
        for (PopupPanel button : this.buttons) {
            if (button.target.contains(x, y)) {

            }
        }

    }

    /**
     * This method is called when a pointer is released, handles what action is needed to be taken when a button is pressed
     * @param id pointer id
     * @param x x co-ord
     * @param y y co-ord
     */
    @Override
    public void onPointerReleased(int id, int x, int y) {
        if (alpha < 255) {
            return;
        }
        for (PopupPanel button : this.buttons) {
            // Every button under the pointer opens. A button named No or Ok, in any letter case,
            // also clears waitingForInput and refreshes targets.
            if (button.target.contains(x, y)) {
                GameController.playClickSound();
                button.open();
                if (button.target.name.equalsIgnoreCase("No") || button.target.name.equalsIgnoreCase("Ok")) {
                    if (ConfirmDialog.waitingForInput) {
                        ConfirmDialog.waitingForInput = false;
                    }
                    TargetManager.refresh();
                }

            }
        }
        // A touch on the overlay closes the dialog, after any button handling above.
        if (overlay != null && overlay.contains(x, y)) {
            close();
        }
    }

    @Override
    public void onPointerDragged(int id, int x, int y) {
        if (alpha < 255)
        {
            return;
        }
    }

    @Override
    public void onBack() {
        close();
    }

    @Override
    public void onSwipe(int direction, int speed) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void dispose() {

    }

    @Override
    public void onTextEntered(String text) {

    }

    @Override
    public void onTextCleared(String x) {

    }

    public void dismiss() {
        close();
    }

    /**
     * Every exit path (timer, overlay tap, update()) ends here. It reports the dialog's stateCode
     * with -111 instead of a button's value, then passes the dialog to removeScreen.
     */
    public void close() {
        TargetManager.refresh();
        waitingForInput = false;
        GameApp.instance.game.onUserSelection(stateCode, -111);
        GameManager.currentCanvas.removeScreen(this);
    }
}
