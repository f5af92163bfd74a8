/*
 * Holds the game objects in a public static list: the constructor puts the player at index 0 and
 * three BikerAI enemies at indexes 1 to 3, and paint and removeNonPlayers rely on that fixed
 * prefix. Each update runs every object's update, drops those that set removeRequested, then
 * advances the static message queue and tests every ordered pair of objects for overlapping
 * bounds. paint draws the objects after index 3 in list order, then draws the racers grouped by
 * collisionType. dispose and reset null the static list and queue, so a new EntityWorld must be
 * built before update or paint run again.
 */
package com.taltavik.core;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.SimpleList;
import com.taltavik.stuntextreme.BikerAI;
import com.taltavik.stuntextreme.Game;
import com.taltavik.stuntextreme.GameController;
import com.taltavik.stuntextreme.Player;

public class EntityWorld
{

    public static SimpleList objects;
    public static MessageQueue messageQueue;
    public static boolean needsRefresh;
    /**
     * Cleared just before each object's update; an object sets it during its own update to ask for
     * removal.
     */
    public static boolean removeRequested;
    public Player player;
    public Game game;
    public BikerAI[] enemies;

    public static void reset() {
        objects = null;
        messageQueue = null;
        needsRefresh = false;
        removeRequested = false;
    }

    /**
     * Replaces the static list and queue, so any objects left from an earlier world are discarded.
     */
    public EntityWorld(Game ref) {
        EntityWorld.objects = new SimpleList();

        this.player = new Player(ref, 4);
        ref.player = this.player;

        EntityWorld.objects.add(this.player);
        this.game = ref;
        this.enemies = new BikerAI[3];
        for (int i = 0; i < this.enemies.length; ++i) {
            this.enemies[i] = new BikerAI(ref, i + 1, i);
            EntityWorld.objects.add(this.enemies[i]);
        }

        EntityWorld.messageQueue = new MessageQueue();
        EntityWorld.messageQueue.font = GameController.gameplayFont;
    }

    public void update(float delta) {
        int i = 0;
        while (i < EntityWorld.objects.size()) {
            GameObject gameObject = (GameObject)EntityWorld.objects.get(i);
            // Reset per object so one object's request cannot remove the next one.
            EntityWorld.removeRequested = false;
            gameObject.update(delta);
            if (EntityWorld.removeRequested) {
                EntityWorld.objects.remove(gameObject);
                // Steps back so the object that shifted into slot i is not skipped: with [A,B,C],
                // B asking at i=1 leaves [A,C] and C is updated at i=1.
                --i;
            }
            ++i;
        }
        if (EntityWorld.needsRefresh) {
            EntityWorld.needsRefresh = false;
        }
        EntityWorld.messageQueue.update();
        this.checkCollisions();
    }

    public void paint(PolygonSpriteBatch batch) {
        // Starts at 4 to skip the player and the three enemies, which paintLayers draws.
        for (int i = 4; i < EntityWorld.objects.size(); ++i) {
            ((GameObject)EntityWorld.objects.get(i)).paint(batch);
        }
        //for bikers
        this.paintLayers(batch);
    }

    private void paintLayers(PolygonSpriteBatch batch) {
        // One pass per collisionType from 1 to 4, with enemies drawn before the player in each
        // pass, so racers with a higher type appear on top; a racer with any other type is not
        // drawn here.
        for (int i = 1; i < 5; ++i) {
            for (int j = 0; j < this.game.layerSlots.length; ++j) {
                if (this.enemies[j].collisionType == i) {
                    this.enemies[j].paint(batch);
                }
            }
            if (this.game.player.collisionType == i) {
                this.game.player.paint(batch);
            }
        }
    }

    public void checkCollisions() {
        int i = 0;
        while (i < EntityWorld.objects.size()) {
            GameObject first = (GameObject)EntityWorld.objects.get(i);
            int j = 0;
            // Visits every ordered pair, so for each overlapping pair A and B, A.onCollide(B) and
            // B.onCollide(A) both run, provided each direction passes canCollide.
            while (j < EntityWorld.objects.size()) {
                GameObject second = (GameObject)EntityWorld.objects.get(j);
                // Overlap is strict on every edge, so boxes that only touch do not collide; top is
                // compared against bottom as the larger y value.
                if (first != second && first.bounds != null && second.bounds != null && EntityWorld.canCollide(first, second) && first.bounds.right > second.bounds.left - 0 && first.bounds.left < second.bounds.right && first.bounds.top > second.bounds.bottom && first.bounds.bottom < second.bounds.top) {
                    boolean b = first.onCollide(second);
                    if (b) {
                        // hasCollided is only ever set to true here and is never cleared in this
                        // class.
                        second.hasCollided = b;
                    }
                }
                ++j;
            }
            ++i;
        }
    }

    private static boolean canCollide(final GameObject gameObject, final GameObject gameObject2) {
        // Not symmetric: the mask in sharesCollisionGroup and the isCollidable flag in
        // matchesSpecial are read from the second object only.
        return sharesCollisionGroup(gameObject, gameObject2) || matchesSpecial(gameObject, gameObject2);
    }

    private static boolean matchesSpecial(final GameObject gameObject, final GameObject gameObject2) {
        // Passes when either object's target equals the other's type, but only if the second
        // object is collidable.
        return (gameObject.collisionTarget == gameObject2.collisionType || gameObject.collisionType == gameObject2.collisionTarget) && gameObject2.isCollidable;
    }

    private static boolean sharesCollisionGroup(final GameObject gameObject, final GameObject gameObject2) {
        // A mask of 0 or below never matches, so only equal types count in that case.
        return gameObject.collisionType == gameObject2.collisionType || (gameObject2.collisionMask > 0 && gameObject2.collisionMask == gameObject.collisionType);
    }

    public void dispose() {
        EntityWorld.objects.clear();
        EntityWorld.objects = null;
        EntityWorld.messageQueue.dispose();
        EntityWorld.messageQueue = null;
        this.player = null;
        this.enemies = null;
    }

    public static void removeNonPlayers() {
        // Removes from index 4 until only the player and the three enemies remain.
        while (4 < EntityWorld.objects.size()) {
            EntityWorld.objects.removeAt(4);
        }
    }
}
