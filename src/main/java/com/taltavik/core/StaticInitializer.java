/*
 * Puts shared static state across the platform, core and game packages back to start values. init
 * clears the current target and the asset caches and resets logging. It then runs the platform,
 * prefs, game manager and entity world resets, sets a block of fields directly through
 * resetStatics, and ends with each game class's own reset method. Numbered log lines mark how far
 * the sequence got.
 */
package com.taltavik.core;

import com.taltavik.platform.AudioTrack;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameApp;
import com.taltavik.platform.GamePrefs;
import com.taltavik.platform.Logger;
import com.taltavik.platform.MusicTrack;
import com.taltavik.store.StoreView;
import com.taltavik.stuntextreme.Effects;
import com.taltavik.stuntextreme.Game;
import com.taltavik.stuntextreme.GameController;
import com.taltavik.stuntextreme.GameSounds;
import com.taltavik.stuntextreme.LevelSelectView;
import com.taltavik.stuntextreme.LevelSettings;
import com.taltavik.stuntextreme.MainMenuView;
import com.taltavik.stuntextreme.MapTile;
import com.taltavik.stuntextreme.Player;
import com.taltavik.stuntextreme.SaveMeScreen;
import com.taltavik.stuntextreme.SplashView;
import com.taltavik.stuntextreme.StarCounter;
import com.taltavik.stuntextreme.TargetManager;

/**
 * Reset/initialize static variables.
 */
public class StaticInitializer {

	
	public static void init() {
		TargetManager.currentTarget = null;

		AssetCache.isCaching = false;
		AssetCache.pixmapCache = null;
		AssetCache.spriteCache = null;
		AssetCache.atlasCache = null;
		
		// The log mask is reset before the first log call, so the progress lines below pass
		// through the reset mask.
		Logger.resetLogMask();
		Logger.log("StaticInitializer.init()");
		
		Logger.log("1");
		GameApp.resetLoading();

		Logger.log("2");

		Logger.log("3");
		Bitmap.initialize();

		Logger.log("4");
		MusicTrack.resetCount();

		Logger.log("5");
		AudioTrack.resetCount();

		Logger.log("6");

		Logger.log("7");
		GamePrefs.init();

		Logger.log("8");
		GameManager.reset();

		Logger.log("10");
		EntityWorld.reset();

		Logger.log("11");
		// This runs before Effects.initialize and the per-class reset calls below, so where those
		// methods set the same fields, their values are the ones kept.
		resetStatics();

		Logger.log("12");
		Effects.initialize();

		GameController.resetState();
		LevelSettings.resetAll();
		Player.resetStatics();
		StarCounter.resetStars();
		SaveMeScreen.resetSaveMeCount();
		GameSounds.initPool();
		MapTile.releaseAll();
		Game.reset();
		LevelSelectView.resetStatics();
		SplashView.reset();
		MainMenuView.resetTargetScreen();
		StoreView.clearSkeletons();
	}
	
	private static void resetStatics() {
		GameController.gamePaused = false;
		GameController.wasReset = false;
		GameController.menuMusic = null;
		GameController.soundOn = true;
		GameController.pendingReload = false;
		GameController.ignoreInput = true;
		GameController.audioEnabled = true;
		GameController.sfxEnabled = true;
		GameController.musicEnabled = true;
		GameController.canContinue = true;

		LevelSettings.textBuffer = null;

		Player.cameraShiftX = 0;
		Player.leftScrollLimit = 0;
		Player.edgeMargin = 80;
		Player.scrollStartX = 80;
		Player.verticalScrollDelta = 0;

		Game.timeText = "00:00";
		Game.bestTimeText = "00:00";
		Game.lapTimeText = "00:00";
		Game.scaleX = 1.0f;
		Game.scaleY = 1.0f;
		Game.hudVisible = true;

		// Unload any previous sound before dropping the reference. This is skipped when there
		// is none.
		if (LevelSelectView.gameplayStartSound != null) {
			LevelSelectView.gameplayStartSound.unload();
			LevelSelectView.gameplayStartSound = null;
		}
	}
}
