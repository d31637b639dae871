/*
 * Drives the settings screens through taps, touches and seek-bar drags on a launched main activity
 * with a stored current account. Each test then checks three things: the SharedPreferences the app
 * writes, the texts it shows and the objects it touches. Those objects are the window, the system
 * settings, media players, drawn canvas text and dialogs. A change made on one screen is checked
 * on another, such as the unit shown on the Now screen or the alert interval the service uses.
 * Every action idles the main looper so the app's posted work runs before an assertion.
 */
package com.solralio.thermometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.SeekBar;
import com.solralio.thermometer.fragment.AlertMethodFragment;
import com.solralio.thermometer.fragment.NowWarnFragment;
import com.solralio.thermometer.fragment.SettingFragment;
import com.solralio.thermometer.util.MyUtils;
import com.solralio.thermometer.util.WarnUtil;
import com.solralio.thermometer.view.XyView1;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import kankan.wheel.widget.WheelView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Settings, alert method, temperature unit, custom alert point and exit. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
  /**
   * The application context gives the tests the same SharedPreferences file the app reads and
   * writes under that name.
   */
  private final Context app = RuntimeEnvironment.getApplication();
  /**
   * Mode 0 is private mode; preference asserts read this instance directly.
   */
  private final SharedPreferences sp = app.getSharedPreferences("thermometer_sp", 0);
  private MainFragmentActivity main;

  /**
   * Each test starts from a fresh phone, a stored current account and a launched main activity, in
   * that order, since launch reads the current account.
   */
  @Before
  public void setUp() {
    Phone.setUp();
    Steps.account("小明");
    main = Phone.launch();
  }

  @After
  public void tearDown() {
    Phone.tearDown();
  }

  /**
   * Looks the bar up again on each call, so it finds the one on the screen showing now after taps
   * have swapped fragments.
   */
  private SeekBar bar(int id) {
    return (SeekBar) main.findViewById(id);
  }

  /**
   * Calls the activity's key handler directly rather than dispatching the key, then idles so
   * fragment changes or the exit dialog it posts are in place.
   */
  private void pressBack() {
    main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    ShadowLooper.idleMainLooper();
  }

  /**
   * The bar starts at 128. Dragging to 204 sets the window brightness at once (204 / 255 = 0.8),
   * while the system setting keeps 128 until the finger lifts.
   */
  @Test
  public void brightnessBarSetsTheWindowAndOnReleaseTheSystemSetting() {
    Steps.tap(main, R.id.main_im_setting);
    SeekBar bar = bar(R.id.setting_sb_liangdu);
    assertEquals(128, bar.getProgress());
    // Touches at the bar's vertical middle so every event lands on the track.
    float y = bar.getHeight() / 2f;
    Steps.touch(bar, MotionEvent.ACTION_DOWN, Steps.thumbX(bar, 128), y);
    Steps.touch(bar, MotionEvent.ACTION_MOVE, Steps.thumbX(bar, 204), y);
    assertEquals(0.8f, main.getWindow().getAttributes().screenBrightness, 0.01f);
    assertEquals(128, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
    Steps.touch(bar, MotionEvent.ACTION_UP, Steps.thumbX(bar, 204), y);
    assertEquals(204, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
  }

  /**
   * Releasing at 5 snaps to the first stop, index 0, shown as ten minutes and stored as 0. A high
   * reading eleven minutes after the last warning must then reopen the warning screen.
   */
  @Test
  public void alertIntervalSnapsToAStopThatTheServiceThenUses() {
    Steps.tap(main, R.id.main_im_setting);
    Steps.slide(bar(R.id.setting_sb_alert_time), 5);
    assertEquals(0, bar(R.id.setting_sb_alert_time).getProgress());
    assertEquals("10" + main.getString(R.string.minute), Steps.text(main, R.id.setting_tv_alert_time));
    assertEquals(0, sp.getInt("alert_time", -1));

    Steps.tap(main, R.id.main_im_now);
    Steps.connect(main);
    Phone.thermometer.sendTemperature(38.5f);
    ShadowLooper.idleMainLooper();
    // Dismissing the first warning is what records a warning time; the next line then moves that
    // time back.
    Steps.tap(main, R.id.now_tv_alert_keep_monitoring);
    // eleven minutes later, still high: ten minutes is the interval now, not the default 25
    WarnUtil.saveCurWarnTime(sp, WarnUtil.WARN_TYPE_HIGH, System.currentTimeMillis() - 11 * 60 * 1000);
    Phone.thermometer.sendTemperature(38.5f);
    ShadowLooper.idleMainLooper();
    assertTrue(Steps.content(main) instanceof NowWarnFragment);
  }

  /**
   * Each pair is a release position and the stop it snaps to. The bar goes to the nearest of seven
   * stops, 0, 18, 33, 50, 66, 83 and 100, with a tie going to the lower one. For example, 9 is
   * midway between 0 and 18 and stays 0, and 58 is midway between 50 and 66 and stays 50, while 59
   * goes to 66.
   */
  @Test
  public void alertIntervalStops() {
    Steps.tap(main, R.id.main_im_setting);
    SeekBar bar = bar(R.id.setting_sb_alert_time);
    int[][] snaps = {
      {9, 0}, {15, 18}, {25, 18}, {26, 33}, {35, 33}, {41, 33}, {42, 50}, {58, 50}, {59, 66}, {65, 66},
      {74, 66}, {75, 83}, {91, 83}, {92, 100}, {100, 100}
    };
    for (int[] snap : snaps) {
      Steps.slide(bar, snap[0]);
      // The message names the release position, so a failure shows which one snapped wrong.
      assertEquals("released at " + snap[0], snap[1], bar.getProgress());
    }
  }

  /**
   * The battery bar mirrors the last reading of 60 percent, and a drag to 10 leaves it at 60.
   */
  @Test
  public void batteryShowsTheLastReadingAndIgnoresTouch() {
    Steps.connect(main);
    Phone.thermometer.sendBattery(60);
    ShadowLooper.idleMainLooper();
    Steps.tap(main, R.id.main_im_setting);
    assertEquals("60%", Steps.text(main, R.id.setting_tv_dianliang));
    Steps.slide(bar(R.id.setting_sb_dianliang), 10);
    assertEquals(60, bar(R.id.setting_sb_dianliang).getProgress());
  }

  /**
   * The create listener records the shadow of every MediaPlayer the app builds, so the last one is
   * the preview started by the volume drag. Volume 80 is stored as an int, and the activity keeps
   * it as 0.8 for playback. Vibrate defaults to on, so the first tap turns it off and the second
   * back on, each time with a matching icon.
   */
  @Test
  public void alertMethodStoresTheVolumeWithAPreviewAndTogglesVibrate() {
    List<ShadowMediaPlayer> players = new ArrayList<>();
    ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    Steps.tap(main, R.id.main_im_setting);
    Steps.tap(main, R.id.setting_ll_alert_method);
    assertTrue(Steps.content(main) instanceof AlertMethodFragment);
    Steps.slide(bar(R.id.alert_method_sb_voice), 80);
    assertEquals(80, sp.getInt("alert_volume", -1));
    assertEquals(0.8f, main.mCurWarnVolume, 0.001f);
    ShadowMediaPlayer preview = players.get(players.size() - 1);
    assertEquals(0.8f, preview.getLeftVolume(), 0.001f);
    assertTrue(preview.isReallyPlaying());

    ImageView vibrate = (ImageView) main.findViewById(R.id.alert_method_im_vibrate);
    Steps.tap(main, R.id.alert_method_im_vibrate);
    assertFalse(sp.getBoolean("vibrate_enable", true));
    assertEquals(R.drawable.off, shadowOf(vibrate.getDrawable()).getCreatedFromResId());
    Steps.tap(main, R.id.alert_method_im_vibrate);
    assertTrue(sp.getBoolean("vibrate_enable", false));
    assertEquals(R.drawable.on, shadowOf(vibrate.getDrawable()).getCreatedFromResId());
  }

  /**
   * Opens the unit screen from settings, picks the row and goes back, so it ends on the settings
   * screen.
   */
  private void chooseUnit(int row) {
    Steps.tap(main, R.id.main_im_setting);
    Steps.tap(main, R.id.setting_ll_temperature_unit);
    Steps.tap(main, row);
    Steps.tap(main, R.id.main_im_back);
  }

  /** A canvas that keeps the texts drawn on it. */
  private static class TextCanvas extends Canvas {
    final List<String> texts = new ArrayList<>();

    TextCanvas() {
      super(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
    }

    @Override
    public void drawText(String text, float x, float y, Paint paint) {
      // Records the text instead of drawing it.
      texts.add(text.trim());
    }
  }

  /**
   * Readings stay stored in Celsius and are converted for display: 37.0 becomes 98.6, the axis
   * label 96.8 is 36.0, and 40.2 becomes 104.36, shown as 104.4. After switching back, the same
   * readings show as 37.0 and 40.2 again.
   */
  @Test
  public void fahrenheitShowsOnEveryScreenAndCelsiusComesBack() {
    Steps.connect(main);
    Phone.thermometer.sendTemperature(37.0f);
    ShadowLooper.idleMainLooper();
    chooseUnit(R.id.temperature_unit_ll_f);
    assertEquals("℉", sp.getString("temperature_unit", null));
    // Picking a unit returns to the settings screen, where the alert point is already shown in
    // Fahrenheit.
    assertTrue(Steps.content(main) instanceof SettingFragment);
    assertEquals("98.6℉", Steps.text(main, R.id.setting_tv_alert_point));

    Steps.tap(main, R.id.main_im_now);
    assertEquals("98.6℉", Steps.text(main, R.id.now_tv_current_temperature));
    TextCanvas axis = new TextCanvas();
    ((XyView1) main.findViewById(R.id.now_view_xy)).draw(axis);
    assertTrue(axis.texts.toString(), axis.texts.contains("96.8"));

    Phone.thermometer.sendTemperature(40.2f);
    ShadowLooper.idleMainLooper();
    assertEquals("104.4℉", Steps.text(main, R.id.now_tv_alert_cur_temperature));
    // Dismisses the warning screen that the high reading opened, so the unit can be changed from
    // settings.
    Steps.tap(main, R.id.now_tv_alert_keep_monitoring);

    chooseUnit(R.id.temperature_unit_ll_c);
    assertEquals("37.0℃", Steps.text(main, R.id.setting_tv_alert_point));
    Steps.tap(main, R.id.main_im_now);
    assertEquals("40.2℃", Steps.text(main, R.id.now_tv_current_temperature));
  }

  /** Turns a wheel by ITEMS rows (positive: up, to higher numbers) and lets it settle. */
  private void turn(int wheelId, int items) {
    WheelView wheel = (WheelView) main.findViewById(wheelId);
    float x = wheel.getWidth() / 2f;
    float y = wheel.getHeight() / 2f;
    int row = Math.round(40 * app.getResources().getDisplayMetrics().density);
    Steps.touch(wheel, MotionEvent.ACTION_DOWN, x, y);
    for (int i = 1; i <= Math.abs(items); i++) {
      Steps.touch(wheel, MotionEvent.ACTION_MOVE, x, y - Integer.signum(items) * i * row);
    }
    Steps.touch(wheel, MotionEvent.ACTION_UP, x, y - items * row);
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
  }

  /**
   * Both wheels store the alert point in Celsius. Turning the first wheel up once goes from 37 to
   * 38, and the second wheel twice gives 38.2. The first wheel is cyclic from 37 to 40, so two
   * turns down from 38 pass 37 and land on 40. In Fahrenheit the first wheel wraps from 104 to 96,
   * and the stored value is converted back with fToC.
   */
  @Test
  public void customAlertPointWheelsShowAndStoreCelsiusInBothUnits() {
    Steps.tap(main, R.id.main_im_setting);
    Steps.tap(main, R.id.setting_ll_costomize_alert);
    turn(R.id.costomize_point_wv_first, 1);
    assertEquals("38.0℃", Steps.text(main, R.id.costomize_alert_tv_degree));
    assertEquals(38.0f, sp.getFloat("alert_point", 0), 0.001f);
    turn(R.id.costomize_point_wv_second, 2);
    assertEquals(38.2f, sp.getFloat("alert_point", 0), 0.001f);
    // 37 to 40, round and round
    turn(R.id.costomize_point_wv_first, -2);
    assertEquals("40.2℃", Steps.text(main, R.id.costomize_alert_tv_degree));
    assertEquals(40.2f, sp.getFloat("alert_point", 0), 0.001f);

    Steps.tap(main, R.id.main_im_back);
    chooseUnit(R.id.temperature_unit_ll_f);
    Steps.tap(main, R.id.setting_ll_costomize_alert);
    turn(R.id.costomize_point_wv_first, 1); // 104 is the last: on to 96
    // The tenths wheel is left as it is, so the expected text is built from its current item.
    int tenths = ((WheelView) main.findViewById(R.id.costomize_point_wv_second)).getCurrentItem();
    assertEquals("96." + tenths + "℉", Steps.text(main, R.id.costomize_alert_tv_degree));
    assertEquals(MyUtils.fToC(96.1f + tenths / 10f), sp.getFloat("alert_point", 0), 0.001f);
  }

  /**
   * Rounding is half up to one decimal. 37.25 gives 37.3, and in Fahrenheit 99.05 gives 99.1. The
   * unit used by getDefaultTemperature comes from the temperature_unit preference written here.
   */
  @Test
  public void conversionsRoundHalfUpToOneDecimal() {
    assertEquals(98.6f, MyUtils.cToF(37f), 0f);
    assertEquals(-40f, MyUtils.cToF(-40f), 0f);
    assertEquals(38.0f, MyUtils.fToC(100.4f), 0f);
    assertEquals(1.3f, MyUtils.getOneWeiFloat(12.5f), 0f);
    assertEquals(37.3f, MyUtils.getDefaultTemperature(app, 37.25f), 0f);
    assertEquals("37.3℃", MyUtils.getDefaultTemperatureAndUnit(app, 37.25f));
    sp.edit().putString("temperature_unit", "℉").commit();
    assertEquals(99.1f, MyUtils.getDefaultTemperature(app, 37.25f), 0f);
    assertEquals("99.1℉", MyUtils.getDefaultTemperatureAndUnit(app, 37.25f));
  }

  /**
   * A pushed screen such as alert method or temperature unit goes back to settings, by the back
   * icon or the back key alike. On settings the back key opens the exit dialog instead: its
   * negative button keeps the activity running, and its positive button finishes it.
   */
  @Test
  public void backOnAPushedScreenReturnsAndOnATopScreenAsksToExit() {
    Steps.tap(main, R.id.main_im_setting);
    Steps.tap(main, R.id.setting_ll_alert_method);
    Steps.tap(main, R.id.main_im_back);
    assertTrue(Steps.content(main) instanceof SettingFragment);
    Steps.tap(main, R.id.setting_ll_temperature_unit);
    pressBack();
    assertTrue(Steps.content(main) instanceof SettingFragment);

    pressBack();
    // Robolectric keeps the latest dialog shown, so this is the one the back key just opened.
    AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(main.getString(R.string.is_exit), shadowOf(exit).getMessage().toString());
    exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertFalse(main.isFinishing());
    pressBack();
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertTrue(main.isFinishing());
  }
}
