package unnamed;

/**
 * Facts about the display that the server data depends on.
 */
public final class DisplayInfo {

	/**
	 * True when the game draws at half the pixel size the server's shot offsets are given in. The
	 * canvas never scales below 1 (GameLoopCanvas), so that never happens here.
	 */
	public static boolean isHalfScale() {
		// Always false, so callers use the server's shot offsets unchanged.
		return false;
	}
}
