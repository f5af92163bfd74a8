/*
 * Confirms and carries out the purchase of one store item. The create factories load the shared
 * skeleton assets once, build the animator and hit tester, and enter the entry state. After that,
 * each update polls StoreManager through checkPurchaseState. onPress either rejects the buy for
 * lack of funds or calls StoreManager.purchaseItem and exits. fulfillPurchase grants the item by
 * id, plays a sound, logs an analytics event, refreshes settings and the store screen, and closes
 * the overlay. It runs from checkPurchaseState for equipped items and from onDialogResult when the
 * result is 1.
 */
package com.taltavik.popups;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.core.BitmapFont;
import com.taltavik.core.GameManager;
import com.taltavik.core.GameObject;
import com.taltavik.core.Point;
import com.taltavik.core.ResourceDisposer;
import com.taltavik.core.SkeletonHitBox;
import com.taltavik.core.WrappedText;
import com.taltavik.ads.EventLogger;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GamePrefs;
import com.taltavik.platform.KeyValueStore;
import com.taltavik.platform.Logger;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.common.Settings;
import com.taltavik.store.StoreManager;
import com.taltavik.store.StoreScreen;
import com.taltavik.store.StoreView;
import com.taltavik.stuntextreme.GameController;
import com.taltavik.stuntextreme.LevelSettings;
import com.taltavik.stuntextreme.StarCounter;
import com.taltavik.stuntextreme.TargetManager;

/**
 * Confirmation popup for one store item. A tap on "buybox" or "cancelbox" only starts a press
 * animation. The real action runs in onPress once that animation reports completion through onAnimationEnd.
 */
public class StorePurchasePopup extends PopupScreen{
	public static TextureAtlas popupAtlas;
	public static SkeletonData skeletonData;

	/**
	 * Compared with the animation id the animator reports on completion. PopupScreen.onAnimationEnd passes
	 * any id that is not entry, idle or exit to onPress.
	 */
	public static final int buyPressId=PlatformService.stringHash("buyPress");
	public static final int cancelPressId=PlatformService.stringHash("cancelPress");
	/**
	 * Holds two entries: index 0 switches the store to the star pack view and index 1 is null.
	 * initCallbacks builds it once.
	 */
	private static Runnable[] callbacks;
	
	private WrappedText messageBox;
	private WrappedText detailBox;
	private Bone bone;
	private Point drawPos;
	/**
	 * Countdown over render calls that keeps the text hidden at first; renderContent subtracts 16
	 * per call until the value goes negative.
	 */
	private int fadeTimer=100;

	public static void loadAssets(){
		// A null atlas means nothing is loaded yet; the atlas and skeleton data are static, so
		// every popup shares the first load.
		if(popupAtlas==null){
			popupAtlas=Bitmap.loadAtlas("Images/GUI/storeScreen/popUps/skeleton"+".atlas");
			SkeletonJson json=new SkeletonJson(popupAtlas);
			// The scale is set before readSkeletonData because it is applied while the data is
			// read; later popups reuse the scaled data.
			json.setScale(1.2F);
			skeletonData=json.readSkeletonData(Gdx.files.internal("Images/GUI/storeScreen/popUps/skeleton"+".json"));			
		}
	}

	public static void initCallbacks()
	{
		if(callbacks==null)
		{
			callbacks=new Runnable[]{new Runnable(){public void run(){StoreView.switchView(StoreView.starPackScreen);}},null};
		}
	}

	protected StorePurchasePopup(int itemId,StoreScreen storeScreen){
		super(itemId,storeScreen);
	}

