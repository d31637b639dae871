/*
 * Drives the connect flow under Robolectric. Each test gets a fresh phone, an account and a
 * launched main screen from Phone and Steps. It then taps the connect area, waits for the LE scan
 * that the app starts on its own thread, and has a Thermometer answer it. The assertions read the
 * default adapter's scan callbacks and the shared Phone.service controller, which Phone.tearDown
 * destroys after each test. The cases are a found device, another device after the app opens
 * again, a scan that finds nothing, and disconnecting and reconnecting from settings.
 */
package com.solralio.thermometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.view.View;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import stub.Thermometer;

/** Connecting to the thermometer. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
  /**
   * Reassigned in the reopen test, so the steps after that act on the new activity.
   */
  private MainFragmentActivity main;

  @Before
  public void setUp() {
    // Must come before launch: it turns BLE on and creates the Thermometer that the scan is meant
    // to find.
    Phone.setUp();
    Steps.account("小明");
    main = Phone.launch();
  }

  @After
  public void tearDown() {
    Phone.tearDown();
  }

  @Test
  public void connectAreaScansFindsTheThermometerAndShowsConnected() {
    // The label changes at once, before the scan thread has registered any callback.
    Steps.tap(main, R.id.now_ll_connect);
    assertEquals(main.getString(R.string.scanning), Steps.text(main, R.id.now_tv_connect));
    // Answering before this returns would find no registered callback, because the scan starts on
    // another thread.
    Phone.waitForScan();
    assertTrue(Phone.thermometer.answerScan());
    ShadowLooper.idleMainLooper();
    // Once the device is found the app stops scanning, so no LE callback is left on the adapter.
    assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    assertEquals(Phone.thermometer.device.getAddress(), main.mDeviceAddress);
    assertEquals(BluetoothLeService.STATE_CONNECTED, Phone.service.get().getConnectionState());

    Phone.thermometer.sendTemperature(36.6f);
    // Idling runs the UI updates that the notification posted to the main looper.
    ShadowLooper.idleMainLooper();
    assertEquals(View.VISIBLE, main.findViewById(R.id.now_rl_connected).getVisibility());
    assertEquals("36.6℃", Steps.text(main, R.id.now_tv_current_temperature));

    Steps.tap(main, R.id.main_im_setting);
    assertEquals(main.getString(R.string.connected), Steps.text(main, R.id.setting_tv_blt_connected));
  }

  @Test
  public void anotherThermometerFoundWhenTheAppOpensAgainIsTheOneConnected() {
    Steps.connect(main);
    // The service keeps running after the link drops, and Phone.service still points at it.
    Phone.thermometer.dropLink();
    Thermometer other = new Thermometer("C4:BE:84:65:43:21");
    // the service lives on; the app is opened again and scans
    main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
    Steps.tap(main, R.id.now_ll_connect);
    Phone.waitForScan();
    assertTrue(other.answerScan());
    ShadowLooper.idleMainLooper();
    assertEquals(BluetoothLeService.STATE_CONNECTED, Phone.service.get().getConnectionState());
    other.sendTemperature(36.8f);
    ShadowLooper.idleMainLooper();
    assertEquals("36.8℃", Steps.text(main, R.id.now_tv_current_temperature));
  }

  @Test
  public void withNoDeviceInRangeNotFoundShowsAfterTheScan() {
    Steps.tap(main, R.id.now_ll_connect);
    Phone.waitForScan();
    // Ten seconds of main-looper time let the scan run out with no device answering.
    ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
    assertEquals(main.getString(R.string.not_find_devices), Steps.text(main, R.id.now_tv_connect));
    assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
  }

  @Test
  public void settingsBluetoothIconDisconnectsAndConnectsAgain() {
    Steps.connect(main);
    Steps.tap(main, R.id.main_im_setting);
    // The same icon toggles the link: the first tap disconnects and the second reconnects.
    Steps.tap(main, R.id.setting_im_blt_connected);
    assertEquals(main.getString(R.string.disconnect), Steps.text(main, R.id.setting_tv_blt_connected));
    assertEquals(BluetoothLeService.STATE_DISCONNECTED, Phone.service.get().getConnectionState());

    Steps.tap(main, R.id.setting_im_blt_connected);
    assertEquals(BluetoothLeService.STATE_CONNECTED, Phone.service.get().getConnectionState());
    assertEquals(main.getString(R.string.connected), Steps.text(main, R.id.setting_tv_blt_connected));
    assertFalse(main.isFinishing());
  }
}
