package com.taltavik.stuntextreme;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.core.EventListener;

/**
 * A Spine bounding box as a focus target of TargetManager. Its centre is the mean of the box's
 * world vertices as posed now, so a press there hits the box. It counts as hidden while its slot
 * does not show it, and its name is the attachment name.
 */
public class BoundingBoxTarget implements EventListener {

    private final BoundingBoxAttachment box;
    private Slot slot;
    private final float[] vertices;
    private float scale = 1f;

    public BoundingBoxTarget(Skeleton skeleton, BoundingBoxAttachment box) {
        this.box = box;
        this.vertices = new float[box.getWorldVerticesLength()];
        Array<Attachment> found = new Array<Attachment>();
        for (int i = 0; i < skeleton.getSlots().size && slot == null; i++) {
            found.clear();
            skeleton.getData().getDefaultSkin().findAttachmentsForSlot(i, found);
            if (found.contains(box, true))
                slot = skeleton.getSlots().get(i);
        }
    }

    /**
     * Every attachment of the skeleton's default skin, slot by slot.
     */
    public static Array<Attachment> skinAttachments(Skeleton skeleton) {
        Array<Attachment> all = new Array<Attachment>();
        Skin skin = skeleton.getData().getDefaultSkin();
        if (skin != null)
            for (int i = 0; i < skeleton.getSlots().size; i++)
                skin.findAttachmentsForSlot(i, all);
        return all;
    }

    private float[] worldVertices() {
        box.computeWorldVertices(slot, 0, vertices.length, vertices, 0, 2);
        return vertices;
    }

    private float mean(int offset) {
        float[] v = worldVertices();
        float sum = 0;
        for (int i = offset; i < v.length; i += 2)
            sum += v[i];
        return v.length == 0 ? 0 : sum / (v.length / 2);
    }

    private float extent(int offset) {
        float[] v = worldVertices();
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (int i = offset; i < v.length; i += 2) {
            min = Math.min(min, v[i]);
            max = Math.max(max, v[i]);
        }
        return v.length == 0 ? 0 : max - min;
    }

    @Override
    public float getX() {
        return mean(0);
    }

    @Override
    public float getY() {
        return mean(1);
    }

    @Override
    public boolean isHidden() {
        return slot.getAttachment() != box;
    }

    @Override
    public void setSelected(boolean selected) {
    }

    @Override
    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    public float getScaledWidth() {
        return extent(0) * scale;
    }

    @Override
    public float getScaledHeight() {
        return extent(1) * scale;
    }

    @Override
    public String toString() {
        return box.getName();
    }
}
