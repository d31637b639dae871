/*
 * Alert screen for the current reading from MainFragmentActivity.mCurTemperature. initView picks
 * one of four bands by that value, and each band sets an icon, a message and one shared colour for
 * the three text views. initView also seeds mEditTemperature, clears KEY_GOTO_WARN and starts a
 * vibration when vibrate_enable is set. Either button, and also onDestroy, broadcasts
 * ACTION_STOP_MEDIAPLAYER so the alarm sound stops however the screen is left.
 */
package com.solralio.thermometer.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralio.thermometer.BluetoothLeService;
import com.solralio.thermometer.MainFragmentActivity;
import com.solralio.thermometer.R;
import com.solralio.thermometer.util.LogUtil;
import com.solralio.thermometer.util.MyUtils;

public class NowWarnFragment extends BaseFragment implements View.OnClickListener {
	private ImageView im_clock;
	private TextView tv_message;
	private TextView tv_cur_temperature;
	private TextView tv_cur_temperature_label;
	private Vibrator vibrator;

	@Override
	public View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.now_warn, null);
		tv_cur_temperature = (TextView) view
				.findViewById(R.id.now_tv_alert_cur_temperature);
		tv_cur_temperature_label = (TextView) view.findViewById(R.id.now_tv_alert_cur_temperature_label);
		tv_message = (TextView) view.findViewById(R.id.now_tv_alert_message);
		tv_cur_temperature.setText(MyUtils.getDefaultTemperatureAndUnit(mActivity,
				MainFragmentActivity.mCurTemperature));
		MainFragmentActivity.mEditTemperature = MainFragmentActivity.mCurTemperature;// 测量时候，当前的温度默认为测量温度
		im_clock = (ImageView) view.findViewById(R.id.now_im_alert);
		view.findViewById(R.id.now_tv_alert_dosth).setOnClickListener(this);
		view.findViewById(R.id.now_tv_alert_keep_monitoring).setOnClickListener(
				this);
		// The bands are below 37.2, below 38, below 40, and 40 or above; for example, 38.5 falls
		// into the third band.
		if (MainFragmentActivity.mCurTemperature < 37.2) {
			im_clock.setImageResource(R.drawable.alert_lan);
			tv_message.setText(getString(R.string.low_temperature_message));
			int color = Color.argb(255, 91, 148, 238);
			tv_cur_temperature.setTextColor(color);
			tv_message.setTextColor(color);
			tv_cur_temperature_label.setTextColor(color);
		} else if (MainFragmentActivity.mCurTemperature < 38) {
			im_clock.setImageResource(R.drawable.alert_huang);
			tv_message.setText(getString(R.string.huang_temperature_message));
			int color = Color.argb(255, 226, 196, 57);
			tv_cur_temperature.setTextColor(color);
			tv_message.setTextColor(color);
			tv_cur_temperature_label.setTextColor(color);
		} else if (MainFragmentActivity.mCurTemperature < 40) {
			im_clock.setImageResource(R.drawable.alert_cheng);
			tv_message.setText(getString(R.string.cheng_temperature_message));
			int color = Color.argb(255, 235, 117, 64);
			tv_cur_temperature.setTextColor(color);
			tv_message.setTextColor(color);
			tv_cur_temperature_label.setTextColor(color);
		} else {
			im_clock.setImageResource(R.drawable.alert_hong);
			tv_message.setText(getString(R.string.hong_temperature_message));
			int color = Color.argb(255, 239, 64, 104);
			tv_cur_temperature.setTextColor(color);
			tv_message.setTextColor(color);
			tv_cur_temperature_label.setTextColor(color);
		}
		 mActivity.setMenu("",false);
		LogUtil.e("TAG",
				"当前报警温度：" + MainFragmentActivity.mCurTemperature);
		// The flag is cleared as soon as the screen is built, before the user has answered it.
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("KEY_GOTO_WARN", false);
		edit.commit();

		if (sp.getBoolean("vibrate_enable", true)) {
			vibrator = (Vibrator) mActivity
					.getSystemService(Context.VIBRATOR_SERVICE);
			// Same pattern as the lost-device alert: 2000 ms on, 1000 ms off, 3000 ms on, played
			// once.
			long[] pattern = { 0, 2000, 1000, 3000 };
			vibrator.vibrate(pattern, -1);
		}

		return view;
	}

	@Override
	public void doOperation() {

	}

	/**
	 * Stops the alarm even when the screen is closed without tapping either button.
	 */
	@Override
	public void onDestroy() {
		// 发送广播，停止播放报警音乐
		mActivity
				.sendBroadcast(new Intent(BluetoothLeService.ACTION_STOP_MEDIAPLAYER));
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// 发送广播，停止播放报警音乐
		mActivity
				.sendBroadcast(new Intent(BluetoothLeService.ACTION_STOP_MEDIAPLAYER));
		// The vibrator is cleared after it is cancelled, so a second tap only sends the stop
		// broadcast again.
		if (vibrator != null && vibrator.hasVibrator()) {
			vibrator.cancel();
			vibrator = null;
		}
		switch (v.getId()) {
		case R.id.now_tv_alert_dosth:
			// The edit screen starts from mEditTemperature, which initView already set to the
			// alert reading.
			mActivity.replayMainFragment(EditMessageFragment.class, false);
			break;
		case R.id.now_tv_alert_keep_monitoring:// 继续监测
			mActivity.back();
			break;
		}
	}

}
