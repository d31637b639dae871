package com.solralio.thermometer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The phone's part under Robolectric: what the device gives the app, and nothing more. */
public class Phone {
  static final int[] SOUNDS = {
    R.raw.bt_break, R.raw.bt_connect, R.raw.danger, R.raw.high37_38, R.raw.high38_40, R.raw.lost, R.raw.notify
  };

  /** BLE feature and adapter on, and media info for the app's sounds. */
  public static void setUp() {
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    for (int id : SOUNDS) {
      ShadowMediaPlayer.addMediaInfo(
          DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + id),
          new ShadowMediaPlayer.MediaInfo(100, 0));
    }
  }
}
