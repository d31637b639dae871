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
    app.getSharedPreferences(MainFragmentActivity.SP_NAME, 0).edit().putString("cur_account", name).commit();
  }

  /** Taps a view of the activity and lets the app react. */
  public static void tap(android.app.Activity activity, int id) {
    View view = activity.findViewById(id);
    view.performClick();
    ShadowLooper.idleMainLooper();
  }

  /** Taps row POSITION of a list, as laid out now. */
  public static void tapRow(android.widget.AdapterView<?> list, int position) {
    ShadowLooper.idleMainLooper();
    View row = list.getChildAt(position - list.getFirstVisiblePosition());
    list.performItemClick(row, position, list.getItemIdAtPosition(position));
    ShadowLooper.idleMainLooper();
  }

  /** A picture the user has: a solid colour. */
  public static android.graphics.Bitmap picture(int color) {
    android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(300, 200, android.graphics.Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(color);
    return bitmap;
  }

  /** Taps the Now screen's connect area and lets the thermometer answer the scan. */
  public static void connect(MainFragmentActivity main) {
    tap(main, R.id.now_ll_connect);
    Phone.waitForScan();
    if (!Phone.thermometer.answerScan()) {
      throw new AssertionError("the thermometer did not answer");
    }
    ShadowLooper.idleMainLooper();
  }
}
