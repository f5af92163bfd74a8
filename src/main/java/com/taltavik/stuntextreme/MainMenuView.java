/*
 * Runs the game's main menu screen: the constructor loads the saved sound setting, music, Spine
 * skeletons, bitmaps, fixed positions and four quad hit areas. Touch handlers only set pressed
 * flags and record a click time. update polls those flags once per frame after short delays, then
 * opens screens or switches screenState between three button sets that reuse the same four quads.
 * paintGUI draws whatever the flags allow. Quitting is a chain: exitRequested leads update to show
 * dialog 101, a "Yes" sets exitConfirmed, and update then plays the "exit" animation, disposes the
 * screen and quits.
 */
package com.taltavik.stuntextreme;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.core.GameManager;
import com.taltavik.core.GameScreen;
import com.taltavik.core.GameSprite;
import com.taltavik.core.MathUtil;
import com.taltavik.core.Point;
import com.taltavik.core.ResourceDisposer;
import com.taltavik.platform.AudioTrack;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameApp;
import com.taltavik.platform.GamePrefs;
import com.taltavik.platform.Logger;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.gameservices.GameServices;
import com.taltavik.store.StoreManager;
import com.taltavik.popups.StorePurchasePopup;

public class MainMenuView extends GameScreen {
    /**
     * Static so it is shared across instances; its two frames mirror the sound state, and it is
     * only tested for touches while the controller is initializing.
     */
    public static GameSprite pauseButton;
    /**
     * Both in milliseconds: nothing animates or reacts until minMenuDelay after menuStartTime, and
     * a timed press acts only once clickDelay has passed since clickTime, which leaves the button
     * animation time to start.
     */
    private static long minMenuDelay = 100, clickDelay = 40;
    private static int targetScreen = 200;
    QuadBounds soundButton, scoresButton, helpButton, moreButton;
    SpineSkeleton menuSprite, bikerSprite;
    Bitmap signInImage, signOutImage, achievementsImage, removeAdsImage, gPlusImage, twitterImage;
    Point signInPos, achievementsPos;
    int exitTimer;
    /**
     * Set by the touch, back and select handlers and cleared by update once acted on, so each
     * press is handled at most once.
     */
    private boolean soundPressed, morePressed, backPressed, scoresPressed, helpPressed, survivalPressed, careerPressed, creditsPressed, feedbackPressed, moreGamesPressed, exitRequested, menuShown;
    private long currentTime, clickTime;
    private Point facebookPos, twitterPos, gPlusPos, exitPos, bottomPos, cloudSyncPos;
    private Bitmap cloudSyncImage;
    private final int viewType;
    private int nextScreen, lastResult;
    /**
     * firstRun makes update call setupMenuButtons only once, the first time swipe is switched on
     * there.
     */
    private boolean transitioning, goToGame, exitReady, exitConfirmed, firstRun = true;
    private boolean startAnimDone;
    private long menuStartTime;
    private boolean startPressed;
    private final Point medalPos;
    private final SpineSkeleton startButton;
    private final SpineSkeleton videoAdButton;
    private final Bitmap timeBackground;
    private Bitmap medalImage;
    private final AudioTrack trophySound;
    /**
     * Set by a press inside the Facebook region; a release opens Facebook only if this is set, so
     * press and release must both land in the region.
     */
    private boolean facebookArmed = false;
    private boolean sessionFlag = false;
    /**
     * Chooses what the four quads mean: 501 is sound/scores/help/more, 502 is
     * career/survival/sound toggle/back, 503 is credits/feedback/more games/back.
     */
    private int screenState;

