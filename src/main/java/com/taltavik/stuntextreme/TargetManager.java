/*
 * Keeps a static set of focusable targets and moves one highlighted selection among them with
 * direction keys. queueTargets stages a new set in pendingTargets, and refresh swaps it in and
 * refocuses whichever target was current at queue time. moveSelection routes a direction key
 * either to selectNearest, which takes the closest target past a 5-pixel line in that direction,
 * or to selectWithTolerance, which takes the closest target inside an angular cone that widens
 * until something is found. pulse and draw animate and draw a box around the current target; like
 * moveSelection, both do nothing while paused or while GameManager.isActive is set.
 */
package com.taltavik.stuntextreme;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.core.EventListener;
import com.taltavik.core.GameManager;
import com.taltavik.core.GameSprite;
import com.taltavik.core.MathUtil;
import com.taltavik.core.Point;
import com.taltavik.core.SkeletonHitBox;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameApp;
import com.taltavik.platform.IteratorWrapper;
import com.taltavik.platform.Logger;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SimpleList;
import com.taltavik.store.StoreView;

public class TargetManager {

    /**
     * Live list searched by the selection methods; the add and select methods re-create it if it
     * is null.
     */
    public static SimpleList<EventListener> targets = new SimpleList<EventListener>();
    /**
     * Sine of pulsePhase, refreshed by pulse and read by draw.
     */
    public static float pulseScale;
    /**
     * Advances by 5 on each pulse call and wraps to 1 after passing 360; select resets it to 0.
     */
    static float pulsePhase;
    /**
     * Set by pause, and by checkResume on touch-only Android devices; while it is true, selection,
     * pulsing and drawing are skipped.
     */
    private static boolean paused;
    /**
     * The single target with setSelected(true); select always clears the previous one first.
     */
    public static EventListener currentTarget;
    /**
     * Captured by queueTargets so refresh can refocus it after the list is swapped.
     */
    public static EventListener previousTarget;
    /**
     * Target that was current before the last direction key; selectNearest compares it with the
     * new pick to detect that focus did not move.
     */
    public static EventListener lastSelected;
    public static SimpleList<EventListener> pendingTargets = new SimpleList<EventListener>();
    /**
     * Set by queueTargets and cleared only by the refresh branch that swaps the staged list in.
     */
    public static boolean loaded = false;

    public static void queueTargets(SimpleList<EventListener> objs) {
        Logger.log(pendingTargets.size() + "\t" + targets.size());
        // Replaces any earlier staged set; element references are copied into pendingTargets, so
        // later changes to the objs list itself do not affect it.
        pendingTargets.clear();
        previousTarget = currentTarget;
        IteratorWrapper<EventListener> iterator = objs.iterator();
        while (iterator.advance())
            pendingTargets.add(iterator.getCurrent());
        Logger.log(pendingTargets.size() + "\t" + targets.size());
        loaded = true;
    }

    public static void refresh() {
        // In this state the staged set is thrown away instead of swapped in, and Game.skipRefresh
        // is raised; loaded keeps its value.
        if (GameManager.currentCanvas.stateCode == 200 && Game.instance.state == 410) {
            reset();
            pendingTargets.clear();
            Game.skipRefresh = true;
        } else {

            // reset empties the list first, so the staged set fully replaces the old one; if
            // previousTarget is null, focusTarget leaves nothing selected.
            reset();
            loaded = false;
            IteratorWrapper<EventListener> iterator = pendingTargets.iterator();
            while (iterator.advance())
                targets.add(iterator.getCurrent());

            focusTarget(previousTarget);
            pendingTargets.clear();

            if (GameManager.currentCanvas != null)
                GameManager.currentCanvas.onHide();
        }

    }

    public static SimpleList<EventListener> getTargets() {
        return targets;

    }

    private static void select(EventListener t) {
        // Clearing first keeps at most one target selected, so a null argument just removes the
        // selection; the pulse restarts from phase 0 on every new selection.
        clearTarget();
        if (t != null) {
            currentTarget = t;
            currentTarget.setSelected(true);
            currentTarget.setScale(1f);
            pulsePhase = 0;
            GameManager.setPointerPosition(currentTarget.getX(), currentTarget.getY());
        }
    }

    public static void clearTarget() {
        if (currentTarget != null) {
            currentTarget.setSelected(false);
            currentTarget = null;
        }
    }

    public static boolean isPaused() {
        return paused;
    }

