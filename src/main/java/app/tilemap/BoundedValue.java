package app.tilemap;

/**
 * 具有上限和下限的数值类。
 * <p>
 * 最小值为 0，最大值由 {@link #setMax(int)} 设定。
 * 所有加减操作都会自动限制在 [0, max] 范围内。
 * <p>
 * 用法示例：
 * <pre>
 *   BoundedValue hp = new BoundedValue();
 *   hp.setMax(100);
 *   hp.fill(); // 设为最大值
 *   hp.subtract(30); // 结果为 70
 * </pre>
 */
public class BoundedValue {
	private int value;
	private int max;
	public BoundedValue() {
		// Until setMax is called the upper bound is Integer.MAX_VALUE, so in practice only the
		// lower clamp at 0 applies.
		this.max = Integer.MAX_VALUE;
	}

	/**
	 * 设置当前值。
	 * <p>
	 * 如果新值超过上限，自动设为上限；如果新值小于 0，自动设为 0。
	 *
	 * @param value 新的目标值
	 */
	public void setValue(int value) {
		if(value > max) {
			value = max;
		}
		else if(value < 0) {
			value = 0;
		}
		this.value = value;
	}

	/** 获取当前值。 */
	public int getValue() {
		return value;
	}

	/** 增加数值（相对值），自动限制在 [0, max] 范围内。 */
	public void add(int value) {
		setValue(this.value + value);
	}

	/** 减少数值（相对值），自动限制在 [0, max] 范围内。 */
	public void subtract(int value) {
		setValue(this.value - value);
	}

	/** 将当前值设为上限值（满值）。 */
	public void fill() {
		setValue(max);
	}

	/**
	 * 设置上限。
	 *
	 * @param max 值上限，若 &lt; 1 则自动设为 1
	 */
	public void setMax(int max) {
		// The current value is not clamped again here; it keeps its old value until the next
		// setValue, add, subtract or fill.
		if(max < 1) {
			max = 1;
		}
		this.max = max;
	}

	/** 获取上限值。 */
	public int getMax() {
		return max;
	}
}
