/*
 * Keeps sprites and texture atlases so they can all be freed in one call. cacheSprite and
 * cacheAtlas store their argument only while isCaching is true, and they create each list the
 * first time it is needed. disposeAll disposes pixmaps, then atlases, then sprites, and then
 * clears each list while keeping it non-null.
 */
package com.taltavik.core;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SimpleList;

/**
 * Static cache for sprites, texture atlases and pixmaps
 * 
 *
 */
public class AssetCache {

    /**
     * While false, cacheSprite and cacheAtlas drop their argument, so anything passed to them then
     * is never disposed by disposeAll.
     */
    public static boolean isCaching;

    public static SimpleList<Bitmap> spriteCache;
    public static SimpleList<TextureAtlas> atlasCache;
    public static SimpleList<Pixmap> pixmapCache;

    public static void cacheSprite(Bitmap s) {
        if (!isCaching) {
            return;
        }
        if (spriteCache == null) {
            spriteCache = new SimpleList<Bitmap>();
        }
        spriteCache.add(s);
    }

    public static void cacheAtlas(TextureAtlas a) {
        if (!isCaching) {
            return;
        }
        if (atlasCache == null) {
            atlasCache = new SimpleList<TextureAtlas>();
        }
        atlasCache.add(a);
    }

    public static void disposeAll() {
        if (pixmapCache != null) {
            for (int i = 0; i < pixmapCache.size(); i++) {
                // Each dispose call has its own try, so one failing asset is printed and the loop
                // still disposes the rest before clear runs.
                try {
                    pixmapCache.get(i).dispose();
                } catch (Exception p) {
                    p.printStackTrace();
                }
            }
            pixmapCache.clear();
        }
        if (atlasCache != null) {
            for (int i = 0; i < atlasCache.size(); i++) {
                try {
                    atlasCache.get(i).dispose();
                } catch (Exception p) {
                    p.printStackTrace();
                }
            }
            atlasCache.clear();
        }
        if (spriteCache != null) {
            for (int i = 0; i < spriteCache.size(); i++) {
                try {
                    spriteCache.get(i).dispose();
                } catch (Exception p) {
                    p.printStackTrace();
                }
            }
            spriteCache.clear();
        }
    }
}
