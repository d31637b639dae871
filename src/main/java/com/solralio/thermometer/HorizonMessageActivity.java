/*
 * Shows one user's records for a single day as a horizontal strip of cards, plus a pop-up strip of
 * photos for the record that was tapped. onCreate loads the day's records from RecordDaoImpl into
 * messages, which MyAdapter draws. When the intent also carries a record id, onCreate computes a
 * scroll position that onResume applies. Tapping a card's image area either opens the only image
 * in an external viewer, or fills the shared photos list that PhotoAdapter draws and reveals the
 * photo strip. The back button and the back key both go through back(), which closes the photo
 * strip before finishing the activity.
 */
package com.solralio.thermometer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.solralio.thermometer.db.RecordDaoImpl;
import com.solralio.thermometer.model.Record;
import com.solralio.thermometer.util.LogUtil;
import com.solralio.thermometer.util.MyUtils;
import com.solralio.thermometer.view.HorizontalListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 横向展示的记录详情，展示某天的所有添加笔记内容（温度时间、内容、对应图片）
 *
 */
public class HorizonMessageActivity extends BaseActivity implements OnClickListener {
	private static final String TAG = "HorizonMessageActivity";
	/**
	 * Is only assigned in onCreate when the intent is non-null, and is read by every MyAdapter
	 * method.
	 */
	private List<Record> messages;
	private HorizontalListView hlv;
	private HorizontalListView hlv_photos;
	private RelativeLayout rl_photos;
	private PhotoAdapter pAdapter;
	/**
	 * Is set to the chosen record's position minus 2. It stays 0 when no id extra is given, so
	 * onResume does not scroll in that case.
	 */
	private int index;// 列表初始定位位置
	/**
	 * Is filled by myOnClickListener and read by PhotoAdapter, so notifyDataSetChanged must follow
	 * every change to it.
	 */
	private List<String> photos;//用于展示某条记录的对应的图片地址

