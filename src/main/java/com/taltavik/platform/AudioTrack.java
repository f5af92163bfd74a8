/*
 * Wraps one libGDX Music stream loaded from internal files. The constructor normalizes the path
 * and calls load, which creates the stream, records the channel and adds one to the shared
 * loadedCount. unload disposes the stream and subtracts one, so play, stop and isPlaying work only
 * between load and unload.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;

public class AudioTrack {

	// platform specific data for audio track
	Music music;
	int loopMode;
	int channel;
	public String path;
	public static int loadedCount = 0;
	boolean started = false;

	public static void resetCount() {
		loadedCount = 0;
	}

	// constructor used for creation for audio track
	public AudioTrack(int id, String path, int loopCount) {
		// Internal file paths are relative, so "/sfx/jump" becomes "sfx/jump.ogg" after both
		// steps.
		if (path.startsWith("/")) {
			path = path.substring(1);
		}

		if (path.endsWith(".ogg") == false && path.endsWith(".wav") == false) {
			path = path + ".ogg"; 
		}
		
		this.channel = id;
		this.path = path;
		this.loopMode = loopCount;
		load(id, path, loopCount);
	}

	public static int getMaxInstances(String path) {
		return 99;
	}

	public boolean load(int id, String path, int loopCount) {
		Logger.log("Loading..." + path,(short)1);
		music = Gdx.audio.newMusic(Gdx.files.internal(path));
		channel = id; 
		++loadedCount;
		// Only -1 turns on looping; any other count is kept in loopMode only.
		if (loopCount == -1) {
			music.setLooping(true);
		}
		return true;
	}

	public boolean unload() {
		// music is null afterwards, so play, stop and isPlaying must not follow.
		music.dispose();

		music = null;
		loadedCount--;
		return true;
	}

	public void play() {
		started = true;
		try {
			music.play();
		} catch (Exception e) {e.printStackTrace();}
	}

	public void stop() {
		started = false;
		music.stop();
	}

	public boolean isPlaying() {
		return music.isPlaying();
	}
}
