/*
 * Stand-in for the Tencent location SDK's TencentLocationManager, written from this app's calls;
 * not the real library. It stands for the device: a fix given to it with setFix(...) is delivered,
 * on the main looper, to every registered listener, and to any listener that registers later,
 * until clearFix().
 */
package com.tencent.map.geolocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class TencentLocationManager {

	public static final int COORDINATE_TYPE_GCJ02 = 1;

	private static TencentLocationManager sInstance;
	private static TencentLocation sFix;

	private final Context appContext;
	private final List<TencentLocationListener> listeners = new ArrayList<TencentLocationListener>();
	private int coordinateType;

	private TencentLocationManager(Context appContext) {
		this.appContext = appContext;
	}

	/** One manager per Application (a new Application, as in a new test, gets a fresh one). */
	public static synchronized TencentLocationManager getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (sInstance == null || sInstance.appContext != appContext) {
			sInstance = new TencentLocationManager(appContext);
		}
		return sInstance;
	}

	/** Device side: the position is now here; city and address are the names the fix carries. */
	public static void setFix(final double latitude, final double longitude, final String city,
			final String address) {
		TencentLocationManager manager;
		List<TencentLocationListener> registered;
		synchronized (TencentLocationManager.class) {
			sFix = new TencentLocation() {
				@Override
				public double getLatitude() {
					return latitude;
				}

				@Override
				public double getLongitude() {
					return longitude;
				}

				@Override
				public String getCity() {
					return city;
				}

				@Override
				public String getAddress() {
					return address;
				}
			};
			if (sInstance == null) {
				return;
			}
			manager = sInstance;
			registered = new ArrayList<TencentLocationListener>(manager.listeners);
		}
		for (TencentLocationListener listener : registered) {
			manager.deliver(listener);
		}
	}

	/** Device side: a fix without place names. */
	public static void setFix(double latitude, double longitude) {
		setFix(latitude, longitude, null, null);
	}

	/** Device side: no position any more; nothing is delivered until the next setFix. */
	public static synchronized void clearFix() {
		sFix = null;
	}

	public void setCoordinateType(int coordinateType) {
		this.coordinateType = coordinateType;
	}

	public int getCoordinateType() {
		return coordinateType;
	}

	/** Registers the listener; 0 means the request was accepted. */
	public int requestLocationUpdates(TencentLocationRequest request,
			TencentLocationListener listener) {
		boolean hasFix;
		synchronized (TencentLocationManager.class) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
			hasFix = sFix != null;
		}
		if (hasFix) {
			deliver(listener);
		}
		return 0;
	}

	public void removeUpdates(TencentLocationListener listener) {
		synchronized (TencentLocationManager.class) {
			listeners.remove(listener);
		}
	}

	private void deliver(final TencentLocationListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				TencentLocation fix;
				synchronized (TencentLocationManager.class) {
					if (!listeners.contains(listener) || sFix == null) {
						return;
					}
					fix = sFix;
				}
				listener.onLocationChanged(fix, TencentLocation.ERROR_OK, "ok");
			}
		});
	}
}