	public static StorePurchasePopup create(int itemId,StoreScreen storeScreen){
		StorePurchasePopup popup=new StorePurchasePopup(itemId,storeScreen);
		// Assets and callbacks must exist before the SpineSkeleton is built from the static atlas
		// and data. Animator and hitTester must be set before setState(0), whose buy-box focus
		// reads hitTester.
		loadAssets();
		initCallbacks();
		popup.animator=new SpineSkeleton(popup,popupAtlas,skeletonData);
		popup.animator.skeleton.setPosition(GameManager.screenWidth/2,GameManager.screenHeight/2);
		popup.hitTester=new SkeletonHitBox(popup.animator.skeleton);
		popup.setState(0);
		try {
			// The store font is reloaded on every create; if loading throws, the trace is printed
			// and the message uses whatever storeFont already held.
			StoreView.storeFont=new BitmapFont("Images/GUI/storeScreen/font/storeFont1");
		} catch (Exception e) {
			e.printStackTrace();
		}
		popup.messageBox=new WrappedText(StoreView.storeFont, 400, 100, "\nAre you sure?", 1f);
		popup.messageBox.setAlignX(1);
		popup.messageBox.setAlignY(1);
		// The bone named "bone" drives the text scale in renderContent.
		popup.bone=popup.animator.skeleton.findBone("bone");
		popup.drawPos=new Point();
		return popup;
	}
	public static StorePurchasePopup createWithMessage(int itemId, StoreScreen storeScreen,WrappedText message,WrappedText detail){
		StorePurchasePopup popup=create(itemId,storeScreen);
		// The caller's message object is stored and changed in place: its size limits become 400
		// by 160 before layout.
		popup.messageBox=message;
		popup.messageBox.maxWidth=400;
		popup.messageBox.maxHeight=160;
		popup.messageBox.layout();
		popup.messageBox.setAlignX(1);
		popup.messageBox.setAlignY(1);
		popup.detailBox=detail.copy();
		// maxWidth is set before layout so that the detail text wraps at 300.
		popup.detailBox.maxWidth=300;
		popup.detailBox.layout();
		popup.detailBox.fontSize=0.7f;
		return popup;
	}

	@Override
	public void update(float deltaTime) {}

	@Override
	protected void renderContent(PolygonSpriteBatch batch) {
		// Covers the whole screen before the skeleton is drawn, so the popup appears over that
		// layer.
		Bitmap.draw(batch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, 150);
		SpineSkeleton.draw(batch, animator.skeleton);
		// Tracing from 100, the calls reach 84, 68, 52, 36, 20, 4 and -12, so the text first draws
		// on the eighth call.
		if(fadeTimer<0){
			if(messageBox!=null){
				// Centres the box horizontally: with a screen width of 800 and a maxWidth of 400,
				// x is 200.
				drawPos.x=GameManager.screenWidth/2-(messageBox.maxWidth)/2;
				drawPos.y=100;
				// During the looping idle animation the text keeps the last scale it took, so it
				// follows the bone only while entry, exit or a press animation plays.
				if(animator.animationId!=stateIds[1])
				{
				messageBox.scale=bone.getScaleX();
					if(detailBox!=null)detailBox.scale=bone.getScaleX();
				}
				messageBox.draw(batch, drawPos.x, drawPos.y);
				if(detailBox!=null){
					drawPos.x=GameManager.screenWidth/2-(detailBox.maxWidth)/2;
					// The detail sits below the message by the message's maxHeight, e.g. y is 100
					// + 160 = 260 after createWithMessage.
					detailBox.draw(batch, drawPos.x, drawPos.y+messageBox.maxHeight);
				}
			}
		}else{
			fadeTimer-=16;
		}
	}

	@Override
	public void paint(PolygonSpriteBatch g) {}

	@Override
	protected void onUpdate() {
		// Polls StoreManager on every update, so an equip or already-purchased state is handled as
		// soon as it appears.
		checkPurchaseState();
	}

	@Override
	protected void onTouchDown(int pointer, int x, int y) {}

	@Override
	protected void onTouchUp(int pointer, int x, int y) {
		String hit=hitTester.attachmentNameAt(x, y);
		Logger.log("bounding box "+hit);
		if("buybox".equals(hit)){
			animator.setAnimationById(buyPressId,false);
		}else if("cancelbox".equals(hit)){
			animator.setAnimationById(cancelPressId,false);
			// Only cancel plays the click sound here.
			GameController.playClickSound();
		}
	}

