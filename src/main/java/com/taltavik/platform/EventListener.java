/*
 * Callback taking a message code with float and string payloads.
 */
package com.taltavik.platform;

public interface EventListener {
    public void onMessage(final int message, final float value, final String stringValue);
}
