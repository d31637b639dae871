/*
 * Settings screen for the alert volume and vibration. initView loads both from sp, and each change
 * is saved at once: tapping the vibrate image flips and saves the flag, and releasing the seek bar
 * plays a sample sound at the new volume and saves it. doOperation is empty because no separate
 * save action is needed.
 */
package com.solralio.thermometer.fragment;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.solralio.thermometer.R;
import com.solralio.thermometer.util.LogUtil;

/**
 * 设置提醒方式
 *
 */
public class AlertMethodFragment extends BaseFragment {
	String TAG = "AlertMethodFragment";
	private SeekBar sb_volume;
	private int mCurrentVolume;
	private ImageView im_vibrate;
	/**
	 * Keys under which save() stores the volume and the vibrate flag in sp.
	 */
	public static final String ALERTVOLUME = "alert_volume";
	public static final String VIBRATEENABLE = "vibrate_enable";
	private boolean mVibrateEnable;

	@Override
	public void doOperation() {

	}
	
	private void save(){
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(ALERTVOLUME, mCurrentVolume);	
		// The stored value is divided by 100 for the activity, so 75 becomes 0.75.
		mActivity.setVolume(mCurrentVolume / 100f);
		edit.putBoolean(VIBRATEENABLE, mVibrateEnable);
		edit.commit();
	}
	

	@Override
	public View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.alert_method, null);
		sb_volume = (SeekBar) view.findViewById(R.id.alert_method_sb_voice);
		sb_volume.setOnSeekBarChangeListener(sbListener);
		// 50 is used when no volume has been saved yet.
		mCurrentVolume = sp.getInt(ALERTVOLUME, 50);
		sb_volume.setProgress(mCurrentVolume);
		
		im_vibrate = (ImageView) view.findViewById(R.id.alert_method_im_vibrate);
		im_vibrate.setOnClickListener(vibrateClickListener);
		// Vibration defaults to on when no value has been saved.
		mVibrateEnable = sp.getBoolean(VIBRATEENABLE, true);
		setVibrateImage();
		mActivity.setMenu(R.string.alert_method, true);

		return view;
	}
	private void setVibrateImage(){		
		if (mVibrateEnable) {
			im_vibrate.setImageResource(R.drawable.on);			
		} else {
			im_vibrate.setImageResource(R.drawable.off);			
		}
	}
	
	

	View.OnClickListener vibrateClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mVibrateEnable = !mVibrateEnable;	
			setVibrateImage();
			save();
		}
	};
	private SeekBar.OnSeekBarChangeListener sbListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// A new player is created on each release and freed when its sound finishes, so
			// repeated drags do not keep old players alive.
			MediaPlayer mp = MediaPlayer.create(mActivity,
					R.raw.notify);
			mp.setVolume( 
					mCurrentVolume / 100f,
					mCurrentVolume / 100f);
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			mp.start();
			save();
			LogUtil.e(TAG,
					"选中音量：" + mCurrentVolume);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Only the field is updated here; the value reaches sp when the drag ends.
			mCurrentVolume = progress;
		}
	};
}
