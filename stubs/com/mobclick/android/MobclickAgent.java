/*
 * Stand-in for Umeng's analytics and feedback service (MobclickAgent): it logs each call and
 * sends nothing.
 */
package com.mobclick.android;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String event) {
		Log.i(TAG, "onEvent " + event);
	}

	public static void onError(Context context) {
		Log.i(TAG, "onError " + context.getClass().getSimpleName());
	}

	/**
	 * Starts no activity, unlike Umeng's SDK, which opens its feedback screen.
	 */
	public static void openFeedbackActivity(Context context) {
		Log.i(TAG, "openFeedbackActivity " + context.getClass().getSimpleName());
	}
}
