package unnamed;

import java.util.Vector;

/**
 * Short notices (chat lines, "your turn") shown one after another in a strip near the top of the
 * screen. show() puts the layer on MainCanvas.popupStack; it takes itself off when the last
 * message has been shown. MainCanvas.paintPopups draws it under the other popups.
 */
public final class PopupLayer extends Popup {
    /** Frames each message stays up. */
    private static final int SHOW_FRAMES = 40;

    public Vector messages = new Vector();
    private int ticks;

    public void addMessage(String text) {
        this.messages.addElement(text);
    }

    public void show() {
        // A layer already on the stack keeps its tick count, so a new message doesn't restart the
        // one showing.
        if (!MainCanvas.popupStack.contains(this)) {
            this.ticks = 0;
            MainCanvas.popupStack.addElement(this);
        }
    }

    public void update() {
        // Leaves the stack on the update after the last message expires; render draws nothing
        // meanwhile.
        if (this.messages.size() == 0) {
            MainCanvas.popupStack.removeElement(this);
            return;
        }
        this.ticks++;
        if (this.ticks >= SHOW_FRAMES) {
            // Each message gets a full 40 frames from tick 0.
            this.ticks = 0;
            this.messages.removeElementAt(0);
        }
    }

    public void render(ScaledGraphics g) {
        if (this.messages.size() == 0) {
            return;
        }
        int ox = g.getOriginX();
        int oy = g.getOriginY();
        // Draws in screen coordinates whatever translation is in effect; the origin is put back at
        // the end.
        g.translate(-ox, -oy);
        String text = (String) this.messages.elementAt(0);
        int w = Font.plainFont.getWidth(text) + 16;
        // The box is capped at screen width less 4; the text itself is not shortened.
        if (w > MainCanvas.screenWidth - 4) {
            w = MainCanvas.screenWidth - 4;
        }
        int h = Font.plainFont.height + 8;
        BaseScreen.drawBox(g, (MainCanvas.screenWidth - w) / 2, 24, w, h);
        Font.plainFont.drawString(g, text, MainCanvas.halfWidth, 28, 2);
        g.translate(ox, oy);
    }
}
