package unnamed;

/**
 * The caption box shown over the scroll menu, e.g. the server's question above its answer
 * buttons. Only one is shown: current, which MainCanvas updates and draws and which the menu's
 * handlers clear. The box also handles the answer buttons that name it as their listener:
 * 1000 (the server's choice) and 1001 (back) both close it.
 */
public final class StatusLog implements Drawable {
	/**
	 * Only one box exists at a time; show() replaces it, and update() and handleEvent() clear it
	 * only while it is still the current one.
	 */
	public static StatusLog current;

	public String[] lines;
	/** Frames left before the box closes by itself. */
	public int ticks;
	/** First line shown when the text has more lines than the box. */
	public int firstLine;
	private int scrollFrames;
	private static final int MAX_LINES = 3;

	public StatusLog(String text, int ticks) {
		this.lines = Font.plainFont.splitLines(text, MainCanvas.screenWidth - 30);
		this.ticks = ticks;
	}

	/** Shows text in a new box for the given number of frames. */
	public static void show(String text, int ticks) {
		current = new StatusLog(text, ticks);
	}

	public final void update() {
		// The current == this check stops a box that show() has already replaced from clearing its
		// successor when its own ticks run out.
		if (--this.ticks <= 0 && current == this)
			current = null;
	}

	/** Steps a long text up by one line every two seconds or so, starting over at the end. */
	public final void scroll() {
		if (this.lines.length <= MAX_LINES)
			return;
		// The first line moves every 40 frames.
		if (++this.scrollFrames < 40)
			return;
		this.scrollFrames = 0;
		this.firstLine++;
		// firstLine stays in 0..length-3. With 5 lines it shows 0, 1, 2 and then wraps back to 0.
		if (this.firstLine > this.lines.length - MAX_LINES)
			this.firstLine = 0;
	}

	public final void draw(ScaledGraphics g) {
		MainCanvas.applyViewport(g);
		// A text of one or two lines gets a shorter box. The height is shown * lineHeight + 12.
		int shown = this.lines.length < MAX_LINES ? this.lines.length : MAX_LINES;
		int lineHeight = Font.plainFont.height;
		int boxHeight = shown * lineHeight + 12;
		// just above the scroll menu's strip of 60-pixel items
		int y = MainCanvas.screenHeight - 64 - boxHeight;
		BaseScreen.drawPanel(g, 10, y, MainCanvas.screenWidth - 20, boxHeight);
		int textY = y + 6;
		// The bound on firstLine + i keeps the index inside lines even if firstLine is past the
		// end.
		for (int i = 0; i < shown && this.firstLine + i < this.lines.length; i++, textY += lineHeight)
			Font.plainFont.drawString(g, this.lines[this.firstLine + i], MainCanvas.halfWidth, textY, 2);
	}

	public final void handleEvent(int action, Object data) {
		// 1000 and 1001 have the same effect here, and only on the box still shown.
		if ((action == 1000 || action == 1001) && current == this)
			current = null;
	}
}
