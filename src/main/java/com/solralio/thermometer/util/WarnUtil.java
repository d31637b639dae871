/*
 * Decides which temperature alarm, if any, to raise for a reading, and throttles repeats per alarm
 * type. Static counters record whether a type has already fired. The last time each type fired is
 * stored in SharedPreferences under its type name. init resets the counters and stamps every type
 * with the current time, and toWarn checks danger, then high, then lost, returning at the first
 * alarm that is due.
 */
package com.solralio.thermometer.util;

import android.content.SharedPreferences;

public class WarnUtil {
	/**
	 * 温度正常
	 */
	public static final int WARN_NO_THING = 0;
	/**
	 * 温度过低
	 */
	public static final int WARN_TO_LOW = 1;
	/**
	 * 探测器丢失
	 */
	public static final int WARN_DEVICE_LOST = 2;
	/**
	 * 高温报警
	 */
	public static final int WARN_TO_HIGH = 3;
	/**
	 * 危险报警
	 */
	public static final int WARN_TO_DANGEROUS = 4;
	/**
	 * 丢失时间长时，第一次警告
	 */
	public static final int FIRST_LOST_TIME = 600 * 600;
	/**
	 * 丢失时间长时，之后警告
	 */
	public static final int SECOND_LOST_TIME = 600 * 200;
	/**
	 * 探测器丢失，上次警告时间
	 */
	public static long lostTime = 0;
	/**
	 * 探测器丢失，警告次数,为0代表没有第一次警告，大于0代表已经报警1次
	 */
	public static int mLostWarnCount = 0;
	/**
	 * 高温报警次数,为0代表没有,大于0代表报警1次
	 */
	private static int mHighWarnCount = 0;

	/**
	 * 危险报警次数，为0代表没有，大于0代表报警1次
	 */
	private static int mDangerousWarnCount = 0;

	public static String WARN_TYPE_LOW = "LOW";
	public static String WARN_TYPE_LOST = "LOST";
	public static String WARN_TYPE_HIGH = "HIGH";
	public static String WARN_TYPE_DANGEROUS = "DANGEROUS";

	/**
	 * 初始化报警变量
	 */
	public static void init(SharedPreferences sp) {
		mLostWarnCount = 0;
		mHighWarnCount = 0;
		mDangerousWarnCount = 0;
		// Stamping every type with the current time delays the first lost warning by at least six
		// minutes after init. Danger and high still fire on their first reading because their
		// counts are zero.
		saveCurWarnTime(sp, WARN_TYPE_DANGEROUS, System.currentTimeMillis());
		saveCurWarnTime(sp, WARN_TYPE_LOST, System.currentTimeMillis());
		saveCurWarnTime(sp, WARN_TYPE_HIGH, System.currentTimeMillis());
		saveCurWarnTime(sp, WARN_TYPE_LOW, System.currentTimeMillis());
	}

	/**
	 * 报警， 返回报警类型，从{@link #WARN_DEVICE_LOST}、{@link #WARN_TO_DANGEROUS}、
	 * {@link #WARN_TO_HIGH}、{@link #WARN_NO_THING}中返回值
	 * 
	 * @param mCurTemperature
	 *            当前温度
	 * @param curWarnTemperature
	 *            预警温度
	 * @param mAlterTime
	 *            间隔时间
	 * @param sp
	 * @return 报警类型
	 */
	public static int toWarn(float mCurTemperature, float curWarnTemperature,
			float mAlterTime, SharedPreferences sp) {
		int result = WARN_NO_THING;
		LogUtil.e("TAG", "当前报警温度：" + curWarnTemperature + ":::::"
				+ "当前温度：" + mCurTemperature);
		long curTime = System.currentTimeMillis();
		// Danger is checked first and does not depend on the configured warning temperature.
		if (mCurTemperature >= 40) { // 危险报警
			long lastWarnTime = getLastWarnTime(sp, WARN_TYPE_DANGEROUS);
			// The first danger reading fires at once; later ones fire only after more than 60000
			// ms. A reading that is not yet due falls through to the checks below.
			if (mDangerousWarnCount == 0 || curTime - lastWarnTime > 1000 * 60) {
				mDangerousWarnCount++;
				saveCurWarnTime(sp, WARN_TYPE_DANGEROUS, curTime);
				result = WARN_TO_DANGEROUS;
				return result;
			}
		}

		if (mCurTemperature > curWarnTemperature && mCurTemperature < 40) {
			// 高温报警
			long lastWarnTime = getLastWarnTime(sp, WARN_TYPE_HIGH);
			// && binds tighter than ||, so this fires on the first high reading, or once more than
			// mAlterTime minutes have passed since the last high alarm; for example, 5 gives
			// 300000 ms.
			if (mHighWarnCount == 0 || curTime - lastWarnTime > mAlterTime
					* 1000 * 60
					&& mHighWarnCount > 0) {
				mHighWarnCount++;
				saveCurWarnTime(sp, WARN_TYPE_HIGH, curTime);
				result = WARN_TO_HIGH;
				return result;
			}
		} else {
			// Any reading outside the high band resets the count, so the next high reading fires
			// immediately.
			mHighWarnCount = 0;
		}

		if (mCurTemperature < 34) { // 失联预警
			long lastWarnTime = getLastWarnTime(sp, WARN_TYPE_LOST);
			LogUtil.e("TAG", "当前时间差（curTime - lastWarnTime）：" + (curTime - lastWarnTime));
			// FIRST_LOST_TIME is 600*600 = 360000 ms (six minutes) and SECOND_LOST_TIME is 120000
			// ms (two minutes). Before any lost warning, the first one needs six minutes since the
			// stored time; after that, warnings need two minutes between them.
			if (mLostWarnCount == 0 && curTime - lastWarnTime > FIRST_LOST_TIME
					|| mLostWarnCount > 0
					&& curTime - lastWarnTime > SECOND_LOST_TIME) {
				mLostWarnCount++;
				saveCurWarnTime(sp, WARN_TYPE_LOST, curTime);
				result = WARN_DEVICE_LOST;
				return result;
			}
		} else {
			// A reading of 34 or more sets the count to 1, so a later low reading uses the shorter
			// two-minute interval.
			mLostWarnCount = 1;
		}
		return result;
	}

	/**
	 * 保存当前警告时间
	 * 
	 * @param sp
	 * @param warnType
	 *            ：LOST LOW HIGH DANGEROUS
	 * @param curtime
	 */
	public static void saveCurWarnTime(SharedPreferences sp, String warnType,
			long curtime) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putLong(warnType, curtime);
		// commit writes synchronously, so the time is stored before toWarn returns.
		edit.commit();
	}

	/**
	 * 得到上次警告时间
	 * 
	 * @param sp
	 * @param warnType
	 *            :LOST LOW HIGH DANGEROUS
	 * @return
	 */
	public static long getLastWarnTime(SharedPreferences sp, String warnType) {
		// A missing key returns the current time, so the elapsed time is about zero and no
		// interval check is yet due.
		return sp.getLong(warnType, System.currentTimeMillis());
	}

}
