package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 带有 LIFO 顺序的面板栈。
 * <p>
 * 面板（{@link Component}）通过 {@link #push(Component)} 入栈，
 * 通过 {@link #updateTop()} 每帧更新顶部面板，
 * 自动将已结束的面板弹出栈。
 * <p>
 * 栈中的面板按序绘制（从底部到顶部）；
 * {@link #isBusy()} 报告是否有面板处于交互状态。
 */
public class PanelStack {
	private Vector items = new Vector();

	/**
	 * 压入新面板到栈顶。
	 *
	 * @param panel 面板组件
	 */
	public void push(Component panel) {
		items.addElement(panel);
		// reset() runs on every push, so a reused panel restarts its animation.
		panel.reset();
	}

	/**
	 * 获取当前面板数量。
	 *
	 * @return 面板数
	 */
	public int size() {
		return items.size();
	}

	/**
	 * 更新顶部面板。如果顶部面板已结束，则清除按键状态并将其弹出栈。
	 */
	public void updateTop() {
		if (size() > 0) {
			// Only the top panel updates; panels below it are frozen.
			Component current = (Component) items.lastElement();
			current.update();
			if (current.isFinished()) {
				// Key state is cleared on pop so the key that ended this panel does not reach the
				// panel below.
				GameScreen.clearKeyState();
				items.removeElement(current);
			}
		}
	}

	/**
	 * 从持久面板开始绘制剩余所有面板（底部到顶部）。
	 * 找到最后一个 {@link Component#isPersistent()} 返回 true
	 * 的面板，从该面板开始绘制所有面板到栈顶。
	 *
	 * @param g 图形上下文
	 */
	public void paintFrom(Graphics g) {
		// Drawing starts at the topmost persistent panel and hides everything beneath it. If none
		// is persistent, drawing starts at index 0.
		int persistentIndex = 0;
		for (int i = 0; i < items.size(); i++) {
			if (((Component) items.elementAt(i)).isPersistent())
				persistentIndex = i;
		}
		for (int i = persistentIndex; i < items.size(); i++)
			((Component) items.elementAt(i)).draw(g);
	}

	/**
	 * 是否有面板处于交互状态。
	 * 若任一面板 {@link Component#isInteractive()} 返回 true 则为 true。
	 *
	 * @return {@code true} 表示至少有一个面板处于交互状态
	 */
	public boolean isBusy() {
		boolean busy = false;
		for (int i = 0, c = size(); i < c; i++)
			busy |= ((Component) items.elementAt(i)).isInteractive();
		return busy;
	}
}
