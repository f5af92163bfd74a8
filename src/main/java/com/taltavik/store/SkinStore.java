/*
 * Avatar store screen in which a Spine skeleton provides six slot bones, and each skin button
 * shows one of the six shared skin skeletons held in StoreView, placed at its slot bone. The
 * constructor loads the skeleton data, builds and centers the skeleton actor, creates the ad
 * countdown and allocates the offset points. onEnter runs createButtons, which reads the slot
 * bones, creates any missing skin skeletons, reads their root and bone8 bones and offsets, and
 * then builds the buttons before addButtonsToScreen registers them. update uses the bone8 fields
 * and render uses the buttons array without null checks, so both need that to have run. While
 * StoreView.skinIntroActive is set, the screen draws a title, leaves the fruit-plus button
 * unregistered, and sends back to screen 201.
 */
package com.taltavik.store;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.core.GameManager;
import com.taltavik.core.GameObject;
import com.taltavik.core.GameScreen;
import com.taltavik.core.GameSprite;
import com.taltavik.core.Point;
import com.taltavik.core.ResourceDisposer;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlayerInputListener;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.popups.PopupScreen;
import com.taltavik.stuntextreme.CountdownTimer;
import com.taltavik.stuntextreme.GameConstants;
import com.taltavik.stuntextreme.GameController;
import com.taltavik.stuntextreme.Player;
import com.taltavik.stuntextreme.TargetManager;

/**
 * Custom store screen showing all the skins
 */
public class SkinStore extends StoreScreen implements PlayerInputListener {
    /**
     * TRUE while a skin selection is pending; cleared when the ad controller runs out
     */
    public static boolean pendingSkinSelect = false;

    /**
     * Root bones of the skin skeletons, one per slot
     */
    public static Bone skin0RootBone;
    public static Bone skin1RootBone;
    public static Bone skin2RootBone;
    public static Bone skin3RootBone;
    public static Bone skin4RootBone;
    public static Bone skin5RootBone;

    /**
     * Static bone8 handles of the six StoreView skin skeletons, found by loadBone8Positions and
     * rescaled or moved by update every frame.
     */
    public static Bone skin0Bone8;
    public static Bone skin1Bone8;
    public static Bone skin2Bone8;
    public static Bone skin3Bone8;
    public static Bone skin4Bone8;
    public static Bone skin5Bone8;

    /**
     * The atlas for the store screen
     */
    private TextureAtlas charactersAtlas;

    private SkeletonData charactersSkeletonData;

    /**
     * Slot bones of this screen's skeleton: skinN holds the bone named skin(N+1).
     */
    private Bone skin0Bone;
    private Bone skin1Bone;
    private Bone skin2Bone;
    private Bone skin3Bone;
    private Bone skin4Bone;
    private Bone skin5Bone;

    private PopupScreen popup;
    /**
     * Offsets of bone8 from its skeleton's position, written by loadBone8Positions and read by
     * update to place bone8 on three skins.
     */
    Point bonePosA, bonePosB, bonePosC;
    /**
     * Animation spine skeleton instances
     */
    SpineSkeleton skeletonActor, skeletonActor1, skeletonActor2, skeletonActor3, skeletonActor4;

    /**
     * List of ProductItem class to represent the buttons
     */
    ProductItem[] characterButtons;
    /**
     * Passed to the CountdownTimer once, in the constructor.
     */
    private int adTimeout = 100;

    public CountdownTimer adController;

    /**
     * loadSkeleton must come first, since the skeleton actor is built from charactersAtlas and
     * charactersSkeletonData.
     */
    public SkinStore(int id, GameScreen parent) {
        super(id, parent);

        loadSkeleton();

        storeView = (StoreView) parent;

        // The actor gets no listener here, unlike the fruit pack screen, which passes itself.
        skeletonActor = new SpineSkeleton(null, charactersAtlas, charactersSkeletonData);
        skeletonActor.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        adController = new CountdownTimer(adTimeout);
        // The offset points must exist before the first loadBone8Positions, which writes into
        // them.
        createBonePositions();
    }

