/*
 * Shows a scrollable list of utility products inside the store view. The constructor loads a Spine
 * atlas and skeleton plus one bitmap per product, then centres the skeleton on screen. Each
 * onEnter runs init, which reads named bones, places one ProductItem at each bone's position, and
 * registers the items as input targets. Touch input is tracked through stateCode, which holds the
 * id of the one pointer being followed, or 9999 when none is held; drags scroll the items through
 * scrollBy. release drops every reference and passes the screen to ResourceDisposer, after which
 * init must run again before the items are used.
 */
package com.taltavik.store;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.core.GameSprite;
import com.taltavik.core.GameManager;
import com.taltavik.core.GameObject;
import com.taltavik.core.GameScreen;
import com.taltavik.core.ResourceDisposer;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlayerInputListener;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.stuntextreme.GameController;
import com.taltavik.stuntextreme.TargetManager;

public class UtilitiesStoreScreen extends StoreScreen implements PlayerInputListener {
	/**
	 * The items shown, in display order; it is null until init runs and again after release.
	 * update, render, onBack and refreshItems loop over it without a null check.
	 */
	ProductItem items[];
	Bitmap timeFreeze3Image;
	Bitmap timeFreeze5Image;
	Bitmap timeFreeze10Image;
	Bitmap speedyRecoveryImage;
	Bitmap worldUnlockImage;
	Bitmap safeLandingImage;
	Bitmap doubleMedalImage;
	Bitmap removeAdsImage;
	Bitmap stuntCrasherImage;
	Bitmap saleImage;
	Bitmap scoreMultiplierImage;
	Bitmap extraImage;
	TextureAtlas utilitiesAtlas;
	SkeletonData utilitiesSkeletonData;
	Bone timeFreeze3Bone;
	Bone timeFreeze5Bone;
	Bone timeFreeze10Bone;
	Bone fastRecoveryBone;
	Bone worldUnlockBone;
	Bone safeLandingBone;
	Bone doubleMedalsBone;
	Bone removeAdsBone;
	Bone stuntCrasherBone;
	Bone megaSaleBone;
	Bone scoreMultiplierBone;
	/**
	 * The skeleton is used only as a layout source: its bones give the item positions, and its own
	 * position is added to each of them.
	 */
	SpineSkeleton actor;
	
	
	/**
	 * Order matters here: utilitiesAtlas and utilitiesSkeletonData must be loaded before the SpineSkeleton is
	 * built from them. Bones and items are not built here; init builds them again on every
	 * onEnter.
	 */
	public UtilitiesStoreScreen(int stateCode, GameScreen parent) {
		super(stateCode, parent);
		loadSkeleton();
		loadImages();
		actor = new SpineSkeleton(this, utilitiesAtlas, utilitiesSkeletonData);
		actor.skeleton.setPosition((GameManager.screenWidth / 2), (GameManager.screenHeight/2));
	}
	/**
	 * Each bitmap is paired with one product in loadItems. extraImage is never assigned here.
	 */
	private void loadImages(){
	timeFreeze3Image = new Bitmap("Images/GUI/products/Utilities/timeFreez3.png");
	timeFreeze5Image = new Bitmap("Images/GUI/products/Utilities/timeFreez5.png");
	timeFreeze10Image = new Bitmap("Images/GUI/products/Utilities/timeFreez10.png");
	speedyRecoveryImage = new Bitmap("Images/GUI/products/Utilities/speedyRecovery.png");
	worldUnlockImage = new Bitmap("Images/GUI/products/Utilities/worldUnlock.png");
	safeLandingImage = new Bitmap("Images/GUI/products/Utilities/safeLanding.png");
	doubleMedalImage = new Bitmap("Images/GUI/products/Utilities/doubleMedal.png");
	removeAdsImage = new Bitmap("Images/GUI/products/Utilities/removeAds.png");
	stuntCrasherImage = new Bitmap("Images/GUI/products/Utilities/StuntCrasher.png");
	saleImage = new Bitmap("Images/GUI/products/Utilities/sale.png");
	scoreMultiplierImage = new Bitmap("Images/GUI/products/Utilities/scoreMultiplier.png");
	}
	private void loadSkeleton(){
		// Loads once per instance. release sets utilitiesAtlas to null, so a later call would load the
		// files again.
		if (utilitiesAtlas == null){
			utilitiesAtlas = Bitmap.loadAtlas("Images/GUI/storeScreen/utilities/skeleton" + ".atlas");
			SkeletonJson json = new SkeletonJson(utilitiesAtlas);
			json.setScale(1.0f);  
			utilitiesSkeletonData = json.readSkeletonData(Gdx.files.internal("Images/GUI/storeScreen/utilities/skeleton" + ".json") );
		}
		}
	@Override
	public void update(float dt) {
		
		
	}

