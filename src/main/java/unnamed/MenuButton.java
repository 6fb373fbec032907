/*
 * Represents a screen button that shows either an icon, or a label in a frame built from left,
 * middle and right images. checkTouch updates focus from the pointer and reports a release inside
 * the button's bounds; activate then forwards the action and data to the listener. The close and
 * back icons are loaded once when the class initialises and are shared by all buttons.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MenuButton {
    // Static assets - loaded once
    public static Image closeIcon = MainCanvas.loadImageFromBase("/close.png");
    public static Image backIcon = MainCanvas.loadImageFromBase("/back.png");

    // Instance data
    public int posX = 0;
    public int posY = 0;
    /**
     * Size used for touch hit-testing; it defaults to the shared button size, and enlarge widens
     * it to 160.
     */
    public int width = BaseScreen.buttonWidth;
    public int height = BaseScreen.buttonHeight;
    /**
     * Stays null for constructors without a listener, and then activate does nothing.
     */
    public Drawable listener;
    public String label;
    public Image icon;
    public boolean focused = false;
    public String[] lines;
    public int action;
    public Object data;
    public int style;
    public int labelOffset;

    public MenuButton(String label, Drawable listener, int action, Object data) {
        this.label = label;
        this.action = action;
        this.listener = listener;
        this.data = data;
    }

    public MenuButton(String label, int action, Object data) {
        this.label = label;
        this.action = action;
        this.data = data;
    }

    public MenuButton(String label, int action) {
        this.label = label;
        this.action = action;
    }

    public MenuButton(String label, int action, int posX, int posY) {
        this.label = label;
        this.action = action;
        this.posX = posX;
        this.posY = posY;
    }

    public final void activate() {
        // The pointer is cleared before dispatch, even when no event is sent.
        MainCanvas.clearPointer();
        // Only positive actions are sent; 0 or below does nothing.
        if (this.action > 0 && listener != null) {
            this.listener.handleEvent(this.action, this.data);
        }
    }

    /**
     * Widens the frame to 160 px; labelOffset 80 is half that width, matching the 38 used for the
     * 76 px default frame.
     */
    public final void enlarge() {
        this.style = 1;
        this.width = 160;
        this.labelOffset = 80;
    }

    public final void draw(ScaledGraphics gfx) {
        // Icon buttons draw only the icon and a focus marker, placed 11 px in for the close icon
        // and 17 px in for other icons, and return without drawing a label.
        if (this.icon != null) {
            gfx.drawImage(this.icon, this.posX, this.posY, 0);
            if (focused) {
                if (this.icon == closeIcon) {
                    gfx.drawImage(GameConfig.focusImage, this.posX + 11, this.posY + 11, 3);
                } else {
                    gfx.drawImage(GameConfig.focusImage, this.posX + 17, this.posY + 11, 3);
                }
            }
            return;
        } else if (!"".equals(this.label)) {
            if (this.style == 1) {
                if (!this.focused) {
                    drawFrame(BaseScreen.buttonLeft, BaseScreen.buttonMiddle,
                            BaseScreen.buttonRight, this.posX, this.posY, 160, gfx);
                } else {
                    drawFrame(BaseScreen.selectedLeft, BaseScreen.selectedMiddle,
                            BaseScreen.selectedRight, this.posX, this.posY, 160, gfx);
                }
            } else {
                if (!this.focused) {
                    drawFrame(BaseScreen.buttonLeft, BaseScreen.buttonMiddle,
                            BaseScreen.buttonRight, this.posX, this.posY, 76, gfx);
                } else {
                    drawFrame(BaseScreen.selectedLeft, BaseScreen.selectedMiddle,
                            BaseScreen.selectedRight, this.posX, this.posY, 76, gfx);
                }
            }
        }

        int textX;
        if (this.style == 1) {
            textX = this.posX + this.labelOffset;
        } else {
            textX = this.posX + 38;
        }

        if (!focused) {
        }

        Font.normal.drawString(gfx, this.label, textX, this.posY + 7, 2);
    }

    /**
     * For width 76, middle pieces go at 10, 20, 30, 40 and 50, a 6 px slice fills 60 to 66, and
     * the end caps sit at 0 and 66. Width 160 leaves no remainder, so the right cap lands at 150.
     */
    public static void drawFrame(Image left, Image middle, Image right,
                                 float x, float y, int width, ScaledGraphics gfx) {
        int segLen = 10;
        int pos = segLen;

        while (pos <= width - segLen * 2) {
            gfx.drawImageF(middle, x + pos, y, 0);
            pos += segLen;
        }

        int remainder = width % segLen;
        if (remainder > 0) {
            // The slice is cut 24 px tall, so the frame images are expected to be that height.
            gfx.drawRegionF(middle, 0, 0, remainder, 24, 0,
                    x + width - segLen - remainder, y, 0);
        }

        // The end caps are drawn last, on top of the middle pieces.
        gfx.drawImageF(left, x, y, 0);
        gfx.drawImageF(right, x + width - segLen, y, 0);
    }

    public final boolean checkTouch() {
        // Focus is cleared on every call, so it is set only while the pointer is pressed inside
        // the button.
        focused = false;
        if (MainCanvas.isInArea(this.posX, this.posY, this.width, this.height)) {
            if (MainCanvas.pressed) {
                focused = true;
            }
            // Reports an activation only for a release that also counts as a touch, inside the
            // button's bounds.
            if (MainCanvas.released && MainCanvas.touched) {
                return true;
            }
        }
        return false;
    }
}
