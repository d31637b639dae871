/*
 * Builds the settings screen: the Bluetooth state and a connect toggle, a screen-brightness
 * slider, a seven-stop alert-time slider, a read-only battery bar, and links to the alert method,
 * temperature unit and custom alert point screens. initView registers mGattUpdateReceiver and
 * onDestroy unregisters it. While registered, the receiver updates the shared
 * MainFragmentActivity.mConnectStatus and posts codes to mHandler, which changes the views. The
 * alert-time stop index is kept in the thermometer_sp preferences, and its minute value is
 * mirrored into mActivity.mAlterTime.
 */
package com.solralio.thermometer.fragment;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solralio.thermometer.BluetoothLeService;
import com.solralio.thermometer.MainFragmentActivity;
import com.solralio.thermometer.R;
import com.solralio.thermometer.util.LogUtil;
import com.solralio.thermometer.util.MyUtils;
import com.solralio.thermometer.util.ScreenUtil;

/*******************************************************************************
 * <p!--描述--> (设置界面)
 *******************************************************************************/
public class SettingFragment extends BaseFragment implements View.OnClickListener {
	/** 打印用的tag */
	protected static final String TAG = "SettingFragment";
	/** 警报时间的key */
	public static final String ALERT_TIME = "alert_time";
	/** 警报点的key */
	public static final String ALERT_POINT = "alert_point";
	/** 温度单位的key */
	public static final String TEMPERATURE_UNIT = "temperature_unit";
	/** 显示电量控件 */
	private TextView tv_powerStatus;
	/**
	 * Icon and label that show the Bluetooth state; the icon is also the connect and disconnect
	 * button.
	 */
	private ImageView im_ble_connect;
	private TextView tv_ble_connect;
	/**
	 * Opened from thermometer_sp in initView; holds the alert-time stop index under ALERT_TIME.
	 */
	private SharedPreferences sp;
	private TextView tv_alert_time;
	private TextView tv_alert_point;
	/**
	 * Latest brightness slider progress. It is applied on every change and saved when the thumb is
	 * released.
	 */
	private int mBrightness;
	private SeekBar sb_liangdu;
	private SeekBar sb_alertTime;
	/**
	 * Display-only battery bar; its touch listener swallows all events.
	 */
	private SeekBar sb_powerStatus;
	/**
	 * Battery percentage from the last ACTION_DATA_AVAILABLE broadcast, shown when mHandler
	 * handles GATT_NEW_DATA; it is 100 when the intent lacks P_EXTRA_DATA.
	 */
	private int mCurPowerStatus;
	// 进度对应的值
	int[] kedu = { 0, 18, 33, 50, 66, 83, 100 };
	/**
	 * Message codes the receiver posts to mHandler for connected, disconnected and new data.
	 */
	private static final int GATT_CONNECTED = 21;

	private static final int GATT_DISCONNECTED = 22;

	protected static final int GATT_NEW_DATA = 23;

	/*******************************************************************************
	 *    <!--方法描述-->    设置警报时间
	 *******************************************************************************/
	SeekBar.OnSeekBarChangeListener alertTimeListener = new SeekBar.OnSeekBarChangeListener() {
		int mProgress;

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Snaps the released thumb to the nearest of the seven stops in kedu, so index always
			// lands in 0..6; for example, progress 26 maps to index 2 (stop 33) and progress 25
			// maps to index 1 (stop 18).
			mProgress = seekBar.getProgress();
			int index = 0;
			LogUtil.e(TAG, mProgress + "");
			switch (mProgress / 10) {
			case 0:
				if (mProgress == 100) {
					index = 6;
				}
				break;
			case 1:
				index = 1;
				break;
			case 2:
				if (mProgress > 25) {
					index = 2;
				} else {
					index = 1;
				}
				break;
			case 3:
				index = 2;
				break;
			case 4:
				if (mProgress > 41) {
					index = 3;
				} else {
					index = 2;
				}
				break;
			case 5:
				if (mProgress > 58) {
					index = 4;
				} else {
					index = 3;
				}
				break;
			case 6:
				index = 4;
				break;
			case 7:
				if (mProgress > 74) {
					index = 5;
				} else {
					index = 4;
				}
				break;
			case 8:
				index = 5;
				break;
			case 9:
				if (mProgress > 91) {
					index = 6;
				} else {
					index = 5;
				}
				break;
			case 10:
				index = 6;
				break;
			}
			// The thumb is moved to the exact stop, and the label shows 10 + index * 5 minutes:
			// index 3 is stop 50 and 25 minutes, and index 6 is stop 100 and 40 minutes.
			seekBar.setProgress(kedu[index]);
			tv_alert_time.setText((10 + index * 5) + getString(R.string.minute));
			SharedPreferences.Editor edit = sp.edit();
			// The index is saved, not the minutes. initView reads it back as an index into kedu,
			// so it must stay in 0..6.
			edit.putInt(ALERT_TIME, index);
			edit.commit();
			// mAlterTime receives the same minute value the label shows.
			mActivity.mAlterTime = 10 + index * 5;
		}