	@Override
	public void paint(PolygonSpriteBatch g) {
		
		
	}

	@Override
	public boolean onCollide(GameObject other) {
		
		return false;
	}

	@Override
	public void onAnimationEnd(int animationId) {
		
		
	}

	@Override
	public void onMessage(int senderID, float messageID, String message) {
		
		
	}
	/**
	 * Needs actor to be built, so it can run only after the constructor. init calls it on every
	 * onEnter, so the bone references are fetched again after clearBones.
	 */
	private void loadBones(){
		timeFreeze3Bone =  actor.skeleton.findBone("TimeFreezePack3");
		timeFreeze5Bone =  actor.skeleton.findBone("TimeFreezePack5");
		timeFreeze10Bone =  actor.skeleton.findBone("TimeFreezePack10");
		fastRecoveryBone =  actor.skeleton.findBone("FastRecovery");
		worldUnlockBone =  actor.skeleton.findBone("WorldUnlock");
		safeLandingBone =  actor.skeleton.findBone("SafeLanding");
		doubleMedalsBone =  actor.skeleton.findBone("DoubleMedals");
		removeAdsBone =  actor.skeleton.findBone("RemoveAds"); 
		stuntCrasherBone =  actor.skeleton.findBone("SuntCrasher");
		megaSaleBone =  actor.skeleton.findBone("MegaSale");
		scoreMultiplierBone =  actor.skeleton.findBone("ScoreMultiplier");
	}
	/**
	 * Each item's screen position is the bone's x plus the skeleton's x, and the skeleton's y
	 * minus the bone's y. For example, with the skeleton at (400, 240) and a bone at (-100, 50),
	 * the item is created at (300, 190). The fast recovery and time freeze texts are fixed here,
	 * while the other descriptions come from StoreManager by product id.
	 */
	private void loadItems(){
		String[] freeze1Description = {"Gives you 1 additional Time Freeze, for next play."};
		String[] freeze2Description = {"Gives you 2 additional Time Freezes, for next play."};
		String[] freeze5Description = {"Gives you 5 additional Time Freezes, for next play."};
		String[] fastRecoveryDescription = {"Allows you to recover fast when biker falls from the bike."};
		// The two branches build different arrays. The suspended branch titles the world unlock
		// item "World Unlock", while the other branch titles it "LEVEL Unlock" and also lists the
		// double medal and remove-ads items.
		if(GameController.isSuspended){
		ProductItem freeze1Item = ProductItem.create(17,timeFreeze3Bone.getX()  + actor.skeleton.getX(), -timeFreeze3Bone.getY() + actor.skeleton.getY() ,this, timeFreeze3Image, freeze1Description, "1 Time Freeze");
		ProductItem freeze2Item = ProductItem.create(18,timeFreeze5Bone.getX()  + actor.skeleton.getX(), -timeFreeze5Bone.getY() + actor.skeleton.getY() ,this, timeFreeze5Image, freeze2Description, "2 Time Freeze");
		ProductItem freeze5Item = ProductItem.create(19,timeFreeze10Bone.getX()  + actor.skeleton.getX(), -timeFreeze10Bone.getY() + actor.skeleton.getY() ,this, timeFreeze10Image, freeze5Description, "5 Time Freeze");
		ProductItem fastRecoveryItem = ProductItem.create(26, fastRecoveryBone.getX()  + actor.skeleton.getX(), -fastRecoveryBone.getY() + actor.skeleton.getY() ,this, speedyRecoveryImage, fastRecoveryDescription, "Fast Recovery");
		ProductItem worldUnlockItem = ProductItem.create(213, worldUnlockBone.getX()  + actor.skeleton.getX(), -worldUnlockBone.getY() + actor.skeleton.getY() ,this, worldUnlockImage, new String[]{StoreManager.getDescription(213)}, "World Unlock");
		ProductItem safeLandingItem = ProductItem.create(30, safeLandingBone.getX() + actor.skeleton.getX(), -safeLandingBone.getY() + actor.skeleton.getY() ,this, safeLandingImage, new String[]{StoreManager.getDescription(30)} , "SAfe Landing");
		ProductItem doubleMedalItem = ProductItem.create(21,doubleMedalsBone.getX() + actor.skeleton.getX(), -doubleMedalsBone.getY() + actor.skeleton.getY() ,this, doubleMedalImage, new String[]{StoreManager.getDescription(21)}, "Double Medal");
		ProductItem removeAdItem = ProductItem.create(201, removeAdsBone.getX()+ actor.skeleton.getX(), -removeAdsBone.getY() + actor.skeleton.getY() ,this, removeAdsImage, new String[]{StoreManager.getDescription(201)}, "Remove Ad");
		ProductItem megaSaleItem = ProductItem.create(25, scoreMultiplierBone.getX() + actor.skeleton.getX(), -scoreMultiplierBone.getY() + actor.skeleton.getY() ,this, saleImage, new String[]{StoreManager.getDescription(25)} , "Mega Sale");
		ProductItem scoreMultiplierItem = ProductItem.create(24, stuntCrasherBone.getX() + actor.skeleton.getX(), -stuntCrasherBone.getY() + actor.skeleton.getY() ,this, scoreMultiplierImage, new String[]{StoreManager.getDescription(24)}, "Score Multiplier");
		
		// The order of this array decides the layout order and, through registerTargets, the order
		// in which targets are registered.
		items = new ProductItem[] { freeze1Item , freeze2Item, freeze5Item, fastRecoveryItem, worldUnlockItem, safeLandingItem, ProductItem.create(11, doubleMedalsBone.getX() + actor.skeleton.getX(), -doubleMedalsBone.getY() + actor.skeleton.getY() ,this, stuntCrasherImage, new String[]{StoreManager.getDescription(11)}, "Stunt Crasher"), scoreMultiplierItem, megaSaleItem
		  };
		// The labels are set after creation and before layoutItems. Only items that are held in a
		// local variable get a label, so the Stunt Crasher item created inside the array has none.
		freeze1Item.label = "oneUp";
		freeze2Item.label = "twoUp";
		freeze5Item.label = "fiveUp";
		worldUnlockItem.label = "stone";
		safeLandingItem.label = "iceball";
		doubleMedalItem.label = "boomrang";
		removeAdItem.label = "removeAd";
		megaSaleItem.label = "halfcostStoreitem";
		scoreMultiplierItem.label = "tensecBonusLevel";
		layoutItems(items);
		} else{
		ProductItem freeze1Item = ProductItem.create(17,timeFreeze3Bone.getX()  + actor.skeleton.getX(), -timeFreeze3Bone.getY() + actor.skeleton.getY() ,this, timeFreeze3Image, freeze1Description, "1 Time Freeze");
		ProductItem freeze2Item = ProductItem.create(18,timeFreeze5Bone.getX()  + actor.skeleton.getX(), -timeFreeze5Bone.getY() + actor.skeleton.getY() ,this, timeFreeze5Image, freeze2Description, "2 Time Freeze");
		ProductItem freeze5Item = ProductItem.create(19,timeFreeze10Bone.getX()  + actor.skeleton.getX(), -timeFreeze10Bone.getY() + actor.skeleton.getY() ,this, timeFreeze10Image, freeze5Description, "5 Time Freeze");
		ProductItem fastRecoveryItem = ProductItem.create(26, fastRecoveryBone.getX()  + actor.skeleton.getX(), -fastRecoveryBone.getY() + actor.skeleton.getY() ,this, speedyRecoveryImage, fastRecoveryDescription, "Fast Recovery");
		ProductItem worldUnlockItem = ProductItem.create(213, worldUnlockBone.getX()  + actor.skeleton.getX(), -worldUnlockBone.getY() + actor.skeleton.getY() ,this, worldUnlockImage, new String[]{StoreManager.getDescription(213)}, "LEVEL Unlock");
		ProductItem safeLandingItem = ProductItem.create(30, safeLandingBone.getX() + actor.skeleton.getX(), -safeLandingBone.getY() + actor.skeleton.getY() ,this, safeLandingImage, new String[]{StoreManager.getDescription(30)} , "SAfe Landing");
		ProductItem doubleMedalItem = ProductItem.create(21,doubleMedalsBone.getX() + actor.skeleton.getX(), -doubleMedalsBone.getY() + actor.skeleton.getY() ,this, doubleMedalImage, new String[]{StoreManager.getDescription(21)}, "Double Medal");
		ProductItem removeAdItem = ProductItem.create(201, removeAdsBone.getX()+ actor.skeleton.getX(), -removeAdsBone.getY() + actor.skeleton.getY() ,this, removeAdsImage, new String[]{StoreManager.getDescription(201)}, "Remove Ad");
		ProductItem megaSaleItem = ProductItem.create(25, megaSaleBone.getX() + actor.skeleton.getX(), -megaSaleBone.getY() + actor.skeleton.getY() ,this, saleImage, new String[]{StoreManager.getDescription(25)} , "Mega Sale");
		ProductItem scoreMultiplierItem = ProductItem.create(24, scoreMultiplierBone.getX() + actor.skeleton.getX(), -scoreMultiplierBone.getY() + actor.skeleton.getY() ,this, scoreMultiplierImage, new String[]{StoreManager.getDescription(24)}, "Score Multiplier");
		
		items = new ProductItem[] { freeze1Item , freeze2Item, freeze5Item, fastRecoveryItem, worldUnlockItem, safeLandingItem, doubleMedalItem, ProductItem.create(11, stuntCrasherBone.getX() + actor.skeleton.getX(), -stuntCrasherBone.getY() + actor.skeleton.getY() ,this, stuntCrasherImage, new String[]{StoreManager.getDescription(11)}, "Stunt Crasher"), scoreMultiplierItem, removeAdItem, megaSaleItem
		  };
		
		freeze1Item.label = "oneUp";
		freeze2Item.label = "twoUp";
		freeze5Item.label = "fiveUp";
		worldUnlockItem.label = "stone";
		safeLandingItem.label = "iceball";
		doubleMedalItem.label = "boomrang";
		removeAdItem.label = "removeAd";
		megaSaleItem.label = "halfcostStoreitem";
		scoreMultiplierItem.label = "tensecBonusLevel";
		layoutItems(items);
		}
	
	}
	/**
	 * Bones must be loaded before items, because loadItems reads every bone's position.
	 */
	public void init() {
		loadBones();
		loadItems();
		
		// 9999 means no pointer is currently held
		stateCode = 9999;
	}
	/**
	 * Each item is updated every frame.
	 */
	@Override
	protected void update(){
        for (ProductItem p : items) {
            p.update();
        }
        if (stateCode == 9999) {
            // Scroll clamping runs only when no pointer is held, so the list is not pulled back
            // while the user is still dragging. The 0.1f argument is passed straight to
            // clampScroll.
            clampScroll(items, 0.1f);
        }
    }
	@Override
	protected void render(PolygonSpriteBatch g){
        for (ProductItem p : items) {
            p.render(g);
        }
    }

