/*
 * Checks the app's update flow against a local release list that Phone.update serves from a file
 * in a temporary folder. After launch the app fetches the list on another thread. The tests wait
 * for one of its log lines, letting the main thread run posted work as they poll. From there they
 * check four outcomes: the offer dialog, the DownloadManager request it makes, the cancel button,
 * and no offer for the installed version or for an unreachable server. One test drives
 * MyDownloadManager directly with its own handler to see the progress message.
 */
package com.solralio.thermometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.google.gson.Gson;
import com.solralio.thermometer.model.UpdateInfo;
import com.solralio.thermometer.util.MyDownloadManager;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** Updates. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
  /**
   * JUnit gives each test a fresh folder and deletes it afterwards.
   */
  @Rule public TemporaryFolder folder = new TemporaryFolder();
  private MainFragmentActivity main;

  /**
   * No activity is launched here: tests first choose what the server lists, then launch.
   */
  @Before
  public void setUp() {
    Phone.setUp();
    Steps.account("小明");
  }

  @After
  public void tearDown() {
    Phone.tearDown();
  }

  /**
   * Writes a list of two releases: version 1, which the app has installed, and VERSION, with its
   * own download address. A VERSION above 1 is what makes the app offer an update.
   */
  private void serve(int version) throws IOException {
    File releases = folder.newFile();
    String json = "[{\"versionID\": 1, \"desc\": \"1.0\", \"dlUrl\": \"http://update.example/download/t-1.apk\"},"
        + "{\"versionID\": " + version + ", \"desc\": \"新版本\", \"dlUrl\": \"http://update.example/download/t-" + version + ".apk\"}]";
    Files.write(releases.toPath(), json.getBytes(StandardCharsets.UTF_8));
    Phone.update.setReleases(releases);
  }

  /** Waits until the app logs MESSAGE (from any of its threads), letting the main thread run. */
  private void awaitLog(String message) throws InterruptedException {
    // Polls the captured logs every 10 ms for up to five seconds, matching by prefix since the
    // message may carry more text. Between polls it idles the main looper so replies posted from
    // the worker thread are handled. A final idle runs what the matching step posted.
    long deadline = System.currentTimeMillis() + 5000;
    while (ShadowLog.getLogs().stream().noneMatch(log -> log.msg.startsWith(message))) {
      assertTrue("no log " + message, System.currentTimeMillis() < deadline);
      Thread.sleep(10);
      ShadowLooper.idleMainLooper();
    }
    ShadowLooper.idleMainLooper();
  }

  @Test
  public void aNewVersionIsOfferedDownloadedAndNotInstalledWhenSignedOtherwise() throws Exception {
    serve(2);
    main = Phone.launch();
    // This log line comes after the app has read the release list, so by then the offer dialog has
    // been shown or not.
    awaitLog("转化后");
    AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("新版本", shadowOf(offer).getMessage().toString());
    offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();

    ShadowDownloadManager downloads = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
    assertEquals(1, downloads.getRequestCount());
    // Marks the pending downloads as finished and returns their ids. The first id is the single
    // request made above.
    List<Long> done = Phone.completeDownloads();
    DownloadManager.Request request = downloads.getRequest(done.get(0));
    assertEquals(Uri.parse("http://update.example/download/t-2.apk"), shadowOf(request).getUri());
    File apk = new File(Environment.getExternalStorageDirectory(), "Thermometer/t-2.apk");
    assertEquals(Uri.fromFile(apk), shadowOf(request).getDestination());
    // The downloaded file's signature does not match the app's, so no install activity may start.
    awaitLog("安装包签名不一致：" + apk.getPath());
    assertNull(shadowOf(main).getNextStartedActivity());
  }

  @Test
  public void aDownloadsProgressGoesToTheHandler() {
    List<Object> progress = new ArrayList<>();
    Handler handler = new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
        if (msg.what == MyDownloadManager.UPDATE_DOWNLOAD_STAUS) {
          progress.add(msg.obj);
        }
      }
    };
    // Messages from the download manager reach this main-looper handler, and only status updates
    // are collected.
    MyDownloadManager downloads = new MyDownloadManager(handler, RuntimeEnvironment.getApplication(), "Thermometer");
    downloads.download(new Gson().fromJson("{\"dlUrl\": \"http://update.example/download/t-2.apk\"}", UpdateInfo.class));
    downloads.updateView();
    ShadowLooper.idleMainLooper();
    // updateView posts exactly one status message for the one download.
    assertEquals(1, progress.size());
    // bytes so far, total and status of that download, which is known
    assertNotEquals(-1, ((long[]) progress.get(0))[2]);
  }

  @Test
  public void cancelClosesTheOffer() throws Exception {
    serve(3);
    main = Phone.launch();
    awaitLog("转化后");
    AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
    offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertFalse(offer.isShowing());
    // Cancelling makes no download request.
    assertEquals(0, shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
  }

  @Test
  public void theInstalledVersionIsNotOffered() throws Exception {
    // The default release file lists only version 1, so the check finds nothing newer and no
    // dialog appears.
    main = Phone.launch(); // the release file lists version 1 only
    awaitLog("转化后");
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
  }

  @Test
  public void noOfferWhenTheServerCannotBeReached() throws Exception {
    // With the local server stopped, the request fails. The test waits for the request log line
    // and then half a second more, so a late reply would still have time to show a dialog.
    Phone.update.stop();
    Phone.update = null;
    main = Phone.launch();
    awaitLog("请求内容");
    Thread.sleep(500);
    ShadowLooper.idleMainLooper();
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
  }
}
