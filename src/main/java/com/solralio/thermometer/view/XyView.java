/*
 * Draws a scrollable temperature line chart on a degree scale that defaults to 34 to 41, with a
 * colored fever band on the left, dashed grid lines every two degrees and a solid line at 37.2.
 * Callers hand in records, or parallel label and value lists, through setData; setScaleLevel then
 * picks a zoom that sets the pixel step dX and the visible window size dataNum. onDraw paints the
 * window starting at startDataNum and stores each plotted point's pixel position in clickPoint.
 * onTouchEvent reads clickPoint to turn a tap into a popup or a message screen, and horizontal
 * drags move startDataNum. refressRecord refreshes each record's message flag on a worker thread
 * and posts redraws back through mHandler.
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
import java.util.LinkedList;
import java.util.List;

public class XyView extends View
{

	// X轴Y轴点
	int dX, dY;

	/**
	 * 90% of the width is split into xMax - xMin slots; that difference must not be zero, or the
	 * dX divisions throw.
	 */
	public int xMax = 10;

	public int xMin = 0;

	/**
	 * A temperature t is drawn at dY * (yMax - t), so with the defaults 34 lands at dY * 7, the
	 * height onDraw uses for the bottom label.
	 */
	public int yMax = 41;

	public int yMin = 34;

	private String TAG = "XyView";

	// 数据
	private LinkedList<Float> mData;

	/**
	 * Time labels parallel to mData, one per value.
	 */
	public LinkedList<String> xStr;

	private int mMeasureHight;

	private int mMeasureWidth;

	/**
	 * Stretched over the chart area in onDraw.
	 */
	private Bitmap zuobiao;

	/**
	 * Stretched into each horizontal grid line.
	 */
	private Bitmap xuxian;

	/**
	 * Last touch position, updated on every move so dx is measured per event.
	 */
	private float x, y;

	/**
	 * Message code that makes mHandler redraw after a record's message flag is checked.
	 */
	protected static final int RECORD_REFRSS_OVER = 10001;

	// 图表开始数据坐标
	private int startDataNum;

	// 记录当前显示的点数
	private int dataNum;

	// 一共滑动的
	private float totalX;

	// 记录上一次滑动距离
	private int touchCurIndex;

	/**
	 * Zoom level; divides dX and picks the window cap of 15, 29 or 43 points.
	 */
	private int curLevel = 1;
	private Bitmap messageIcon;

	/**
	 * Same order as mData; message icons and taps index it with startDataNum plus the visible
	 * index, so it must be filled through a record-based setData.
	 */
	private List<Record> mRecords;

	private RecordDaoImpl daoImpl;

	private Context mContext;

	/**
	 * Value popup, closed on the next touch down or 500 ms after it opens.
	 */
	private PopupWindow pop;

	/**
	 * Popup size and its offset below the tapped point in pixels; init enlarges all three on large
	 * screens.
	 */
	int popWidth = 100;

	int popHeight = 40;

	int clickShowHeight = 100;

	/**
	 * A no-argument Handler uses the constructing thread's looper, so messages sent from the
	 * refresh thread run invalidate on that thread.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case RECORD_REFRSS_OVER:
				invalidate();
				break;
			}
		}
	};

	/**
	 * @Description: 用来设置是否能滑动
	 */
	private boolean mNeedTouch = true;

	/**
	 * False from zoom level 2 up: time labels, point circles and message icons are skipped, and a
	 * from–to caption is drawn instead.
	 */
	private boolean needShowTime = true;

	// 点击范围内都显示弹出菜单
	int clickFanwei = 20;

	/**
	 * Filled by onDraw rightmost first: entry k holds visible index dataNum - 1 - k, and visible
	 * index 0 is never stored.
	 */
	private ArrayList<Integer[]> clickPoint = new ArrayList<Integer[]>();

	public XyView(Context context)
	{
		super(context);
		init(context);
	}

	public XyView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public XyView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Screens with either side over 1500 px get a 40 px hit radius and larger popups. The lists
	 * start empty and dataNum is zero, so onDraw plots nothing before setData.
	 */
	public void init(Context context)
	{
		mContext = context;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int winHeight = wm.getDefaultDisplay().getHeight();
		int winWidth = wm.getDefaultDisplay().getWidth();
		if (winHeight > 1500 || winWidth > 1500)
		{
			clickFanwei = 40;
			popWidth = 160;
			popHeight = 80;
			clickShowHeight = 120;
		}
		zuobiao = BitmapFactory.decodeResource(context.getResources(), R.drawable.zuobiao);
		xuxian = BitmapFactory.decodeResource(context.getResources(), R.drawable.xuxian);
		messageIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.info_huang);
		daoImpl = new RecordDaoImpl(context);
		mData = new LinkedList<Float>();
		xStr = new LinkedList<String>();
	}

	/**
	 * @Description: 设置展示的数据集合
	 */
	public void setData(LinkedList<String> xStr, LinkedList<Float> data, int showRecordNum)
	{
		// Resets the window to the first value and caps the visible count, e.g. 40 values with 15
		// requested gives dataNum 15. Nothing here calls invalidate.
		mData = data;
		this.xStr = xStr;
		startDataNum = 0;
		if (mData.size() <= showRecordNum)
			dataNum = mData.size();
		else
			dataNum = showRecordNum;
	}

	/**
	 * @Description: 设置能否能滑动（滑动后数据不会发生改变）
	 */
	public void setNeedTouch(boolean needTouch)
	{
		// When false, onTouchEvent returns false, so after a down event no further events of that
		// gesture reach the view, neither drags nor taps.
		mNeedTouch = needTouch;
	}

	/**
	 * @Description: 设置缩放级别（1、2、3）
	 */
	public void setScaleLevel(int level)
	{
		LogUtil.e(TAG, "curLevel---->" + level);
		// Reads mMeasureWidth, so it needs onMeasure to have run. Example: 1080 px gives 1080 / 10
		// * 9 / 10 = 97, and level 2 halves it to 48.
		dX = mMeasureWidth / 10 * 9 / (xMax - xMin);
		dX /= level;
		// 当子项放大 默认不显示时间
		needShowTime = level < 2;
		// curLevel also divides dX in onMeasure and sets the cap that onTouchEvent reapplies while
		// dragging; a level outside 1 to 3 leaves dataNum unchanged.
		curLevel = level;
		// Each level caps the visible points (15, 29, 43). Otherwise the cap is the number of
		// points left from startDataNum on.
		switch (level)
		{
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
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Example: an 800 px height gives 800 / 10 * 9 / 7 = 102 pixels per degree.
		mMeasureHight = MeasureSpec.getSize(heightMeasureSpec);
		mMeasureWidth = MeasureSpec.getSize(widthMeasureSpec);
		dY = mMeasureHight / 10 * 9 / (yMax - yMin);
		dX = mMeasureWidth / 10 * 9 / (xMax - xMin) / curLevel;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setXRecordNum(int xNum)
	{
		// Unlike onMeasure and setScaleLevel, this dX is not divided by curLevel; onDraw's axis
		// end also follows the new xMax.
		xMax = xNum;
		dX = mMeasureWidth / 10 * 9 / (xMax - xMin);
	}

	public String getTemperatureString(float temperature)
	{
		// Pads labels so they line up: 38.0 becomes two spaces plus 38, 104.0 one space plus 104,
		// 36.5 one space plus 36.5, and 100.4 stays unpadded.
		String result = temperature + "";
		String kongge = "";
		if (temperature > 100)
			kongge = " ";
		else
			kongge = "  ";
		if (result.contains(".0"))
			result = kongge + result.replace(".0", "");
		else if (temperature < 100)
			result = " " + result;
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// 距离左侧显示的距离
		int juzuoX = mMeasureWidth / 12;
		// With a 1080 px width the plot starts at juzuoX = 90 and labels start at 1080 / 30 - 15 =
		// 21.
		int textJuzuo = mMeasureWidth / 30 - 15;
		Paint paint = new Paint();
		// 体温计器圈显示高烧位置
		// 绘制红色区域
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.FILL);
		// Band 20 px wide, one rectangle per range: red from 40.7 (moved 15 px down) to 40, orange
		// to 38, yellow to 37.2, green to 36, blue to 34. The point colors below use the same
		// bounds.
		canvas.drawRect(juzuoX, dY * (yMax - 40.7f) + 15, juzuoX + 20, dY * (yMax - 40), paint);
		paint.setColor(Color.argb(255, 239, 145, 22));
		canvas.drawRect(juzuoX, dY * (yMax - 40), juzuoX + 20, dY * (yMax - 38), paint);
		paint.setColor(Color.argb(255, 239, 236, 22));
		canvas.drawRect(juzuoX, dY * (yMax - 38), juzuoX + 20, dY * (yMax - 37.2f), paint);
		paint.setColor(Color.argb(255, 160, 202, 51));
		canvas.drawRect(juzuoX, dY * (yMax - 37.2f), juzuoX + 20, dY * (yMax - 36), paint);
		paint.setColor(Color.argb(255, 95, 189, 238));
		canvas.drawRect(juzuoX, dY * (yMax - 36), juzuoX + 20, dY * (yMax - 34), paint);

		paint.reset();
		paint.setAntiAlias(true);

		// 获取指定图片指定区域
		canvas.drawBitmap(zuobiao, new Rect(0, 0, zuobiao.getWidth(), zuobiao.getHeight()), new Rect(
				(int) (juzuoX / 1.5f), 0, mMeasureWidth, mMeasureHight / 20 * 19), paint);

		paint.setTextSize(25);
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(3);
		// The axis end xPoint is the right edge of slot xMax - 1, e.g. 97 * 9 + 90 = 963 for 1080
		// px.
		int i = yMin + 2;
		// 横轴终点
		float xPoint = mMeasureWidth / 10 * 9 / (xMax - xMin) * (xMax - 1) + juzuoX;

		// 绘制初始温度
		canvas.drawText(getTemperatureString(MyUtils.getDefaultTemperature(mContext, 34f)), textJuzuo,
				dY * 7, paint);
		// Labels start two degrees above yMin and step by two while below yMax, so the defaults
		// give 36, 38 and 40.
		for (; i < yMax; i += 2)
		{
			// 体温
			canvas.drawText(getTemperatureString(MyUtils.getDefaultTemperature(mContext, i)), textJuzuo,
					dY * (yMax - i) + 12, paint);
			// 虚线
			if (i != yMin)
				canvas.drawBitmap(xuxian, new Rect(0, 0, xuxian.getWidth(), xuxian.getHeight()), new Rect(juzuoX, dY
						* (yMax - i), (int) xPoint, dY * (yMax - i) + xuxian.getHeight()), paint);
		}
		// Reference line where the yellow and green bands meet.
		canvas.drawLine(juzuoX, dY * (yMax - 37.2f), xPoint, dY * (yMax - 37.2f), paint);

		canvas.drawText(getTemperatureString(MyUtils.getDefaultTemperature(mContext, 37.2f)), textJuzuo,
				dY * (yMax - 37.2f) + 10, paint);
		// 竖线
		canvas.drawLine(xPoint, mMeasureHight / 20, xPoint, mMeasureHight / 10 * 9, paint);

		paint.reset();
		paint.setAntiAlias(true);
		paint.setTextSize(25);
		float data1;
		// Cleared on each pass, so checkClick only sees points of the current window.
		clickPoint.clear();
		// One value has no segment, so the loop draws nothing; it is plotted here at the left
		// edge, reading index 0.
		if (dataNum == 1)
		{
			data1 = mData.get(0);
			canvas.drawText(xStr.get(0), juzuoX - dX / 3, mMeasureHight / 20 * 19.1f, paint);
			// Bounds are strict: exactly 38.0 gets yellow, not orange.
			if (data1 > 40)
				paint.setColor(Color.RED);// 高烧色
			else if (data1 > 38)
				paint.setColor(Color.argb(255, 239, 145, 22));// 中烧
			else if (data1 > 37.2f)
				paint.setColor(Color.argb(255, 239, 236, 22));// 低烧
			else if (data1 > 36)
				paint.setColor(Color.argb(255, 160, 202, 51));// 微烧
			else
				paint.setColor(Color.argb(255, 95, 189, 238));// 正常
			canvas.drawCircle(juzuoX - 2, suanPoint(data1), 8f, paint);
		}
		if (!needShowTime)
		{
			// The caption shows the first and last visible labels, with the last index clamped to
			// xStr's size.
			int lastDataIndex = startDataNum + dataNum - 1;
			if (lastDataIndex >= xStr.size())
				lastDataIndex = xStr.size() - 1;
			LogUtil.e(TAG, "startDataNum + 1" + (startDataNum + 1) + "+++" + xStr.size());
			canvas.drawText(getContext().getString(R.string.from) + xStr.get(startDataNum)
					+ getContext().getString(R.string.to) + xStr.get(lastDataIndex), mMeasureWidth / 2.5f, mMeasureHight
					/ 20 * 19.5f, paint);
		}
		// Walks the window right to left, drawing the segment from point i1 to i1 - 1 in default
		// black, then point i1 in its fever color; when i1 is 1, point 0 is colored too.
		for (int i1 = dataNum - 1; i1 > 0; i1--)
		{
			paint.reset();
			paint.setAntiAlias(true);
			paint.setTextSize(23);
			paint.setStrokeWidth(3);
			// Example: dX 97 and juzuoX 90 put i1 = 3 at x 381 and its left neighbour at 284.
			float x1Point = dX * i1 + juzuoX;
			float x2Point = dX * (i1 - 1) + juzuoX;
			Float data1y = mData.get(startDataNum + i1);
			Float data2y = mData.get(startDataNum + i1 - 1);
			float y1Point = suanPoint(data1y);
			float y2Point = suanPoint(data2y);

			// 时间
			if (needShowTime)
			{
				if (i1 == 1)
					canvas.drawText(xStr.get(startDataNum), x2Point - dX / 3, mMeasureHight / 20 * 19.1f, paint);
				canvas.drawText(xStr.get(startDataNum + i1), x1Point - dX / 3, mMeasureHight / 20 * 19.1f, paint);
			}
			paint.setStrokeWidth(3);
			// 连接点的线
			canvas.drawLine(x1Point, y1Point, x2Point, y2Point, paint);

			if (data1y > 40)
				paint.setColor(Color.RED);// 高烧色
			else if (data1y > 38)
				paint.setColor(Color.argb(255, 239, 145, 22));// 中烧
			else if (data1y > 37.2f)
				paint.setColor(Color.argb(255, 239, 236, 22));// 低烧
			else if (data1y > 36)
				paint.setColor(Color.argb(255, 160, 202, 51));// 微烧
			else
				paint.setColor(Color.argb(255, 95, 189, 238));// 正常

			// Saved in draw order, which is why checkClick maps list position k back to dataNum -
			// 1 - k.
			Integer[] pointXY = new Integer[2];
			pointXY[0] = (int) x1Point;
			pointXY[1] = (int) y1Point;
			clickPoint.add(pointXY);
			// 画点
			if (needShowTime)
				canvas.drawCircle(x1Point, y1Point, 8f, paint);
			if (i1 == 1)
			{
				if (data2y > 40)
					paint.setColor(Color.RED);// 高烧色
				else if (data2y > 38)
					paint.setColor(Color.argb(255, 239, 145, 22));// 中烧
				else if (data2y > 37.2f)
					paint.setColor(Color.argb(255, 239, 236, 22));// 低烧
				else if (data2y > 36)
					paint.setColor(Color.argb(255, 160, 202, 51));// 微烧
				else
					paint.setColor(Color.argb(255, 95, 189, 238));// 正常
				if (needShowTime)
					canvas.drawCircle(x2Point - 3, y2Point, 8f, paint);
			}
			if (i1 == mData.size() - 2)
			{
				if (needShowTime)
					canvas.drawCircle(x2Point, y2Point, 8f, paint);
			}
			// Reads the record at the same absolute index as the value, so mRecords must line up
			// with mData.
			if (needShowTime && mRecords != null && mRecords.get(startDataNum + i1).isHasMsg())
			{
				canvas.drawBitmap(messageIcon, new Rect(0, 0, messageIcon.getWidth(), messageIcon.getHeight()),
						new Rect((int) (x1Point - 20), (int) (y1Point - 60), (int) (x1Point + 20),
								(int) (y1Point - 20)), paint);
			}
		}
		super.onDraw(canvas);
	}

	/**
	 * 查询各记录是否有消息，每查完一条刷新一次 需要在setData后调用
	 */
	public void refressRecord()
	{
		// One worker thread checks the records in turn and posts a redraw after each, so icons
		// appear one by one; with no records set, nothing starts.
		if (mRecords != null)
			new Thread()
			{
				@Override
				public void run()
				{
					List<Record> mNearRecord = mRecords;
					for (Record newRecord : mNearRecord)
					{
						daoImpl.checkRecordIsHasMsg(newRecord);
						mHandler.sendEmptyMessage(RECORD_REFRSS_OVER);
					}
				}
			}.start();
	}


	@Override
	public boolean onTouchEvent(MotionEvent event)
	{

		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// A down event starts a new gesture: the drag distance and the step count restart, and
			// any open popup closes.
			x = event.getX();
			y = event.getY();
			// 重置一共滑动距离
			totalX = 0;
			touchCurIndex = 0;
			dismissPopup();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - x;
			totalX += dx;
			// dX is zero before measuring or when the slot width rounds down to zero; the event is
			// then consumed without scrolling, whatever mNeedTouch says.
			if (dX == 0)
				return true;
			// Whole steps dragged since the down event, truncated toward zero: with dX 97, -200 px
			// gives -2. Only the change since the last move shifts the window, so one more step
			// left raises startDataNum by one.
			int index = (int) (totalX / dX);
			if ((index < 0 && startDataNum < (mData.size() - dataNum)) || (index > 0 && startDataNum > 0))
			{
				startDataNum -= (index - touchCurIndex);
				// Keeps startDataNum between 0 and mData.size() - dataNum.
				if (startDataNum < 0)
					startDataNum = 0;
				else if (startDataNum + dataNum > mData.size())
					startDataNum = mData.size() - dataNum;
				// Levels 2 and 3 reapply their caps; at level 1 dataNum is kept.
				switch (curLevel)
				{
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
				invalidate();
			}
			// Updated even when the window did not move, so pushing against an edge builds up no
			// pending shift.
			touchCurIndex = index;
			x = event.getX();
			y = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			// Under 5 px of net horizontal movement counts as a tap; result is a visible index, so
			// mRecords must be set for this path.
			if (Math.abs(totalX) < 5)
			{
				int result = checkClick(event.getX(), event.getY());
				if (result != -1)
				{
					LogUtil.e(TAG, mRecords.get(startDataNum + result).toString());
					if (mRecords.get(startDataNum + result).isHasMsg())
					{
						gotoHorMessageActivity(mRecords.get(startDataNum + result));
					}
					else
					{
						TextView tv = new TextView(getContext());
						tv.setTextColor(Color.WHITE);
						tv.setGravity(Gravity.CENTER);
						tv.setText(MyUtils.getDefaultTemperatureAndUnit(mContext,
								mData.get(startDataNum + result).floatValue()));
						// Anchored to the window's top-left, centred on the point horizontally and
						// clickShowHeight px below it; the stored point is found by reversing
						// checkClick's mapping.
						pop = new PopupWindow(tv, popWidth, popHeight);
						pop.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
						pop.showAtLocation(this, Gravity.TOP | Gravity.LEFT, clickPoint.get(dataNum - 1 - result)[0]
								- popWidth / 2, clickPoint.get(dataNum - 1 - result)[1] + clickShowHeight);
						// 0.5秒后消失
						mHandler.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								dismissPopup();
							}
						}, 500);
					}
				}
			}
		}

		return mNeedTouch;
	}

	private void gotoHorMessageActivity(Record record)
	{
		// Passes the record's day and id as extras to the message screen.
		Intent intent = new Intent();
		intent.setClass(getContext(), HorizonMessageActivity.class);
		intent.putExtra("day", record.getDay());
		intent.putExtra("id", record.getId());
		getContext().startActivity(intent);
	}

	public void dismissPopup()
	{
		// Clearing pop makes repeated calls do nothing.
		if (pop != null)
		{
			pop.dismiss();
			pop = null;
		}
	}

	private int checkClick(float touchX, float touchY)
	{
		for (int i = 0; i < clickPoint.size(); i++)
		{
			Integer[] point = clickPoint.get(i);
			// The box is 2 * clickFanwei wide and reaches 30 px further above the point than
			// below; with a radius of 20 it accepts from 50 px above to 20 px below. The first
			// match wins, scanning from the rightmost point.
			if (touchX > point[0] - clickFanwei && touchX < point[0] + clickFanwei && touchY > point[1] - clickFanwei - 30
					&& touchY < point[1] + clickFanwei)
			{
				return dataNum - 1 - i;
			}
		}
		return -1;
	}

	/**
	 * @Description: 算坐标
	 */
	private float suanPoint(float temperature)
	{
		// Example: dY 102 and 37.2 degrees give 102 * (41 - 37.2) = 387.6 px from the top.
		return dY * (yMax - temperature);
	}

	public void setData(List<Record> recordsByDay, int showDataNum)
	{
		// Keeps the records for icons and taps, then builds parallel label and value lists; a
		// temperature string Float.parseFloat cannot read throws NumberFormatException.
		mRecords = recordsByDay;
		LinkedList<String> xStr = new LinkedList<String>();
		LinkedList<Float> data = new LinkedList<Float>();
		for (int i = 0; i < recordsByDay.size(); i++)
		{
			Record rec = recordsByDay.get(i);
			xStr.add(rec.getTime());
			data.add(Float.parseFloat(rec.getTemperature()));
		}
		setData(xStr, data, showDataNum);
	}

	public void setData(List<Record> recordsByDay, int showDataNum, boolean needReveseData)
	{
		// Same conversion as the two-argument form, walking the records with a for-each loop.
		mRecords = recordsByDay;
		LinkedList<String> xStr = new LinkedList<String>();
		LinkedList<Float> data = new LinkedList<Float>();
		for(Record rec : recordsByDay){
			xStr.add(rec.getTime());
			data.add(Float.parseFloat(rec.getTemperature()));
		}
		setData(xStr, data, showDataNum);
	}

}
