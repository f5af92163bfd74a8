/*
 * Runs a scrolling credits screen: two parallel string lists are drawn centered on a shared row
 * grid that moves up on each update and jumps back below the screen once it has travelled a fixed
 * distance. Dragging the pointer shifts the text by half of the finger's vertical movement and
 * pauses the automatic scroll. A release near the bottom-left corner, key 101 or the back action
 * sets a flag that update turns into a switch to screen 201. A background thread decides from the
 * region's consent state whether a privacy sprite is drawn and tappable, and a countdown timer
 * limits how often a tap on it opens a link.
 */
package com.taltavik.stuntextreme;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.core.BitmapFont;
import com.taltavik.core.GameManager;
import com.taltavik.core.GameScreen;
import com.taltavik.core.GameSprite;
import com.taltavik.core.Point;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.ConsentManager;
import com.taltavik.riextensions.links.LinkOpener;
import com.taltavik.riextensions.utilities.UiThread;

public class CreditsView extends GameScreen
{
    /**
     * Static, so it starts false and the privacy sprite stays hidden and untappable until the
     * background thread in the constructor has set it.
     */
    public static boolean consentGiven;
    int touchX;
    int touchY;
    /**
     * Set to 2 in the constructor, but the per-update movement comes from scrollStep.
     */
    int scrollSpeed = 1;
    /**
     * Holds the y of the last title row drawn, overwritten on every row of every paint.
     */
    int textY;
    int scrollOffset = 0;
    /**
     * Pixels the text rises on each update while no drag is active.
     */
    int scrollStep = 1;
    boolean dragging = false;
    int dragDistance = 0;
    String[][] titleLines = {
        {"Stunt Extreme"},
        {""},
        {""},
        {""},
        {"Copyright 2018"},
        {"Example Studio"},
        {""},
        {""},
        {"Info and Support"},
        {""},
        {""},
        {""},
        {"Privacy Policy"},
        {""},
        {""},
        {"Disclaimer"},
        {""},
        {""},
        {""},
        {""},
        {""},
        {""},
        {""},
        {""},
        {""},
        {"Credits"},
        {""},
        {"Project Lead"},
        {""},
        {""},
        {""},
        {"Programmer"},
        {""},
        {""},
        {""},
        {""},
        {"Artist"},
        {""},
        {""},
        {""},
        {""},
        {""},
        {""},
        {"Quality Assurance"},
        {""},
        {""},
        {"Shop Designer"},
        {""},
        {""},
        {"Like us on Facebook"},
        {"facebook.com/ExampleStudio"},
        {""},
        {""},
        {"Thanks for playing!"},
    };
    /**
     * Row i here is drawn on the same y as row i of titleLines, so blank entries in either list
     * keep the two columns aligned.
     */
    String[][] detailLines = {
        {""},
        {""},
        {"Version 4.8.2"},
        {""},
        {""},
        {""},
        {""},
        {""},
        {""},
        {"www.studio.example"},
        {"support@studio.example"},
        {""},
        {""},
        {"www.studio.example/privacy"},
        {""},
        {""},
        {"This software is provided without"},
        {"warranty of any kind. Developer"},
        {"will not be liable to any damages or"},
        {"loss relating to your use of this"},
        {"software. Visit www.studio.example"},
        {"for more details."},
        {""},
        {""},
        {""},
        {""},
        {""},
        {""},
        {"Alex Morgan"},
        {"Jordan Lee"},
        {""},
        {""},
        {"Casey Brown"},
        {"Riley Adams"},
        {"Taylor Quinn"},
        {""},
        {""},
        {"Morgan Blake"},
        {"Jordan Lee"},
        {"Jamie Park"},
        {"Drew Carter"},
        {"Sam Ellis"},
        {""},
        {""},
        {"Jordan Lee"},
        {""},
        {""},
        {"Robin Hayes"},
    };
    Bitmap backButton;
    Bitmap backgroundImage;
    Point backButtonPosition;
    private Point privacyButtonPosition;
    private GameSprite privacyView;
    BitmapFont titleFont;
    BitmapFont detailFont;
    CountdownTimer timer;
    private boolean exitRequested;

