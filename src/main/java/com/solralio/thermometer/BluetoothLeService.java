/*
 * Runs as a bound Android service that keeps a Bluetooth LE link to one thermometer device,
 * decodes its notifications into temperature and battery values, and relays them to the UI as
 * broadcasts. Connection changes arrive through the GATT callback and pass through the
 * one-argument broadcastUpdate, which moves the shared connection state, plays sounds, saves that
 * state to shared preferences and schedules up to five delayed reconnect attempts. Data packets go
 * through the two-argument broadcastUpdate, which starts a background thread that saves the
 * current temperature once a minute and runs the alarm check in toWarn. Other components control
 * the service either through the LocalBinder or by sending the connect, disconnect and stop-sound
 * actions that the registered receiver handles.
 */
package com.solralio.thermometer;

import android.app.ActivityManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.solralio.thermometer.db.RecordDaoImpl;
import com.solralio.thermometer.fragment.NowShowTemperatureFragment;
import com.solralio.thermometer.model.Record;
import com.solralio.thermometer.util.LogUtil;
import com.solralio.thermometer.util.MyUtils;
import com.solralio.thermometer.util.WarnUtil;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 本类实现连接指定蓝牙设备，访问设备服务，收发数据。
 */
public class BluetoothLeService extends Service {
	private final static String TAG = BluetoothLeService.class.getSimpleName();

	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;

	public final static String ACTION_GATT_CONNECTED = "ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_DATA_AVAILABLE = "ACTION_DATA_AVAILABLE";
	public final static String ACTION_CONNECTE_DEVICE = "ACTION_CONNECTE_DEVICE";
	public final static String ACTION_DISCONNECTE_DEVICE = "ACTION_DISCONNECTE_DEVICE";
	public final static String ACTION_GATT_CONNECTING = "ACTION_GATT_CONNECTING";
	public final static String TEMPRETURE_EXTRA_DATA = "T_EXTRA_DATA";
	public final static String POWER_EXTRA_DATA = "P_EXTRA_DATA";
	public static final String WARN_GOTO_WARN = "ACTION_WARN_GOTO_WARN";
	public static final String WARN_SHOW_LOST = "ACTION_WARN_GOTO_LOST";
	public static final String KEY_CONNECT_STATUS = "KEY_CONNECT_STATUS";
	public static final String KEY_GOTO_WARN = "KEY_GOTO_WARN";

	public static final String KEY_SHOW_LOST = "KEY_SHOW_LOST";

	/**
	 * Static, so the last connected address is shared across service instances; connect(String)
	 * replaces it whenever it opens a GATT link to a different device.
	 */
	public static String mBluetoothDeviceAddress = "00:02:5B:00:15:11";
	/**
	 * 待发送的字符  具体值参考发送指令的方法
	 */
	private BluetoothGattCharacteristic mSendDataCharcteristic;
	/**
	 * 需要读取的数据对应的字符
	 */
	private BluetoothGattCharacteristic mReadCharcteristic;

	private SharedPreferences sp;

	public static final int STATE_DISCONNECTED = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CONNECTED = 2;
	/**
	 * Holds one of the three STATE_ values above; it is written from GATT callbacks, handler
	 * runnables and connect calls, and each change made in broadcastUpdate is copied into
	 * preferences under KEY_CONNECT_STATUS.
	 */
	private int mConnectionState = STATE_DISCONNECTED;
	/**
	 * 蓝牙事件回调方法
	 */
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
				LogUtil.e(TAG,"GET STH:status->"+status+",newState->"+newState);
			String intentAction;
			// Link-level connect only reports CONNECTING; CONNECTED is broadcast later from
			// onServicesDiscovered, so for listeners "connected" means the characteristics are
			// ready to use.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				intentAction = ACTION_GATT_CONNECTING;
				BluetoothLeService.this.broadcastUpdate(intentAction);
				boolean result = mBluetoothGatt.discoverServices();
				WarnUtil.init(sp);
				LogUtil.e(TAG, "准备发现服务，结果" + result + "----》状态码：" + newState);
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				intentAction = ACTION_GATT_DISCONNECTED;
				LogUtil.e(TAG, "与GATT断开，状态码：" + newState);
				BluetoothLeService.this.broadcastUpdate(intentAction);
 
