package com.taltavik.platform;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.taltavik.ads.AdController;
import com.taltavik.stuntextreme.GameController;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Static entry points from game code to GameApp and libGDX services, plus background error
 * reporting and blocking HTTP helpers.
 */
public class PlatformService {
	/**
	 * Semaphore for Web Connection
	 */
	private static volatile boolean connecting = false;

	/**
	 * To check if Android.
	 *
	 * @return True in Android.
	 */
	public static boolean isAndroid() {
		return Gdx.app.getType() == Application.ApplicationType.Android;
	}


	public static void showToast(int length, String msg) {
		GameApp.instance.showMessage(length, msg);
	}

	public static void quit() {
		// When an "end" video ad is ready it is shown instead of quitting here.
		GameApp.instance.exiting = true;
		if (AdController.isAdReady("end")) {
			AdController.showVideoAd("end");
		} else {
			GameApp.instance.exitApp();
		}
	}
	public static String getDeviceId() {
		return GameApp.instance.platform.getDeviceId();
	}

	public static void logMemoryStats(){
		Runtime runtime = Runtime.getRuntime();

		// Integer division truncates, e.g. 1,572,864 bytes logs as 1.
		final int MB = 1024 * 1024;
		Logger.log("***** Heap utilization statistics [MB] *****",(short) 1);

		//Print total memory
		Logger.log("Total Memory: " + runtime.totalMemory() / MB,(short) 1);

		//Print free memory
		Logger.log("Free Memory: " + runtime.freeMemory() / MB,(short) 1);

		//Print used memory
		Logger.log("Used Memory: " + (runtime.totalMemory() - runtime.freeMemory()) / MB,(short) 1);

		//Print Maximum available memory
		Logger.log("Max Memory: " + runtime.maxMemory() / MB,(short) 1);		
	}

	/**
	 * Filled by reportError and drained by the sender thread; reportError stops adding once it
	 * holds more than 10 entries, so it holds at most 11.
	 */
	public static SimpleList errorLog = new SimpleList();

	static {
		// Starts when the class loads: every 800 ms, all queued errors go out in one POST and the
		// sent ones are removed from the list.
		try {
			// spawn the thread which will be sending these exceptions
			new Thread() {
				public void run() {
					while (true) {
						try {
							if (errorLog.size() > 0) {
								String send = "name=" + GameApp.instance.getVersion() + "&platform=android&version=" + GameApp.instance.getLocale() + "&device=" + getDeviceId() + "&";
								// Counts only entries that have a cause, so the title0..titleN
								// keys stay contiguous and reportCount matches them.
								int c = 0;
								int n = errorLog.size();
								for (int i = 0; i < n; i++) {
									ExceptionKey key = (ExceptionKey) errorLog.get(i);
									if (key != null && key.cause != null) {
										send += "title" + c + "=" + formValue(key.name) + "&exception" + c + "=" + formValue(key.cause) + "&stacktrace" + c + "=" + formValue(Arrays.toString(key.cause.getStackTrace())) + "&innerexception" + c + "=" + formValue(key.cause.getLocalizedMessage()) + "&data" + c + "=&";
										++c;
									}
								}

								// A null callback makes this call block the reporter thread until
								// the request finishes; errors queued meanwhile stay for the next round.
								sendServerRequest("http://reports.example/misc/reporterror.php", send + "reportCount=" + c, null);
								for (int i = 0; i < n; i++) {
									errorLog.removeAt(0);
								}
							}
						} catch (Exception ex) {
							Logger.logException("ReportError Thread", ex);
							if (ex != null) {
								sendServerRequest("http://reports.example/misc/reporterror.php", "name=" + GameApp.instance.getVersion() + "&platform=android&version=" + GameApp.instance.getLocale() + "&device=" + getDeviceId() + "&title=ErrorReporting&exception=" + formValue(ex) + "&stacktrace=" + formValue(Arrays.toString(ex.getStackTrace())) + "&innerexception=" + formValue(ex.getLocalizedMessage()) + "&data=", null);
							}
						}

						// Also reached after a failure, so retries come no faster than every 800
						// ms.
						sleepThread(800);
					}
				}
			}.start();
		} catch (Exception ex) {
			Logger.logException("ReportErrorStart", ex);
		}
	}

	/**
	 * Ignores an error that sameAs one already queued, and drops new ones once the queue is full.
	 */
	public static void reportError(String process, Throwable ex) {
		ExceptionKey key = new ExceptionKey(process, ex);

		try {
			for (int i = 0; i < errorLog.size(); i++) {
				if (key.sameAs((ExceptionKey) errorLog.get(i))) {
					return;
				}
			}
		} catch (Exception ea) {
			// suppress
			Logger.logException("PlatformService->reportError", ea);
		}

		if (errorLog.size() > 10) {
			// too many reported errors.
			// just leave so we don't take up too much memory.
			return;
		}

		// add this exception
		errorLog.add(key);
	}

