/*
 * Runs the thermometer app's one screen: a header bar, a bottom tab bar and a content area that
 * swaps BaseFragment subclasses in and out, with its own back list instead of the fragment back
 * stack. It scans over Bluetooth LE for a device named "techtion" in any letter case, then asks
 * BluetoothLeService to connect through broadcasts that carry the device address. On start it may
 * ask a server for update info on a worker thread; mHandler gets the result on the main thread,
 * shows an upgrade dialog, starts MyDownloadManager and installs the APK only if its package and
 * signatures match this app. The temperature, battery and connection values are static, so
 * fragments can read them without a reference to the activity. onCreate must set sp, the views,
 * the Bluetooth adapter and fragmentManager before the first navigation call and before onResume
 * reads them.
 */
package com.solralio.thermometer;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solralio.thermometer.fragment.AddAccountFragment;
import com.solralio.thermometer.fragment.BaseFragment;
import com.solralio.thermometer.fragment.EditMessageFragment;
import com.solralio.thermometer.fragment.NowShowTemperatureFragment;
import com.solralio.thermometer.fragment.NowWarnFragment;
import com.solralio.thermometer.fragment.SettingFragment;
import com.solralio.thermometer.fragment.ShowAccountFragment;
import com.solralio.thermometer.fragment.ShowRecordFragment;
import com.solralio.thermometer.model.AskUpdateInfo;
import com.solralio.thermometer.model.UpdateInfo;
import com.solralio.thermometer.util.LogUtil;
import com.solralio.thermometer.util.MyDownloadManager;
import com.solralio.thermometer.util.NetUtil;
import com.solralio.thermometer.util.PromptManager;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Fragment跳转，所以继承FragmentActivity
 */
public class MainFragmentActivity extends FragmentActivity implements View.OnClickListener
{
    // 下载文件保存的目录
    private static final String DOWNLOAD_FILE_DIR = "Thermometer";

    /**
     * The five header and tab icons; now, history and setting carry the selected state that marks
     * the active tab, while the setMenu variants toggle whether back and operation are visible.
     */
    private ImageView back, history, now, operation, setting;

    /**
     * Read by mHandler and replayMainFragment, so it must be assigned before the first navigation
     * call, which is why onCreate sets it before calling gotoNow.
     */
    private FragmentManager fragmentManager;

    /**
     * Header bar: INVISIBLE at startup, GONE after dismissMenu and VISIBLE after any setMenu call.
     */
    private RelativeLayout menu;

    private TextView title;

    /** 底部tab区域 */
    private LinearLayout bottom;

    /** 返回容器 */
    public LinkedList<BaseFragment> backFragmentList = new LinkedList<BaseFragment>();

    /** 易报方温度 */
    public static float mCurTemperature;

    /** 易报方电量 */
    public static int mCurDianliang;

    /** 上次编辑时的温度 */
    public static float mEditTemperature;

    /** 变线时间,为毫秒级别 */
    public long mAlterTime;

    /** 连接状态 */
    public static int mConnectStatus;

    /** 停止扫描蓝牙设备的标识 */
    public static final String STOP_SCAN_BLE_DEVICE = "stop_scan_ble_device";

    /**
     * Keyed by the fragment's simple class name; replayMainFragment reuses an entry found here
     * before it creates a new instance by reflection.
     */
    public HashMap<String, BaseFragment> mFragments = new HashMap<String, BaseFragment>();