				WarnUtil.init(sp);
			}else{
				// Any intermediate state, such as connecting or disconnecting, makes the callback
				// force a disconnect.
				gatt.disconnect();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				LogUtil.e(TAG, "成功获取设备内部服务");
				String intentAction = ACTION_GATT_CONNECTED;
				BluetoothLeService.this.broadcastUpdate(intentAction);

				// Notifications must be enabled on the read characteristic before packets arrive
				// in onCharacteristicChanged; the send characteristic is cached here so that
				// sendData does not need to build its own.
				BluetoothGattService service = mBluetoothGatt
						.getService(GattAttributes.READ_SERVICE);
				mReadCharcteristic = service
						.getCharacteristic(GattAttributes.READ_CHARACTERSTIC);

				setCharacteristicNotification(mReadCharcteristic, true);

				mSendDataCharcteristic = mBluetoothGatt.getService(
						GattAttributes.SEND_SERVICE).getCharacteristic(
						GattAttributes.SEND_CHARACTERSTIC);
			} else {
				LogUtil.e(TAG, "获取内部服务错误,状态码: " + status);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
			} else {
				LogUtil.e(TAG, "读取设备回调失败，状态码：: " + status);
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			LogUtil.e(TAG,
					"写入设备回调结果: "
							+ (status == BluetoothGatt.GATT_SUCCESS));
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			// 这里指定特征以后 就直接处理
			broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
		}
	};

	/**
	 * 向特征中添加值，并向BLE设备发送指令
	 * @param sendData
	 */
	public void sendData(byte[] sendData) {
		// Before services are discovered there is no cached characteristic, so a locally built
		// write-only one with the send UUID is used as the target for the value.
		if (mSendDataCharcteristic == null) {
			mSendDataCharcteristic = new BluetoothGattCharacteristic(
					GattAttributes.SEND_CHARACTERSTIC, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
		}
		LogUtil.e(TAG, "发送数据：" + new String(sendData));
		mSendDataCharcteristic.setValue(sendData);
		mBluetoothGatt.writeCharacteristic(mSendDataCharcteristic);
	}

	private BroadcastReceiver reciver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Stop pauses, rather than releases, the looping alarm players so that playWarn can
			// start them again later.
			if (intent.getAction().equals(ACTION_STOP_MEDIAPLAYER)) 
			{
				if(mp_high37_38 != null && mp_high37_38.isPlaying())
				{
					mp_high37_38.pause();
				}
				if(mp_high38_40 != null && mp_high38_40.isPlaying())
				{
					mp_high38_40.pause();
				}
				if(mp_dangerous != null && mp_dangerous.isPlaying())
				{
					mp_dangerous.pause();
				}
				if(mp_lost != null && mp_lost.isPlaying())
				{
					mp_lost.pause();
				}
			}else if(intent.getAction().equals(ACTION_CONNECTE_DEVICE))
			{
				String address = intent.getStringExtra("DEVICEADDRESS");
				// A different address, or no GATT object yet, closes the current link and opens a
				// fresh connection; otherwise the same device is reconnected with the retry
				// counter reset to zero.
				if(mBluetoothGatt == null || !address.equals(mBluetoothDeviceAddress))
				{
					close();
					connect(address);
				}else{
					connect(true);
				}
			}else if(intent.getAction().equals(ACTION_DISCONNECTE_DEVICE))
			{
				// Passing false clears mNeedReConnected, so the disconnect that follows does not
				// start the automatic reconnect loop.
				disconnect(false);
			}
		}
	};

	@Override
	public void onDestroy() {
		enableRecord = false;
		recordThread = null;
		close();
		// Clears pending reconnect and 20-second timeout runnables so that none of them run after
		// the service is gone.
		mHandler.removeCallbacksAndMessages(null);
		mp_dangerous.release();
		mp_high37_38.release();
		mp_high38_40.release();
		mp_lost.release();
		mp_disconnected.release();
		try {
			// onUnbind may already have unregistered the receiver, so a second unregister throws
			// IllegalArgumentException, which is caught here.
			unregisterReceiver(reciver);
		} catch (IllegalArgumentException e) {
			// 解绑时可能已注销
			LogUtil.e(TAG, e.toString());
		}
		LogUtil.e(TAG, "Server ----?  OnDestroy");
		super.onDestroy();
	}

	Thread recordThread;

	@Override
	public void onCreate() {
		initialize();
		recordImpl = new RecordDaoImpl(this);
		LogUtil.e(TAG, "开启服务");
		// Preferences must be loaded before WarnUtil.init and before any broadcastUpdate call,
		// because both read from sp.
		sp = getSharedPreferences("thermometer_sp", MODE_PRIVATE);
		WarnUtil.init(sp);

		mp_dangerous = MediaPlayer.create(this, R.raw.danger);
		mp_high37_38 = MediaPlayer.create(this, R.raw.high37_38);
		mp_high38_40 = MediaPlayer.create(this, R.raw.high38_40);
		mp_lost = MediaPlayer.create(this, R.raw.lost);
		mp_disconnected = MediaPlayer.create(this, R.raw.bt_break);

		// Alarm players loop until paused by ACTION_STOP_MEDIAPLAYER or by a new connecting event,
		// unlike the one-shot sounds played by playVoice.
		mp_dangerous.setLooping(true);
		mp_high37_38.setLooping(true);
		mp_high38_40.setLooping(true);
		mp_lost.setLooping(true);
		mp_disconnected.setLooping(true);

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_STOP_MEDIAPLAYER);
		filter.addAction(ACTION_DISCONNECTE_DEVICE);
		filter.addAction(ACTION_CONNECTE_DEVICE);
		registerReceiver(reciver, filter);

		super.onCreate();
	}

	/**
	 * Creates a fresh player for each one-shot sound and releases it on completion; volume is the
	 * stored percentage scaled to 0..1, for example the default 50 gives 0.5.
	 */
	private void playVoice(int rawid) {
		MediaPlayer mp = MediaPlayer.create(this, rawid);
		float volume = (float) (sp.getInt("alert_volume", 50) / 100.0);
		mp.setVolume(volume, volume);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		mp.start();
	}

	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		LogUtil.e(TAG, "解除服务  onUnBind");
		// After using a given device, you should make sure that
		// BluetoothGatt.close() is called
		// such that resources are cleaned up properly. Here
		// close() is invoked when the UI is disconnected from the Service.
		close();
		enableRecord = false;
		recordThread = null;
		unregisterReceiver(reciver);
		return super.onUnbind(intent);
	}

	private final IBinder mBinder = new LocalBinder();

	private Handler mHandler = new Handler();

	public static String ACTION_STOP_MEDIAPLAYER = "ACTION_STOP_MEDIAPLAYER";

	/**
	 * 只在存在服务的情况下，调用重连机制。在默认情况下应该都是需要重连的
	 */
	boolean mNeedReConnected = true;
	private MediaPlayer mp_disconnected;

	private void broadcastUpdate(final String action) {
		LogUtil.e(TAG, "发送广播：" + action);
		if(action.equals(ACTION_GATT_CONNECTED))
		{
			// The connect sound plays only on a real transition, not when services are reported
			// again while already connected.
			if(mConnectionState!= STATE_CONNECTED){
				playVoice(R.raw.bt_connect);
			}
			mConnectionState = STATE_CONNECTED;
			mNeedReConnected = true;
		}else if(action.equals(ACTION_GATT_CONNECTING))
		{
			if(mp_disconnected != null && mp_disconnected.isPlaying())
			{
				mp_disconnected.pause();
			}
			mConnectionState = STATE_CONNECTING;
			mNeedReConnected = true;
		}else if(action.equals(ACTION_GATT_DISCONNECTED))
		{
			// The break sound plays once per transition; the delayed task then retries
			// connect(false) every 500 ms after each new disconnect until reConnectedCount reaches
			// 5, and after that it starts the looping disconnect alarm.
			if(mConnectionState != STATE_DISCONNECTED){
				playVoice(R.raw.bt_break);
			}
			mConnectionState = STATE_DISCONNECTED;
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(mNeedReConnected)
					{
						if(reConnectedCount < 5)
						{
							reConnectedCount++;
							LogUtil.e(TAG, "尝试重连");
							BluetoothLeService.this.connect(false);
						}else{
							/**
							 * 提醒断开
							 */
							playWarn(mp_disconnected);
						}
					}
				}
			}, 500L);
		}
		
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(KEY_CONNECT_STATUS, mConnectionState);
		// commit writes synchronously, so the stored status is current before the broadcast below
		// reaches its receivers.
		edit.commit();
		
		Intent intent = new Intent(action);
		sendBroadcast(intent);
	}
	/**
	 * Reset to 0 by connect(true) and by every 12-hex-digit packet, so only consecutive failed
	 * reconnects count toward the limit of five.
	 */
	public int reConnectedCount = 0;

	private float mCurTemperature;
	private long mRecordPeriod = 60000;
	/**
	 * volatile because the record thread reads it in its loop while the main thread clears it in
	 * onUnbind and onDestroy.
	 */
	volatile boolean enableRecord = true;

	private void broadcastUpdate(final String action,
			final BluetoothGattCharacteristic characteristic) {
		// Any data notification counts as proof of connection, even if no connect broadcast came
		// before it.
		mConnectionState = STATE_CONNECTED;
		final Intent intent = new Intent(action);

		final byte[] data = characteristic.getValue();
		LogUtil.e(TAG, "收到数据更新通知:" + new String(data));
		if (data != null && data.length > 0) {
			final StringBuilder stringBuilder = new StringBuilder(data.length);
			for (byte byteChar : data)
				stringBuilder.append(String.format("%02X", byteChar));
			String hexData = stringBuilder.toString();
			LogUtil.e(TAG, "收到数据：" + hexData);
			// Only 6-byte packets are decoded; the payload is the last three bytes as six hex
			// digits, and its first digit chooses the packet kind. Other lengths still send a
			// broadcast, but it carries no extras.
			if (hexData.length() == 12) {
				String payload = hexData.substring(6);
				reConnectedCount = 0;
				char[] chars = payload.toCharArray();
				 if (payload.startsWith("3")) { //温度
					 // Three hex digits give tenths of a degree, for example payload "3172.."
					 // gives 1*256 + 7*16 + 2 = 370, which is 37.0.
					 mCurTemperature = (MyUtils.hexDigitToInt(chars[1]) * 16*16 + MyUtils.hexDigitToInt(chars[2])*16 +
					 MyUtils.hexDigitToInt(chars[3])) / 10f;
					 MainFragmentActivity.mCurTemperature =
					 mCurTemperature;
					 intent.putExtra(TEMPRETURE_EXTRA_DATA,mCurTemperature);
					 intent.putExtra(POWER_EXTRA_DATA,mCurDianLiang);
					 
					 /**
					  * 开启记录任务
					  */
					 if(recordThread == null)
					 {
						 recordThread = new Thread(recordTask);
						 recordThread.start();
					 }
					 /**
					  * 开启报警机制
					  */
					 toWarn();
				} else if (payload.startsWith("4")) { //电量
					 // Two hex digits give a percentage, for example payload "405A.." gives 5*16 +
					 // 10 = 90. The result is clamped to 1..100, so 0 becomes 1.
					 mCurDianLiang = MyUtils.hexDigitToInt(chars[2])*16+MyUtils.hexDigitToInt(chars[3]);
					if(mCurDianLiang> 100){
						mCurDianLiang = 100;
					}else if(mCurDianLiang < 1){
						mCurDianLiang = 1;
					}
					MainFragmentActivity.mCurDianliang = mCurDianLiang;
					intent.putExtra(TEMPRETURE_EXTRA_DATA,mCurTemperature);
					intent.putExtra(POWER_EXTRA_DATA,mCurDianLiang);
				}
			}
			sendBroadcast(intent);

			// After each non-empty notification, the single byte 0x03 is written back to the
			// device through sendData.
			byte[] cmd = { 0x03 };
			sendData(cmd);
		}
	}

	/**
	 * 切换为循环报警,主要工作
	 * 1，开启报警机制
	 */
	private void toWarn() {
		// The stored alert_time setting is mapped as value*5+10, so the default of 3 becomes 25;
		// the threshold defaults to 38 when alert_point is unset.
		mAlterTime = sp.getInt("alert_time", 3) * 5 + 10;
		curWarnTemperature = sp.getFloat("alert_point", 38);
		
		switch (WarnUtil.toWarn(mCurTemperature, curWarnTemperature, mAlterTime, sp)) {
		case WarnUtil.WARN_DEVICE_LOST: {//显示为丢失
			playWarn(mp_lost);
			notifyView(WARN_SHOW_LOST);
			break;
		}
		case WarnUtil.WARN_TO_HIGH: {
			// Inside the open range 37.2..38 the milder sound plays; any other WARN_TO_HIGH
			// reading uses the 38-40 sound.
			if(mCurTemperature > 37.2 && mCurTemperature < 38){
				playWarn(mp_high37_38);
			}else{
				playWarn(mp_high38_40);
			}
			notifyView(WARN_GOTO_WARN);
			break;
		}
		case WarnUtil.WARN_TO_DANGEROUS: {
			playWarn(mp_dangerous);
			notifyView(WARN_GOTO_WARN);
			break;
		}
		default:
			break;
		}
	}

	private void notifyView(String action)
	{
		setAppFrontToUser(action);
	}
	
	/**
	 * Saves the matching flag in preferences first, so the activity can read it once it is shown.
	 * It then searches the running tasks, skipping index 0, which is the current foreground task,
	 * and brings the first task from this package to the front, returning true. If no such task is
	 * found, for example because the app is already in front, it broadcasts the action instead and
	 * returns false.
	 */
	public boolean setAppFrontToUser(String action) {
		//isFronted标示本次运用是否是切换到前台
		boolean isFronted = true;
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		SharedPreferences.Editor edit2 = sp.edit();
		if(action.equals(WARN_SHOW_LOST))
		{
			edit2.putBoolean(KEY_SHOW_LOST, true);
		}else{
			edit2.putBoolean(KEY_GOTO_WARN, true);
		}
		edit2.commit();
		
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(10);
		// 跳过第一个（当前前台）任务
		for (int index = 1; index < tasks.size(); index++) {
			ActivityManager.RunningTaskInfo next = tasks.get(index);
			if (next.baseActivity.getPackageName().equals(getPackageName())) {
				try {
					am.moveTaskToFront(next.id, 0);
				} catch (Exception e) {
					LogUtil.e(TAG, e.toString());
					// If moving the task fails, a new activity task is started instead, which
					// still brings the app in front of the user.
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setClass(this, MainFragmentActivity.class);
					startActivity(intent);
				}
				return isFronted;
			}
		}
		sendBroadcast(new Intent(action));
		return isFronted = false;
	}
	
	private void playWarn(MediaPlayer mp)
	{
		// Uses the same volume rule as playVoice, but reuses the looping member players instead of
		// creating new ones.
		float volume = sp.getInt("alert_volume", 50)/100.0f;
		mp.setVolume(volume, volume);
		mp.start();
	}

	private MediaPlayer mp_dangerous,mp_high37_38,mp_high38_40,mp_lost;
	private float mAlterTime;
	private float curWarnTemperature;
	private int mCurDianLiang = 100;

	/**
	 * Returns false when no Bluetooth manager or adapter is available; connect and the other GATT
	 * methods then refuse to work, because they check mBluetoothAdapter.
	 */
	public boolean initialize() {
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				LogUtil.e(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}

		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			LogUtil.e(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}
		return true;
	}

	private RecordDaoImpl recordImpl;
	Runnable recordTask = new Runnable() {
		
		@Override
		public void run() {
				// Saves whatever mCurTemperature holds at each tick, once every mRecordPeriod (60
				// s), until enableRecord is cleared; an interrupt only ends the current sleep
				// early.
				while(enableRecord)
				{
					saveNowData(mCurTemperature);
					try {
						Thread.sleep(mRecordPeriod);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
		}
	};
	
	public boolean connect(final String address) {
		// The connecting broadcast comes first, so state, sound and stored status are updated even
		// when the call then fails.
		broadcastUpdate(ACTION_GATT_CONNECTING);
		if (mBluetoothAdapter == null || address == null) {
			LogUtil.e(TAG, "蓝牙初始化错误");
			return false;
		}
		// Previously connected device. Try to reconnect.
		if (mBluetoothDeviceAddress != null
				&& address.equals(mBluetoothDeviceAddress)
				&& mBluetoothGatt != null) {
			LogUtil.e(TAG, "链接已存在设备");
			// If the reconnect has not reached STATE_CONNECTED within 20 s, a disconnect is
			// broadcast; that feeds the retry loop in broadcastUpdate and counts toward the five
			// attempts.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (mConnectionState != BluetoothLeService.STATE_CONNECTED) {
						broadcastUpdate(ACTION_GATT_DISCONNECTED);
					}
				}
			}, 20000);
			return mBluetoothGatt.connect();
		}

		final BluetoothDevice device = mBluetoothAdapter
				.getRemoteDevice(address);
		if (device == null) {
			LogUtil.e(TAG, "没发现设备，不能链接");
			return false;
		}
		LogUtil.e(TAG, "链接新设备："+device.getName());
		// autoConnect is false, so Android makes a direct connection attempt instead of waiting in
		// the background; the callback then reports the result.
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		mBluetoothDeviceAddress = address;
		return true;
	}
	
	/**
	 * 重新连接当前设备
	 * 
	 * @param needChonglian 为true时重置重连次数
	 */
	public void connect(boolean needChonglian) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			LogUtil.e(TAG, "蓝牙适配器未初始化");
			return;
		}
		if(needChonglian){
			reConnectedCount = 0;
		}
		if(mBluetoothDeviceAddress != null){
			connect(mBluetoothDeviceAddress);
		}
	}

	/**
	 * 作为用户断开或者无法断开（也就是重连机制是否存在）
	 * 
	 * @param needReConnected
	 */
	public void disconnect(boolean needReConnected) {
		// The flag is set before the adapter checks, so the reconnect preference is recorded even
		// when there is no link to drop.
		mNeedReConnected = needReConnected;
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			LogUtil.e(TAG, "蓝牙适配器未初始化");
			return;
		}
		mBluetoothGatt.disconnect();
	}

	/**
	 * 关闭并释放服务
	 */
	public void close() {
		LogUtil.e(TAG,"关闭蓝牙！");
		if (mBluetoothGatt == null) {
			return;
		}

		// Both disconnect and close are called; the GATT reference is kept, which is why
		// connect(String) can still take the reconnect path for the same address.
		mBluetoothGatt.disconnect();
		mBluetoothGatt.close();
	}

	public void readCharacteristic() {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			LogUtil.e(TAG, "蓝牙设备未初始化！");
			return;
		}
		mBluetoothGatt.readCharacteristic(mReadCharcteristic);
	}

	public void setCharacteristicNotification(
			BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			LogUtil.e(TAG, "蓝牙设备未初始化！");
			return;
		}
		// Enables delivery on the Android side; the device only sends notifications after the
		// descriptor write below, which is skipped if the characteristic has no such descriptor.
		boolean result = mBluetoothGatt.setCharacteristicNotification(characteristic,
				true);
		if(!result)
		{
			LogUtil.e(TAG,"蓝牙设备设置通知失败");
		}
		BluetoothGattDescriptor descriptor = characteristic
				.getDescriptor(GattAttributes.READ_DESCRIPTOR);
		if (descriptor != null) {
			descriptor
					.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			mBluetoothGatt.writeDescriptor(descriptor);
		}
	}

	public int getConnectionState() {
		return mConnectionState;
	}
	
	/**
	 * 保存当前温度到数据库
	 * @param temperature  //温度
	 */
	public void saveNowData(float temperature)
	{
		// Values are clamped to the 34..40 range before saving, for example 41.3 is stored as 40.0
		// and 0 as 34.0.
		if(temperature < 34)
		{
			temperature = 34;
		}else if(temperature > 40)
		{
			temperature = 40;
		}
		Record record = new Record();
		long curTime = System.currentTimeMillis();
		// The millisecond timestamp doubles as the record id; the day and the minute are stored as
		// separate formatted strings.
		record.setId((curTime)+"");
		SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd");
		String formatTime = sdFormat.format(curTime); 
		record.setDay(formatTime);
		sdFormat = new SimpleDateFormat("HH:mm");
		formatTime = sdFormat.format(curTime);
		record.setTime(formatTime);
		record.setUser(MyUtils.getdefaultUser(this));
		record.setTemperature(temperature+"");
		
		// The shared list holds the newest records at the front and is trimmed to ten after each
		// insert; the database keeps every record.
		NowShowTemperatureFragment.mRecords.addFirst(record);
		boolean addRecord = recordImpl.addRecord(record,false);
		LogUtil.e(TAG, "记录"+record.getUser()+"；"+record.getDay()+"-"+record.getTime()+"温度："+record.getTemperature()+":"+addRecord);
		/**
		 * 保存完数据，删除最老的数据
		 */
		if(NowShowTemperatureFragment.mRecords.size() > 10)
		{
			NowShowTemperatureFragment.mRecords.removeLast();
		}
		
	}
}