	@Override
	protected void onTouchDragged(int pointer, int x, int y) {}

	@Override
	public boolean onCollide(GameObject o) {
		return false;
	}

	@Override
	public void release() {
		ResourceDisposer.disposeAll(this, null, false);
	}

	private void checkPurchaseState(){
		// States 1 and 2 fulfil the item in equip mode, which consumes nothing; every other state
		// falls through to the purchase-result check.
		switch (StoreManager.getEquipState(itemId)) {
		case 1:
		case 2:
			TargetManager.refresh();
			fulfillPurchase(itemId, true);//---- in case of an equipment it starts disposing the purchase popup after purchased
			StoreView.setOverlay(null);
			messageBox=null;
			break;
		default:
			// Result 2 shows a notice and closes the popup; other results leave it open, and they
			// are checked again on the next update.
			switch (StoreManager.getPurchaseResult(itemId)) {
			case 2:
				// The item type picks the notice: one-time or consumable items (0 or 1) give the
				// already-purchased one, upgradable items (2) the maximum-level one.
				switch (StoreManager.getItemDisplayState(itemId)) {
				case 0:
				case 1:
					PlatformService.showDialog(1, "Hurray!!!", "You have already purchased this item.", new String[]{"OK"});
					break;
				case 2:
					PlatformService.showDialog(1, "Hurray!!!", "You have upgraded this item to maximum level.", new String[]{"OK"});
					break;
				default:
					break;
				}
				StoreView.setOverlay(null);
				messageBox=null;
				break;
			default:
				break;
			}
			break;
		}
	}
	@Override
	public void onPress(int id) {
		if(id==buyPressId){
			// For result 1 no purchase is made, and the overlay closes right after the dialog is
			// shown.
			if(StoreManager.getPurchaseResult(itemId)==1)
			{
				GameController.placeholder();
				// When suspended, only an OK notice about Medals is shown; otherwise dialog 2
				// offers to buy Stars with Yes and No.
				if(GameController.isSuspended)
				{
					PlatformService.showOkDialog("Sorry", "You don't have enough Medals to buy this item.");
				}
				else PlatformService.showDialog(2, "Sorry", "You don't have enough Stars to buy this item. Would you like to buy Stars?", new String[]{"Yes","No"});
				StoreView.setOverlay(null);
			}else{
				// Exit starts right after the request, so the popup animates away whatever the
				// store reports; the item is granted later through onDialogResult or
				// checkPurchaseState.
				StoreManager.purchaseItem(itemId,this);
				setState(2);
			}
		}else if(id==cancelPressId){
			setState(2);
		}
	}

	@Override
	public void onEvent(int id, float value, String message) {}

	@Override
	public void onDialogResult(int result) {
		switch(result){
		// Only result 1 grants the item; every other result is ignored.
		case 1:
			fulfillPurchase(itemId, false);
			break;
		default:
			break;
		}
	}
	public static void removeAds()
	{
		// Upgrades item 201, stores the ADS_REMOVED preference and sets the runtime flag, so ads
		// stay off in this session and in later ones that read the preference.
		StoreManager.getItem(201).upgrade();
		Logger.log("Removing ads...",(short)1);
		GamePrefs.putString("ADS_REMOVED", "TRUE");
		GameController.adsDisabled=true;
		Logger.log("Removing ads..."+GameController.adsDisabled,(short)1);
	}

