package unnamed;

/**
 * Set when the turn-start hints have arrived.
 */
public final class Overlay {
    /**
     * One static flag for the whole game; nothing in this class clears it.
     */
    public static boolean ready;
}
