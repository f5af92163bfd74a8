/*
 * Shows a revive dialog as a Spine skeleton, where touches on named attachments switch its
 * animation. When videoAnim ends the video ad is requested, and when fruitsAnim ends a paid revive
 * is tried. showDialog rebuilds the tap targets and picks idleAnim or saveMeIdleCostAnim,
 * depending on saveMeCount against the limit and on GameController.adsBlocked. grantRevive is
 * static and uses the static game reference that the constructor stores, so a screen must be built
 * before it runs. The cost charged and drawn is saveMeCost divided by GameConstants.lives.
 */
package com.taltavik.stuntextreme;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.core.BitmapFont;
import com.taltavik.core.BoneController;
import com.taltavik.core.GameObject;
import com.taltavik.core.MathUtil;
import com.taltavik.core.Point;
import com.taltavik.core.Rect;
import com.taltavik.core.ResourceDisposer;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SimpleList;
import com.taltavik.platform.SpineSkeleton;

import java.io.IOException;

public class SaveMeScreen extends GameObject{
	public static final int saveMeIdleAnim = PlatformService.stringHash("saveMeIdle");
	public static final int saveMeIdleCostAnim = PlatformService.stringHash("saveMeIdleCost");
	public static final int idle01Anim = PlatformService.stringHash("idle01");
	public static final int idleAnim = PlatformService.stringHash("idle");
	public static final int videoAnim = PlatformService.stringHash("video");
	public static final int fruitsAnim = PlatformService.stringHash("fruits");
	public static final int  backPressAnim = PlatformService.stringHash("backPress");
	
	public static boolean saveMeUsed = false;
	public boolean revived;
	public static int saveMeCount=0;
	final int saveMeLimit = 5,saveMeCost = 350;;
	
	public SpineSkeleton skeleton;
	public Rect menu;
	static Game game;
	Bone anchorBone;
	private BitmapFont storeFont;
	public static void resetSaveMeCount(){saveMeCount=0;}
	public SaveMeScreen(float x, float y,Game game){
		skeleton = new SpineSkeleton("Images/GUI/saveme/skeleton.atlas","Images/GUI/saveme/skeleton.json",0.600f,this);
		layer = new BoneController(this,skeleton);
		skeleton.skeleton.setPosition(x,y);
		position = new Point(x,y);
		showDialog();
		menu=new Rect(this,originX,originY);
		anchorBone = skeleton.skeleton.findBone("bone3");
		// The field is static, so each new screen replaces the reference that grantRevive and the
		// touch handlers use.
		this.game = game;
		
		try {
			storeFont = new BitmapFont("/Images/GUI/storeScreen/font/storeFont1");
		} catch (IOException e) { e.printStackTrace(); }
		
	}

	@Override
	public void release() {
		ResourceDisposer.disposeAll(this, null, false);
	}


	public void updateMenu(){
		layer.update();
		menu.setAroundObject(this,originX,originY);
	}
	/**
	 * There are three outcomes: enough stars spends them and revives; otherwise, when not
	 * suspended, the store opens and revived is set; when suspended, the not-enough message shows.
	 * showDialog then runs in every case to rebuild targets.
	 */
	private void trySaveMe() {
		if(StarCounter.hasEnoughStars(saveMeCost/GameConstants.lives)) { StarCounter.spendStars(saveMeCost/GameConstants.lives); grantRevive(); }
		else if(!GameController.isSuspended)
		{
			game.openStore();
			revived = true;
		}
		else 
			game.showNotEnoughFruits();
	
		showDialog();
	}
	public static void grantRevive() {
		// A revive adds a life, sets pendingScreen to 400, stuns the player, plays
		// startDrivingAnim once and sets speed to 2.
		LevelSettings.playerLives++;
		game.pendingScreen=400;
		game.player.isStunned = true;
		game.player.layer.setActive(GameConstants.startDrivingAnim,false,1);
		game.player.speed =2f;
	}
	public void showDialog(){
		
		// The branches pass different attachment name lists to TargetManager and choose between
		// idleAnim and saveMeIdleCostAnim, which paint uses to place the cost text.
		if(saveMeCount<saveMeLimit && !GameController.adsBlocked){
			TargetManager.reset();
			SimpleList<String> exceptNames = new SimpleList();
			exceptNames.add("saveMeBox");
			exceptNames.add("back");
			TargetManager.addSkeletonBoxesExcept(skeleton.skeleton,true,exceptNames);
			TargetManager.queueTargets(Game.targetScreen.targetList);
			layer.setActive(idleAnim,false,-1);
			layer.update();
		}else{
			TargetManager.reset();
			SimpleList<String> exceptNames = new SimpleList();
			exceptNames.add("back");
			exceptNames.add("freeAd");
			exceptNames.add("cost");
			TargetManager.addSkeletonBoxesExcept(skeleton.skeleton,true,exceptNames);
			TargetManager.queueTargets(Game.targetScreen.targetList);
			layer.setActive(saveMeIdleCostAnim,true,-1);
			layer.update();
		}
	}
	@Override
	public void update(float dt) {
		
	}

