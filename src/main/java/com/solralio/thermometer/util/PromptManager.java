package com.solralio.thermometer.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.solralio.thermometer.R;
import com.solralio.thermometer.fragment.NowShowTemperatureFragment;

/**
 * 提示对话框
 */
public class PromptManager {
	/**
	 * 是否退出，确定后关闭界面
	 */
	public static void showExitDialog(final Activity activity) {
		new AlertDialog.Builder(activity).setIcon(R.drawable.icon_warn).setTitle(R.string.app_name)
				.setMessage(R.string.is_exit)
				.setPositiveButton(R.string.is_positive, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}).setNegativeButton(R.string.is_negative, null).show();
	}

	/**
	 * 错误提示
	 */
	public static void showErrorDialog(Context context, String msg) {
		new AlertDialog.Builder(context).setIcon(R.drawable.icon_warn).setTitle(R.string.app_name).setMessage(msg)
				.setPositiveButton(R.string.is_positive, null).show();
	}

	/**
	 * 错误提示，确定后回调
	 */
	public static void showErrorDialog(Context context, String msg,
			final NowShowTemperatureFragment.MyCallBack callBack) {
		new AlertDialog.Builder(context).setIcon(R.drawable.icon_warn).setTitle(R.string.app_name).setMessage(msg)
				.setPositiveButton(R.string.is_positive, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callBack.onCallBack();
					}
				}).show();
	}
}
