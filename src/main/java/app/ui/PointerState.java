/*
 * Collects pointer press, release and drag positions as events arrive and freezes them once per
 * frame in endFrame, so code drawing a frame reads one consistent set of coordinates and flags.
 * Each position is a two-element x, y array. The event callbacks write the live arrays, and
 * endFrame copies them into the frame arrays.
 */
package app.ui;

public final class PointerState {
	private boolean pressedNow;

	private boolean releasedNow;

	private boolean dragging;

	private boolean pressedThisFrame;

	private boolean releasedThisFrame;

	private int[] pressedXY;

	private int[] releasedXY;

	private int[] draggedXY;

	private int[] lastXY;

	private int[] framePressed;

	private int[] frameReleased;

	private int[] frameDragged;

	private int[] frameLast;

	PointerState() {
		int size = 2;
		this.framePressed = new int[size];
		this.frameReleased = new int[size];
		this.frameDragged = new int[size];
		this.frameLast = new int[size];
		this.pressedXY = new int[size];
		this.releasedXY = new int[size];
		this.draggedXY = new int[size];
		this.lastXY = new int[size];
	}

	public void onPressed(int x, int y) {
		this.pressedXY[0] = x;
		this.pressedXY[1] = y;
		this.lastXY[0] = x;
		this.lastXY[1] = y;
		this.pressedThisFrame = true;
	}

	public void onReleased(int x, int y) {
		this.releasedXY[0] = x;
		this.releasedXY[1] = y;
		this.lastXY[0] = x;
		this.lastXY[1] = y;
		this.releasedThisFrame = true;
	}

	public void onDragged(int x, int y) {
		this.draggedXY[0] = x;
		this.draggedXY[1] = y;
		this.lastXY[0] = x;
		this.lastXY[1] = y;
	}

	public void endFrame() {
		int count = 2;
		for(int pointer = 0; pointer < count; ++pointer) {
			this.framePressed[pointer] = this.pressedXY[pointer];
			this.frameReleased[pointer] = this.releasedXY[pointer];
			this.frameDragged[pointer] = this.draggedXY[pointer];
			this.frameLast[pointer] = this.lastXY[pointer];
		}

		// Press and release flags last exactly one frame. Dragging starts on a press and ends on a
		// release, and a release in the same frame wins.
		this.releasedNow = this.releasedThisFrame;
		this.pressedNow = this.pressedThisFrame;
		if (this.pressedNow) {
			this.dragging = true;
		}

		if (this.releasedNow) {
			this.dragging = false;
		}

		this.pressedThisFrame = false;
		this.releasedThisFrame = false;
	}

	public int[] getFrameXY() {
		// Returns the snapshot array itself, which endFrame overwrites next frame.
		return this.frameLast;
	}

	public boolean isInside(Rect rect) {
		int[] pointerCoords = this.getFrameXY();
		return rect.contains(pointerCoords[0], pointerCoords[1]);
	}

	// 0: pressed, 2: released, 3: held down
	public boolean getFlag(int flag) {
		boolean flagged;
		switch(flag) {
			case 0:
				flagged = this.pressedNow;
				break;
			case 2:
				flagged = this.releasedNow;
				break;
			case 3:
				flagged = this.dragging;
				break;
			default:
				flagged = false;
		}

		return flagged;
	}
}
