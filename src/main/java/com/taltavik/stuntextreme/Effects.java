package com.taltavik.stuntextreme;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Logger;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpriteFrame;

import java.io.IOException;

/**
 * Static holder of the art shared by the gameplay objects (tiles, flames, checkpoints, speed
 * breakers) and of the menu and store effect skeletons. initialize runs in create(), before
 * AssetCache starts caching, so the gameplay frames live for the whole run.
 */
public class Effects {

	public static Effects instance;

	/* tile frames, indexed by tile id - 1 */
	public static Bitmap[] tileFrames;
	public static Bitmap[] flameSprites, sprites, smokeSprites, riderFrames, checkpointFrames, finalCheckpointFrames;
	public static Bitmap[] tile302Lane1, tile302Lane3, tile303Lane1, tile303Lane3, tile304Lane1, tile304Lane3,
			tile305Lane1, tile305Lane3, tile306Lane1, tile306Lane3, tile307Lane1, tile307Lane3, tile308Lane1, tile308Lane3;
	public static Bitmap indicator;

	public static TextureAtlas videoButtonAtlas, startButtonAtlas, effectsAtlas;
	public static SkeletonData videoButtonData, startButtonData, effectsData;

	/**
	 * The tile sheet is a grid of 64 px cells, 32 to a row; id n sits in cell n - 1.
	 */
	public static void initialize() {
		try {
			Bitmap sheet = new Bitmap("Images/Tiles/tiles.png");
			tileFrames = new Bitmap[1071];
			for (int i = 0; i < tileFrames.length; i++) {
				tileFrames[i] = Bitmap.cloneRegion(sheet, (i % 32) * 64, (i / 32) * 64, 64, 64);
			}
			flameSprites = loadFrames("Images/Effects/flame");
			sprites = flameSprites;
			smokeSprites = loadFrames("Images/Effects/smoke");
			riderFrames = loadFrames("Images/Effects/rider");
			checkpointFrames = loadFrames("Images/Effects/checkpoint");
			finalCheckpointFrames = loadFrames("Images/Effects/finalCheckpoint");
			// Two frames per array: lane 1 then lane 3 for each id from 302 to 308.
			Bitmap[] breakers = loadFrames("Images/Effects/speedBreakers");
			tile302Lane1 = slice(breakers, 0);
			tile302Lane3 = slice(breakers, 2);
			tile303Lane1 = slice(breakers, 4);
			tile303Lane3 = slice(breakers, 6);
			tile304Lane1 = slice(breakers, 8);
			tile304Lane3 = slice(breakers, 10);
			tile305Lane1 = slice(breakers, 12);
			tile305Lane3 = slice(breakers, 14);
			tile306Lane1 = slice(breakers, 16);
			tile306Lane3 = slice(breakers, 18);
			tile307Lane1 = slice(breakers, 20);
			tile307Lane3 = slice(breakers, 22);
			tile308Lane1 = slice(breakers, 24);
			tile308Lane3 = slice(breakers, 26);
			indicator = new Bitmap("Images/Effects/indicator.png");
		} catch (IOException e) {
			Logger.logException("Effects->initialize", e);
			PlatformService.reportError("Effects->initialize", e);
		}
	}

	private static Bitmap[] loadFrames(String path) throws IOException {
		SpriteFrame[] frames = SpriteFrame.loadSprites(path);
		Bitmap[] result = new Bitmap[frames.length];
		for (int i = 0; i < frames.length; i++) {
			result[i] = frames[i].region;
		}
		return result;
	}

	private static Bitmap[] slice(Bitmap[] frames, int from) {
		return new Bitmap[] {frames[from], frames[from + 1]};
	}

	private static SkeletonData loadSkeleton(TextureAtlas atlas, String path) {
		SkeletonJson json = new SkeletonJson(atlas);
		json.setScale(1.0f);
		return json.readSkeletonData(Gdx.files.internal(path));
	}

	/**
	 * The store's stars effect, loaded once and kept until StoreView clears it.
	 */
	public static void loadEffects() {
		if (effectsAtlas == null) {
			effectsAtlas = Bitmap.loadAtlas("Images/GUI/storeScreen/effects/skeleton.atlas");
			effectsData = loadSkeleton(effectsAtlas, "Images/GUI/storeScreen/effects/skeleton.json");
		}
	}

	public static void loadVideoButton() {
		videoButtonAtlas = Bitmap.loadAtlas("Images/GUI/MenuView/videoButton/skeleton.atlas");
		videoButtonData = loadSkeleton(videoButtonAtlas, "Images/GUI/MenuView/videoButton/skeleton.json");
	}

	public static void loadStartButton() {
		startButtonAtlas = Bitmap.loadAtlas("Images/GUI/MenuView/startButton/skeleton.atlas");
		startButtonData = loadSkeleton(startButtonAtlas, "Images/GUI/MenuView/startButton/skeleton.json");
	}

	public static void releaseVideoButton() {
		if (videoButtonAtlas != null) {
			videoButtonAtlas.dispose();
		}
		videoButtonAtlas = null;
		videoButtonData = null;
	}

	public static void releaseStartButton() {
		if (startButtonAtlas != null) {
			startButtonAtlas.dispose();
		}
		startButtonAtlas = null;
		startButtonData = null;
	}
}
