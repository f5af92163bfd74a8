/*
 * Keeps one static store that maps message keys to audio tracks: queueSound fills it, and the
 * play, stop and query methods look tracks up by the same key. initPool or loadSounds must run
 * first, because every method returns without acting while the store is null, and isSoundActive
 * then reports false. loadSounds unloads all current tracks and starts an empty store before
 * queueing. reloadSounds queues into the current store, so keys already present keep their old
 * track. Playing and querying obey GameController.sfxEnabled, but stopping does not.
 */
package com.taltavik.stuntextreme;

import com.taltavik.platform.AudioTrack;
import com.taltavik.platform.KeyValueStore;
import com.taltavik.platform.Logger;
import com.taltavik.platform.PlatformService;

public class GameSounds
{
    public static KeyValueStore sounds;

    public static void initPool()
    {
        sounds = new KeyValueStore();
    }

    /**
     * Unloads the tracks of the store and replaces it, so every track is queued again from scratch.
     */
    public static void loadSounds()
    {
        if (sounds != null)
            for (Object audioTrack : sounds.valuesArray())
                ((AudioTrack) audioTrack).unload();
        // A new store is needed because queueSound skips any key already present, so without it
        // the unloaded tracks would stay registered.
        sounds = new KeyValueStore();
        Logger.log("Loading gameplay sounds");
        loadGameplaySounds();
    }

    public static void reloadSounds()
    {
        Logger.log("Reloading gameplay sounds");
        loadGameplaySounds();
    }

    private static void loadGameplaySounds()
    {
        queueSound(GameConstants.msgLevelComplete, 100, "/Audio/Gameplay/stage_clear.ogg", 1);



        queueSound(GameConstants.msgLap, 100, "/Audio/Gameplay/lap.ogg", 1);
        // This entry and the idle, mid-loop and nitro entries pass -1 as loop count, where every
        // other entry passes 1.
        queueSound(GameConstants.msgBikeRoll, 100, "/Audio/Gameplay/bike/bike_roll.ogg", -1);

        queueSound(GameConstants.msgCrash, 100, "/Audio/Gameplay/bike/crash.ogg", 1);
        queueSound(GameConstants.msgCrashImpact, 100, "/Audio/Gameplay/bike/crash_impact.ogg", 1);
        queueSound(GameConstants.msgRiderCrashImpact, 100, "/Audio/Gameplay/bike/ai_crash_impact.ogg", 1);

        queueSound(GameConstants.msgWheelHit, 100, "/Audio/Gameplay/bike/wheel_hit.ogg", 1);
        queueSound(GameConstants.msgWheelHit1, 100, "/Audio/Gameplay/bike/wheel_hit1.ogg", 1);

        queueSound(GameConstants.msgWheelie, 100, "/Audio/Gameplay/bike/wheelie.ogg", 1);
        queueSound(GameConstants.msgBikePassed, 100, "/Audio/Gameplay/bike/bikepassed.ogg", 1);
        queueSound(GameConstants.msgEngineCooldown, 100, "/Audio/Gameplay/bike/engine/cooldown.ogg", 1);
        queueSound(GameConstants.msgEngineIdle, 100, "/Audio/Gameplay/bike/engine/idle.ogg", -1);
        queueSound(GameConstants.msgEngineMidLoop, 100, "/Audio/Gameplay/bike/engine/mid-looped.ogg", -1);
        queueSound(GameConstants.msgEngineStart, 100, "/Audio/Gameplay/bike/engine/start.ogg", 1);
        queueSound(GameConstants.msgEngineStartZero, 100, "/Audio/Gameplay/bike/engine/startzero.ogg", 1);
        queueSound(GameConstants.msgNitroLoop, 100, "/Audio/Gameplay/bike/engine/nitro-loop-low.ogg", -1);

    }

    public static void queueSound(Object sndRef, int poolSize, String id, int loopCount)
    {
        // Nothing is queued when the store is missing, the key is already registered (the first
        // registration wins), the platform is disabled or GameController.clickSoundId is below 1.
        // Later lookups for that key then find no track and do nothing.
        if (sounds == null || sounds.containsKey(sndRef) || !PlatformService.isEnabled() || GameController.clickSoundId < 1)
            return;

        AudioTrack audioTrack = new AudioTrack(poolSize, id, loopCount);

        sounds.put(sndRef, audioTrack);
    }

    public static void startSound(Object sndRef)
    {
        // Once the game is over, only the level-complete message can still start. The key is
        // compared by reference, not with equals.
        if (LevelSettings.gameOver && sndRef != GameConstants.msgLevelComplete)
            return;

        if (GameController.sfxEnabled && sounds != null)
        {
            AudioTrack audioTrack = (AudioTrack) sounds.get(sndRef);

            // Unlike playSound, this leaves a track that is already playing alone rather than
            // calling play on it again.
            if (audioTrack != null && !audioTrack.isPlaying())
                audioTrack.play();
        }
    }

    public static void playSound(Object sndRef)
    {
        if (!GameController.sfxEnabled || sounds == null)
            return;

        AudioTrack audioTrack = (AudioTrack) sounds.get(sndRef);
        if (audioTrack != null)
            audioTrack.play();
    }


    /**
     * No sfxEnabled check here, so a track can still be stopped after effects are switched off.
     */
    public static void stopSound(Object sndRef)
    {
        if (sounds == null)
            return;

        AudioTrack audioTrack = (AudioTrack) sounds.get(sndRef);
        if (audioTrack != null)
            audioTrack.stop();
    }


    public static void stopAllSounds()
    {
        if (sounds == null)
            return;

        Object[] audioTracks = sounds.valuesArray();
        for (int i = 0; i < audioTracks.length; i++)
        {
            AudioTrack audioTrack = (AudioTrack) audioTracks[i];
            // Null values are skipped, so the loop survives an empty slot in the store.
            if (audioTrack != null)
                audioTrack.stop();
        }
    }

    public static boolean isSoundActive(Object sndRef)
    {
        if (!GameController.sfxEnabled || sounds == null)
            return false;

        AudioTrack audioTrack = (AudioTrack) sounds.get(sndRef);
        return audioTrack != null && audioTrack.isPlaying();
    }
}
