package com.taltavik.core;

import com.esotericsoftware.spine.Bone;
import com.taltavik.platform.SpineSkeleton;

public class BoneController extends Layer {
	
	Bone bone;
	
	public BoneController(GameObject o, SpineSkeleton bg) {
		owner = o;
		spine = bg;
		// From here on, the owner receives this skeleton's events.
		spine.eventListener = owner;
		bone = spine.skeleton.getRootBone();
	}

	@Override
	public void setActive(int column, boolean loop, int size) {
		// Restart the animation when it changes, or when asked to while unchanged
		if ((currentAnim == column && loop) || currentAnim != column) {
			// A size of 1 passes false, and any other size passes true.
			spine.setAnimationById(column, size == 1 ? false : true);
			tileSize = size;
		}
		currentAnim = column;
	}


	@Override
	public void update() {
		// Follow the owner's position and rotation
		spine.skeleton.setX(owner.position.x);
		spine.skeleton.setY(owner.position.y);
		bone.setRotation(-owner.rotation);

		// A tileSize below 0 suppresses the onKey callback even when spine.update() returns
		// true.
		if (spine.update() && tileSize > -1)
			owner.onKey(currentAnim);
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
