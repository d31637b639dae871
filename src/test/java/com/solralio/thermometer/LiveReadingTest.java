/*
 * Follows a live temperature from the thermometer, through BluetoothLeService, into the record
 * table, the now screen's text and its XyView1 chart. It also covers the low-battery dialog and
 * saveNowData's clamping and keeping rules. NowShowTemperatureFragment.mRecords is a static list
 * shared across tests, so setUp empties it before its size and first element are checked.
 */
package com.solralio.thermometer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import com.solralio.thermometer.db.RecordDaoImpl;
import com.solralio.thermometer.fragment.NowShowTemperatureFragment;
import com.solralio.thermometer.model.Record;
import com.solralio.thermometer.view.XyView1;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Live reading, and the record keeping it rests on. */
@RunWith(RobolectricTestRunner.class)
public class LiveReadingTest {
  private final Context app = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() {
    Phone.setUp();
    Steps.account("小明");
    NowShowTemperatureFragment.mRecords.clear();
  }

  @After
  public void tearDown() {
    Phone.tearDown();
  }

  @Test
  public void readingShowsOnNowIsRecordedChartedAndAnswered() {
    MainFragmentActivity main = Phone.launch();
    Steps.connect(main);
    Phone.thermometer.sendTemperature(36.6f);
    // Each temperature is answered with the single byte 0x03.
    assertArrayEquals(new byte[] {0x03}, Phone.thermometer.lastWritten());
    // The service saves records on its own thread, so this polls the table for up to five seconds.
    Record saved = Phone.waitForRecords("小明", 1).get(0);
    assertEquals("36.6", saved.getTemperature());
    ShadowLooper.idleMainLooper();

    assertEquals("36.6℃", ((android.widget.TextView) main.findViewById(R.id.now_tv_current_temperature)).getText().toString());
    XyView1 chart = (XyView1) main.findViewById(R.id.now_view_xy);
    // The chart's first x label is the saved record's time.
    assertEquals(saved.getTime(), chart.xStr.getFirst());
  }

  @Test
  public void nowChartScrolledOrZoomedLabelsTheRecordsItDraws() {
    MainFragmentActivity main = Phone.launch();
    XyView1 chart = (XyView1) main.findViewById(R.id.now_view_xy);
    LinkedList<String> times = new LinkedList<>();
    LinkedList<Float> data = new LinkedList<>();
    for (int i = 0; i < 12; i++) {
      times.add(String.format("10:%02d", i));
      data.add(36.5f);
    }
    // Twelve points 10:00 to 10:11, with ten shown at a time.
    chart.setData(times, data, 10);
    // After dragging a full width left, the last ten points show, 10:02 to 10:11, and 10:00 has
    // scrolled off.
    Steps.drag(chart, chart.getWidth() / 2f, chart.getHeight() / 2f, -chart.getWidth());
    List<String> texts = Steps.texts(chart);
    assertTrue(texts.contains("10:02") && texts.contains("10:11"));
    assertFalse(texts.contains("10:00"));

    chart.setData(new LinkedList<>(times.subList(0, 1)), new LinkedList<>(data.subList(0, 1)), 10);
    chart.setScaleLevel(2);
    // XyView1 builds its span label from literal "From" and " To " text, so one point at level 2
    // reads "From10:00 To 10:00".
    assertTrue(Steps.texts(chart).contains("From10:00 To 10:00"));
  }

  @Test
  public void lowBatteryOpensOneDialog() {
    MainFragmentActivity main = Phone.launch();
    Steps.connect(main);
    // A battery of 9 opens the low-battery dialog.
    Phone.thermometer.sendBattery(9);
    ShadowLooper.idleMainLooper();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(main.getString(R.string.didianliang), shadowOf(dialog).getMessage().toString());
    // A lower value arriving while that dialog is open does not open a second one, so one dialog
    // has been shown.
    Phone.thermometer.sendBattery(8);
    ShadowLooper.idleMainLooper();
    assertEquals(1, ShadowDialog.getShownDialogs().size());
  }

  @Test
  public void savedRecordsAreClampedOnePerMinuteAndTheLastTenKept() {
    // Built directly, outside Phone.service, so Phone.tearDown does not destroy it and the test
    // calls onDestroy itself.
    BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
    // Saved temperatures are clamped to 34..40: 42 is kept as "40.0" and 30 as "34.0". The newest
    // record is first in mRecords.
    service.saveNowData(42f);
    assertEquals("40.0", NowShowTemperatureFragment.mRecords.getFirst().getTemperature());
    service.saveNowData(30f);
    assertEquals("34.0", NowShowTemperatureFragment.mRecords.getFirst().getTemperature());
    // Ten more saves bring the total to twelve, yet the list keeps only the latest ten.
    for (int i = 0; i < 10; i++) {
      service.saveNowData(36f + i / 10f);
    }
    assertEquals(10, NowShowTemperatureFragment.mRecords.size());
    // the table keeps one record a minute: the first of each
    List<Record> stored = new RecordDaoImpl(app).getAllRecordsByUser("小明");
    Set<String> minutes = new HashSet<>();
    for (Record record : stored) {
      assertTrue(minutes.add(record.getDay() + " " + record.getTime()));
    }
    assertEquals("40.0", stored.get(0).getTemperature());
    // The twelve saves run back to back and may straddle a minute boundary, so the check asks only
    // for fewer rows than saves.
    assertTrue(stored.size() < 12);
    service.onDestroy();
  }
}
