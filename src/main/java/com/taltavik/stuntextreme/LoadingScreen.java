/*
 * Shows a full-screen loading image with a centred "Touch To Continue" prompt, registered as state
 * 212 to match createScreen; a touch plays the click sound and sets a flag that the next update
 * clears.
 */
package com.taltavik.stuntextreme;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.core.GameManager;
import com.taltavik.core.GameScreen;
import com.taltavik.platform.Bitmap;

import java.io.IOException;

public class LoadingScreen extends GameScreen
{
    Bitmap spareImage;
    com.taltavik.platform.Bitmap loadingImage;
    private boolean touchPressed;

    public LoadingScreen()
    {
        this(null);
    }

    public LoadingScreen(GameScreen previousCanvas)
    {
        this.stateCode = 212;
        // The image is loaded at construction and released in dispose; the previousCanvas argument
        // goes unused.
        loadingImage = new Bitmap("/Images/GUI/loadingbg.png");
    }

    @Override
    public void update(float deltaTime) throws IOException
    {
        if (touchPressed)
        {
            touchPressed = false;
        }

    }

    @Override
    public void paint(PolygonSpriteBatch g)
    {
    }

    @Override
    public void paintGUI(PolygonSpriteBatch g)
    {
        Bitmap.draw(g, loadingImage, 0, 0);
        // Centres the text on both axes, so it relies on loadFonts having run; a 300-pixel-wide
        // text on a 1280-wide screen starts at x = 640 - 150 = 490.
        GameController.gameplayStrokeFont.draw("Touch To Continue", g, GameManager.screenWidth / 2 - GameController.gameplayStrokeFont.measureWidth("Touch To Continue") / 2,
                GameManager.screenHeight / 2 - GameController.gameplayStrokeFont.getLineHeight() / 2);

    }

    @Override
    public void onKeyPressed(int keyCode)
    {

    }

    @Override
    public void onKeyReleased(int keyCode)
    {

    }

    @Override
    public void onPointerPressed(int x, int y, int id)
    {
        GameController.playClickSound();
        touchPressed = true;
    }

    @Override
    public void onPointerReleased(int x, int y, int id)
    {
    }

    @Override
    public void onPointerDragged(int x, int y, int id)
    {
    }

    @Override
    public void onBack()
    {
    }

    @Override
    public void onSwipe(int dir, int swipeDir)
    {
    }

    @Override
    public void onPause()
    {
    }

    @Override
    public void onResume()
    {
    }

    @Override
    public void dispose()
    {
        // Nulls the image after disposing it, so the screen cannot draw it again.
        loadingImage.dispose();
        loadingImage = null;
        // spareImage is never loaded by this screen
        if (spareImage != null)
        {
            spareImage.dispose();
        }
        spareImage = null;
    }

}
