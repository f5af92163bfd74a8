/*
 * Acts as the game's central static controller. startGame registers an instance as the ad
 * listener, decides whether ads run, loads skins, stars, store items, fonts and product prices,
 * and shows the splash view; preload2 then seeds and loads saved progress. Screens change through
 * openScreen, which disposes the current screen and then either builds the next one through
 * createScreen or first shows a video ad. In the ad case, onAdClosed schedules the switch to the
 * remembered lastScreenId. Nearly all state sits in public static fields shared with the screens,
 * and everything that persists is stored as GamePrefs strings.
 */
package com.taltavik.stuntextreme;

import com.taltavik.ads.AdController;
import com.taltavik.core.AssetCache;
import com.taltavik.core.BitmapFont;
import com.taltavik.core.DialogManager;
import com.taltavik.core.GameManager;
import com.taltavik.core.GameScreen;
import com.taltavik.core.StateSwitcher;
import com.taltavik.platform.AudioTrack;
import com.taltavik.platform.GameApp;
import com.taltavik.platform.GamePrefs;
import com.taltavik.platform.IapManager;
import com.taltavik.platform.KeyValueStore;
import com.taltavik.platform.Logger;
import com.taltavik.platform.MusicTrack;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.admanager.AdListener;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.gameservices.GameServices;
import com.taltavik.riextensions.gameservices.GameServicesEvent;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.ParamMap;
import com.taltavik.store.RemoteScreen;
import com.taltavik.store.StoreManager;
import com.taltavik.store.StoreView;

import java.io.IOException;

/**
 * An instance is created only in startGame, to receive ad and game services callbacks; all other
 * behaviour is static.
 */
public class GameController extends AdController implements AdListener, GameServices.Listener
{
    /**
     * Recomputed in startGame from the ads-removed purchase and forced to true whenever adsBlocked
     * is set.
     */
    public static boolean adsDisabled = true;
    public static boolean wasReset;
    public static boolean initialized;
    public static KeyValueStore<Integer, Player.Skin> skinMap;
    public static boolean gameStarted;
    public static int lastUnlockLevel;
    public static boolean adShowing;
    public static boolean gamePaused;
    public static boolean soundOn = true;
    public static BitmapFont scoreAboutContentFont, gameplayFont, gameplayStrokeFont, headingAboutFont, clearScreenFont, stuntNameFont, clearScreenGrayFont, checkpointFont, bestTimeFont, tutorialFont, lapFont;
    public static boolean pendingReload = false;
    public static boolean ignoreInput = false;
    public static AudioTrack clickSound;
    public static MusicTrack menuMusic;
    public static String userName;
    public static int topScore;
    public static int clickSoundId;
    public static boolean crashMessageShown;
    public static boolean audioEnabled = true;
    public static boolean sfxEnabled = true;
    public static boolean vibrateEnabled = true;
    public static boolean musicEnabled = true;
    public static boolean canContinue = true;
    public static boolean levelCompleted = false;
    public static int progressPercent = 50;
    /**
     * Once set, showAd returns at once, and startGame also sets adsDisabled.
     */
    public static boolean adsBlocked = false;
    public static boolean isSuspended = false;
    public static boolean isInitializing = false;
    /**
     * A value of 2 makes the next completed rewarded video go to SaveMeScreen instead of granting
     * medals; -1 means no pending action.
     */
    public static int pendingAdAction = -1;
    /**
     * Set by openScreen before any ad is shown, so that onAdClosed can schedule the screen the
     * player asked for.
     */
    private static int lastScreenId = -1;
    public static boolean isConnectingGpgs = false;

