/*
 * Shows the live reading from a Bluetooth thermometer and lets the user drag an alert line that
 * sets the warning temperature. onResume registers mGattUpdateReceiver and onPause unregisters it,
 * so the two must stay paired. The receiver records the connection state in
 * MainFragmentActivity.mConnectStatus and posts codes to mHandler, which switches between the
 * connect and connected layouts. On each data broadcast, displayData copies
 * MainFragmentActivity.mCurTemperature into the text view and redraws the chart from the static
 * mRecords list. initView picks pixel anchors from the screen height and converts the alert line's
 * position to degrees between 36 and 40, which it saves under "alert_point".
 */
package com.solralio.thermometer.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solralio.thermometer.BluetoothLeService;
import com.solralio.thermometer.MainFragmentActivity;
import com.solralio.thermometer.R;
import com.solralio.thermometer.db.AccountDaoImpl;
import com.solralio.thermometer.model.Account;
import com.solralio.thermometer.model.Record;
import com.solralio.thermometer.util.LogUtil;
import com.solralio.thermometer.util.MyUtils;
import com.solralio.thermometer.util.PromptManager;
import com.solralio.thermometer.view.XyView1;

import java.util.LinkedList;
import java.util.List;

public class NowShowTemperatureFragment extends BaseFragment implements
		View.OnClickListener {
	protected final static String TAG = "NowShowTemperatureFragment";
	private TextView tv_connect;
	private TextView tv_curTemperature;
	private TextView tv_curAccountName;
	private ImageView im_portrait;
	private LinearLayout ll_connect;
	private RelativeLayout rl_connected;
	/**
	 * Static, so every instance of this fragment and any other class reads and writes the same
	 * record list that drawRecord hands to the chart.
	 */
	public static LinkedList<Record> mRecords = new LinkedList<Record>();
	private XyView1 xy_chart;
	private TextView tv_line_show_temperature;
	private float curWarnTemperature;// 当前报警的温度
	public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
	public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";

	/**
	 * initView sets fourtyTop, thritySixTop and xyLingMarginTop from the screen height; 52 is only
	 * the value used before initView runs.
	 */
	private int fourtyTop;// 40度时线的位置top值
	private int thritySixTop;
	int xyLingMarginTop = 52;
	/**
	 * Static, so only the very first disconnected resume in the process keeps the layout's default
	 * connect text; every later one shows the disconnect text.
	 */
	private static boolean isFirstIn = true;
	private float mCurTemperature;// 当前温度
	/**
	 * Set true in onSaveInstanceState and false in onResume; while it is true, a lost-device
	 * broadcast does not raise the alert.
	 */
	private boolean isBackGroundRun;// 是否在后台运行
	/**
	 * GATT_CONNECTED is posted for both the connected and the connecting broadcasts, so both show
	 * the connecting text.
	 */
	private final int GATT_CONNECTED = 0x15;
	private final int GATT_GETDATA = 0x17;
	private final int GATT_DISCONNECTED = 0x16;
	/**
	 * Spans four degrees (40 tenths) between the two anchors: on a 1184 px screen, (364 - 55) / 40
	 * = 7.725 px per 0.1 degree.
	 */
	private float perUnitPix;// 每0.1度温度包含的像素
	/**
	 * Filled from P_EXTRA_DATA on each data broadcast; a value below 10 makes mHandler show the
	 * low-battery dialog.
	 */
	private float mCurPowerStatus = 100;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		LogUtil.e(TAG, "onSaveInstanceState");
		isBackGroundRun = true;
		super.onSaveInstanceState(outState);
	}

	/**
	 * postInvalidate only queues a redraw, so the chart repaints with whatever mRecords holds at
	 * that time.
	 */
	private void drawRecord() {
		xy_chart.setData(mRecords, 10);
		xy_chart.postInvalidate();
	}

	@Override
	public void onResume() {
		super.onResume();
		isBackGroundRun = false;
		mActivity = (MainFragmentActivity) getActivity();
		mActivity.dismissMenu();
		mActivity
				.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
		LogUtil.e(TAG, "isConnected:" + MainFragmentActivity.mConnectStatus);
		// Restores the layout from the stored state, because broadcasts sent while the receiver
		// was unregistered never reached this fragment.
		if (MainFragmentActivity.mConnectStatus == BluetoothLeService.STATE_CONNECTED) {
			ll_connect.setVisibility(View.INVISIBLE);
			rl_connected.setVisibility(View.VISIBLE);
		} else {
			ll_connect.setVisibility(View.VISIBLE);
			rl_connected.setVisibility(View.INVISIBLE);
			if (MainFragmentActivity.mConnectStatus == BluetoothLeService.STATE_DISCONNECTED) {
				if (!isFirstIn) {
					tv_connect.setText(R.string.disconnect);
				}
				isFirstIn = false;
			} else if (MainFragmentActivity.mConnectStatus == BluetoothLeService.STATE_CONNECTING) {
				tv_connect.setText(R.string.connecting);
			}
		}
		// KEY_SHOW_LOST stays set until the user confirms the dialog (see MyCallBack), so the lost
		// alert is raised again on each resume until then.
		if (sp.getBoolean("KEY_SHOW_LOST", false)) {
			deviceLostPlay();
		}
		if (xy_chart != null) {
			drawRecord();
		}
	}

	@Override
	public void onPause() {
		mActivity.unregisterReceiver(mGattUpdateReceiver);
		super.onPause();
	}

	Handler mHandler = new Handler() {
		// Per-handler flag, so the low-battery dialog appears at most once for each instance of
		// this fragment.
		private boolean isFirst = true;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GATT_CONNECTED:
				tv_connect.setText(getString(R.string.connecting));
				break;
			case GATT_DISCONNECTED:
				tv_connect.setText(getString(R.string.disconnect));
				ll_connect.setVisibility(View.VISIBLE);
				rl_connected.setVisibility(View.GONE);
				break;
			case GATT_GETDATA:
				// sendEmptyMessage only queues the message, so if this handler runs on the main
				// looper it reads the battery value that onReceive stores after sending.
				if (mCurPowerStatus < 10 && isFirst) {
					isFirst = false;
					PromptManager.showErrorDialog(mActivity,
							getString(R.string.didianliang));
				}
				ll_connect.setVisibility(View.GONE);
				rl_connected.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
	private Vibrator vibrator;

	private void displayData() {
		LogUtil.e(TAG, "MainFragmentActivity.mCurTemperature:"
				+ MainFragmentActivity.mCurTemperature);
		mCurTemperature = MainFragmentActivity.mCurTemperature;
		// This re-reads the alert point but does not move the alert line; only initView positions
		// the line.
		curWarnTemperature = sp.getFloat("alert_point", 38f);
		tv_curTemperature.setText(MyUtils.getDefaultTemperatureAndUnit(mActivity,
				mCurTemperature));
		drawRecord();
	}

	private void deviceLostPlay() {
		if (sp.getBoolean("vibrate_enable", true)) {
			vibrator = (Vibrator) mActivity
					.getSystemService(Context.VIBRATOR_SERVICE);
			// The pattern waits 0 ms, vibrates 2000 ms, pauses 1000 ms, then vibrates 3000 ms; a
			// repeat index of -1 plays it once.
			long[] pattern = { 0, 2000, 1000, 3000 };
			vibrator.vibrate(pattern, -1);
		}
		PromptManager.showErrorDialog(mActivity, mActivity
				.getString(R.string.daizi_lost), new MyCallBack());
	}

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			LogUtil.e(TAG, "收到广播：" + action);
			// ACTION_GATT_SERVICES_DISCOVERED and ACTION_WARN_GOTO_WARN are in the filter but
			// match no branch here, so they are only logged.
			if ("ACTION_GATT_CONNECTED".equals(action)) {
				MainFragmentActivity.mConnectStatus = BluetoothLeService.STATE_CONNECTED;
				mHandler.sendEmptyMessage(GATT_CONNECTED);
			} else if ("ACTION_GATT_CONNECTING".equals(action)) {
				MainFragmentActivity.mConnectStatus = BluetoothLeService.STATE_CONNECTING;
				mHandler.sendEmptyMessage(GATT_CONNECTED);
			} else if ("ACTION_GATT_DISCONNECTED".equals(action)) {
				MainFragmentActivity.mConnectStatus = BluetoothLeService.STATE_DISCONNECTED;
				mHandler.sendEmptyMessage(GATT_DISCONNECTED);
			} else if ("ACTION_DATA_AVAILABLE".equals(action)) {
				mHandler.sendEmptyMessage(GATT_GETDATA);
				mCurPowerStatus = intent.getIntExtra(
						"P_EXTRA_DATA", 100);
				displayData();
			} else if ("ACTION_WARN_GOTO_LOST".equals(action)) {
				// Skips the alert once the state has been saved, since showing a dialog at that
				// point is not possible.
				if (!isBackGroundRun) {
					deviceLostPlay();
				}
			}
		}
	};

	public static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_GATT_CONNECTED");
		intentFilter.addAction("ACTION_GATT_CONNECTING");
		intentFilter.addAction("ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("ACTION_DATA_AVAILABLE");

		intentFilter.addAction("ACTION_WARN_GOTO_WARN");
		intentFilter.addAction("ACTION_WARN_GOTO_LOST");
		return intentFilter;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.now_im_portrait:// 点击 头像
			mActivity.gotoAccountCenter(true);
			break;
		case R.id.now_im_history:
			// Seeds the edit screen with the live reading, so it starts from the measured
			// temperature.
			MainFragmentActivity.mEditTemperature = MainFragmentActivity.mCurTemperature;// 测量时候，当前的温度默认为测量温度
			mActivity.gotoEditMessage();
			break;
		case R.id.now_ll_connect:// 点击连接按钮
			// A true result from connect() shows the scanning text, and a false result shows the
			// connecting text.
			if (stratConnect()) {
				tv_connect.setText(getString(R.string.scanning));
			} else {
				tv_connect.setText(getString(R.string.connecting));
			}
			break;
		}
	}

	/** 开始连接设备 */
	private boolean stratConnect() {
		return mActivity.connect();
	}

	/**
	 * Called from outside once a scan ends; a null device address means nothing was found, so it
	 * shows the message and plays the disconnect sound.
	 */
	public void stopScan() {
		if (mActivity.mDeviceAddress == null) {
			tv_connect.setText(getString(R.string.not_find_devices));
			mActivity.playVoice(R.raw.bt_break);
		}
	}

	private void checkIfAccountEmpty() {
		// If no current account is stored, the first stored account becomes current, or the
		// account center opens when there are none. If the stored name has no matching account,
		// the first one is adopted when one exists, and the account center opens in both cases.
		String curAccount = sp.getString("cur_account", "");
		AccountDaoImpl accountDaoImpl = new AccountDaoImpl(mActivity);
		List<Account> accounts = accountDaoImpl.getAllAccounts();
		if ("".equals(curAccount)) {//没有用户
			if (accounts.size() > 0) {// 数据库中是否存在用户
				SharedPreferences.Editor edit = sp.edit();
				edit.putString("cur_account", accounts.get(0).getName());
				edit.commit();
			} else {
				mActivity.gotoAccountCenter(false);// 若数据库没有用户数据则跳转到登入界面
			}
		}else{//当前默认不为空
			Account findAccount = accountDaoImpl.findAccount(curAccount);
			if(findAccount==null){
				if (accounts.size() > 0) {
					SharedPreferences.Editor edit = sp.edit();
					edit.putString("cur_account", accounts.get(0).getName());
					edit.commit();
				}
				mActivity.gotoAccountCenter(false);// 若不存在默认的则跳转到登入界面
			}
		}
	}

	/** 重写父类方法，初始化视图 */
	@Override
	public View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.now_show_temperature, null);
		// With no default user, it opens the account center and marks the activity as on its first
		// run.
		if(MyUtils.getdefaultUser(mActivity)==null){
			mActivity.gotoAccountCenter(false);
			mActivity.isFirstIn = true;
		}
		WindowManager wm = (WindowManager) mActivity
				.getSystemService(Context.WINDOW_SERVICE);
		int winHeight = wm.getDefaultDisplay().getHeight();
		// Only heights of exactly 1184 and 1920 get their own anchors; every other height uses the
		// third set.
		if (winHeight == 1184) {
			fourtyTop = 55;// 40度时，指示线的位置
			thritySixTop = 364;
			xyLingMarginTop = 52;
		} else if (winHeight == 1920) {
			fourtyTop = 93;// 40度时，指示线的位置
			thritySixTop = 643;
			xyLingMarginTop = 90;
		} else {
			fourtyTop = 68;// 40度时，指示线的位置
			thritySixTop = 428;
			xyLingMarginTop = 65;
		}
		perUnitPix = ((float) (thritySixTop - fourtyTop) / 40f);
		ll_connect = (LinearLayout) view.findViewById(R.id.now_ll_connect);// 点击连接按钮父布局
		rl_connected = (RelativeLayout) view
				.findViewById(R.id.now_rl_connected);// 已连接父布局
		tv_curTemperature = (TextView) view
				.findViewById(R.id.now_tv_current_temperature);
		tv_curTemperature.setText(MyUtils.getDefaultTemperatureAndUnit(mActivity,
				MainFragmentActivity.mCurTemperature));

		tv_connect = (TextView) view.findViewById(R.id.now_tv_connect);
		tv_curAccountName = (TextView) view.findViewById(R.id.now_tv_username);
		im_portrait = (ImageView) view.findViewById(R.id.now_im_portrait);
		im_portrait.setOnClickListener(this);
		view.findViewById(R.id.now_im_history).setOnClickListener(this);
		ll_connect.setOnClickListener(this);
		xy_chart = (XyView1) view.findViewById(R.id.now_view_xy);
		xy_chart.setNeedTouch(true);
		if (mRecords != null && mRecords.size() > 0) {
			xy_chart.setData(mRecords, 10);
		}

		tv_line_show_temperature = (TextView) view
				.findViewById(R.id.now_tv_show_temperature);
		final View ll_line = view.findViewById(R.id.now_ll_line);
		curWarnTemperature = sp.getFloat("alert_point", 38f);
		// Clamps the saved value to the 36–40 range the line can show, so the margin below never
		// places it outside the chart.
		if (curWarnTemperature > 40) {
			curWarnTemperature = 40f;
		} else if (curWarnTemperature < 36) {
			curWarnTemperature = 36f;
		}
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_line
				.getLayoutParams();
		// For example, 38 degrees on a 1184 px screen gives (40 - 38) × 7.725 × 10 + 52 = 206.5,
		// which is truncated to 206.
		params.topMargin = (int) ((40 - curWarnTemperature) * perUnitPix * 10f + xyLingMarginTop);
		tv_line_show_temperature.setText(MyUtils.getDefaultTemperature(mActivity,
				curWarnTemperature) + "");
		ll_line.setOnTouchListener(new View.OnTouchListener() {
			private float y;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					y = event.getY();
					LogUtil.e(TAG, v.getTop() + "=====");
					break;
				case MotionEvent.ACTION_UP:
					// On release, a line dragged above the top margin or below the 36-degree
					// anchor snaps back to that edge before the value is read.
					if (v.getTop() < xyLingMarginTop) {
						v.layout(v.getLeft(), xyLingMarginTop, v.getRight(),
								xyLingMarginTop + v.getHeight() + 7);
					} else if (v.getTop() > thritySixTop) {
						v.layout(v.getLeft(), thritySixTop, v.getRight(),
								thritySixTop + v.getHeight() + 7);
					}
					// Converts the line's top back to degrees: dividing by perUnitPix gives
					// tenths, which getOneWeiFloat turns into degrees below 40.
					curWarnTemperature = 40 - MyUtils
							.getOneWeiFloat((((float) v.getTop() - (float) xyLingMarginTop) / perUnitPix));
					tv_line_show_temperature.setText(MyUtils.getDefaultTemperature(
							mActivity, curWarnTemperature)
							+ "");
					y = event.getY();
					LogUtil.e(TAG, v.getTop() + ":top++++bottom:" + v.getBottom());
					// Only the release step saves the value, and only when it is 36 or more; drags
					// show the value but never store it.
					if (curWarnTemperature >= 36) {// 保证不低于36度
						SharedPreferences.Editor edit = sp.edit();
						edit.putFloat("alert_point", curWarnTemperature);
						edit.commit();
					}
					break;

				case MotionEvent.ACTION_MOVE:
					int offsetY = (int) (event.getY() - y);
					int top = v.getTop();
					// A jump of more than 30 px in one event is ignored. Outside the band between
					// fourtyTop and thritySixTop - 10, movement is cut to a tenth: a 25 px step
					// becomes 2 px.
					if (Math.abs(offsetY) > 30) {
						offsetY = 0;
					}
					if (top > fourtyTop && top < thritySixTop - 10) {
					} else {
						offsetY /= 10;
					}
					v.layout(v.getLeft(), v.getTop() + offsetY, v.getRight(),
							v.getBottom() + offsetY);
					top += offsetY;
					// Recomputes from the new top. For example, top 206 on a 1184 px screen gives
					// (206 - 52) / 7.725 ≈ 19.9 tenths, or about 2 degrees, so the line reads
					// about 38.
					curWarnTemperature = 40 - MyUtils
							.getOneWeiFloat((((float) top - (float) xyLingMarginTop) / perUnitPix));
					tv_line_show_temperature.setText(MyUtils.getDefaultTemperature(
							mActivity, curWarnTemperature)
							+ "");
					y = event.getY();
					LogUtil.e(TAG, v.getTop() + ":top-------bottom:" + v.getBottom());
					break;

				default:
					break;
				}
				// Returning true for every event keeps the gesture on the line, so MOVE and UP
				// events keep arriving after DOWN.
				return true;
			}
		});

		// Runs before the name and portrait are filled in, so they show the account it may switch to.
		checkIfAccountEmpty();
		// Read again here because checkIfAccountEmpty may have replaced the stored name.
		String curAccount = sp.getString("cur_account", "");
		if (!"".equals(curAccount)) {// 默认用户不为空
			Account account = new AccountDaoImpl(getActivity())
					.findAccount(curAccount);
			if (account != null) {
				tv_curAccountName.setText(account.getName());
				if(account.getPath()!=null){
					im_portrait.setImageBitmap(MyUtils.getPortraitBitmap(account.getPath()));
				}
			}
		}

		return view;
	}
	/**
	 * A non-static inner class, so that onCallBack can reach this fragment's mActivity and sp when
	 * the lost-device dialog is confirmed.
	 */
	public class MyCallBack {/** 确认后的回调：停止报警音乐并清除丢失提示标志 */
		public void onCallBack() {
			mActivity.sendBroadcast(new Intent(
					BluetoothLeService.ACTION_STOP_MEDIAPLAYER));
			SharedPreferences.Editor edit = sp.edit();
			edit.putBoolean("KEY_SHOW_LOST", false);
			edit.commit();
		}
	}

	@Override
	public void doOperation() {

	}

}