    /**
     * Message code for "the LE scan has stopped", sent by stopScan and handled below so fragment
     * work happens on the main thread.
     */
    private final int STOPSCAN = 10;
    /**
     * Built in a field initializer of the activity, so it is bound to the main looper and
     * handleMessage runs on the UI thread, even for messages sent from the update thread or the
     * scan thread.
     */
    private Handler mHandler = new Handler()
    {

        public void handleMessage(Message msg)
        {

            switch (msg.what)
            {
                case STOPSCAN:
                    // Only the fragment that fills the content area right now is told; any
                    // fragment other than these two ignores the end of the scan.
                    Fragment f = fragmentManager
                        .findFragmentById(R.id.main_ll_content);
                    if (f instanceof NowShowTemperatureFragment)
                    {
                        ((NowShowTemperatureFragment)f).stopScan();
                    }
                    else if (f instanceof SettingFragment)
                    {
                        ((SettingFragment)f).stopScan();
                    }

                    break;
                // Posted once by checkForUpdate's worker thread, with the parsed server reply in
                // obj.
                case WHAT_GET_UPDATE_INFO:
                    UpdateInfo info = (UpdateInfo)msg.obj;

                    // Any difference triggers the prompt, not only a newer server version:
                    // installed 5 against server 4 still shows the dialog, and so does 0 from a
                    // failed getVersionCode.
                    if (getVersionCode() != info.getVersionID())
                    {
                        // 弹出升级对话框。
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                            MainFragmentActivity.this)
                            .setIcon(R.drawable.icon_warn)
                            .setTitle("升级提醒")
                            .setMessage(info.getDesc())
                            .setNegativeButton("取消",
                                new DialogInterface.OnClickListener()
                                {

                                    // Cancel needs no action; the dialog closes itself.
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                        int which)
                                    {

                                    }
                                })
                            .setPositiveButton("升级",
                                new DialogInterface.OnClickListener()
                                {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                        int which)
                                    {

                                        // Only the exact state string "unmounted" blocks the
                                        // download; every other storage state goes on to
                                        // gotoDownload.
                                        if (
                                            Environment.getExternalStorageState()
                                                .equals("unmounted"))
                                        {
                                            Toast
                                                .makeText(
                                                    MainFragmentActivity.this,
                                                    "需要安装SD卡才能下载！", Toast.LENGTH_SHORT)
                                                .show();
                                        }
                                        else
                                        {
                                            gotoDownload(info);
                                        }

                                    }
                                });
                        builder.create().show();

                    }

                    break;

                // The download manager is given this handler. WHAT_GOTO_INSTALL must carry a String
                // path in obj, or the cast throws on the main thread.
                case MyDownloadManager.WHAT_GOTO_INSTALL:
                    String apkPath = (String) msg.obj;
                    // install checks the package name and signatures before it hands the file to
                    // the system installer.
                    install(apkPath);
                    break;

