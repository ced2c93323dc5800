package app.ui;

/**
 * 值变化监听器。
 * <p>
 * 接收变更后的值。
 */
public interface ValueListener {
	/**
	 * 通知值变更事件。
	 *
	 * @param value 变更后的值
	 */
	void onValue(int value);
}
