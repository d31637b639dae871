/*
 * Composes a note with camera photos for a new temperature record and saves it to the record
 * database. initView builds the record up front: its id is the current time in milliseconds, and
 * it also gets a day, a time, the default user and the temperature held by MainFragmentActivity.
 * Photos returned by the camera are written as PNG files under a folder named after that id and
 * listed in imPaths, which the grid adapter shows; tapping a cell enlarges it. save joins the text
 * and paths into the record and calls updateRecord. It runs on focus loss, after each photo and
 * from doOperation.
 */
package com.solralio.thermometer.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.solralio.thermometer.MainFragmentActivity;
import com.solralio.thermometer.R;
import com.solralio.thermometer.db.RecordDaoImpl;
import com.solralio.thermometer.model.Record;
import com.solralio.thermometer.util.LogUtil;
import com.solralio.thermometer.util.MyUtils;

import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class EditMessageFragment extends BaseFragment implements View.OnClickListener{

	private String TAG = "EditMessageFragment";
	private ImageView im_takephoto;
	private ImageView im_showphoto;
	private EditText et_msg;
	private InputMethodManager imm;
	private GridView gd_showPhotos;
	private ArrayList<String> imPaths;
	private Bitmap bm;
	private File file;
	private Record mRecord;
	
	@Override
	public View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.edit_message, null);
		et_msg = (EditText) view.findViewById(R.id.edit_message_et_message);
		et_msg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Leaving the text field saves, so the note is kept even if the menu action is
				// never pressed.
				if (!hasFocus) {
					save();
				}
			}
		});
		
		im_takephoto = (ImageView) view
				.findViewById(R.id.edit_message_im_takephoto);
		//放大的view
		im_showphoto = (ImageView) view.findViewById(R.id.edit_message_big_view);
		// Hidden until a grid photo is tapped; tapping it hides it again through onClick.
		im_showphoto.setVisibility(View.GONE);
		im_showphoto.setOnClickListener(this);
		imPaths = new ArrayList<String>();
		
		gd_showPhotos = (GridView) view.findViewById(R.id.edit_message_gd_photos);
		
		gd_showPhotos.setAdapter(gd_adapter);
		gd_showPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The position indexes imPaths, the same list the grid adapter draws from.
				im_showphoto.setImageURI(Uri.parse(imPaths.get(position)));
				im_showphoto.setVisibility(View.VISIBLE);
			}
		});
		im_takephoto.setOnClickListener(this);

		imm = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		mRecord = new Record();
		long curTime = System.currentTimeMillis();
		//id等于当前时间的ms数
		mRecord.setId(curTime + "");
		SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd");
		// Day and time are formatted from the same millisecond value as the id, so all three
		// agree.
		mRecord.setDay(sdformat.format(curTime));// day
		
		//时间
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		String time = sdf.format(curTime);
		mRecord.setTime(time);
		
		mRecord.setUser(MyUtils.getdefaultUser(mActivity));
		// Read once from a static field when the view is built; later changes to it are not picked
		// up.
		mRecord.setTemperature(MainFragmentActivity.mEditTemperature + "");
		
		return view;
	}

	@Override
	public void onStart() {
		mActivity.setMenu(R.drawable.save_selecter, R.string.handle_it);
		super.onStart();
	}

	
	@Override
	public void doOperation() {
		save();
		mActivity.gotoNow();
	}

	private void save() {
		
		// The keyboard is hidden even when the message is empty and nothing gets stored.
		imm.hideSoftInputFromWindow(et_msg.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		String msg = et_msg.getText().toString();
		
		//内容为空，直接返回
		if (TextUtils.isEmpty(msg)) {
			// Without text nothing is written, even if photos were taken; their files stay on
			// disk.
			return;
		}
		
		String imPath = "";
		
		if (imPaths.size()>0) {
			imPath = imPaths.get(0);
			// Paths are joined with underscores, so [a.png, b.png] becomes "a.png_b.png"; with no
			// photos imPath stays an empty string.
			for (int i = 1; i < imPaths.size(); i++) {
				imPath = imPath + "_" +imPaths.get(i);
			}
		}
		//mRecord in fact won't be null
		if (mRecord==null) {
			LogUtil.e(TAG, "保存记录失败");
		}else{
			mRecord.setInfo(msg);
			mRecord.setImpath(imPath);
			
			//save into database
			RecordDaoImpl dao = new RecordDaoImpl(mActivity);
			
			// updateRecord is used even for the first save of this record; its boolean result is
			// only logged.
			boolean isSuccess  = dao.updateRecord(mRecord);
			LogUtil.e(TAG, "保存记录：" + isSuccess+ "----" + mRecord.toString());
		}
	}
	
	private BaseAdapter gd_adapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = new ImageView(mActivity);
			// Cells are fixed at 200 by 200 pixels and center-cropped; a new ImageView is made on
			// each call and convertView is not reused.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(200, 200);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(lp);
			imageView.setImageURI(Uri.parse(imPaths.get(position)));
			return imageView;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public Object getItem(int position) {
			return imPaths.get(position);
		}
		
		@Override
		public int getCount() {
			return imPaths.size();
		}
	};
	
	/**
	 * 把图片保存为png文件，返回文件路径
	 * 
	 * @param b
	 */
	private String addImage(Bitmap b) {
		String imPath = null;
		if (b != null) {
			// The folder is created once per fragment and cached in file, so every photo of this
			// record lands in the same directory.
			if (file==null) {
				file = new File(MyUtils.getMessageDirectoryPath() + "/"+ mRecord.getId());
				if (!file.exists() || !file.isDirectory()) {
					file.mkdirs();
				}
			}
			// Each file is named by the current time in milliseconds plus ".png".
			imPath = file.getPath() + "/" + System.currentTimeMillis()+ ".png";
			
			FileOutputStream out;
			try {
				out = new FileOutputStream(imPath);
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
				// On a write failure null is returned, and onActivityResult then adds no path.
				imPath = null;
			}
		}
		return imPath;
	}
	
	/** 从相机获取图片 */
	private void selectImageFromCamera() {
		Intent getImageByCamera = new Intent(
				"android.media.action.IMAGE_CAPTURE");
		// Request code 2 is the one onActivityResult checks; with no output Uri given, the camera
		// app returns only a small thumbnail bitmap in the "data" extra.
		startActivityForResult(getImageByCamera,
				2);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results for request 2 that carry data are handled; resultCode is not checked.
		if (requestCode == 2 && data != null) {
			try {
				bm = (Bitmap) data.getExtras().get("data");
				// If no bitmap arrives or it cannot be stored, addImage returns null and nothing is added.
				String imPath = addImage(bm);
				if (imPath != null) {
					imPaths.add(imPath);
				}
				gd_adapter.notifyDataSetChanged();
				//添加图片后，就save一把吧
				save();
			} catch (Exception e) {
				// A missing extras bundle or an extra of another type lands here, and the photo is
				// dropped.
				e.printStackTrace();
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void onClick(View v) {
		
		if (v.getId()==R.id.edit_message_im_takephoto) {
			selectImageFromCamera();
		}else{
			// Besides the camera button, the enlarged photo is the only view given this listener,
			// so this branch hides it.
			v.setVisibility(View.GONE);
		}
	}

}
