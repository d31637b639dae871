/*
 * Sends the user back to MainFragmentActivity and closes the current screen when a warn or lost
 * alert arrives, either as a broadcast while in the foreground or as a stored preference flag seen
 * on resume. The receiver is registered in onResume and unregistered in onPause, so only the
 * visible screen reacts to broadcasts.
 */
package com.solralio.thermometer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;

public class BaseActivity extends Activity {
	private IntentFilter mFilter;
	private SharedPreferences mSp;

	// Warning and lost broadcasts send the user back to the main screen
	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			gotoMainActivity();
		}
	};

	private void gotoMainActivity() {
		Intent in = new Intent(BaseActivity.this, MainFragmentActivity.class);
		startActivity(in);
		// Finishing removes this screen, so pressing back from the main screen does not return to
		// it.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mSp = getSharedPreferences("thermometer_sp", Context.MODE_PRIVATE);

		mFilter = new IntentFilter();
		mFilter.addAction("ACTION_WARN_GOTO_WARN");
		mFilter.addAction("ACTION_WARN_GOTO_LOST");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		registerReceiver(mReceiver, mFilter);
		// The flags are only read here, not cleared, so every resume redirects while either one is
		// true.
		boolean gotoWarnFlag = mSp.getBoolean("KEY_GOTO_WARN", false);
		boolean lostFlag = mSp.getBoolean("KEY_SHOW_LOST", false);
		if (gotoWarnFlag || lostFlag) {
			gotoMainActivity();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		unregisterReceiver(mReceiver);
		super.onPause();
	}
}
