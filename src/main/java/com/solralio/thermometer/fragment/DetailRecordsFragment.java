/*
 * Fragment whose initView returns no view and whose doOperation does nothing.
 */
package com.solralio.thermometer.fragment;

import android.view.LayoutInflater;
import android.view.View;

public class DetailRecordsFragment extends BaseFragment {

	@Override
	public View initView(LayoutInflater inflater) {
		return null;

	}

	@Override
	public void doOperation() {

	}

}
