/*
 * Counts ticks only while started and returns true once each time the count passes the duration
 * scaled by 60, then restarts the count; start and stop both clear it.
 */
package com.taltavik.stuntextreme;

public class CountdownTimer
{
    private final float duration;
    private int counter;
    private boolean running;

    public CountdownTimer(float duration) {
        this.duration = 60 * duration;
    }

    public boolean isRunning()
    {
        return running;
    }

    public boolean tick() {
        if (!running)
            return false;
        counter++;
        // The test is strictly greater, so with duration 2 the limit is 120 and tick returns true
        // on the 121st call after start.
        if (counter > duration) {
            reset();
            return true;
        }
        return false;
    }

    public void start() {
        running = true;
        reset();
    }

    public void stop() {
        running = false;
        reset();
    }

    private void reset() {
        counter = 0;
    }
}
