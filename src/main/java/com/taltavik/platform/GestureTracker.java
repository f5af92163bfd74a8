/*
 * Turns raw touch samples into swipe events for up to four pointers at once. addSample maps each
 * pointer id to a slot and appends its position and time. detectSwipes compares each slot's first
 * and newest sample and reports a swipe to the game. reset runs one last detection before freeing
 * the pointer's slot. After a swipe, the slot skips detection for 500 ms and is then freed.
 */
package com.taltavik.platform;

public class GestureTracker {
	//gesture recognition params
	int minSwipeDistance = GameApp.instance.getWidth() / 12;
	final int sampleWindow = 1000;
	final int maxSamples = 1100;

	//current touch state
	int[] slotIds = new int[] { -1, -1, -1,-1 };
	/**
	 * Indexed [slot][sample][0 for x, 1 for y]; sampleTimes holds the matching timestamps.
	 */
	public int[][][] samples = new int[slotIds.length][maxSamples][2];
	public long[][] sampleTimes = new long[slotIds.length][maxSamples];
	int[] startIndex = new int[slotIds.length];
	int[] endIndex = new int[slotIds.length];
	long[] lastTouchTime = new long[slotIds.length]; //save time of latest touch event

	//state of current swipe
	boolean[] swiping = new boolean[slotIds.length];
	long[] swipeStartTime = new long[slotIds.length];

	public GestureTracker() {
		for (int i = 0; i < endIndex.length; ++i) {
			// -1 marks an empty sample list, so the first addSample writes index 0.
			endIndex[i] = -1;
		}

	}

	public void addSample(int eventId, int x, int y) {
		int slotId = slotFor(eventId);

		//limit rate to at most 1 sample per millisecond
		if (System.currentTimeMillis() - lastTouchTime[slotId] >= 1L) {
			endIndex[slotId]++;
			samples[slotId][endIndex[slotId]][0] = x;
			samples[slotId][endIndex[slotId]][1] = y;

			lastTouchTime[slotId] = System.currentTimeMillis();
			sampleTimes[slotId][endIndex[slotId]] = lastTouchTime[slotId];
		}

	}

	/**
	 * Returns the slot already bound to the id, else binds the first free slot; a fifth concurrent
	 * pointer falls back to slot 0 and shares it.
	 */
	private int slotFor(int eventId) {
		int numSlots = slotIds.length;
		for (int i = 0; i < numSlots; ++i) {
			if (eventId == slotIds[i]) {
				return i;
			}
		}

		for (int i = 0; i < numSlots; ++i) {
			if (slotIds[i] == -1) {
				slotIds[i] = eventId;
				return i;
			}
		}

		return 0;
	}

	public void clearSwipe(int eventId) {
		int slotId = slotFor(eventId);
		swiping[slotId] = false;
	}

	public void reset(int eventId) {

		// Detecting before clearing lets a swipe that ends on release still fire.
		detectSwipes();

		int slotId = slotFor(eventId);


		startIndex[slotId] = 0;
		endIndex[slotId] = -1;
		lastTouchTime[slotId] = 0;

		slotIds[slotId] = -1;
	}

	/**
	 * The axis with the larger distance wins, and it must exceed minSwipeDistance (width / 12; 1280 px
	 * wide gives 106 px). Distances are start minus end, so positive x means the finger moved
	 * toward smaller x.
	 */
	public void detectSwipes() {

		long currentTime = System.currentTimeMillis();

		int x = 0;
		int y = 0;

		for(int index = 0; index < slotIds.length;index ++) {
			if (slotIds[index] == -1 || endIndex[index] == -1) continue;

			// During the cooldown no new swipe is reported; 500 ms after the swipe the slot is
			// freed entirely, so the pointer's next sample claims a slot afresh.
			if (swiping[index]) {
				if (currentTime - swipeStartTime[index] > 500) {
					startIndex[index] = 0;
					endIndex[index] = -1;
					lastTouchTime[index] = 0;
					slotIds[index] = -1;
					swiping[index] = false;
				}
			} else {
				//reject samples that occurred too long ago
				if (sampleTimes[index][startIndex[index]] != 0 &&
						currentTime - sampleTimes[index][startIndex[index]] > sampleWindow) {
					startIndex[index] = 0;
					endIndex[index] = -1;
					lastTouchTime[index] = 0;
					slotIds[index] = -1;
					swiping[index] = false;
				} else {
					//all samples within time window, so process it
					x = samples[index][startIndex[index]][0] - samples[index][endIndex[index]][0];
					y = samples[index][startIndex[index]][1] - samples[index][endIndex[index]][1];
					if (Math.abs(x) > Math.abs(y)) {
						if (Math.abs(x) > minSwipeDistance) {
							if (x > 0) {
								GameApp.instance.game.handleSwipe(118, slotIds[index]);

								swiping[index] = true;
								swipeStartTime[index] = currentTime;

								// Samples are cleared but the slot stays bound to the pointer, so
								// only reset or the cooldown frees it.
								startIndex[index] = 0;
								endIndex[index] = -1;
								lastTouchTime[index] = 0;
							} else {
								GameApp.instance.game.handleSwipe(119, slotIds[index]);

								swiping[index] = true;
								swipeStartTime[index] = currentTime;

								startIndex[index] = 0;
								endIndex[index] = -1;
								lastTouchTime[index] = 0;
							}
						}
					} else {
						if (Math.abs(y) > minSwipeDistance) {
							if (y > 0) {
								GameApp.instance.game.handleSwipe(120, slotIds[index]);

								swiping[index] = true;
								swipeStartTime[index] = currentTime;

								startIndex[index] = 0;
								endIndex[index] = -1;
								lastTouchTime[index] = 0;
							} else {
								GameApp.instance.game.handleSwipe(121, slotIds[index]);

								swiping[index] = true;
								swipeStartTime[index] = currentTime;

								startIndex[index] = 0;
								endIndex[index] = -1;
								lastTouchTime[index] = 0;
							}
						}
					}
				}
			}
		}
	}

}
