// Stand-in for the kankan.wheel.widget library, written for this project; it holds only what
// CostomizeAlertFragment uses.
package kankan.wheel.widget;

/**
 * 拖动开始和结束(吸附动画结束)时回调
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
