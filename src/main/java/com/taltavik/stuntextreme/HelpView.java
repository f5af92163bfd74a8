/*
 * Presents five help pages as a horizontal strip, each one screen width to the right of the last,
 * and slides the strip one screen at a time. The back and next buttons and swipes change
 * currentPage, load that page's image lazily, copy the current x values into the targets and set a
 * direction flag. update then calls scrollPages each frame until the last slot reaches its
 * destination, after which every page but the current one is unloaded. Leaving before the first
 * page or past the last sets a flag that update turns into a switch to screen 201, and all
 * navigation is ignored while a slide is running.
 */
package com.taltavik.stuntextreme;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.core.GameManager;
import com.taltavik.core.GameScreen;
import com.taltavik.core.MathUtil;
import com.taltavik.core.Point;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

public class HelpView extends GameScreen
{
    private Bitmap[] pageImages;
    private Point[] pagePositions;
    /**
     * Snapshot of the page x values taken when a slide starts; each page's destination is its
     * snapshot plus one screen width in the slide direction.
     */
    private Point[] targetPositions;
    private Bitmap backButton;
    private Point backButtonPosition;
    private Bitmap finishButton;
    private Bitmap nextButton;
    private Point nextButtonPosition;
    private boolean movingBack;
    private boolean movingForward;
    private boolean exitRequested;
    /**
     * One-based; slot currentPage - 1 of pageImages holds the page being shown.
     */
    int currentPage = 1;

    public HelpView() {
        stateCode = 203;

        // Must run first: createPagePositions reads the widths and heights of nextButton and
        // backButton.
        createButtons();
        createPagePositions();
        PlatformService.initTracker();

        TargetManager.reset();
        backButtonPosition.setImage(backButton, true);
        TargetManager.addTargetAndSelect(backButtonPosition, true);
        nextButtonPosition.setImage(nextButton, true);
        TargetManager.addTargetAndSelect(nextButtonPosition, true);
    }

    @Override
    public void update(float dt)
    {
        if(exitRequested)
        {
            exitRequested = false;
            GameController.openScreen(201);
        }
        // -1 slides the strip left to show the next page and 1 slides it right to show the
        // previous page.
        if (movingForward) {
            scrollPages(-1);
        }
        else if (movingBack)
            scrollPages(1);

    }
    @Override
    public void paint(PolygonSpriteBatch g)
    {

    }

    @Override
    public void paintGUI(PolygonSpriteBatch g)
    {
        for (int i = 0; i < pageImages.length; ++i)
            if (pageImages[i] != null)
                Bitmap.draw(g, pageImages[i], pagePositions[i].x, pagePositions[i].y);

        Bitmap.draw(g, backButton, backButtonPosition.x, backButtonPosition.y);
        // On the last page the next slot shows the finish image instead; a tap there still goes
        // through goToNextPage, which then requests exit.
        if (currentPage < pageImages.length)
            Bitmap.draw(g, nextButton, this.nextButtonPosition.x, this.nextButtonPosition.y);
        else
            Bitmap.draw(g, finishButton, this.nextButtonPosition.x, this.nextButtonPosition.y);
        // Draws a counter such as 2/5 near the top-right, at 85% of the width and 5% of the
        // height.
        GameController.gameplayStrokeFont.draw(currentPage+"/"+pageImages.length, g, GameController.percentOfWidth(85), GameController.percentOfHeight(5));
    }
    @Override
    public void onKeyPressed(int key)
    {

    }

    @Override
    public void onKeyReleased(int key)
    {

    }

    @Override
    public void onPointerPressed(int pointer1Id, int pointer1X, int pointer1Y)
    {

    }

    @Override
    public void onPointerReleased(int pointer1Id, int pointer1X, int pointer1Y)
    {
        // The finish image shares the next button's position but is tested with nextButton's size.
        if (Bitmap.isPointInside(pointer1X, pointer1Y, this.backButton, this.backButtonPosition.x, this.backButtonPosition.y)) {
            goToPreviousPage();
        } else if (Bitmap.isPointInside(pointer1X, pointer1Y, this.nextButton, this.nextButtonPosition.x, this.nextButtonPosition.y)) {
            goToNextPage();
        }
    }

    @Override
    public void onPointerDragged(int pointer1Id, int pointer1X, int pointer1Y)
    {

    }

    @Override
    public void onBack()
    {
        // The system back action steps back one page rather than leaving directly; from page 1 it
        // leaves.
        goToPreviousPage();
    }

    @Override
    public void onPause()
    {
        GameController.pauseMenuMusic();
    }

    @Override
    public void onResume()
    {
        GameController.resumeMenuMusic();
    }

