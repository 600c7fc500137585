/*
 * Process-wide singleton that holds weak references to registered activities, so registering an
 * activity never by itself keeps it from being garbage collected.
 */
package com.net.sordy.activity;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity栈管理：打开的Activity登记在这里
 */
public class SysApplication {

	private static SysApplication instance;

	private final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

	private SysApplication() {
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	/**
	 * 添加Activity到栈中
	 */
	public void addActivity(Activity activity) {
		activities.add(new WeakReference<Activity>(activity));
	}
}
