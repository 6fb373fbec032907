package unnamed;

/**
 * Receives the action of a MenuButton: the button's action id and its data object.
 */
public interface Drawable {
    /**
     * Purchase results arrive here as action 1000 (sent) or 1001 (failed).
     */
    void handleEvent(int action, Object data);
}
