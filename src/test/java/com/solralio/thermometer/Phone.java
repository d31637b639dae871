package com.solralio.thermometer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import com.solralio.thermometer.db.RecordDaoImpl;
import com.solralio.thermometer.model.Record;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import stub.Thermometer;
import stub.UpdateServer;

/**
 * The phone's part under Robolectric, and the app's start: {@code mvn -B test -Dtest=Phone} launches the
 * app as a user does, prints which screen shows and saves a screenshot under target/screens/. Tests share
 * its steps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
  /**
   * Raw sounds the app may play; setUp gives each one media info.
   */
  static final int[] SOUNDS = {
    R.raw.bt_break, R.raw.bt_connect, R.raw.danger, R.raw.high37_38, R.raw.high38_40, R.raw.lost, R.raw.notify
  };

  /** The thermometer stand-in, in range. */
  public static Thermometer thermometer;
  /** The update server stand-in, serving stubs/update/releases.json unless a test gives another file. */
  public static UpdateServer update;
  /** The service that main started, once created. */
  public static ServiceController<BluetoothLeService> service;

  /** BLE feature and adapter on, external storage mounted, a screen brightness, media info for the app's sounds. */
  public static void setUp() {
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    // With the adapter off, main would ask to turn it on first.
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    // a card of its own, as on a phone: Robolectric's default folder has '_' in its path
    try {
      ShadowEnvironment.setExternalStorageDirectory(Files.createTempDirectory("sdcard"));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    // Lets the app write to plain external storage paths.
    ShadowEnvironment.setIsExternalStorageLegacy(true);
    Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
    for (int id : SOUNDS) {
      // an hour long: Robolectric's looping playback slows down with each loop
      ShadowMediaPlayer.addMediaInfo(
          DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + id),
          new ShadowMediaPlayer.MediaInfo(3600 * 1000, 0));
    }
    thermometer = new Thermometer();
    try {
      // The proxy port comes from the http.proxyPort system property and is null when it is unset.
      update = new UpdateServer(new File("stubs/update/releases.json"), Integer.getInteger("http.proxyPort"));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** Launches SplashActivity, lets its 1500 ms pass, opens main and creates the service that main starts. */
  public static MainFragmentActivity launch() {
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    // 1500 ms is the splash's delay before it starts main.
    ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
    Intent toMain = shadowOf(splash).getNextStartedActivity();
    MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, toMain).setup().get();
    Intent started = shadowOf(main).getNextStartedService();
    // Robolectric only records that main started the service, so it is created here from main's
    // intent (flags 0, start id 1).
    service = Robolectric.buildService(BluetoothLeService.class, started).create().startCommand(0, 1);
    // Runs the work that create and start posted to the main looper.
    ShadowLooper.idleMainLooper();
    return main;
  }

  /** Opens SCREEN with INTENT as the phone shows it: turned as the manifest asks, a landscape screen at 1920x1080. */
  public static <T extends Activity> T open(Class<T> screen, Intent intent) {
    // Turned before building, so the activity is created with that orientation's resources.
    turn(screen);
    return Robolectric.buildActivity(screen, intent).setup().get();
  }

  /** ACTIVITY is back in front: the phone turns to its orientation again. */
  public static void front(Activity activity) {
    turn(activity.getClass());
    frame(activity);
  }

  private static void turn(Class<? extends Activity> screen) {
    Application app = RuntimeEnvironment.getApplication();
    try {
      int orientation = app.getPackageManager().getActivityInfo(new ComponentName(app, screen), 0).screenOrientation;
      // Any orientation other than landscape counts as portrait.
      RuntimeEnvironment.setQualifiers(orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? "+land" : "+port");
    } catch (PackageManager.NameNotFoundException e) {
      // The screen is not declared in the manifest.
      throw new AssertionError(e);
    }
  }

  /**
   * Lets a second of the screen's animations pass. Robolectric runs a view's animation to its end but
   * leaves a removed view among its parent's disappearing children, drawn on top; a phone drops it then.
   */
  public static void frame(Activity activity) {
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    dropDisappeared(activity.getWindow().getDecorView());
  }

  private static void dropDisappeared(View view) {
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      // Cleared at every level, since any group may hold a removed view.
      group.clearDisappearingChildren();
      for (int i = 0; i < group.getChildCount(); i++) {
        dropDisappeared(group.getChildAt(i));
      }
    }
  }

  /** Waits for the scan that the app starts on its own thread. */
  public static void waitForScan() {
    // The scan starts on another thread rather than the looper, so this polls with a real 5-second
    // deadline.
    long deadline = System.currentTimeMillis() + 5000;
    while (shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty()) {
      if (System.currentTimeMillis() > deadline) {
        throw new AssertionError("the app started no LE scan");
      }
      // Gives the app's thread time to run between checks.
      Thread.yield();
    }
  }

  /** Waits for the service's record thread to have saved COUNT records of USER; returns them. */
  public static List<Record> waitForRecords(String user, int count) {
    RecordDaoImpl dao = new RecordDaoImpl(RuntimeEnvironment.getApplication());
    long deadline = System.currentTimeMillis() + 5000;
    List<Record> records;
    // The table is queried again on each pass until COUNT rows show.
    while ((records = dao.getAllRecordsByUser(user)).size() < count) {
      if (System.currentTimeMillis() > deadline) {
        throw new AssertionError("no record saved");
      }
      Thread.yield();
    }
    return records;
  }

  /**
   * Answers the app's open camera or album request with the user's picture: the camera gives it as the
   * "data" bitmap, the album as the uri of a file it keeps.
   */
  public static void answer(Activity activity, Bitmap picture) throws IOException {
    ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
    Intent result = new Intent();
    if (MediaStore.ACTION_IMAGE_CAPTURE.equals(request.intent.getAction())) {
      result.putExtra("data", picture);
    } else if (Intent.ACTION_PICK.equals(request.intent.getAction())) {
      // Named by nanoTime so that successive picks do not overwrite each other.
      File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
          System.nanoTime() + ".png");
      file.getParentFile().mkdirs();
      try (FileOutputStream out = new FileOutputStream(file)) {
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      result.setData(Uri.fromFile(file));
    } else {
      throw new AssertionError("no picture request: " + request.intent);
    }
    // The app handles the result, then the looper runs what it posted.
    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
    ShadowLooper.idleMainLooper();
  }

  /** Reports every download as finished, as the phone's download service does; returns their ids. */
  public static List<Long> completeDownloads() {
    Application app = RuntimeEnvironment.getApplication();
    DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
    List<Long> ids = new ArrayList<>();
    // All ids are read and the cursor is closed before any status changes or broadcasts.
    try (Cursor cursor = downloads.query(new DownloadManager.Query())) {
      while (cursor.moveToNext()) {
        ids.add(cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID)));
      }
    }
    for (long id : ids) {
      // The status is set before the broadcast, so a receiver's query sees the download as
      // successful.
      shadowOf(shadowOf(downloads).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
      app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }
    ShadowLooper.idleMainLooper();
    return ids;
  }

  /** Stops the service and the update server, as when the app's process ends. */
  public static void tearDown() {
    // The null checks let tearDown run in tests that never called setUp.
    if (update != null) {
      update.stop();
      update = null;
    }
    if (service != null) {
      service.destroy();
      // Cleared so that a later tearDown does not destroy the service twice.
      service = null;
    }
  }

  /** The activity and, in main, the fragment in its content area. */
  public static String screen(Activity activity) {
    String name = activity.getClass().getSimpleName();
    if (activity instanceof MainFragmentActivity) {
      Object f = Steps.content((MainFragmentActivity) activity);
      // Main with an empty content area shows its name alone.
      name += f == null ? "" : " / " + f.getClass().getSimpleName();
    }
    return name;
  }

  /** Draws the activity's window into target/screens/NAME.png. */
  public static File screenshot(Activity activity, String name) throws IOException {
    // frame first, so finished animations and removed views are not drawn.
    frame(activity);
    View decor = activity.getWindow().getDecorView();
    // The decor view must be laid out: a bitmap needs a width and height above zero.
    Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
    decor.draw(new Canvas(bitmap));
    // A relative path, so it resolves against the working directory.
    File file = new File("target/screens/" + name + ".png");
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return file;
  }

  @Test
  public void start() throws IOException {
    // The class has no @Before or @After, so start sets up and tears down itself.
    setUp();
    MainFragmentActivity main = launch();
    System.out.println("Showing: " + screen(main) + ", screenshot " + screenshot(main, "start"));
    tearDown();
  }
}
