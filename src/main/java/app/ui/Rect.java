package app.ui;

import javax.microedition.lcdui.game.Sprite;

/**
 * 矩形：左上角 (x, y) 与宽高。
 * <p>
 * 精灵的框相对于其锚点保存，{@link #moveTo(int, int)} 把锚点移到 (x, y)，
 * {@link #applyTransform(int)} 按精灵的变换（镜像）翻转框。
 */
public final class Rect {
	public int x;

	public int y;

	public int width;

	public int height;

	public Rect() {
	}

	public Rect(int x, int y, int width, int height) {
		this.set(x, y, width, height);
	}

	public Rect(Rect rect) {
		this.set(rect);
	}

	public void set(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public void set(Rect rect) {
		this.set(rect.x, rect.y, rect.width, rect.height);
	}

	public void translate(int dx, int dy) {
		this.x += dx;
		this.y += dy;
	}

	// the box is relative to an anchor: put that anchor at (x, y)
	public void moveTo(int x, int y) {
		// The box holds offsets from the anchor, so this adds the anchor's position. Calling it
		// twice adds it twice.
		this.translate(x, y);
	}

	// a mirrored sprite mirrors its boxes around the anchor
	public void applyTransform(int transform) {
		if (transform == Sprite.TRANS_MIRROR) {
			// Mirrors around x = 0: a box at 8..32 becomes -32..-8. Only TRANS_MIRROR itself
			// changes the box.
			this.x = -this.x - this.width;
		}
	}

	public boolean intersects(Rect rect) {
		// Strict comparisons: boxes that only share an edge do not intersect.
		return this.x < rect.x + rect.width && rect.x < this.x + this.width
				&& this.y < rect.y + rect.height && rect.y < this.y + this.height;
	}

	public boolean contains(int px, int py) {
		// The right and bottom edges are outside the rectangle.
		return px >= this.x && px < this.x + this.width && py >= this.y && py < this.y + this.height;
	}

	public int getCenterY() {
		return this.y + this.height / 2;
	}
}
