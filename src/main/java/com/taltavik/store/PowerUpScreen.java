/*
 * Shows the power-up store page: a Spine skeleton whose named bones place seven ProductItem cards,
 * each with an icon, a title and description lines. The constructor loads the atlas, the skeleton
 * data and the icons, then centres the skeleton. init runs through onEnter: it finds the bones and
 * builds the items, so update, render, the touch handlers and refreshItems need it to have run
 * first. Touches scroll the cards sideways through the StoreScreen drag state, and a release after
 * little drag counts as a tap on the back button, the fruit plus button or a card. activePointer
 * 9999 means no pointer is tracked, and while it holds, update eases the row back inside the
 * screen margins.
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
import com.taltavik.core.ResourceDisposer;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlayerInputListener;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.stuntextreme.GameController;
import com.taltavik.stuntextreme.TargetManager;

public class PowerUpScreen extends StoreScreen implements PlayerInputListener {
    /**
     * TextureAtlas
     */
    TextureAtlas powerUpsAtlas;

    /**
     * SkeletonData
     */
    SkeletonData powerUpsSkeletonData;

    /**
     * Bone
     */
    Bone nitrousBarBone;
    Bone nitrousRegenBone;
    Bone nitrousBoostBone;
    Bone timeFreezeBone;
    Bone bikeSpeedBone;
    Bone stuntRewardBone;
    Bone stuntBalanceBone;

    /**
     * Bitmap x 7
     */
    Bitmap nitrousBarIcon;
    Bitmap nitrousRegenIcon;
    Bitmap nitrousBoostIcon;
    Bitmap timeFreezeIcon;
    Bitmap bikeSpeedIcon;
    Bitmap stuntRewardIcon;
    Bitmap stuntBalanceIcon;

    Bitmap spareIcon;
    Bitmap spareIcon2;

    /**
     * ProductItem[]
     */
    ProductItem[] items;

    /**
     * SpineSkeleton skeleton
     */
    SpineSkeleton skeleton;

    public PowerUpScreen(int screenId, GameScreen screen) {
        super(screenId, screen);
        // The atlas and data must be loaded before the skeleton is built from powerUpsAtlas and
        // powerUpsSkeletonData.
        loadSkeleton();
        loadIcons();

        skeleton = new SpineSkeleton(this, powerUpsAtlas, powerUpsSkeletonData);
        // Every card position in createItems adds this skeleton's x and y, so moving the skeleton
        // here moves all cards with it.
        skeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
    }

    private void loadIcons() {
        nitrousBarIcon = new Bitmap("Images/GUI/products/powerUp/nitrousBar.png");
        nitrousRegenIcon = new Bitmap("Images/GUI/products/powerUp/nitroRegen.png");
        nitrousBoostIcon = new Bitmap("Images/GUI/products/powerUp/nitroBoost.png");

        stuntRewardIcon = new Bitmap("Images/GUI/products/powerUp/reward.png");
        stuntBalanceIcon = new Bitmap("Images/GUI/products/powerUp/balance.png");

        bikeSpeedIcon = new Bitmap("Images/GUI/products/powerUp/speed.png");
        timeFreezeIcon = new Bitmap("Images/GUI/products/powerUp/timeFreeze.png");
    }


    /**
     * powerUpsAtlas is an instance field, so this guard only skips reloading on repeated calls on the
     * same screen.
     */
    private void loadSkeleton() {
        if (powerUpsAtlas == null) {
            powerUpsAtlas = Bitmap.loadAtlas("Images/GUI/storeScreen/powerUps/skeleton" + ".atlas");
            SkeletonJson json = new SkeletonJson(powerUpsAtlas);
            json.setScale(1.0f);
            powerUpsSkeletonData = json.readSkeletonData(Gdx.files.internal("Images/GUI/storeScreen/powerUps/skeleton" + ".json"));
        }
    }

    public void init() {
        findBones();
        createItems();
        // 9999 is the no-pointer value shared with StoreScreen. Resetting it here drops any drag
        // left from an earlier visit and lets the clamp in update run.
        activePointer = 9999;
    }

    private void createItems() {
        ProductItem[] items = new ProductItem[7];

        //Nitrous
        items[0] = ProductItem.create(5, nitrousBarBone.getX() + skeleton.skeleton.getX(), -nitrousBarBone.getY() + skeleton.skeleton.getY(), this, nitrousBarIcon, new String[]{"Increases nitrous bar."}, "Nitrous Bar");
        items[1] = ProductItem.create(6, nitrousRegenBone.getX() + skeleton.skeleton.getX(), -nitrousRegenBone.getY() + skeleton.skeleton.getY(), this, nitrousRegenIcon, new String[]{"Increases nitrous regain speed."}, "Nitrous Regain");
        items[2] = ProductItem.create(7, nitrousBoostBone.getX() + skeleton.skeleton.getX(), -nitrousBoostBone.getY() + skeleton.skeleton.getY(), this, nitrousBoostIcon, new String[]{"Inceases nitrous boost speed."}, "Nitrous Boost ");

        //Time freeze
        items[3] = ProductItem.create(8, timeFreezeBone.getX() + skeleton.skeleton.getX(), -timeFreezeBone.getY() + skeleton.skeleton.getY(), this, timeFreezeIcon, new String[]{"Inceases time freeze duration."}, "Time Freeze");

        //Stunt
        items[4] = ProductItem.create(9, stuntBalanceBone.getX() + skeleton.skeleton.getX(), -stuntBalanceBone.getY() + skeleton.skeleton.getY(), this, stuntBalanceIcon, new String[]{"Inceases stunt stability."}, "Stunt Balance");

        // This card has two description lines. ProductItem.refreshInfo picks one by level, so when
        // StoreManager reports 0 purchases the level is 1 and the second line is shown.
        items[5] = ProductItem.create(23, bikeSpeedBone.getX() + skeleton.skeleton.getX(), -bikeSpeedBone.getY() + skeleton.skeleton.getY(), this, bikeSpeedIcon, new String[]{"Makes bike run faster 100 speed + 20.", "Makes bike run faster 120speed + 30."}, "Bike Speed");

        //Bonus
        items[6] = ProductItem.create(16, stuntRewardBone.getX() + skeleton.skeleton.getX(), -stuntRewardBone.getY() + skeleton.skeleton.getY(), this, stuntRewardIcon, new String[]{"Get more reward for doing stunt +1."}, "Stunt Reward");

        this.items = items;
        // Staggers hideTimer at 50, 100, up to 350, so the cards appear one after another in array
        // order.
        layoutItems(items);
    }

    private void findBones() {
        // Needs the skeleton built in the constructor. A bone name missing from the skeleton data
        // leaves its field null, and createItems then fails on it.
        nitrousBarBone = skeleton.skeleton.findBone("NitrousBar");
        nitrousRegenBone = skeleton.skeleton.findBone("NitrousRegenSpeed");
        nitrousBoostBone = skeleton.skeleton.findBone("NitrousBoost");
        timeFreezeBone = skeleton.skeleton.findBone("TimeFreeze");
        stuntRewardBone = skeleton.skeleton.findBone("StuntReward");
        stuntBalanceBone = skeleton.skeleton.findBone("StuntBalance");
        bikeSpeedBone = skeleton.skeleton.findBone("BikeSpeed");
    }

    @Override
    protected void update() {
        skeleton.update();
        for (ProductItem item : items) {
            item.update();
        }
        // The clamp runs only while no finger is down, so a drag is never pulled back mid-gesture;
        // 0.1 is the weight toward the margin.
        if (activePointer == 9999) {
            clampScroll(items, 0.1f);
        }
    }

    @Override
    protected void render(PolygonSpriteBatch batch) {
        SpineSkeleton.draw(batch, skeleton.skeleton);
        for (ProductItem item : items) {
            item.render(batch);
        }
    }

    @Override
    public void clearBones() {
        // Drops only the bone references; createItems reads them, so findBones must run again
        // before it.
        stuntBalanceBone = null;
        stuntRewardBone = null;
        bikeSpeedBone = null;
        timeFreezeBone = null;
        nitrousBoostBone = null;
        nitrousRegenBone = null;
        nitrousBarBone = null;
    }

    @Override
    public void onEnter() {
        init();
        // onExit is reused here to reset TargetManager and register the cards from last to first,
        // with true for each; the fruit plus button is added after them with false.
        onExit();
        TargetManager.addTargetAndSelect(StoreView.fruitPlusButton, false);
    }

    public void onExit() {
        TargetManager.reset();
        for (int p = items.length - 1; p >= 0; p--) {
            TargetManager.addTargetAndSelect(items[p], true);
        }
    }

    @Override
    public void onKeyReleased(int keyCode) {
        // A pending menu or back while GameManager is inactive replays one drag, with keyScrollX
        // passed as the x coordinate, then both flags are cleared.
        if (StoreView.keyScrollPending || StoreView.keyScrollActive) {
            if (!GameManager.isActive) {
                onTouchDragged(activePointer, StoreView.keyScrollX, 0);
                StoreView.keyScrollPending = false;
                StoreView.keyScrollActive = false;
            }
        }
    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {
        // Only the first finger down is tracked, and later pointers are ignored until it lifts.
        // lastX is refreshed only while GameManager.isActive; otherwise the old value stays as the
        // drag origin.
        if (activePointer == 9999) {
            activePointer = pointer;
            if (GameManager.isActive) {
                lastX = x;
            }
            dragDistance = 0;
        }
    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {
        if (activePointer == pointer) {
            activePointer = 9999;
            // A release after more than 10 of accumulated drag ends the scroll without acting as a
            // tap. A release from an untracked pointer skips this test and still reaches the tap
            // checks.
            if (dragDistance > 10) {
                return;
            }
        }
        // This check does not exclude the ones after it, so a point inside both the back and fruit
        // plus buttons triggers both.
        if (StoreView.backButton.contains(x, y)) {
            onBack();
        }
        if (StoreView.fruitPlusButton.contains(x, y) && !GameController.isSuspended) {
            GameController.playClickSound();
            StoreView.switchView(StoreView.starPackScreen);
        } else {
            // Each card tests itself. A hit in ProductItem.contains starts the card's clicked
            // state and plays a sound, and the result is ignored, so overlapping cards could all
            // react.
            for (ProductItem item : items) {
                item.contains(x, y);
            }
        }
    }

    @Override
    public void onTouchDragged(int pointer, int x, int y) {
        // Key-driven scrolling while GameManager is inactive skips the pointer match, because
        // onKeyReleased passes activePointer, which may still be 9999.
        if ((StoreView.keyScrollActive || StoreView.keyScrollPending) && !GameManager.isActive) {
            scrollBy(x, y, items);
        } else if (activePointer == pointer) {
            scrollBy(x, y, items);
        }
    }

    @Override
    public void onBack() {
        GameController.playClickSound();
        // 3 is the position of exit in ProductItem.animationNames. Checking only the first card
        // keeps a repeated back from setting the state on all cards again.
        if (items[0].getState() != 3) {
            for (ProductItem item : items) {
                item.setState(3);
            }
        }
    }

    @Override
    public void release() {
        skeleton = null;
        powerUpsAtlas = null;
        items = null;

        nitrousBarIcon = null;
        nitrousRegenIcon = null;
        nitrousBoostIcon = null;
        timeFreezeIcon = null;
        bikeSpeedIcon = null;
        stuntRewardIcon = null;
        stuntBalanceIcon = null;

        spareIcon = null;
        spareIcon2 = null;

        ResourceDisposer.disposeAll(this, null, false);
    }

    @Override
    public void update(float dt) {

    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch) {

    }

    @Override
    public boolean onCollide(GameObject other) {
        return false;
    }

    @Override
    public void onAnimationEnd(int animationId) {

    }

    @Override
    public boolean onPrimary(GameSprite clicked) {
        return false;
    }

    @Override
    public boolean onSecondary(GameSprite canceled) {
        // Secondary input closes the page by switching StoreView to no screen.
        StoreView.switchView(null);
        return false;
    }

    @Override
    public void onMessage(int id, float param1, String param2) {
    }


    @Override
    public void refreshItems()
    {
        // Rebuilds each card's price, level and slot attachments from StoreManager; items must
        // already exist, so init has to have run.
        ProductItem pi[] = items;
        for(int i=0;i<pi.length;i++)
        {
            pi[i].refreshInfo();
        }
    }
}
