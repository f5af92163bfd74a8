package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.controllers.Controllers;
import com.taltavik.core.DialogManager;
import com.taltavik.riextensions.utilities.ParamMap;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;
import java.util.UUID;

/**
 * Starts the game on the desktop in an 800x480 window and is its PlatformBridge. Dialogs and
 * messages are shown by the game's own ConfirmDialog through DialogManager.
 */
public class DesktopLauncher implements PlatformBridge {

	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Game");
		config.setWindowedMode(800, 480);
		config.setForegroundFPS(60);
		try {
			new Lwjgl3Application(new GameApp(new DesktopLauncher()), config);
		} catch (Throwable t) {
			t.printStackTrace();
			System.exit(1);
		}
		// The error reporter of PlatformService runs on a thread that never ends.
		System.exit(0);
	}

	@Override
	public boolean isReady() {
		return true;
	}

	/**
	 * True when some network interface other than loopback is up and has an address.
	 */
	@Override
	public boolean isOnline() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				NetworkInterface ni = interfaces.nextElement();
				if (ni.isUp() && !ni.isLoopback() && ni.getInetAddresses().hasMoreElements()) {
					return true;
				}
			}
		} catch (Exception e) {
			Logger.logException("DesktopLauncher->isOnline", e);
		}
		return false;
	}

	/**
	 * The feedback action: opens a new mail in the desktop's mail program.
	 */
	@Override
	public void sendFeedback() {
		Gdx.net.openURI("mailto:");
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void setPayload(Object payload) {
	}

	@Override
	public String getVersion() {
		String version = DesktopLauncher.class.getPackage().getImplementationVersion();
		return version != null ? version : "1.0";
	}

	@Override
	public String getLocale() {
		return Locale.getDefault().toString();
	}

	/**
	 * A stable id made from the host and user names.
	 */
	@Override
	public String getDeviceId() {
		String host;
		try {
			host = InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			host = "";
		}
		return UUID.nameUUIDFromBytes((host + "/" + System.getProperty("user.name")).getBytes()).toString();
	}

	/**
	 * The chosen button (0 for the first) goes to GameApp.onDialogResult.
	 */
	@Override
	public void showDialog(int dialogId, String title, String message, String[] buttons) {
		final ParamMap params = new ParamMap();
		params.put("id", dialogId);
		params.put("title", title);
		params.put("message", message);
		params.put("buttons", buttons);
		params.put("replyToApp", true);
		show(params);
	}

	/**
	 * A message without buttons that closes itself, after 2 s or, for a long one (length 1),
	 * 3.5 s.
	 */
	@Override
	public void showMessage(int length, String msg) {
		final ParamMap params = new ParamMap();
		params.put("id", -1);
		params.put("message", msg);
		params.put("buttons", new String[0]);
		params.put("timeout", length == 1 ? 3.5f : 2.0f);
		show(params);
	}

	private void show(final ParamMap params) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				DialogManager.show(params);
			}
		});
	}

	@Override
	public boolean isTvDevice() {
		return false;
	}

	@Override
	public boolean hasKeyNavigation() {
		return true;
	}

	@Override
	public boolean isControllerConnected() {
		return Controllers.getControllers().size > 0;
	}
}
