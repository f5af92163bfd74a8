/*
 * Stores key-value strings in libGDX Preferences and mirrors each accepted write to
 * CloudDataStore. init must run first because every method reads the static prefs.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.taltavik.riextensions.utilities.Settings;
import com.taltavik.stuntextreme.GameController;

import java.util.Map;

public class GamePrefs {
	public static Preferences prefs;

	public static void init() {
		prefs = Gdx.app.getPreferences("com.taltavik.game");

		CloudDataStore.register();
	}

	public static String getString(String key) {
		return prefs.getString(key, null);
	}

	public static String getStringOrDefault(String key, String defaultValue) {
		return prefs.getString(key, defaultValue);
	}

	public static void putString(String key, String value) {
		// A write goes through while suspended, while initializing, off Android, or when
		// Settings.allowSave is set; otherwise it is dropped both locally and in the cloud.
		if (GameController.isSuspended || !PlatformService.isAndroid() || GameController.isInitializing || Settings.allowSave) {
			prefs.putString(key, value);
			prefs.flush();

			// cloud store
			CloudDataStore.putValue(key, value);
		}
	}

	public static Map<String, String> getAllPrefs() {
		return (Map<String, String>) prefs.get();
	}
}
