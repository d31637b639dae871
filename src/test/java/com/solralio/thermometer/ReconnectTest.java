/*
 * Drops the link of a connected thermometer, which then stays out of range, and follows the
 * service's reconnect loop. Robolectric's main looper is paused, so its clock moves only when the
 * test idles it. The state turns disconnected at once and connecting with the first retry within
 * half a second. Retries stay under five through the first minute and reach five by the second,
 * when the disconnected alarm starts. Destroying the service must release that alarm player.
 */
package com.solralio.thermometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** Disconnect and reconnect. */
@RunWith(RobolectricTestRunner.class)
public class ReconnectTest {
  @After
  public void tearDown() {
    Phone.tearDown();
  }

  @Test
  public void droppedLinkIsTriedFiveTimesThenTheDisconnectedAlarmPlays() {
    Phone.setUp();
    Steps.account("小明");
    Steps.connect(Phone.launch());
    BluetoothLeService service = Phone.service.get();
    // The private player is read by reflection, so the isPlaying checks below look at the same
    // instance the service plays.
    MediaPlayer alarm = ReflectionHelpers.getField(service, "mp_disconnected");

    Phone.thermometer.dropLink();
    assertEquals(BluetoothLeService.STATE_DISCONNECTED, service.getConnectionState());
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    assertEquals(1, service.reConnectedCount);
    assertEquals(BluetoothLeService.STATE_CONNECTING, service.getConnectionState());
    ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
    assertTrue(service.reConnectedCount < 5);
    assertFalse(alarm.isPlaying());
    ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
    assertEquals(5, service.reConnectedCount);
    assertTrue(alarm.isPlaying());

    Phone.service.destroy();
    Phone.service = null;
    // END is the shadow's state once release() has been called on the player.
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(alarm).getState());
  }
}
