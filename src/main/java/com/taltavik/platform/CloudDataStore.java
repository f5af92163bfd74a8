/*
 * Receives cloud sync callbacks through Settings and keeps the synced key-value data in a static
 * map. register clears the map and registers the singleton. When a sync succeeds, cloud values are
 * written to GamePrefs, every pref is merged back into the map, and the game reloads its levels,
 * stars, store items and product descriptions in a fixed order. putValue only stores values once a
 * sync has supplied the map.
 */
package com.taltavik.platform;

import com.taltavik.riextensions.cloud.CloudSyncListener;
import com.taltavik.riextensions.cloud.Settings;
import com.taltavik.stuntextreme.GameController;
import com.taltavik.stuntextreme.StarCounter;
import com.taltavik.store.StoreManager;

import java.util.Map;

public class CloudDataStore implements CloudSyncListener{

	private static Map<String,String> data;
	private static CloudDataStore instance;
	/**
	 * Sets the static instance itself. getInstance creates it lazily on first use.
	 */
	private CloudDataStore(){
		instance=this;
	}
	
	public static CloudDataStore getInstance(){
		if(instance==null)
		{
			instance=new CloudDataStore();
		}
		return instance;
	}
	
	public static void register(){
		data=null;
		Settings.registerListener(getInstance());
	}
	public static void putValue(String key, String val){
		if(data==null)
		{
			Logger.log("Data object is not retrieved from extension manager");
		}
		else
		{
			data.put(key, val);
		}
	}

	@Override
	public void onCloudSyncInitialized2(boolean status) {
		Logger.log("onCloudSyncInitialized("+status+")");
	}

	@Override
	public void onCloudSyncComplete2(boolean status) {
		Logger.log("onCloudSyncComplete("+status+")");
		if(status)
		{
			data=Settings.getCloudData();
			if(data!=null)
			{
				for(String key :data.keySet())
				{
					// Cloud values go into GamePrefs first. The prefs are then copied back into
					// data, which adds keys held only locally.
					GamePrefs.putString(key, data.get(key));
				}
				Map<String, String> localData = GamePrefs.getAllPrefs();
				data.putAll(localData);
				GameController.initDefaultSaveData();
				GameController.loadLevelData();
				StarCounter.loadFont();
				StarCounter.loadStars();
				StoreManager.registerItems();
				StoreManager.restoreItems();
				GameController.loadLastUnlockLevel();
				CloudDataStore.logAll();
				GameController.cacheProductDescriptions();
			}
			
		}
	}

	@Override
	public void onDataCommitComplete2(boolean status) {
		Logger.log("onDataCommitComplete("+status+")");
	}
	
	/**
	 * data is read without a null check, so this needs a prior successful sync.
	 */
	public static void logAll()
	{
		for(String key:data.keySet())
		{
			Logger.log(key+" = "+data.get(key));
		}
	}
}
