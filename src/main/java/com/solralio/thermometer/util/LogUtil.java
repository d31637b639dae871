package com.solralio.thermometer.util;

import android.util.Log;

import com.solralio.thermometer.BuildConfig;

/**
 * 调试时打印日志
 */
public class LogUtil {
	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.e(tag, msg);
		}
	}
}