	@Override
	public void paint(PolygonSpriteBatch polygonSpriteBatch) {
		
		SpineSkeleton.draw(polygonSpriteBatch, layer.spine.skeleton);
		if(layer.currentAnim==idleAnim){
			GameController.gameplayFont.draw((saveMeCost/GameConstants.lives)+"",polygonSpriteBatch,anchorBone.getWorldX(),anchorBone.getWorldY()-GameController.gameplayFont.getLineHeight()/2);
		}else if(layer.currentAnim==saveMeIdleCostAnim){
			// In the cost view the text is drawn at 0.75 scale, offset from position rather than
			// following the anchor bone.
			GameController.gameplayFont.drawScaled((saveMeCost/GameConstants.lives)+"", polygonSpriteBatch, (position.x + GameController.gameplayFont.measureWidth(saveMeCost+"")/2) + 60, (position.y - GameController.gameplayFont.getLineHeight()/2)-20, 255, 255, 255, 255, 0.75f);
		}
	}

	@Override
	public boolean onCollide(GameObject gameObject) {
		return false;
	}

	@Override
	public void onAnimationEnd(int animationId) {
		// The branch is chosen from layer.currentAnim, not from animationId.
		if(layer.currentAnim ==  videoAnim){
			GameController.pendingAdAction = 2;
			// Any Throwable from the ad call is caught so that showDialog still rebuilds the
			// targets.
			try {
				GameController.showVideoAd();
				
			} catch (Throwable e) {
				e.printStackTrace();
			}
			
			showDialog();
		}else if(layer.currentAnim == fruitsAnim){
			trySaveMe();
		}
	}

	@Override
	public void onMessage(int message, float dt, String msgStr) {
		
	}

	public boolean handleTouch(int x, int y) {
		boolean isBox = true;
		// The order matters: saveMeBox plays idle01Anim only in saveMeIdleAnim and tries a revive
		// directly in saveMeIdleCostAnim. Any named attachment returns true, even one with no
		// branch.
		String s = MathUtil.attachmentNameAt(x, y, layer.spine);
		if (s != null) {
			
			 if(s.equalsIgnoreCase("saveMeBox") && layer.currentAnim == saveMeIdleAnim){
				layer.setActive(idle01Anim,false,1);
			}else if(s.equalsIgnoreCase("freeAd")){
				layer.setActive(videoAnim,false,1);
			}else if(s.equalsIgnoreCase("cost")){
				layer.setActive(fruitsAnim,false,1);
			}else if(s.equalsIgnoreCase("saveMeBox") && layer.currentAnim ==  saveMeIdleCostAnim){
				trySaveMe();
			}else if(s.equalsIgnoreCase("back")){
				game.pendingScreen=400;
				game.exitSaveMe();
			}
		
		} else {
			isBox = false;
		}
		return isBox;
	}

}