    public static void startGame()
    {
        // Clears the Effects instance and installs a new listener before any ad call below, so ad
        // callbacks reach this class.
        Effects.instance = null;
        AdController.setAdListener(new GameController());

        adsDisabled = IapManager.isAdsRemoved();
        Logger.log("...disableAds      . " + adsDisabled);

        GameController.isInitializing = false;

        // A suspended session gets 4 lives and blocks ads; the blocked flag then forces
        // adsDisabled on the next step.
        if (GameController.isSuspended)
        {
            GameConstants.lives = 4;
            GameController.adsBlocked = true;
        }

        if (GameController.adsBlocked)
        {
            GameController.adsDisabled = true;
        }

        Logger.log("in start game disable value" + adsDisabled);
        if (!adsDisabled)
        {
            AdManager.enableAds();
        }
        else
        {
            AdManager.disableAds();
        }

        // Ads are requested even when disabled; AdManager was switched on or off just above,
        // before these calls.
        AdController.showAd("start");
        AdManager.cacheAd("nativeAd1");
        AdController.showAd("video1");
        connectGooglePlayServices();//connect gpgs

        progressPercent = 50;
        GameApp.instance.exiting = false;
        Logger.logMask = 0x8f;
        // The skin map must exist before anything calls getSelectedSkin or isSkinSelected, which
        // look skins up in it.
        initSkinMap();
        StarCounter.loadFont();
        StarCounter.loadStars();
        StoreManager.registerItems();
        StoreManager.restoreItems();
        loadLastUnlockLevel();

        // Fonts are loaded before SplashView is created, since the screens draw with these static
        // fonts.
        cacheProductDescriptions();
        loadFonts();
        GameManager.currentCanvas = new SplashView();

        String vibrate = GamePrefs.getStringOrDefault("VibrateDevice", "true");
        // Any stored value other than "true" or "false" leaves vibrateEnabled at its current
        // value.
        if (vibrate.equals(("true")))
        {
            vibrateEnabled = true;
        }
        else if (vibrate.equals(("false")))
        {
            vibrateEnabled = false;
        }

    }

    /**
     * Keys are the item ids stored under PLAYER_SKIN_STORAGE; ids 0 to 3 map straight to skins 0
     * to 3, while 33 and 34 map to skins 4 and 5.
     */
    private static void initSkinMap()
    {
        skinMap = new KeyValueStore<Integer, Player.Skin>();
        skinMap.put(0, Player.Skin.SKIN_0);
        skinMap.put(1, Player.Skin.SKIN_1);
        skinMap.put(2, Player.Skin.SKIN_2);
        skinMap.put(3, Player.Skin.SKIN_3);
        skinMap.put(33, Player.Skin.SKIN_4);
        skinMap.put(34, Player.Skin.SKIN_5);
    }

    /**
     * Returns the shared statics to their defaults; skinMap becomes empty, so getSelectedSkin
     * returns null for any stored id until initSkinMap runs again.
     */
    public static void resetState()
    {

        gamePaused = false;
        scoreAboutContentFont = gameplayFont = gameplayStrokeFont = headingAboutFont = clearScreenFont = stuntNameFont = clearScreenGrayFont = checkpointFont = bestTimeFont = tutorialFont = lapFont = null;
        adsDisabled = false;
        clickSound = null;
        menuMusic = null;
        userName = null;
        soundOn = true;
        ignoreInput = false;
        audioEnabled = true;
        musicEnabled = true;
        sfxEnabled = true;
        topScore = 0;
        clickSoundId = 0;
        crashMessageShown = false;
        canContinue = true;
        wasReset = false;
        levelCompleted = false;
        progressPercent = 50;
        initialized = false;
        adsBlocked = false;
        skinMap = new KeyValueStore<>();
        gameStarted = false;
        pendingAdAction = -1;
        lastUnlockLevel = 0;
        lastScreenId = -1;
    }

