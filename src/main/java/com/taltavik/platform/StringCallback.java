/*
 * Receives a server response body, or null when a request fails.
 */
package com.taltavik.platform;

public interface StringCallback {
    public void onResult(String text);
}
