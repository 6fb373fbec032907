package unnamed;

/**
 * An element of MainCanvas.popupStack: updated every frame and drawn over the screen.
 */
public abstract class Popup {
    /**
     * Called once per frame while on MainCanvas.popupStack; may remove itself, as PopupLayer does.
     */
    public abstract void update();

    public abstract void render(ScaledGraphics g);
}