    /**
     * The current canvas must be non-null, because it is disposed unconditionally after being
     * detached from GameManager.
     */
    public static void openScreen(int canvasId)
    {

        TargetManager.reset();
        // Only the first open dialog is closed, and none is closed while the session is suspended.
        if (!isSuspended && DialogManager.dialogs.size() > 0)
        {
            DialogManager.dialogs.get(0).close();
        }
        GameScreen previousCanvas = GameManager.currentCanvas;

        GameManager.currentCanvas = null;

        // Cached assets are dropped before the next screen is built, so that screen reloads
        // whatever it needs.
        AssetCache.disposeAll();

        previousCanvas.dispose();
        // Recorded before any ad is shown, because onAdClosed schedules this id once the ad ends.
        lastScreenId = canvasId;

        // Leaving Game for the main menu shows a ready "start" or "middle" video ad instead of
        // creating the menu at once; the menu then comes through onAdClosed, and currentCanvas
        // stays null meanwhile.
        if (previousCanvas instanceof Game && canvasId == 201)
        {
            if (isAdReady("start"))
            {
                showVideoAd("start");
            }

            else if (isAdReady("middle"))
            {
                showVideoAd("middle");
            }
            else
            {
                createScreen(canvasId);
            }
        }
        else if (canvasId == 200)
        {
            // When entering Game with a "start" ad ready, the ad is shown and showAd is called for
            // "middle" and "end", and the screen waits for onAdClosed; when nothing is loading or
            // ready, "middle" is requested and the screen is created at once.
            if (isAdReady("start"))
            {
                showVideoAd("start");
                showAd("middle");
                showAd("end");
            }
            else if (!isAdLoading("start") && !isAdLoading("middle") && !isAdReady("middle"))
            {
                showAd("middle");
                createScreen(canvasId);
            }
            else
            {
                createScreen(canvasId);
            }
        }
        else
        {
            createScreen(canvasId);
        }
    }

