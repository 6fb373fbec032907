package unnamed;

/**
 * A one-line text field drawn in the game: typed keys become characters while it has the focus
 * (hasFocus). Keys arrive as raw key codes: printable characters as their codes (digits 48-57,
 * letters as on a keyboard), BackSpace or the clear key as -8, fire or Enter as -5 or 10. Its own
 * soft-key command, deleteCommand, deletes the last character.
 */
public final class Panel implements Drawable {
	/** inputMode values: any text, digits only, or text drawn as stars. */
	public static final int TEXT = 0;
	public static final int NUMERIC = 1;
	public static final int PASSWORD = 2;

	public int x;
	public int y;
	public int width;
	public int height;
	public int index;
	/** Shown in the empty field as a hint. */
	public String hint = "";
	public String text = "";
	public int inputMode;
	/** Has the focus: keys are taken and the caret shows. */
	public boolean hasFocus;
	/** Set when Enter is pressed in the field; the owner reads and clears it. */
	public boolean enterPressed;
	/** Marks an empty field that has to be filled; drawn with a red frame. */
	public boolean invalid;
	/** Command that Enter fires, if any (see configure). */
	public MenuButton enterCommand;
	/** The field's soft-key command: deletes the last character. */
	public MenuButton deleteCommand;

	public Panel() {
		// The command reports back to this field with action 1, which handleEvent turns into
		// deleteChar.
		this.deleteCommand = new MenuButton(Strings.deleteText(), this, 1, null);
		// Leaves 3 pixels above and below the normal font.
		this.height = Font.normal.height + 6;
	}

	/** Gives the field the focus. */
	public final void focus() {
		this.hasFocus = true;
	}

	public final void toggle() {
		this.hasFocus = !this.hasFocus;
	}

	/** Gives the field the focus when focused is true, and sets the command that Enter fires. */
	public final void configure(boolean focused, MenuButton enterCommand) {
		if (focused)
			focus();
		this.enterCommand = enterCommand;
	}

	/** Takes one raw key code while focused. */
	public final void onKey(int key) {
		if (!this.hasFocus)
			return;
		// Delete works the same in every inputMode.
		if (key == -8) {
			deleteChar();
			return;
		}
		// Enter sets enterPressed even with no enterCommand, and is never added to the text.
		if (key == -5 || key == 10) {
			this.enterPressed = true;
			if (this.enterCommand != null)
				this.enterCommand.activate();
			return;
		}
		// other negative codes are arrows and soft keys
		if (key < 32 || key == 127)
			return;
		// Digits only: a sign or a decimal point is dropped as well.
		if (this.inputMode == NUMERIC && (key < 48 || key > 57))
			return;
		this.text = new StringBuffer(this.text).append((char) key).toString();
		// The red frame goes as soon as something is typed.
		this.invalid = false;
	}

	private void deleteChar() {
		int n = this.text.length();
		// An emptied field holds the "" literal, which some callers compare with ==.
		this.text = n <= 1 ? "" : this.text.substring(0, n - 1);
	}

	/** The field's delete command (action 1) deletes the last character. */
	public final void handleEvent(int action, Object data) {
		if (action == 1)
			deleteChar();
	}

	public final void update() {
	}

	public final void draw(ScaledGraphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(this.x, this.y, this.width, this.height);
		g.setColor(this.invalid ? 0xFF0000 : (this.hasFocus ? 0x006095 : 0x808080));
		g.drawRect(this.x, this.y, this.width, this.height, false);
		int textY = this.y + (this.height - Font.normal.height) / 2;
		String shown = this.text;
		// The stars are as many as the characters, so the trimming below measures the stars and
		// not the hidden text.
		if (this.inputMode == PASSWORD) {
			StringBuffer stars = new StringBuffer();
			for (int i = 0; i < this.text.length(); i++)
				stars.append('*');
			shown = stars.toString();
		}
		// Only the end of a long text is shown, so the caret stays in the box.
		int room = this.width - 8;
		// Drops leading characters until the rest fits 8 pixels inside the box. If even one
		// character is too wide, nothing is shown, and the hint is drawn instead.
		while (shown.length() > 0 && Font.normal.getWidth(shown) > room)
			shown = shown.substring(1);
		if (shown.length() == 0 && this.hint != null)
			Font.dimFont.drawString(g, this.hint, this.x + 4, textY, 0);
		else
			Font.normal.drawString(g, shown, this.x + 3, textY, 0);
		// the caret blinks at about two changes a second
		if (this.hasFocus && (MainCanvas.frameCounter / 6) % 2 == 0) {
			// The caret sits after the last shown character, or at the left edge when the field is
			// empty.
			int caretX = this.x + 3 + (shown.length() > 0 ? Font.normal.getWidth(shown) : 0);
			g.setColor(0x000000);
			g.fillRect(caretX, this.y + 3, 1, this.height - 6);
		}
	}
}