    /**
     * Load the skin bones out of the skeleton
     */
    private void loadSkinBones() {
        skin0Bone = skeletonActor.skeleton.findBone("skin1");
        skin1Bone = skeletonActor.skeleton.findBone("skin2");
        skin2Bone = skeletonActor.skeleton.findBone("skin3");
        skin3Bone = skeletonActor.skeleton.findBone("skin4");
        skin4Bone = skeletonActor.skeleton.findBone("skin5");
        skin5Bone = skeletonActor.skeleton.findBone("skin6");
    }

    private void loadBone8Positions() {
        // Reads the StoreView skin skeletons directly, so loadRootBones must create any missing
        // ones first.
        skin0Bone8 = StoreView.skinSkeleton0.skeleton.findBone("bone8");
        skin1Bone8 = StoreView.skinSkeleton1.skeleton.findBone("bone8");
        skin2Bone8 = StoreView.skinSkeleton2.skeleton.findBone("bone8");
        skin3Bone8 = StoreView.skinSkeleton3.skeleton.findBone("bone8");
        skin4Bone8 = StoreView.skinSkeleton4.skeleton.findBone("bone8");
        skin5Bone8 = StoreView.skinSkeleton5.skeleton.findBone("bone8");

        // Each offset is the bone's world position minus its skeleton's position: world x 530 on a
        // skeleton at x 500 gives 30.
        bonePosA.x = skin0Bone8.getWorldX() - StoreView.skinSkeleton0.skeleton.getX();
        bonePosA.y = skin0Bone8.getWorldY() - StoreView.skinSkeleton0.skeleton.getY();

        bonePosB.x = skin0Bone8.getWorldX() - StoreView.skinSkeleton0.skeleton.getX();
        bonePosB.y = skin0Bone8.getWorldY() - StoreView.skinSkeleton0.skeleton.getY();

        bonePosC.x = skin4Bone8.getWorldX() - StoreView.skinSkeleton4.skeleton.getX();
        bonePosC.y = skin4Bone8.getWorldY() - StoreView.skinSkeleton4.skeleton.getY();

    }

    /**
     * Load the skeleton for this store screen
     */
    public void loadSkeleton() {
        // Loads only once. After release nulls charactersAtlas, the next call loads it again.
        if (charactersAtlas == null) {
            charactersAtlas = Bitmap.loadAtlas("Images/GUI/storeScreen/characters/" + "skeleton" + ".atlas");
            SkeletonJson json = new SkeletonJson(charactersAtlas);
            json.setScale(1.0F);
            charactersSkeletonData = json.readSkeletonData(Gdx.files.internal("Images/GUI/storeScreen/characters/" + "skeleton" + ".json"));
        }
    }

    /**
     * Create the skin skeletons where missing and load their root bones, one per skin slot
     */
    private void loadRootBones() {
        // Skin skeletons live in StoreView statics and are created only when null, so they are
        // shared across entries, and release here leaves them in place.
        if (StoreView.skinSkeleton0 == null) {
            StoreView.skinSkeleton0 = StoreView.createSkinSkeleton(Player.Skin.SKIN_0);
        }
        if (StoreView.skinSkeleton1 == null) {
            StoreView.skinSkeleton1 = StoreView.createSkinSkeleton(Player.Skin.SKIN_1);
        }
        if (StoreView.skinSkeleton2 == null) {
            StoreView.skinSkeleton2 = StoreView.createSkinSkeleton(Player.Skin.SKIN_2);
        }
        if (StoreView.skinSkeleton3 == null) {
            StoreView.skinSkeleton3 = StoreView.createSkinSkeleton(Player.Skin.SKIN_3);
        }
        if (StoreView.skinSkeleton4 == null) {
            StoreView.skinSkeleton4 = StoreView.createSkinSkeleton(Player.Skin.SKIN_4);
        }
        if (StoreView.skinSkeleton5 == null) {
            StoreView.skinSkeleton5 = StoreView.createSkinSkeleton(Player.Skin.SKIN_5);
        }
        skin0RootBone = StoreView.skinSkeleton0.skeleton.findBone("root");
        skin1RootBone = StoreView.skinSkeleton1.skeleton.findBone("root");
        skin2RootBone = StoreView.skinSkeleton2.skeleton.findBone("root");
        skin3RootBone = StoreView.skinSkeleton3.skeleton.findBone("root");
        skin4RootBone = StoreView.skinSkeleton4.skeleton.findBone("root");
        skin5RootBone = StoreView.skinSkeleton5.skeleton.findBone("root");

        // Runs last because it reads the skeletons created above.
        loadBone8Positions();
    }

