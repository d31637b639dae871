/*
 * Draws a scrollable, zoomable line chart of temperature readings, with a coloured scale band, a
 * label every two degrees with dashed grid lines, and a coloured dot per reading. A setData
 * overload loads the values and resets the visible window. onMeasure turns the view size into
 * pixel scales dY and dX, and onDraw plots mData from startDataNum for dataNum points, filling
 * clickPoint for hit tests. Horizontal drags move startDataNum, and a tap near a dot shows a short
 * popup or opens a message screen for that Record. setScaleLevel narrows the spacing and widens
 * the window, and refressRecord updates records on a worker thread and redraws through mHandler.
 */
package com.solralio.thermometer.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solralio.thermometer.HorizonMessageActivity;
import com.solralio.thermometer.R;
import com.solralio.thermometer.db.RecordDaoImpl;
import com.solralio.thermometer.model.Record;
import com.solralio.thermometer.util.LogUtil;
import com.solralio.thermometer.util.MyUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class XyView1 extends View {

	/**
	 * Message code that mHandler turns into a redraw.
	 */
	protected static final int RECORD_REFRSS_OVER = 10001;

	public XyView1(Context context) {
		super(context);
		init(context);
	}

	public XyView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XyView1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Time labels, index-parallel to mData.
	 */
	public LinkedList<String> xStr;
	private LinkedList<Float> mData;

	/**
	 * startDataNum is the first mData index shown; dataNum is how many points from there are
	 * drawn.
	 */
	private int startDataNum;
	private int dataNum;
	private Context mContext;
	private int mMeasureWidth;
	private int mMeasureHight;

	private Bitmap zuobiao;
	private Bitmap xuxian;

	private RecordDaoImpl daoImpl;
	private List<Record> mRecords;

	public boolean isDetailRecord;

	// x轴最多显示的记录个数
	public int xMax = 10;
	/**
	 * x slots on the axis; xMax - xMin is a divisor in every dX formula, so the two must differ.
	 */
	public int xMin = 0;
	/**
	 * Degree range of the y axis; a temperature t maps to (yMax - t) * dY, so yMax is the top
	 * edge.
	 */
	public int yMax = 41;
	public int yMin = 34;
	/**
	 * dY is pixels per degree, dX pixels per x slot, both integers and set from the measured size.
	 */
	int dY;
	int dX;
	private PopupWindow pop;
	private float x, y;
	/**
	 * Horizontal drag summed since ACTION_DOWN; touchCurIndex is the slot count already applied to
	 * startDataNum during this drag.
	 */
	private float totalX;
	private int touchCurIndex;
	private int curLevel = 1;
	private String TAG = "XyView";
	int popWidth = 100;
	int popHeight = 40;
	/**
	 * Hit radius in pixels around a dot, and the vertical offset added when placing the popup.
	 */
	int clickFanwei = 20;
	int clickShowHeight = 390;

	public void init(Context context) {
		mContext = context;

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// 获取屏幕高度
		int winHeight = wm.getDefaultDisplay().getHeight();
		// 获取屏幕宽度
		int winWidth = wm.getDefaultDisplay().getWidth();
		// 大屏幕时放大点击范围和提示框
		if (winHeight > 1500 || winWidth > 1500) {
			clickFanwei = 40;
			popWidth = 160;
			popHeight = 80;
			clickShowHeight = 530;
		}
		zuobiao = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.zuobiao);
		xuxian = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.xuxian);
		daoImpl = new RecordDaoImpl(context);
		mData = new LinkedList<Float>();
		xStr = new LinkedList<String>();
	}

	/**
	 * Built with no Looper argument, so it runs on the thread that creates the view, which lets
	 * refressRecord's worker thread trigger invalidate there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RECORD_REFRSS_OVER:
				invalidate();
				break;
			default:
				break;
			}
		}
	};

	private boolean mNeedTouch = true;
	private boolean needShowTime = true;
	/**
	 * Filled by onDraw from left to right: entry k belongs to loop index dataNum - 1 - k, and
	 * checkClick maps it back.
	 */
	private ArrayList<Integer[]> clickPoint = new ArrayList<Integer[]>();

	/**
	 * Resets the window to the start. dataNum is the smaller of the list size and showDataNum,
	 * e.g. 20 values with showDataNum 15 give 15.
	 */
	public void setData(LinkedList<String> xStr, LinkedList<Float> data,
			int showDataNum) {

		mData = data;
		this.xStr = xStr;
		startDataNum = 0;
		dataNum = mData.size() <= showDataNum ? mData.size() : showDataNum;

	}

	/**
	 * 是否需要监听触摸事件
	 * 
	 * @param needTouch
	 */
	public void setNeedTouch(boolean needTouch) {
		mNeedTouch = needTouch;
	}

	/**
	 * @param level
	 *            缩放级别，级别越高点间距越小、显示的记录越多，级别大于1时不显示各点时间
	 */
	public void setScaleLevel(int level) {
		LogUtil.e(TAG, "curLevel---->" + level);
		// Example: width 1000 and 10 slots give 1000/10*9/10 = 90, then 45 at level 2. onMeasure
		// keeps this level division when the view is measured again.
		dX = (mMeasureWidth / 10) * 9 / (xMax - xMin);
		dX = dX / level;
		needShowTime = level < 2;
		curLevel = level;
		// Caps the window at 15, 29 or 43 points, or the rest of the data if fewer; any other
		// level keeps the current dataNum.
		switch (level) {
		case 1:
			if (mData.size() - startDataNum > 15)
				dataNum = 15;
			else
				dataNum = mData.size() - startDataNum;
			break;
		case 2:
			if (mData.size() - startDataNum > 29)
				dataNum = 29;
			else
				dataNum = mData.size() - startDataNum;
			break;
		case 3:
			if (mData.size() - startDataNum > 43)
				dataNum = 43;
			else
				dataNum = mData.size() - startDataNum;
			break;
		}
		LogUtil.e(TAG, level + "---dataNum---:" + dataNum);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mMeasureHight = MeasureSpec.getSize(heightMeasureSpec);
		mMeasureWidth = MeasureSpec.getSize(widthMeasureSpec);
		// 根据y轴的最小值和最大值计算画图比例
		dY = (mMeasureHight / 10) * 9 / (yMax - yMin);
		dX = (mMeasureWidth / 10) * 9 / (xMax - xMin) / curLevel;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Unlike setScaleLevel and onMeasure, this leaves out the zoom level divisor.
	 */
	public void setXRecordNum(int xNum) {
		xMax = xNum;
		dX = (mMeasureWidth / 10) * 9 / (xMax - xMin);
	}

	/**
	 * 将温度格式化为标尺上显示的文字
	 * 
	 * @param temperature
	 * @return
	 */
	public String getTemperatureString(float temperature) {
		// Examples: 36.0 becomes "36.0", then "36", then " 36" padded to line up; 100.4 is cut to
		// its first three characters, "100".
		String result = temperature + "";
		if (result.contains(".0")) {
			result = result.replace(".0", "");
			if (temperature < 100)
				result = " " + result;
		} else {
			if (temperature > 100)
				result = result.substring(0, 3);
		}
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 颜色条左边的X坐标
		int juzuoX = mMeasureWidth / 12;
		// 设置标尺文字位置
		int textJuzuo = mMeasureWidth / 30;
		textJuzuo -= 15;
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(Color.RED);
		p.setStyle(Paint.Style.FILL);
		// 设置y轴底部-固定颜色区间
		canvas.drawRect(juzuoX, dY * (yMax - 40.7f) + 15, juzuoX + 20, dY
				* (yMax - 40), p);
		p.setColor(Color.argb(255, 239, 145, 22));
		canvas.drawRect(juzuoX, dY * (yMax - 40), juzuoX + 20, dY
				* (yMax - 38), p);
		p.setColor(Color.argb(255, 239, 236, 22));
		canvas.drawRect(juzuoX, dY * (yMax - 38), juzuoX + 20, dY
				* (yMax - 37.2f), p);
		p.setColor(Color.argb(255, 160, 202, 51));
		canvas.drawRect(juzuoX, dY * (yMax - 37.2f), juzuoX + 20, dY
				* (yMax - 36), p);
		p.setColor(Color.argb(255, 95, 189, 238));
		canvas.drawRect(juzuoX, dY * (yMax - 36), juzuoX + 20, dY * (yMax - 34),
				p);

		p.reset();
		p.setAntiAlias(true);
		// 绘制坐标背景图
		canvas.drawBitmap(zuobiao, new Rect(0, 0, zuobiao.getWidth(),
				zuobiao.getHeight()), new Rect((int) (juzuoX / 1.5f), 0,
				mMeasureWidth, mMeasureHight / 20 * 19), p);
		p.setTextSize(25);
		p.setColor(Color.BLACK);
		p.setStrokeWidth(3);
		// x轴最右端的位置
		float xPoint = (mMeasureWidth / 10) * 9 / (xMax - xMin) * (xMax - 1)
				+ juzuoX;
		// The lowest label is drawn at dY * 7, which equals the row for 34 only while yMax - yMin
		// is 7.
		canvas.drawText(
				getTemperatureString(MyUtils
						.getDefaultTemperature(mContext, 34)), textJuzuo, dY * 7, p);

		// 绘制除了最低点为自定义边距以外所有标尺
		for (int i = yMin + 2; i < yMax; i += 2) {
			canvas.drawText(getTemperatureString(MyUtils
					.getDefaultTemperature(mContext, i)), textJuzuo, (dY * (yMax - i) + 12), p);
			if (i != yMin)
				canvas.drawBitmap(xuxian, new Rect(0, 0, xuxian.getWidth(),
						xuxian.getHeight()), new Rect(juzuoX, dY * (yMax - i),
						(int) xPoint, dY * (yMax - i) + xuxian.getHeight()), p);
		}

		// 正常体温
		canvas.drawLine(juzuoX, dY * (yMax - 37.2f), xPoint, dY * (yMax - 37.2f),
				p);
		canvas.drawText(
				getTemperatureString(MyUtils.getDefaultTemperature(mContext,
						37.2f)), textJuzuo, dY * (yMax - 37.2f) + 10, p);

		// Right border of the plot, from 1/20 to 9/10 of the height.
		canvas.drawLine(xPoint, mMeasureHight / 20, xPoint, mMeasureHight / 10
				* 9, p);
		p.reset();
		p.setAntiAlias(true);
		p.setTextSize(25);
		// Cleared on each draw so the hit points match only the window now on screen.
		clickPoint.clear();
		// 如果只有一个点，则先绘制该点
		if (dataNum == 1) {

			// 如果只有一个点
			float data1 = mData.get(0);
			int x1 = dX * (xMax - 1) + juzuoX;
			canvas.drawText(xStr.get(0), x1 - dX / 3, mMeasureHight / 20 * 19.1f,
					p);

			if (data1 > 40) {
				p.setColor(Color.RED);
			} else if (data1 > 38) {
				p.setColor(Color.argb(255, 239, 145, 22));
			} else if (data1 > 37.2f) {
				p.setColor(Color.argb(255, 239, 236, 22));
			} else if (data1 > 36) {
				p.setColor(Color.argb(255, 160, 202, 51));
			} else {
				p.setColor(Color.argb(255, 95, 189, 238));
			}
			canvas.drawCircle(x1, suanPoint(data1), 8, p);
		}

		// 不显示各点时间时,直接显示from 和 to
		if (!needShowTime) {
			int lastDataIndex = (startDataNum + dataNum - 1);
			if (lastDataIndex >= xStr.size()) {
				lastDataIndex = xStr.size() - 1;
			}
			LogUtil.e(TAG, "startDataNum + 1" + (startDataNum + 1) + "+++" + xStr.size());
			canvas.drawText("From" + xStr.get(startDataNum) + " To "
					+ xStr.get(lastDataIndex), mMeasureWidth / 2.5f,
					mMeasureHight / 20 * 19.5f, p);
		}

		// Each pass joins point i (left, x1) to point i - 1 (right, x2), so lower indices sit
		// further right. With xMax 10 and i = 1, x1 is 8*dX and x2 is 9*dX from the band.
		for (int i = dataNum - 1; i > 0; i--) {
			p.reset();
			p.setAntiAlias(true);
			p.setTextSize(23);
			p.setStrokeWidth(3);
			float x1Point = dX * (xMax - i - 1) + juzuoX;
			float x2Point = dX * (xMax - i) + juzuoX;
			Float data1 = mData.get(startDataNum + i);
			Float data2 = mData.get(startDataNum + i - 1);
			float y1Point = suanPoint(data1);
			float y2Point = suanPoint(data2);
			// 需要时绘制各点的时间
			if (needShowTime) {
				if (i == 1) {
					canvas.drawText(xStr.get(startDataNum), x2Point - dX / 3,
							mMeasureHight / 20 * 19.1f, p);
				}
				canvas.drawText(xStr.get(startDataNum + i), x1Point - dX / 3,
						mMeasureHight / 20 * 19.1f, p);
			}
			// 绘制折线
			p.setStrokeWidth(3);
			canvas.drawLine(x1Point, y1Point, x2Point, y2Point, p);

			// 绘制圆 ,绘制左平边那一个点，其余点在线终点
			if (data1 > 40) {
				p.setColor(Color.RED);
			} else if (data1 > 38) {
				p.setColor(Color.argb(255, 239, 145, 22));
			} else if (data1 > 37.2f) {
				p.setColor(Color.argb(255, 239, 236, 22));
			} else if (data1 > 36) {
				p.setColor(Color.argb(255, 160, 202, 51));
			} else {
				p.setColor(Color.argb(255, 95, 189, 238));
			}
			// for click point show dialog
			Integer[] pointXY = new Integer[2];
			pointXY[0] = (int) x1Point;
			pointXY[1] = (int) y1Point;
			clickPoint.add(pointXY);
			if (needShowTime)
				canvas.drawCircle(x1Point, y1Point, 8, p);

			// The rightmost point is only ever a segment's right end, so its dot is drawn when i
			// is 1, 3 pixels to the left.
			if (i == 1) {
				if (data2 > 40) {
					p.setColor(Color.RED);
				} else if (data2 > 38) {
					p.setColor(Color.argb(255, 239, 145, 22));
				} else if (data2 > 37.2f) {
					p.setColor(Color.argb(255, 239, 236, 22));
				} else if (data2 > 36) {
					p.setColor(Color.argb(255, 160, 202, 51));
				} else {
					p.setColor(Color.argb(255, 95, 189, 238));
				}
				if (needShowTime)
					canvas.drawCircle(x2Point - 3, y2Point, 8, p);
			}// 补画线段终点
			if (i == mData.size() - 2) {
				if (needShowTime)
					canvas.drawCircle(x2Point, y2Point, 8, p);
			}

		}
		super.onDraw(canvas);
	}

	/**
	 * Does nothing while mRecords is null. Otherwise it checks each record through the DAO on a
	 * new thread and sends one redraw message per record.
	 */
	public void refressRecord() {
		if (mRecords != null) {
			new Thread() {
				@Override
				public void run() {
					for (Record record : mRecords) {
						daoImpl.checkRecordIsHasMsg(record);
						mHandler.sendEmptyMessage(RECORD_REFRSS_OVER);
					}
				}
			}.start();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			x = event.getX();
			y = event.getY();
			// Each gesture starts with no drag and any open popup closed.
			totalX = 0;
			touchCurIndex = 0;
			dismissPopup();
			break;
		case MotionEvent.ACTION_UP:
			// 当总横向滑动距离太小时，认为点击了该点，此时显示提示框
			if (Math.abs(totalX) < 5) {
				// 通过点击，获取点击得到的数据point,遍历是否点击到某个数据
				int result = checkClick(event.getX(), event.getY());
				if (result != -1) {
					// result is an offset into the window. mRecords exists only after one of the
					// Record-based setData overloads.
					LogUtil.e(TAG, mRecords.get(startDataNum + result).toString());
					// A record without a message gets a temperature popup; one with a message
					// opens the message screen.
					if (!mRecords.get(startDataNum + result).isHasMsg()) {
						// 显示提示框
						TextView tv = new TextView(getContext());
						tv.setTextColor(Color.WHITE);
						tv.setGravity(Gravity.CENTER);
						tv.setText(MyUtils.getDefaultTemperatureAndUnit(mContext,
								mData.get(startDataNum + result)));
						pop = new PopupWindow(tv, popWidth, popHeight);
						ColorDrawable cd = new ColorDrawable(Color.BLACK);
						pop.setBackgroundDrawable(cd);
						// Centred on the dot and placed clickShowHeight below it; dataNum - 1 -
						// result undoes checkClick's mapping to find the dot.
						pop.showAtLocation(this,
								Gravity.TOP | Gravity.LEFT,
								clickPoint.get(dataNum - 1 - result)[0]
										- popWidth / 2,
								clickPoint.get(dataNum - 1 - result)[1]
										+ clickShowHeight);
						Runnable run = new Runnable() {
							@Override
							public void run() {
								dismissPopup();
							}
						};
						// The popup closes itself after 500 ms.
						mHandler.postDelayed(run, 500);
					} else {
						gotoHorMessageActivity(mRecords.get(startDataNum
								+ result));
					}
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// 一次MOVE事件，差等于当前x值减去按下或上次的x值
			float dx = event.getX() - x;
			// 累计滑动距离
			totalX += dx;

			// 累计滑动距离按dX换算成移动的记录数
			if (dX == 0) {
				return true;
			}
			// Slots dragged so far: with dX 45, totalX -100 gives -2. A left drag (negative) moves
			// later data into view while any remains, and a right drag moves back toward index 0.
			int index = (int) (totalX / dX);
			if ((index < 0 && (startDataNum < mData.size() - dataNum))
					|| (index > 0 && startDataNum > 0)) {
				// Only the change since the last applied index is used, so one slot is never
				// counted twice.
				startDataNum -= (index - touchCurIndex);
				// Keeps the window inside the data: 0 <= startDataNum <= size - dataNum.
				if (startDataNum < 0) {
					startDataNum = 0;
				} else if (startDataNum + dataNum > mData.size()) {
					startDataNum = mData.size() - dataNum;
				}
				// Refills the window for levels 2 and 3 after the shift; level 1 keeps dataNum.
				switch (curLevel) {
				case 2:
					if (mData.size() - startDataNum > 29)
						dataNum = 29;
					else
						dataNum = mData.size() - startDataNum;
					break;
				case 3:
					if (mData.size() - startDataNum > 43)
						dataNum = 43;
					else
						dataNum = mData.size() - startDataNum;
					break;
				default:
					break;
				}
				invalidate();
			}

			touchCurIndex = index;

			// 并将本次位置值赋给x以便下次判断
			x = event.getX();
			y = event.getY();
			break;
		}
		// Returning false here also turns down ACTION_DOWN, so the rest of the gesture goes
		// elsewhere.
		return mNeedTouch;
	}

	private void gotoHorMessageActivity(Record rec) {
		Intent intent = new Intent();
		// Passes the record's day and id to the message screen.
		intent.setClass(getContext(), HorizonMessageActivity.class);
		intent.putExtra("day", rec.getDay());
		intent.putExtra("id", rec.getId());
		getContext().startActivity(intent);
	}

	public void dismissPopup() {
		if (pop != null) {
			pop.dismiss();
			pop = null;
		}
	}

	/**
	 * The hit box reaches clickFanwei to each side and below the dot and 30 pixels further above
	 * it. The first hit from the left wins.
	 */
	private int checkClick(float touchX, float touchY) {
		for (int i = 0; i < clickPoint.size(); i++) {
			Integer[] point = clickPoint.get(i);
			if (touchX > point[0] - clickFanwei && touchX < point[0] + clickFanwei
					&& touchY > point[1] - clickFanwei - 30
					&& touchY < point[1] + clickFanwei) {
				return dataNum - 1 - i;
			}
		}
		return -1;
	}

	/**
	 * Example: yMax 41, dY 102 and 37 degrees give (41 - 37) * 102 = 408 pixels from the top.
	 */
	private float suanPoint(float data) {
		return (yMax - data) * dY;
	}

	/**
	 * Splits the records into time labels and parsed temperatures; Float.parseFloat throws
	 * NumberFormatException on a non-numeric temperature.
	 */
	public void setData(List<Record> recordsByDay, int showDataNum) {
		mRecords = recordsByDay;
		LinkedList<String> xStr = new LinkedList<String>();
		LinkedList<Float> data = new LinkedList<Float>();
		for (int i = 0; i < recordsByDay.size(); i++) {
			Record rec = recordsByDay.get(i);
			xStr.add(rec.getTime());
			data.add(Float.parseFloat(rec.getTemperature()));
		}
		setData(xStr, data, showDataNum);
	}

	public void setData(List<Record> recordsByDay, int showDataNum,
			boolean needReveseData) {
		if (needReveseData) {
			// Reverses the caller's list in place, and that same list becomes mRecords.
			Collections.reverse(recordsByDay);
		}
		mRecords = recordsByDay;
		LinkedList<String> xStr = new LinkedList<String>();
		LinkedList<Float> data = new LinkedList<Float>();
		for (Record rec : recordsByDay) {
			xStr.add(rec.getTime());
			data.add(Float.parseFloat(rec.getTemperature()));
		}
		setData(xStr, data, showDataNum);
	}
}
