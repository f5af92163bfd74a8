/*
 * Wraps a texture in a sprite flipped vertically and provides static helpers that draw bitmaps,
 * frames, rectangles, lines, text and selection boxes into a PolygonSpriteBatch. Creating textures
 * and atlases and changing filters happens on the main thread. Other threads post that work with
 * Gdx.app.postRunnable and then sleep until a completion flag turns true. Every draw overload ends
 * in drawTinted, which writes the shared tint colour and the bitmap's own sprite state before
 * drawing. Rectangles and lines are the pixel bitmap stretched by scale. initialize has to run
 * before drawing, because it creates tint, pixel, font and selectionCorner.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.taltavik.core.AssetCache;

import java.io.IOException;

public class Bitmap {

	public String fileName;
	public Texture texture;
	public Sprite sprite;
	static GameApp game;
	/**
	 * Filled rectangles and lines are drawn by scaling this bitmap, with the width or length as
	 * xscale and the height or thickness as yscale.
	 */
	public static Bitmap pixel ;
	public static com.taltavik.core.BitmapFont font ;
	static Color tint ;
	/**
	 * Completion flag for the posted atlas load. It is static, so each loadAtlas call resets it
	 * and then waits on it.
	 */
	static boolean atlasLoaded;
	static TextureAtlas atlas;
	static boolean filterLoaded;
	private static Bitmap selectionCorner;
	/**
	 * Set by the runnable posted from a non-main thread. The constructing thread polls it to know
	 * when texture exists.
	 */
	boolean loaded=false;
	/**
	 * The four assignments run in order. An IOException skips every assignment after the one that
	 * threw, so those fields stay null.
	 */
	public static void initialize(){
		// A colour of its own, since every drawTinted call overwrites its components.
		tint = new Color(Color.WHITE);
		try {
			selectionCorner = new Bitmap("selectionCorner.png");
			pixel = new Bitmap("donotdelete/pixel");
			font = new com.taltavik.core.BitmapFont("/donotdelete/font");
			game =GameApp.instance;
		} catch (IOException e) {
			Logger.logException("Bitmap->static initializer", e);
			PlatformService.reportError("Bitmap->static initializer", e);
		}
	}

	
	/**
	 * Registers with AssetCache without loading anything. cloneRegion fills in the texture and
	 * sprite afterwards.
	 */
	public Bitmap(){
		AssetCache.cacheSprite(this);
	}
	public Bitmap(String fname){
		AssetCache.cacheSprite(this);
		Logger.log("Loading..."+fname, (short) 1);
		// Normalises the path in three steps: "/Content/ui/btn" gets ".png" appended, is not
		// stripped of "Content/" because it starts with "/", and loses the slash to become
		// "Content/ui/btn.png", while "Content/ui/btn" becomes "ui/btn.png". replace removes every
		// occurrence of "Content/", not only the prefix.
		if (!fname.endsWith(".png")){
			fname += ".png";
		}
        if(fname.startsWith("Content/")){
            fname=fname.replace("Content/","");
        }
        if(fname.startsWith("/")){
            fname=fname.substring(1);
        }

		fileName = fname;
		// textures have to be created on the main thread; other threads wait for it
		if(Thread.currentThread().getId()!=GameApp.instance.mainThreadId)
		{
			loaded=false;
			final String path=fname;
			Gdx.app.postRunnable(new Runnable() {

				@Override
				public void run() {
					texture = new Texture(Gdx.files.internal(path));
					texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
					loaded=true;
				}
			});
			// Polls every millisecond until the runnable has run. This requires the main thread to
			// keep processing posted runnables while this thread waits.
			while(!loaded)
			{
				PlatformService.sleepThread(1);
			}
		}
		else
		{
			texture = new Texture(Gdx.files.internal(fname));
			texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		}
			// The sprite covers the whole texture. It is flipped on y, as in cloneRegion, so full
			// bitmaps and regions are drawn the same way up.
			sprite = new Sprite(texture, 0, 0, texture.getWidth(), texture.getHeight());
			sprite.flip(false, true);

	}
	
	/**
	 * The result passes through the static atlas field: the posted runnable writes it, and the
	 * caller reads it once atlasLoaded is true. Every loaded atlas is registered with AssetCache
	 * before it is returned.
	 */
	public static TextureAtlas loadAtlas(String path)
	{
		Logger.log("Loading..."+path, (short) 1);
		atlas=null;
		if(Thread.currentThread().getId()!=GameApp.instance.mainThreadId)
		{
			atlasLoaded=false;
			Gdx.app.postRunnable(new Runnable() {

				@Override
				public void run() {
					atlas = new TextureAtlas(Gdx.files.internal(path));
					atlasLoaded=true;
				}
			});
			while(!atlasLoaded)
			{
				PlatformService.sleepThread(5);
			}
		}
		else{
			atlas= new TextureAtlas(Gdx.files.internal(path));
		}
		AssetCache.cacheAtlas(atlas);
		return atlas;
	}

	/**
	 * Sprite size truncated to int. For a cloneRegion bitmap this is the region size, not the
	 * texture size.
	 */
	public int getWidth() {
		return (int) sprite.getWidth();

	}

	public int getHeight() {
		return (int) sprite.getHeight();
	}



	public static void clearScreen() {

		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
	}


	/**
	 * Draws selectionCorner at the four corners of a w by h box centred on tx, ty. Each copy is
	 * centred on a corner and mirrored about its own centre by negative scales. With tx=100, w=40
	 * and a 10-wide corner, x = 100-20-5 = 75, which puts the copy's centre on the left edge at
	 * 80. Nothing is drawn if selectionCorner failed to load.
	 */
	public static void drawSelectionBox(PolygonSpriteBatch g,float tx, float ty, float w, float h) {
		if(selectionCorner != null){
		float x,y;
		x=tx-(w/2)-(selectionCorner.getWidth()/2);
		y=ty-(h/2)-(selectionCorner.getHeight()/2);
		Bitmap.drawTinted(g,selectionCorner, x, y, -1, -1, -1, -1,255,255,255,255, selectionCorner.getWidth()/2, selectionCorner.getHeight()/2, 0,1,1);

		y=ty+(h/2)-(selectionCorner.getHeight()/2);
		Bitmap.drawTinted(g, selectionCorner, x, y, -1, -1, -1, -1,255,255,255,255, selectionCorner.getWidth()/2, selectionCorner.getHeight()/2, 0,1,-1);		

		x=tx+(w/2)-(selectionCorner.getWidth()/2);
		y=ty-(h/2)-(selectionCorner.getHeight()/2);
		Bitmap.drawTinted(g, selectionCorner, x, y, -1, -1, -1, -1,255,255,255,255, selectionCorner.getWidth()/2, selectionCorner.getHeight()/2, 0,-1,1);		

		y=ty+(h/2)-(selectionCorner.getHeight()/2);
		Bitmap.drawTinted(g, selectionCorner, x, y, -1, -1, -1, -1,255,255,255,255, selectionCorner.getWidth()/2, selectionCorner.getHeight()/2, 0,-1,-1);		
		}
	}


	/**
	 * Untinted overloads pass white at full alpha (255,255,255,255), with origin 0,0, no rotation
	 * and scale 1.
	 */
	public static void draw(PolygonSpriteBatch g, Bitmap bmp, int dx, int dy) {
		drawTinted(g, bmp, dx, dy, -1, -1, -1, -1,255,255,255,255, 0, 0, 0, 1, 1);
	}
	public static void draw(PolygonSpriteBatch g, Bitmap bmp, int dx, int dy,int r,int gg,int b,int alpha) {
		drawTinted(g, bmp, dx, dy, -1, -1, -1, -1,r,gg,b,alpha, 0, 0, 0, 1, 1);
	}
	public static void draw(PolygonSpriteBatch g, Bitmap bmp,int dx, int dy, float tx, float ty, float rot, float xscale,
			float yscale) {
		drawTinted(g, bmp, dx, dy, -1, -1, -1, -1, 255,255,255,255,tx, ty, rot, xscale, yscale);
	}
	/**
	 * Float positions are truncated to int, and the int origin is widened to float, before
	 * forwarding.
	 */
	public static void draw(PolygonSpriteBatch g, Bitmap bmp,float dx,float dy, int tx, int ty, float rot, float xscale,
			float yscale) {
		draw(g, bmp, (int)dx, (int)dy,(float)tx, (float)ty, rot, xscale, yscale);
	}
		
	/**
	 * A SpriteFrame draws its region bitmap shifted by the frame's offsetX and offsetY. The float
	 * overloads truncate the position before adding the offset.
	 */
	public static void draw(PolygonSpriteBatch g, SpriteFrame frame, int dx, int dy) {
		draw(g, frame.region, frame.offsetX + dx, frame.offsetY+dy);
	}
	public static void draw(PolygonSpriteBatch g, SpriteFrame frame, float dx, float dy) {
		draw(g, frame.region, (int)dx+frame.offsetX, (int)dy+frame.offsetY);
	}

	public static void draw(PolygonSpriteBatch g, SpriteFrame frame, float dx,float dy,float tx, float ty, float rot, float xscale,
			float yscale) {
		draw(g, frame.region, frame.offsetX + (int)dx, frame.offsetY+(int)dy,tx, ty, rot, xscale, yscale);
	}

	public static void draw(PolygonSpriteBatch g, Bitmap bitmap, float x, float y) {
		draw(g, bitmap, (int)x,(int)y);
	}

	/**
	 * Colour components are 0-255 and are divided by 255, so 128 becomes about 0.502. The rotation
	 * is negated before it reaches the sprite: drawLine passes -angle, so the sprite gets +angle.
	 * Origin, rotation and scale are set only when they differ from the sprite's current values,
	 * which avoids needless libGDX vertex recomputation. Colour and position are written on every
	 * call. Because all of these live on the bitmap's single sprite, every call must supply each
	 * of them.
	 */
	public static void drawTinted(PolygonSpriteBatch g, Bitmap bmp, float dx, float dy,
			int sx, int sy, int sw, int sh, int r,int gg,int b,int alpha,float tx, float ty,
			float rot, float xscale, float yscale) {


		
		rot = -rot;
		tint.r=r/255f;
		tint.g=gg/255f;
		tint.b=b/255f;
		tint.a=alpha/255f;
		
		bmp.sprite.setColor(tint);
		bmp.sprite.setPosition(dx,dy);
		if (bmp.sprite.getOriginX() != tx
				|| bmp.sprite.getOriginY() != ty)
			bmp.sprite.setOrigin(tx, ty);
		if (bmp.sprite.getRotation() != rot)
			bmp.sprite.setRotation(rot);
		if (bmp.sprite.getScaleX() != xscale
				|| bmp.sprite.getScaleY() != yscale)
			bmp.sprite.setScale(xscale,yscale);	
		bmp.sprite.draw(g);
	}

	/**
	 * Stretches pixel with xscale=w and yscale=h around origin 0,0, so the rectangle grows from
	 * dx, dy.
	 */
	public static void draw(PolygonSpriteBatch g, int dx, int dy, int w, int h, int r, int gg,
			int b,int alpha) {
		drawTinted(g, pixel, dx, dy, -1, -1, -1, -1, r,gg,b,alpha,0, 0, 0, w, h);
	}

	public static void draw(PolygonSpriteBatch g, int dx, int dy, int w, int h, int r, int gg, int b) {
		draw(g, dx, dy, w, h, r, gg, b, 255);
	}
	
	/**
	 * Uses the same post-and-wait pattern as loading, with the static filterLoaded flag and a 2 ms
	 * poll.
	 */
	public void applyLinearFilter()
	{
		if(Thread.currentThread().getId()!=GameApp.instance.mainThreadId)
		{
			filterLoaded=false;
			Gdx.app.postRunnable(new Runnable() {
				
				@Override
				public void run() {
					texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
					filterLoaded=true;
				}
			});
			while(!filterLoaded)
			{
				PlatformService.sleepThread(2);
			}
		}
		else
		{
			texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		}
	}
	
	public static void drawText(PolygonSpriteBatch g, String text, int x, int y,int r,int gg,int b,int alpha) {
		font.drawTinted(text, g, x, y, r,gg,b,alpha);		
	}

	/**
	 * Defaults to red at full opacity (255,0,0,255).
	 */
	public static void drawText(PolygonSpriteBatch g, String text, float x, float y) {
		drawText(g, text,(int) x, (int)  y,255,0,0,255);		
	}


	public static int getTextWidth(String str) {
		return font.measureWidth(str);
	}

	public static int getFontHeight() {
		return font.getLineHeight();
	}

	/**
	 * Draws pixel rotated about x1, y1, stretched to the segment length and scaled to thickness.
	 * From (0,0) to (3,4): len = 5, angle = atan2(4,3) ≈ 53.13°, and -53.13 is passed, which
	 * drawTinted turns back into 53.13.
	 */
	public static void drawLine(PolygonSpriteBatch g, float x1, float y1, float x2, float y2,int thickness, int r, int gg, int b,int alpha) {
		float angle = (float) (Math.atan2(y2-y1, x2-x1) * 180 / Math.PI);
		float len = (float) Math.sqrt(Math.pow(x2-x1, 2) + Math.pow(y2-y1, 2));
		
		drawTinted(g, pixel, (int)x1, (int)y1, -1, -1, -1, -1, r, gg, b,alpha, 0, 0, -angle, len, thickness);

	}
	
	
	/**
	 * The clone shares the source's Texture object, so calling dispose on either one disposes the
	 * texture both draw from.
	 */
	public static Bitmap cloneRegion(Bitmap b, int x, int y, int w, int h){
		Bitmap temp = new Bitmap();
		temp.fileName = b.fileName;
		temp.texture = b.texture;
		temp.sprite = new Sprite(temp.texture, x, y, w, h);
		temp.sprite.flip(false, true);
		
		return temp;
	}
	
	/**
	 * Always posted to the main thread, even when called from there, so the texture is released
	 * later rather than during this call. Exceptions are printed and swallowed.
	 */
	public void dispose() {
		Gdx.app.postRunnable(new Runnable() {

			@Override
			public void run() {
				if (texture != null) {
					try {
						texture.dispose();
					} catch (Exception e) {
						e.printStackTrace();

					}
				}
			}
		});
	}
	
	// bitmap drawn at bx,by
	public static boolean isPointInside(float x,float y,Bitmap bitmap, float bx, float by){
		// Edges are excluded by the strict comparisons. For a 10-wide bitmap at bx=0, x=0 and x=10
		// are outside and x=5 is inside. A null bitmap is logged and gives false.
		boolean inside = false;
		if(bitmap==null){
			Logger.log("Bitmap.isPointInsideBitmap() -> null bitmap encounterd");
		}
		else{
			if(x > bx && y> by && x < bitmap.getWidth()+bx && y <  bitmap.getHeight()+by){
				inside = true;
			}
		}
		
		return inside;
	}
	
	public static boolean isPointInsideWithMargin(float x,float y,Bitmap bitmap, float bx, float by, int margin){
		// Each side is widened by margin. Unlike isPointInside, a null bitmap throws
		// NullPointerException here.
		return x > bx-margin && y> by-margin && x < bitmap.getWidth()+bx+margin && y <  bitmap.getHeight()+by+margin;
	}

	public static void disposeAll(Bitmap[] arr) {
		// A null array and null entries are skipped.
		if(arr!=null)
		{
			for (int i=0; i<arr.length;i++)
			{
				if(arr[i]!=null)
				{
					arr[i].dispose();
				}
			}
		}
		
	}

}
