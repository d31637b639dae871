/*
 * Checks the decoding that connecting rests on. MyUtils.hexDigitToInt is tested on single
 * characters. Then, on a connected main screen, the test checks how temperature and battery
 * notifications land in MainFragmentActivity's static fields and what the app writes back.
 */
package com.solralio.thermometer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.solralio.thermometer.util.MyUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The decoding of the thermometer's notifications that connecting and the live reading rest on. */
@RunWith(RobolectricTestRunner.class)
public class DecodingTest {
  @After
  public void tearDown() {
    Phone.tearDown();
  }

  @Test
  public void hexDigitToIntReadsOneHexDigit() {
    assertEquals(0, MyUtils.hexDigitToInt('0'));
    assertEquals(9, MyUtils.hexDigitToInt('9'));
    assertEquals(10, MyUtils.hexDigitToInt('A'));
    assertEquals(15, MyUtils.hexDigitToInt('F'));
    // A character outside 0-9 and A-F gives 0 rather than an error.
    assertEquals(0, MyUtils.hexDigitToInt('G'));
  }

  @Test
  public void notificationsGiveTemperatureAndClampedBattery() {
    // Set up inside the test because the hex test needs no phone; Phone.tearDown skips whatever
    // was never created.
    Phone.setUp();
    Steps.account("小明");
    Steps.connect(Phone.launch());

    Phone.thermometer.sendTemperature(38.0f); // tenths 0x17C
    assertEquals(38.0f, MainFragmentActivity.mCurTemperature, 0f);
    // After each temperature the app writes the single byte 0x03 back to the thermometer.
    assertArrayEquals(new byte[] {0x03}, Phone.thermometer.lastWritten());

    Phone.thermometer.sendBattery(55);
    assertEquals(55, MainFragmentActivity.mCurDianliang);
    Phone.thermometer.sendBattery(200);
    // Battery values are clamped to 1..100: 200 becomes 100, and 0 becomes 1.
    assertEquals(100, MainFragmentActivity.mCurDianliang);
    Phone.thermometer.sendBattery(0);
    assertEquals(1, MainFragmentActivity.mCurDianliang);
    ShadowLooper.idleMainLooper();
  }
}
