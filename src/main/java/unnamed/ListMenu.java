package unnamed;

/**
 * The main menu's vertical list of text items, one list per menu level (0 root, 1 submenu, 2 room
 * sizes or settings). The list of the level set last is shown, with selected[level] highlighted.
 * Scrolling follows MainMenu's scrollPos; a tap selects a row and runs it through MainMenu's
 * command 1002.
 */
public final class ListMenu {
	/**
	 * One array of labels per level, 0 to 2; setItems replaces the level's array and does not copy
	 * it.
	 */
	public String[][] labels = new String[3][];
	public int[] selected = new int[3];
	/** Top of each row of the shown list, before scrolling. */
	public int[] itemY = new int[1];
	public int level;
	private int left;
	private int rowWidth;
	private int top;
	private int spacing = 20;

	public final void setItems(int level, String[] items) {
		this.level = level;
		this.labels[level] = items;
		// The highlighted row is kept per level. It goes back to 0 only when the new list is too
		// short for it, so paint and handleTouch never index past the end.
		if (this.selected[level] >= items.length)
			this.selected[level] = 0;
		// MainMenu gives soft keys to key devices only; on a touch screen the right one still goes
		// back, or from the root asks to leave.
		MainMenu menu = MainMenu.instance;
		// menu can be null while MainMenu is not built yet; the soft key is then left alone.
		if (MainCanvas.hasPointerEvents && menu != null)
			menu.rightCommand = level == 0 ? menu.exitCommand : menu.backCommand;
		layout();
	}

	/**
	 * Rows fill the space left of the player panel (MainMenu.drawPanel), from 70 pixels above the
	 * screen's middle, at MainMenu's row pitch.
	 */
	private void layout() {
		MainMenu menu = MainMenu.instance;
		if (menu != null && menu.itemSpacing > 0)
			this.spacing = menu.itemSpacing;
		// The player panel is 82 pixels wide on screens under 200 pixels wide, else 90. For
		// example, on a 240-wide screen panelX is 150 and rowWidth is capped at 120, which puts
		// left at 15.
		int panelX = MainCanvas.screenWidth - (MainCanvas.screenWidth < 200 ? 82 : 90);
		this.rowWidth = panelX - 10;
		if (this.rowWidth > 120)
			this.rowWidth = 120;
		this.left = (panelX - this.rowWidth) / 2;
		// Rows start 70 above the middle but never above y 30.
		this.top = MainCanvas.halfHeight - 70;
		if (this.top < 30)
			this.top = 30;
		String[] items = this.labels[this.level];
		// itemY always keeps at least one entry, even for an empty or missing list.
		int n = items == null || items.length == 0 ? 1 : items.length;
		if (this.itemY.length != n)
			this.itemY = new int[n];
		for (int i = 0; i < n; i++)
			this.itemY[i] = this.top + i * this.spacing;
	}

	public final void update() {
		layout();
	}

	private int scroll() {
		MainMenu menu = MainMenu.instance;
		return menu == null ? 0 : menu.scrollPos;
	}

	/** Bottom of the area the rows are drawn in. */
	private int bottom() {
		MainMenu menu = MainMenu.instance;
		int b = MainCanvas.screenHeight - BaseScreen.footerHeight - 4;
		// The area ends after visibleCount rows when that comes before the footer. For example,
		// top 50, 5 rows and spacing 20 give a bottom of 150.
		if (menu != null && menu.visibleCount > 0 && this.top + menu.visibleCount * this.spacing < b)
			b = this.top + menu.visibleCount * this.spacing;
		return b;
	}

	public final void paint(ScaledGraphics g) {
		String[] items = this.labels[this.level];
		if (items == null)
			return;
		int bottom = bottom();
		MainMenu menu = MainMenu.instance;
		int frameHeight = menu != null && menu.menuHeight > 0 ? menu.menuHeight : bottom - this.top + 35;
		BaseScreen.drawBox(g, this.left - 6, this.top - 17, this.rowWidth + 12, frameHeight);
		g.setClip(this.left - 6, this.top, this.rowWidth + 12, bottom - this.top);
		int scroll = scroll();
		for (int i = 0; i < items.length; i++) {
			int y = this.itemY[i] - scroll;
			// Rows wholly outside top..bottom are skipped; the clip cuts the ones that are partly
			// out.
			if (y + this.spacing < this.top || y > bottom)
				continue;
			// The 24-pixel selection frame is centred in the row's height.
			int frameY = y + (this.spacing - 24) / 2;
			Font font = Font.plainFont;
			if (i == this.selected[this.level]) {
				MenuButton.drawFrame(BaseScreen.selectedLeft, BaseScreen.selectedMiddle, BaseScreen.selectedRight,
						this.left, frameY, this.rowWidth, g);
				font = Font.normal;
			}
			font.drawString(g, items[i], this.left + this.rowWidth / 2, y + (this.spacing - font.height) / 2, 2);
		}
		// Resets the clip to the whole screen so later drawing is not cut to the list.
		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
	}

	/**
	 * A press on a row highlights it; releasing on the same row makes it MainMenu's selection and
	 * runs it (command 1002).
	 */
	public final void handleTouch() {
		String[] items = this.labels[this.level];
		if (items == null || !MainCanvas.isInArea(this.left, this.top, this.rowWidth, bottom() - this.top))
			return;
		// The row under the pointer in list coordinates, counting the scroll. For example, top 50,
		// spacing 20, pointer y 95 and scroll 20 give (95 - 50 + 20) / 20 = row 3.
		int row = (MainCanvas.pointerY - this.top + scroll()) / this.spacing;
		if (row < 0 || row >= items.length)
			return;
		if (MainCanvas.pressed) {
			this.selected[this.level] = row;
			return;
		}
		// Only a release on the row the press highlighted runs it; sliding to another row and
		// letting go does nothing.
		if (MainCanvas.released && this.selected[this.level] == row) {
			// The pointer is cleared before command 1002 runs.
			MainCanvas.clearPointer();
			MainMenu menu = MainMenu.instance;
			if (menu != null) {
				menu.selectIndex = row;
				menu.handleEvent(1002, null);
			}
		}
	}
}
