/*
 * Shows a single image centred on screen and, later, returns to screen 201. The screen changes on
 * one of two paths. A back request sets backPressed, and the next update acts on it. Otherwise,
 * once six seconds have passed while SplashView.splashReady is set, update clears the flag and
 * moves on. The back button is drawn and accepts touches only while splashReady is false.
 */
package com.taltavik.store;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.core.GameSprite;
import com.taltavik.core.GameManager;
import com.taltavik.core.GameScreen;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.stuntextreme.GameController;
import com.taltavik.stuntextreme.SplashView;

import java.io.IOException;

public class RemoteScreen extends GameScreen {

	private Bitmap remoteImage;
	private long startTime ;
	private boolean backPressed;
	GameSprite backButton;

	public RemoteScreen() {
		stateCode = 213;
		remoteImage = new Bitmap("Images/GUI/remote4.png");
		startTime = PlatformService.currentTimeMillis();
		// Places the button at 5% of the screen width and 7% of the height. For example, on an
		// 800x480 screen it sits at (40, 33) after the int casts.
		backButton = GameSprite.createFromImage(101, (int) (GameManager.screenWidth * 0.05f), (int) (GameManager.screenHeight * 0.07f),
				new Bitmap("Images/GUI/back_button.png"));
		
	}

	@Override
	public void dispose() {
		
	}

	@Override
	public void onBack() {
		backPressed=true;
		
	}


	@Override
	public void onKeyPressed(int keyCode) {

	}

	@Override
	public void onKeyReleased(int keyCode) {
	    		
	}

	@Override
	public void onPause() {
		
	}

	@Override
	public void onPointerDragged(int pointerId, int x, int y) {
	
	}

	@Override
	public void onPointerPressed(int pointerId, int x, int y) {
		// The touch only sets backPressed; the screen change happens in update.
		if (backButton.contains(x, y)) {
			if(!SplashView.splashReady){
			backPressed =true;}
		} 
		
	}

	@Override
	public void onPointerReleased(int pointerId, int x, int y) {
	
	}

	@Override
	public void onResume() {
		
	}

	@Override
	public void onSwipe(int direction, int speed) {
	
	}

	@Override
	public void onTextCleared(String text) {
		
	}

	@Override
	public void onTextEntered(String text) {
	
	}

	@Override
	public void paint(PolygonSpriteBatch g) {
		

	}

	@Override
	public void paintGUI(PolygonSpriteBatch g) {
		Bitmap.draw(g, remoteImage,(GameManager.screenWidth/2 - remoteImage.getWidth()/2), GameManager.screenHeight/2 - remoteImage.getHeight()/2);
		if(!SplashView.splashReady){
		backButton.render(g);
		}
	}

	@Override
	public void update(float dt) throws IOException {
		// Elapsed time is measured from construction, so the timeout counts from when this screen
		// was created.
		long elapsed = PlatformService.currentTimeMillis() - startTime;
			// The threshold is 6000 ms, so an elapsed time of 6001 ms passes the check.
			if(elapsed>6 * 1000L){
				if(SplashView.splashReady){
				// Clearing splashReady first keeps the timeout from opening screen 201 again on
				// later frames.
				SplashView.splashReady = false;
				GameController.openScreen(201);
				}
		}
       // The flag is reset before the screen opens, so one back request leads to only one
       // openScreen call.
       if(backPressed){
           backPressed=false;
              GameController.openScreen(201);

        }

	}

}
