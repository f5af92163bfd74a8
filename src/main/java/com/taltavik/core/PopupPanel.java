package com.taltavik.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.taltavik.platform.GameApp;

/**
 * Implements EventListener interface, used to show pop up messages on the screen
 *
 */
public class PopupPanel implements EventListener {
    public GameSprite target;
    private NinePatchDrawable background;

    Color tint;
    private boolean isOpening;

    private int alpha;
    private float scaleX, scaleY;
    private float labelScale;

    private int frameCount;
    int value;
    private WrappedText label;
    private ConfirmDialog dialog;

    /**
     * A button of the dialog: it covers target's bounds, shows label and reports value when
     * pressed.
     */
    public PopupPanel(ConfirmDialog dialog, GameSprite target, NinePatchDrawable background, WrappedText label, int value) {
        this.dialog = dialog;
        this.target = target;
        this.background = background;
        this.label = label;
        this.value = value;
        this.tint = new Color(Color.WHITE);
        this.labelScale = 1;
    }

    /**
     * Renders the pop up dialog inside a given area
     * @param pbr The spriteBatch to render the dialog in
     */
    public void render(PolygonSpriteBatch pbr) {
        // While isOpening is set, updateAnimation leaves alpha alone and the block below lowers it
        // by 15 per frame.
        updateAnimation();

        if (isOpening) {
            frameCount++;
            alpha -= 15;

        }

        // After 10 opening frames, alpha has dropped by 150. The selection is reported and the
        // dialog removed, then the count restarts from 0 and the opening ends.
        if (frameCount == 10) {
            frameCount = 0;
            isOpening = false;
            sendEvent();
            GameManager.currentCanvas.removeScreen(this.dialog);
        }

        // Color alpha runs from 0 to 1, so the 0 to 255 counter is scaled down.
        tint.a = alpha / 255.0f;
        background.tint(tint).draw(pbr, target.getX() - target.width / 2, target.getY() - target.height / 2, target.width / 2, target.height / 2, target.width, target.height, scaleX, scaleY, 0.0f);
        label.drawGlyphs(pbr, target.getX(), target.getY(), labelScale, 255, 255, 255, 255);
    }

    private void sendEvent() {
        if (this.dialog.replyToApp)
            GameApp.instance.onDialogResult(this.value);
        else
            GameApp.instance.game.onUserSelection(this.dialog.stateCode, this.value);
    }

    /**
     * Initiates the open animation for the pop up.
     */
    public void open() {
        isOpening = true;
        // scaleY is negative, so the background is drawn flipped vertically. updateAnimation
        // treats -1 as its resting value.
        scaleX = 1.2f;
        scaleY = -1.2f;
    }

    private void updateAnimation() {
        if (scaleX < 1) {
            // lerp(0, .95f, 0.09f) is always 0.0855, so this adds a fixed step per frame rather
            // than easing in.
            scaleX += MathUtil.lerp(0, .95f, 0.09f);
        }
        if (scaleY > -1) {
            scaleY += MathUtil.lerp(0, -.95f, 0.09f);
        }
        if (alpha < 255 && !isOpening) {
            alpha += 15;
        }
    }

    /**
     * Getter for target's X coordinates.
     * @return the x coordinate of the target
     */
    @Override
    public float getX() {
        return target.getX();
    }

    /**
     * Getter for target's Y coordinates.
     * @return the y coordinate of the target
     */
    @Override
    public float getY() {
        return target.getY();
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    /**
     * Sets the scale of the pop up's label.
     * @param scale scale of the label
     */
    @Override
    public void setScale(float scale) {
        this.labelScale = scale;
    }

    @Override
    public void setSelected(boolean selected) {
        labelScale = 1;
    }

    /**
     * returns value of pop up's width.
     * @return width of popup as float
     */
    @Override
    public float getScaledWidth() {
        return target.getRight() - target.getLeft();
    }

    /**
     * returns value of pop up's height.
     * @return height of popup as float
     */
    @Override
    public float getScaledHeight() {
        return target.getBottom() - target.getTop();
    }


}
