/*
 * Reads and changes screen brightness, either system-wide through Settings.System (the auto-mode
 * flag and the stored level) or for a single Activity window.
 */
package com.solralio.thermometer.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.view.WindowManager;

public class ScreenUtil {
	/**
	 * 判断屏幕是否自动亮度模式
	 */
	public static boolean isAutoBrightness(ContentResolver aContentResolver) {
		boolean automicBrightness = false;
		try {
			// A missing setting is logged and reported as not automatic.
			automicBrightness = Settings.System.getInt(aContentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return automicBrightness;
	}
	
	/**
	 * 启动亮度自动模式
	 */
	public static void startAutoBrightness(Context activity) {
		Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
	}

	/**
	 * 设置当前屏幕亮度值 0--255
	 */
	public static void setBrightness(Activity activity, int brightness) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Maps the 0 to 255 level onto the window's 0 to 1 scale; for example, 128 gives about
		// 0.502. Only this window changes, not the system setting.
		lp.screenBrightness = brightness * (1f / 255f);
		activity.getWindow().setAttributes(lp);
	}

	/**
	 * 停止自动亮度调节
	 */
	public static void stopAutoBrightness(Context activity) {
		Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}

	/**
	 * 获取当前亮度的程度
	 * 
	 */
	public static int getScreenBrightness(Context activity) {
		int nowBrightnessValue = 0;
		ContentResolver resolver = activity.getContentResolver();
		try {
			// Returns 0 if the value cannot be read.
			nowBrightnessValue = Settings.System.getInt(
					resolver, Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nowBrightnessValue;
	}

	/**
	 * 保存亮度设置
	 */
	public static void saveBrightness(ContentResolver resolver, int brightness) {
		Uri uri = Settings.System
				.getUriFor("screen_brightness");
		Settings.System.putInt(resolver, "screen_brightness",
				brightness);
		// Notifying the setting's URI lets observers of screen_brightness see the new value.
		resolver.notifyChange(uri, null);
	}

}
