/*
 * Counts frames for a duration given in seconds, assuming 60 ticks per second. tick is called once
 * per frame after start. It returns true once the count passes the duration and counts again from
 * zero, so it fires every period until stop.
 */
package com.taltavik.core;

public class Timer 
{
	private int elapsedFrames;
	private float durationFrames;
	private boolean running;
	private boolean paused;
	boolean expired = false;
	
	public Timer(float seconds) { setDuration(seconds); }

	// duration is counted in frames at 60 frames per second
	private void setDuration(float seconds) { durationFrames = 60.0f * seconds; reset();}

	public boolean tick() {
		if(running && !paused) {
			elapsedFrames++;

			// The test is strictly greater, so 0.5 s (30 frames) fires on the 31st tick.
			if(elapsedFrames > durationFrames) {
				reset();
				return true;
			}			
		}
		return false;
	}

	public void start() {running = true; reset();}
	
	public void stop() { running = false; reset(); }
	
	private void reset() {elapsedFrames = 0;}

	public int getElapsedSeconds() { return elapsedFrames / 60;}
	
	public boolean isRunning() {return running;}

	public float getDuration() { return durationFrames / 60.0f;}
}
