package com.net.sordy;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.os.Looper;

/** Test helpers: the backend stand-in and waiting for the app's background HTTP. */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	/** Starts the backend stand-in once; it points the JVM's http and https proxies at itself. */
	public static void startBackend() {
		backend.Backend.start();
	}

	/** Runs the main looper until the condition holds, as the app's HTTP answers arrive there (10 s at most). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting for the app");
	}
}
