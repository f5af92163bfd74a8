package com.taltavik.core;

import com.taltavik.platform.PlatformService;

/**
 * Structure class used as a storage for message information
 * 
 *
 */
public class MessageEntry {
    /**
     * Message text
     */
    public String text;

    /**
     * display duration
     */
    public int duration;

    /**
     * screen position (scaled by 1000) and per-update movement
     */
    public Point position, velocity;

    public boolean isPersistent;

    /**
     * time that the message was enqueued
     */
    public long startTime;

    /**
     * Default constructor for message storage structure
     * 
     * @param text
     * @param duration
     * @param position
     * @param velocity
     * @param isPersistent
     */
    public MessageEntry(String text, int duration, Point position, Point velocity, boolean isPersistent) {
        this.text = text;
        this.duration = duration;
        this.position = position;
        // Scales the caller's Point in place: (40,25) becomes (40000,25000). Velocity is not
        // scaled, so it is in thousandths of a pixel per update.
        this.position.x *= 1000;
        this.position.y *= 1000;
        this.velocity = velocity;
        this.isPersistent = isPersistent;
        // Expiry and animation timing measure from this moment.
        startTime = PlatformService.currentTimeMillis();
    }
}
