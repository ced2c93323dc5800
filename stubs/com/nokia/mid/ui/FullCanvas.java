/*
 * Stand-in for the Nokia UI API's com.nokia.mid.ui.FullCanvas, which no package registry serves:
 * a MIDP Canvas that takes the whole screen. Only what the game calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Commands can still be added here, unlike Nokia's FullCanvas, which throws.
 */
public abstract class FullCanvas extends Canvas {
	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