	/**
	 * Only the bone references are dropped. The items keep the positions already computed from
	 * them until init runs again.
	 */
	@Override
	public void clearBones() {
		
		scoreMultiplierBone = null;
		 megaSaleBone = null;
		  stuntCrasherBone = null;
		 removeAdsBone = null;
		  doubleMedalsBone = null;
		  safeLandingBone = null;
		 worldUnlockBone = null;
		  fastRecoveryBone = null;
		  timeFreeze10Bone = null;
		  timeFreeze5Bone = null;
		  timeFreeze3Bone = null;
		
	}

	/**
	 * init must run first, because registerTargets reads items.
	 */
	@Override
	public void onEnter() {
		init();
		registerTargets();
		// The fruit-plus button is added after the TargetManager.reset in registerTargets, so it
		// stays registered. It is passed false, while the items are passed true.
		TargetManager.addTargetAndSelect(StoreView.fruitPlusButton, false);
	}
	 /**
	  * The items are added from last to first, so items[0] is the last one passed to
	  * addTargetAndSelect.
	  */
	 public void registerTargets() {
	        TargetManager.reset();
	        for (int i = items.length - 1; i >= 0; --i) {
	            TargetManager.addTargetAndSelect(items[i], true);
	        }

	    }

	@Override
	public void onKeyReleased(int keyCode) {
		// A pending menu or back request replays a drag at StoreView.keyScrollX, only while
		// GameManager is not active. Both flags are then cleared, so the replay happens once per
		// request.
		if ((StoreView.keyScrollPending || StoreView.keyScrollActive) && !GameManager.isActive) {
            onTouchDragged(stateCode, StoreView.keyScrollX, 0);
            StoreView.keyScrollPending = false;
            StoreView.keyScrollActive = false;
        }

	}
	/**
	 * Only the first pointer to go down is tracked. Later pointers are ignored until the tracked
	 * one is released and stateCode returns to 9999.
	 */
	@Override
	public void onTouchDown(int pointer, int x, int y){
        if (stateCode == 9999) {
            stateCode = pointer;
            if (GameManager.isActive) {
                // lastX is recorded only when GameManager.isActive; dragDistance is reset in both
                // cases.
                lastX = x;
            }
            dragDistance = 0;
        }
    }

