package com.solralio.thermometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.solralio.thermometer.db.AccountDaoImpl;
import com.solralio.thermometer.fragment.AddAccountFragment;
import com.solralio.thermometer.fragment.NowShowTemperatureFragment;
import com.solralio.thermometer.fragment.ShowAccountFragment;
import com.solralio.thermometer.model.Account;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Accounts, and the account table's rule. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {
  private final SharedPreferences sp =
      RuntimeEnvironment.getApplication().getSharedPreferences("thermometer_sp", 0);
  private final AccountDaoImpl accounts = new AccountDaoImpl(RuntimeEnvironment.getApplication());
  private MainFragmentActivity main;

  @Before
  public void setUp() {
    Phone.setUp();
  }

  @After
  public void tearDown() {
    Phone.tearDown();
  }

  private ListView list() {
    return (ListView) main.findViewById(R.id.showaccount_lv_accounts);
  }

  private View row(int position) {
    return list().getChildAt(position);
  }

  private void fillAccount(String name, int source, int color) throws IOException {
    Steps.tapRow(list(), list().getCount() - 1);
    Steps.tap(main, R.id.addaccount_im_portrait);
    Steps.tap(main, source);
    Phone.answer(main, Steps.picture(color));
    ((EditText) main.findViewById(R.id.addaccount_et_addname)).setText(name);
  }

  @Test
  public void accountsFromCameraAndAlbumAreListedAndATapMakesOneCurrent() throws IOException {
    main = Phone.launch();
    fillAccount("小明", R.id.addaccount_bt_usecamera, Color.BLUE);
    assertEquals(View.VISIBLE, main.findViewById(R.id.main_im_operation).getVisibility());
    Steps.tap(main, R.id.main_im_operation);
    assertTrue(Steps.content(main) instanceof NowShowTemperatureFragment);
    assertTrue(new File(Environment.getExternalStorageDirectory(), "Thermometer/Portrait/小明.png").isFile());

    Steps.tap(main, R.id.now_im_portrait);
    fillAccount("小红", R.id.addaccount_bt_usephonephoto, Color.RED);
    Steps.tap(main, R.id.main_im_operation);
    assertTrue(Steps.content(main) instanceof ShowAccountFragment);
    assertEquals("小红", sp.getString("cur_account", null));
    assertEquals(3, list().getCount());
    assertEquals("小明", ((TextView) row(0).findViewById(R.id.account_item_tv_name)).getText().toString());
    assertEquals(View.GONE, row(0).findViewById(R.id.account_item_im_selected).getVisibility());
    assertEquals(View.VISIBLE, row(1).findViewById(R.id.account_item_im_selected).getVisibility());

    Steps.tapRow(list(), 0);
    assertEquals("小明", sp.getString("cur_account", null));
    assertEquals("小明", ((TextView) main.findViewById(R.id.now_tv_username)).getText().toString());
    ImageView portrait = (ImageView) main.findViewById(R.id.now_im_portrait);
    assertEquals(Color.BLUE, ((BitmapDrawable) portrait.getDrawable()).getBitmap().getPixel(100, 100));
    Steps.tap(main, R.id.main_im_history);
    assertEquals("小明", ((TextView) main.findViewById(R.id.show_record_tv_username)).getText().toString());
    assertNotNull(((ImageView) main.findViewById(R.id.show_record_im_portrait)).getDrawable());
  }

  @Test
  public void deleteModeDeletesAfterConfirmAndTheFirstLeftBecomesCurrent() {
    Steps.account("小明");
    Steps.account("小红");
    main = Phone.launch();
    Steps.tap(main, R.id.now_im_portrait);
    Steps.tap(main, R.id.main_im_operation);
    Steps.tapRow(list(), 1);
    assertEquals(View.VISIBLE, row(1).findViewById(R.id.account_item_im_delete).getVisibility());
    AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(main.getString(R.string.sure_delete), shadowOf(confirm).getMessage().toString());
    confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();

    assertNull(accounts.findAccount("小红"));
    assertEquals("小明", sp.getString("cur_account", null));
    assertEquals(2, list().getCount());
  }

  @Test
  public void savingWithoutPictureOrNameShowsWhyAndStoresNothing() throws IOException {
    main = Phone.launch();
    Steps.tapRow(list(), 0);
    ((EditText) main.findViewById(R.id.addaccount_et_addname)).setText("小明");
    Steps.tap(main, R.id.main_im_operation);
    assertEquals(main.getString(R.string.pictrue_empty), ShadowToast.getTextOfLatestToast());

    Steps.tap(main, R.id.addaccount_im_portrait);
    Steps.tap(main, R.id.addaccount_bt_usecamera);
    Phone.answer(main, Steps.picture(Color.GREEN));
    ((EditText) main.findViewById(R.id.addaccount_et_addname)).setText("");
    Steps.tap(main, R.id.main_im_operation);
    assertEquals(main.getString(R.string.input_name), ShadowToast.getTextOfLatestToast());
    assertTrue(accounts.getAllAccounts().isEmpty());
    assertNull(sp.getString("cur_account", null));
  }

  private int portraitColor() {
    ImageView portrait = (ImageView) main.findViewById(R.id.addaccount_im_portrait);
    return ((BitmapDrawable) portrait.getDrawable()).getBitmap().getPixel(100, 100);
  }

  @Test
  public void aPortraitThatCannotBeStoredOrIsTooBigLeavesTheAccountUnsaved() throws IOException {
    main = Phone.launch();
    fillAccount("小/明", R.id.addaccount_bt_usecamera, Color.BLUE);
    Steps.tap(main, R.id.main_im_operation);
    assertTrue(Steps.content(main) instanceof AddAccountFragment);
    assertNull(sp.getString("cur_account", null));

    // an album picture over 10 MiB is refused and the portrait stays
    Steps.tap(main, R.id.addaccount_im_portrait);
    Steps.tap(main, R.id.addaccount_bt_usephonephoto);
    ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
    File big = new File(Environment.getExternalStorageDirectory(), "big.png");
    try (FileOutputStream out = new FileOutputStream(big)) {
      Steps.picture(Color.RED).compress(Bitmap.CompressFormat.PNG, 100, out);
      out.write(new byte[11 << 20]);
    }
    shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(big)));
    ShadowLooper.idleMainLooper();
    assertEquals("Failed! The image is too big!", ShadowToast.getTextOfLatestToast());
    assertEquals(Color.BLUE, portraitColor());
  }

  @Test
  public void aNameIsStoredOnce() {
    Account account = new Account();
    account.setName("小明");
    accounts.addAccount(account);
    try {
      accounts.addAccount(account);
      fail("a second 小明 was stored");
    } catch (SQLException expected) {
      assertEquals(1, accounts.getAllAccounts().size());
    }
    assertFalse(accounts.getAllAccounts().isEmpty());
  }
}