    /**
     * Create button instances to correspond to bones
     */
    public void createButtons() {

        // Recentering comes before any bone is read, because every button position adds the
        // skeleton's current x and y.
        skeletonActor.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        //Read the skin bones and the root bones of the skins
        loadSkinBones();
        loadRootBones();

        // Product ids and slot sprites do not follow bone order: bone skin2 pairs with id 3 and
        // skinSkeleton3, skin5 with id 1 and skinSkeleton1, skin6 with id 2 and skinSkeleton2.
        ProductItem skinA = ProductItem.create(0, skin0Bone.getX() + skeletonActor.skeleton.getX(), -skin0Bone.getY() + skeletonActor.skeleton.getY(), this, StoreView.skinSkeleton0, GameConstants.drivingAnim, new String[]{"MAX"}, "MAX");

        // Position works as in the other stores, with bone x plus skeleton x and skeleton y minus
        // bone y: a bone at (-150, 20) with the skeleton at (400, 300) puts the button at (250,
        // 280).
        ProductItem skinB = ProductItem.create(3, skin1Bone.getX() + skeletonActor.skeleton.getX(), -skin1Bone.getY() + skeletonActor.skeleton.getY(), this, StoreView.skinSkeleton3, GameConstants.drivingAnim, new String[]{StoreManager.getDescription(3)},"Jean");
        ProductItem skinC = ProductItem.create(33, skin2Bone.getX() + skeletonActor.skeleton.getX(), -skin2Bone.getY() + skeletonActor.skeleton.getY(), this, StoreView.skinSkeleton4, GameConstants.drivingAnim, new String[]{StoreManager.getDescription(33)},"Punk");
        ProductItem skinD = ProductItem.create(34, skin3Bone.getX() + skeletonActor.skeleton.getX(), -skin3Bone.getY() + skeletonActor.skeleton.getY(), this, StoreView.skinSkeleton5, GameConstants.drivingAnim, new String[]{StoreManager.getDescription(34)},"Ranger Z");
        ProductItem skinE = ProductItem.create(1, skin4Bone.getX() + skeletonActor.skeleton.getX(), -skin4Bone.getY() + skeletonActor.skeleton.getY(), this, StoreView.skinSkeleton1, GameConstants.drivingAnim, new String[]{"Play as David."},"David");
        ProductItem skinF = ProductItem.create(2, skin5Bone.getX() + skeletonActor.skeleton.getX(), -skin5Bone.getY() + skeletonActor.skeleton.getY(), this, StoreView.skinSkeleton2, GameConstants.drivingAnim, new String[]{"Play as SpaceMan."},"SpaceMan");
        // Array index decides the labels below and the order of registration in
        // addButtonsToScreen.
        characterButtons = new ProductItem[]{skinA, skinB, skinC, skinD, skinE, skinF};
        characterButtons[0].label = "ADDU SKIN";
        characterButtons[1].label = "PADDU SKIN";
        characterButtons[2].label = "WORRIOR SKIN";
        characterButtons[3].label = "MUMMY SKIN";
        reset();
        layoutItems(characterButtons);
        activePointer = 9999;
        createBonePositions();

        // The shared back button is set to half scale each time the buttons are built.
        StoreView.backButton.setScale(0.5F);

    }

    private void reset() {
    }

