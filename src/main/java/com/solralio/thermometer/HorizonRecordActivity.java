/*
 * Draws one user's temperature records for a day on an XyView chart, with buttons to zoom and to
 * open that day's message history. The day comes from the launching intent and is passed on
 * unchanged to HorizonMessageActivity.
 */
package com.solralio.thermometer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.solralio.thermometer.db.RecordDaoImpl;
import com.solralio.thermometer.model.Record;
import com.solralio.thermometer.util.MyUtils;
import com.solralio.thermometer.view.XyView;

import java.util.ArrayList;

/**
 * 横向显示的记录图表
 *
 */
public class HorizonRecordActivity extends BaseActivity implements OnClickListener {
	private String day;
	private XyView xy_chart;
	/**
	 * Stays between 1 and 3. The "bigger" button lowers it and the "smaller" button raises it, and
	 * the chart receives the new level either way.
	 */
	private int showLevel = 1;//显示比例；
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.hor_detail_records);
		findViewById(R.id.hor_record_im_back).setOnClickListener(this);
		findViewById(R.id.hor_record_im_bigger).setOnClickListener(this);
		findViewById(R.id.hor_record_im_smaller).setOnClickListener(this);
		findViewById(R.id.hor_record_im_history).setOnClickListener(this);
		xy_chart = (XyView) findViewById(R.id.hor_record_view_xy);
		Intent intent = getIntent();
		if (intent != null) {
			day = intent.getStringExtra("day");
			//获取数据库中当前用户对应日期的记录
			ArrayList<Record> records = new RecordDaoImpl(this).getRecordsByDayAndUser(day,MyUtils.getdefaultUser(this));
			// The chart is set to show 15 records along the x axis, and the same count is passed
			// with the data.
			xy_chart.setXRecordNum(15);
			xy_chart.setData(records,15);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hor_record_im_back:
			// The chart's popup is closed before the activity finishes.
			xy_chart.dismissPopup();
			finish();
			break;
		case R.id.hor_record_im_history://跳转到消息历史
			Intent intent = new Intent();
			// No "id" extra is sent, so the message screen opens at the start of the list without
			// scrolling.
			intent.putExtra("day", day);
			/**
			 * 跳转到历史记录，显示历史信息
			 */
			intent.setClass(this, HorizonMessageActivity.class);
			startActivity(intent);
			break;
		case R.id.hor_record_im_bigger://放大
			// At level 1, pressing "bigger" leaves the level unchanged but still passes it to the
			// chart again.
			if(showLevel>1){
				showLevel--;
			}
			xy_chart.setScaleLevel(showLevel);
			break;
		case R.id.hor_record_im_smaller://缩小
			if(showLevel<3){
				showLevel++;
			}
			xy_chart.setScaleLevel(showLevel);
			break;
		default:
			break;
		}
	}
}
