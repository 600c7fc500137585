package com.net.sordy;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowServiceManager;

import android.os.Binder;
import android.os.Looper;

import com.android.internal.telephony.ITelephony;

/** Test helpers: the backend stand-in and waiting for the app's background HTTP. */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	/** Starts the backend stand-in once; it points the JVM's http and https proxies at itself. Forgets plain-http fields. */
	public static void startBackend() {
		backend.Backend.start();
		backend.Backend.takePlainFields();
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

	/** The number that the phone service was last asked to dial. */
	public static String dialed;

	/** Gives the device a phone service (Robolectric has none), which keeps the number dialled in dialed. */
	public static void phoneService() {
		dialed = null;
		ShadowServiceManager.addBinderService("phone", ITelephony.class, (ITelephony) Proxy.newProxyInstance(
				ITelephony.class.getClassLoader(), new Class<?>[] { ITelephony.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("dial")) {
							dialed = (String) args[0];
						}
						return method.getName().equals("asBinder") ? new Binder() : null;
					}
				}));
	}
}