    public static void createScreen(int canvasId)
    {
        try
        {
            // Any screen other than the store clears StoreView.initialized, so the store sets
            // itself up again the next time it opens.
            if (canvasId != 210 && StoreView.initialized)
            {
                StoreView.initialized = false;
            }
            TargetManager.pendingTargets.clear();
            GameManager.pendingSelection = canvasId;
            // Ids without a case, such as 205 or 209, leave currentCanvas as it was, which after
            // openScreen is null.
            switch (canvasId)
            {
                // Id 211 builds the same StoreView as 210 but also sets skinIntroActive.
                case 200:
                    GameManager.currentCanvas = new Game();
                    break;
                case 201:
                    GameManager.currentCanvas = new MainMenuView();
                    break;
                case 202:
                    GameManager.currentCanvas = new SplashView();
                    break;
                case 203:
                    GameManager.currentCanvas = new HelpView();
                    break;
                case 204:
                    GameManager.currentCanvas = new LevelSelectView();
                    break;
                case 206:
                    GameManager.currentCanvas = new CreditsView();
                    break;
                case 207:
                    GameManager.currentCanvas = new HighScoreScreen();
                    break;
                case 208:
                    GameManager.currentCanvas = new StartupScreen();
                    break;
                case 210:
                    GameManager.currentCanvas = new StoreView();
                    break;
                case 211:
                    GameManager.currentCanvas = new StoreView();
                    StoreView.skinIntroActive = true;
                    break;
                case 212:
                    GameManager.currentCanvas = new LoadingScreen();
                    break;
                case 213:
                    GameManager.currentCanvas = new RemoteScreen();
                    break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Percent reference for screen resolutions
     */
    public static int percentOfWidth(float percent)
    {
        // The cast applies to the product, so the division by 100 is an integer one: width 1280 at
        // 12.5 gives 16000, then 160.
        return (int) (GameManager.screenWidth * percent) / 100;

    }

    public static int percentOfHeight(float percent)
    {
        return (int) (GameManager.screenHeight * percent) / 100;
    }

    /**
     * Integer math truncates: 300 in a parent of 1280 gives 30000 / 1280 = 23, and a parentSize of
     * 0 throws ArithmeticException.
     */
    public static int toPercent(int oldSize, int parentSize)
    {
        return ((oldSize * 100) / parentSize);
    }

    public static int fromPercent(int percentSize, int parentSize)
    {
        // The inverse of toPercent, though not exact: 23 percent of 1280 gives 294, not the
        // original 300.
        return ((percentSize * parentSize) / 100);
    }

    public static void loadFonts()
    {
        // All fonts share one try block, so one failing load leaves that font and every later one
        // null.
        try
        {
            checkpointFont = new com.taltavik.core.BitmapFont("/Font/font_checkpoint");
            tutorialFont = new com.taltavik.core.BitmapFont("/Font/tutorial");
            scoreAboutContentFont = new com.taltavik.core.BitmapFont("/Font/score_aboutcontent");
            lapFont = new com.taltavik.core.BitmapFont("/Font/font_lap");
            gameplayFont = new com.taltavik.core.BitmapFont("/Font/font_gameplay");
            gameplayStrokeFont = new BitmapFont("/Font/font_gameplay_with_stroke");
            headingAboutFont = new com.taltavik.core.BitmapFont("/Font/heading_about");
            stuntNameFont = new com.taltavik.core.BitmapFont("/Font/fontStuntName");
            clearScreenFont = new com.taltavik.core.BitmapFont("/Font/font_clear_screen");
            bestTimeFont = new com.taltavik.core.BitmapFont("/Font/fontBestTime");
            clearScreenGrayFont = new com.taltavik.core.BitmapFont("/Font/font_clearscreen_gray");
        }
        catch (IOException e)
        {
            e.printStackTrace();
            Logger.log("exception while loading fonts " + e.getMessage());
        }
    }

    public static void preload2()
    {
        try
        {
            // The splash progress runs 5, 10, 20, 40, 55, 65, 85, 95 and then 100.
            int p = 5;
            SplashView.setProgress(p);
            soundOn = PlatformService.isSupported();

            clickSoundId = AudioTrack.getMaxInstances("/Audio/click.ogg");
            // The click sound is loaded only when the reported count exceeds 5 and the platform
            // service is enabled; otherwise clickSound stays null and playClickSound does nothing.
            if (clickSoundId > 5)
            {
                if (com.taltavik.platform.PlatformService.isEnabled())
                {
                    clickSound = new AudioTrack(100, "/Audio/click.ogg", 1);
                }
            }

            SplashView.setProgress(p += 5);
            //initialize default save data
            GameController.initDefaultSaveData();

            //load level data, user name and top score
            loadLevelData();

            SplashView.setProgress(p += 10);
            SplashView.setProgress(p += 20);

            SplashView.setProgress(p += 15);

            SplashView.setProgress(p += 10);
            SplashView.setProgress(p += 20);

            SplashView.setProgress(p += 10);

            SplashView.setProgress(100);


            // Stopped only after progress reaches 100; an exception skips this and is reported
            // through the platform service instead.
            PlatformService.stopRenderLoop();
        }
        catch (Exception e)
        {
            Logger.log("EXCEPTION :" + e);
            e.printStackTrace();
            PlatformService.reportError("Game.cs -> preload()", e);
        }
    }

    public static void placeholder()
    {
    }

    public static void playClickSound()
    {
        if (GameController.sfxEnabled && clickSound != null)
        {
            clickSound.play();
        }
    }

    public static void saveLastUnlockLevel(int lastUnlockLevel)
    {
        GamePrefs.putString("lastUnlockLevel", "" + lastUnlockLevel);
        GameController.lastUnlockLevel = lastUnlockLevel;
    }

    public static void loadLastUnlockLevel()
    {
        // Defaults to 2 when nothing was saved; a stored value that is not a number throws
        // NumberFormatException.
        lastUnlockLevel = Integer.parseInt(GamePrefs.getStringOrDefault("lastUnlockLevel", "2"));
        Logger.log("LAST LEVEL UNLOCK " + lastUnlockLevel);
    }

    /**
     * Initializing default save data
     */
    public static void initDefaultSaveData()
    {
        String strLevelData = GamePrefs.getStringOrDefault("s0", null);
        if (strLevelData == null)
        {// first game launch
            strLevelData = " 000000000";
            GamePrefs.putString("s0", strLevelData);
        }
        strLevelData = GamePrefs.getStringOrDefault("s1", null);
        if (strLevelData == null)
        {// first game launch
            strLevelData = "0000000000";
            GamePrefs.putString("s1", strLevelData);
        }
        strLevelData = GamePrefs.getStringOrDefault("s2", null);
        if (strLevelData == null)
        {// first game launch
            strLevelData = "0000000000";
            GamePrefs.putString("s2", strLevelData);
        }
        strLevelData = GamePrefs.getStringOrDefault("s3", null);
        if (strLevelData == null)
        {// first game launch
            strLevelData = "0000000000";
            GamePrefs.putString("s3", strLevelData);
        }
        strLevelData = GamePrefs.getStringOrDefault("s4", null);
        if (strLevelData == null)
        {// first game launch
            strLevelData = "0000000000";
            GamePrefs.putString("s4", strLevelData);
        }
        strLevelData = GamePrefs.getStringOrDefault("s5", null);
        if (strLevelData == null)
        {// first game launch
            strLevelData = "0000000000";
            GamePrefs.putString("s5", strLevelData);
        }
        strLevelData = GamePrefs.getStringOrDefault("s6", null);
        if (strLevelData == null)
        {// first game launch
            strLevelData = "0";
            GamePrefs.putString("s6", strLevelData);
        }
        String username = GamePrefs.getStringOrDefault("userName", null);
        if (username == null)
        {
            GamePrefs.putString("userName", "player");
            GamePrefs.putString("topScore", "0");
        }
        String crashmessage = GamePrefs.getStringOrDefault("crashMsgShown", null);
        if (crashmessage == null)
        {
            GamePrefs.putString("crashMsgShown", "false");
        }
    }

    /**
     * Load level data, user name, top score and the crash message flag.
     */
    public static void loadLevelData()
    {
        String data = "";
        data += GamePrefs.getStringOrDefault("s0", "0000000000");
        data += GamePrefs.getStringOrDefault("s1", "0000000000");
        data += GamePrefs.getStringOrDefault("s2", "0000000000");
        data += GamePrefs.getStringOrDefault("s3", "0000000000");
        data += GamePrefs.getStringOrDefault("s4", "0000000000");
        data += GamePrefs.getStringOrDefault("s5", "0000000000");
        data += GamePrefs.getStringOrDefault("s6", "0000000000");
        Logger.log("Fetching level data: " + data);
        LevelSettings.textBuffer = new StringBuilder(data);

        userName = GamePrefs.getStringOrDefault("userName", null);
        String s = GamePrefs.getStringOrDefault("topScore", "0");
        // A non-numeric stored score throws NumberFormatException.
        topScore = Integer.parseInt(s);

        String data1 = GamePrefs.getStringOrDefault("crashMsgShown", "false");
        Logger.log("crashMsgShown data: " + data1);

        // Only ever sets the flag; a stored "false" leaves crashMessageShown as it was.
        if (data1.equals("true"))
        {
            crashMessageShown = true;
        }
    }

    /**
     * Only persists the score; the in-memory topScore field is not updated here.
     */
    public static void saveTopScore(int score)
    {
        Logger.log("Saving score: " + score);
        GamePrefs.putString("topScore", score + "");
    }

    public static void saveUserName()
    {
        Logger.log("Saving username: " + GameController.userName);
        GamePrefs.putString("userName", GameController.userName);
    }

    public static void setCrashMessageShown()
    {
        crashMessageShown = true;
        GamePrefs.putString("crashMsgShown", "true");
    }

    public static void stopMenuMusic()
    {
        if (menuMusic != null)
        {
            menuMusic.unload();
            menuMusic = null;
        }
    }

    /**
     * Builds the track only once; after stopMenuMusic unloads it, this must be called again before
     * startMenuMusic can play.
     */
    public static void loadMenuMusic() throws Exception
    {
        if (menuMusic == null)
        {
            menuMusic = new MusicTrack(5 * 16, "/Audio/Menu/menu", -1);
        }
    }

    public static void startMenuMusic()
    {
        if (musicEnabled && menuMusic != null)
        {
            menuMusic.play();
        }
    }

    /**
     * Stops playback but keeps the track loaded, unlike stopMenuMusic.
     */
    public static void pauseMenuMusic()
    {
        if (menuMusic != null)
        {
            menuMusic.stop();
        }
    }

    public static void resumeMenuMusic()
    {
        if (musicEnabled && menuMusic != null)
        {
            menuMusic.playIfIdle();
        }
    }

    public static void updateAudioFlag()
    {
        // Audio counts as enabled while either music or sound effects are on.
        GameController.audioEnabled = GameController.musicEnabled | GameController.sfxEnabled;
    }

    /**
     * Passes a null object, so when offline the player sees the no-connection dialog.
     */
    public static void showVideoAd()
    {
        showAd(null, 1);
    }

    /**
     * Blocked ads return silently, and offline calls show a dialog only for a null object.
     * Otherwise the two video slots alternate: showing one caches the other, and with neither
     * ready video1 is cached and a no-video dialog is shown.
     */
    public static void showAd(Object object, int type)
    {
        Logger.log("showAD: " + object);
        if (GameController.adsBlocked)
        {
            return;
        }
        if (!GameController.isOnline())
        {
            if (object == null)
            {

                PlatformService.showOkDialog("No Internet Connection", "Please Connect to Internet");

            }

            return;
        }
        if (AdManager.isAdAvailable("video1"))
        {
            Logger.log("//**  Showing video1");
            AdManager.showAd("video1");
            AdManager.cacheAd("video2");
        }
        else if (AdManager.isAdAvailable("video2"))
        {
            Logger.log("//** Showing video2");
            AdManager.showAd("video2");
            AdManager.cacheAd("video1");
        }
        else
        {
            AdManager.cacheAd("video1");//if videoads are not ready  ,download videoad
            GameController.playClickSound();
            PlatformService.showOkDialog("No Video", "Sorry No Video Available try after sometime");

        }

    }

    private static boolean isOnline()
    {
        boolean state = com.taltavik.riextensions.utilities.UiThread.isNetworkAvailable();
        return state;
    }

    public static boolean isSkinSelected(int key)
    {
        // Compares by reference against the selected skin and gives false for ids that have no
        // entry in the map.
        return skinMap.get(key) != null && skinMap.get(key) == getSelectedSkin();
    }

    public static Player.Skin getSelectedSkin()
    {
        // With no stored value, item 0 is purchased through StoreManager and SKIN_0 is returned; a
        // stored id missing from skinMap yields null.
        int itemId = Integer.parseInt(GamePrefs.getStringOrDefault("PLAYER_SKIN_STORAGE", "99"));
        Player.Skin skin = null;

        if (itemId == 99)
        {
            StoreManager.purchaseItem(0, null);
            skin = Player.Skin.SKIN_0;
        }
        else
        {
            skin = skinMap.get(itemId);
        }
        return skin;
    }

    //RI_EXTENSIONS
    @Override
    public void onAdShown()
    {
        Logger.log("onadshown");
        adShowing = true;
    }

    /**
     * Refreshes targets, swallowing errors, and hides the current canvas. It then schedules the
     * state change to lastScreenId, which finishes any screen switch that openScreen deferred for
     * an ad.
     */
    @Override
    public void onAdClosed()
    {
        try
        {
            TargetManager.refresh();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (GameManager.currentCanvas != null)
        {
            GameManager.currentCanvas.onHide();
        }

        adShowing = false;
        StateSwitcher.scheduleStateChange(lastScreenId);

    }

    @Override
    public void onRewardedVideoComplete()
    {
        adShowing = false;

        // The pending action is cleared before the revive is granted, so a later video falls
        // through to the medal reward.
        if (pendingAdAction == 2)
        {
            pendingAdAction = -1;
            SaveMeScreen.saveMeCount++;
            SaveMeScreen.grantRevive();

        }
        else
        {
            // Every other completed video awards 50 medals and saves them at once.
            StarCounter.addStars(50);
            StarCounter.saveStars();
            PlatformService.showOkDialog("Thank You", "You received 50 Medal");

        }

    }

    @Override
    public void onRewardedVideoFailed()
    {
        adShowing = false;
    }

    @Override
    public void onGameServicesEvent(GameServicesEvent event)
    {
    }

    /**
     * Seeds each product as name@sku@description@price@currency so the store can show offline
     * defaults, then a background thread queries the IAP products and keeps the first three stored
     * fields, replacing price and currency with fields 3 and 4 from each product's details.
     */
    public static void cacheProductDescriptions()
    {
        GamePrefs.putString("medal_pack_1", "Fruit Pack Small (Jungle Adventures 2)@fruit_pack_1@Get 1000 Medals.@" + "$\u00A02.00" + "@USD");
        GamePrefs.putString("medal_pack_2", "Fruit Pack Medium (Jungle Adventures 2)@fruit_pack_2@Get 1800 Medals.@" + "$\u00A03.00" + "@USD");
        GamePrefs.putString("medal_pack_3", "Fruit Pack Large (Jungle Adventures 2)@fruit_pack_3@Get 3500 Medals.@" + "$\u00A05.00" + "@USD");

        GamePrefs.putString("medal_pack_4", "Fruit Pack Extra Large (Jungle Adventures 2)@fruit_pack_4@Get 8000 Medals.@" + "$\u00A010.00" + "@USD");
        GamePrefs.putString("medal_pack_5", "Fruit Pack Extra Large1 (Jungle Adventures 2)@fruit_pack_5@Get 20000 Medals.@" + "$\u00A020.00" + "@USD");
        GamePrefs.putString("medal_pack_6", "Fruit Pack Extra Large2 (Jungle Adventures 2)@fruit_pack_6@Get 50000 Medals.@" + "$\u00A030.00" + "@USD");
        GamePrefs.putString("medal_pack_7", "Fruit Pack Extra Large3(Jungle Adventures 2)@fruit_pack_7@Get 100000 Medals.@" + "$\u00A050.00" + "@USD");

        GamePrefs.putString("combo_pack_1", "ComboPack1 (Jungle Adventures 2)@bundle_pack_1@Get David + Two time freezer + 800 Medals.@" + "$\u00A03" + "@ USD");
        GamePrefs.putString("combo_pack_2", "ComboPack2 (Jungle Adventures 2)@bundle_pack_2@Get SpaceMan + Punk + Stunt Crasher + 5 Time Freezer + 2000 Medals.@" + "$\u00A08" + "@ USD");
        GamePrefs.putString("combo_pack_3", "ComboPack3 (Jungle Adventures 2)@bundle_pack_3@Get Ranger Z + Jean + Safe Landing + Double Medal + 5 Time Freezer  + Fast Recovery + 6000 Medals.@" + "$\u00A010" + "@ USD");

        GamePrefs.putString("remove_ads", "Remove Ads@Remove Ads@Remove all advertisements from the game and play without any ads.@" + "$\u00A01.00" + "@USD");
        GamePrefs.putString("stunt_crasher", "stunt_crasher @stunt_crasher@By doing stunt player can make opponents fall.@" + "$\u00A01.00" + "@USD");
        GamePrefs.putString("double_medal", "double_medal@double_medal@Get 2 medals for each medal earned.@" + "$\u00A01.00" + "@USD");
        GamePrefs.putString("mega_sale", "Mega Sale @mega_sale@Reduce price by 50% of items bought with medals@" + "$\u00A02.00" + "@USD");
        GamePrefs.putString("score_multiplier", "score_multiplier @score_multiplier@Score will be multiplied by x2 in SurvivMode.@" + "$\u00A01.00" + "@USD");

        GamePrefs.putString("skin_4", "skin_3 @skin_3@Play as Jean@" + "$\u00A02.00" + "@USD");
        GamePrefs.putString("skin_5", "skin_5 @skin_5@Play as Ranger Z.@" + "$\u00A02.00" + "@USD");
        GamePrefs.putString("skin_3", "skin_4 @skin_4@Play as Punk.@" + "$\u00A02.00" + "@USD");
        GamePrefs.putString("unlock_world", "unlock_world @unlock_world@Unlocks all the levels.@" + "$\u00A02.00" + "@USD");


        GamePrefs.putString("safe_landing", "safe_landing @safe_landing@Upon performing stunt in air, biker land safe always.@" + "$\u00A02.00" + "@USD");


        new Thread(new Runnable()
        {
            @Override
            public void run()
            {

                try
                {
                    String[] productIds = new String[]{"medal_pack_1", "medal_pack_2", "medal_pack_3", "medal_pack_4", "medal_pack_5", "medal_pack_6", "medal_pack_7", "unlock_world",
                            "combo_pack_1", "combo_pack_2", "combo_pack_3",
                            "remove_ads", "stunt_crasher", "double_medal", "mega_sale", "score_multiplier", "skin_3", "skin_5", "skin_4", "safe_landing"
                    };
                    IAPProduct[] IAP_PRODUCT = IAP.queryProducts(productIds);

                    Logger.log("**IAP** IAP_PRODUCT  " + IAP_PRODUCT.length + "   ");
                    for (int i = 0; i < IAP_PRODUCT.length; i++)
                    {
                        // Both strings are split on "@"; any exception here, such as a product
                        // with no stored entry, ends the loop and is only logged.
                        String[] productDesc = IAP_PRODUCT[i].getDetails().split("@");//new product desc
                        String[] data1 = GamePrefs.getStringOrDefault(IAP_PRODUCT[i].productId, null).split("@");//name@sku@desc
                        String data = data1[0] + "@" + data1[1] + "@" + data1[2] + "@" + productDesc[3] + "@" + productDesc[4];
                        Debug.log("Product description added : " + data);
                        GamePrefs.putString(IAP_PRODUCT[i].productId, data);
                    }
                    Logger.log("**IAP** Iap Caching successful  " + IAP_PRODUCT.length + "   ");

                    // The star-pack store view, if one is open, reloads its items so it shows the
                    // fetched prices.
                    if (StoreView.starPackScreen != null)
                    {
                        Logger.log("**IAP** Iap Caching Refreshing successful ");
                        StoreView.starPackScreen.refreshItems();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Logger.log("*-*- Error While refreshing IAP cache");
                }
            }
        }).start();
    }


    /**
     * Forwards the ad name to the current screen through onTextEntered; the static onAdDownloaded
     * does the same for callers without an instance.
     */
    @Override
    public void onDownloadComplete(String adName)
    {
        Logger.log("!!! game Download completed for ad " + adName);
        if (GameManager.currentCanvas != null)
        {
            GameManager.currentCanvas.onTextEntered(adName);
        }
    }


    /**
     * Forwards failures through onTextCleared, mirroring onAdDownloadFailed.
     */
    @Override
    public void onDownloadFailed(String adName)
    {
        Logger.log("Ad download failed ");
        if (GameManager.currentCanvas != null)
        {
            GameManager.currentCanvas.onTextCleared(adName);
        }
    }

    public static void onAdDownloaded(String adName)
    {
        Logger.log("!!! game Download completed for ad " + adName);
        if (GameManager.currentCanvas != null)
        {
            GameManager.currentCanvas.onTextEntered(adName);
        }
    }

    public static void onAdDownloadFailed(String adName)
    {
        Logger.log("Ad download failed ");
        if (GameManager.currentCanvas != null)
        {
            GameManager.currentCanvas.onTextCleared(adName);
        }
    }

    /**
     * Dialog requests are ignored while suspended, and any Throwable from DialogManager is only
     * printed.
     */
    @Override
    public void onShowDialog(ParamMap paramMap) {
        if (!GameController.isSuspended)
        {
            try
            {
                DialogManager.show(paramMap);
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void onHideDialog() {
        if (!GameController.isSuspended)
        {
            try
            {
                DialogManager.hide();
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }
        }
    }

    /**
     * isConnectingGpgs stays true while the background thread runs. The thread connects only when
     * shouldConnectGPGS is stored as "true", and a status of 3 stores "false" so later launches
     * skip connecting.
     */
    public static void connectGooglePlayServices()
    {
        GameController.isConnectingGpgs = true;
        new Thread()
        {
            @Override
            public void run()
            {
                boolean shouldConnect = false;
                if (GamePrefs.getStringOrDefault("shouldConnectGPGS", null) != null)
                {
                    shouldConnect = GamePrefs.getStringOrDefault("shouldConnectGPGS", null).equals("true");
                }

                System.out.println("shouldConnect" +shouldConnect);
                if(shouldConnect)
                {
                    System.out.print("connecting. gpgs...................");
                    int gameStatus = GameServices.connect();
                    System.out.print("status code is...................." +gameStatus);
                    if(gameStatus == 3)
                    {
                        GamePrefs.putString("shouldConnectGPGS" , "false");
                    }

                }
                GameController.isConnectingGpgs = false;
            }
        }.start();

    }

}
