/*
 * Exercises notes written from the now screen. Its history icon opens EditMessageFragment, photos
 * come in as camera results answered through Phone.answer, and the operation icon saves the note
 * and returns to NowShowTemperatureFragment. Stored notes are read back through RecordDaoImpl by
 * account and by today's date. The last test follows a note made in the same minute as a reading:
 * through the day list, the day chart and the notes screen, it stays a single record.
 */
package com.solralio.thermometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import com.solralio.thermometer.db.RecordDaoImpl;
import com.solralio.thermometer.fragment.EditMessageFragment;
import com.solralio.thermometer.fragment.NowShowTemperatureFragment;
import com.solralio.thermometer.model.Record;
import com.solralio.thermometer.view.HorizontalListView;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Notes. */
@RunWith(RobolectricTestRunner.class)
public class NoteTest {
  /**
   * Reads the table the app writes, keyed by account and a day in yyyy-MM-dd form.
   */
  private final RecordDaoImpl records = new RecordDaoImpl(RuntimeEnvironment.getApplication());
  private MainFragmentActivity main;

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

  @Test
  public void aCameraResultWithoutAPictureAddsNoPhoto() {
    Steps.tap(main, R.id.now_im_history);
    Steps.tap(main, R.id.edit_message_im_takephoto);
    ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
    // An OK camera result without a "data" bitmap is ignored, so the grid stays empty.
    shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("orientation", 0));
    // Lets animations finish and drops removed views before the grid is read.
    Phone.frame(main);
    assertEquals(0, ((GridView) main.findViewById(R.id.edit_message_gd_photos)).getCount());
  }

  @Test
  public void messageWithTwoPhotosIsStoredFlaggedWithThePhotos() throws Exception {
    Steps.tap(main, R.id.now_im_history);
    assertTrue(Steps.content(main) instanceof EditMessageFragment);
    ((EditText) main.findViewById(R.id.edit_message_et_message)).setText("吃了退烧药");
    Steps.tap(main, R.id.edit_message_im_takephoto);
    Phone.answer(main, Steps.picture(Color.RED));
    Thread.sleep(5); // a moment between the two photos
    Steps.tap(main, R.id.edit_message_im_takephoto);
    Phone.answer(main, Steps.picture(Color.GREEN));

    GridView photos = (GridView) main.findViewById(R.id.edit_message_gd_photos);
    assertEquals(2, photos.getCount());
    View big = main.findViewById(R.id.edit_message_big_view);
    // Tapping a photo shows it full size, and tapping the big view hides it again.
    Steps.tapRow(photos, 1);
    assertEquals(View.VISIBLE, big.getVisibility());
    Steps.tap(main, R.id.edit_message_big_view);
    assertEquals(View.GONE, big.getVisibility());

    // The operation icon saves the note and switches back to the now screen.
    Steps.tap(main, R.id.main_im_operation);
    assertTrue(Steps.content(main) instanceof NowShowTemperatureFragment);
    // Same yyyy-MM-dd form as the stored day, so today's notes are found.
    String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    List<Record> notes = records.getMessageByDayAndUser("小明", today);
    assertEquals(1, notes.size());
    Record note = notes.get(0);
    assertEquals("吃了退烧药", note.getInfo());
    // Photo paths are stored joined by '_'. Each file must exist under Thermometer/Message/<note
    // id> on external storage, which Phone.setUp points at a folder whose path has no '_'.
    String[] paths = note.getImpath().split("_");
    assertEquals(2, paths.length);
    File folder = new File(Environment.getExternalStorageDirectory(), "Thermometer/Message/" + note.getId());
    for (String path : paths) {
      assertEquals(folder, new File(path).getParentFile());
      assertTrue(new File(path).isFile());
    }
  }

  @Test
  public void anEmptyMessageStoresNothing() {
    Steps.tap(main, R.id.now_im_history);
    Steps.tap(main, R.id.main_im_operation);
    // Saving with no text and no photos writes no record for the account.
    assertTrue(records.getAllRecordsByUser("小明").isEmpty());
  }

  @Test
  public void aNoteInTheMinuteOfAReadingGoesOntoThatReading() throws Exception {
    // Holding off while the second is past 50 leaves at least ten seconds to connect, save and
    // write the note within one minute.
    while (Calendar.getInstance().get(Calendar.SECOND) > 50) {
      Thread.sleep(200); // reading and note in one minute
    }
    Steps.connect(main);
    Phone.thermometer.sendTemperature(37.4f);
    // The reading is saved on the service's thread, so its row is awaited before the note is
    // written.
    Phone.waitForRecords("小明", 1);
    ShadowLooper.idleMainLooper();
    Steps.tap(main, R.id.now_im_history);
    ((EditText) main.findViewById(R.id.edit_message_et_message)).setText("喝了水");
    Steps.tap(main, R.id.main_im_operation);

    Steps.tap(main, R.id.main_im_history);
    Steps.tapRow((ListView) main.findViewById(R.id.showrecord_lv_records), 0);
    Activity day = Phone.open(HorizonRecordActivity.class, shadowOf(main).getNextStartedActivity());
    // The day chart holds a single record: the reading itself, now flagged with the note and still
    // at 37.4.
    List<Record> points = ReflectionHelpers.getField(day.findViewById(R.id.hor_record_view_xy), "mRecords");
    assertEquals(1, points.size());
    assertTrue(points.get(0).isHasMsg());
    assertEquals("37.4", points.get(0).getTemperature());
    Steps.tap(day, R.id.hor_record_im_history);
    Activity notes = Phone.open(HorizonMessageActivity.class, shadowOf(day).getNextStartedActivity());
    HorizontalListView list = (HorizontalListView) notes.findViewById(R.id.hor_message_lv_content);
    assertEquals(1, list.getCount());
    // The notes screen lists that same record, with the note's text as its info.
    assertEquals("喝了水", ((Record) list.getItemAtPosition(0)).getInfo());
  }
}
