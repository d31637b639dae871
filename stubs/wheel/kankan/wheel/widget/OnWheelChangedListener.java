// Stand-in for the kankan.wheel.widget library, written for this project; it holds only what
// CostomizeAlertFragment uses.
package kankan.wheel.widget;

/**
 * 当前项改变时回调
 */
public interface OnWheelChangedListener {
	/**
	 * @param wheel
	 *            发生改变的wheel
	 * @param oldValue
	 *            原来的当前项下标
	 * @param newValue
	 *            新的当前项下标
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
