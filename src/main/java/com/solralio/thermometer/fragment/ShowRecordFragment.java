/*
 * Shows the default user's recorded days as a list, reversed from the order RecordDaoImpl returns,
 * with the current account's portrait and name above it. Tapping a day starts
 * HorizonRecordActivity with that day in the day extra. Tapping the portrait or name opens the
 * account center. When no default user exists, the screen redirects to the account center and
 * leaves the list unset and without an adapter.
 */
package com.solralio.thermometer.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solralio.thermometer.HorizonRecordActivity;
import com.solralio.thermometer.R;
import com.solralio.thermometer.db.AccountDaoImpl;
import com.solralio.thermometer.db.RecordDaoImpl;
import com.solralio.thermometer.model.Account;
import com.solralio.thermometer.util.MyUtils;

import java.util.Collections;
import java.util.List;

/*******************************************************************************
 * <p!--描述--> (查看历史记录界面)
 *******************************************************************************/
public class ShowRecordFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = "ShowRecordFragment";
	private List<String> days;
	private ListView lv_records;
	private RecordDaoImpl recordDaoImpl;
	private TextView tv_userName;
	private SharedPreferences sp;
	private ImageView im_portrait;

	/*******************************************************************************
	 * <!--方法描述-->    listview的适配器
	 *******************************************************************************/
	BaseAdapter recordAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			// days is set only when a default user exists, and the adapter is attached only in
			// that case.
			return days.size();
		}

		@Override
		public Object getItem(int position) {
			return days.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row is inflated fresh and shows the day string as it is.
			View view = View.inflate(getActivity(), R.layout.record_item, null);
			TextView tv_day = (TextView) view.findViewById(R.id.record_item_tv_day);
			tv_day.setText(days.get(position));
			return view;
		}
	};

	/*******************************************************************************
	 * <!--方法描述-->    init
	 *******************************************************************************/
	@Override
	public View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.show_records, null);
		sp = getActivity().getSharedPreferences("thermometer_sp", Context.MODE_PRIVATE);
		// The header uses this stored name, while the list uses MyUtils.getdefaultUser; the two
		// are read separately.
		String userName = sp.getString(ShowAccountFragment.CURACCOUNT, "");
		// 从数据库读取数据
		recordDaoImpl = new RecordDaoImpl(getActivity());
		String user = MyUtils.getdefaultUser(mActivity);
		// Both null and empty count as no default user.
		if ("".equals(user) || user == null) { // 没有设置默认账户
			mActivity.gotoAccountCenter(false);
			mActivity.isFirstIn = true;
		} else { // 已经设置了默认账户，显示默认账户的历史数据
			days = recordDaoImpl.getAllDaysByUser(user);
			Collections.reverse(days);
			// 非第一次进来，显示历史数据
			im_portrait = (ImageView) view.findViewById(R.id.show_record_im_portrait);
			im_portrait.setOnClickListener(this);
			tv_userName = (TextView) view.findViewById(R.id.show_record_tv_username);
			tv_userName.setOnClickListener(this);
			// The header is filled only when a current account name is stored; otherwise the
			// layout defaults stay.
			if (!"".equals(userName)) {
				// 显示默认用户的头像和名称
				Account curAccount = new AccountDaoImpl(getActivity()).findAccount(userName);
				Bitmap bitmap = MyUtils.getPortraitBitmap(curAccount.getPath());
				im_portrait.setImageBitmap(bitmap);
				tv_userName.setText(userName);
			}
			lv_records = (ListView) view.findViewById(R.id.showrecord_lv_records);
			lv_records.setAdapter(recordAdapter);
			lv_records.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
					Intent intent = new Intent();
					// The day text from the list is passed unchanged as the day extra.
					intent.putExtra("day", days.get(position));
					intent.setClass(mActivity, HorizonRecordActivity.class);
					startActivity(intent);
				}
			});
			// The top-right menu is hidden here, and doOperation is empty.
			mActivity.dismissMenu();
		}
		return view;
	}

	/*******************************************************************************
	 * <!--方法描述-->    右上角按钮的点击事件。
	 *******************************************************************************/
	@Override
	public void doOperation() {
	}

	/*******************************************************************************
	 * <!--方法描述-->    控件的点击事件
	 *******************************************************************************/
	@Override
	public void onClick(View v) {
		// Both the portrait and the name route here. The account center is opened with true,
		// unlike the false used when no user exists.
		mActivity.gotoAccountCenter(true);
	}

}