                default:
                    break;
            }

        }

    };

    // 报警和丢失跳转的广播接收者。
    BroadcastReceiver receiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The filter registers only the warn and lost actions, so any action other than warn
            // is treated as "device lost" and shows the temperature screen.
            if (intent.getAction().equals("ACTION_WARN_GOTO_WARN"))
            {
                gotoWarn();
            }
            else
            {
                gotoNow();
            }

        }
    };
    /**
     * Set in onCreate before onResume reads the connection and navigation flags from it.
     */
    private SharedPreferences sp;

    /**
     * Keeps the found device address across recreation, so onCreate can restore it and connect can
     * skip a new scan.
     */
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putString("deviceAddress", mDeviceAddress);
        super.onSaveInstanceState(outState);
    }

    private IntentFilter filter;

    /**
     * Name of the private preferences file shared by the alert volume, connection status and
     * navigation flags.
     */
    public static final String SP_NAME = "thermometer_sp";

    /**
     * Extra key for the device address in the connect broadcast.
     */
    public static final String DEVICEADDRESS = "DEVICEADDRESS";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // 初始化sp,读取报警音量并赋值给报警fragment.
        sp = getSharedPreferences(MainFragmentActivity.SP_NAME,
            Context.MODE_PRIVATE);

        // The stored volume runs from 0 to 100 and MediaPlayer wants 0 to 1: the default 50
        // becomes 0.5, and 100 becomes 1.0.
        float volume = sp.getInt("alert_volume", 50)/100f ;
        setVolume(volume);

        initView();

        // Started rather than bound, so the service can outlive this activity; the two sides talk
        // only through broadcasts.
        Intent intent = new Intent(this, BluetoothLeService.class);
        startService(intent);

        // The filter is built here but registered only in onResume and unregistered in onPause, so
        // warn and lost broadcasts are handled only while the activity is in the foreground.
        filter = new IntentFilter();
        filter.addAction("ACTION_WARN_GOTO_WARN");
        filter.addAction("ACTION_WARN_GOTO_LOST");
        // Must run before onResume, which calls mBluetoothAdapter.isEnabled.
        initBluetooth();
        fragmentManager = getSupportFragmentManager();
        // Hidden until a fragment calls one of the setMenu variants.
        menu.setVisibility(View.INVISIBLE);// 默认不显示导航栏
        // Restores the address saved in onSaveInstanceState; with no saved state, mDeviceAddress
        // stays null and connect will scan.
        if (savedInstanceState != null
            && savedInstanceState.getString("deviceAddress") != null)
        {
            mDeviceAddress = savedInstanceState.getString("deviceAddress");
        }
        // The temperature screen is always the first content, with the Now tab selected.
        gotoNow();
        checkForUpdate();
    }

    // 检查更新并完成更新。
    private void checkForUpdate()
    {

        // With no network there is no check and no retry later in this activity's life.
        if (NetUtil.isNetAvailable(this))
        {
            // Network I/O must stay off the main thread; the result goes back through mHandler
            // because the dialog must be shown on the UI thread.
            new Thread()
            {

                public void run()
                {
                    // 连接服务器
                    String path = "http://update.example/noauth/serviceManager";

                    try
                    {
                        // 1.提交更新请求。
                        AskUpdateInfo ret = new AskUpdateInfo();
                        LogUtil.e(TAG, "请求类：" + ret);
                        Gson gson = new Gson();
                        String httpcontent = gson.toJson(ret);
                        LogUtil.e(TAG, "请求内容：" + httpcontent);
                        String httpret = NetUtil.httpUrlConnection(path,
                            httpcontent);

                        LogUtil.e(TAG, "转化前：" + httpret);
                        // Any failure in the request, the JSON parsing or the logging below is
                        // caught and ends the thread, so no message is posted and no dialog
                        // appears.
                        UpdateInfo updateInfo = gson.fromJson(httpret,
                            UpdateInfo.class);
                        LogUtil.e(TAG, "转化后：" + updateInfo.toString());

                        // Message.obtain takes a message from the system pool instead of
                        // allocating a new one.
                        Message msg = Message.obtain();
                        msg.what = WHAT_GET_UPDATE_INFO;
                        msg.obj = updateInfo;
                        mHandler.sendMessage(msg);

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            }.start();

        }

    };

    /** 检查这个应用的versioncode号。 */
    public int getVersionCode()
    {
        // Stays 0 if the lookup fails, and any server version other than 0 then counts as
        // different.
        int versionCode = 0;
        PackageManager pm = getPackageManager();
        try
        {
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {

            e.printStackTrace();
        }

        return versionCode;
    }

    //报警音量
    public float mCurWarnVolume = 1f;

    /** 给音量赋值 */
    public void setVolume(float volume)
    {
        // Only later playVoice calls use the new value; a player that is already playing keeps its
        // volume.
        mCurWarnVolume = volume;
    }

    /**
     * Each call makes its own MediaPlayer, so overlapping alerts play at the same time and each
     * player frees itself when its sound ends. The same fraction is used for the left and right
     * channels.
     */
    public void playVoice(int rawid)
    {
        MediaPlayer mp = MediaPlayer.create(this, rawid);
        mp.setVolume(mCurWarnVolume, mCurWarnVolume);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {

            @Override
            public void onCompletion(MediaPlayer mp)
            {
                // Frees the player's native resources; without this every alert would leak one
                // player.
                mp.release();
            }
        });
        mp.start();
    }


    // 安装新版本apk
    private void install(String filePath)
    {

        Intent intent = new Intent();

        File file = new File(filePath);
        // The APK is opened only if it has this app's package name and signing certificates;
        // otherwise it is logged and dropped.
        if (!isSignedLikeThisApp(file))
        {
            LogUtil.e(TAG, "安装包签名不一致：" + filePath);
            return;
        }
        // 步骤二：Android系统会根据Intent对象的动作和数据以及category（可选），转到相应的界面 。
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Needed so the installer can start as its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // 步骤三：设置意图的数据和指令。
        intent.setDataAndType(Uri.fromFile(file),
            "application/vnd.android.package-archive");
        // The system installer screen shows the file; the user still confirms the install there.
        startActivity(intent);

    }

    // 检查安装包是否与本应用包名和签名一致
    private boolean isSignedLikeThisApp(File file)
    {
        // Reads the package name and signatures from the downloaded archive without installing it.
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(),
            PackageManager.GET_SIGNATURES);
        // A missing or unparsable archive gives null, and an archive for another package is
        // rejected too.
        if (archive == null || !getPackageName().equals(archive.packageName))
        {
            return false;
        }
        try
        {
            PackageInfo self = pm.getPackageInfo(getPackageName(),
                PackageManager.GET_SIGNATURES);
            // An empty or missing signature array is rejected even if this app's own array is
            // empty; otherwise the arrays must match element by element in order, so archive [A]
            // against self [A] passes and [A, B] against [B, A] fails.
            return archive.signatures != null && archive.signatures.length > 0
                && Arrays.equals(archive.signatures, self.signatures);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // If this app's own package can't be found, nothing can be compared, so the archive is
            // rejected.
            return false;
        }
    }

    /**
     * Kept apart from STOPSCAN (10) so handleMessage can tell the two kinds of message apart.
     */
    private static final int WHAT_GET_UPDATE_INFO = 200;

    /**
     * The downloader gets mHandler so it can send WHAT_GOTO_INSTALL back, which leads to install
     * on the main thread.
     */
    private void gotoDownload(UpdateInfo updateinfo)
    {
        // 下载这个文件并展现下载进度。
        MyDownloadManager downloadManager = new MyDownloadManager(mHandler,
            this, DOWNLOAD_FILE_DIR);
        downloadManager.download(updateinfo);
    }

    /** 初始化蓝牙 */
    private void initBluetooth()
    {
        // 判断该设备是否支持BLE
        if (!getPackageManager().hasSystemFeature(
            PackageManager.FEATURE_BLUETOOTH_LE))
        {
            // Devices without BLE get a short notice and the activity is asked to finish.
            Toast.makeText(this, R.string.ble_not_supported,
                Toast.LENGTH_SHORT).show();
            finish();
        }

        BluetoothManager bluetoothManager = (BluetoothManager)getSystemService(BLUETOOTH_SERVICE);
        // getAdapter gives null on hardware with no Bluetooth at all, which the next check
        // handles.
        mBluetoothAdapter = bluetoothManager.getAdapter();

        if (mBluetoothAdapter == null)
        {
            Toast.makeText(this, R.string.error_bluetooth_not_supported,
                Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onResume()
    {
        // 判断是否开启蓝牙。
        if (!mBluetoothAdapter.isEnabled())
        {
            Intent enableBtIntent = new Intent(
                BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // If the user refuses, onActivityResult finishes the activity.
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }

        // Refreshed on every resume from the value kept in preferences, with "disconnected" as the
        // default.
        mConnectStatus = sp.getInt("KEY_CONNECT_STATUS", BluetoothLeService.STATE_DISCONNECTED);

        // Paired with unregisterReceiver in onPause; each resume registers again.
        registerReceiver(receiver, filter);

        LogUtil.e(TAG, "onResume:gotoWarn}"
            + sp.getBoolean("KEY_GOTO_WARN", false));
        // The warn flag wins: if both flags are true, the warn screen is shown and the lost flag
        // is ignored.
        if (sp.getBoolean("KEY_GOTO_WARN", false))
        {

            gotoWarn();
        }
        else
        {
            if (sp.getBoolean("KEY_SHOW_LOST", false))
            {
                gotoNow();
            }
        }

        super.onResume();
    }

    private void gotoWarn()
    {
        // Warn is pushed with a back entry, so back returns to the screen that was showing before
        // the alarm.
        replayMainFragment(NowWarnFragment.class, true);
    }

    private static final int REQUEST_ENABLE_BT = 1;

    private BluetoothAdapter mBluetoothAdapter;
    public boolean isFirstIn;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Declining to turn Bluetooth on closes the app, since it can't work without it.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED)
        {
            finish();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Must match the registerReceiver in onResume, or the receiver would leak.
        unregisterReceiver(receiver);
        // Stops any running LE scan while the activity is not visible.
        scanLeDevice(false);// 停止查询。
    }

    private String mDeviceName;

    /**
     * Scan timeout in milliseconds: ten seconds.
     */
    private static final long SCAN_PERIOD = 10000;

    public String mDeviceAddress;

    /**
     * Scan bluetooth LE devices.
     * 
     */
    public void scanLeDevice(final boolean enable)
    {
        if (enable)
        {
            // The timeout is posted on mHandler, so it runs on the main thread even when connect
            // starts the scan from a worker thread. It is not removed when the device is found
            // early, so it still stops the scan and sends STOPSCAN ten seconds after the start.
            mHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // Stops the scan first and then tells the current fragment through mHandler.
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    // 停止查询后，发送停止查询的请求。
                    stopScan();
                }
            }, SCAN_PERIOD);
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        }
        else
        {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }

    }

    private void stopScan()
    {
        // Routed through the handler so the fragment's stopScan runs on the main thread.
        mHandler.sendEmptyMessage(STOPSCAN);
    }

    private String TAG = "MainFragmentActivity";

    /**
     * Called for each advertising device while the scan runs, and it may be called more than once
     * before the stop takes effect.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback()
    {

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi,
            byte[] scanRecord)
        {
            // 通过查询所有的蓝牙设备名字，在这里面找到Techtion设备。
            if (device.getName() != null
                && "techtion".equals(device.getName().toLowerCase()))
            {
                mDeviceName = device.getName();
                mDeviceAddress = device.getAddress();
                LogUtil.e(TAG, "找到设备：" + mDeviceName);
                // mDeviceAddress is set by now, so connect sends the connect broadcast instead of
                // scanning again.
                connect();
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }

        }
    };

    /**
     * 连接设备
     * 
     * @return 是否还没有设备地址，需要先扫描
     */
    public boolean connect()
    {
        // With no address, a scan starts on a worker thread and the method returns true; with an
        // address, such as one restored after recreation, the service is asked to connect and the
        // method returns false.
        if (mDeviceAddress == null)
        {
            // 如果没找到设备则开启线程进行查寻.
            new Thread()
            {
                public void run()
                {
                    scanLeDevice(true);
                }
            }.start();
        }
        else
        {
            // 找到设备之后,广播去连接。
            Intent intent = new Intent("ACTION_CONNECTE_DEVICE");
            intent.putExtra(MainFragmentActivity.DEVICEADDRESS, mDeviceAddress);
            sendBroadcast(intent);
        }
        return (mDeviceAddress == null);
    }

    public void disConnect()
    {
        // BluetoothLeService is expected to receive this and drop the link.
        sendBroadcast(new Intent("ACTION_DISCONNECTE_DEVICE"));
    }

    private void initView()
    {
        back = (ImageView)findViewById(R.id.main_im_back);
        history = (ImageView)findViewById(R.id.main_im_history);
        now = (ImageView)findViewById(R.id.main_im_now);
        operation = (ImageView)findViewById(R.id.main_im_operation);
        setting = (ImageView)findViewById(R.id.main_im_setting);
        // 底部tab
        bottom = (LinearLayout)findViewById(R.id.main_ll_bottom);
        // 头部
        menu = (RelativeLayout)findViewById(R.id.main_ll_menu);
        title = (TextView)findViewById(R.id.main_tv_title);

        // The five icons all share this activity's onClick.
        back.setOnClickListener(this);
        history.setOnClickListener(this);
        operation.setOnClickListener(this);
        setting.setOnClickListener(this);
        now.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.main_im_back:// 返回
            back();
            break;
        case R.id.main_im_history:// 历史记录
            gotoRecords();
            break;
        case R.id.main_im_now:// 当前温度
            gotoNow();
            break;
        // Hands the header's action button to whatever fragment is showing; that fragment must be
        // a BaseFragment.
        case R.id.main_im_operation:// 功能按键点击
            ((BaseFragment)fragmentManager
                .findFragmentById(R.id.main_ll_content)).doOperation();
            break;
        case R.id.main_im_setting:// 设置
            gotoSetting();
            break;
        default:
            break;
        }
    }

    /**
     * Back list is used like a stack: the head holds the most recently pushed screen.
     */
    public void back()
    {
        if (backFragmentList.size() > 0)
        {
            // Shown with needgoback false, so it is not pushed again, and with the slide
            // animation. Example: Now, then AddAccount (which pushes Now), then back shows Now and
            // leaves the list empty.
            replayMainFragment(backFragmentList.remove(0).getClass(), false);
        }
        else
        {
            // On the root screen, back offers to exit the app instead of navigating.
            PromptManager.showExitDialog(this);
        }

    }

    public void replayMainFragment(Class<? extends BaseFragment> clazz,
        boolean needgoback)
    {
        // Two-argument form: always animates.
        replayMainFragment(clazz, needgoback, true);
    }

    // 跳转到编辑短信界面
    public void gotoEditMessage()
    {
        replayMainFragment(EditMessageFragment.class, true);
    }

    // 点击历史记录的时候。
    public void gotoRecords()
    {
        now.setSelected(false);
        history.setSelected(true);
        setting.setSelected(false);
        // Tab switches skip both the back entry and the animation.
        replayMainFragment(ShowRecordFragment.class, false, false);
    }

    // 设置的时候。
    public void gotoSetting()
    {
        // Settings first hides the header bar entirely.
        dismissMenu();
        now.setSelected(false);
        history.setSelected(false);
        setting.setSelected(true);
        replayMainFragment(SettingFragment.class, false, false);
    }

    // 隐藏导航栏。
    public void dismissMenu()
    {
        menu.setVisibility(View.GONE);
    }

    // 显示导航栏。
    public void setMenu(int operationImageRid, int titleRid)
    {
        // 判断操作view是否需要显示，如果没传，不需要显示
        if (operationImageRid == -1)
        {
            operation.setVisibility(View.INVISIBLE);
            back.setVisibility(View.INVISIBLE);
        }
        else
        {
            operation.setVisibility(View.VISIBLE);
            operation.setImageResource(operationImageRid);
            back.setVisibility(View.VISIBLE);
        }

        menu.setVisibility(View.VISIBLE);

        // titleRid must be a string resource id.
        title.setText(getString(titleRid));
    }

    public void setMenu(int operationImageRid, String strTitle)
    {

        // Same rule as the resource-id form, but the title is given as text.
        if (operationImageRid == -1)
        {
            operation.setVisibility(View.INVISIBLE);
            back.setVisibility(View.INVISIBLE);

        }
        else
        {
            operation.setVisibility(View.VISIBLE);
            back.setVisibility(View.VISIBLE);
            operation.setImageResource(operationImageRid);
        }
        menu.setVisibility(View.VISIBLE);

        title.setText(strTitle);
    }

    public void gotoNow()
    {
        now.setSelected(true);
        history.setSelected(false);
        setting.setSelected(false);
        replayMainFragment(NowShowTemperatureFragment.class, false, false);
    }

    /**
     * 跳转
     * 
     * @param clazz 跳转的目的地
     * @param needgoback 是否需要放到退出堆栈
     * @param needAnim 是否需要动画效果
     */
    public void replayMainFragment(Class<? extends BaseFragment> clazz,
        boolean needgoback, boolean needAnim)
    {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        BaseFragment to = null;
        // The fragment that fills the content area now, or null before the first navigation.
        Fragment from = fragmentManager.findFragmentById(R.id.main_ll_content);
        // 判断当前的fragment是否是即将要打开的fragment,是就返回
        if (from != null
            && from.getClass().getSimpleName().equals(clazz.getSimpleName()))
        {
            transaction.commit();
            return;
        }
        // 从集合中查找指定的fragment,没有获取的话就创建
        if (mFragments.containsKey(clazz.getSimpleName()))
        {
            to = mFragments.get(clazz.getSimpleName());
        }
        else
        {
            try
            {
                // Uses the first public constructor that reflection reports, so each fragment
                // class needs exactly one public no-argument constructor; if creation throws, to
                // stays null and the transaction commits with nothing in it.
                Constructor<?> cons[] = clazz.getConstructors();
                to = (BaseFragment)cons[0].newInstance();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        if (to != null)
        {
            // 判断是否需要添加到后退堆栈中
            if (needgoback)
            {
                // 防止在已经在退出堆栈中存在同名的fragment.
                if (backFragmentList.contains(from))
                {
                    backFragmentList.remove(from);
                }
                // 添加到退出堆栈。

                backFragmentList.addFirst((BaseFragment)from);
            }
            if (needAnim)
            {
                // 设置动画效果
                transaction.setCustomAnimations(
                    android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right);
            }
            // replace removes the current fragment from the container before adding the target.
            transaction.replace(R.id.main_ll_content, to);
        }
        transaction.commit();
    }

    // 加号点击跳转添加联系人
    public void gotoAddAccount()
    {
        replayMainFragment(AddAccountFragment.class, true);
    }

    // 隐藏底部
    public void dismissBottom()
    {
        // INVISIBLE keeps the bar's space in the layout, unlike GONE.
        bottom.setVisibility(View.INVISIBLE);
    }

    public void showBottom()
    {
        bottom.setVisibility(View.VISIBLE);
    }

    public void showBack()
    {
        back.setVisibility(View.VISIBLE);
    }

    public void dismissBack()
    {
        back.setVisibility(View.INVISIBLE);
    }

    // 跳转到通讯录界面
    public void gotoAccountCenter(boolean enableBack)
    {
        // enableBack decides whether the current screen is pushed, so back can return to it.
        replayMainFragment(ShowAccountFragment.class, enableBack);
    }

    public void showOperation()
    {
        operation.setVisibility(View.VISIBLE);
    }

    public void dismissOperation()
    {
        operation.setVisibility(View.INVISIBLE);
    }

    public void setMenu(int titleid, boolean needShowBack)
    {
        // Both title-and-back variants always hide the action button.
        operation.setVisibility(View.INVISIBLE);
        if (needShowBack)
        {
            back.setVisibility(View.VISIBLE);
        }
        else
        {
            back.setVisibility(View.INVISIBLE);
        }
        menu.setVisibility(View.VISIBLE);
        title.setText(getString(titleid));
    }

    public void setMenu(String str, boolean needShowBack)
    {

        // Same as the resource-id form, with the title given as text.
        operation.setVisibility(View.INVISIBLE);
        if (needShowBack)
        {
            back.setVisibility(View.VISIBLE);
        }
        else
        {
            back.setVisibility(View.INVISIBLE);
        }
        menu.setVisibility(View.VISIBLE);
        title.setText(str);
    }

    // 后退键监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key is routed into the app's own back list; other keys go on to the system.
        if (event.getAction() == KeyEvent.ACTION_DOWN
            && keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Returning true stops the system's default back handling, so the app closes only by
            // way of back().
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