    public CreditsView()
    {
        scrollSpeed = 2;
        // Starting at the screen height puts the first row just below the bottom edge, so the text
        // scrolls in from below.
        scrollOffset = GameManager.screenHeight;
        stateCode = 206;
        backButton = new Bitmap("/Images/GUI/back_button.png");
        backgroundImage = new Bitmap("/Images/GUI/loadingbg.png");
        backButtonPosition = new Point(0, GameManager.screenHeight - backButton.getHeight());
        privacyButtonPosition = new Point();
        // For example, on a 1280x720 screen this gives (115, 72), since 0.09 * 1280 = 115.2 is
        // truncated.
        privacyButtonPosition.x = (int)(0.09f * GameManager.screenWidth);
        privacyButtonPosition.y = (int)(0.1f * GameManager.screenHeight);
        privacyView = GameSprite.createAnimated(13, (int)privacyButtonPosition.x, (int)privacyButtonPosition.y, new Bitmap("Images/GUI/AboutView/privacySetting.png"), 100, 100);


        this.titleFont = GameController.headingAboutFont;
        this.detailFont = GameController.scoreAboutContentFont;
        // Started here and stopped by update once tick reports true; the privacy tap only acts
        // while it is stopped, so taps in the first moments after opening are ignored.
        timer =  new CountdownTimer(2);
        timer.start();

        // Decides in the background whether the privacy settings button is shown
        Thread thread=new Thread(new Runnable() {
            @Override
            public void run()
            {
                ConsentManager.region=UiThread.getRegion();
                // A null region counts as consent given, so the sprite is shown; it is hidden only
                // for a known region that has no consent.
                if(ConsentManager.region != null && !ConsentManager.hasConsent(ConsentManager.region)){
                    consentGiven = false;
                }else{
                    consentGiven = true;
                }
            }
        });
        thread.start();


        // Resets the selectable targets and makes the back button the only one, selected.
        TargetManager.reset();
        backButtonPosition.setImage(backButton, true);
        TargetManager.addTargetAndSelect(backButtonPosition, true);
    }

    @Override
    public int getResult()
    {
        return 8;
    }

    @Override
    public void update(float dt)
    {
        // The screen switch is made here, on the update pass, rather than inside the key or
        // pointer callback that asked for it; the flag is cleared first so the switch happens
        // once.
        if(exitRequested)
        {
            exitRequested = false;
            GameController.openScreen(201);
            GameController.playClickSound();
        }
        if(timer.tick()){
            timer.stop();
        }
        if (!this.dragging) {
            scrollOffset -= scrollStep;
        }
        // Integer math: with 54 title rows, 48 detail rows and a line height of 20, the text
        // resets at -(102 * 2 / 2 * 20) = -2040, back to the screen height.
        if (titleLines != null && detailLines != null && scrollOffset <=  -((titleLines.length + detailLines.length) * 2 / 2 * titleFont.getLineHeight())) {
            this.scrollOffset = GameManager.screenHeight;
        }
    }
    @Override
    public void paintGUI(PolygonSpriteBatch g)
    {

        Bitmap.draw(g, backgroundImage, GameManager.screenWidth / 2 - backgroundImage.getWidth() / 2, GameManager.screenHeight / 2 - backgroundImage.getHeight() / 2);

        for (int i = 0; i < titleLines.length; i++) {
            if (titleLines == null) {
                return;
            }
            // Rows are 1.5 line heights apart in integer math, e.g. a line height of 20 gives 30
            // px, so row 10 sits 300 px below scrollOffset.
            textY = titleFont.getLineHeight() * 3 / 2 * i + scrollOffset;
            // Titles are uppercased only on screens narrower than 200 px; the width is measured on
            // the same string that is drawn, so centering stays exact.
            if (GameManager.screenWidth < 200) {
                titleFont.draw(titleLines[i][0].toUpperCase(), g, GameManager.screenWidth / 2 - titleFont.measureWidth(titleLines[i][0].toUpperCase()) / 2, textY);
            } else {

                titleFont.draw(titleLines[i][0], g, GameManager.screenWidth / 2 - titleFont.measureWidth(titleLines[i][0]) / 2, textY);
            }
        }
        for (int i = 0; i < detailLines.length; i++) {
            if (detailLines == null) {
                return;
            }
            // Uses the title font's line height, not the detail font's, so detail rows line up
            // with title rows; both branches below draw uppercase text.
            int lineY = titleFont.getLineHeight() * 3 / 2 * i + scrollOffset;
            if (GameManager.screenWidth < 200) {
                detailFont.draw(detailLines[i][0].toUpperCase(), g, GameManager.screenWidth / 2 - detailFont.measureWidth(detailLines[i][0].toUpperCase()) / 2, lineY);
            } else {
                detailFont.draw(detailLines[i][0].toUpperCase(), g, GameManager.screenWidth / 2 - detailFont.measureWidth(detailLines[i][0].toUpperCase()) / 2, lineY);
            }
        }
        Bitmap.draw(g, backButton, backButtonPosition.x, backButtonPosition.y);
        if(consentGiven)
        privacyView.render(g);

    }
    @Override
    public void paint(PolygonSpriteBatch g)
    {

    }
    @Override
    public void onKeyPressed(int key)
    {
        if (key ==  101)
            goBack();
    }

