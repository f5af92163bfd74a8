/*
 * Shows short text messages on screen. enqueue wraps each message in a MessageEntry, whose
 * position is stored multiplied by 1000. update moves each message by its velocity during the
 * first half of its duration and removes non-persistent ones once their duration has passed. paint
 * picks a font and alpha style per message and grows and shrinks "GO!!" over its lifetime. The
 * font field is reassigned on every enqueue and on every paint step, so it only reflects the last
 * text handled.
 */
package com.taltavik.core;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Logger;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SimpleList;
import com.taltavik.stuntextreme.GameConstants;
import com.taltavik.stuntextreme.GameController;

/**
 * Queue for messages that are animated on screen
 * 
 *
 */
public class MessageQueue {
    /**
     * Font used for message display
     */
    public BitmapFont font;

    private boolean isDirty;

    public int textAlpha = 255, shadowAlpha = 255, outlineAlpha = 255;

    public SimpleList messages;

    Point origin;

    public MessageQueue() {
        messages = new SimpleList();
        // Scaled by 1000, matching the entries' stored positions.
        origin = new Point(GameController.percentOfWidth(8) * 1000, GameController.percentOfHeight(5) * 1000);
        resetAnimation();

    }

    private void resetAnimation() {
        animFactor = 1.5f;
    }

    private float animFactor;


    public void enqueue(String text, int duration, Point pos, Point velocity, boolean isPersistent) {
        chooseFont(text);
        MessageEntry entry = new MessageEntry(text, duration, pos, velocity, isPersistent);

        messages.add(entry);
        isDirty = false;
    }
    public void update(){
        for (int i = 0; i < messages.size(); i++) {
            MessageEntry msg = (MessageEntry) messages.get(i);
            long displayTime = PlatformService.currentTimeMillis() - msg.startTime;
            // Integer halving: with a duration of 1000 ms, a message moves once per update for its
            // first 500 ms and then stays put.
            if (displayTime <= msg.duration / 2) {
                msg.position.x += msg.velocity.x;
                msg.position.y += msg.velocity.y;
            }
            // Persistent messages stay until the queue is disposed.
            if(displayTime>= msg.duration && !msg.isPersistent){
                // The index steps back after removal, so the entry that shifted into slot i is
                // still checked.
                messages.removeAt(i--);
            }
        }
    }

    public void paint(PolygonSpriteBatch batch) {
        for (int i = 0; i < messages.size(); i++) {
            MessageEntry msg = (MessageEntry) messages.get(i);
            chooseFont(msg.text);
            // Without a font the loop stops, so no later messages are drawn this frame.
            if (font == null) {
                Logger.log("Warning!!! MessageFont is not set in MessageQueue.cs");
                break;
            }
            long displayTime = PlatformService.currentTimeMillis() - msg.startTime;
            float lifePercent = 1.0f;

            if (msg.text.equals("GO!!")) {
                if (displayTime > msg.duration / 2) {
                    // displayTime / (duration / animFactor) * 2 gives the scale. With 1000 ms and
                    // a factor of 10, 20 ms gives 0.4, 30 ms gives 0.6 and 100 ms gives 2.0; after
                    // the midpoint the remaining time is used instead, so the text shrinks again.
                    lifePercent = (msg.duration - displayTime) / (msg.duration / animFactor) * 2;
                } else {
                    lifePercent = (displayTime) / (msg.duration / animFactor) * 2;
                }
            }
            if (msg.text.equalsIgnoreCase("Not Enough Stars") ||
                    msg.text.equalsIgnoreCase("-" + (100 / GameConstants.lives)) ||
                    msg.text.equalsIgnoreCase("-100") ||
                    msg.text.equalsIgnoreCase("-100")) {
                // The listed texts are drawn fully opaque, with no shadow or outline.
                textAlpha = 255;
                shadowAlpha = 0;
                outlineAlpha = 0;

            } else {
                shadowAlpha = 255;
                textAlpha = 167;
                outlineAlpha = 100;
            }

            // animFactor is 1.5 only until the first message is painted; from then on it stays at
            // 10.
            animFactor = 10;
            // Values above 1.8 snap to 2.
            if (lifePercent > 1.8f) lifePercent = 2f;
            // Scales of 0.4 and below are not drawn, so "GO!!" is hidden at the very start and end
            // of its life; other messages keep a scale of 1.0.
            if (lifePercent > 0.4f) {
                font.drawScaled(msg.text, batch, msg.position.x / 1000 - font.measureWidth(msg.text) * lifePercent / 2, (msg.position.y) / 1000, textAlpha, shadowAlpha, outlineAlpha, 255, lifePercent);
            }
        }
    }

    private void chooseFont(String text) {
        // The comparison is by reference, so only a String that is the same object as the "GO!!"
        // literal gets the checkpoint font.
        if("GO!!"== text) {
            font = GameController.checkpointFont;
        }
        else{
            font=GameController.gameplayStrokeFont;
        }
    }

    public void dispose() {
        messages = null;
        // The fonts belong to GameController and stay loaded; the queue is unusable afterwards.
        font = null;
    }
}