    public static boolean isEnabled() {
        return (!paused && !GameManager.isActive);
    }

    public static void checkResume() {
        // Touch-only Android devices, which have no key navigation and are not a TV, keep the
        // selection paused and cleared; all other devices clear GameManager.isActive and resume.
        if (PlatformService.isAndroid() && !GameApp.instance.platform.hasKeyNavigation() && !GameApp.instance.platform.isTvDevice()) {
            paused = true;
            select(null);
            currentTarget = null;

        } else {
            GameManager.isActive = false;
            paused = false;
        }
    }

    public static void pause() {
        paused = true;
        select(null);
        currentTarget = null;
    }

    public static void addTarget(GameSprite target) {
        if (targets == null)
            targets = new SimpleList<EventListener>();
        targets.add(target);
    }

    public static void addBoundingBoxes(SkeletonHitBox skeleton, boolean selectFirst) {
        if (targets == null)
            targets = new SimpleList<EventListener>();

        // Every bounding box is added. When selectFirst is set, only the first box whose isHidden() is
        // false and that is on screen gets selected.
        for (Attachment attachment : BoundingBoxTarget.skinAttachments(skeleton.getSkeleton())) {
            if (attachment instanceof BoundingBoxAttachment) {
                BoundingBoxTarget bba = new BoundingBoxTarget(skeleton.getSkeleton(), (BoundingBoxAttachment) attachment);
                targets.add(bba);
                if (selectFirst && !bba.isHidden() && isOnScreen(bba)) {
                    select(bba);
                    selectFirst = false;
                }
            }
        }
    }

    public static void addTargetAndSelect(EventListener target, boolean select) {
        if (targets == null)
            targets = new SimpleList<EventListener>();
        targets.add(target);
        if (select)
            select(target);
    }

    public static void handleKey(int key) {

    }

    /**
     * Focus moves when an arrow key or pad direction (114-117) is released.
     */
    public static void handleKeyReleased(int key) {
        moveSelection(key);
    }

    public static void focusTarget(EventListener pTarget) {
        select(pTarget);
        if (currentTarget != null)
            GameManager.setPointerPosition(currentTarget.getX(),
                    currentTarget.getY());

    }

    // Key codes: 114 up, 115 down, 116 left, 117 right
    private static boolean isBeyondEdge(EventListener target, EventListener anchorT, int key) {
        // Half-plane test around the anchor, which is the current target or the screen centre when
        // there is none, with a 5-pixel dead zone. For example, with the anchor at y 200, key 114
        // accepts only targets with y less than 195. Keys other than 114–117 match nothing.
        boolean isInCone = true;
        float x = GameManager.screenWidth / 2, y = GameManager.screenHeight / 2;
        if (anchorT != null) {
            x = anchorT.getX();
            y = anchorT.getY();
        }
        switch (key) {
            case 114:
                isInCone = target.getY() < y - 5;
                break;
            case 115:
                isInCone = target.getY() > y + 5;
                break;
            case 116:
                isInCone = target.getX() < x - 5;
                break;
            case 117:
                isInCone = target.getX() > x + 5;
                break;
            default:
                isInCone = false;
        }
        return isInCone;
    }

    private static boolean isInCone(EventListener target, EventListener anchorT, int key, int i) {
        // Accepts a target whose angle from the anchor lies within 45 degrees either side of the
        // key's direction, widened by 8 degrees for each pass i; the anchor itself is never
        // accepted, so the current target cannot be picked again.
        boolean isInCone = false;
        float x = GameManager.screenWidth / 2, y = GameManager.screenHeight / 2;
        if (anchorT != null) {
            x = anchorT.getX();
            y = anchorT.getY();
        }
        if (anchorT == target)
            return isInCone;
        // Example: pass i = 2 gives a half-width of 61, so key 114 accepts angles from 29 up to
        // but not including 151.
        float angle, span = 45f;
        switch (key) {
            case 114: {
                angle = MathUtil.normalizeAngle((float) MathUtil.angleBetween(x, y, target.getX(), target.getY()));
                if (angle >= 90 - span - 8 * i && angle < 90 + span + 8 * i)
                    isInCone = true;
                break;
            }
            case 115: {
                angle = MathUtil.normalizeAngle((float) MathUtil.angleBetween(x, y, target.getX(), target.getY()));
                if (angle >= 270 - span - 8 * i && angle < 270 + span + 8 * i)
                    isInCone = true;
                break;
            }
            case 116: {
                angle = MathUtil.normalizeAngle((float) MathUtil.angleBetween(x, y, target.getX(), target.getY()));
                if (angle >= 180 - span - 8 * i && angle < 180 + span + 8 * i)
                    isInCone = true;
                break;
            }

            case 117: {

                angle = MathUtil.normalizeAngle((float) MathUtil.angleBetween(x, y, target.getX(), target.getY()));
                // The right-hand cone straddles 0 degrees, so it is tested as two ranges joined by
                // or; with i = 0 that means below 45 or above 315.
                if (angle < span + 8 * i || angle > 360 - span - 8 * i)
                    isInCone = true;
                break;

            }
            default:
                isInCone = false;
        }
        return isInCone;
    }

