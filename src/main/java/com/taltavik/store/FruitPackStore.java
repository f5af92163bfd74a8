/*
 * Store screen for medal and combo packs, where a Spine skeleton supplies one bone per pack and
 * each pack button is placed at its bone's position relative to the skeleton. The constructor
 * loads the skeleton data and pack images and builds the skeleton actor. onEnter then looks up the
 * bones, creates and lays out the buttons, and registers them with TargetManager. update, render,
 * refreshItems and the touch handlers all walk the buttons array, so they depend on onEnter having
 * run and on release not having nulled it. Touch and key-scroll handling share the inherited
 * activePointer, lastX and dragDistance, with 9999 meaning no pointer is held.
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

public class FruitPackStore extends StoreScreen implements PlayerInputListener {

	private Bitmap fruitPack6Texture;
	private Bitmap fruitPack7Texture;
	private Bitmap comboPack1Texture;
	private Bitmap comboPack2Texture;
	private Bitmap comboPack3Texture;
	ProductItem[] buttons;

	/**
	 * The atlas for the store screen
	 */
	private TextureAtlas fruitPacksAtlas;

	private SkeletonData fruitPacksSkeletonData;

	private Bone watchAdBone;
	private Bone starPack1Bone;
	private Bone starPack2Bone;
	private Bone starPack3Bone;
	private Bone starPack4Bone;
	private Bone starPack5Bone;
	private Bone starPack6Bone;
	private Bone starPack7Bone;
	private Bone starPack8Bone;
	private Bone comboPack1Bone;
	private Bone comboPack2Bone;
	private Bone comboPack3Bone;

	/**
	 * Animation spine skeleton instances
	 */
	SpineSkeleton skeletonActor;

	private Bitmap watchAdTexture;

	private Bitmap fruitPack1Texture;

	private Bitmap fruitPack2Texture;

	private Bitmap fruitPack3Texture;

	private Bitmap fruitPack5Texture;

	private Bitmap fruitPack4Texture;

	/**
	 * Skeleton data and textures are loaded before the actor that uses fruitPacksAtlas and fruitPacksSkeletonData is
	 * created.
	 */
	public FruitPackStore(int id, GameScreen parent) {
		super(id, parent);
		loadSkeleton();
		loadFruitPackTextures();

		skeletonActor = new SpineSkeleton(this, fruitPacksAtlas, fruitPacksSkeletonData);
		// Centering the skeleton fixes the origin that createButtons adds to every bone offset.
		skeletonActor.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);

	}

	/**
	 * Load the pack textures for this store screen
	 */
	private void loadFruitPackTextures() {
		watchAdTexture = new Bitmap("Images/GUI/products/fruitPacks/watchAd.png");
		fruitPack1Texture = new Bitmap("Images/GUI/products/fruitPacks/fruitPack1.png");
		fruitPack2Texture = new Bitmap("Images/GUI/products/fruitPacks/fruitPack2.png");
		fruitPack3Texture = new Bitmap("Images/GUI/products/fruitPacks/fruitPack3.png");
		fruitPack4Texture = new Bitmap("Images/GUI/products/fruitPacks/fruitPack4.png");
		fruitPack5Texture = new Bitmap("Images/GUI/products/fruitPacks/fruitPack5.png");
		fruitPack6Texture = new Bitmap("Images/GUI/products/fruitPacks/fruitPack6.png");
		fruitPack7Texture = new Bitmap("Images/GUI/products/fruitPacks/fruitPack7.png");
		comboPack1Texture = new Bitmap("Images/GUI/products/fruitPacks/comboPack1.png");
		comboPack2Texture = new Bitmap("Images/GUI/products/fruitPacks/comboPack2.png");
		comboPack3Texture = new Bitmap("Images/GUI/products/fruitPacks/comboPack3.png");

	}

	/**
	 * Load the skeleton for this store screen
	 */
	private void loadSkeleton() {
		// Loads only while fruitPacksAtlas is null.
		if (fruitPacksAtlas == null) {
			// The atlas and the JSON share a folder and base name, and the JSON reader resolves
			// attachments through the atlas given to SkeletonJson, at scale 1.
			fruitPacksAtlas = Bitmap.loadAtlas("Images/GUI/storeScreen/fruitPacks/" + "skeleton" + ".atlas");
			SkeletonJson json = new SkeletonJson(fruitPacksAtlas);
			json.setScale(1.0F);
			fruitPacksSkeletonData = json.readSkeletonData(Gdx.files.internal("Images/GUI/storeScreen/fruitPacks/" + "skeleton" + ".json"));
		}
	}

	@Override
	public boolean onPrimary(GameSprite object) {
		return false;
	}

	/**
	 * Look up the pack bones in the skeleton
	 */
	private void loadBones() {
		// An exception here is only printed, so bones after the failing line keep their old
		// values; createButtons reads them next without checks.
		try {
			watchAdBone = skeletonActor.skeleton.findBone("watchAdd");

			starPack1Bone = skeletonActor.skeleton.findBone("starPack1");
			starPack2Bone = skeletonActor.skeleton.findBone("starPack2");
			starPack3Bone = skeletonActor.skeleton.findBone("starPack3");
			starPack4Bone = skeletonActor.skeleton.findBone("starPack4");
			starPack5Bone = skeletonActor.skeleton.findBone("starPack5");
			starPack6Bone = skeletonActor.skeleton.findBone("starPack6");
			starPack7Bone = skeletonActor.skeleton.findBone("starPack7");
			starPack8Bone = skeletonActor.skeleton.findBone("starPack8");
			comboPack1Bone = skeletonActor.skeleton.findBone("ComboPack1");
			comboPack2Bone = skeletonActor.skeleton.findBone("ComboPack2");
			comboPack3Bone = skeletonActor.skeleton.findBone("ComboPack3");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Load the bones and create the buttons for this store screen
	 */
	public void init() {

		// The fruit-plus button advances a frame on entry, and onBack advances it again.
		StoreView.fruitPlusButton.advanceFrame();

		loadBones();
		createButtons();

		// 9999 leaves no pointer held, so the first touch after entering claims the scroll.
		activePointer = 9999;
	}

	private void createButtons() {

		// Each button sits at its bone's x plus the skeleton's x, and at the skeleton's y minus
		// the bone's y: a bone at (120, 40) on a skeleton at (400, 300) gives (520, 260). The
		// first number is the id also passed to StoreManager.getDescription.
		ProductItem watchAdButton = ProductItem.create(206, watchAdBone.getX() + skeletonActor.skeleton.getX(), -watchAdBone.getY() + skeletonActor.skeleton.getY(), this, watchAdTexture, null, "Free Medals");
		ProductItem comboPack1Button = ProductItem.create(207, comboPack1Bone.getX() + skeletonActor.skeleton.getX(), -comboPack1Bone.getY() + skeletonActor.skeleton.getY(), this, comboPack1Texture, new String[]{StoreManager.getDescription(207)}, "Amateur Pack");
		ProductItem comboPack2Button = ProductItem.create(208, comboPack2Bone.getX() + skeletonActor.skeleton.getX(), -comboPack2Bone.getY() + skeletonActor.skeleton.getY(), this, comboPack2Texture, new String[]{StoreManager.getDescription(208)}, "Expert Pack");
		ProductItem comboPack3Button = ProductItem.create(209, comboPack3Bone.getX() + skeletonActor.skeleton.getX(), -comboPack3Bone.getY() + skeletonActor.skeleton.getY(), this, comboPack3Texture, new String[]{StoreManager.getDescription(209)}, "Pro Pack");
		ProductItem starPack1Button = ProductItem.create(202, starPack1Bone.getX() + skeletonActor.skeleton.getX(), -starPack1Bone.getY() + skeletonActor.skeleton.getY(), this, fruitPack1Texture, new String[]{StoreManager.getDescription(202)}, "Handful of Medals");
		ProductItem starPack2Button = ProductItem.create(203, starPack2Bone.getX() + skeletonActor.skeleton.getX(), -starPack2Bone.getY() + skeletonActor.skeleton.getY(), this, fruitPack2Texture, new String[]{StoreManager.getDescription(203)}, "Pouch of Medals");
		ProductItem starPack3Button = ProductItem.create(204, starPack3Bone.getX() + skeletonActor.skeleton.getX(), -starPack3Bone.getY() + skeletonActor.skeleton.getY(), this, fruitPack3Texture, new String[]{StoreManager.getDescription(204)}, "Pile of Medals");
		ProductItem starPack4Button = ProductItem.create(205, starPack4Bone.getX() + skeletonActor.skeleton.getX(), -starPack4Bone.getY() + skeletonActor.skeleton.getY(), this, fruitPack4Texture, new String[]{StoreManager.getDescription(205)}, "Heap of Medals");
		ProductItem starPack5Button = ProductItem.create(210, starPack5Bone.getX() + skeletonActor.skeleton.getX(), -starPack5Bone.getY() + skeletonActor.skeleton.getY(), this, fruitPack5Texture, new String[]{StoreManager.getDescription(210)}, "Sack of Medals");
		ProductItem starPack6Button = ProductItem.create(211, starPack6Bone.getX() + skeletonActor.skeleton.getX(), -starPack6Bone.getY() + skeletonActor.skeleton.getY(), this, fruitPack6Texture, new String[]{StoreManager.getDescription(211)}, " Crate of Medals");
		ProductItem starPack7Button = ProductItem.create(212, starPack7Bone.getX() + skeletonActor.skeleton.getX(), -starPack7Bone.getY() + skeletonActor.skeleton.getY(), this, fruitPack7Texture, new String[]{StoreManager.getDescription(212)}, "Stack of Medals");

		// Array order sets the indices used below: 0 is the ad button, 1 to 3 are the combo packs,
		// and 4 to 10 are star packs 1 to 7.
		buttons = new ProductItem[]{watchAdButton, comboPack1Button, comboPack2Button, comboPack3Button, starPack1Button, starPack2Button, starPack3Button, starPack4Button, starPack5Button, starPack6Button, starPack7Button};
		// After these calls, descriptions stay visible only on the three combo packs and star pack
		// 7.
		watchAdButton.descriptionLabel.hide();
		starPack1Button.descriptionLabel.hide();
		starPack2Button.descriptionLabel.hide();
		starPack3Button.descriptionLabel.hide();
		starPack4Button.descriptionLabel.hide();
		starPack5Button.descriptionLabel.hide();
		starPack6Button.descriptionLabel.hide();
		// Labels are set by index, so reordering the array above changes which button gets which
		// label.
		buttons[0].label = "watchad";
		buttons[4].label = "fp1";
		buttons[5].label = "fp2";
		buttons[6].label = "fp3";
		buttons[7].label = "fp4";
		layoutItems(buttons);

	}

	@Override
	protected void update() {
		// Needs buttons from createButtons, so before onEnter or after release the loop below
		// throws on null.
		skeletonActor.update();

		for (ProductItem pi : buttons) {
			pi.update();
		}

		// Scroll is clamped only while no pointer is held, so this call never clamps a drag in
		// progress.
		if (activePointer == 9999)
			clampScroll(buttons, 0.1f);
	}

	@Override
	protected void render(PolygonSpriteBatch pb) {
		// The skeleton is drawn first so the buttons render over it.
		SpineSkeleton.draw(pb, skeletonActor.skeleton);

		for (ProductItem pi : buttons) {
			pi.render(pb);
		}

	}

	@Override
	public void clearBones() {

		// After this, loadBones must run again before createButtons reads the bones.
		comboPack3Bone = comboPack2Bone = starPack8Bone = starPack7Bone = starPack6Bone = starPack5Bone = starPack4Bone = starPack3Bone = starPack2Bone = starPack1Bone = watchAdBone = null;

	}

	/**
	 * Set up this view
	 */
	@Override
	public void onEnter() {

		// init must run before addButtonsToScreen, which registers the array that init creates.
		init();
		addButtonsToScreen();
	}

	public void addButtonsToScreen() {
		TargetManager.reset();

		// Buttons are registered from last to first, each with the select flag true, so the final
		// call is for buttons[0].
		for (int i = buttons.length - 1; i >= 0; i--) {
			TargetManager.addTargetAndSelect(buttons[i], true);
		}
	}

	/**
	 * Replays a pending key scroll when a key is released
	 */
	@Override
	public void onKeyReleased(int keyCode) {
		// The key code is not checked: any release while a key scroll is flagged and GameManager
		// is inactive replays keyScrollX as a horizontal drag with y of 0, then clears both flags
		// so the replay happens once.
		if ((StoreView.keyScrollPending || StoreView.keyScrollActive) && !GameManager.isActive) {
			//Replay the pending drag to sync the main panel
			onTouchDragged(activePointer, StoreView.keyScrollX, 0);
			StoreView.keyScrollPending = false;
			StoreView.keyScrollActive = false;
		}

	}


	@Override
	public void onTouchDown(int p, int x, int y) {

		// Only the first pointer down becomes active, and lastX is updated only while
		// GameManager.isActive; otherwise the previous value stays.
		if (activePointer == 9999) {
			activePointer = p;
			if (GameManager.isActive) lastX = x;
			dragDistance = 0;
		}
	}

	@Override
	public void onTouchUp(int p, int x, int y) {
		if (activePointer == p) {
			activePointer = 9999;
			// Lifting the active pointer after more than 10 units of drag counts as a scroll, not
			// a tap. A release from any other pointer skips this check.
			if (dragDistance > 10) return;
		}

		if (StoreView.backButton.contains(x, y)) {
			onBack();
		} else {
			// Every button is given the point, and the loop does not stop at a hit.
			for (ProductItem pi : buttons) {
				pi.contains(x, y);
			}
		}

	}

	@Override
	public void onTouchDragged(int p, int x, int y) {
		// While a menu or back action is pending and the manager is inactive, any pointer scrolls,
		// including onKeyReleased's replay.
		if ((StoreView.keyScrollActive || StoreView.keyScrollPending) && !GameManager.isActive) {
			scrollBy(x, y, buttons);
		} else {
			if (activePointer == p) {
				scrollBy(x, y, buttons);
			}
		}
	}

	@Override
	public void onBack() {
		GameController.playClickSound();
		StoreView.fruitPlusButton.advanceFrame();

		// The state of buttons[0] stands for all of them: when it is not 3, every button is set to
		// 3.
		if (buttons[0].getState() != 3)
			for (ProductItem pi : buttons) {
				pi.setState(3);
			}
	}


	@Override
	public void release() {

		// References are dropped before disposeAll; fruitPacksAtlas is nulled so a later loadSkeleton
		// loads it again.
		skeletonActor = null;
		buttons = null;
		watchAdTexture = null;
		fruitPack1Texture = null;
		fruitPack2Texture = null;
		fruitPack3Texture = null;
		fruitPack4Texture = null;
		comboPack1Texture = null;
		comboPack2Texture = null;
		comboPack3Texture = null;
		fruitPacksAtlas = null;
		fruitPacksSkeletonData = null;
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
	public void refreshItems() {
		// Same precondition as update: buttons must exist.
		for (ProductItem pi : buttons) {
			pi.refreshInfo();
		}
	}

	@Override
	public boolean onSecondary(GameSprite gameSprite) {
		// Any secondary action switches the store view with null and returns false.
		StoreView.switchView(null);
		return false;
	}
}
