package com.solralio.thermometer;

import android.content.Context;
import android.view.View;
import com.solralio.thermometer.db.AccountDaoImpl;
import com.solralio.thermometer.model.Account;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** What a user has done before a test: steps through the app's own code. */
public class Steps {
  /** Stores an account without portrait and makes it current. */
  public static void account(String name) {
    Context app = RuntimeEnvironment.getApplication();
    Account account = new Account();
    account.setName(name);
    new AccountDaoImpl(app).addAccount(account);
    // The current account is stored by name.
    app.getSharedPreferences(MainFragmentActivity.SP_NAME, 0).edit().putString("cur_account", name).commit();
  }

  /** The screen showing in main's content area. */
  public static Object content(MainFragmentActivity main) {
    return main.getSupportFragmentManager().findFragmentById(R.id.main_ll_content);
  }

  /** The text of a TextView of the activity. */
  public static String text(android.app.Activity activity, int id) {
    return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
  }

  /** Taps a view of the activity and lets the app react. */
  public static void tap(android.app.Activity activity, int id) {
    View view = activity.findViewById(id);
    view.performClick();
    ShadowLooper.idleMainLooper();
    Phone.frame(activity);
  }

  /** Taps row POSITION of a list, as laid out now. */
  public static void tapRow(android.widget.AdapterView<?> list, int position) {
    // Lets the list lay out first, so its children exist.
    ShadowLooper.idleMainLooper();
    // Children are indexed by visible row, so POSITION must be on screen.
    View row = list.getChildAt(position - list.getFirstVisiblePosition());
    list.performItemClick(row, position, list.getItemIdAtPosition(position));
    ShadowLooper.idleMainLooper();
    Phone.frame((android.app.Activity) list.getContext());
  }

  /** Drags a seek bar's thumb to PROGRESS and lets go. */
  public static void slide(android.widget.SeekBar bar, int progress) {
    float x = thumbX(bar, progress);
    touch(bar, android.view.MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
    // Down and up at the same point, with no move in between.
    touch(bar, android.view.MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
    ShadowLooper.idleMainLooper();
  }

  /** Where a seek bar's thumb stands at PROGRESS. */
  public static float thumbX(android.widget.SeekBar bar, int progress) {
    int left = bar.getPaddingLeft();
    // Left padding plus PROGRESS's share of the track. For example, width 500, paddings 50 and 50,
    // max 255 and progress 204 give 50 + 400 × 0.8 = 370.
    return left + (bar.getWidth() - left - bar.getPaddingRight()) * progress / (float) bar.getMax();
  }

  /** Sends one touch event to a view. */
  public static void touch(View view, int action, float x, float y) {
    long t = android.os.SystemClock.uptimeMillis();
    view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, action, x, y, 0));
  }

  /** A picture the user has: a solid colour. */
  public static android.graphics.Bitmap picture(int color) {
    android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(300, 200, android.graphics.Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(color);
    return bitmap;
  }

  /** The texts a view draws, in the order it draws them. */
  public static java.util.List<String> texts(View view) {
    java.util.List<String> texts = new java.util.ArrayList<>();
    // Bitmap.createBitmap throws on a zero width or height, so the view must already be laid out.
    android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(
        view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
    view.draw(new android.graphics.Canvas(bitmap) {
      @Override
      public void drawText(String text, float x, float y, android.graphics.Paint paint) {
        texts.add(text);
      }
    });
    return texts;
  }

  /** Drags across a view by DX in one move and lets go. */
  public static void drag(View view, float x, float y, float dx) {
    touch(view, android.view.MotionEvent.ACTION_DOWN, x, y);
    touch(view, android.view.MotionEvent.ACTION_MOVE, x + dx, y);
    touch(view, android.view.MotionEvent.ACTION_UP, x + dx, y);
  }

  /** Taps the Now screen's connect area and lets the thermometer answer the scan. */
  public static void connect(MainFragmentActivity main) {
    tap(main, R.id.now_ll_connect);
    Phone.waitForScan();
    // answerScan is false when no scan is running or the device is out of range; failing here
    // stops the test before later steps act on no connection.
    if (!Phone.thermometer.answerScan()) {
      throw new AssertionError("the thermometer did not answer");
    }
    ShadowLooper.idleMainLooper();
  }
}