    public static void moveSelection(int key) {
        if (!paused && !GameManager.isActive) {
            // Recorded before moving so selectNearest can tell whether the new pick is the same as
            // the old one.
            lastSelected = currentTarget;
            if (key == 117 || key == 116 || key == 114 || key == 115) {
                // While the player is in the landing pose the cone search is used; otherwise the
                // half-plane search is used.
                if (Game.player != null && Game.player.isLandingPose())
                    selectWithTolerance(key);
                else
                    selectNearest(key);
            }
        }
    }

    public static void selectNearest(int key) {
        if (targets == null)
            targets = new SimpleList<EventListener>();
        IteratorWrapper<EventListener> iterator = targets.iterator();
        float shortest = Float.MAX_VALUE;
        // Starting from the current target means that if no candidate qualifies, the selection
        // stays put and select re-applies it, which restarts the pulse.
        EventListener shortestT = currentTarget;
        EventListener target;
        Point anchorPos = new Point();
        Point targetPos = new Point();
        while (iterator.advance()) {
            target = iterator.getCurrent();
            // In canvas state 210 off-screen targets still count, so they can be reached by key.
            if (isBeyondEdge(target, currentTarget, key) && (isOnScreen(target) || GameManager.currentCanvas.stateCode == 210)) {
                if (currentTarget != null) {
                    anchorPos.x = currentTarget.getX();
                    anchorPos.y = currentTarget.getY();
                } else {
                    anchorPos.x = GameManager.screenWidth / 2;
                    anchorPos.y = GameManager.screenHeight / 2;
                }

                targetPos.x = target.getX();
                targetPos.y = target.getY();

                // Plain distance from the anchor decides the pick; the direction test above only
                // filters candidates.
                float dist = MathUtil.distance(targetPos, anchorPos);

                if (dist < shortest) {
                    shortest = dist;
                    shortestT = target;
                }
            }
        }

        if (shortestT != null && GameManager.currentCanvas.stateCode == 210 && StoreView.categoryScroller != null) {
            // With a category scroller present in state 210, a pick beyond x 679, or the same
            // target picked again on the right key, sets keyScrollPending with keyScrollX -15 and
            // sends a drag to the canvas. The mirror case, below x 109 or a repeat on the left
            // key, sets keyScrollActive with keyScrollX 15. Every branch still selects the pick.
            if (shortestT.getX() > 679 || (lastSelected == shortestT && key == 117)) {
                StoreView.keyScrollPending = true;
                StoreView.keyScrollX = -15;
                GameManager.currentCanvas.onPointerDragged(key, -1, 0);

                select(shortestT);
            } else if (shortestT.getX() < 109 || (lastSelected == shortestT && key == 116)) {
                StoreView.keyScrollActive = true;
                StoreView.keyScrollX = 15;
                GameManager.currentCanvas.onPointerDragged(key, 1, 0);

                select(shortestT);
            } else {
                select(shortestT);
            }
        } else {
            select(shortestT);
        }
    }