	/**
	 * 设置图片点击事件，配合photos的listview，展示图片
	 */
	private OnClickListener myOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Record rec = (Record) v.getTag();
			LogUtil.e(TAG, "\u70b9\u51fb\u4e86"+rec.toString());
			if (rec != null && rec.getImpath() != null && !"".equals(rec.getImpath())) {
				// Image paths are stored in one string joined by "_". For example, "a.jpg_b.jpg"
				// gives two entries and shows the photo strip, while "a.jpg" alone goes straight
				// to the viewer.
				String[] paths = rec.getImpath().split("_");
				if (paths.length == 1) {
					ViewImageByPath(paths[0]);
				} else {
					photos.clear();// 清空对应的图片地址
					for (int i = 0; i < paths.length; i++) {
						photos.add(paths[i]);
					}
					pAdapter.notifyDataSetChanged();
					showHlv_Photo(v);
				}
			}
		}
	};

	
	/**
	 * 根据路径显示图片
	 * @param path
	 */
	private void ViewImageByPath(String path){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
		startActivity(intent);
	}
	
	/**
	 * 显示对应图片列表
	 * 
	 * @param v
	 */
	protected void showHlv_Photo(View v) {
		rl_photos.setVisibility(View.VISIBLE);// 显示该layout
		// The animation grows the strip from 10% to full size, pivoting at the clicked view's
		// centre. The width uses integer division: a width of 150 gives 150/4*2 = 74.
		ScaleAnimation animation = new ScaleAnimation(0.1f, 1, 0.1f, 1, v.getLeft() + v.getWidth() / 4 * 2, v.getTop() + v.getHeight() / 2);
		animation.setDuration(100);
		hlv_photos.startAnimation(animation);
	}

	protected void dissmissHlv_Photo() {
		rl_photos.setVisibility(View.GONE);// 隐藏该layout
	}

	MyAdapter myAdapter = new MyAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.hor_detail_messages);
		hlv = (HorizontalListView) findViewById(R.id.hor_message_lv_content);
		hlv_photos = (HorizontalListView) findViewById(R.id.hor_message_lv_photos);
		rl_photos = (RelativeLayout) findViewById(R.id.hor_message_rl_photos);

		Intent intent = getIntent();
		RecordDaoImpl dao;
		if (intent != null) {
			// 取某一天的记录
			String day = intent.getStringExtra("day");
			dao = new RecordDaoImpl(this);
			messages = dao.getMessageByDayAndUser(MyUtils.getdefaultUser(this), day);
			hlv.setAdapter(myAdapter);

			String recordId = intent.getStringExtra("id");
			if(recordId != null){
				Record chooseRecord = dao.getRecordById(recordId);
				// indexOf matches records with Record.equals. An id that is not found gives -1,
				// which becomes -3 and is never scrolled to.
				index = messages.indexOf(chooseRecord);
				LogUtil.e(TAG, "\u521d\u59cbindex---->"+index);
				index -= 2;
			}
		}

		photos = new ArrayList<String>();
		findViewById(R.id.hor_message_im_back).setOnClickListener(this);

		pAdapter = new PhotoAdapter();
		hlv_photos.setAdapter(pAdapter);
		// Tapping a thumbnail in the photo strip opens that path in the external viewer.
		hlv_photos.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				ViewImageByPath(photos.get(position));
			}
		});
		super.onCreate(savedInstanceState);
	}

	
	@Override
	protected void onResume() {
		// Only scrolls when the adjusted index is above 1, so the chosen record must be at
		// position 4 or later. Position 4 gives index 2, which scrolls; position 3 gives index 1,
		// which does not.
		if(index>1)
			hlv.setSelection(index);
			
		super.onResume();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hor_message_im_back:
			back();
			break;
		default:
			break;
		}
	}

	/**
	 * 消息列表显示adapter
	 *
	 */
	public class MyAdapter extends BaseAdapter implements SectionIndexer {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh view is inflated on every call instead of reusing convertView. Because of
			// this, the thumbnails added below never pile up on a recycled layout.
			View view = View.inflate(HorizonMessageActivity.this, R.layout.hor_message_item, null);
			TextView tv_num = (TextView) view.findViewById(R.id.hor_message_item_tv_num);
			TextView tv_info = (TextView) view.findViewById(R.id.hor_message_item_info);
			TextView tv_time_temperature = (TextView) view.findViewById(R.id.hor_message_item_time_temperature);
			RelativeLayout rl_images = (RelativeLayout) view.findViewById(R.id.hor_message_item_images);
			rl_images.setOnClickListener(myOnClickListener);
			tv_num.setText((position + 1) + "");
			Record record = messages.get(position);
			rl_images.setTag(record);
			tv_info.setText(record.getInfo());
			// The stored temperature is a string that is parsed to a float, converted to the
			// user's chosen unit, and followed by that unit's label.
			tv_time_temperature.setText(record.getTime() + "  " + MyUtils.getDefaultTemperature(HorizonMessageActivity.this, Float.parseFloat(record.getTemperature())) + MyUtils.getDefaultUnit(HorizonMessageActivity.this));
			String[] paths = record.getImpath().split("_");
			// Splitting an empty path string yields one empty element, so this check skips records
			// that have no images.
			if (paths[0] != null && !paths[0].equals("")) {
				for (int i = 0; i < paths.length; i++) {
					LogUtil.e(TAG, "position:" + position + "--->" + paths[i]);
					ImageView im = new ImageView(HorizonMessageActivity.this);
					im.setLayoutParams(new LayoutParams(150, 150));
					im.setImageURI(Uri.parse(paths[i]));
					im.setScaleType(ScaleType.CENTER_CROP);
					// Each image is inserted at index 0, so it sits below those already added. The
					// first path ends up on top, and the rotations of 0, 10, 20… degrees fan the
					// stack out.
					rl_images.addView(im, 0);
					im.setRotation(i*10);// 设置位置，以免重叠
				}
			}

			// 设置背景温度颜色等
			float temperature = Float.parseFloat(record.getTemperature());
			LogUtil.e(TAG, "\u5f53\u524d\u5c3a\u5bf8\uff1a" + temperature);
			// The colour bands use the raw stored value, not the converted one: up to 36, up to
			// 37.2, below 40, and 40 or more. For example, 37.5 falls in the third band.
			if (temperature <= 36) {
				view.setBackgroundResource(R.drawable.yemian_lan);
			} else if (temperature <= 37.2f) {
				view.setBackgroundResource(R.drawable.yemian_huang);
			} else if (temperature < 40) {
				view.setBackgroundResource(R.drawable.yemian_cheng);
			} else {
				view.setBackgroundResource(R.drawable.yemian_hong);
			}
			return view;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public int getPositionForSection(int section) {
			return section;
		}

		@Override
		public int getSectionForPosition(int position) {
			return position;
		}

		@Override
		public Object[] getSections() {
			return null;
		}

	}

	/**
	 * 图片显示adapter
	 * 
	 */
	public class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each photo row is inflated fresh and loads its image from the path string parsed as
			// a Uri.
			View view = View.inflate(HorizonMessageActivity.this, R.layout.hor_message_photo_item, null);
			ImageView im = (ImageView) view.findViewById(R.id.hor_message_photo_item_image);
			LogUtil.e(TAG, "photos.get(position)---->"+photos.get(position));
			im.setImageURI(Uri.parse(photos.get(position)));
			return view;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here so that an open photo strip closes first instead of the
		// activity ending.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 重写回退事件
	 */
	private void back() {
		// The photo strip counts as open only while rl_photos is VISIBLE. dissmissHlv_Photo sets
		// it to GONE, so the next back press finishes the activity.
		if (rl_photos.getVisibility() == View.VISIBLE) {
			dissmissHlv_Photo();
		} else {
			finish();
		}
	}

}
