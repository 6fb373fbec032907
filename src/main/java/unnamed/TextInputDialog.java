package unnamed;

/**
 * Modal text input: a title over one text field (chat, names, passwords, numbers), or over two
 * fields (the card top-up), with an OK and a cancel command. show() makes it the overlay, which
 * then gets every raw key code; MainCanvas.clearPopup() closes it. The commands' handlers read
 * field.text (or firstField / secondField) and close the dialog themselves.
 */
public final class TextInputDialog extends BaseScreen2 {
	/** The input field; in the two-field form it is firstField. */
	public Panel field;
	/**
	 * These are null in the one-field form, so handlers must check them before use. field points
	 * to the same Panel as firstField in the two-field form.
	 */
	public Panel firstField;
	public Panel secondField;
	public String[] lines = new String[0];
	/**
	 * fields always holds at least one Panel, so focused() can fall back to fields[0].
	 */
	private Panel[] fields;
	private int margin;
	private int boxY;
	private int boxHeight;

	public TextInputDialog() {
		this.field = new Panel();
		this.fields = new Panel[] { this.field };
	}

	/**
	 * One field. mode is the field's inputMode: 0 any text, 1 digits only, 2 a password drawn as
	 * stars.
	 */
	public final void open(String title, MenuButton ok, MenuButton cancel, int mode) {
		this.field = new Panel();
		this.field.inputMode = mode;
		// Clearing these lets a reused dialog tell its handlers that it is in the one-field form.
		this.firstField = null;
		this.secondField = null;
		this.fields = new Panel[] { this.field };
		layout(title, ok, cancel);
	}

	/** Two fields, for the card top-up: the serial number and the card code. */
	public final void open(String text, MenuButton ok, MenuButton cancel) {
		this.firstField = new Panel();
		this.firstField.hint = "Số seri";
		this.secondField = new Panel();
		this.secondField.hint = "Mã thẻ";
		this.field = this.firstField;
		this.fields = new Panel[] { this.firstField, this.secondField };
		layout(text, ok, cancel);
	}

	private void layout(String title, MenuButton ok, MenuButton cancel) {
		// Callers may pass commands with empty labels; they still need a visible button.
		if (ok != null && ok.label.equals(""))
			ok.label = Strings.ok();
		if (cancel != null && cancel.label.equals(""))
			cancel.label = Strings.cancel();
		this.leftButton = ok;
		this.centerButton = null;
		this.rightButton = cancel;
		this.margin = 25;
		// For example, a 240-pixel screen gives margin 25, a box 190 wide and fields 170 wide.
		if (MainCanvas.screenWidth <= 176)
			this.margin = 10;
		if (MainCanvas.screenWidth > 320)
			this.margin = 80;
		int w = MainCanvas.screenWidth - this.margin * 2;
		this.lines = Font.plainFont.splitLines(title == null ? "" : title, w - 20);
		int fieldHeight = Font.normal.height + 6;
		// Height is 12 above the title, the title lines, each field plus a 6 gap, and 6 below. The
		// first field's y in the loop below must use the same terms.
		this.boxHeight = 12 + this.lines.length * Font.normal.height + this.fields.length * (fieldHeight + 6) + 6;
		// The box is centred and then raised by 10, which leaves room below it for the touch
		// buttons.
		this.boxY = (MainCanvas.screenHeight - this.boxHeight) / 2 - 10;
		int fy = this.boxY + 12 + this.lines.length * Font.normal.height + 6;
		for (int i = 0; i < this.fields.length; i++) {
			Panel p = this.fields[i];
			p.x = this.margin + 10;
			p.y = fy;
			p.width = w - 20;
			p.height = fieldHeight;
			p.index = i;
			// Only the first field starts focused.
			p.hasFocus = i == 0;
			fy += fieldHeight + 6;
		}
		// On touch screens the buttons sit under the box, as in MessageBox.
		if (MainCanvas.hasPointerEvents) {
			if (ok != null) {
				ok.posX = MainCanvas.screenWidth / 2 - 76 - 5;
				ok.posY = this.boxY + this.boxHeight + 6;
			}
			if (cancel != null) {
				cancel.posX = MainCanvas.screenWidth / 2 + 5;
				cancel.posY = this.boxY + this.boxHeight + 6;
			}
		}
	}

	/** Drops the pointer state of the tap that opened the dialog, so it cannot fire a button. */
	public final void onShow() {
		super.onShow();
		MainCanvas.clearPointer();
	}

	private Panel focused() {
		for (int i = 0; i < this.fields.length; i++)
			if (this.fields[i].hasFocus)
				return this.fields[i];
		// This fallback is used if no field has focus.
		return this.fields[0];
	}

	private void focusField(int i) {
		for (int j = 0; j < this.fields.length; j++)
			this.fields[j].hasFocus = j == i;
	}

	/**
	 * Left soft key and fire confirm, the right soft key cancels, up and down move between two
	 * fields; every other key goes to the focused field.
	 */
	public final void handleKey(int key) {
		Panel p = focused();
		switch (key) {
		case -6:
		case -21:
			if (this.leftButton != null)
				this.leftButton.activate();
			return;
		case -7:
		case -22:
			if (this.rightButton != null)
				this.rightButton.activate();
			return;
		case -5:
		case 10:
			// A field's own enterCommand takes precedence over the left button.
			if (p.enterCommand != null)
				p.enterCommand.activate();
			else if (this.leftButton != null)
				this.leftButton.activate();
			return;
		case -1:
		case -38:
			// Up and down wrap around; with one field they leave focus where it is.
			focusField(p.index > 0 ? p.index - 1 : this.fields.length - 1);
			return;
		case -2:
		case -39:
			focusField(p.index < this.fields.length - 1 ? p.index + 1 : 0);
			return;
		}
		p.onKey(key);
	}

	/** Touch: a tap on a field focuses it, a tap on a button fires it. */
	public final void update() {
		for (int i = 0; i < this.fields.length; i++)
			this.fields[i].update();
		if (!MainCanvas.hasPointerEvents)
			return;
		for (int i = 0; i < this.fields.length; i++) {
			Panel p = this.fields[i];
			if (MainCanvas.released && MainCanvas.isInArea(p.x, p.y, p.width, p.height)) {
				// Consuming the release and returning before super.update() keeps a tap on a field
				// from also firing a button in the same frame.
				focusField(i);
				MainCanvas.clearPointer();
				return;
			}
		}
		super.update();
	}

	public final void draw(ScaledGraphics g) {
		MainCanvas.applyViewport(g);
		BaseScreen.drawPanel(g, this.margin, this.boxY, MainCanvas.screenWidth - this.margin * 2, this.boxHeight);
		int y = this.boxY + 10;
		for (int i = 0; i < this.lines.length; i++, y += Font.normal.height)
			Font.plainFont.drawString(g, this.lines[i], MainCanvas.halfWidth, y, 2);
		for (int i = 0; i < this.fields.length; i++)
			this.fields[i].draw(g);
		super.draw(g);
	}
}