    public MainMenuView() {
        viewType = 1;
        stateCode = 201;
        // The sound setting is kept in the preferences, so it outlives a restart.
        GameController.audioEnabled = GameController.musicEnabled = GameController.sfxEnabled = GamePrefs.getStringOrDefault("SoundOn", "true").equals("true");
        // Music failures are printed and ignored, so the menu is still built even without music.
        try {
            GameController.loadMenuMusic();
            if (GameController.audioEnabled && GameController.musicEnabled) {
                GameController.startMenuMusic();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every menu session starts on the 501 button set.
        screenState = 501;

        // The atlas and skeleton data in Effects must be loaded before the SpineSkeleton that
        // reads them is built; dispose releases them again.
        Effects.loadVideoButton();
        videoAdButton = new SpineSkeleton(null, Effects.videoButtonAtlas, Effects.videoButtonData);
        setupVideoButton();
        videoAdButton.skeleton.setPosition(GameManager.screenWidth * 0.1f, GameManager.screenHeight * 0.9f);
        medalPos = new Point(GameController.percentOfWidth(1), GameController.percentOfHeight(2));

        Effects.loadStartButton();
        startButton = new SpineSkeleton(null, Effects.startButtonAtlas, Effects.startButtonData);
        startButton.skeleton.setPosition(GameManager.screenWidth * 0.92f, GameManager.screenHeight * 0.6f);
        startButton.setAnimation("idle", true);
        timeBackground = new Bitmap("/Images/GUI/GamePlayView/timeBG.png");
        medalImage = new Bitmap("/Images/GUI/GamePlayView/HUD/quickMedal.png");
        trophySound = new AudioTrack(100, "Audio/pickUps/trophy.ogg", 1);
        // Order matters: positionElements reads the skeletons and cloudSyncImage's size set by
        // loadImages, and setupMenuButtons needs the quads from createButtonQuads.
        loadImages();
        positionElements();
        createButtonQuads();

        // Starts the minMenuDelay window that update, paintGUI and getResult all measure from.
        menuStartTime = PlatformService.currentTimeMillis();

        // Frame 0 holds the "on" image and frame 1 the "off" image; onPointerReleased switches
        // between them when sound is toggled.
        pauseButton = GameSprite.createFromFramesAuto(0, (int) (GameManager.screenWidth * 0.85f), (int) (GameManager.screenHeight * 0.1f), new Bitmap[]{new Bitmap("Images/GUI/GamePlayView/PauseScreen/pauseSFX_On.png"), new Bitmap("Images/GUI/GamePlayView/PauseScreen/pauseSFX_Off.png")});
        // If swipe is already on, targets are registered now; otherwise update registers them
        // once, the first time exitReady comes back true.
        if (GameManager.isSwipeEnabled) {
            setupMenuButtons();
        }
    }

    public static void resetTargetScreen() {
        targetScreen = 200;
    }

    /**
     * Static entry point that skips the menu flow: it sets mode 602, picks level 0 and opens
     * screen 200 directly.
     */
    public static void startSurvivalMode() {
        GameController.playClickSound();
        Game.gameMode = 602;
        LevelSettings.setLevel(0);
        GameController.openScreen(200);
    }

    @Override
    public void onHide() {
        try {
            // Re-registers the navigation targets when the screen is hidden; any exception is
            // printed and swallowed.
            setupMenuButtons();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the TargetManager list from scratch. Each quad is scaled 0.78 by 0.75 and shifted 5
     * left, and only soundButton is registered as selected. Then come the start button's skeleton
     * boxes, the Facebook point and the video button's boxes.
     */
    public void setupMenuButtons() {
        TargetManager.reset();
        soundButton.setScale(0.78f, .75f);
        soundButton.setCenterOffsetX(-5);
        TargetManager.addTargetAndSelect(soundButton, true);
        scoresButton.setScale(0.78f, .75f);
        scoresButton.setCenterOffsetX(-5);
        TargetManager.addTargetAndSelect(scoresButton, false);
        helpButton.setScale(0.78f, .75f);
        helpButton.setCenterOffsetX(-5);
        TargetManager.addTargetAndSelect(helpButton, false);
        moreButton.setScale(0.78f, .75f);
        moreButton.setCenterOffsetX(-5);
        TargetManager.addTargetAndSelect(moreButton, false);

        TargetManager.addSkeletonBoxes(startButton.skeleton, false);
        cloudSyncPos.setImage(cloudSyncImage);
        achievementsPos.setCenteredImage(achievementsImage);
        signInPos.setImage(signInImage);
        Point AchievPos = new Point(GameManager.screenWidth * 0.96f, GameManager.screenHeight * 0.08f);
        AchievPos.setCenteredImage(cloudSyncImage);
        twitterPos.setImage(twitterImage);
        gPlusPos.setImage(gPlusImage);
        TargetManager.addTargetAndSelect(facebookPos, false);
        // The Facebook target is sized after registration: 40% of the width by 10% of the height,
        // offset 20% right and 7% down.
        facebookPos.width = GameManager.screenWidth * 0.4f;
        facebookPos.offsetX = GameManager.screenWidth * 0.2f;
        facebookPos.offsetY = GameManager.screenHeight * 0.07f;
        facebookPos.height = GameManager.screenHeight * 0.1f;
        TargetManager.addSkeletonBoxes(videoAdButton.skeleton, false);
    }

    /**
     * Either ad slot being available shows the alternate fruit animation; otherwise the loading
     * animation plays until an ad is ready.
     */
    private void setupVideoButton() {
        if (AdManager.isAdAvailable("video1") || AdManager.isAdAvailable("video2")) {
            videoAdButton.setAnimationById(GameConstants.tvFruitAltId, true);
        } else {
            videoAdButton.setAnimationById(GameConstants.loadingId, true);
        }
    }

    private void loadImages() {
        bikerSprite = new SpineSkeleton("menu_biker", 1f, null);
        menuSprite = new SpineSkeleton("menu_buttons", 1f, null);
        signInImage = new Bitmap("Images/GUI/MenuView/sign_in.png");
        signOutImage = new Bitmap("Images/GUI/MenuView/sign_out.png");
        achievementsImage = new Bitmap("Images/GUI/MenuView/achivments.png");
        removeAdsImage = new Bitmap("Images/GUI/MenuView/remove_ads.png");
        cloudSyncImage = new Bitmap("/Images/cloudsync.png");
        twitterImage = new Bitmap("/Images/twitter.png");
        gPlusImage = new Bitmap("/Images/gPlus.png");
    }

    /**
     * updateWorldTransform applies the new x/y to the bones so the first draw already uses them;
     * for example, an 800-wide screen puts both skeletons at x 388.
     */
    private void positionElements() {
        bikerSprite.skeleton.setX(GameManager.screenWidth / 2 -12);
        bikerSprite.skeleton.setY(GameManager.screenHeight + 5);
        bikerSprite.skeleton.updateWorldTransform();

        menuSprite.skeleton.setX(GameManager.screenWidth / 2 -12);
        menuSprite.skeleton.setY(GameManager.screenHeight + 3);
        menuSprite.skeleton.updateWorldTransform();

        facebookPos = new Point(GameController.percentOfWidth(52.25f), GameController.percentOfHeight(84.37f));

        twitterPos = new Point(GameManager.screenWidth * .68f, GameManager.screenHeight * 0.022f);
        gPlusPos = new Point(GameManager.screenWidth * .6f, GameManager.screenHeight * 0.022f);
        // exitPos is a fixed pixel position, not screen-relative; onPointerReleased treats
        // everything right of x 740 and above y 55 as the exit area.
        exitPos = new Point(740, 55);
        signInPos = new Point(GameManager.screenWidth * 0.762f, GameManager.screenHeight * 0.042f);
        // The y offset is screen-relative, so on a 480-high screen achievementsPos becomes (768,
        // 55 + 62) = (768, 117).
        achievementsPos = new Point(768, exitPos.y + (int) (GameManager.screenHeight * 0.13f));
        bottomPos = new Point(100, GameManager.screenHeight * .9f);


        // Needs cloudSyncImage loaded first; with a 64x64 image and the example above, this gives
        // (768 - 32, 117 + 4 + 64) = (736, 185).
        cloudSyncPos = new Point(achievementsPos.x - cloudSyncImage.getWidth() / 2, achievementsPos.y + 4.0f + cloudSyncImage.getHeight());


    }

    @Override
    public void update(float dt) {
        // After the exit is confirmed, exitTimer counts frames; being an int compared with
        // 60.02401, it first passes on frame 61, when the "exit" animation starts and the biker
        // stops drawing.
        if (exitConfirmed) {
            exitTimer++;
            if (exitTimer > 60.02401f && menuSprite != null && menuSprite.currentAnimation != null && !menuSprite.currentAnimation.equals("exit")) {
                menuSprite.setAnimation("exit", false);
            } else if (exitReady && menuSprite != null && menuSprite.currentAnimation != null && menuSprite.currentAnimation.equals("exit")) {
                try {
                    dispose();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                PlatformService.quit();
                return;
            }
        }
        // While transitioning, every frame asks for the next screen: 211 when a game start is
        // pending, otherwise nextScreen; no input is polled.
        if (transitioning) {
            if (goToGame) {
                GameController.openScreen(211);
            } else {
                GameController.openScreen(nextScreen);
            }
        } else {

            currentTime = PlatformService.currentTimeMillis();
            // During the first minMenuDelay milliseconds nothing animates or reacts, and paintGUI
            // shows "Please wait" instead.
            if (currentTime - menuStartTime >= minMenuDelay) {

                // menuShown makes sure the opening animations are set only once and are not
                // restarted every frame.
                if (!menuShown) {
                    menuSprite.setAnimation("Menu", false);
                    bikerSprite.setAnimation("Menu", true);
                    menuShown = true;
                }

                bikerSprite.update();
                // This boolean is used both to allow the quit above and to switch on swipe
                // navigation below.
                exitReady = menuSprite.update();

                if (exitReady && firstRun && !GameManager.isSwipeEnabled) {
                    firstRun = false;
                    GameManager.isSwipeEnabled = true;
                    setupMenuButtons();
                }

                // The dialog is shown from update rather than from the touch or back handler, and
                // the flag is cleared at once so only one dialog opens.
                if (exitRequested) {
                    showExitDialog();
                    exitRequested = false;
                }
                if (screenState == 501) {

                    // A sound press moves to the 502 set at once, with no clickDelay. selectMore
                    // does not refresh clickTime, so a more press is timed from the last timed
                    // click and may act on the very next frame.
                    if (soundPressed) {
                        screenState = 502;
                        soundPressed = false;
                    } else if (scoresPressed && currentTime - clickTime > clickDelay) {
                        scoresPressed = false;
                        // While suspended, the scores button opens screen 207 instead of the
                        // game-services leaderboards.
                        if (GameController.isSuspended) {
                            GameController.openScreen(207);
                        } else {
                            GameServices.showLeaderboards();
                        }
                    } else if (helpPressed && currentTime - clickTime > clickDelay) {
                        helpPressed = false;
                        GameController.openScreen(203);
                    } else if (morePressed && currentTime - clickTime > clickDelay) {
                        screenState = 503;
                        morePressed = false;
                    }
                } else if (screenState == 502) {
                    if (careerPressed && currentTime - clickTime > clickDelay) {
                        // Career and survival both only set goToGame; paintGUI and getResult react
                        // to it, and the game mode was already set by the select method.
                        goToGame = true;
                        careerPressed = false;
                    } else if (survivalPressed && currentTime - clickTime > clickDelay) {
                        goToGame = true;
                        survivalPressed = false;
                    } else if (backPressed) {
                        backPressed = false;
                        screenState = 501;
                    }
                } else if (screenState == 503) {
                    if (creditsPressed && currentTime - clickTime > clickDelay) {
                        GameController.openScreen(206);
                        creditsPressed = false;
                    } else if (feedbackPressed && currentTime - clickTime > clickDelay) {
                        PlatformService.sendFeedback();
                        feedbackPressed = false;
                    } else if (moreGamesPressed && currentTime - clickTime > clickDelay) {
                        PlatformService.openURL("http://www.studio.example/moreapps.php");
                        moreGamesPressed = false;
                    } else if (backPressed) {
                        screenState = 501;
                        backPressed = false;
                    }
                }
                if (videoAdButton != null) {
                    videoAdButton.update();
                }

                if(startButton != null){
                    startAnimDone = startButton.update();
                }
            }

        }
    }

    /**
     * Centers on both axes: x = (screenWidth - textWidth) / 2 and y = half the height, so
     * 200-pixel text on an 800-wide screen starts at x 300.
     */
    public static void drawCenteredText(PolygonSpriteBatch g, String text){
    	GameController.gameplayFont.drawScaled(text, g, (GameManager.screenWidth - GameController.gameplayFont.measureWidth(text)*1.0f) * .5f, .5f * GameManager.screenHeight, 255, 255, 255, 255, 1);
    }
    
    @Override
    public void paintGUI(PolygonSpriteBatch g) {

        // Filling Background
        Bitmap.draw(g, 0, 0, GameManager.screenWidth,GameManager.screenHeight, 0,0, 0);

        // Loading gameplay View
        if (goToGame) {
            // The screen change is requested from the draw pass each frame while these flags stay
            // set: 211 when a game was chosen, 210 after the start button was released.
            GameController.openScreen(211);
        }else if(startPressed){
            GameController.openScreen(210);
        }else if (currentTime - menuStartTime < minMenuDelay) {    // Shows loading buffer screen between menuView and gamePlay view
            // The buffer fill uses a fixed 800x480 size, not the screen size.
            Bitmap.draw(g, 0, 0, 800, 480, 0, 0, 0);
            Bitmap.drawText(g, "Please wait", GameManager.screenWidth / 2 - Bitmap.getTextWidth("Please wait") / 2, GameManager.screenHeight / 2, 255,
                    255, 255, 255);
        } else {

            // Drawing Menu Sprite
            SpineSkeleton.draw(g, menuSprite.skeleton);

            // Drawing Biker Sprite
            if (exitTimer <= 60.02401f) {
                SpineSkeleton.draw(g, bikerSprite.skeleton);
            }

            // Once the exit is confirmed only the menu and biker are drawn, so no buttons show
            // during the exit animation.
            if (exitConfirmed) {
                return;
            }
            if (!GameController.isInitializing) {

                if (!GameController.isSuspended) {
                    // The sign-out image also shows when the saved "shouldConnectGPGS" flag is
                    // "true", which the background sign-in writes only after signIn returns.
                    if (GameServices.isSignedIn()) {
                        Bitmap.draw(g, signOutImage, (int) signInPos.x, (int) signInPos.y);
                    } else if (GamePrefs.getStringOrDefault("shouldConnectGPGS", null) != null && GamePrefs.getStringOrDefault("shouldConnectGPGS", null).equals("true")) {
                        Bitmap.draw(g, signOutImage, (int) signInPos.x, (int) signInPos.y);
                    } else {
                        Bitmap.draw(g, signInImage, (int) signInPos.x, (int) signInPos.y);
                    }
                    Bitmap.draw(g, cloudSyncImage, cloudSyncPos.x, cloudSyncPos.y);
                }


                // achievementsPos is the image center, the same convention the touch test uses.
                Bitmap.draw(g, achievementsImage, (int) achievementsPos.x - achievementsImage.getWidth() / 2, (int) achievementsPos.y - achievementsImage.getHeight() / 2);


                Bitmap.draw(g, twitterImage, twitterPos.x, twitterPos.y);
                Bitmap.draw(g, gPlusImage, gPlusPos.x, gPlusPos.y);
            }

            Bitmap.draw(g, timeBackground, 0, -2);
            StarCounter.drawStarCounterAt(g, GameController.gameplayFont, medalImage, 0.8f, 0.8f, medalPos);

            // When ads are blocked the video button is neither drawn nor reacts to presses.
            if (!GameController.adsBlocked) {
                SpineSkeleton.draw(g, videoAdButton.skeleton);
            }

            SpineSkeleton.draw(g, startButton.skeleton);
        }

    }

    @Override
    public int getResult() {
        // Returns 3 while a game start is pending, the start button was pressed, or the opening
        // delay is still running; otherwise 0.
        return (goToGame || (startPressed || ((currentTime - menuStartTime < minMenuDelay)))) ? 3 : 0;
    }

    @Override
    public void paint(PolygonSpriteBatch g) {

    }

    @Override
    public void onKeyPressed(int keyCode) {
    }

    @Override
    public void onKeyReleased(int keyCode) {
    }

    @Override
    public void onPointerPressed(int id, int x, int y) {
        // The video button has priority. The Facebook test has no right or bottom edge, so any
        // press right of and below facebookPos arms it.
        if (MathUtil.attachmentNameAt(x, y, videoAdButton) != null) {
            if (!GameController.adsBlocked) {
                GameController.playClickSound();
                GameController.showVideoAd();
                videoAdButton.setAnimationById(GameConstants.loadingId, true);
            }
        } else if (x > facebookPos.x && y > facebookPos.y) {
            facebookArmed = true;
        }
    }

    @Override
    public void onDialogResult(int id, int buttonIndex) {
        // The click sound plays for every dialog result. Index 0 is the first option, "Yes" for
        // the exit dialog, and for dialog 758 the first option starts purchase 40 and sets
        // lastResult to -999.
        GameController.playClickSound();
        if (id == 101) {
            if (buttonIndex == 0) {
                exitConfirmed = true;
            }
        } else if (id == 758) {
            if (buttonIndex == 0) {
                lastResult = -999;
                StoreManager.startPlatformPurchase(40, StorePurchasePopup.create(40, null));
            }
        }
    }

    @Override
    public void onPointerReleased(int id, int x, int y) {
        
    	// Checked before everything else and without returning, so the same release can still
    	// trigger the other areas below.
    	if (MathUtil.attachmentNameAt(x, y, startButton) != null) {
        	startButton.setAnimation("press", false);
            startPressed = true;
            trophySound.play();
        }
    	
        // While the controller is initializing, only the sound toggle responds: all three audio
        // flags flip together, the choice is saved, the frame and music follow it, and the method
        // returns.
        if (GameController.isInitializing) {
            if (pauseButton.contains(x, y)) {
                GameController.audioEnabled = !GameController.audioEnabled;
                GameController.musicEnabled = GameController.audioEnabled;
                GameController.sfxEnabled = GameController.audioEnabled;
                GamePrefs.putString("SoundOn", String.valueOf(GameController.audioEnabled));
                if (!GameController.sfxEnabled) { // Sound toggle buttons
                    pauseButton.frameIndex = 1;
                } else {
                    pauseButton.frameIndex = 0;
                }

                if (GameController.musicEnabled && GameController.audioEnabled) {
                    GameController.startMenuMusic();
                } else {
                    GameController.pauseMenuMusic();
                }
                GameController.playClickSound();
            }
            return;
        }

        if (!GameController.isSuspended) {
            // The cloud sync area is a full rectangle the size of its image, active only when not
            // suspended.
            if (x > cloudSyncPos.x && y > cloudSyncPos.y) {
                if (x < cloudSyncPos.x + cloudSyncImage.getWidth() && y < cloudSyncPos.y + cloudSyncImage.getHeight()) {
                    com.taltavik.riextensions.sync.cloud.CloudSyncDialog.show();
                }
            }
        }
        // The Facebook, Twitter and Google+ areas are exclusive; Facebook wins on overlap, since
        // its region is unbounded to the right and bottom.
        if (x > facebookPos.x && y > facebookPos.y) {
            if (facebookArmed) {
                openFacebook();
                facebookArmed = false;
            }
        } else if (x > twitterPos.x && x < twitterPos.x + twitterImage.getWidth() && y > twitterPos.y && y < twitterPos.y + twitterImage.getHeight()) {
            openTwitter();
        } else if (x > gPlusPos.x && x < gPlusPos.x + gPlusImage.getWidth() && y > gPlusPos.y && y < gPlusPos.y + gPlusImage.getHeight()) {
            openGooglePlus();
        }

        // Anything right of exitPos.x and above exitPos.y, the top-right corner, requests exit;
        // the dialog itself opens on the next update.
        if (x > exitPos.x && y < exitPos.y) {
            exitRequested = true;
            com.taltavik.riextensions.sync.SyncManager.onExitRequested();
        } else if (!GameController.isSuspended && x > signInPos.x && x < signInPos.x + signInImage.getWidth() && y > signInPos.y && y < signInPos.y + signInImage.getHeight()) {
            GameController.playClickSound();
            // Sign-out saves "false" at once. Sign-in runs on a new thread so it does not block
            // input, and "true" is saved only if signIn does not throw.
            if (GameServices.isSignedIn()) {
                GameServices.signOut();
                GamePrefs.putString("shouldConnectGPGS", "false");
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            GameServices.signIn();
                            GamePrefs.putString("shouldConnectGPGS", "true");
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        } else if (!GameController.isSuspended && x > achievementsPos.x - achievementsImage.getWidth() / 2 && x < achievementsPos.x + achievementsImage.getWidth() / 2 && y > achievementsPos.y - achievementsImage.getHeight() / 2 && y < achievementsPos.y + achievementsImage.getHeight() / 2) {
            GameController.playClickSound();
            GameServices.showAchievements();
        }

        Point touch = new Point(x, y);
        // The same four quads map to different actions per screenState; null checks are only
        // needed in 501 because the other states are reached only after a 501 press.
        if (screenState == 501) {
            if (soundButton != null && Point.containsPoint(touch, soundButton)) {
                selectSound();
            } else if (scoresButton != null && Point.containsPoint(touch, scoresButton)) {
                selectScores();
            } else if (helpButton != null && Point.containsPoint(touch, helpButton)) {
                selectHelp();
            } else if (moreButton != null && Point.containsPoint(touch, moreButton)) {
                selectMore();
            }

        } else if (screenState == 502) {

            if (Point.containsPoint(touch, soundButton)) {
                selectCareer();
            } else if (Point.containsPoint(touch, scoresButton)) {
                selectSurvival();
            } else if (Point.containsPoint(touch, helpButton)) {
                toggleSound();
            } else if (Point.containsPoint(touch, moreButton)) {
                selectBack();
            }

        } else if (screenState == 503) {

            if (Point.containsPoint(touch, soundButton)) {
                selectCredits();
            } else if (Point.containsPoint(touch, scoresButton)) {
                selectFeedback();
            } else if (Point.containsPoint(touch, helpButton)) {
                selectMoreGames();
            } else if (Point.containsPoint(touch, moreButton)) {
                selectBack();
            }

        }
        
    }

    @Override
    public void onPointerDragged(int id, int x, int y) {
        
    }

    @Override
    public void onBack() {
        // On the first button set, back asks to quit; in either sub-set it plays the back
        // animation and update returns to 501.
        Logger.log("On back key View menu");
        if (screenState == 501) {
            exitRequested = true;
        } else {
            selectBack();
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void dispose() {
        // References are dropped so the skeletons and bitmaps can be collected; only medalImage is
        // disposed explicitly, and the Effects skeleton data is released to balance the loads in
        // the constructor.
        menuSprite = null;
        bikerSprite = null;

        signInImage = null;
        signOutImage = null;
        achievementsImage = null;
        removeAdsImage = null;
        gPlusImage = null;
        twitterImage = null;

        soundButton = null;
        scoresButton = null;
        helpButton = null;
        moreButton = null;

        facebookPos = null;
        twitterPos = null;
        gPlusPos = null;
        exitPos = null;
        Effects.releaseVideoButton();
        Effects.releaseStartButton();
        if (medalImage != null) {
            medalImage.dispose();
        }
        medalImage = null;

        // pendingReload is set by selectSurvival, so leaving for survival stops the menu music
        // here.
        if (GameController.pendingReload) {
            GameController.stopMenuMusic();
        }

        // The sprite batch is flushed before resources are disposed, so pending draws that use
        // them are submitted first.
        GameApp.instance.spriteBatch.flush();

        ResourceDisposer.disposeAll(this, null, false);
    }

    private void createButtonQuads() {
        // Each quad is given as four screen-relative corners. The four buttons step down and to
        // the right in about 10% height increments, matching the slanted buttons in the menu
        // skeleton.
        soundButton = new QuadBounds(new Point(GameController.percentOfWidth(13.5f), GameController.percentOfHeight(47.91f)), new Point(GameController.percentOfWidth(30.62f), GameController.percentOfHeight(37.5f)), new Point(GameController.percentOfWidth(32.75f), GameController.percentOfHeight(46.25f)), new Point(GameController.percentOfWidth(15.62f), GameController.percentOfHeight(57.08f)));
        scoresButton = new QuadBounds(new Point(GameController.percentOfWidth(15.75f), GameController.percentOfHeight(58.33f)), new Point(GameController.percentOfWidth(33.5f), GameController.percentOfHeight(47.5f)), new Point(GameController.percentOfWidth(36.0f), GameController.percentOfHeight(56.87f)), new Point(GameController.percentOfWidth(18.12f), GameController.percentOfHeight(67.29f)));
        helpButton = new QuadBounds(new Point(GameController.percentOfWidth(18.5f), GameController.percentOfHeight(68.33f)), new Point(GameController.percentOfWidth(36.5f), GameController.percentOfHeight(58.12f)), new Point(GameController.percentOfWidth(38.75f), GameController.percentOfHeight(67.08f)), new Point(GameController.percentOfWidth(21.3f), GameController.percentOfHeight(78.33f)));
        moreButton = new QuadBounds(new Point(GameController.percentOfWidth(21.62f), GameController.percentOfHeight(79.16f)), new Point(GameController.percentOfWidth(38.87f), GameController.percentOfHeight(68.33f)), new Point(GameController.percentOfWidth(41.62f), GameController.percentOfHeight(77.5f)), new Point(GameController.percentOfWidth(24.0f), GameController.percentOfHeight(88.54f)));
    }

    private void playButtonAnimation(String name) {
        menuSprite.setAnimation(name, false);
    }

    /**
     * While suspended the Facebook page opens by URL in a browser; otherwise the social-pages
     * extension handles it. Twitter and Google+ below follow the same split.
     */
    private void openFacebook() {
        GameController.playClickSound();
        if (GameController.isSuspended) {
            PlatformService.openURL("https://www.facebook.com/ExampleStudio");
        } else {
            com.taltavik.riextensions.social.pages.SocialPages.openFacebook();
        }
    }

    private void openTwitter() {
        GameController.playClickSound();
        if (GameController.isSuspended) {
            PlatformService.openURL("https://twitter.com/ExampleStudio");
        } else {
            com.taltavik.riextensions.social.pages.SocialPages.openTwitter();
        }
    }

    private void openGooglePlus() {
        GameController.playClickSound();
        if (GameController.isSuspended) {
            PlatformService.openURL("https://plus.google.com/+ExampleStudio");
        } else {
            com.taltavik.riextensions.social.pages.SocialPages.openGooglePlus();
        }
    }

    /**
     * The animation variant follows the current sound setting; no clickTime is stored because
     * update acts on soundPressed without a delay.
     */
    private void selectSound() {
        GameController.playClickSound();

        if (GameController.audioEnabled) {
            playButtonAnimation("Play-soundon");
        } else {
            playButtonAnimation("Play-soundoff");
        }
        soundPressed = true;
    }

    private void selectScores() {
        GameController.playClickSound();
        playButtonAnimation("Scores");
        scoresPressed = true;
        clickTime = PlatformService.currentTimeMillis();
    }

    private void selectHelp() {
        GameController.playClickSound();
        playButtonAnimation("Help");
        helpPressed = true;

        clickTime = PlatformService.currentTimeMillis();
    }

    private void selectMore() {
        GameController.playClickSound();
        playButtonAnimation("More");
        morePressed = true;
    }

    private void selectCareer() {
        // If a career animation is already playing, repeated taps return early so the mode and
        // click time are not reset.
        if (menuSprite.currentAnimation == "Career-soundon" || menuSprite.currentAnimation == "Career-soundoff") {
            return;
        }

        GameController.playClickSound();

        if (GameController.audioEnabled) {
            playButtonAnimation("Career-soundon");
        } else {
            playButtonAnimation("Career-soundoff");
        }

        Game.gameMode = 601;
        careerPressed = true;
        clickTime = PlatformService.currentTimeMillis();
    }

    private void selectSurvival() {

        if (menuSprite.currentAnimation == "Survival-soundon" || menuSprite.currentAnimation == "Survival-soundoff") {
            return;
        }
        GameController.playClickSound();

        if (GameController.audioEnabled) {
            playButtonAnimation("Survival-soundon");
        } else {
            playButtonAnimation("Survival-soundoff");
        }
        // Survival also sets pendingReload, which makes dispose stop the menu music.
        Game.gameMode = 602;
        GameController.pendingReload = true;
        clickTime = PlatformService.currentTimeMillis();
        survivalPressed = true;


    }

    private void toggleSound() {
        Logger.log("select sound toggle");

        // All three audio flags flip together, and the value is saved as "true"/"false", the same
        // string the constructor reads back.
        GameController.audioEnabled = !GameController.audioEnabled;
        GameController.musicEnabled = GameController.audioEnabled;
        GameController.sfxEnabled = GameController.audioEnabled;
        GamePrefs.putString("SoundOn", String.valueOf(GameController.audioEnabled));


        if (GameController.audioEnabled) {
            playButtonAnimation("Sound_off");
        } else {
            playButtonAnimation("Sound_on");
        }

        if (GameController.musicEnabled && GameController.audioEnabled) {
            GameController.startMenuMusic();
        } else {
            GameController.pauseMenuMusic();
        }
        GameController.playClickSound();

    }

    private void selectBack() {
        GameController.playClickSound();
        // The back animation depends on which sub-set is showing; update consumes backPressed only
        // in 502 and 503 and returns to 501.
        if (screenState == 503) {
            playButtonAnimation("Back-credits");
        } else if (screenState == 502) {

            if (GameController.audioEnabled) {
                playButtonAnimation("Back-career-soundon");
            } else {
                playButtonAnimation("Back-career-soundoff");
            }

        }
        backPressed = true;
    }

    private void showExitDialog() {
        GameController.playClickSound();
        // The id 101 and option order are matched in onDialogResult; "Yes" must stay first.
        PlatformService.showDialog(101, "Exit", "Are you sure you want to quit?", new String[]{"Yes", "No"});
    }

    private void selectCredits() {
        // Ignores taps while the credits animation is already playing, so the action and clickTime
        // are not repeated; feedback and more games below guard the same way.
        if (menuSprite.currentAnimation.equals("Credits")) {
            return;
        }
        GameController.playClickSound();
        playButtonAnimation("Credits");
        clickTime = PlatformService.currentTimeMillis();
        creditsPressed = true;
    }

    private void selectFeedback() {
        if (menuSprite.currentAnimation.equals("Feedback")) {
            return;
        }
        GameController.playClickSound();
        playButtonAnimation("Feedback");
        clickTime = PlatformService.currentTimeMillis();
        feedbackPressed = true;
    }

    private void selectMoreGames() {
        if (menuSprite.currentAnimation.equals("More_games")) {
            return;
        }
        GameController.playClickSound();
        playButtonAnimation("More_games");
        clickTime = PlatformService.currentTimeMillis();
        moreGamesPressed = true;
    }

    @Override
    public void onTextEntered(String value) {
        // Matching is case-insensitive: any text containing "video" switches the video button to
        // the fruit animation.
        value = value.toLowerCase();
        if (videoAdButton != null) {
            if (value.contains("video")) {
                videoAdButton.setAnimationById(GameConstants.tvFruitId, true);
            }
        }
    }

    @Override
    public void onTextCleared(String value) {
        value = value.toLowerCase();
        if (videoAdButton != null) {
            // The fruit animation is left alone; otherwise text containing "video" puts the button
            // back into the loading animation.
            if (videoAdButton.currentAnimation.equalsIgnoreCase("tvFruit")) {
                // no need to call
            } else {
                if (value.contains("video")) {
                    videoAdButton.setAnimationById(GameConstants.loadingId, true);
                }
            }
        }
    }

    @Override
    public void onSwipe(int startX, int startY) {

    }

    @Override
    public void onNamedEvent(int type, String name) {

    }
}
