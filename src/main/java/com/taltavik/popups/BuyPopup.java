/*
 * Shows a store item's image and two text blocks over a popup skeleton, scaling and turning them
 * with one skeleton bone. Each update copies that bone's scale and rotation into the drawing
 * fields. renderContent then draws the image and texts with those values. A touch release on a
 * named attachment either starts a purchase or plays the exit state.
 */
package com.taltavik.popups;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonData;
import com.taltavik.core.GameObject;
import com.taltavik.core.Point;
import com.taltavik.core.ResourceDisposer;
import com.taltavik.core.WrappedText;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Logger;
import com.taltavik.store.StoreManager;

public class BuyPopup extends PopupScreen
{
	public static TextureAtlas atlas;
	public static SkeletonData skeletonData;
	private WrappedText textBoxA;
	private WrappedText textBoxB;
	private Point offsetA;
	private Point offsetB;
	private Point imageScale,offsetD;
	private float imageRotation;
	private Bone bone;
	private Bitmap image;
	protected BuyPopup()
	{
		// Passes item id 0 and no store screen to PopupScreen.
		super(0,null);
	}

	@Override
	public void update(float deltaTime)
	{

	}

	private void checkUnlock()
	{
		if(itemId==201){
			if(StoreManager.getPriceText(itemId).equals("-1"))
			{
			}
		}
	}

	@Override
	protected void renderContent(PolygonSpriteBatch batch)
	{
		// The pivot is half the image width and height, so the bone's rotation and scale turn the
		// image about its centre.
		Bitmap.draw(batch, image, offsetA.x, offsetA.y, image.getWidth()/2, image.getHeight()/2, imageRotation, imageScale.x, imageScale.y);
		textBoxA.draw(batch, offsetB.x,offsetB.y);
		textBoxB.draw(batch, offsetD.x,offsetD.y);
	}

	@Override
	public void paint(PolygonSpriteBatch g)
	{

	}

	@Override
	protected void onUpdate()
	{
		// Both text blocks take only the bone's x scale, so a bone scaled unevenly stretches the
		// image but not the text.
		imageScale.x=bone.getScaleX();
		imageScale.y=bone.getScaleY();
		imageRotation=bone.getRotation();
		textBoxA.scale=bone.getScaleX();
		textBoxB.scale=bone.getScaleX();
	}

	@Override
	protected void onTouchDown(int pointer, int x, int y)
	{

	}

	@Override
	protected void onTouchUp(int pointer, int x, int y)
	{
		String hit=hitTester.attachmentNameAt(x, y);
		Logger.log("bounding box "+hit);
		// The constant is compared first, so a null hit matches neither branch instead of
		// throwing.
		if("buy".equals(hit))
		{
			StoreManager.purchaseItem(itemId,this);
		}else if("cancel".equals(hit))
		{
			// State 2 is exit; when its animation ends, PopupScreen removes the overlay.
			setState(2);
		}
	}

	@Override
	protected void onTouchDragged(int pointer, int x, int y)
	{

	}

	@Override
	public void onPress(int id)
	{

	}

	@Override
	public void onEvent(int id, float value, String message)
	{

	}

	@Override
	public void onDialogResult(int result)
	{
		switch(result){
		default:
			checkUnlock();
			break;
		}
	}

	@Override
	public boolean onCollide(GameObject obj)
	{
		return false;
	}

	@Override
	public void release()
	{
		ResourceDisposer.disposeAll(this, null, false);
	}
}