	/**
	 * With equip true, a skin only slides its slot and stores the skin id while the skin intro
	 * is active; nothing is consumed. With equip false the item is consumed and the skin
	 * stored. Ids not listed leave the analytics name empty but still play the sound, log, refresh
	 * and close.
	 */
	private void fulfillPurchase(int id,boolean equip){
		String analyticsName="";
		switch (id) {
			case 0:
				analyticsName="SKIN_MAX";
				if(equip)
				{
					// Equip mode reads storeScreen.storeView without a null check, so it needs a
					// popup created with a storeScreen.
					if(storeScreen.storeView.skinIntroActive)
					{
						storeScreen.storeView.slideSkin0=true;
						storeScreen.storeView.skinsSliding=true;
						GamePrefs.putString("PLAYER_SKIN_STORAGE", "0");
					}
				}else{
					// The new count is the popup item's purchase count plus one, e.g. a count of 2
					// gives 3. Every consumeItem call below follows this rule, with the count read
					// from itemId, not from id.
					StoreManager.consumeItem(0, StoreManager.getPurchaseCount(itemId)+1);
					GamePrefs.putString("PLAYER_SKIN_STORAGE", "0");
				}
				break;
			case 1:
				analyticsName="SKIN_DAVID";
				if(equip)
				{
					if(storeScreen.storeView.skinIntroActive)
					{
						storeScreen.storeView.slideSkin1=true;
						storeScreen.storeView.skinsSliding=true;
						GamePrefs.putString("PLAYER_SKIN_STORAGE", "1");
					}
				}else{
					StoreManager.consumeItem(1, StoreManager.getPurchaseCount(itemId)+1);
					GamePrefs.putString("PLAYER_SKIN_STORAGE", "1");
				}
				break;
			case 2:
				analyticsName="SKIN_SPACEMAN";
				if(equip)
				{
					if(storeScreen.storeView.skinIntroActive)
					{
						storeScreen.storeView.slideSkin2=true;
						storeScreen.storeView.skinsSliding=true;
						GamePrefs.putString("PLAYER_SKIN_STORAGE", "2");
					}
				}
				else
				{
					StoreManager.consumeItem(2, StoreManager.getPurchaseCount(itemId)+1);
					GamePrefs.putString("PLAYER_SKIN_STORAGE", "2");
				}
				break;
			case 3:
				analyticsName="SKIN_JEAN";
				if(equip)
				{
					if(storeScreen.storeView.skinIntroActive)
					{
						storeScreen.storeView.slideSkin3=true;
						storeScreen.storeView.skinsSliding=true;
						GamePrefs.putString("PLAYER_SKIN_STORAGE", "3");
					}
				}
				else
				{
					StoreManager.consumeItem(3, StoreManager.getPurchaseCount(itemId)+1);
					GamePrefs.putString("PLAYER_SKIN_STORAGE", "3");
				}
				break;
			case 4:
				analyticsName="NITROUS_BUY";
				StoreManager.consumeItem(4, StoreManager.getPurchaseCount(itemId)+1);
				break;
			case 5:
				analyticsName="NITROUS_BAR_UPGRADE";
				StoreManager.consumeItem(5, StoreManager.getPurchaseCount(itemId)+1);
				break;
			case 6:
				analyticsName="NITROUS_REGIO_UPGRADE";
				StoreManager.consumeItem(6, StoreManager.getPurchaseCount(itemId)+1);
				break;
			case 7: 
				analyticsName="NITROUS_BOOST_UPGRADE";
				StoreManager.consumeItem(7, StoreManager.getPurchaseCount(itemId)+1);
				break;
			case 8:
				analyticsName="TIMEFREEZER_UPGRADE";
				StoreManager.consumeItem(8, StoreManager.getPurchaseCount(itemId)+1);
				break;
			case 9:
				analyticsName="STUNT_BALANCE_UPGRADE";
				StoreManager.consumeItem(9, StoreManager.getPurchaseCount(itemId)+1);
				
				break;
			case 11:
				analyticsName="STUNT_CRASHER";
				StoreManager.consumeItem(11, StoreManager.getPurchaseCount(itemId)+1);
				
				break;
			case 16:
				analyticsName="STUNT_REWARD_UPGRADE";
				StoreManager.consumeItem(16, StoreManager.getPurchaseCount(itemId)+1);
				
				break;
			case 17:
				analyticsName="ONE_FREEZE_TIMER";
				StoreManager.consumeItem(17, StoreManager.getPurchaseCount(itemId)+1);
				break;
			case 18:
				analyticsName="TWO_FREEZE_TIMERS";
				StoreManager.consumeItem(18, StoreManager.getPurchaseCount(itemId)+1);
				break;
			case 19:
				analyticsName="FIVE_FREEZE_TIMERS";
				StoreManager.consumeItem(19, StoreManager.getPurchaseCount(itemId)+1);
				
				break;
			case 21:
				analyticsName="DOUBLE_MEDALS";
				StoreManager.consumeItem(21, StoreManager.getPurchaseCount(itemId)+1);
				break;
			case 23:
				analyticsName="BIKE_SPEED_UPGRADE";
				StoreManager.consumeItem(23, StoreManager.getPurchaseCount(itemId)+1);
				
				break;
			case 24:
				analyticsName="SCORE_MULTIPLIER";
				StoreManager.consumeItem(24, StoreManager.getPurchaseCount(itemId)+1);
				break;
			case 25:
				analyticsName="HALF_STORE_PRICES";
				// Sets the shared static priceScale to 0.5, then upgrades item 25; nothing is
				// consumed.
				StoreManager.StoreItem.priceScale=0.5f;
				StoreManager.getItem(25).upgrade();
				
				break;
			case 26:
				analyticsName="FAST_RECOVERY";
				StoreManager.consumeItem(26, StoreManager.getPurchaseCount(itemId)+1);
				break;
			case 30:
				analyticsName="SAFE_LANDING";
				StoreManager.consumeItem(30, StoreManager.getPurchaseCount(itemId)+1);
				
				break;
			case 33:
				analyticsName="SKIN_PUNK";
				if(equip)
				{
					if(storeScreen.storeView.skinIntroActive)
					{
						storeScreen.storeView.slideSkin4=true;
						storeScreen.storeView.skinsSliding=true;
						GamePrefs.putString("PLAYER_SKIN_STORAGE", "33");
					}
				}else
				{
					StoreManager.consumeItem(33, StoreManager.getPurchaseCount(itemId)+1);
					GamePrefs.putString("PLAYER_SKIN_STORAGE", "33");
				}
				break;
			case 34:
				analyticsName="SKIN_RANGERZ";
				if(equip)
				{
					if(storeScreen.storeView.skinIntroActive)
					{
						storeScreen.storeView.slideSkin5=true;
						storeScreen.storeView.skinsSliding=true;
						GamePrefs.putString("PLAYER_SKIN_STORAGE", "34");
					}
				}else{
				StoreManager.consumeItem(34, StoreManager.getPurchaseCount(itemId)+1);
				GamePrefs.putString("PLAYER_SKIN_STORAGE", "34");
				}
				break;
			case 40:
				analyticsName="";
				StoreManager.getItem(id).upgrade();

				break;
			case 201:
				analyticsName="REMOVE_ADS";
				removeAds();
				break;
			case 202:
				analyticsName="FRUITPACK_1";
				// Fruit packs grant their fruit amount and also remove ads, the same as item 201.
				StoreManager.grantFruits(1000);
				removeAds();
				break;
			case 203:
				analyticsName="FRUITPACK_2";
				StoreManager.grantFruits(1800);
				removeAds();
				break;
			case 204:
				analyticsName="FRUITPACK_3";
				StoreManager.grantFruits(3500);
				removeAds();
				break;
			case 205:
				analyticsName="FRUITPACK_4";
				StoreManager.grantFruits(8000);
				removeAds();
				break;
			case 206: // ----> store ka hain Isliye ye sound nai chalega
				analyticsName="WATCH_AD from Store";
				Logger.log("//** showAd fulfill");
				// A failure while building or sending this event is only logged, so the video ad
				// is still shown.
				try {
					KeyValueStore props=new KeyValueStore();
					props.put("Launch Count ", GamePrefs.getStringOrDefault("launchCount", "Unable To read Launch Count"));
					props.put("Current Fruits", StarCounter.getStars() + "");
					EventLogger.logEvent("watch Ad store", props, false);
				} catch (Exception e) {
					Logger.log("Error While Creating Analytics watch ad store Event");
				}
				GameController.showVideoAd();
				break;
			case 207:
				analyticsName="COMBO_PACK_1";
				Logger.log("COMBO pack...");
				// Combo packs grant the pack contents, consume a freeze-timer item (18 for the
				// first pack, 19 for the other two) with the popup item's count plus one, and
				// remove ads.
				grantItemPack(id);
				StoreManager.consumeItem(18, StoreManager.getPurchaseCount(itemId)+1);
				removeAds();
				break;
			case 208:
				analyticsName="COMBO_PACK_2";
				Logger.log("COMBO pack...");
				grantItemPack(id);
				StoreManager.consumeItem(19, StoreManager.getPurchaseCount(itemId)+1);
				removeAds();
				break;
			case 209:
				analyticsName="COMBO_PACK_3";
				Logger.log("COMBO pack...");
				grantItemPack(id);
				StoreManager.consumeItem(19, StoreManager.getPurchaseCount(itemId)+1);
				removeAds();
				break;
			case 210:
				analyticsName="FRUITPACK_5";
				StoreManager.grantFruits(20000);
				removeAds();
				break;
			case 211:
				analyticsName="FRUITPACK_6";
				StoreManager.grantFruits(50000);
				removeAds();
				break;
			case 212:
				analyticsName="FRUITPACK_7";
				StoreManager.grantFruits(100000);
				removeAds();
				break;
			case 213:
				analyticsName="WORLD_UNLOCK";
				StoreManager.consumeItem(213, StoreManager.getPurchaseCount(itemId)+1);
				break;
			case 215:
				analyticsName="QUICK_FRUIT_PACK2";
				// Unlike the other fruit packs, this one does not remove ads.
				StoreManager.grantFruits(1000);
				break;
			default:
				break;
		}
		/**
		 *Playing UPgrade SOUND HERE
		 */		 
		 if(id == 206){
			//----> store hai Isliye skip kiya hai wo sounds
			Logger.log("//**  Dont play sound");
		 }
		 else
		 {
		 	// The sound plays only when trophySound is loaded and audio is turned on.
		 	if(StoreView.trophySound != null && GameController.audioEnabled)
			StoreView.trophySound.play();
		 }
		
		try 
		{
			// The event is skipped only for the SKIN_DAVID name, compared without regard to case;
			// any exception is logged and not rethrown.
			if(!analyticsName.equalsIgnoreCase("SKIN_DAVID"))
			{
				KeyValueStore props=new KeyValueStore();
				props.put("Lives ", LevelSettings.playerLives + "");
				props.put("Launch Count ", GamePrefs.getStringOrDefault("launchCount", "Unable To read Launch Count"));
				props.put("Current Fruits", StarCounter.getStars() + "");
				props.put("Item purchased", analyticsName+"");
				EventLogger.logEvent("store fullFill event", props, false);
			}
		} 
		catch (Exception e) 
		{
			Logger.log("Error While Creating Analytics store Event");
		}
		// Refreshes settings, then refreshes the store items when a store screen exists, then
		// closes the overlay and hides the message.
		Settings.refresh();
		//----------- to refresh the store manager
		if (storeScreen != null)
			storeScreen.refreshItems();

		StoreView.setOverlay(null);
		messageBox=null;
	}
	private void grantItemPack(int id)
	{
		Logger.log("ITEM ID:"+StoreManager.PackCatalog.packItemsById.get(id));
		// Precondition: id must have an entry in packItemsById with at least one element. Element
		// 0 is the star amount and the rest are item ids, e.g. {500, 18, 4} adds 500 stars and
		// upgrades items 18 and 4 once each.
		int [] packItems=StoreManager.PackCatalog.packItemsById.get(id);

		StarCounter.addStarsAndSave(packItems[0]);// because indexing of items start from 1

		for(int i = 1;i<=packItems.length-1;i++)
		{
			StoreManager.getItem(packItems[i]).upgrade();
		}
	}
}
