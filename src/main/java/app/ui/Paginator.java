/*
 * Keeps a cursor over a list of items together with the window of rows that fits on screen,
 * scrolling that window so the cursor stays inside it and wrapping at both ends. layout or
 * setItemCount fixes the item count and window size, then resets to the top. cellPosition turns an
 * item index into a screen y using the current window.
 */
package app.ui;

public final class Paginator {

	public int cellSize;

	public int cellSpacing;
	
	public int centerX;
	
	public int originY;

	public int gridHeight;
	
	public boolean[] visited;

	public int topIndex;
	
	public int bottomIndex;
	
	public int cursor;
	
	private int visibleCount;
	
	private int totalItems;
	
	private int anchorIndex = -1;

	public void setItemCount(int count, int visible) {
		this.totalItems = count;
		this.visibleCount = Math.min(count, visible);
		this.reset();
	}

	public void layout(Rect bounds, int pageSize, int cellSize, int spacing) {
		this.cellSize = cellSize;
		this.cellSpacing = spacing;
		// Counts the rows that fit, with a gap only between cells. Example: height 100, cell 20
		// and spacing 5 give 105 / 25 = 4 rows, gridHeight 95 and originY bounds.y + 2.
		int limit = Math.min((bounds.height + spacing) / (cellSize + spacing),pageSize);
		this.gridHeight = (cellSize + spacing) * limit - spacing;
		this.centerX = (bounds.x + bounds.width) / 2;
		this.originY = bounds.y + (bounds.height - this.gridHeight) / 2;
		this.totalItems = pageSize;
		this.visibleCount = Math.min(pageSize, limit);
		this.reset();
	}

	public int cellPosition(int index) {
		// Y of the cell's centre, measured from the first visible row.
		return this.originY + (index - this.topIndex) * (this.cellSize + this.cellSpacing) + (this.cellSize >> 1);
	}

	public int cursorPosition() {
		return this.cellPosition(this.cursor);
	}

	public void reset() {
		this.setTopIndex(0);
		this.cursor = 0;
		this.visited = new boolean[this.totalItems];
	}

	public void moveNext() {
		if (this.totalItems == 1) {
			this.cursor = 0;
		} else {
			++this.cursor;
			// Wrapping past the last item sends the cursor and window back to the start.
			if (this.cursor >= this.totalItems) {
				this.cursor %= this.totalItems;
				this.setTopIndex(this.cursor);
			} else if (this.cursor > this.bottomIndex) {
				this.setBottomIndex(this.cursor);
			}

		}
	}

	public void movePrev() {
		if (this.totalItems == 1) {
			this.cursor = 0;
		} else {
			// At the top of a scrolled window, the window shifts up one row along with the cursor.
			if (this.cursor == this.topIndex && this.topIndex != 0) {
				--this.topIndex;
				this.cursor = this.topIndex;
				--this.bottomIndex;
			} else {
				--this.cursor;
				if (this.cursor < 0) {
					// Going below 0 wraps to the last item and pins the window to the end.
					// Example: with 6 items, -1 % 6 is -1, and adding 6 gives 5.
					this.cursor %= this.totalItems;
					this.cursor += this.totalItems;
					this.setBottomIndex(this.cursor);
				} else if (this.cursor < this.topIndex) {
					this.setTopIndex(this.cursor);
				}
			}
		}
	}

	private void setTopIndex(int index) {
		this.topIndex = index;
		this.bottomIndex = this.topIndex + this.visibleCount - 1;
		// Clamps so the window never runs past the last item.
		if (this.bottomIndex > this.totalItems - 1) {
			this.bottomIndex = this.totalItems - 1;
			this.topIndex = this.bottomIndex - this.visibleCount + 1;
		}
	}

	private void setBottomIndex(int index) {
		this.bottomIndex = index;
		this.topIndex = this.bottomIndex - this.visibleCount + 1;
		if (this.topIndex < 0) {
			this.topIndex = 0;
			this.bottomIndex = this.topIndex + this.visibleCount - 1;
		}
	}
}
