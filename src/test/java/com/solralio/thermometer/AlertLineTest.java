package com.solralio.thermometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Alert point by dragging the Now screen's line. */
@RunWith(RobolectricTestRunner.class)
public class AlertLineTest {
  @After
  public void tearDown() {
    Phone.tearDown();
  }

  /** A finger on the line moves DY px in steps of 20; the events are relative to the moving line. */
  private static void drag(View line, int dy) {
    int top = line.getTop();
    Steps.touch(line, MotionEvent.ACTION_DOWN, 0, 0);
    int step = dy > 0 ? 20 : -20;
    for (int finger = step; Math.abs(finger) <= Math.abs(dy); finger += step) {
      Steps.touch(line, MotionEvent.ACTION_MOVE, 0, finger - (line.getTop() - top));
    }
    Steps.touch(line, MotionEvent.ACTION_UP, 0, dy - (line.getTop() - top));
  }

  @Test
  public void draggingTheLineStoresTheAlertPointWithin36To40() {
    Phone.setUp();
    Steps.account("小明");
    MainFragmentActivity main = Phone.launch();
    ShadowLooper.idleMainLooper();
    SharedPreferences sp = main.getSharedPreferences("thermometer_sp", 0);
    View line = main.findViewById(R.id.now_ll_line);
    TextView shown = (TextView) main.findViewById(R.id.now_tv_show_temperature);
    assertEquals("38.0", shown.getText().toString());
    // the line's middle stands on the chart's 38 gridline
    int dY = ReflectionHelpers.getField(main.findViewById(R.id.now_view_xy), "dY");
    View bar = main.findViewById(R.id.now_tv_line);
    assertEquals(dY * (41 - 38), line.getTop() + bar.getTop() + bar.getHeight() / 2, 5);

    drag(line, 100);
    float lower = sp.getFloat("alert_point", 0);
    assertTrue(lower > 36f && lower < 38f);
    assertEquals(String.valueOf(lower), shown.getText().toString());

    drag(line, 2000); // past the bottom: held at 36
    assertEquals(36.0f, sp.getFloat("alert_point", 0), 0f);
    drag(line, -2000); // past the top: held at 40
    assertEquals(40.0f, sp.getFloat("alert_point", 0), 0f);
    assertEquals("40.0", shown.getText().toString());
  }
}
