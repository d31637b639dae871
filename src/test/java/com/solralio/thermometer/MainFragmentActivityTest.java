package com.solralio.thermometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;
import com.solralio.thermometer.fragment.ShowAccountFragment;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentActivityTest {
  @Before
  public void setUp() {
    Phone.setUp();
  }

  @Test
  public void noAccountOpensAccountCenterWithAddRow() {
    MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
    ShadowLooper.idleMainLooper();
    assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_ll_content) instanceof ShowAccountFragment);
    ListView accounts = (ListView) main.findViewById(R.id.showaccount_lv_accounts);
    assertEquals(1, accounts.getCount());
    TextView row = (TextView) accounts.getChildAt(0).findViewById(R.id.account_item_tv_name);
    assertEquals(main.getString(R.string.add_account), row.getText().toString());
  }
}
