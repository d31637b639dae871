/*
 * Covers the history screens and the RecordDaoImpl rules beneath them. Records go straight into
 * the table through the record helper, so each test controls exactly what the day list, the
 * HorizonRecordActivity chart and the HorizonMessageActivity notes read. Screens are opened
 * through Phone.open with an intent carrying the "day" extra, which is also what the day list
 * hands on when a row is tapped. The last tests check that updateRecord updates an existing id or
 * inserts a new one, and that Record equality rests on the id alone.
 */
package com.solralio.thermometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.solralio.thermometer.db.RecordDaoImpl;
import com.solralio.thermometer.model.Record;
import com.solralio.thermometer.view.HorizontalListView;
import com.solralio.thermometer.view.XyView;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** History, and the record table's rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
  /**
   * The day that storeDay fills and that dayIntent opens.
   */
  private static final String DAY = "2026-12-03";
  /**
   * Reads and writes the same table that the screens query, through the Robolectric application
   * context.
   */
  private final RecordDaoImpl records = new RecordDaoImpl(RuntimeEnvironment.getApplication());

  @Before
  public void setUp() {
    Phone.setUp();
    Steps.account("小明");
  }

  @After
  public void tearDown() {
    Phone.tearDown();
  }

  private Record record(String id, String user, String day, String time, String temperature, String info, String impath) {
    Record record = new Record();
    record.setId(id);
    record.setUser(user);
    record.setDay(day);
    record.setTime(time);
    record.setTemperature(temperature);
    record.setInfo(info);
    record.setImpath(impath);
    // The has-message flag is info != null, so a record with empty info and no photos still counts
    // as a note, while null info does not.
    records.addRecord(record, info != null);
    return record;
  }

  /**
   * Four readings one minute apart. Only ids 2 and 4 carry notes, and id 4 holds two image paths
   * joined by '_'.
   */
  private void storeDay() {
    record("1", "小明", DAY, "08:00", "36.5", null, null);
    record("2", "小明", DAY, "08:01", "37.0", "喝水", "/sdcard/a.png");
    record("3", "小明", DAY, "08:02", "38.2", null, null);
    record("4", "小明", DAY, "08:03", "36.9", "吃药", "/sdcard/b.png_/sdcard/c.png");
  }

  private Intent dayIntent(Class<?> screen) {
    return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("day", DAY);
  }

  @Test
  public void historyListsTheCurrentAccountsDaysNewestFirstAndOpensADay() {
    // Days are stored out of order, and one day belongs to another account, so the list must
    // filter by account and sort newest first, leaving three days.
    record("a", "小明", "2026-12-01", "09:00", "36.5", null, null);
    storeDay();
    record("b", "小明", "2026-12-02", "09:00", "36.6", null, null);
    record("c", "小红", "2026-12-04", "09:00", "36.7", null, null);
    MainFragmentActivity main = Phone.launch();
    Steps.tap(main, R.id.main_im_history);
    ListView days = (ListView) main.findViewById(R.id.showrecord_lv_records);
    // Idling lays out the rows, so getChildAt(0) has a view to read.
    ShadowLooper.idleMainLooper();
    assertEquals(3, days.getCount());
    assertEquals(Arrays.asList(DAY, "2026-12-02", "2026-12-01"),
        Arrays.asList(days.getItemAtPosition(0), days.getItemAtPosition(1), days.getItemAtPosition(2)));
    assertEquals(DAY, ((TextView) days.getChildAt(0).findViewById(R.id.record_item_tv_day)).getText().toString());
    // Tapping a day row starts HorizonRecordActivity with that day as its "day" extra.
    Steps.tapRow(days, 0);
    Intent opened = shadowOf(main).getNextStartedActivity();
    assertEquals(HorizonRecordActivity.class.getName(), opened.getComponent().getClassName());
    assertEquals(DAY, opened.getStringExtra("day"));
  }

  /**
   * Repeats XyView's placement: point i sits dX*i + width/12 across and dY*(yMax - temperature)
   * down, using the chart's private dX and dY. For example, with dX = 100 and a width of 1200,
   * point 2 lies at x = 200 + 100 = 300.
   */
  private void tapPoint(XyView chart, int index, float temperature) {
    // where XyView draws point INDEX of the day
    int dX = ReflectionHelpers.getField(chart, "dX");
    int dY = ReflectionHelpers.getField(chart, "dY");
    float x = dX * index + chart.getWidth() / 12;
    float y = dY * (chart.yMax - temperature);
    Steps.touch(chart, MotionEvent.ACTION_DOWN, x, y);
    Steps.touch(chart, MotionEvent.ACTION_UP, x, y);
  }

  @Test
  public void dayChartHoldsTheDayZoomsWithinThreeLevelsAndOpensNotes() {
    storeDay();
    HorizonRecordActivity screen = Phone.open(HorizonRecordActivity.class, dayIntent(HorizonRecordActivity.class));
    XyView chart = (XyView) screen.findViewById(R.id.hor_record_view_xy);
    assertEquals(Arrays.asList("08:00", "08:01", "08:02", "08:03"), chart.xStr);
    // Drawn once before any tap, so tapPoint reads dX and dY from a chart that has been through a
    // draw pass.
    chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));

    // A point without a note shows its temperature in a popup, while the point of record 2, which
    // has a note, opens the notes screen with that record's id.
    tapPoint(chart, 2, 38.2f);
    PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    assertEquals("38.2℃", ((TextView) popup.getContentView()).getText().toString());
    tapPoint(chart, 1, 37.0f);
    Intent notes = shadowOf(screen).getNextStartedActivity();
    assertEquals(HorizonMessageActivity.class.getName(), notes.getComponent().getClassName());
    assertEquals("2", notes.getStringExtra("id"));

    // Zoom is a level from 1 to 3: "bigger" brings it to 1, and three taps of "smaller" from there
    // stop at 3 instead of reaching 4.
    Steps.tap(screen, R.id.hor_record_im_bigger);
    assertEquals(1, (int) ReflectionHelpers.getField(screen, "showLevel"));
    for (int i = 0; i < 3; i++) {
      Steps.tap(screen, R.id.hor_record_im_smaller);
    }
    assertEquals(3, (int) ReflectionHelpers.getField(screen, "showLevel"));
    Steps.tap(screen, R.id.hor_record_im_history);
    assertEquals(HorizonMessageActivity.class.getName(),
        shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void dayChartScrollsToItsLastRecordKeepsItsZoomThroughALayoutAndTakesShorterDays() {
    // Twenty readings, 08:00 to 08:19, all on one day.
    for (int i = 0; i < 20; i++) {
      record("r" + i, "小明", DAY, String.format("08:%02d", i), "36.5", null, null);
    }
    HorizonRecordActivity screen = Phone.open(HorizonRecordActivity.class, dayIntent(HorizonRecordActivity.class));
    XyView chart = (XyView) screen.findViewById(R.id.hor_record_view_xy);
    // A leftward drag of a full width brings the chart to its end. The labels then run from 08:05
    // to 08:19, the last fifteen points, and 08:00 has scrolled off.
    Steps.drag(chart, chart.getWidth() / 2f, chart.getHeight() / 2f, -chart.getWidth());
    List<String> texts = Steps.texts(chart);
    assertTrue(texts.containsAll(Arrays.asList("08:05", "08:19")));
    assertFalse(texts.contains("08:00"));

    // Zoomed out, the chart labels its visible span as one from-to string built from the app's
    // resources.
    Steps.tap(screen, R.id.hor_record_im_smaller);
    String from = screen.getString(R.string.from);
    String to = screen.getString(R.string.to);
    assertTrue(Steps.texts(chart).contains(from + "08:05" + to + "08:19"));
    // The zoomed spacing has to survive a relayout, so dX before and after the frame must match.
    int zoomed = ReflectionHelpers.getField(chart, "dX");
    chart.requestLayout();
    Phone.frame(screen);
    assertEquals(zoomed, (int) ReflectionHelpers.getField(chart, "dX"));
    // New data shorter than the visible count narrows the span to the records given: three records
    // give 08:00 to 08:02.
    chart.setData(records.getRecordsByDayAndUser(DAY, "小明").subList(0, 3), 15);
    assertTrue(Steps.texts(chart).contains(from + "08:00" + to + "08:02"));

    // a day of one record, zoomed out
    record("s", "小明", "2026-12-04", "09:00", "37.0", null, null);
    // With a single record, zooming out gives a span whose start and end are the same time.
    HorizonRecordActivity one = Phone.open(HorizonRecordActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), HorizonRecordActivity.class).putExtra("day", "2026-12-04"));
    Steps.tap(one, R.id.hor_record_im_smaller);
    assertTrue(Steps.texts(one.findViewById(R.id.hor_record_view_xy)).contains(from + "09:00" + to + "09:00"));
  }

  @Test
  public void aNoteAt37point2IsOnYellow() {
    // Info "37.2" sets the note flag, and the test checks which background a note at exactly 37.2
    // gets: yemian_huang.
    record("5", "小明", DAY, "09:00", "37.2", "37.2", "");
    HorizonMessageActivity screen = Phone.open(HorizonMessageActivity.class, dayIntent(HorizonMessageActivity.class));
    HorizontalListView notes = (HorizontalListView) screen.findViewById(R.id.hor_message_lv_content);
    ShadowLooper.idleMainLooper();
    assertEquals(R.drawable.yemian_huang, shadowOf(notes.getChildAt(0).getBackground()).getCreatedFromResId());
  }

  /**
   * getChildAt counts only visible children, so the first visible position is subtracted after
   * setSelection and a layout pass.
   */
  private View images(HorizontalListView notes, int position) {
    notes.setSelection(position);
    ShadowLooper.idleMainLooper();
    return notes.getChildAt(position - notes.getFirstVisiblePosition()).findViewById(R.id.hor_message_item_images);
  }

  @Test
  public void notesOfTheDayOpenOnePhotoInAViewerAndSeveralInTheStrip() {
    storeDay();
    HorizonMessageActivity screen = Phone.open(HorizonMessageActivity.class, dayIntent(HorizonMessageActivity.class));
    HorizontalListView notes = (HorizontalListView) screen.findViewById(R.id.hor_message_lv_content);
    // Only the two records with notes from storeDay are listed, out of four.
    assertEquals(2, notes.getCount());

    // A note with a single photo opens it in an ACTION_VIEW intent on that file's path.
    images(notes, 0).performClick();
    Intent viewer = shadowOf(screen).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, viewer.getAction());
    assertEquals("/sdcard/a.png", viewer.getData().getPath());

    // A note with two '_'-joined paths opens the in-screen photo strip with both instead.
    images(notes, 1).performClick();
    View strip = screen.findViewById(R.id.hor_message_rl_photos);
    assertEquals(View.VISIBLE, strip.getVisibility());
    assertEquals(2, ((HorizontalListView) screen.findViewById(R.id.hor_message_lv_photos)).getCount());

    // The first back closes the strip and keeps the screen open; only the second back finishes it.
    screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertEquals(View.GONE, strip.getVisibility());
    assertFalse(screen.isFinishing());
    screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertTrue(screen.isFinishing());
  }

  @Test
  public void updateRecordChangesAnExistingNoteOrInsertsAFlaggedOne() {
    // Stored without info, so the day has no notes until updateRecord runs.
    Record measured = record("1", "小明", DAY, "08:00", "36.5", null, null);
    assertTrue(records.getMessageByDayAndUser("小明", DAY).isEmpty());
    measured.setInfo("量了体温");
    measured.setImpath("");
    records.updateRecord(measured);
    List<Record> notes = records.getMessageByDayAndUser("小明", DAY);
    assertEquals(1, notes.size());
    assertEquals("量了体温", notes.get(0).getInfo());
    // Updating an existing id changes that row and adds none, so the account still has one record.
    assertEquals(1, records.getAllRecordsByUser("小明").size());

    Record added = new Record();
    added.setId("9");
    added.setUser("小明");
    added.setDay(DAY);
    added.setTime("10:00");
    added.setTemperature("37.1");
    added.setInfo("新笔记");
    added.setImpath("");
    // An id not yet in the table is inserted, with its note flag set.
    records.updateRecord(added);
    assertTrue(records.getRecordById("9").isHasMsg());
    assertEquals(2, records.getMessageByDayAndUser("小明", DAY).size());
  }

  @Test
  public void recordsAreTheSameByIdAlone() {
    Record a = new Record();
    a.setId("7");
    a.setTemperature("36.5");
    Record b = new Record();
    b.setId("7");
    b.setTemperature("39.0");
    Record c = new Record();
    c.setId("8");
    assertEquals(a, b);
    assertEquals(a.hashCode(), b.hashCode());
    assertNotEquals(a, c);
    assertEquals(1, Arrays.asList(c, b).indexOf(a));
  }
}
