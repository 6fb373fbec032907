package unnamed;

/**
 * Doubles an ARGB pixel array in both directions, each source pixel filling a 2x2 block.
 */
public final class Scaler2x {

	/** src is w x h; dst must hold 2w x 2h pixels. */
	public static void scale(int[] src, int[] dst, int w, int h) {
		int dw = w * 2;
		for (int y = 0; y < h; y++) {
			// Each source row fills two destination rows: y=1, w=10 gives dw 20 and row start 40.
			int row = y * 2 * dw;
			for (int x = 0; x < w; x++) {
				int p = src[y * w + x];
				int d = row + x * 2;
				dst[d] = p;
				dst[d + 1] = p;
				dst[d + dw] = p;
				dst[d + dw + 1] = p;
			}
		}
	}
}
