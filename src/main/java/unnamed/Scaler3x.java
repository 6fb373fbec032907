package unnamed;

/**
 * Triples an ARGB pixel array in both directions, each source pixel filling a 3x3 block.
 */
public final class Scaler3x {

	/** src is w x h; dst must hold 3w x 3h pixels. */
	public static void scale(int[] src, int[] dst, int w, int h) {
		int dw = w * 3;
		for (int y = 0; y < h; y++) {
			int row = y * 3 * dw;
			for (int x = 0; x < w; x++) {
				int p = src[y * w + x];
				int d = row + x * 3;
				for (int j = 0; j < 3; j++) {
					dst[d] = p;
					dst[d + 1] = p;
					dst[d + 2] = p;
					// Same columns, one destination row down; three passes fill the 3x3 block.
					d += dw;
				}
			}
		}
	}
}
