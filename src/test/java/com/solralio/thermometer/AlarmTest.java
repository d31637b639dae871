package com.solralio.thermometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.widget.ImageView;
import com.solralio.thermometer.fragment.EditMessageFragment;
import com.solralio.thermometer.fragment.NowShowTemperatureFragment;
import com.solralio.thermometer.fragment.NowWarnFragment;
import com.solralio.thermometer.util.WarnUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Alarms, and WarnUtil's rules that they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
  private final Context app = RuntimeEnvironment.getApplication();
  private final SharedPreferences sp = app.getSharedPreferences("thermometer_sp", 0);
  private MainFragmentActivity main;

  @Before
  public void setUp() {
    Phone.setUp();
  }

  @After
  public void tearDown() {
    Phone.tearDown();
  }

  private void connect() {
    Steps.account("小明");
    main = Phone.launch();
    Steps.connect(main);
  }

  private MediaPlayer player(String field) {
    return ReflectionHelpers.getField(Phone.service.get(), field);
  }

  private int alertImage() {
    return shadowOf(((ImageView) main.findViewById(R.id.now_im_alert)).getDrawable()).getCreatedFromResId();
  }

  @Test
  public void dangerousReadingAlarmsAndDoSomethingStopsItForTheNote() {
    connect();
    Phone.thermometer.sendTemperature(40.2f);
    ShadowLooper.idleMainLooper();
    assertTrue(player("mp_dangerous").isPlaying());
    assertTrue(Steps.content(main) instanceof NowWarnFragment);
    assertEquals(R.drawable.alert_hong, alertImage());
    assertTrue(shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    assertFalse(sp.getBoolean("KEY_GOTO_WARN", true));

    Steps.tap(main, R.id.now_tv_alert_dosth);
    assertFalse(player("mp_dangerous").isPlaying());
    assertTrue(Steps.content(main) instanceof EditMessageFragment);
  }

  @Test
  public void readingAboveTheAlertPointAlarmsAndKeepMonitoringGoesBack() {
    connect();
    Phone.thermometer.sendTemperature(38.5f);
    ShadowLooper.idleMainLooper();
    assertTrue(player("mp_high38_40").isPlaying());
    assertEquals(R.drawable.alert_cheng, alertImage());

    Steps.tap(main, R.id.now_tv_alert_keep_monitoring);
    assertFalse(player("mp_high38_40").isPlaying());
    assertTrue(Steps.content(main) instanceof NowShowTemperatureFragment);
  }

  @Test
  public void lowReadingForLongShowsLostDialogWhoseOkStopsTheAlarm() {
    connect();
    Phone.thermometer.sendTemperature(33.0f);
    ShadowLooper.idleMainLooper();
    assertFalse(sp.getBoolean("KEY_SHOW_LOST", false));
    // seven minutes pass below 34
    WarnUtil.saveCurWarnTime(sp, WarnUtil.WARN_TYPE_LOST, System.currentTimeMillis() - 7 * 60 * 1000);
    Phone.thermometer.sendTemperature(33.0f);
    ShadowLooper.idleMainLooper();
    assertTrue(sp.getBoolean("KEY_SHOW_LOST", false));
    assertTrue(player("mp_lost").isPlaying());
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(main.getString(R.string.daizi_lost), shadowOf(dialog).getMessage().toString());

    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertFalse(player("mp_lost").isPlaying());
    assertFalse(sp.getBoolean("KEY_SHOW_LOST", true));
  }

  @Test
  public void warningOverTheDayChartReturnsToMain() {
    connect();
    HorizonRecordActivity chart = Phone.open(HorizonRecordActivity.class,
        new Intent(app, HorizonRecordActivity.class).putExtra("day", "2026-12-01"));
    Phone.thermometer.sendTemperature(40.5f);
    ShadowLooper.idleMainLooper();
    assertEquals(MainFragmentActivity.class.getName(),
        shadowOf(chart).getNextStartedActivity().getComponent().getClassName());
    assertTrue(chart.isFinishing());
    Phone.front(main);
    assertTrue(Steps.content(main) instanceof NowWarnFragment);
  }

  @Test
  public void toWarnThresholds() {
    WarnUtil.init(sp);
    assertEquals(WarnUtil.WARN_TO_DANGEROUS, WarnUtil.toWarn(40f, 38f, 25, sp));
    assertEquals(WarnUtil.WARN_TO_HIGH, WarnUtil.toWarn(38.1f, 38f, 25, sp));
    assertEquals(WarnUtil.WARN_NO_THING, WarnUtil.toWarn(38f, 38f, 25, sp));
    assertEquals(WarnUtil.WARN_NO_THING, WarnUtil.toWarn(34f, 38f, 25, sp));
    // below 34 only counts once it has lasted six minutes
    assertEquals(WarnUtil.WARN_NO_THING, WarnUtil.toWarn(33.9f, 38f, 25, sp));
  }

  @Test
  public void toWarnRepeatIntervals() {
    WarnUtil.init(sp);
    long now = System.currentTimeMillis();
    assertEquals(WarnUtil.WARN_TO_DANGEROUS, WarnUtil.toWarn(40.5f, 38f, 25, sp));
    assertEquals(WarnUtil.WARN_NO_THING, WarnUtil.toWarn(40.5f, 38f, 25, sp));
    WarnUtil.saveCurWarnTime(sp, WarnUtil.WARN_TYPE_DANGEROUS, now - 61 * 1000);
    assertEquals(WarnUtil.WARN_TO_DANGEROUS, WarnUtil.toWarn(40.5f, 38f, 25, sp));

    assertEquals(WarnUtil.WARN_TO_HIGH, WarnUtil.toWarn(39f, 38f, 25, sp));
    assertEquals(WarnUtil.WARN_NO_THING, WarnUtil.toWarn(39f, 38f, 25, sp));
    WarnUtil.saveCurWarnTime(sp, WarnUtil.WARN_TYPE_HIGH, now - 24 * 60 * 1000);
    assertEquals(WarnUtil.WARN_NO_THING, WarnUtil.toWarn(39f, 38f, 25, sp));
    WarnUtil.saveCurWarnTime(sp, WarnUtil.WARN_TYPE_HIGH, now - 26 * 60 * 1000);
    assertEquals(WarnUtil.WARN_TO_HIGH, WarnUtil.toWarn(39f, 38f, 25, sp));
    // back at or under the alert point, the next high reading alarms at once
    WarnUtil.toWarn(37f, 38f, 25, sp);
    assertEquals(WarnUtil.WARN_TO_HIGH, WarnUtil.toWarn(39f, 38f, 25, sp));

    // lost: first after six minutes, then every two
    WarnUtil.init(sp);
    WarnUtil.saveCurWarnTime(sp, WarnUtil.WARN_TYPE_LOST, now - 5 * 60 * 1000);
    assertEquals(WarnUtil.WARN_NO_THING, WarnUtil.toWarn(33f, 38f, 25, sp));
    WarnUtil.saveCurWarnTime(sp, WarnUtil.WARN_TYPE_LOST, now - 7 * 60 * 1000);
    assertEquals(WarnUtil.WARN_DEVICE_LOST, WarnUtil.toWarn(33f, 38f, 25, sp));
    assertEquals(WarnUtil.WARN_NO_THING, WarnUtil.toWarn(33f, 38f, 25, sp));
    WarnUtil.saveCurWarnTime(sp, WarnUtil.WARN_TYPE_LOST, now - 3 * 60 * 1000);
    assertEquals(WarnUtil.WARN_DEVICE_LOST, WarnUtil.toWarn(33f, 38f, 25, sp));
  }
}
