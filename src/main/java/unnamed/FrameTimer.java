package unnamed;

/**
 * Frame counting for the main menu: frameStart marks where counting began and frameCount is
 * raised once per menu frame.
 */
public final class FrameTimer {
	public static int frameStart;
	/**
	 * Static, so the count carries on between menu visits until it is set again.
	 */
	public static int frameCount;
}
