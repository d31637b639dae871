/*
 * Creates an account from a typed name and a portrait image. Tapping the portrait slides up a
 * chooser; camera or gallery results reach onActivityResult, which decodes the image, rounds its
 * corners and keeps it in bm. doOperation, the save hook from BaseFragment, calls save(), which
 * writes bm as a PNG named after the account, inserts the Account, stores its name as cur_account
 * and then navigates. bm and mResolver are shared between these callbacks, and mResolver is set in
 * initView, so gallery results need initView to have run first.
 */
package com.solralio.thermometer.fragment;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solralio.thermometer.R;
import com.solralio.thermometer.db.AccountDaoImpl;
import com.solralio.thermometer.model.Account;
import com.solralio.thermometer.util.LogUtil;
import com.solralio.thermometer.util.MyUtils;

import java.io.IOException;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AddAccountFragment extends BaseFragment implements View.OnClickListener {
	private RelativeLayout rl_check_photo;// 点击之后底部弹出的布局
	private LinearLayout ll_check_photo_parent;
	

	private EditText et_name;

	private ImageView im_portrait;

	private static final String TAG = "AddAccount";
	/**
	 * Null until an image is picked; save() refuses to save while it is null.
	 */
	private Bitmap bm;
	private ContentResolver mResolver;

	

	/**
	 * 从相册选择头像图片
	 */
	private void selectImageFromPhotos() {

		Intent intent = new Intent();
		/* 开启Pictures画面Type设定为image */
		intent.setAction(Intent.ACTION_PICK);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType("image/*");
		/* 取得相片后返回本画面 */
		startActivityForResult(intent, 0);
	}


	@Override
	public void onClick(View v) {
		// Every chooser button first slides the panel out; only the portrait shows it.
		switch (v.getId()) {
		case R.id.addaccount_im_portrait:// 编辑头像
			ll_check_photo_parent.setVisibility(View.VISIBLE);
			rl_check_photo.startAnimation(AnimationUtils.loadAnimation(
					getActivity(), R.anim.bottom_in));
			break;
		case R.id.addaccount_tv_rest:
			dismissChoosePhotoLayout();
			break;
		case R.id.addaccount_bt_usecamera:
			dismissChoosePhotoLayout();
			selectImageFromCamera();
			break;
		case R.id.addaccount_bt_usephonephoto:
			dismissChoosePhotoLayout();
			selectImageFromPhotos();
			break;
		case R.id.addaccount_bt_ignore:
			dismissChoosePhotoLayout();
			break;

		default:
			break;
		}
	}

	/**
	 * 开启照相机拍摄相
	 */
	private void selectImageFromCamera() {

		Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// ACTION_IMAGE_CAPTURE with no output URI returns a small thumbnail in the "data" extra,
		// which onActivityResult reads under request code 2.
		startActivityForResult(getImageByCamera, 2);

	}

	/**
	 * 保存账户
	 */
	public String save() {
		String name = null;
		// The image is checked before the name; either failure shows a toast and returns null.
		if (bm == null) {
			Toast.makeText(getActivity(), getString(R.string.pictrue_empty), Toast.LENGTH_SHORT)
					.show();
		} else if (TextUtils.isEmpty(et_name.getText().toString())) {
			Toast.makeText(getActivity(), getString(R.string.input_name), Toast.LENGTH_SHORT)
					.show();
		} else {

			FileOutputStream fos;
			name = et_name.getText().toString();

			String picturePath = null;
			try {
				if (bm != null) {

					// The file is named after the account, so for the name "Tom" it is Tom.png in
					// the portrait directory, and saving the same name again replaces that file.
					picturePath = MyUtils.getPortraitDirectoryPath() + "/"
							+ name + ".png";

					fos = new FileOutputStream(picturePath);
					// PNG is lossless, so the quality value 100 has no effect.
					bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.close();
				}

				// The row is written only after the file is saved, so an IOException leaves no
				// account behind.
				Account account = new Account();
				account.setName(name);
				account.setPath(picturePath);

				new AccountDaoImpl(getActivity()).addAccount(account);
				SharedPreferences.Editor edit = sp.edit();
				edit.putString("cur_account", name);
				edit.commit();
				LogUtil.e(TAG, "成功添加账户:" + name);

			} catch (IOException e) {
				LogUtil.e(TAG, e.getMessage());
				e.printStackTrace();
				// A null return tells doOperation that nothing was saved.
				name = null;
			}
		}
		return name;
	}

	/**
	 * 处理拍照或相册返回的图片
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// resultCode is not checked; a result with null data skips both branches, and any request
		// code other than 2 is read as a gallery URI.
		if (requestCode == 2 && data != null) {

			try {
				Bundle extras = data.getExtras();

				LogUtil.e(TAG, "onActivityResult:extras---->" + (extras == null));

				// With null extras this throws, and the catch below only prints the error, leaving
				// bm unchanged.
				bm = (Bitmap) extras.get("data");
				bm = MyUtils.toRoundCorner(bm);
				im_portrait.setImageBitmap(bm);

			} catch (Exception e) {
				e.printStackTrace();

			}

		} else {
			if (data != null) {
				Uri uri = data.getData();

				try {
					InputStream in = mResolver.openInputStream(uri);
					BitmapFactory.Options opts = new BitmapFactory.Options();

					// available() is used as the size estimate: a 3 MiB stream gets inSampleSize
					// 5, which the decoder rounds down to 4, so a 4000x3000 image decodes at
					// 1000x750. Sizes exactly at 1 MiB or 5 MiB fall through to full size.
					if (in.available() > 1048576
							&& in.available() < 5242880) {
						opts.inSampleSize = 5;
					} else if (in.available() > 5242880
							&& in.available() < 10485760) {
						opts.inSampleSize = 10;
					} else if (in.available() > 10485760) {
						// 图片过大
						Toast.makeText(getActivity(),
								"Failed! The image is too big!", 100).show();
						in.close();
						return;
					} else {
						opts.inSampleSize = 1;
					}

					bm = BitmapFactory.decodeStream(in, null, opts);
					in.close();
					bm = MyUtils.toRoundCorner(bm);
					im_portrait.setImageBitmap(bm);

				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		}

		// Reached on every path except the early return for an oversized image.
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * 关闭弹出式菜单,切换账户头像
	 */
	private void dismissChoosePhotoLayout() {
		// The panel is set to GONE only when the slide-out ends, so it stays visible while it
		// animates.
		Animation tAnim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.bottom_out);

		tAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				ll_check_photo_parent.setVisibility(View.GONE);
			}
		});
		rl_check_photo.startAnimation(tAnim);
	}

	@Override
	public void doOperation() {
		String saveName = save();
		// cur_account was already written inside save(); it is written again here before
		// navigating.
		if (saveName!=null) {
			SharedPreferences.Editor edit = sp.edit();
			edit.putString("cur_account", saveName);
			edit.commit();
			// The first account created on a first run clears the flag and goes to gotoNow; later
			// ones go back to the account center.
			if (mActivity.isFirstIn) {
				mActivity.isFirstIn = false;
				mActivity.gotoNow();
			} else {
				mActivity.gotoAccountCenter(false);
			}
		}		
	}

	@Override
	public View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.add_account, null);

		im_portrait = (ImageView) view.findViewById(R.id.addaccount_im_portrait);
		im_portrait.setOnClickListener(this);
		rl_check_photo = (RelativeLayout) view.findViewById(R.id.addaccount_rl_select_photo);
		et_name = (EditText) view.findViewById(R.id.addaccount_et_addname);

		view.findViewById(R.id.addaccount_bt_ignore).setOnClickListener(this);
		view.findViewById(R.id.addaccount_bt_usecamera)
				.setOnClickListener(this);
		view.findViewById(R.id.addaccount_bt_usephonephoto)
				.setOnClickListener(this);
		view.findViewById(R.id.addaccount_tv_rest).setOnClickListener(this);

		ll_check_photo_parent = (LinearLayout) view
				.findViewById(R.id.addaccount_ll_select_photo_parent);
		// Hidden until the portrait is tapped.
		ll_check_photo_parent.setVisibility(View.GONE);

		// Cached for opening gallery image streams in onActivityResult.
		mResolver = getActivity().getContentResolver();

		return view;
	}
	/**
	 * 也可以在initView方法中使用
	 */
	@Override
	public void onStart() {
		// The menu is reset each time the fragment starts, not only when its view is built.
		mActivity.setMenu(R.drawable.save_selecter, R.string.add_account);
		super.onStart();
	}
}
