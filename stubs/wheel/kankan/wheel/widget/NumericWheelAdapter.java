// Stand-in for the kankan.wheel.widget library, written for this project; it holds only what
// CostomizeAlertFragment uses.
package kankan.wheel.widget;

/**
 * 显示 min 到 max(包含)的整数，下标 i 对应 min + i
 */
public class NumericWheelAdapter {

	private final int minValue;
	private final int maxValue;

	public NumericWheelAdapter(int min, int max) {
		minValue = min;
		maxValue = max;
	}

	int getItemsCount() {
		return Math.max(0, maxValue - minValue + 1);
	}

	String getItem(int index) {
		return String.valueOf(minValue + index);
	}
}
