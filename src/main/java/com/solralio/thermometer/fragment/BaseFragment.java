/*
 * Base of the app's fragments: when the view is created it sets sp and mActivity, then hands
 * layout building to the subclass's initView, so subclasses can use both fields inside initView
 * and afterwards. doOperation is each subclass's hook for its screen's save action.
 */
package com.solralio.thermometer.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solralio.thermometer.MainFragmentActivity;

/**
 * 所有fragment的父类
 */
public abstract class BaseFragment extends Fragment {
	/**
	 * 在子类中实现保存逻辑
	 */
	public abstract void doOperation();

	/**
	 * 初始化界面
	 * @param inflater
	 * @return
	 */
	public abstract View initView(LayoutInflater inflater);
	/**
	 * Null until onCreateView runs.
	 */
	public SharedPreferences sp;
	public MainFragmentActivity mActivity;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Every subclass reads from the same preferences file "thermometer_sp", in private mode.
		sp = getActivity().getSharedPreferences("thermometer_sp", Context.MODE_PRIVATE);
		// The cast throws ClassCastException if the fragment is hosted by any other activity.
		mActivity = (MainFragmentActivity) getActivity();
		return initView(inflater);
	}
}
