/*
 * Covers launch until main is usable: the splash resets the stored connect status and hands over
 * to main after 1500 ms, and main starts BluetoothLeService. It also covers main's key handling,
 * the account center shown when no account exists, and main finishing when BLE is missing or the
 * user refuses to turn Bluetooth on. Activities are built directly rather than through
 * Phone.launch, so no service controller is created. Phone.tearDown then only has the update
 * server to stop.
 */
package com.solralio.thermometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;
import com.solralio.thermometer.fragment.ShowAccountFragment;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Launching the app. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentActivityTest {
  @Before
  public void setUp() {
    Phone.setUp();
  }

  @After
  public void tearDown() {
    Phone.tearDown();
  }

  @Test
  public void splashResetsStatusThenOpensMainWhichStartsTheService() {
    // The app's preferences file, opened in private mode 0.
    SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("thermometer_sp", 0);
    // A non-zero status is stored first; the default of -1 in the read below proves that the
    // splash wrote 0 rather than leaving the key absent.
    sp.edit().putInt("KEY_CONNECT_STATUS", 2).commit();
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    assertEquals(0, sp.getInt("KEY_CONNECT_STATUS", -1));
    // After the splash's 1500 ms delay it starts main and finishes itself.
    ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
    Intent toMain = shadowOf(splash).getNextStartedActivity();
    assertEquals(MainFragmentActivity.class.getName(), toMain.getComponent().getClassName());
    assertTrue(splash.isFinishing());

    // Built with the intent the splash sent, as the phone would start it.
    MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, toMain).setup().get();
    assertEquals(BluetoothLeService.class.getName(),
        shadowOf(main).getNextStartedService().getComponent().getClassName());
  }

  @Test
  public void backGoesToTheAppAndVolumeKeysToThePhone() {
    MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
    // Back is consumed by the app (true), while volume keys return false and go to the system.
    assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
  }

  @Test
  public void noAccountOpensAccountCenterWithAddRow() {
    MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
    ShadowLooper.idleMainLooper();
    // With no account, the content area holds the account center instead of the now screen.
    assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_ll_content) instanceof ShowAccountFragment);
    ListView accounts = (ListView) main.findViewById(R.id.showaccount_lv_accounts);
    // The only row is the add-account row.
    assertEquals(1, accounts.getCount());
    TextView row = (TextView) accounts.getChildAt(0).findViewById(R.id.account_item_tv_name);
    assertEquals(main.getString(R.string.add_account), row.getText().toString());
  }

  @Test
  public void withoutBleMainFinishes() {
    // Switched off before the build, so main's onCreate sees no BLE feature, shows a toast and
    // finishes.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
        .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
    MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
    assertTrue(main.isFinishing());
    assertEquals(main.getString(R.string.ble_not_supported), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void bluetoothOffAsksToTurnOnAndRefusalCloses() {
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
    MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
    // With the adapter off, main asks for ACTION_REQUEST_ENABLE and stays open while waiting for
    // the answer.
    ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
    assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
    assertFalse(main.isFinishing());
    // A cancelled result closes main.
    shadowOf(main).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
    assertTrue(main.isFinishing());
  }
}