	@Override
	public void onTouchUp(int pointer, int x, int y) {
		  // When the tracked pointer lifts after moving more than 10, the gesture counts as a
		  // scroll and no tap is handled. A lift from any other pointer skips this check and is
		  // handled as a tap.
		  if (stateCode == pointer) {
	            stateCode = 9999;
	            if (dragDistance > 10) {
	                return;
	            }
	        }
		
		// A hit on the back button hides the items but does not return, so the fruit-plus and item
		// checks below still run.
		if (StoreView.backButton.contains(x, y)) {
	         
			onBack();
	        }
		// A hit on the fruit-plus button switches to the star pack view and skips the item checks
		// below.
		if (StoreView.fruitPlusButton.contains(x, y)) {
			GameController.playClickSound();
			StoreView.switchView(StoreView.starPackScreen);
	    }
		
		 else if (items != null) {
	            for (ProductItem p : items) {
	                // The return value of contains is ignored, so any tap effect comes from inside
	                // contains.
	                p.contains(x, y);
	            }
	        }
	}

	@Override
	public void onTouchDragged(int pointer, int x, int y) {
		// While a key scroll is pending or active and GameManager is not active, any pointer
		// scrolls the list. In every other case only the tracked pointer does.
		if (StoreView.keyScrollActive || StoreView.keyScrollPending){
			if(!GameManager.isActive){
			 scrollBy(x, y, items);
			}
			else{if (stateCode == pointer) {
	            scrollBy(x, y, items);
	        }}
		}
		else{
            if (stateCode == pointer) {
                scrollBy(x, y, items);
            }}

	}
	@Override
	public void onBack() {
		GameController.playClickSound();
		// State 3 on the first item marks the list as already hidden, so repeated back presses
		// only play the click sound. Every item is then set to state 3.
		if (items[0].getState() == 3) {
            return;
        }
        for (ProductItem p : items) {
            p.setState(3);
        }
	}
	@Override
	public void release(){
		// After these assignments items is null, so the for-each loops in update, render and
		// refreshItems would throw a NullPointerException until onEnter runs init again. The atlas
		// is set to null, so loadSkeleton would load it again if it were called.
		actor=null;
		items=null;
		timeFreeze3Image = null;
		 timeFreeze5Image = null;
		 timeFreeze10Image = null;
		 speedyRecoveryImage = null;
		 worldUnlockImage = null;
		 safeLandingImage = null;
		 doubleMedalImage = null;
		 removeAdsImage = null;
		 stuntCrasherImage = null;
		 saleImage = null;
		 scoreMultiplierImage = null;
		 extraImage = null;
		 utilitiesAtlas = null;
		 utilitiesSkeletonData = null;
		 ResourceDisposer.disposeAll(this, null, false);
	}

	@Override
	public boolean onPrimary(GameSprite sender) {
		
		return false;
	}

	/**
	 * Any secondary action on an item leaves this screen through StoreView.switchView(null). It
	 * returns false whatever the sender is.
	 */
	@Override
	public boolean onSecondary(GameSprite sender) {
		StoreView.switchView(null);
        return false;
	}
	/**
	 * Refreshes each item's displayed info in place without rebuilding the list; items must be
	 * non-null.
	 */
	@Override
	public void refreshItems() {
      
       for (ProductItem p : items) {
           p.refreshInfo();
       }
   }

}
