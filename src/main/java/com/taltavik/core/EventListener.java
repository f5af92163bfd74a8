package com.taltavik.core;

/**
 * A focus target of TargetManager: something the key and pad navigation can move to, select and
 * frame with the focus box. getX and getY give its centre.
 */
public interface EventListener {

    float getX();

    float getY();

    boolean isHidden();

    void setSelected(boolean selected);

    void setScale(float scale);

    float getScaledWidth();

    float getScaledHeight();
}
