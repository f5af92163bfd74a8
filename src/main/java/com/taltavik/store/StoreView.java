/*
 * Implements the store screen, built in two passes: the first update only starts the render loop
 * so the "PLEASE WAIT" bar can paint, and the second builds skeletons, sub-screens and buttons,
 * then switches loadState to 9999. After that, a null currentScreen shows the category menu: the
 * shop skeleton with category buttons that scroll sideways through the state in categoryScroller.
 * Otherwise update, drawing and input go to the chosen StoreScreen, which switchView installs.
 * Input goes to an open popup first, then to the current sub-screen, and only then to the menu.
 * Most state is static and shared with SkinStore, the StoreScreen subclasses and the popups, and
 * dispose releases it and sets it to null.
 */
package com.taltavik.store;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.ads.AdController;
import com.taltavik.ads.EventLogger;
import com.taltavik.core.BitmapFont;
import com.taltavik.core.GameManager;
import com.taltavik.core.GameScreen;
import com.taltavik.core.GameSprite;
import com.taltavik.core.ResourceDisposer;
import com.taltavik.core.SpineSprite;
import com.taltavik.platform.AudioTrack;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.EventListener;
import com.taltavik.platform.GamePrefs;
import com.taltavik.platform.KeyValueStore;
import com.taltavik.platform.Logger;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.PlayerInputListener;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.popups.BuyPopup;
import com.taltavik.popups.PopupScreen;
import com.taltavik.popups.StorePurchasePopup;
import com.taltavik.stuntextreme.Effects;
import com.taltavik.stuntextreme.Game;
import com.taltavik.stuntextreme.GameController;
import com.taltavik.stuntextreme.MainMenuView;
import com.taltavik.stuntextreme.Player;
import com.taltavik.stuntextreme.StarCounter;
import com.taltavik.stuntextreme.TargetManager;

import java.io.IOException;

/**
 * Registers itself as the listener of its own category buttons, so a press on one reaches
 * onPrimary with that button's negative id.
 */
public class StoreView extends GameScreen implements EventListener, PlayerInputListener {

    public static GameSprite backButton;
    public static GameSprite fruitPlusButton;
    /**
     * Set at the end of the constructor and cleared in dispose; the static switchView and
     * setOverlay reach the live view through it.
     */
    public static StoreView instance;
    /**
     * When either flag is set and GameManager.isActive is false, onKeyReleased turns the key into
     * a drag to keyScrollX on the category menu and then clears both flags.
     */
    public static boolean keyScrollActive;
    public static boolean keyScrollPending;
    public static int keyScrollX;
    /**
     * Drawn over the current screen only while skinIntroActive is set, and SkinStore's skin root
     * bones are slid by update during that time.
     */
    public static SpineSkeleton skinSkeleton0;
    public static SpineSkeleton skinSkeleton1;
    public static SpineSkeleton skinSkeleton2;
    public static SpineSkeleton skinSkeleton3;
    public static SpineSkeleton skinSkeleton4;
    public static SpineSkeleton skinSkeleton5;
    public static BitmapFont storeFont;
    public static AudioTrack trophySound;
    public static Bitmap background;
    public static TextureAtlas shopAtlas;
    public static SkeletonData shopSkeletonData;
    public static TextureAtlas paletteAtlas;
    public static SkeletonData paletteSkeletonData;
    /**
     * Null means the category menu is showing, and any other value takes over update, painting and
     * input.
     */
    public static StoreScreen currentScreen;
    public static StoreScreen skinStore;
    public static StoreScreen powerUpScreen;
    public static StoreScreen extraScreen;
    /**
     * Category ids -4 and -3 in onPrimary open these two screens.
     */
    public static StoreScreen spareScreen;
    public static StoreScreen utilitiesScreen;
    public static StoreScreen starPackScreen;
    /**
     * A SkinStore with id -1, used here for its scroll state (activePointer, lastX, dragDistance)
     * and for scrollBy and clampScroll over categoryButtons.
     */
    public static StoreScreen categoryScroller;
    /**
     * When set, initViews opens skinStore directly, update runs the slide-out, and paintGUI draws
     * the six skins while hiding the fruit-plus button and the star counter.
     */
    public static boolean skinIntroActive;
    // 15 while loading, 9999 once the views are built
    public static int loadState;
    public static TextureAtlas skinAtlas;
    public static SkeletonData skinSkeletonData;
    public static final int ANIM_COMING = PlatformService.stringHash("coming");
    public static final int ANIM_DEFAULT = PlatformService.stringHash("default");
    public static final int ANIM_DEFAULT2 = PlatformService.stringHash("default2");
    public static final int ANIM_GOING = PlatformService.stringHash("going");
    public static final String[] ANIMATION_NAMES = {"coming", "default", "going", null};
    public static boolean initialized = false;
    Bone starPacksBone;
    SpineSkeleton shopSkeleton;
    SpineSprite[] categoryButtons;
    PopupScreen popup;
    public boolean skinsSliding;
    public boolean slideSkin0;
    public boolean slideSkin1;
    public boolean slideSkin2;
    public boolean slideSkin3;
    public boolean slideSkin4;
    public boolean slideSkin5;
    private Bitmap backButtonImage;
    private Bitmap charactersIcon;
    private Bitmap powerUpsIcon;
    private Bitmap utilitiesIcon;
    private Bitmap medalPackIcon;
    private boolean loadingStarted;
    Bone charactersBone;
    Bone powerUpsBone;
    Bone utilitiesBone;
    private final int initialLoadState;
    /**
     * Root-bone x position used by the skin intro, raised each frame while a slide runs.
     */
    int slideX;
    /**
     * loadProgress is the stage initViews has reached (0, 10, 40, 50, 60, 80, 100), and
     * shownProgress follows it in steps of 2 per paint to draw the bar.
     */
    private int loadProgress;
    private int shownProgress;
    Bitmap blockStarIcon;
    Bitmap[] fruitPlusFrames;
    Bitmap fruitPlusBar;
    private final Bitmap loadingBar;

