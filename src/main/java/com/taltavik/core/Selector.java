/*
 * Moves an on-screen selector sprite by a fixed step each frame while the movement flags set by
 * key presses are on, and keeps it inside the screen. initialize must run first: it sets the step,
 * loads the texture and centers the position, and until then update and render do nothing. Drawing
 * also needs visible to be true.
 */
package com.taltavik.core;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;

public class Selector {

	public static Bitmap selectorTexture;
	public static Point selectorPosition;

	private static boolean movingUp, movingDown, movingRight, movingLeft;
	private static int speed;
	public static boolean visible;

	public static void initialize() {
		speed = 5;

		selectorTexture = new Bitmap("Images/GUI/selector.png");
		selectorPosition = new Point(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
	}

	public static void render(PolygonSpriteBatch pb) {
		if (selectorTexture != null && selectorPosition != null && visible) {
			Bitmap.draw(pb, selectorTexture, selectorPosition.x, selectorPosition.y);
		}
	}

	public static void update() {
		if (selectorPosition != null && selectorTexture != null) {
			if (movingRight) {
				selectorPosition.x += speed;
			}
			if (movingDown) {
				// Down lowers y and up raises it, so y grows upward here.
				selectorPosition.y -= speed;
			}
			if (movingLeft) {
				selectorPosition.x -= speed;
			}
			if (movingUp) {
				selectorPosition.y += speed;
			}
			// Clamping keeps the whole texture on screen: with a screen width of 800 and a texture
			// width of 32, x stays within 0 to 768.
			selectorPosition.x = MathUtil.clamp(selectorPosition.x, 0, GameManager.screenWidth - selectorTexture.getWidth());
			selectorPosition.y = MathUtil.clamp(selectorPosition.y, 0, GameManager.screenHeight - selectorTexture.getHeight());
		}
	}

	public static void keyPressed(int key) {
		switch (key) {

		case 114:
			movingDown = true;
			break;
		case 115:
			movingUp = true;
			break;
		case 116:
			movingLeft = true;
			break;
		case 117:
			movingRight = true;
			break;

		}
	}

	/**
	 * Release works per axis: 114 or 115 clears both vertical flags, and 116 or 117 clears both
	 * horizontal ones.
	 */
	public static void keyReleased(int key) {
		switch (key) {
		case 114:
		case 115:
			movingDown = movingUp = false;
			break;
		case 116:
		case 117:
			movingLeft = movingRight = false;
			break;
		}
	}
}