    public static void selectWithTolerance(int key) {
        if (targets == null)
            targets = new SimpleList<EventListener>();
        IteratorWrapper<EventListener> iterator;
        float shortest;
        EventListener shortestT = currentTarget;
        EventListener target;
        Point anchorPos = new Point();
        Point targetPos = new Point();
        boolean flag = false;
        // Widen the cone on each pass until a target is found
        for (int i = 0; !flag; i++) {

            // Each pass rescans the whole list with a cone 8 degrees wider on both sides;
            // shortestT carries over between passes, but any pass that finds a candidate ends the
            // loop.
            iterator = targets.iterator();
            shortest = Float.MAX_VALUE;
            while (iterator.advance()) {
                target = iterator.getCurrent();
                if (isInCone(target, currentTarget, key, i) && isOnScreen(target)) {

                    if (currentTarget != null) {
                        anchorPos.x = currentTarget.getX();
                        anchorPos.y = currentTarget.getY();
                    } else {
                        anchorPos.x = GameManager.screenWidth / 2;
                        anchorPos.y = GameManager.screenHeight / 2;
                    }

                    targetPos.x = target.getX();
                    targetPos.y = target.getY();

                    float dist = MathUtil.distance(targetPos, anchorPos);

                    if (dist < shortest) {
                        shortest = dist;
                        shortestT = target;
                        flag = true;
                    }
                }
            }
            Logger.log(i + "\t value of i");
            // Passes run for i from 0 to 5, so the widest cone reaches 85 degrees either side; if
            // nothing matches, shortestT is still the current target and select keeps it.
            if (i > 4)
                break;

        }
        select(shortestT);
    }

    private static boolean isOnScreen(EventListener target) {
        boolean isin = false;
        // Hidden targets never count; visible ones count within a 10-pixel margin beyond each
        // edge, for example x from -10 to 810 exclusive on a screen 800 wide.
        if (!target.isHidden()) {
            float x = target.getX();
            float y = target.getY();
            isin = (x > 0 - 10 && x < GameManager.screenWidth + 10
                    && y > 0 - 10 && y < GameManager.screenHeight + 10);
        }
        return isin;
    }

    /**
     * Works like addBoundingBoxes, but takes the Skeleton directly instead of through a
     * SkeletonHitBox.
     */
    public static void addSkeletonBoxes(Skeleton skeleton, boolean selectFirst) {
        if (targets == null)
            targets = new SimpleList<EventListener>();

        for (Attachment attachment : BoundingBoxTarget.skinAttachments(skeleton)) {
            if (attachment instanceof BoundingBoxAttachment) {
                BoundingBoxTarget bba = new BoundingBoxTarget(skeleton, (BoundingBoxAttachment) attachment);
                targets.add(bba);
                if (selectFirst && !bba.isHidden() && isOnScreen(bba)) {
                    select(bba);
                    selectFirst = false;
                }
            }
        }
    }

    public static void addSkeletonBoxesExcept(Skeleton skeleton, boolean selectFirst, SimpleList<String> unWanted) {
        if (targets == null)
            targets = new SimpleList<EventListener>();
        for (Attachment attachment : BoundingBoxTarget.skinAttachments(skeleton)) {
            if (attachment instanceof BoundingBoxAttachment) {
                BoundingBoxTarget bba = new BoundingBoxTarget(skeleton, (BoundingBoxAttachment) attachment);
                // Boxes whose attachment name is in unWanted are left out of targets and cannot
                // become the first selection.
                if (!unWanted.contains(attachment.getName())) {
                    {
                        targets.add(bba);
                        if (selectFirst && !bba.isHidden() && isOnScreen(bba)) {
                            select(bba);
                            selectFirst = false;
                        }
                    }
                }
            }
        }
    }


    public static void pulse() {
        // The pointer follows the current target on every pulse, not only when the selection
        // changes.
        if (!paused && !GameManager.isActive && currentTarget != null) {
            GameManager.setPointerPosition(currentTarget.getX(), currentTarget.getY());
            pulsePhase += 5;
            // Example: from 355 the next call gives 360, which is kept; the call after gives 365,
            // which wraps to 1.
            if (pulsePhase > 360)
                pulsePhase = 1;
            pulseScale = MathUtil.sinRad(pulsePhase);
        }
    }

    public static void draw(PolygonSpriteBatch g) {
        // Nothing is drawn on canvas state 202, nor under the same pause and active gate used for
        // selection.
        if ((GameManager.currentCanvas == null || GameManager.currentCanvas.stateCode != 202)
                && !paused && !GameManager.isActive && currentTarget != null) {
            // A sine lies between -1 and 1, so the box ranges from 0.9 to 1.1 times the target's
            // scaled size.
            Bitmap.drawSelectionBox(g, currentTarget.getX(), currentTarget.getY(),
                    currentTarget.getScaledWidth() * (pulseScale * 0.1f + 1),
                    currentTarget.getScaledHeight() * (pulseScale * 0.1f + 1));

        }
    }


    public static void reset() {
        if (targets != null) {
            // Only the live list and the current selection are cleared; pendingTargets and
            // previousTarget survive, and refresh relies on that to swap in and refocus the staged
            // set.
            targets.clear();
        }
        clearTarget();
    }

}