    @Override
    protected void update() {
        skeletonActor.update();

        // bone8 scale is reapplied every frame: 1.8 on skinSkeleton1's bone and 1.5 on the rest.
        skin0Bone8.setScale(1.5f,1.5f);
        skin1Bone8.setScale(1.8f,1.8f);

        skin2Bone8.setScale(1.5f,1.5f);
        skin3Bone8.setScale(1.5f,1.5f);
        skin4Bone8.setScale(1.5f,1.5f);
        skin5Bone8.setScale(1.5f,1.5f);

        // bone8 on skins 2 to 4 is moved to a stored offset shifted 30 in x, so an offset of (30,
        // 12) places it at (60, 12).
        skin2Bone8.setPosition(bonePosA.x+30,bonePosA.y);
        skin3Bone8.setPosition(bonePosB.x+30,bonePosB.y);

        skin4Bone8.setPosition(bonePosC.x+ 30,bonePosC.y);

        // Buttons are null-checked here, but the bone8 fields above are not, so update still needs
        // createButtons to have run.
        if (characterButtons != null) {
            for (ProductItem pi : characterButtons) {
                pi.update();
            }

            if (activePointer == 9999)
                clampScroll(characterButtons, 0.1f);
        }
    }//end update

    @Override
    protected void render(PolygonSpriteBatch pb) {

        // The ad timer advances only while a skin select is pending; the first tick that returns
        // true ends the pending state and stops the timer.
        if(pendingSkinSelect) {
            if(adController.tick()) {
                pendingSkinSelect = false;
                adController.stop();
            }
        }

        SpineSkeleton.draw(pb, skeletonActor.skeleton);

        // Centers the title drawn at scale 1.5: a measured width of 200 becomes 300, half of that
        // is 150, and with a screen width of 800 x is |150 - 400| = 250, so the text spans 250 to
        // 550.
        int x = (int) Math.abs((StoreView.storeFont.measureWidth("Select Avatar") * 1.5f) / 2 - GameManager.screenWidth / 2);
        // y sits near 8 percent of the screen height: a line height of 40 and a height of 600 give
        // |20 - 48| = 28.
        int y = (int) Math.abs(StoreView.storeFont.getLineHeight() / 2 - GameManager.screenHeight * 0.08f);
        if(StoreView.skinIntroActive)
            StoreView.storeFont.drawScaled("Select Avatar", pb, x,y, 255, 255, 255, 255, 1.5f);

        // There is no null check here, so render needs createButtons to have run.
        for (ProductItem pi : characterButtons) {
            pi.render(pb);
        }
    }//end render

    @Override
    public void clearBones() {

        // Only the intro flag is reset; no bones are cleared on this screen.
        StoreView.skinIntroActive = false;

    }

    /**
     * Set up this view
     */
    @Override
    public void onEnter() {
        // createButtons must run before addButtonsToScreen, which iterates the array it builds.
        createButtons();
        addButtonsToScreen();

    }

    public void addButtonsToScreen() {
        TargetManager.reset();

        // Registered from last to first with select true, so characterButtons[0] is the final
        // call.
        for (int i = characterButtons.length - 1; i >= 0; i--) {
            TargetManager.addTargetAndSelect(characterButtons[i], true);
        }

        // Outside the intro, the fruit-plus button is also registered, with the select flag false.
        if (!StoreView.skinIntroActive) {
            TargetManager.addTargetAndSelect(StoreView.fruitPlusButton,false);
        }
    }

    /**
     * Replays a pending key scroll when a key is released
     */
    @Override
    public void onKeyReleased(int keyCode) {
        // Any key release replays keyScrollX as a horizontal drag with y of 0, then clears both
        // flags so the replay happens once per flagged scroll.
        if ((StoreView.keyScrollPending || StoreView.keyScrollActive) && !GameManager.isActive) {
            //Replay the pending drag to sync the main panel
            onTouchDragged(activePointer, StoreView.keyScrollX, 0);
            StoreView.keyScrollPending = false;
            StoreView.keyScrollActive = false;
        }
    }


