/*
 * Lets the user pick an alert temperature on two cyclic number wheels, one for whole degrees and
 * one for tenths, and stores it in shared preferences. initView reads the stored point, splits it
 * into wheel indices and sets up the wheels in Fahrenheit or Celsius according to the default
 * unit. Wheel listeners call updateStatus. updateStatus rebuilds the value from both wheels, shows
 * it, converts a Fahrenheit pick to Celsius and writes it under "alert_point".
 */
package com.solralio.thermometer.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.TextView;

import com.solralio.thermometer.MainFragmentActivity;
import com.solralio.thermometer.R;
import com.solralio.thermometer.util.LogUtil;
import com.solralio.thermometer.util.MyUtils;

import kankan.wheel.widget.NumericWheelAdapter;
import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

public class CostomizeAlertFragment extends BaseFragment {

	private static final String TAG = "CostomizeAlertFragment";
	// 接口OnWheelChangedListener定义了wheel值改变时如何响应
	private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
		// While wheelScrolled is true, changes from a drag are skipped here; the scroll listener
		// saves once when scrolling stops, so a fling does not write a value for each item it
		// passes.
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			if (!wheelScrolled) {
				updateStatus();
			}
		} 
	};
	//我们要实现的另一个接Interface是OnWheelScrollListener接口。
	OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
			wheelScrolled = true;
		}
		public void onScrollingFinished(WheelView wheel) {
			wheelScrolled = false;
			updateStatus();
		}
	};
	/**
	 * Lowest whole Fahrenheit degree on the first wheel; the Celsius range starts at 37 instead.
	 */
	private static final int fStartNum = 96;
	// Wheel滚动是否结束
	protected boolean wheelScrolled;
	private TextView tv_degree;

	/**
	 * Set only in initView when the default unit is Fahrenheit; updateStatus uses it both to pick
	 * the wheel base and to decide whether to convert before saving.
	 */
	private boolean isF;
	private View view;

	public void onStop() {
		super.onStop();
	}

	/**
	 * 初始化Wheel，循环滚动
	 * 
	 * @param wheelViewId
	 *            要初始化的wv的id
	 * @param start
	 *            开始值
	 * @param end
	 *            结束值
	 * @param default_key
	 *            默认选中项
	 */
	private void initWheel(int wheelViewId, int start, int end, int default_key) {
		WheelView wv = getWheel(wheelViewId);
		NumericWheelAdapter adapter = new NumericWheelAdapter(start, end);
		wv.setAdapter(adapter);
		// The item is selected before the listeners are added, so the initial selection does not
		// trigger updateStatus or a save.
		wv.setCurrentItem(default_key);
		wv.addChangingListener(changedListener);
		wv.addScrollingListener(scrolledListener);
		// Cyclic, so scrolling past the last value wraps to the first, e.g. 40 back to 37 on the
		// Celsius wheel.
		wv.setCyclic(true);
		wv.setInterpolator(new AnticipateOvershootInterpolator());
	}

	private WheelView getWheel(int id) {
		return (WheelView) view.findViewById(id);
	}

	/**
	 * 显示并保存选中的报警温度
	 */
	private void updateStatus() {

		int degreeIndex = getWheel(R.id.costomize_point_wv_first).getCurrentItem();
		int tenths = getWheel(R.id.costomize_point_wv_second).getCurrentItem();
		float degress;
		if (isF) {
			// The item index is an offset from the range start: in Fahrenheit, item 2 with tenths
			// 3 gives 96 + 2 + 0.3 = 98.3.
			degress = degreeIndex + fStartNum + tenths * 1.0f / 10;
		} else {
			degress = degreeIndex + 37 + tenths * 1.0f / 10;
		}
		tv_degree.setText(degress + MyUtils.getDefaultUnit(getActivity()));
		//如果设置的为华氏度，那么保存的还是摄氏度。
		if (isF) {
			// Preferences keep Celsius, so a Fahrenheit reading plus 0.1 is converted by fToC
			// first.
			degress = MyUtils.fToC(degress+0.1f);
		}
			
		LogUtil.e(TAG, "Set Alert Point:" + degress);
		SharedPreferences.Editor edit = sp.edit();
		edit.putFloat("alert_point", degress);
		edit.commit();
	}

	@Override
	public void onResume() {
		tv_degree.setText(MyUtils.getAlertPointDegreeString(mActivity));
		super.onResume();
	}
	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.costomuze_alert_point, null);
		sp = getActivity().getSharedPreferences("thermometer_sp",
				Activity.MODE_PRIVATE);
		// 从sp中取出报警温度
		float float_alter_degree = sp.getFloat(
				"alert_point", 37.0f);
		float_alter_degree = MyUtils.getDefaultTemperature(mActivity,
				float_alter_degree);
		// With 38.5 this gives 38 and 5; the value is rounded to a tenth, so times ten is whole.
		int fir_key = (int) float_alter_degree;
		int sec_key = (int) ((float_alter_degree * 10) % 10);

		String unit = MyUtils.getDefaultUnit(getActivity());

		// 根据默认单位，选择摄氏度还是华氏度
		if (unit.equals(getActivity().getString(R.string.fahrenheit_unit))) {
			// The Fahrenheit wheel covers 96 to 104, and the index is the whole part minus 96, so
			// 100.4 selects item 4.
			initWheel(R.id.costomize_point_wv_first, fStartNum,
					fStartNum + 8, fir_key - fStartNum);
			isF = true;
		} else {
			// The Celsius wheel covers 37 to 40; with the default 37.0 the index is 0.
			initWheel(R.id.costomize_point_wv_first, 37, 40, fir_key - 37);
		}
		
		initWheel(R.id.costomize_point_wv_second, 0, 9, sec_key);
		tv_degree = (TextView) view.findViewById(R.id.costomize_alert_tv_degree);
		((MainFragmentActivity) getActivity()).dismissBottom();
		((MainFragmentActivity) getActivity()).setMenu(
				R.string.costomize_alert_point, true);

		
		return view;
	}

	@Override
	public void doOperation() {

	}

}
