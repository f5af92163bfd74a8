package com.taltavik.core;

import com.esotericsoftware.spine.Bone;
import com.taltavik.platform.SpineSkeleton;

public class BoneController extends Layer {
	
	Bone bone;
	
	public BoneController(GameObject o, SpineSkeleton bg) {
		owner = o;
		background = bg;
		// From here on, the owner receives this skeleton's events.
		background.eventListener = owner;
		bone = background.skeleton.getRootBone();
	}

	@Override
	public void setActive(int column, boolean loop, int size) {
		// Restart the animation when it changes, or when asked to while unchanged
		if ((columns == column && loop) || columns != column) {
			// A size of 1 passes false, and any other size passes true.
			background.setAnimationById(column, size == 1 ? false : true);
			tileSize = size;
		}
		columns = column;
	}


	@Override
	public void update() {
		// Follow the owner's position and rotation
		background.skeleton.setX(owner.position.x);
		background.skeleton.setY(owner.position.y);
		bone.setRotation(-owner.rotation);

		// A tileSize below 0 suppresses the onKey callback even when background.update() returns
		// true.
		if (background.update() && tileSize > -1)
			owner.onKey(columns);
	}

	@Override
	public int countObjects() {
		return 100;
	}

	@Override
	public int countLayers() {
		return 95;
	}


}