    /**
     * The analytics and image loading steps catch their own exceptions, so a failure there is only
     * logged and construction goes on.
     */
    public StoreView() {
        this.initialLoadState = 15;
        this.slideX = 0;
        // loadState is static, so every new view begins in the loading state even if an earlier
        // one finished.
        this.stateCode = 210;
        loadState = 15;
        this.loadProgress = 0;
        this.shownProgress = 0;
        try {
            KeyValueStore keyValueStore = new KeyValueStore<>();
            keyValueStore.put("Launch Count ", GamePrefs.getStringOrDefault("launchCount", "Unable To read Launch Count"));
            keyValueStore.put("Current Fruits", "" + StarCounter.getStars());
            EventLogger.logEvent("ViewStore", keyValueStore, false);
        } catch (Exception e) {
            Logger.log("Error While Creating Analytics store view Event");
        }
        try {
            storeFont = new BitmapFont("Images/GUI/storeScreen/font/storeFont1");
            this.blockStarIcon = new Bitmap("Images/GUI/LevelSelectView/block_star");
            this.fruitPlusFrames = new Bitmap[2];
            this.fruitPlusFrames[0] = new Bitmap("Images/GUI/products/fruitplus");
            this.fruitPlusFrames[1] = new Bitmap("Images/GUI/products/fruitplus_bar");
            this.fruitPlusBar = new Bitmap("Images/GUI/products/fruitplus_bar");
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (GameController.audioEnabled) {
                GameController.loadMenuMusic();
                GameController.startMenuMusic();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // The background and the loading bar load before the first update, because paintGUI draws
        // both during the loading pass.
        background = new Bitmap("Images/GUI/storeScreen/background.png");
        this.loadingBar = new Bitmap("Images/GUI/LevelSelectView/loading_bar.png");
        AdController.showAd("start");
        trophySound = new AudioTrack(100, "Audio/pickUps/trophy.ogg", 1);
        instance = this;
        initialized = true;
    }

    /**
     * Only drops the references; the next loadPaletteSkeleton or loadShopSkeleton call sees null
     * and reads the files again.
     */
    public static void clearSkeletons() {
        paletteAtlas = null;
        paletteSkeletonData = null;
        shopAtlas = null;
        shopSkeletonData = null;
    }

    /**
     * The order matters: the atlases must exist before shopSkeleton is built, findBones needs
     * shopSkeleton, createCategoryButtons needs the bones, and backButton needs the image from
     * createButtons.
     */
    private void initViews() {
        loadSkeletons();
        this.loadProgress = 10;
        createScreens();
        this.loadProgress = 40;
        this.shopSkeleton = new SpineSkeleton(null, shopAtlas, shopSkeletonData);
        // The skeleton is centred, and each category button later adds its bone's offset to this
        // position.
        this.shopSkeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        createButtons();
        this.loadProgress = 50;
        // The anchor is half the image size and the size passed is double, and outside the intro
        // the button is scaled to 0.5.
        backButton = GameSprite.createAnimated(7, this.backButtonImage.getWidth() / 2, this.backButtonImage.getHeight() / 2, this.backButtonImage, this.backButtonImage.getWidth() * 2.0f, this.backButtonImage.getHeight() * 2.0f);
        // Placed at 80% of the width and 7% of the height; on a 1280x720 screen that is (1024,
        // 50).
        fruitPlusButton = GameSprite.createFromFramesAuto(8, (int) (GameManager.screenWidth * 0.8f), (int) (GameManager.screenHeight * 0.07f), this.fruitPlusFrames);
        // While suspended the button moves to its second frame, the fruitplus_bar image, and
        // onPointerReleased ignores taps on it.
        if (GameController.isSuspended) {
            fruitPlusButton.advanceFrame();
        }
        findBones();
        this.loadProgress = 60;
        createCategoryButtons();
        this.loadProgress = 80;
        StoreScreen.loadAssets();
        this.loadProgress = 100;
        if (skinIntroActive) {
            switchView(skinStore);
        } else {
            // 9999 in activePointer means no pointer owns the category scroller. Setting it here
            // lets the first press capture the scroller and lets update clamp it.
            categoryScroller.activePointer = 9999;
            backButton.setScale(0.5f);
        }
    }

    private void createButtons() {
        this.backButtonImage = new Bitmap("Images/GUI/back_button.png");
        this.charactersIcon = new Bitmap("Images/GUI/products/category/Characters.png");
        this.powerUpsIcon = new Bitmap("Images/GUI/products/category/powerUps.png");
        this.utilitiesIcon = new Bitmap("Images/GUI/products/category/Utilities.png");
        this.medalPackIcon = new Bitmap("Images/GUI/products/category/medalPack.png");
    }

    /**
     * loadSkin overwrites the shared skinAtlas and skinSkeletonData, so the returned skeleton is
     * built from the skin just loaded, and the static fields keep the last one.
     */
    public static SpineSkeleton createSkinSkeleton(Player.Skin skin) {
        loadSkin(skin);
        return new SpineSkeleton(null, skinAtlas, skinSkeletonData);
    }

    /**
     * Each skin has its own atlas under "player/<skin>/skeleton.atlas", named from the enum's
     * string form, but all skins share one binary skeleton file, read at scale 0.3.
     */
    public static void loadSkin(Player.Skin skin) {
        String path = "player/" + skin + "/skeleton";
        skinAtlas = Bitmap.loadAtlas(path + ".atlas");
        SkeletonBinary skeletonBinary = new SkeletonBinary(skinAtlas);
        skeletonBinary.setScale(0.3f);
        skinSkeletonData = skeletonBinary.readSkeletonData(Gdx.files.internal("player/skeleton.skel"));
    }

    /**
     * Screen ids 1, 2, 5 and 6 are the negatives of the category ids that onPrimary maps to them.
     * The star pack screen is built only when not suspended, which matches the missing star packs
     * button.
     */
    private void createScreens() {
        skinStore = new SkinStore(1, this);
        powerUpScreen = new PowerUpScreen(2, this);
        utilitiesScreen = new UtilitiesStoreScreen(5, this);
        if (!GameController.isSuspended) {
            starPackScreen = new FruitPackStore(6, this);
        }
        categoryScroller = new SkinStore(-1, this);
    }

    /**
     * Each button sits at skeleton x plus bone x, and at skeleton y minus bone y. With the
     * skeleton at (640, 360) and a bone at (100, 50), that gives (740, 310).
     */
    private void createCategoryButtons() {
        ProductItem charactersItem;
        ProductItem powerUpsItem;
        ProductItem utilitiesItem;
        if (GameController.isSuspended) {
            // While suspended, the three buttons are moved in x by −80, −20 and +50, so characters
            // in the example above would go to (660, 310).
            charactersItem = ProductItem.create(-1, this.charactersBone.getX() + (this.shopSkeleton.skeleton.getX() - 80.0f), -this.charactersBone.getY() + this.shopSkeleton.skeleton.getY() - 0.0f, null, this.charactersIcon, null, "Characters");
            powerUpsItem = ProductItem.create(-2, this.powerUpsBone.getX() + this.shopSkeleton.skeleton.getX() - 20.0f, -this.powerUpsBone.getY() + this.shopSkeleton.skeleton.getY() - 0.0f, null, this.powerUpsIcon, null, "Power Ups");
            utilitiesItem = ProductItem.create(-5, this.utilitiesBone.getX() + (this.shopSkeleton.skeleton.getX() + 50.0f), -this.utilitiesBone.getY() + this.shopSkeleton.skeleton.getY() - 0.0f, null, this.utilitiesIcon, null, "Utilities");
        } else {
            charactersItem = ProductItem.create(-1, this.charactersBone.getX() + this.shopSkeleton.skeleton.getX(), -this.charactersBone.getY() + this.shopSkeleton.skeleton.getY() - 0.0f, null, this.charactersIcon, null, "Characters");
            powerUpsItem = ProductItem.create(-2, this.powerUpsBone.getX() + this.shopSkeleton.skeleton.getX(), -this.powerUpsBone.getY() + this.shopSkeleton.skeleton.getY() - 0.0f, null, this.powerUpsIcon, null, "Power Ups");
            utilitiesItem = ProductItem.create(-5, this.utilitiesBone.getX() + this.shopSkeleton.skeleton.getX(), -this.utilitiesBone.getY() + this.shopSkeleton.skeleton.getY() - 0.0f, null, this.utilitiesIcon, null, "Utilities");
        }
        ProductItem starPacksItem = ProductItem.create(-6, this.starPacksBone.getX() + this.shopSkeleton.skeleton.getX(), -this.starPacksBone.getY() + this.shopSkeleton.skeleton.getY() - 0.0f, null, this.medalPackIcon, null, "Star Packs");
        charactersItem.setListener(this);
        powerUpsItem.setListener(this);
        utilitiesItem.setListener(this);
        starPacksItem.setListener(this);
        charactersItem.descriptionOffset.y = 50.0f;
        powerUpsItem.descriptionOffset.y = 40.0f;
        utilitiesItem.descriptionOffset.y = 40.0f;
        starPacksItem.descriptionOffset.y = 40.0f;
        charactersItem.spacing = 10.0f;
        powerUpsItem.spacing = 100.0f;
        utilitiesItem.spacing = 100.0f;
        starPacksItem.spacing = 10.0f;
        charactersItem.label = "character";
        powerUpsItem.label = "power";
        utilitiesItem.label = "utilities";
        starPacksItem.label = "fruitPacks";
        // The array order sets the layout order, the order enterView registers targets in, and the
        // order of drawing and updating. Star packs are left out while suspended.
        if (GameController.isSuspended) {
            this.categoryButtons = new SpineSprite[]{charactersItem, powerUpsItem, utilitiesItem};
        } else {
            this.categoryButtons = new SpineSprite[]{charactersItem, powerUpsItem, utilitiesItem, starPacksItem};
        }
        StoreScreen.layoutItems(this.categoryButtons);
        Logger.log("-----inside ViewStore setChildAnimationPosition-----");
    }

    /**
     * Spine's findBone returns null for an unknown name, and createCategoryButtons would then fail
     * on getX.
     */
    private void findBones() {
        this.charactersBone = this.shopSkeleton.skeleton.findBone("characters");
        this.powerUpsBone = this.shopSkeleton.skeleton.findBone("powerUps");
        this.utilitiesBone = this.shopSkeleton.skeleton.findBone("utilities");
        this.starPacksBone = this.shopSkeleton.skeleton.findBone("starPacks");
    }

    private static void loadSkeletons() {
        loadPaletteSkeleton();
        loadShopSkeleton();
    }

    /**
     * Loads only when the atlas is null, so later calls reuse the parsed data until clearSkeletons
     * or dispose clears it.
     */
    public static void loadPaletteSkeleton() {
        if (paletteAtlas == null) {
            paletteAtlas = Bitmap.loadAtlas("Images/GUI/storeScreen/palette/skeleton.atlas");
            SkeletonJson skeletonJson = new SkeletonJson(paletteAtlas);
            skeletonJson.setScale(1.0f);
            paletteSkeletonData = skeletonJson.readSkeletonData(Gdx.files.internal("Images/GUI/storeScreen/palette/skeleton.json"));
        }
    }

    public static void loadShopSkeleton() {
        if (shopAtlas == null) {
            shopAtlas = Bitmap.loadAtlas("Images/GUI/storeScreen/shop/skeleton.atlas");
            SkeletonJson skeletonJson = new SkeletonJson(shopAtlas);
            skeletonJson.setScale(1.0f);
            shopSkeletonData = skeletonJson.readSkeletonData(Gdx.files.internal("Images/GUI/storeScreen/shop/skeleton.json"));
        }
    }

    /**
     * While loading, two calls are needed: the first returns at once, and the second runs
     * initViews. In the intro, initViews has already switched to skinStore, so enterView is
     * skipped.
     */
    @Override
    public void update(float delta) throws IOException {
        if (loadState == 15) {
            // the first pass only shows the loading screen; the views are built on the next one
            if (!this.loadingStarted) {
                this.loadingStarted = true;
                PlatformService.startRenderLoop();
                return;
            }
            initViews();
            // The render loop started for the loading pass is stopped once the views are built.
            PlatformService.stopRenderLoop();
            loadState = 9999;
            if (!skinIntroActive) {
                enterView(currentScreen);
            }
        }
        // The popup is updated before the screen, whether or not a sub-screen is open.
        if (this.popup != null) {
            this.popup.update();
        }
        if (currentScreen != null) {
            currentScreen.update();
            // During the skin intro only the first raised slideSkin flag moves its root bone. The
            // bone is set to slideX, and slideX grows by 8 each frame (7 for skins
            // 4 and 5), so the slide speeds up. For example, the position runs 0, 8, 16, 24…
            if (this.skinsSliding && skinIntroActive && currentScreen == skinStore) {
                if (this.slideSkin0) {
                    SkinStore.skin0RootBone.setX(this.slideX);
                    this.slideX += 8;
                } else if (this.slideSkin1) {
                    SkinStore.skin1RootBone.setX(this.slideX);
                    this.slideX += 8;
                } else if (this.slideSkin2) {
                    SkinStore.skin2RootBone.setX(this.slideX);
                    this.slideX += 8;
                } else if (this.slideSkin3) {
                    SkinStore.skin3RootBone.setX(this.slideX);
                    this.slideX += 8;
                } else if (this.slideSkin4) {
                    SkinStore.skin4RootBone.setX(this.slideX);
                    this.slideX += 7;
                } else if (this.slideSkin5) {
                    SkinStore.skin5RootBone.setX(this.slideX);
                    this.slideX += 7;
                }
                // The intro ends when any root bone passes its limit: the screen width for skins 0
                // and 1, and 100, 150, 250 and 205 less than that for skins 2 to 5. On a 1280-wide
                // screen skin 2 stops at 1180, reached as 1184 on its 149th frame.
                if (SkinStore.skin0RootBone.getX() >= GameManager.screenWidth || SkinStore.skin1RootBone.getX() >= GameManager.screenWidth || SkinStore.skin2RootBone.getX() >= GameManager.screenWidth - 100 || SkinStore.skin3RootBone.getX() >= GameManager.screenWidth - 150 || SkinStore.skin4RootBone.getX() >= GameManager.screenWidth - 250 || SkinStore.skin5RootBone.getX() >= GameManager.screenWidth - 205) {
                    skinIntroActive = false;
                    this.skinsSliding = false;
                    this.slideSkin0 = false;
                    this.slideSkin1 = false;
                    this.slideSkin2 = false;
                    this.slideSkin3 = false;
                    this.slideSkin4 = false;
                    this.slideSkin5 = false;
                    // Where the game goes next depends on Game.gameMode, and the return skips this
                    // frame's scroll clamp.
                    if (Game.gameMode == 601) {
                        GameController.openScreen(204);
                    } else if (Game.gameMode == 602) {
                        GameController.pendingReload = true;
                        MainMenuView.startSurvivalMode();
                    }
                    return;
                }
            }
        } else {
            this.shopSkeleton.update();
            for (SpineSprite spineSprite : this.categoryButtons) {
                spineSprite.update();
            }
        }
        // Pulls the category row back into range at a rate of 0.1, but only while no pointer owns
        // the scroller.
        if (categoryScroller.activePointer == 9999 && this.categoryButtons != null) {
            categoryScroller.clampScroll(this.categoryButtons, 0.1f);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
    }

    /**
     * The screen is cleared and the background drawn every frame, before either the loading bar or
     * the store.
     */
    @Override
    public void paintGUI(PolygonSpriteBatch polygonSpriteBatch) {
        Bitmap.clearScreen();
        Bitmap.draw(polygonSpriteBatch, background, 0, 0);
        if (loadState == 15) {
            MainMenuView.drawCenteredText(polygonSpriteBatch, "PLEASE WAIT ");
            // Every loadProgress value is even, so steps of 2 from 0 land on it exactly; reaching
            // 40 from 10 takes 15 paints.
            if (this.shownProgress < this.loadProgress) {
                this.shownProgress += 2;
            }
            Bitmap.draw(polygonSpriteBatch, this.loadingBar, GameManager.screenWidth * 0.1f, GameManager.screenHeight * 0.8f - this.loadingBar.getHeight() / 2);
            // The fill is drawn inside the bar at an inset of 8 and 4, is 10 pixels high, and has
            // a width of (0.7 × screen width − 4) × shownProgress / 100. At 1280 wide and 50%,
            // that is 892 × 50 / 100 = 446 pixels.
            Bitmap.draw(polygonSpriteBatch, (int) (GameManager.screenWidth * 0.1f + 8.0f), (int) (GameManager.screenHeight * 0.8f - this.loadingBar.getHeight() / 2 + 4.0f), (int) (GameManager.screenWidth * 0.7f - 4.0f) * this.shownProgress / 100, 10, 168, 255, 246, 255);
        } else {
            // The back button is drawn only while TargetManager is not enabled.
            if (!TargetManager.isEnabled()) {
                backButton.render(polygonSpriteBatch);
            }
            if (currentScreen != null) {
                if (SkinStore.pendingSkinSelect) {
                    PlatformService.stopRenderLoop();
                }
                currentScreen.drawScreen(polygonSpriteBatch);
                // Drawn after the current screen so the skins lie on top of it, with skin 0 drawn
                // last and therefore uppermost.
                if (skinIntroActive) {
                    SpineSkeleton.draw(polygonSpriteBatch, skinSkeleton2.skeleton);
                    SpineSkeleton.draw(polygonSpriteBatch, skinSkeleton1.skeleton);
                    SpineSkeleton.draw(polygonSpriteBatch, skinSkeleton5.skeleton);
                    SpineSkeleton.draw(polygonSpriteBatch, skinSkeleton4.skeleton);
                    SpineSkeleton.draw(polygonSpriteBatch, skinSkeleton3.skeleton);
                    SpineSkeleton.draw(polygonSpriteBatch, skinSkeleton0.skeleton);
                }
            } else {
                SpineSkeleton.draw(polygonSpriteBatch, this.shopSkeleton.skeleton);
                for (SpineSprite button : this.categoryButtons) {
                    button.render(polygonSpriteBatch);
                }
            }
            // The popup is drawn above both the sub-screen and the menu, and the fruit-plus button
            // and star counter are drawn above the popup.
            if (this.popup != null) {
                this.popup.render(polygonSpriteBatch);
            }
            if (!skinIntroActive) {
                fruitPlusButton.render(polygonSpriteBatch);
                StarCounter.drawStarCounterHud(polygonSpriteBatch, storeFont, null, 0.8f, 1.3f);
            }
        }
    }

    @Override
    public void onKeyPressed(int keyCode) {
    }

    /**
     * Only key releases are handled. With a sub-screen open they go to it; on the menu a pending
     * key scroll is replayed as a drag by the scroller's own pointer.
     */
    @Override
    public void onKeyReleased(int keyCode) {
        if (currentScreen != null) {
            currentScreen.onKeyReleased(keyCode);
        } else if ((keyScrollPending || keyScrollActive) && !GameManager.isActive) {
            onPointerDragged(categoryScroller.activePointer, keyScrollX, 0);
            keyScrollPending = false;
            keyScrollActive = false;
        }
    }

    /**
     * Only a free scroller (9999) can be captured, so a second finger cannot take the menu from
     * the first. lastX is recorded only when GameManager.isActive is set.
     */
    @Override
    public void onPointerPressed(int pointer, int x, int y) {
        if (this.popup != null) {
            this.popup.dispatchTouchDown(pointer, x, y);
        } else if (currentScreen != null) {
            currentScreen.onTouchDown(pointer, x, y);
        } else if (categoryScroller != null && categoryScroller.activePointer == 9999) {
            categoryScroller.activePointer = pointer;
            if (GameManager.isActive) {
                categoryScroller.lastX = x;
            }
            categoryScroller.dragDistance = 0;
        }
    }

    /**
     * Rebuilds the selectable targets, adding the category buttons from last to first, and adds
     * the fruit-plus button only when the menu is showing.
     */
    public void enterView(StoreScreen storeScreen) {
        TargetManager.reset();
        if (this.categoryButtons != null) {
            for (int i = this.categoryButtons.length - 1; i >= 0; i--) {
                TargetManager.addTargetAndSelect(this.categoryButtons[i], true);
            }
        }
        if (currentScreen == null) {
            TargetManager.addTargetAndSelect(fruitPlusButton, false);
        }
    }

    /**
     * Bones of the screen being left are cleared first. Passing null returns to the menu through
     * instance.refreshCategories, so instance must be set.
     */
    public static void switchView(StoreScreen storeScreen) {
        if (currentScreen != null) {
            currentScreen.clearBones();
        }
        currentScreen = storeScreen;
        if (storeScreen != null) {
            storeScreen.onEnter();
        } else {
            instance.refreshCategories();
        }
    }

    /**
     * Puts each category button back to state 0 and updates it once before re-registering the
     * targets.
     */
    public void refreshCategories() {
        if (this.categoryButtons != null) {
            for (SpineSprite spineSprite : this.categoryButtons) {
                spineSprite.setState(0);
                spineSprite.update();
            }
        }
        enterView(currentScreen);
    }

    /**
     * Ignored while loading. Releasing the pointer that held the scroller frees it, and a drag of
     * more than 10 counts as a scroll, so the release is not treated as a tap.
     */
    @Override
    public void onPointerReleased(int pointer, int x, int y) {
        if (loadState != 15) {
            if (categoryScroller != null && categoryScroller.activePointer == pointer) {
                categoryScroller.activePointer = 9999;
                if (categoryScroller.dragDistance > 10) {
                    return;
                }
            }
            for (SpineSprite spineSprite : this.categoryButtons) {
                spineSprite.contains(x, y);
            }
            if (this.popup != null) {
                this.popup.dispatchTouchUp(pointer, x, y);
            } else if (currentScreen != null) {
                currentScreen.onTouchUp(pointer, x, y);
            } else if (backButton.contains(x, y)) {
                StarCounter.saveStars();
                GameController.playClickSound();
                GameController.openScreen(201);
            } else if (fruitPlusButton.contains(x, y) && !GameController.isSuspended) {
                GameController.playClickSound();
                switchView(starPackScreen);
            }
        }
    }

    /**
     * Drags go to the popup, then to the sub-screen, and only scroll the menu for the pointer that
     * captured the scroller in onPointerPressed.
     */
    @Override
    public void onPointerDragged(int pointer, int x, int y) {
        if (!keyScrollActive && !keyScrollPending || GameManager.isActive) {
            if (this.popup != null) {
                this.popup.dispatchTouchDragged(pointer, x, y);
            } else if (currentScreen != null) {
                currentScreen.onTouchDragged(pointer, x, y);
            } else if (categoryScroller != null && categoryScroller.activePointer == pointer) {
                categoryScroller.scrollBy(x, y, this.categoryButtons);
            }
        } else if (this.popup != null) {
            this.popup.dispatchTouchDragged(pointer, x, y);
        } else if (currentScreen != null) {
            currentScreen.onTouchDragged(pointer, x, y);
        } else if (categoryScroller.activePointer == pointer) {
            categoryScroller.scrollBy(x, y, this.categoryButtons);
        }
    }

    /**
     * On the menu, back is turned into a release 5 pixels inside the back button with pointer -1,
     * so it takes the same path as a tap there, including going to an open popup first.
     */
    @Override
    public void onBack() {
        if (currentScreen != null) {
            currentScreen.onBack();
        } else {
            onPointerReleased(-1, (int) backButton.getX() + 5, (int) backButton.getY() + 5);
        }
    }

    @Override
    public void onSwipe(int direction, int pointer) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    /**
     * Frees the atlases shared with StoreScreen, ProductItem, Effects and the popups and sets them
     * to null, so each loader reloads on next use, then releases every sub-screen before handing
     * the rest to ResourceDisposer.
     */
    @Override
    public void dispose() {
        if (StoreScreen.atlas != null) {
            StoreScreen.atlas.dispose();
        }
        StoreScreen.atlas = null;
        StoreScreen.skeletonData = null;
        if (ProductItem.atlas != null) {
            ProductItem.atlas.dispose();
        }
        ProductItem.atlas = null;
        ProductItem.skeletonData = null;
        if (Effects.effectsAtlas != null) {
            Effects.effectsAtlas.dispose();
        }
        Effects.effectsAtlas = null;
        Effects.effectsData = null;
        if (background != null) {
            background.dispose();
        }
        background = null;
        if (shopAtlas != null) {
            shopAtlas.dispose();
        }
        shopAtlas = null;
        shopSkeletonData = null;
        if (paletteAtlas != null) {
            paletteAtlas.dispose();
        }
        paletteAtlas = null;
        paletteSkeletonData = null;
        if (currentScreen != null) {
            currentScreen.release();
        }
        if (skinStore != null) {
            skinStore.release();
        }
        if (powerUpScreen != null) {
            powerUpScreen.release();
        }
        if (extraScreen != null) {
            extraScreen.release();
        }
        if (spareScreen != null) {
            spareScreen.release();
        }
        if (utilitiesScreen != null) {
            utilitiesScreen.release();
        }
        if (starPackScreen != null) {
            starPackScreen.release();
        }
        starPackScreen = null;
        utilitiesScreen = null;
        spareScreen = null;
        extraScreen = null;
        powerUpScreen = null;
        skinStore = null;
        currentScreen = null;
        if (backButton != null) {
            backButton.release();
        }
        backButton = null;
        if (this.blockStarIcon != null) {
            this.blockStarIcon.dispose();
        }
        this.blockStarIcon = null;
        instance = null;
        skinSkeleton5 = null;
        skinSkeleton4 = null;
        skinSkeleton3 = null;
        skinSkeleton2 = null;
        skinSkeleton1 = null;
        skinSkeleton0 = null;
        if (StorePurchasePopup.popupAtlas != null) {
            StorePurchasePopup.popupAtlas.dispose();
        }
        StorePurchasePopup.popupAtlas = null;
        StorePurchasePopup.skeletonData = null;
        if (BuyPopup.atlas != null) {
            BuyPopup.atlas.dispose();
        }
        BuyPopup.atlas = null;
        BuyPopup.skeletonData = null;
        if (skinAtlas != null) {
            skinAtlas.dispose();
        }
        skinAtlas = null;
        skinSkeletonData = null;
        ResourceDisposer.disposeAll(this, null, false);
    }

    @Override
    public void onMessage(int i, float f, String str) {
    }

    /**
     * Maps category ids -1 to -6 to their screens; other ids do nothing, and the press is reported
     * as handled in every case.
     */
    @Override
    public boolean onPrimary(GameSprite gameSprite) {
        Logger.log("Clicked " + gameSprite.toString());
        switch (gameSprite.getId()) {
            case -6:
                switchView(starPackScreen);
                break;
            case -5:
                switchView(utilitiesScreen);
                break;
            case -4:
                switchView(spareScreen);
                break;
            case -3:
                switchView(extraScreen);
                break;
            case -2:
                switchView(powerUpScreen);
                break;
            case -1:
                switchView(skinStore);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Does nothing when no view exists. Passing null closes the overlay, and input then goes back
     * to the screen or the menu.
     */
    public static void setOverlay(PopupScreen popupScreen) {
        if (instance != null) {
            instance.popup = popupScreen;
        }
    }

    /**
     * Secondary actions on sprites are never handled here.
     */
    @Override
    public boolean onSecondary(GameSprite gameSprite) {
        return false;
    }

    @Override
    public void onDialogResult(int dialogId, int button) {
        // Only dialog 2 ("buy Stars?") answered with its first button, Yes, and only with no popup
        // open, opens the star packs.
        if (this.popup == null && dialogId == 2 && button == 0) {
            switchView(starPackScreen);
        }
    }

    @Override
    public void onNamedEvent(int id, String param) {
    }
}
