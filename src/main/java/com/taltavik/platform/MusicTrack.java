/*
 * Wraps one libGDX Music streamed from an internal .ogg file, with volume in percent and looping
 * chosen by loopMode. The constructor normalises the path and loads at once. load and unload keep
 * the static instanceCount in step with the number of loaded tracks, and resetCount zeroes it.
 * Playback calls need a loaded music object, because unload sets it to null.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;

/**
 * Defines music or long sound tracks.
 *
 *
 */
public class MusicTrack {
    int loopMode;
    String fileName;
    Music music;
    int volume;

    public static int instanceCount = 0;

    public static void resetCount() {
        instanceCount = 0;
    }

    /**
     * The first argument is a volume in percent (0–100) and is also stored as volume. A leading
     * '/' is dropped and ".ogg" is appended if missing.
     */
    public MusicTrack(int volume, String path, int loopMode) {

        if (path.startsWith("/")) path = path.substring(1);
        if (!path.endsWith(".ogg")) path = path + ".ogg";

        this.volume = volume;
        this.fileName = path;
        this.loopMode = loopMode;
        load(volume, path, loopMode);
    }

    public boolean load(int volume, String path, int loopMode) {


        Logger.log("Loading..." + path, (short) 1);

        music = (Gdx.audio.newMusic(Gdx.files.internal(path)));
        // Only -1 loops; any other value plays once.
        if (loopMode == -1) music.setLooping(true);
        else music.setLooping(false);
        // Percent becomes the 0–1 scale that Music uses; for example, 80 gives 0.8.
        music.setVolume(((float) volume / 100));
        instanceCount++;
        return true;
    }

    public boolean unload() {
        music.dispose();
        music = null;
        instanceCount--;
        return true;
    }

    public void play() {
        music.play();
    }

    public void stop() {
        music.stop();
    }

    public void pause() {
        music.pause();
    }

    public void playIfIdle() {
        if (!isPlaying()) music.play();

    }

    public boolean isPlaying() {
        return music.isPlaying();
    }
}
