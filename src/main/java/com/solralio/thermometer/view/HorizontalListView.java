package com.solralio.thermometer.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向列表：把adapter的各项从左到右排列，可横向拖动，点击某项回调OnItemClickListener
 *
 * Every item view is created and measured on layout so the content width is known; only the
 * items inside the visible area are attached as children.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	private View[] mViews = new View[0];// item views by position
	private int[] mLefts = new int[] { 0 };// left edge of each item in content coordinates, plus total width
	private int mOffset;// horizontal scroll offset, 0..getMaxOffset()
	private int mFirst;// position of the first attached child
	private int mPendingSelection = -1;
	private boolean mDataChanged;
	private boolean mMeasured;
	private final int mTouchSlop;
	private float mDownX;
	private float mLastX;
	private boolean mDragging;
	private boolean mTapCandidate;

	private DataSetObserver mObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mOffset = 0;
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * Scrolls so that the item at position is at the left edge (clamped to the content end).
	 */
	@Override
	public void setSelection(int position) {
		if (mMeasured && !mDataChanged && !isLayoutRequested()) {
			offsetTo(mLefts[Math.max(0, Math.min(position, mViews.length))]);
		} else {
			mPendingSelection = position;
			requestLayout();
		}
	}

	@Override
	public int getCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	@Override
	public int getFirstVisiblePosition() {
		return mFirst;
	}

	@Override
	public int getLastVisiblePosition() {
		return mFirst + getChildCount() - 1;
	}

	@Override
	public int getPositionForView(View view) {
		View child = view;
		while (child.getParent() != this) {
			if (!(child.getParent() instanceof View)) {
				return INVALID_POSITION;
			}
			child = (View) child.getParent();
		}
		return mFirst + indexOfChild(child);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int count = getCount();
		if (mDataChanged || mViews.length != count) {
			removeAllViewsInLayout();
			View[] old = mViews;
			mViews = new View[count];
			for (int i = 0; i < count; i++) {
				mViews[i] = mAdapter.getView(i, i < old.length ? old[i] : null, this);
			}
			mDataChanged = false;
		}
		// Measure every item (widths may depend on our height), then rebuild the left edges.
		mLefts = new int[count + 1];
		int heightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY);
		for (int i = 0; i < count; i++) {
			View child = mViews[i];
			LayoutParams lp = getParams(child);
			int widthSpec;
			if (lp.width >= 0) {
				widthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
			} else if (lp.width == LayoutParams.MATCH_PARENT) {
				widthSpec = MeasureSpec.makeMeasureSpec(getContentWidth(), MeasureSpec.EXACTLY);
			} else {
				widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			}
			child.measure(widthSpec, getChildMeasureSpec(heightSpec, 0, lp.height));
			mLefts[i + 1] = mLefts[i] + child.getMeasuredWidth();
		}
		mMeasured = true;
		if (mPendingSelection >= 0) {
			mOffset = mLefts[Math.min(mPendingSelection, count)];
			mPendingSelection = -1;
		}
		offsetTo(mOffset);
	}

	private LayoutParams getParams(View child) {
		LayoutParams lp = child.getLayoutParams();
		return lp != null ? lp : generateDefaultLayoutParams();
	}

	private int getContentWidth() {
		return Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
	}

	private int getMaxOffset() {
		return Math.max(0, mLefts[mLefts.length - 1] - getContentWidth());
	}

	/**
	 * Sets the scroll offset (clamped), attaches the items that are now visible, detaches the
	 * others and positions the children.
	 */
	private void offsetTo(int offset) {
		mOffset = Math.max(0, Math.min(offset, getMaxOffset()));
		int count = mViews.length;
		int first = 0;
		while (first < count && mLefts[first + 1] <= mOffset) {
			first++;
		}
		int last = first;
		while (last < count && mLefts[last] < mOffset + getContentWidth()) {
			last++;
		}
		// Attached children are the contiguous positions first..last-1.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			int position = mFirst + i;
			if (position < first || position >= last) {
				removeViewInLayout(getChildAt(i));
			}
		}
		for (int position = first; position < last; position++) {
			View child = mViews[position];
			if (child.getParent() == null) {
				addViewInLayout(child, position - first, getParams(child), true);
			}
			int childLeft = getPaddingLeft() + mLefts[position] - mOffset;
			child.layout(childLeft, getPaddingTop(), childLeft + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
		}
		mFirst = first;
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mLastX = mDownX;
			mDragging = false;
			mTapCandidate = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				startDrag(ev.getX());
			}
			break;
		default:
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// No child consumed the down, so this may become an item tap.
			mDownX = ev.getX();
			mLastX = mDownX;
			mDragging = false;
			mTapCandidate = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				startDrag(ev.getX());
			}
			if (mDragging) {
				int dx = Math.round(mLastX - ev.getX());
				if (dx != 0) {
					offsetTo(mOffset + dx);
					mLastX -= dx;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mTapCandidate) {
				performTap((int) ev.getX(), (int) ev.getY());
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			mTapCandidate = false;
			break;
		default:
			break;
		}
		return true;
	}

	private void startDrag(float x) {
		mDragging = true;
		mTapCandidate = false;
		mLastX = x;
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
	}

	private void performTap(int x, int y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				int position = mFirst + i;
				performItemClick(child, position, mAdapter.getItemId(position));
				return;
			}
		}
	}
}
