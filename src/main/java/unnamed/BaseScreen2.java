package unnamed;

/**
 * Base of the dialogs shown over the current screen (MainCanvas.overlay). While an overlay is up,
 * MainCanvas sends it the raw key codes through handleKey(int) and keeps them from the screen.
 * It has up to three buttons: left (left soft key), centre (fire) and right (right soft key).
 */
public class BaseScreen2 {
    public MenuButton leftButton;
    public MenuButton centerButton;
    public MenuButton rightButton;

    /** Puts this dialog over the current screen. */
    public void show() {
        MainCanvas.overlay = this;
        this.onShow();
    }

    public void onShow() {
    }

    public void hide() {
        // Only clears the overlay if it is still this one, so hiding a replaced dialog leaves the
        // newer one up.
        if (MainCanvas.overlay == this) {
            MainCanvas.overlay = null;
        }
    }

    /** Fires a button the pointer is released on. */
    public void update() {
        // else-if: at most one button fires per update, tried in the order left, centre, right.
        if (this.leftButton != null && BaseScreen.isTapped(this.leftButton)) {
            this.leftButton.activate();
        } else if (this.centerButton != null && BaseScreen.isTapped(this.centerButton)) {
            this.centerButton.activate();
        } else if (this.rightButton != null && BaseScreen.isTapped(this.rightButton)) {
            this.rightButton.activate();
        }
    }

    /** Soft keys and fire, with the codes MainCanvas maps to slots 12, 13 and 5. */
    public void handleKey(int key) {
        MenuButton button = null;
        // Each slot accepts two key codes; any other key does nothing.
        if (key == -6 || key == -21) {
            button = this.leftButton;
        } else if (key == -7 || key == -22) {
            button = this.rightButton;
        } else if (key == -5 || key == 10) {
            button = this.centerButton;
        }
        if (button != null) {
            button.activate();
        }
    }

    public void draw(ScaledGraphics g) {
        PopupPainter.drawButtons(g, this.leftButton, this.centerButton, this.rightButton);
    }
}
