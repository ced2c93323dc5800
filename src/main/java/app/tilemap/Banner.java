/*
 * Draws a gold outlined greeting, or an image when one is set, centred horizontally and sliding up
 * from the bottom of the screen to half screen height. It then holds there for a countdown before
 * signalling completion. reset() places the text and arms the countdown, update() moves it and
 * counts down, and complete() flags the end and notifies the listener.
 */
package app.tilemap;

import app.ui.Component;
import app.ui.GameScreen;
import app.ui.GameUtil;
import app.ui.Handler;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 欢迎文字横幅组件。
 * <p>
 * 横幅从屏幕底部上滑到目标位置，然后停留若干帧后
 * 自动结束（图像置空，面板标记完成）并触发回调。
 * <p>
 * {@code isInteractive()} 始终为 true。
 * 调用 {@link #reset()} 重置动画状态。
 */
public class Banner implements Component {
	private Handler listener;
	private boolean finished = true;
	private Image image;
	private static short targetY;
	private short y;
	private int frames;
	public Banner(Handler listener) {
		this.listener = listener;
		// targetY is static, so each new Banner overwrites the stop position for every instance.
		Banner.targetY = (short) GameScreen.halfScreenHeight;
	}

	/**
	 * 绘制：先清屏，再在水平中心绘制金色文字或图像。
	 */
	public void draw(Graphics g) {
		if(image == null) {
			// draw texts
			GameUtil.clearScreen(g);
			GameUtil.drawOutlinedText(g, "祝您游戏愉快!",
									  GameScreen.halfScreenWidth, y, 0xffd700, 0, Graphics.BASELINE | Graphics.HCENTER);
		}
		else {
			GameUtil.clearScreen(g);
			g.drawImage(this.image, GameScreen.halfScreenWidth, this.y, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	/**
	 * 重置面板状态：y 坐标回到屏幕底部、设置等待帧数（20 帧）。
	 */
	public void reset() {
		// initialize variables
		finished = false;
		y = (short) GameScreen.screenHeight;
		frames = 20;
	}

	public boolean isPersistent() { return true; }
	public boolean isInteractive() { return true; }
	public boolean isFinished() { return finished; }

	/**
	 * 每帧更新：逐帧上滑至目标位置（按键时加速），然后倒数等待若干帧后完成并触发回调。
	 */
	public void update() {
		if(y > targetY) {
			// slide up
			int changeY = -3;
			if( GameScreen.isKeyActive(GameScreen.downCombo) )
				changeY -= 3;
			// With a 320-pixel screen the text travels 160 pixels, taking 54 frames at 3 pixels
			// per frame, or 27 frames while the down key doubles the step to 6.
			this.y += changeY;

			// Snaps to the target so the last step cannot overshoot it.
			if(y <= targetY) {
				y = targetY;
			}
		}
		else { // y <= targetY
			// Counts down only after arrival, so the 20 frames from reset() are a hold time.
			this.frames--;
			if(this.frames <= 0) {
				image = null;
				complete();
			}
		}
	}

	/** 标记完成并触发已注册的回调。 */
	private void complete() {
		finished = true;
		if(listener != null) {
			listener.onEvent();
		}
	}
}
