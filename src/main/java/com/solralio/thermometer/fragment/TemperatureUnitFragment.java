/*
 * Lets the user choose Celsius or Fahrenheit, shows a mark next to the choice, and stores the
 * unit's string text under SettingFragment.TEMPERATURE_UNIT. Each tap saves at once; the top-right
 * button saves again and returns to the settings screen.
 */
package com.solralio.thermometer.fragment;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;

import com.solralio.thermometer.R;
import com.solralio.thermometer.util.MyUtils;

public class TemperatureUnitFragment extends BaseFragment implements View.OnClickListener {
	private View im_c;
	private View im_f;
	/**
	 * Celsius until initView finds Fahrenheit stored.
	 */
	int mChooseID = R.string.celsius_unit;

	private void showC() {
		im_f.setVisibility(View.INVISIBLE);
		im_c.setVisibility(View.VISIBLE);
	}

	private void showF() {
		im_c.setVisibility(View.INVISIBLE);
		im_f.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Any other id leaves mChooseID unchanged, but it is still saved.
		switch (v.getId()) {
		case R.id.temperature_unit_ll_c:
			mChooseID = R.string.celsius_unit;
			showC();
			break;
		case R.id.temperature_unit_ll_f:
			mChooseID = R.string.fahrenheit_unit;
			showF();
			break;
		}
		save();
	}

	@Override
	public void doOperation() {
		save();
		mActivity.gotoSetting();
	}

	/*******************************************************************************
	 * <!--方法描述-->    存储用户选择的单位
	 *******************************************************************************/
	private void save() {
		SharedPreferences.Editor edit = sp.edit();
		// The resource text is stored, not its id; initView compares MyUtils.getDefaultUnit
		// against the same text.
		edit.putString(SettingFragment.TEMPERATURE_UNIT, getString(mChooseID));
		edit.commit();
	}

	/*******************************************************************************
	 * <!--方法描述-->    init
	 *******************************************************************************/
	@Override
	public View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.temperature_unit, null);
		view.findViewById(R.id.temperature_unit_ll_c).setOnClickListener(this);
		view.findViewById(R.id.temperature_unit_ll_f).setOnClickListener(this);
		im_c = view.findViewById(R.id.temperature_unit_im_c);
		im_f = view.findViewById(R.id.temperature_unit_im_f);
		// The stored unit is shown and held in mChooseID, so saving without a tap keeps it.
		if (MyUtils.getDefaultUnit(getActivity()).equals(getString(R.string.fahrenheit_unit))) {
			mChooseID = R.string.fahrenheit_unit;
			showF();
		} else {
			showC();
		}
		mActivity.setMenu(R.string.temperature_unit, true);
		return view;
	}
}
