package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Base of every full screen (MainCanvas.currentScreen). MainCanvas calls tick() for input,
 * update() for logic and draw(g) to paint, and passes raw key codes to onKey(int). A screen has
 * up to three soft-key commands: left (key 12), centre (key 5) and right (key 13); a tap on their
 * buttons fires them too. The statics hold the screen size, the soft-key bar and the button art.
 */
public abstract class BaseScreen {
    public static int screenWidth;
    public static int screenHeight;
    /** Height of the soft-key bar; MainCanvas sets 26 on touch and 20 on key devices at scale 1. */
    public static int footerHeight = 24;
    public static int buttonWidth = 76;
    public static int buttonHeight = 24;
    /** 10-pixel frame pieces of a button (left cap, middle tile, right cap), plain and focused. */
    public static Image buttonLeft;
    public static Image buttonMiddle;
    public static Image buttonRight;
    public static Image selectedLeft;
    public static Image selectedMiddle;
    public static Image selectedRight;
    /** Soft-key slot (0 left, 1 centre, 2 right) pressed right now, or -1. */
    public static int selectedSlot = -1;
    /** Height of one line of text. */
    public static int lineHeight;
    /** Shot offsets the server sends for the battle. */
    public static int shotX;
    public static int shotY;
    public static boolean btnMode;
    public static boolean leftPressed;
    public static boolean rightPressed;
    public static boolean upPressed;
    public static boolean downPressed;

    public MenuButton leftCommand;
    public MenuButton centerCommand;
    public MenuButton rightCommand;
    public int type;

    public static void loadResources() {
        buttonLeft = MainCanvas.loadImage("/gui2/btnl0.png");
        buttonMiddle = MainCanvas.loadImage("/gui2/btnl1.png");
        buttonRight = MainCanvas.loadImage("/gui2/btnl2.png");
        selectedLeft = MainCanvas.loadImage("/gui2/btnlf0.png");
        selectedMiddle = MainCanvas.loadImage("/gui2/btnlf1.png");
        selectedRight = MainCanvas.loadImage("/gui2/btnlf2.png");
        lineHeight = Font.normal.height;
    }

    /** Makes this the current screen. */
    public void show() {
        // Goes through onShow so that a subclass override runs on every show.
        this.onShow();
    }

    /** Overrides call super.onShow(), which makes this the current screen. */
    public void onShow() {
        MainCanvas.currentScreen = this;
        // 5 marks the battle screen: a map loaded there reports "loaded" (20) instead of opening the room
        ServerType.currentScreen = this == MainCanvas.gameConfig ? 5 : 0;
    }

    public final boolean isActive() {
        return MainCanvas.currentScreen == this;
    }

    public void update() {
    }

    /**
     * Fires the soft-key commands on keys 12, 5 and 13 or on a tap on their buttons. A key that
     * fires is consumed. Both soft keys at once are the server menu (MainCanvas sends -4), which
     * fires neither.
     */
    public void tick() {
        // Both are cleared before the checks below, so a two-key chord fires neither command.
        if (MainCanvas.keyDown[12] && MainCanvas.keyDown[13]) {
            MainCanvas.keyDown[12] = MainCanvas.keyDown[13] = false;
        }
        // Separate ifs: left, centre and right can all fire in the same tick.
        if (this.leftCommand != null && (MainCanvas.keyDown[12] || isTapped(this.leftCommand, 0))) {
            MainCanvas.keyDown[12] = false;
            this.leftCommand.activate();
        }
        if (this.centerCommand != null && (MainCanvas.keyDown[5] || isTapped(this.centerCommand, 1))) {
            MainCanvas.keyDown[5] = false;
            this.centerCommand.activate();
        }
        if (this.rightCommand != null && (MainCanvas.keyDown[13] || isTapped(this.rightCommand, 2))) {
            MainCanvas.keyDown[13] = false;
            this.rightCommand.activate();
        }
    }

    public void draw(ScaledGraphics g) {
        PopupPainter.drawButtons(g, this.leftCommand, this.centerCommand, this.rightCommand);
    }

    public void onKey(int key) {
    }

    /**
     * True when the pointer is released on the button. A button without a position is a soft key:
     * it is looked for among the current overlay's and screen's commands and hit-tested where
     * PopupPainter draws that slot.
     */
    public static boolean isTapped(MenuButton button) {
        // Slot -1 means unknown; the private overload then looks the button up.
        return isTapped(button, -1);
    }

