/*
 * Draws one background image repeated horizontally, wrapping scrollX so that at most two copies
 * cover the screen. It also keeps a vertical offset that moves with the dy passed to update,
 * scaled from world height to image height. The image comes from the first frame of a sprite
 * sheet; changeImage and resetToDefault swap it, reset the scroll and align the image bottom with
 * the screen bottom.
 */
package com.taltavik.core;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Logger;
import com.taltavik.platform.SpriteFrame;
import com.taltavik.stuntextreme.Game;

import java.io.IOException;

/**
 * Background image tiled horizontally by scrollX, with a vertical offset kept in offsetY.
 */
public class ScrollingBackground {

    public Bitmap image;
    public float offsetY;
    Game game;
    public int tileWidth, tileHeight, scrollX;

    public ScrollingBackground(String path, Game g) throws IOException {
   
        game = g;
        loadImage(path);
        // tileWidth is two pixels less than the image width, while loadImage widens the sprite
        // bounds by two pixels.
        tileWidth = image.getWidth() - 2;
        tileHeight = image.getHeight();
        scrollX = 0;
    }

    private void loadImage(String s) throws IOException {
        Logger.log("uploading BG Bitmap: " + s);
        SpriteFrame face = SpriteFrame.loadSprites(s)[0];
        image = face.region;
        image.sprite = face.region.sprite;

        image.sprite.setBounds(image.sprite.getX(), image.sprite.getY(), image.sprite.getWidth() + 2, image.sprite.getHeight());
    }

    public void scroll(int dx) {
        // A positive dx moves the image left.
        scrollX -= dx;
    }

    public void update(float dy, float delta) {
        // dy is scaled by tileHeight over world height. With tileHeight 960, world height 480 and
        // dy 10, offsetY drops by 20. The offset is then clamped so the image bottom never rises
        // above the screen bottom and its top never drops below 0.
        offsetY += -dy * (1f * tileHeight / (game.tileMap.pixelHeight));

        if ((dy > 0 && offsetY + tileHeight * 1f < GameManager.screenHeight)) {
            offsetY = (GameManager.screenHeight - 1f * tileHeight);
        } else if (dy < 0 && offsetY > 0) {
            offsetY = 0;
        }
    }

    public void render(PolygonSpriteBatch g, float scale) {
        float invScale = 1 / scale;
        // invScale enlarges the copy around its centre: with tileWidth 800 and scale 0.5 the copy
        // is 1600 wide and starts 400 left of scrollX.
        Bitmap.draw(g, image, scrollX - (tileWidth * (invScale) - tileWidth) / 2, 0, 0, image.getHeight() / 2, 0, invScale, invScale);

        // A gap on the right adds a copy after the first; once the first has scrolled fully off
        // the left, scrollX wraps to 0.
        if (scrollX + tileWidth < GameManager.screenWidth) {
            Bitmap.draw(g, image, scrollX - (tileWidth * (invScale) - tileWidth) / 2 + tileWidth * (invScale), 0, 0, image.getHeight() / 2, 0, invScale, invScale);
            if (scrollX + tileWidth * (invScale) <= 0) {
                scrollX = 0;
            }
        } else if (scrollX > 0) {
            Bitmap.draw(g, image, scrollX - (tileWidth * (invScale) - tileWidth) / 2 - tileWidth * (invScale), 0, 0, image.getHeight() / 2, 0, invScale, invScale);
            if (scrollX >= tileWidth * (invScale)) {
                scrollX = 0;
            }
        }

    }

    public void alignBottom(int sY) {
        // Aligns the image bottom with the screen bottom: a 480 screen and a 960 image give -480.
        offsetY = GameManager.screenHeight - image.getHeight();

    }

    public void dispose() {
        if (image != null) {
            image.dispose();
        }
        image = null;
        game = null;
    }

    public void changeImage(String imageName) throws IOException {
        image.dispose();
        image = null;
        // The new image must be loaded before offsetY is derived from its height.
        loadImage(imageName);
         scrollX = 0;
        offsetY = GameManager.screenHeight - image.getHeight();
     
    }
     public void resetToDefault() throws IOException{
        image.dispose();
        image=null;
        loadImage("Images/Backgrounds/1");
         scrollX = 0;
        offsetY = GameManager.screenHeight - image.getHeight();
    }
}