    @Override
    public void onTouchDown(int p, int x, int y) {
        // A popup, when set, gets every touch down first, and pointer tracking below still runs.
        if (popup != null) popup.dispatchTouchDown(p, x, y);

        // Only the first pointer down becomes active, and lastX is updated only while
        // GameManager.isActive.
        if (activePointer == 9999) {
            activePointer = p;
            if (GameManager.isActive) {
                lastX = x;
            }
            dragDistance = 0;
        }

    }

    @Override
    public void onTouchUp(int p, int x, int y) {
        if (activePointer == p) {
            activePointer = 9999;
            // More than 10 units of drag on the active pointer means a scroll, so no tap is
            // handled; other pointers skip this check.
            if (dragDistance > 10) return;
        }
        if (StoreView.backButton.contains(x, y)) {
            onBack();
        }else if(StoreView.fruitPlusButton!= null && StoreView.fruitPlusButton.contains(x,y) && !StoreView.skinIntroActive && !GameController.isSuspended){
            // The fruit-plus button opens the star pack view only outside the intro and while the
            // controller is not suspended; otherwise the tap falls through to the skin buttons.
            GameController.playClickSound();
            StoreView.switchView(StoreView.starPackScreen);
        } else if (characterButtons != null) {
            for (ProductItem pi : characterButtons) {
                pi.contains(x, y);
            }
        }

    }

    @Override
    public void onTouchDragged(int p, int x, int y) {
        // While a menu or back action is pending and the manager is inactive, any pointer scrolls.
        // This is how onKeyReleased's replay, with activePointer possibly 9999, gets through.
        if ((StoreView.keyScrollActive || StoreView.keyScrollPending) && !GameManager.isActive) {
            scrollBy(x, y, characterButtons);
        } else {
            if (activePointer == p) {
                scrollBy(x, y, characterButtons);
            }
        }
    }

    @Override
    public void onBack() {
        GameController.playClickSound();
        // During the intro, back clears the intro flag through clearBones and opens screen 201;
        // otherwise it sets every button to state 3 unless the first already has it.
        if (StoreView.skinIntroActive) {
            clearBones();
            GameController.openScreen(201);
        } else {
            if (characterButtons[0].getState() != 3) {
                for (ProductItem pi : characterButtons) {
                    pi.setState(3);
                }
            }
        }
    }

    @Override
    public void release() {
        // The four extra actors are disposed when present, while the main actor is only dropped.
        if (skeletonActor1 != null) skeletonActor1.dispose();
        skeletonActor1 = null;
        if (skeletonActor2 != null) skeletonActor2.dispose();
        skeletonActor2 = null;
        if (skeletonActor3 != null) skeletonActor3.dispose();
        skeletonActor3 = null;
        if (skeletonActor4 != null) skeletonActor4.dispose();
        skeletonActor4 = null;
        skeletonActor = null;
        charactersAtlas = null;
        charactersSkeletonData = null;
        ResourceDisposer.disposeAll(this, null, false);
    }

    @Override
    public void update(float dt) {
    }

    @Override
    public void paint(PolygonSpriteBatch pb) {

    }

    @Override
    public boolean onCollide(GameObject gameObject) {
        return false;
    }

    @Override
    public void onAnimationEnd(int animationId) {
    }

    @Override
    public void onMessage(int id, float value, String sender) {
    }

    @Override
    public boolean onPrimary(GameSprite gameSprite) {
        return false;
    }

    @Override
    public boolean onSecondary(GameSprite gameSprite) {
        // Any secondary action switches the store view with null and returns false.
        StoreView.switchView(null);
        return false;
    }

    @Override
    public void refreshItems() {
        // Needs characterButtons from createButtons, so before that the loop throws on null.
        for (ProductItem pi : characterButtons) {
            pi.refreshInfo();
        }
    }

    public void createBonePositions(){
        // Each call makes three new points, and loadBone8Positions writes into whichever instances
        // are current, so these must exist before it runs.
        bonePosA = new Point();
        bonePosB = new Point();
        bonePosC = new Point();
    }
}