    @Override
    public void onKeyReleased(int key)
    {

    }

    @Override
    public void onPointerPressed(int pointerId, int x, int y) {
        // A tap on the visible privacy sprite opens the link only when the timer is stopped, then
        // restarts it; the press also begins a drag in every case.
        if(consentGiven && privacyView.contains(x, y)){
            if(!timer.isRunning()){
                timer.start();
                GameController.playClickSound();
                LinkOpener.open("https://consent.example/PrivacyPolicyGDPR/permission.php", true);
            }
        }
        this.touchX = x;
        this.touchY = y;
        this.dragging = true;
        // touchY is the reference that onPointerDragged measures movement from.
        this.dragDistance = 0;
    }

    @Override
    public void onPointerReleased(int pointerId, int x, int y)
    {
        this.dragging = false;
        // The hit area is 1.5 times the button in each direction from the bottom-left corner, e.g.
        // a 100x60 button accepts x in (0, 150) and y in (screenHeight - 90, screenHeight).
        if ((x > 0) && (x < this.backButton.getWidth() + this.backButton.getWidth() * 50 / 100) && (y > GameManager.screenHeight - (this.backButton.getHeight() + this.backButton.getHeight() * 50 / 100)) && (y < GameManager.screenHeight)) {
            goBack();
        }
    }

    @Override
    public void onPointerDragged(int pointerId, int x, int y)
    {
        // Only half of the vertical movement is applied; dragging down by 40 px moves the text
        // down by 20, and integer division drops odd remainders.
        this.scrollOffset += (y - this.touchY) / 2;
        this.touchX = x;
        this.touchY = y;

    }

    /**
     * Only sets a flag; the actual switch to screen 201 and the click sound happen on the next
     * update.
     */
    public void goBack()
    {
       exitRequested = true;
    }

    @Override
    public void onBack()
    {
        goBack();
    }

    @Override
    public void onSwipe(int key, int dir)
    {

    }

    @Override
    public void onPause() {
        pauseAudio();
    }

    @Override
    public void onResume()
    {
        resumeAudio();
    }

    private void pauseAudio() {
        GameController.pauseMenuMusic();
    }

    private void resumeAudio()
    {
        GameController.resumeMenuMusic();
    }
    private void clearState()
    {

    }
    @Override
    public void dispose()
    {
        // Must run before the fields below are nulled, since releaseResources dereferences every
        // one of them.
        this.releaseResources();
        this.backButton = null;
        this.backgroundImage = null;
        clearState();
        titleLines=null;
        detailLines=null;
        this.backButtonPosition = null;
        this.detailFont = null;
        this.titleFont = null;
    }

    @Override
    public void onDialogResult(int dialogId, int buttonIndex)
    {

    }

    @Override
    public void onNamedEvent(int type, String name)
    {

    }
    private void releaseResources()
    {
        backButton.dispose();
        backgroundImage.dispose();
        // Only the first frame bitmap of the privacy sprite is disposed.
        privacyView.frames[0].dispose();
        clearState();
        detailFont.dispose();
        titleFont.dispose();

    }
}
