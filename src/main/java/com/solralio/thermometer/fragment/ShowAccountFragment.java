/*
 * Lists every stored account plus a final add-account row, marks the current account, and lets the
 * user switch, add or delete accounts. The current account's name lives in thermometer_sp under
 * CURACCOUNT; setAccountSelected writes it and redraws the list. doOperation toggles isDeleteMode,
 * which changes both how rows are drawn and what a tap does. In delete mode, a tap on an account
 * asks for confirmation, then removes the account from the list and the database.
 */
package com.solralio.thermometer.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solralio.thermometer.R;
import com.solralio.thermometer.db.AccountDaoImpl;
import com.solralio.thermometer.model.Account;
import com.solralio.thermometer.util.MyUtils;

import java.util.List;

/*******************************************************************************
 * <p!--描述--> (  显示所有账户的界面   )
 *******************************************************************************/
public class ShowAccountFragment extends BaseFragment {
	/**
	 * False until the top-right button is pressed; doOperation toggles it.
	 */
	private boolean isDeleteMode;
	public static final String CURACCOUNT = "cur_account";
	private List<Account> accounts;
	private SharedPreferences sp;
	private BaseAdapter myAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			// One extra row is added for add account; for example, 2 accounts give 3 rows, with
			// the add row at position 2.
			return accounts.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return accounts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on each call, so its views start from the layout defaults,
			// such as the default portrait when the path is null.
			View view = View.inflate(getActivity(), R.layout.account_item, null);
			TextView tv = (TextView) view.findViewById(R.id.account_item_tv_name);
			ImageView im = (ImageView) view.findViewById(R.id.account_item_im_portrait);
			ImageView im_selected = (ImageView) view.findViewById(R.id.account_item_im_selected);
			ImageView im_delete = (ImageView) view.findViewById(R.id.account_item_im_delete);
			if (accounts.size() == 0) {
				tv.setText(getString(R.string.add_account));// 未设置用户时显示添加账户
			} else if (position == accounts.size()) {
				tv.setText(getString(R.string.add_account));
			} else {
				Account account = accounts.get(position);
				tv.setText(account.getName());
				if (account.getPath() != null) {
					im.setImageBitmap(MyUtils.getPortraitBitmap(account.getPath()));
				}
				if (isDeleteMode) {
					im_delete.setVisibility(View.VISIBLE);
					im_selected.setVisibility(View.GONE);
				} else {
					// Selection is matched by name; the empty default marks no row.
					String name = sp.getString(CURACCOUNT, "");
					if (name.equals(account.getName())) {
						im_selected.setVisibility(View.VISIBLE);
					} else {
						im_selected.setVisibility(View.GONE);
					}
					im_delete.setVisibility(View.GONE);
				}
			}
			return view;
		}
	};

	/** 设置指定的账户为选中状态 */
	public void setAccountSelected(String name) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(CURACCOUNT, name);
		edit.commit();
		// The name is committed first, so getView reads the new name when the list redraws.
		myAdapter.notifyDataSetChanged();
	}

	/*******************************************************************************
	 *    <!--方法描述-->    右上角按钮操作，用来切换账号列表和删除列表
	 *******************************************************************************/
	@Override
	public void doOperation() {
		isDeleteMode = !isDeleteMode;
		if (isDeleteMode) {
			mActivity.setMenu(R.drawable.save_selecter, R.string.account);
		} else {
			mActivity.setMenu(R.drawable.edit_selecter, R.string.account);
		}
		myAdapter.notifyDataSetChanged();
	}

	/*******************************************************************************
	 *    <!--方法描述-->    界面初始化
	 * @return  账户列表显示界面
	 *******************************************************************************/
	@Override
	public View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.show_accounts, null);
		ListView lv = (ListView) view.findViewById(R.id.showaccount_lv_accounts);
		AccountDaoImpl accountDaoImpl = new AccountDaoImpl(getActivity());
		accounts = accountDaoImpl.getAllAccounts();
		sp = getActivity().getSharedPreferences("thermometer_sp", Context.MODE_PRIVATE);
		lv.setAdapter(myAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
				// The add row never deletes; in delete mode a tap on it still falls through to
				// adding an account.
				if (isDeleteMode && position < accounts.size()) {
					// 要删除
					new AlertDialog.Builder(mActivity).setIcon(R.drawable.icon_warn).setTitle(R.string.app_name).setMessage(R.string.sure_delete).setPositiveButton(mActivity.getString(R.string.is_positive), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// The row is removed from the in-memory list and, by name, from the
							// database. If it was the current account, the first remaining account
							// becomes current, or the selection is cleared when none remain.
							Account remove = accounts.remove(position);// 先删除需要删除的账户
							String name = remove.getName();
							AccountDaoImpl accountDaoImpl = new AccountDaoImpl(mActivity);
							accountDaoImpl.deleteAccount(name);
							// 如果是当前的用户被删除了，那把第一个选中
							if (name.equals(sp.getString(CURACCOUNT, ""))) {
								if (accounts.size() > 0) {
									setAccountSelected(accounts.get(0).getName());
								} else {
									// 给删完了，把选中置为空
									SharedPreferences.Editor edit = sp.edit();
									edit.putString(CURACCOUNT, "");
									edit.commit();
								}
							}
							myAdapter.notifyDataSetChanged();
						}
					}).setNegativeButton(mActivity.getString(R.string.is_negative), null).show();
				} else {
					// With no accounts, the only row is add account.
					if (accounts.size() == 0 || position == accounts.size()) {
						mActivity.gotoAddAccount();
					} else {
						// Selecting an account also switches to the now screen.
						setAccountSelected(accounts.get(position).getName());
						mActivity.gotoNow();
					}
				}
			}
		});
		// Starts with the edit icon, matching delete mode being off.
		mActivity.setMenu(R.drawable.edit_selecter, R.string.account);
		return view;
	}
}
