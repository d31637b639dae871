/*
 * Static helpers for the thermometer app: converting and formatting temperatures by the unit saved
 * in the thermometer_sp preferences, building storage folder paths, decoding and cropping portrait
 * bitmaps, and reading the current account. The temperature helpers treat their input as Celsius.
 * They convert only when the saved unit differs from the Celsius string resource, and they round
 * results half-up to one decimal.
 */
package com.solralio.thermometer.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;

import com.solralio.thermometer.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;

public class MyUtils {

	/**
	 * 得到图片的圆角
	 * 
	 * @param bitmap
	 * @return
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap) {
		// The output is always 200x200, whatever the input size.
		Bitmap output = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		Rect src;
		// Picks the largest centered square of the source. For example, 400x300 gives left 50 and
		// src (50,0,350,300), which is then scaled into the 200x200 rect.
		if (bitmap.getWidth() > bitmap.getHeight()) {
			int left = (bitmap.getWidth() - bitmap.getHeight()) / 2;
			src = new Rect(left, 0, left + bitmap.getHeight(), bitmap.getHeight());
		} else {
			int top = (bitmap.getHeight() - bitmap.getWidth()) / 2;
			src = new Rect(0, top, bitmap.getWidth(), top + bitmap.getWidth());
		}
		final Rect rect = new Rect(0, 0, 200, 200);
		final RectF rectF = new RectF(rect);
		final float roundPx = 30;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// SRC_IN keeps bitmap pixels only where the rounded rectangle was drawn, so the corners
		// outside the 30px radius stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, rect, paint);

		return output;
	}

	public static String getPortraitDirectoryPath() {
		String path = null;
		// Returns null when external storage is not mounted; otherwise it creates the folder if
		// needed.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			path = Environment.getExternalStorageDirectory() + "/Thermometer/Portrait";
			File dirPath = new File(path);
			if (!dirPath.exists())
				dirPath.mkdirs();
		}
		return path;
	}
/**
 * 16 进制转换 10 进制
 * @param c
 * @return
 */
	public static int hexDigitToInt(char c) {
		int result = 0;
		try {
			// Decimal digits parse directly. Any other character throws and falls through to the
			// letter checks, where only uppercase A to F map to 10 to 15 and everything else
			// leaves 0.
			result = Integer.parseInt(c + "");
		} catch (Exception e) {
			if ('A' == c)
				result = 10;
			else if ('B' == c)
				result = 11;
			else if ('C' == c)
				result = 12;
			else if ('D' == c)
				result = 13;
			else if ('E' == c)
				result = 14;
			else if ('F' == c)
				result = 15;
		}
		return result;
	}
/**
 * 
 * @return    /Message 路径
 */
	public static String getMessageDirectoryPath() {
		String path = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			path = Environment.getExternalStorageDirectory() + "/Thermometer/Message";
			File dirPath = new File(path);
			if (!dirPath.exists())
				dirPath.mkdirs();
		}
		return path;
	}
/**
 * 
 * 获得默认的温度
 * @param context
 * @param temperature
 * @return
 */
	public static float getDefaultTemperature(Context context, float temperature) {
		// The input is Celsius, and any saved unit other than the Celsius string triggers
		// conversion; for example, 37 becomes 98.6.
		if (!getDefaultUnit(context).equals(context.getString(R.string.celsius_unit))) {
			temperature = (float) (32 + temperature * 1.8);
		}
		// A BigDecimal built from a float holds its exact binary value, so half-up rounding
		// applies to that value and not to its decimal text.
		return new BigDecimal(temperature).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	/**
	 * 获取带单位的温度
	 * 
	 * @param context
	 * @param temperature
	 * @return
	 */
	public static String getDefaultTemperatureAndUnit(Context context, float temperature) {
		float tem = getDefaultTemperature(context, temperature);
		// Float concatenation prints at least one decimal, so 37f gives "37.0" followed by the
		// unit string.
		return tem + getDefaultUnit(context);
	}

	/**
	 * 取得一位浮点数
	 * 
	 * @param temperature
	 * @return
	 */
	public static float getOneWeiFloat(float temperature) {
		// Divides by ten and then rounds; for example, 367.4 becomes 36.74 and then 36.7.
		return new BigDecimal(temperature / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	/**
	 * 获取头像的bitmap
	 * 
	 * @param path
	 * @return
	 */
	public static Bitmap getPortraitBitmap(String path) {
		Bitmap bit_map = null;
		if (path == null)
			bit_map = null;
		else {
			try {
				FileInputStream in = new FileInputStream(path);
				// A null path, or an IOException such as a missing file, returns null;
				// decodeStream also yields null for data it cannot decode.
				bit_map = BitmapFactory.decodeStream(in);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bit_map;
	}

	/**
	 * 警告带单位的温度
	 * 
	 * @param context
	 * @return
	 */
	public static String getAlertPointDegreeString(Context context) {
		SharedPreferences sp = context.getSharedPreferences("thermometer_sp", Context.MODE_PRIVATE);
		// The stored alert point is read as Celsius, defaulting to 37, and converted to the
		// display unit.
		float alert_point = sp.getFloat("alert_point", 37f);
		return getDefaultTemperatureAndUnit(context, alert_point);
	}

	/**
	 * 温度单位，摄氏度或华氏度
	 * 
	 * @param context
	 * @return 摄氏度或华氏度
	 */
	public static String getDefaultUnit(Context context) {
		SharedPreferences sp = context.getSharedPreferences("thermometer_sp", Context.MODE_PRIVATE);
		// Falls back to the Celsius string when no unit was saved.
		return sp.getString("temperature_unit", context.getString(R.string.celsius_unit));
	}

	/**
	 * 摄氏度转华氏度
	 * 
	 * @param a
	 * @return
	 */
	public static float cToF(float a) {
		// For example, 37 gives 98.6 after rounding.
		return new BigDecimal(32 + 1.8F * a).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	/**
	 * 华氏度转摄氏度
	 * 
	 * @param a
	 * @return
	 */
	public static float fToC(float a) {
		// For example, 98.6 gives 37.0 after rounding.
		return new BigDecimal((a - 32) / 1.8f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	/**
	 * 获得当前帐号的用户名，没有则返回null
	 * 
	 * @param mActivity
	 * @return
	 */
	public static String getdefaultUser(Context mActivity) {
		SharedPreferences sp = mActivity.getSharedPreferences("thermometer_sp", Context.MODE_PRIVATE);
		// Returns null when no account was saved.
		return sp.getString("cur_account", null);
	}
}