    private static boolean isTapped(MenuButton button, int slot) {
        if (button == null || !MainCanvas.hasPointerEvents) {
            return false;
        }
        int x = button.posX;
        int y = button.posY;
        int w = button.width;
        // A button with x or y at 0 or below counts as unplaced and is hit-tested as a soft key.
        if (x <= 0 || y <= 0) {
            if (slot < 0) {
                slot = slotOf(button);
            }
            if (slot < 0) {
                return false;
            }
            // Each box is 76 wide. On a 240-wide screen (halfWidth 120) they are x 1 to 77, 82 to
            // 158 and 163 to 239. The centre one sits 38 (half of 76) left of the middle.
            x = slot == 0 ? 1 : (slot == 1 ? MainCanvas.halfWidth - 38 : MainCanvas.screenWidth - 77);
            // The box starts one pixel above the bar. At height 320 with a 24-pixel footer, that
            // is y 295.
            y = MainCanvas.screenHeight - footerHeight - 1;
            w = 76;
        } else {
            // A placed button never sets selectedSlot.
            slot = -1;
        }
        // isInAreaDrag, as a select screen clears the touch state every frame (ListPanel.update)
        if (!MainCanvas.isInAreaDrag(x, y, w, buttonHeight)) {
            return false;
        }
        // Only the highlight follows the press; firing depends on the release alone.
        if (MainCanvas.pressed && slot >= 0) {
            selectedSlot = slot;
        }
        return MainCanvas.released;
    }

    private static int slotOf(MenuButton button) {
        // The overlay's buttons are matched before the screen's.
        BaseScreen2 overlay = MainCanvas.overlay;
        if (overlay != null) {
            if (button == overlay.leftButton) {
                return 0;
            }
            if (button == overlay.centerButton) {
                return 1;
            }
            if (button == overlay.rightButton) {
                return 2;
            }
        }
        BaseScreen screen = MainCanvas.currentScreen;
        if (screen != null) {
            if (button == screen.leftCommand) {
                return 0;
            }
            if (button == screen.centerCommand) {
                return 1;
            }
            if (button == screen.rightCommand) {
                return 2;
            }
        }
        return -1;
    }

    /** Drops this frame's key presses and release, so they act only once. */
    public static void resetInput() {
        MainCanvas.clearKeys();
    }

    /** Nothing in the client pauses the game loop, so screens always run. */
    public static boolean isPaused() {
        return false;
    }

    /** Devices with the full graphics setting count as high end. */
    public static boolean isHighEnd() {
        return !Background.lowMemory;
    }

    /** A dark box with a light edge, for light text (Font.plainFont, Font.bold). */
    public static void drawBox(ScaledGraphics g, int x, int y, int w, int h) {
        g.setColor(0x003355);
        g.fillRect(x, y, w, h);
        g.setColor(0xB1DFF2);
        g.drawRect(x, y, w, h, false);
    }

    /** A light dialog panel with a dark double edge, for dark text (Font.normal). */
    public static void drawPanel(ScaledGraphics g, int x, int y, int w, int h) {
        g.setColor(0xB1DFF2);
        g.fillRect(x, y, w, h);
        g.setColor(0x006095);
        g.drawRect(x, y, w, h, false);
        // The inner edge is inset 2 pixels on each side, so w - 4 and h - 4 keep it inside the
        // outer one.
        g.drawRect(x + 2, y + 2, w - 4, h - 4, false);
    }

    /** The outer frame of a screen's content: a light panel with a thicker edge. */
    public static void drawBorder(ScaledGraphics g, int x, int y, int w, int h) {
        drawPanel(g, x, y, w, h);
        g.setColor(0x006095);
        // This fills the gap between the two panel edges at +0 and +2, giving a solid 3-pixel
        // edge.
        g.drawRect(x + 1, y + 1, w - 2, h - 2, false);
    }

    /** The soft-key strip along the bottom of the screen. */
    public static void drawFooter(ScaledGraphics g) {
        g.setColor(0x003355);
        g.fillRect(0, MainCanvas.screenHeight - footerHeight, MainCanvas.screenWidth, footerHeight);
        g.setColor(0xB1DFF2);
        // A 1-pixel light line along the top of the bar.
        g.fillRect(0, MainCanvas.screenHeight - footerHeight, MainCanvas.screenWidth, 1);
    }
}
