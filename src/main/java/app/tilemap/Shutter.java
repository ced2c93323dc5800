/*
 * Covers the screen with black vertical bars spaced 16 pixels apart whose shared width changes by
 * speed each update. When opening, the bars grow from 0 to 16 pixels wide, and when closing they
 * shrink from 16 to 0. At that limit the listener is notified.
 */
package app.tilemap;

import app.ui.Component;
import app.ui.GameScreen;
import app.ui.Handler;

import javax.microedition.lcdui.Graphics;

/**
 * 百叶窗过渡特效。
 * <p>
 * 垂直百叶窗效果用于场景切换时的遮挡/显示。
 * 画面由 {@code columnX} 列决定、间隔 {@code stepSize} 的黑色竖条组成，
 * 在打开模式下条从 0 宽展开到最大宽，关闭模式下反向。
 * <p>
 * 使用方法：
 * <pre>
 *   Shutter shutter = new Shutter(true, listener); // 打开
 *   shutter.reset(); // 开始播放
 * </pre>
 */
public class Shutter implements Component {
	private short stepSize = 16;
	private short[] columnX;
	private boolean opening;
	private short width;
	private boolean finished = true;
	private Handler listener;
	private short speed = 1;

	public Shutter(boolean opening, Handler listener) {
		this.listener = listener;
		this.opening = opening;
		// The extra column covers the right edge, so a 240-pixel screen gets 16 bars starting at
		// 0, 16 and so on up to 240.
		int count = GameScreen.screenWidth / stepSize + 1;
		columnX = new short[count];
		for( int i=0; i<count; i++ ){
			columnX[i] = (short)(i * stepSize);
		}
	}

	public void draw(Graphics g) {
		g.setColor(0);
		for( int i=0; i<columnX.length; i++ ){
			g.fillRect(columnX[i], 0,
					   width, GameScreen.screenHeight);
		}
	}

	public void reset() {
		// An opening shutter starts with empty bars and a closing one starts fully covering, since
		// 16-pixel bars on a 16-pixel pitch leave no gaps.
		width = opening ? (short) 0 : stepSize;
		finished = false;
	}

	public boolean isPersistent() {
		return true;
	}

	public boolean isInteractive() {
		return true;
	}

	public boolean isFinished() {
		return finished;
	}

	public void update() {
		if( opening ){
			// The limit is tested before stepping, so the first update that sees width at 16
			// finishes the effect.
			if( width >= stepSize )
				complete();
			width += speed;
		}
		else {
			if (width <= 0 )
				complete();
			width -= speed;
		}
	}

	private void complete() {
		finished = true;
		if (listener != null)
			listener.onEvent();
	}
}
