package com.taltavik.platform;

/**
 * Platform-side hooks for lifecycle, device info, events and messages.
 */
public interface PlatformBridge {
	boolean isReady();

	boolean isOnline();

	void sendFeedback();

	void onStop();

	void onPause();

	void onResume();

	void setPayload(Object payload);

	String getVersion();

	String getLocale();

	String getDeviceId();

	void showDialog(int dialogId, String title, String message, String[] buttons);

	void showMessage(int length, String msg);

	/**
	 * True on a TV-like device driven by a remote.
	 */
	boolean isTvDevice();

	/**
	 * True when the device has keys or a pad to move the focus with.
	 */
	boolean hasKeyNavigation();

	boolean isControllerConnected();
}
