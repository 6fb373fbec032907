package unnamed;

/**
 * Touch scrolling for a list of rows in a box: drag to scroll, fling, and ease back into range.
 * Dragging more than 50 pixels past either end sets triggered once per drag, which the owner
 * uses to ask for the neighbouring page. A tap selects the row under it.
 */
public final class ScrollPanel {
	public int count;
	public int itemSpacing;
	public int x;
	public int y;
	public int width;
	public int height;
	public int columns;
	/** Whether a tap selects a row. */
	public boolean selectable;
	/** The scroll offset when the current drag began. */
	public int anchor;
	/** Pixels scrolled from the top; below 0 or above maxOffset while dragged past an end. */
	public int scrollOffset;
	/** The largest offset in range; below 0 when all rows fit. */
	public int maxOffset;
	public boolean triggered;
	/** The row tapped or moved to last, or -1. */
	public int selectedIndex = -1;
	private boolean dragging;
	private boolean moved;
	private boolean fired;
	private int downY;
	private int lastY;
	private int velocity;
	private int target = -1;

	/**
	 * count rows of itemHeight pixels, columns to a row, shown in the box (x, y, w, h). Scroll and
	 * selection start at the top.
	 */
	public final void setup(int count, int itemHeight, int x, int y, int w, int h, boolean selectable, int columns) {
		this.count = count;
		this.itemSpacing = itemHeight;
		this.x = x;
		this.y = y;
		this.width = w;
		this.height = h;
		this.selectable = selectable;
		// Columns below 1 count as 1, so the divisions here and in update never divide by zero.
		this.columns = columns < 1 ? 1 : columns;
		// Rows round up: 7 items in 3 columns take 3 rows; at 20 pixels in a 50-pixel box
		// maxOffset is 10.
		int rows = (count + this.columns - 1) / this.columns;
		this.maxOffset = rows * itemHeight - h;
		this.scrollOffset = 0;
		this.anchor = 0;
		this.selectedIndex = -1;
		this.triggered = false;
		this.dragging = false;
		this.velocity = 0;
		this.target = -1;
	}

	/** Pointer input, once a frame. */
	public final void update() {
		if (MainCanvas.pressed) {
			if (!this.dragging) {
				// A drag starts only from a pointer inside the box.
				if (!MainCanvas.isInArea(this.x, this.y, this.width, this.height))
					return;
				this.dragging = true;
				this.moved = false;
				this.fired = false;
				this.downY = MainCanvas.pointerY;
				this.lastY = MainCanvas.pointerY;
				this.anchor = this.scrollOffset;
				this.velocity = 0;
				this.target = -1;
				// The first frame only records the start; the offset moves from the next frame.
				return;
			}
			// A move of more than 5 pixels makes the gesture a drag rather than a tap.
			if (Math.abs(MainCanvas.pointerY - this.downY) > 5)
				this.moved = true;
			// The last frame's movement becomes the fling speed on release.
			this.velocity = this.lastY - MainCanvas.pointerY;
			this.lastY = MainCanvas.pointerY;
			this.scrollOffset = this.anchor + this.downY - MainCanvas.pointerY;
			// fired stays set until the next press, so triggered rises once per drag; only setup
			// clears triggered here.
			if (!this.fired && (this.scrollOffset < -50 || this.scrollOffset > this.maxOffset + 50)) {
				this.fired = true;
				this.triggered = true;
			}
		} else if (this.dragging) {
			this.dragging = false;
			if (!this.moved) {
				this.velocity = 0;
				if (this.selectable) {
					// Row counts from the top of the list: pointerY 30, y 10, offset 40, spacing
					// 20 gives row 3.
					int row = (MainCanvas.pointerY - this.y + this.scrollOffset) / this.itemSpacing;
					int col = (MainCanvas.pointerX - this.x) * this.columns / this.width;
					int index = row * this.columns + col;
					// A tap above the box or past the last item clears the selection.
					this.selectedIndex = MainCanvas.pointerY >= this.y && index >= 0 && index < this.count ? index : -1;
				}
			}
		}
	}

	/** Runs the fling and eases the offset back into range, or to the scrollTo goal. */
	public final void settle() {
		// While held, the finger alone sets the offset.
		if (this.dragging)
			return;
		// When all rows fit, max is 0 and the list stays at the top.
		int max = this.maxOffset < 0 ? 0 : this.maxOffset;
		if (this.velocity != 0) {
			this.scrollOffset += this.velocity;
			// Integer division ends the fling: 5 goes 4, 3, 2, 1, 0.
			this.velocity = this.velocity * 9 / 10;
			if (this.scrollOffset < 0 || this.scrollOffset > max)
				this.velocity = 0;
		}
		int goal = this.target >= 0 ? this.target : this.scrollOffset;
		if (goal < 0)
			goal = 0;
		if (goal > max)
			goal = max;
		if (this.scrollOffset != goal) {
			// A third of the gap each frame, at least 1 pixel, so it always arrives: 10 short
			// steps 3, 2, 1, then 1s.
			int step = (goal - this.scrollOffset) / 3;
			if (step == 0)
				step = goal > this.scrollOffset ? 1 : -1;
			this.scrollOffset += step;
		} else {
			this.target = -1;
		}
	}

	/**
	 * Makes the row at this offset (row index times itemSpacing) the selected one and scrolls it
	 * into view.
	 */
	public final void scrollTo(int offset) {
		// Offset 45, spacing 20, 2 columns selects index 4, the first item of row 2.
		this.selectedIndex = offset / this.itemSpacing * this.columns;
		this.velocity = 0;
		// Scrolls only when the row is partly out of view; otherwise target stays as it was.
		if (offset < this.scrollOffset)
			this.target = offset;
		else if (offset + this.itemSpacing > this.scrollOffset + this.height)
			this.target = offset + this.itemSpacing - this.height;
	}
}
