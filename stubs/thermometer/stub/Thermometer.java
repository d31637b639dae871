/*
 * Stand-in for the Techtion Bluetooth LE body thermometer, on Robolectric's Bluetooth shadows. It is a
 * device named "Techtion" that answers the app's LE scan, accepts the GATT connection with the read and
 * send services of GattAttributes, sends temperature and battery notifications encoded as the device
 * does, keeps what the app writes to it, and can drop the link and stay out of range.
 */
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import com.solralio.thermometer.GattAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

public class Thermometer implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
  public static final String NAME = "Techtion";
  public static final String ADDRESS = "C4:BE:84:12:34:56";

  public final BluetoothDevice device;
  private final BluetoothGattCharacteristic reading;
  private final BluetoothGattCharacteristic command;
  private BluetoothGatt gatt;
  private boolean inRange = true;

  public Thermometer() {
    this(ADDRESS);
  }

  /** A thermometer with another address, as a second one the user has. */
  public Thermometer(String address) {
    device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    shadowOf(device).setName(NAME);
    shadowOf(device).setGattConnectionInterceptor(this);
    reading = new BluetoothGattCharacteristic(GattAttributes.READ_CHARACTERSTIC,
        BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
        BluetoothGattCharacteristic.PERMISSION_READ);
    reading.addDescriptor(new BluetoothGattDescriptor(GattAttributes.READ_DESCRIPTOR,
        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
    command = new BluetoothGattCharacteristic(GattAttributes.SEND_CHARACTERSTIC,
        BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
  }

  /** Answers every LE scan the app has running; false when none runs or the device is out of range. */
  public boolean answerScan() {
    ArrayList<BluetoothAdapter.LeScanCallback> scans =
        new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks());
    if (!inRange || scans.isEmpty()) {
      return false;
    }
    for (BluetoothAdapter.LeScanCallback scan : scans) {
      scan.onLeScan(device, -50, new byte[0]);
    }
    return true;
  }

  @Override
  public void onNewGattConnection(BluetoothGatt newGatt) {
    gatt = newGatt;
    ShadowBluetoothGatt shadow = shadowOf(gatt);
    BluetoothGattService readService =
        new BluetoothGattService(GattAttributes.READ_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    readService.addCharacteristic(reading);
    BluetoothGattService sendService =
        new BluetoothGattService(GattAttributes.SEND_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    sendService.addCharacteristic(command);
    shadow.addDiscoverableService(readService);
    shadow.addDiscoverableService(sendService);
    shadow.allowCharacteristicNotification(reading);
    if (!inRange) {
      shadow.setGattCallback(null);
      return;
    }
    // the link comes up after connectGatt has returned, as on a phone
    new Handler(Looper.getMainLooper()).post(() -> shadow.notifyConnection(device.getAddress()));
  }

  /** Sends a temperature in degrees Celsius: the last three bytes are 0x3H 0xHH 0x00, H the hex digits of tenths. */
  public void sendTemperature(float celsius) {
    int tenths = Math.round(celsius * 10);
    notifyApp(new byte[] {0, 0, 0, (byte) (0x30 | (tenths >> 8 & 0x0F)), (byte) (tenths & 0xFF), 0});
  }

  /** Sends a battery level in percent: the last three bytes are 0x40 0xHH 0x00. */
  public void sendBattery(int percent) {
    notifyApp(new byte[] {0, 0, 0, 0x40, (byte) percent, 0});
  }

  private void notifyApp(byte[] value) {
    BluetoothGattDescriptor cccd = reading.getDescriptor(GattAttributes.READ_DESCRIPTOR);
    if (gatt == null || !shadowOf(gatt).isConnected()
        || !Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, cccd.getValue())) {
      throw new IllegalStateException("the app has not enabled notifications on a live link");
    }
    reading.setValue(value);
    shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, reading);
  }

  /** The last bytes the app wrote to the device, or null. */
  public byte[] lastWritten() {
    return gatt == null ? null : shadowOf(gatt).getLatestWrittenBytes();
  }

  /** Drops the link and leaves range: the app's reconnects go unanswered. */
  public void dropLink() {
    inRange = false;
    if (gatt != null) {
      shadowOf(gatt).notifyDisconnection(device.getAddress());
      shadowOf(gatt).setGattCallback(null);
    }
  }
}