	public static boolean isAccelerometerAvailable() {
		return GameApp.instance.isAccelerometerAvailable();
	}

	public static void pause() {
	}

	public static void resume() {
	}

	public static float[] getAccelerometer() {
		return GameApp.instance.getAccelerometer();
	}

	public static void checkRateApp() {
		GameApp.instance.checkRateApp();
	}

	public static void showOkDialog(String title, String message) {
		GameApp.instance.showOkDialog(title, message);
	}

	public static void showDialog(int dialogId, String title, String message, String[] buttons) {
		GameApp.instance.showDialog(dialogId, title, message,buttons);
	}

	public static void openURL(String url) {
		try {
			Gdx.net.openURI(url);
		} catch (Exception ex) {
			Logger.logException("platformService->openURL", ex);
			reportError("platformService->openURL", ex);
		}
	}

	/**
	 * A form-body value: reserved characters such as & and = are encoded, and null is sent as "null".
	 */
	private static String formValue(Object value) {
		return URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8);
	}

	/**
	 * Holds result of string requests.
	 */
	private static volatile String responseText;

	/**
	 * Used in asynchronous server requests.
	 */
	private static volatile boolean requestDone;
	private static volatile boolean requestPending;

	/**
	 * Get string from the given server.
	 * 
	 * @param url
	 *            The url of server.
	 * @param callback
	 *            The callback interface to be used if operation is asynchronous.
	 * @return If the call is synchronous the response is returned as a string otherwise retreive the response by polling and do some operation inside the stringcallback interface
	 */
	private static String getStringFromServer(String url, final StringCallback callback) {
		try {
			requestDone = false;
			responseText = null;
			Net.HttpRequest httpGet = new Net.HttpRequest("GET");
			httpGet.setUrl(url);
			Gdx.net.sendHttpRequest(httpGet, new Net.HttpResponseListener() {

				@Override
				public void handleHttpResponse(Net.HttpResponse httpResponse) {
					int code = -1;
				
					
					try {
						code = httpResponse.getStatus().getStatusCode();
						if (code == 200) {
							responseText = httpResponse.getResultAsString();
							requestDone = true;

							if (callback != null) {
								callback.onResult(responseText);
							}
						} else {
							// finish the request so a synchronous caller does not wait forever
							responseText = null;
							// Every outcome sets requestDone, otherwise a synchronous caller would
							// poll forever.
							requestDone = true;

							if (callback != null) {
								callback.onResult(responseText);
							}
						}
					} catch (Exception ex) {
						Logger.logException("PlatformService->GetStringFromServerIN:" + code, ex);
						reportError("PlatformService->GetStringFromServerIN:" + code, ex);
						responseText = null;
						requestDone = true;

						if (callback != null) {
							callback.onResult(responseText);
						}
					}
				}

				@Override
				public void failed(Throwable t) {
					// responseText is still the null set before sending, so callers get null.
					requestDone = true;

					if (callback != null) {
						callback.onResult(responseText);
					}
				}

				@Override
				public void cancelled() {
					failed(null);
				}
			});

			// do a synchronous wait.
			if (callback == null) {
				while (requestDone == false) {
					PlatformService.sleepThread(200);
				}
			}
		} catch (Exception ex) {
			Logger.logException("PlatformService->GetStringFromServer", ex);
			reportError("PlatformService->GetStringFromServer", ex);
			requestDone = true;
			requestPending = false;
		}

		Logger.log("Server response: " + responseText,(short)1);

		return responseText;
	}

	/**
	 * Sends a request to a server
	 * 
	 * @param address
	 *            The url of server
	 * @param text
	 *            The data to send to the server
	 * @param listener
	 *            The callback interface to be used if operation is asynchronous if call is synchronous null can be passed
	 * @return In synchronous call response is directly returned else polling is used to get the response and do desired operations inside the callback for asynchronous call
	 */

	public static String sendServerRequest(final String address, String text, final StringCallback listener) {
		// Requests run one at a time: wait, polling every 200 ms, until the previous one clears
		// connecting and, if asynchronous, has handed its response to its callback.
		synchronized (PlatformService.class) {
			while (connecting || requestPending) {
				PlatformService.sleepThread(200);
			}

			connecting = true;
			requestPending = listener != null;
		}
		final StringCallback callback = listener == null ? null : new StringCallback() {
			public void onResult(String result) {
				requestPending = false;
				listener.onResult(result);
			}
		};

		Logger.log("Connecting server: " + address,(short)1);

		// A null body means GET; otherwise the text is sent as the POST body.
		if (text == null) {
			Logger.log("doing get............");
			String response = getStringFromServer(address, callback);

			// For asynchronous calls requestPending keeps the next request waiting until the callback
			// has its response.
			connecting = false;

			Logger.log("Server response: " + response,(short)1);

			return response;
		} else {
			try {
				requestDone = false;
				responseText = null;
				Net.HttpRequest httpPost = new Net.HttpRequest("POST");
				httpPost.setUrl(address);
				httpPost.setContent(text);
				Gdx.net.sendHttpRequest(httpPost, new Net.HttpResponseListener() {

					@Override
					public void handleHttpResponse(Net.HttpResponse httpResponse) {
						int code = -1;

						try {
							code = httpResponse.getStatus().getStatusCode();
							if (code == 200) {
								responseText = httpResponse.getResultAsString();
								requestDone = true;

								if (callback != null) {
									callback.onResult(responseText);
								}
							} else {
								Logger.logException("PlatformService->Invalid Status code:" + code, new Exception());
								reportError("PlatformService->Invalid Status code:" + code, new Exception());
								responseText = null;
								requestDone = true;

								if (callback != null) {
									callback.onResult(responseText);
								}
							}
						} catch (Exception ex) {
							Logger.logException("PlatformService->GetStringFromServerPostIN:" + code, ex);
							reportError("PlatformService->GetStringFromServerPostIN:" + code, ex);
							responseText = null;
							requestDone = true;

							if (callback != null) {
								callback.onResult(responseText);
							}
						}
					}

					@Override
					public void failed(Throwable t) {
						Logger.log("failed");
						requestDone = true;

						if (callback != null) {
							callback.onResult(responseText);
						}
					}

					@Override
					public void cancelled() {
						failed(null);
					}
				});

				// do a synchronous wait.
				if (callback == null) {
					while (requestDone == false) {
						PlatformService.sleepThread(200);
					}
				}
			} catch (Exception ex) {
				Logger.logException("PlatformService->GetStringFromServerPost", ex);
				reportError("PlatformService->GetStringFromServerPost", ex);
				requestDone = true;
				requestPending = false;
			}

			// Same as the GET path: released once sending returns; requestPending waits for the callback.
			connecting = false;

			Logger.log("Server response: " + responseText,(short)1);

			return responseText;
		}
	}

	public static void sleepThread(int millis) {
		try {
			Thread.sleep(millis);
		} catch (Exception ex) {
			Logger.logException("platformservice->sleepthread", ex);
		}
	}

	/**
	 * upto must be positive or nextInt throws.
	 */
	public static int randomInt(int upto) {
		return GameApp.instance.random.nextInt(upto);
	}

	public static int randomRange(int min, int max) {
		// min is inclusive and max exclusive; max must exceed min. randomRange(3, 7) returns 3 to
		// 6.
		return min + GameApp.instance.random.nextInt(max - min);
	}

	public static long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	public static void sendFeedback() {
		GameApp.instance.sendFeedback();
	}

	public static boolean isSupported() {
		return true;
	}

	public static void initTracker() {
		GameApp.instance.touchHandler = new GestureTracker();
	}

	public static void disposeTracker() {
		if (GameApp.instance.touchHandler != null) {
			// Drops the large sample buffers even if something still holds the old tracker.
			GameApp.instance.touchHandler.samples = null;
			GameApp.instance.touchHandler.sampleTimes = null;
			GameApp.instance.touchHandler = null;
		}
	}

	public static boolean isEnabled() {
		return true;
	}

	public static void stopRenderLoop() {
		GameApp.instance.renderLoopRunning = false;
	}

	/**
	 * Seed 17 and multiplier 31 over one-character strings, whose hash is the char code: "a" gives
	 * 31*17+97 = 624. Negative results are negated, though Integer.MIN_VALUE stays negative.
	 */
	public static int stringHash(String str) {
		int hash = 17;

		for (int i = 0; i < str.length(); i++) {
			hash = 31 * hash + str.substring(i, i + 1).hashCode();
		}

		return hash < 0 ? -hash : hash;
	}

	public static String makeKey(String prefix) {
		// Key is the hash of the prefix followed by three random numbers below 100.
		return "" + stringHash(prefix + randomString(100));
	}

	public static String randomString(int upto) {
		String s = "";

		for (int i = 0; i < 3; ++i) {
			s += "" + randomInt(upto);
		}

		return s;
	}

	public static void sendStat(int id, String url) {
		PlatformService.openURL(url + "?id=STAT_ID_PLACEHOLDER&value=" + id + "&user=STAT_USER_PLACEHOLDER");
	}

	public static void startRenderLoop() {
		GameApp.instance.startRenderLoop();
	}
	
	public static void vibrate(int mills) {
		if (GameController.vibrateEnabled) Gdx.input.vibrate(mills);
	}
}
