/*
 * Shows the splash layout and stores the disconnected state under KEY_CONNECT_STATUS in the
 * private preferences. After 1.5 seconds it opens MainFragmentActivity and finishes itself. The
 * Handler field keeps the delayed task so onDestroy can cancel it.
 */
package com.solralio.thermometer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

public class SplashActivity extends Activity {
    private Handler mHandler = new Handler();
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        // Reset the stored connection status on every app start
        this.sp = getSharedPreferences("thermometer_sp", MODE_PRIVATE);
        SharedPreferences.Editor editor = this.sp.edit();
        editor.putInt("KEY_CONNECT_STATUS", BluetoothLeService.STATE_DISCONNECTED);
        // commit writes synchronously, so the status is saved before the delayed start is even
        // scheduled.
        editor.commit();
        this.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent toMainIntent = new Intent();
                toMainIntent.setClass(SplashActivity.this, MainFragmentActivity.class);
                SplashActivity.this.startActivity(toMainIntent);
                // Finishing keeps the splash out of the back stack, so Back from the main screen
                // does not return here.
                SplashActivity.this.finish();
            }
        }, 1500L);
    }

    @Override
    protected void onDestroy() {
        // Leaving during the delay cancels the pending start of the main screen
        this.mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
