/*
 * Sets up two y-down orthographic cameras of 800 by 480 units, one for the game world and one for
 * the UI, each wrapped in a stretch viewport of that size. Only the world camera takes the stored
 * zoom, rotation and position. applyCamera pushes them onto it when the object is built, and again
 * on each setZoom.
 */
package com.taltavik.core;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class GameCamera {

	private float zoom;
	private float rotation;
	private Vector2 position;

	public OrthographicCamera worldCamera;
	public OrthographicCamera uiCamera;
	public StretchViewport worldViewport;
	public StretchViewport uiViewport;

	private Batch batch;

	public GameCamera(Batch batch) {
		this.batch = batch;
		zoom = 1.0f;
		rotation = 0.0f;
		position = Vector2.Zero;

		worldCamera = new OrthographicCamera(800.0f, 480.0f);
		worldCamera.setToOrtho(true);
		uiCamera = new OrthographicCamera(800.0f, 480.0f);
		uiCamera.setToOrtho(true);

		worldViewport = new StretchViewport(800.0f, 480.0f, worldCamera);
		uiViewport = new StretchViewport(800.0f, 480.0f, uiCamera);
		
		applyCamera();
	}

	public void setZoom(float newZoom) {
		zoom = newZoom;
		applyCamera();
	}

	private void applyCamera() {
		// Zoom is stored as a magnification and inverted for the camera, so setZoom(2) gives a
		// camera zoom of 0.5.
		worldCamera.zoom = 1.0f / zoom;
		worldCamera.translate(position);
		worldCamera.rotate(rotation);
		// Passing false skips recomputing the frustum, so only the matrices are refreshed.
		worldCamera.update(false);
	}

}