		@Override
		public void onStartTrackingTouch(SeekBar arg0) {

		}

		@Override
		public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
		}
	};
	/**
	 * Runs for the GATT actions in NowShowTemperatureFragment's filter. Each branch updates the
	 * static mConnectStatus and posts a message, so view changes happen in mHandler.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			LogUtil.e(TAG, "收到广播：" + action);
			if ("ACTION_GATT_CONNECTED".equals(action)) {
				SettingFragment.this.mHandler.sendEmptyMessage(GATT_CONNECTED);
				MainFragmentActivity.mConnectStatus = BluetoothLeService.STATE_CONNECTED;
			} else if ("ACTION_GATT_DISCONNECTED".equals(action)) {
				SettingFragment.this.mHandler.sendEmptyMessage(GATT_DISCONNECTED);
				MainFragmentActivity.mConnectStatus = BluetoothLeService.STATE_DISCONNECTED;
			} else if ("ACTION_DATA_AVAILABLE".equals(action)) {
				MainFragmentActivity.mConnectStatus = BluetoothLeService.STATE_CONNECTED;
				SettingFragment.this.mHandler.sendEmptyMessage(GATT_NEW_DATA);
				mCurPowerStatus = intent.getIntExtra("P_EXTRA_DATA", 100);// 电量
			}
		}
	};

	/*******************************************************************************
	 *    <!--方法描述-->    亮度的监听器
	 *******************************************************************************/
	SeekBar.OnSeekBarChangeListener liangduLisetener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

			// Only the release persists the level, through ScreenUtil.saveBrightness; the drag
			// itself is applied step by step in onProgressChanged.
			ContentResolver contentResolver = getActivity().getContentResolver();
			ScreenUtil.saveBrightness(contentResolver, mBrightness);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			ContentResolver contentResolver = getActivity().getContentResolver();
			// Automatic brightness is switched off first, if it is on, before any manual value is
			// applied.
			boolean isAuto = ScreenUtil.isAutoBrightness(contentResolver);
			// 如果是自动调节亮度
			if (isAuto) {
				ScreenUtil.stopAutoBrightness(getActivity());
			}
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Also runs when initView sets the current screen brightness as progress, if that
			// differs from the bar's value. This seeds mBrightness without a drag.
			mBrightness = progress;
			ScreenUtil.setBrightness(getActivity(), mBrightness);
		}
	};
	/**
	 * Applies the codes the receiver posts to the views; a connection also plays the bt_connect
	 * sound.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GATT_CONNECTED:
				setConnected();
				mActivity.playVoice(R.raw.bt_connect);
				break;
			case GATT_DISCONNECTED:
				setDisConnected();
				break;
			case GATT_NEW_DATA:
				refressPowerStatus(mCurPowerStatus);
				break;
			}
		}
	};

	/**
	 * Writes the same percentage to the label and the read-only bar; for example, 75 shows 75% and
	 * a bar at 75.
	 */
	private void refressPowerStatus(int newdianliang) {
		tv_powerStatus.setText(newdianliang + "%");
		sb_powerStatus.setProgress(newdianliang);
	}

	/*******************************************************************************
	 *    <!--方法描述-->    控件点击监听的回调方法
	 *******************************************************************************/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_ll_alert_method: // 进入警报模式界面
			gotoAlertMehtod();
			break;
		case R.id.setting_ll_temperature_unit: // 进入温度单位
			gotoTemperatureUnit();
			break;
		case R.id.setting_im_blt_connected: // 蓝牙图标，点击连接或断开
			// Only a connected state disconnects; a disconnected or connecting state both start a
			// new connect.
			if (MainFragmentActivity.mConnectStatus == BluetoothLeService.STATE_CONNECTED) {
				// 要断开连接
				Intent disIntetn = new Intent("ACTION_GATT_DISCONNECTED");
				// The disconnect broadcast is also sent to this fragment's own receiver, which
				// posts a second GATT_DISCONNECTED and sets the status to disconnected again.
				mActivity.sendBroadcast(disIntetn);
				// The status and views are set right away rather than waiting for a broadcast.
				mActivity.disConnect();
				MainFragmentActivity.mConnectStatus = BluetoothLeService.STATE_DISCONNECTED;
				setDisConnected();
			} else {
				// 要连接
				mActivity.connect();
				// The connecting label stays until an ACTION_GATT_CONNECTED broadcast makes
				// mHandler show connected.
				MainFragmentActivity.mConnectStatus = BluetoothLeService.STATE_CONNECTING;
				im_ble_connect.setImageResource(R.drawable.on);
				tv_ble_connect.setText(R.string.connecting);
			}
			break;
		case R.id.setting_ll_costomize_alert: // 进入自定义警报点
			gotoCostomize_alert();
			break;
		}
	}

	/*******************************************************************************
	 *    <!--方法描述-->    将蓝牙显示状态设置为已连接
	 *******************************************************************************/
	private void setConnected() {
		im_ble_connect.setImageResource(R.drawable.on);
		tv_ble_connect.setText(R.string.connected);
	}

	/*******************************************************************************
	 *    <!--方法描述-->    将蓝牙显示状态设置为断开
	 *******************************************************************************/
	private void setDisConnected() {
		tv_ble_connect.setText(R.string.disconnect);
		im_ble_connect.setImageResource(R.drawable.off);
	}

	private void gotoAlertMehtod() {
		mActivity.replayMainFragment(AlertMethodFragment.class, true);
	}

	private void gotoTemperatureUnit() {
		mActivity.replayMainFragment(TemperatureUnitFragment.class, true);

	}

	private void gotoCostomize_alert() {
		mActivity.replayMainFragment(CostomizeAlertFragment.class, true);

	}

	@Override
	public void onDestroy() {
		// Pairs with the registerReceiver call in initView.
		mActivity.unregisterReceiver(mGattUpdateReceiver);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// Refreshed on each resume, so a change made on the custom alert point screen shows on
		// return.
		tv_alert_point.setText(MyUtils.getAlertPointDegreeString(mActivity));
		mActivity.dismissMenu();
		mActivity.showBottom();
		super.onResume();
	}

	@Override
	public View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.setting, null);
		// With no default user, the account center is opened, yet the view is still built and
		// returned.
		if (MyUtils.getdefaultUser(mActivity) == null) {
			mActivity.gotoAccountCenter(false);
			mActivity.isFirstIn = true;
		}
		// Registered here and released in onDestroy, so broadcasts update this screen while it
		// exists.
		mActivity.registerReceiver(mGattUpdateReceiver, NowShowTemperatureFragment.makeGattUpdateIntentFilter());
		sp = mActivity.getSharedPreferences("thermometer_sp", Context.MODE_PRIVATE);
		// 设置自定义警报点的监听
		view.findViewById(R.id.setting_ll_costomize_alert).setOnClickListener(this);
		// 设置警报方式的监听
		view.findViewById(R.id.setting_ll_alert_method).setOnClickListener(this);
		// 设置温度单位的监听
		view.findViewById(R.id.setting_ll_temperature_unit).setOnClickListener(this);
		im_ble_connect = (ImageView) view.findViewById(R.id.setting_im_blt_connected);
		tv_ble_connect = (TextView) view.findViewById(R.id.setting_tv_blt_connected);
		// 蓝牙图标的监听事件
		im_ble_connect.setOnClickListener(this);
		// Restores the label and icon from the shared status. A value that matches none of the
		// three states leaves the layout's defaults.
		if (MainFragmentActivity.mConnectStatus == BluetoothLeService.STATE_CONNECTED) {
			setConnected();
		} else if (MainFragmentActivity.mConnectStatus == BluetoothLeService.STATE_DISCONNECTED) {
			setDisConnected();
		} else if (MainFragmentActivity.mConnectStatus == BluetoothLeService.STATE_CONNECTING) {
			tv_ble_connect.setText(R.string.connecting);
			im_ble_connect.setImageResource(R.drawable.off);
		}
		sb_liangdu = (SeekBar) view.findViewById(R.id.setting_sb_liangdu);
		sb_alertTime = (SeekBar) view.findViewById(R.id.setting_sb_alert_time);
		sb_powerStatus = (SeekBar) view.findViewById(R.id.setting_sb_dianliang);
		// 电量条只用于显示，屏蔽触摸
		sb_powerStatus.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch, so the user cannot drag the battery bar.
				return true;
			}
		});
		// The listener is attached before setProgress, so the initial value passes through
		// onProgressChanged.
		sb_liangdu.setOnSeekBarChangeListener(liangduLisetener);
		int screenBrightness = ScreenUtil.getScreenBrightness(getActivity());
		sb_liangdu.setProgress(screenBrightness);
		tv_alert_time = (TextView) view.findViewById(R.id.setting_tv_alert_time);
		tv_powerStatus = (TextView) view.findViewById(R.id.setting_tv_dianliang);
		tv_alert_point = (TextView) view.findViewById(R.id.setting_tv_alert_point);

		sb_alertTime.setOnSeekBarChangeListener(alertTimeListener);
		// Defaults to index 3, which is stop 50 and 25 minutes, when nothing was saved.
		int alert_time_index = sp.getInt(ALERT_TIME, 3);
		sb_alertTime.setProgress(kedu[alert_time_index]);
		tv_alert_time.setText((10 + alert_time_index * 5) + getString(R.string.minute));
		// Shows the activity's last known battery level until the next data broadcast.
		refressPowerStatus(MainFragmentActivity.mCurDianliang);
		return view;
	}

	@Override
	public void doOperation() {

	}

	public void stopScan() {
		// Acts only when no device address is set: it shows disconnected and plays the bt_break
		// sound.
		if (mActivity.mDeviceAddress == null) {
			LogUtil.e(TAG, "stopScan");
			setDisConnected();
			mActivity.playVoice(R.raw.bt_break);
		}
	}
}