    @Override
    public void dispose()
    {
        releaseTextures();
        PlatformService.disposeTracker();
        pageImages = null;
        pagePositions = null;
        targetPositions = null;
        backButton = null;
        backButtonPosition = null;
        nextButton = null;
        finishButton = null;
        nextButtonPosition = null;
    }

    @Override
    public void onNamedEvent(int type, String name)
    {

    }

    @Override
    public void onDialogResult(int dialogId, int buttonIndex)
    {

    }

    @Override
    public int getResult()
    {
        return 7;
    }

    private void releaseTextures() {
        Bitmap.disposeAll(pageImages);
        backButton.dispose();
        nextButton.dispose();
        finishButton.dispose();
    }


    @Override
    public void onSwipe(int type, int direction)
    {
        // Swipe type 118 advances and 119 goes back; the direction argument is not used.
        if (type == 118)
            goToNextPage();
        else if (type == 119)
            goToPreviousPage();
    }


    private void createButtons() {
        // Five slots, but only the first page is loaded now; the others are loaded when reached.
        pageImages = new Bitmap[5];
        nextButton = new Bitmap("Images/GUI/next_button.png");
        finishButton = new Bitmap("yes.png");
        loadPage(currentPage - 1);
        backButton = new Bitmap("Images/GUI/back_button.png");
    }

    private void createPagePositions() {
        pagePositions = new Point[5];
        targetPositions = new Point[5];
        for (int i = 0; i < this.pagePositions.length; i++) {
            // Page i starts at x = i * screenWidth, so with an 800 px screen the pages sit at 0,
            // 800, 1600, 2400 and 3200.
            pagePositions[i] = new Point(GameManager.screenWidth * i, 0);
            targetPositions[i] = new Point(GameManager.screenWidth * i, 0);
        }

        this.nextButtonPosition = new Point(GameManager.screenWidth - nextButton.getWidth(), GameManager.screenHeight - nextButton.getHeight());

        this.backButtonPosition = new Point(0, GameManager.screenHeight - backButton.getHeight());
    }

    private void copyTargetPositions() {
        for (int iPos = 0; iPos < this.targetPositions.length; iPos++) {
            // Only x is copied; every y stays 0.
            targetPositions[iPos].x = pagePositions[iPos].x;
        }
    }
    private void goToPreviousPage() {
        if ((!movingForward) && (!movingBack)) {
            GameController.playClickSound();
            currentPage--;
            // From page 1 this makes currentPage 0 and index -1, which loadPage skips, and the
            // branch below requests exit instead of sliding.
            loadPage(currentPage - 1);
            if (currentPage < 1)
            {
                exitRequested = true;
            } else {
                copyTargetPositions();
                movingBack = true;
            }
        }
    }

    private void goToNextPage()
    {
        if ((!movingForward) && (!movingBack)) {
            // At 5 of 5 the finish tap requests exit instead of advancing.
            if (currentPage < pageImages.length) {
                currentPage++;
                loadPage(currentPage - 1);
                GameController.playClickSound();
                copyTargetPositions();
                movingForward = true;
            } else {
                exitRequested = true;
            }
        }
    }

    private void loadPage(int index) {
        // Skips negative indices; a page that is already loaded is replaced by a fresh bitmap.
        if (index >= 0)
            pageImages[index] = new Bitmap("Images/GUI/HelpView/" + (index + 1) + ".png");
    }

    private void scrollPages(int direction) {
        for (int idx = 0; idx < this.pagePositions.length; ++idx) {
            // With an 800 px screen, going from page 1 to page 2 moves page 2 from 800 toward 0
            // and page 1 from 0 toward -800, with 32 passed as the step.
            pagePositions[idx].x = MathUtil.moveTowards(pagePositions[idx].x, targetPositions[idx].x + direction * GameManager.screenWidth, 32);
            // Completion is judged by the last slot only, which is updated last in this loop, so
            // every page has been moved by the time the flags are cleared.
            if (pagePositions[(pagePositions.length - 1)].x == targetPositions[(pagePositions.length - 1)].x + direction * GameManager.screenWidth) {
                movingForward = false;
                movingBack = false;
                unloadOtherPages();
                // Re-snapshots the settled positions so the next slide starts from where this one
                // ended.
                copyTargetPositions();
            }
        }
    }

    /**
     * Disposes and drops every page but the current one; paintGUI skips null entries.
     */
    private void unloadOtherPages() {
        // Converts the one-based currentPage to its slot index.
        int keep = currentPage - 1;
        for (int idx = 0; idx < pageImages.length; ++idx)
            if (idx != keep && pageImages[idx] != null) {
                pageImages[idx].dispose();
                pageImages[idx] = null;
            }
    }
}
