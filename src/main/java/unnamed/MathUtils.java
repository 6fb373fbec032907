package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class MathUtils {

	// -----------------------------------------------------------------------
	// Constants
	// -----------------------------------------------------------------------

	// Image anchors used by the battle HUD (Graphics.TOP|RIGHT, BOTTOM|LEFT, BOTTOM|RIGHT).
	public static final int topRight = Graphics.TOP | Graphics.RIGHT;
	public static final int bottomLeft = Graphics.BOTTOM | Graphics.LEFT;
	public static final int bottomRight = Graphics.BOTTOM | Graphics.RIGHT;

	public static final int[] colorPalette = {
		1618168, 1938102, 43488, 16316528, 1628316, 3270903,
		3576979, 6999725, 14594155, 8562616, 16026508, 1052688,
		13952747, 15268088, 1628316, 6269332, 3940431, 3940431
	};

	/** Shared utility random number generator. */
	public static Random random = new Random();

	// -----------------------------------------------------------------------
	// Sine table  (91 entries, 0-90 degrees, values in range 0..1024)
	// Scale: sin(deg) ≈ value / 1024
	// -----------------------------------------------------------------------
	private static short[] sinTable = {
		   0,   18,   36,   54,   71,   89,  107,  125,
		 143,  160,  178,  195,  213,  230,  248,  265,
		 282,  299,  316,  333,  350,  367,  384,  400,
		 416,  433,  449,  465,  481,  496,  512,  527,
		 543,  558,  573,  587,  602,  616,  630,  644,
		 658,  672,  685,  698,  711,  724,  737,  749,
		 761,  773,  784,  796,  807,  818,  828,  839,
		 849,  859,  868,  878,  887,  896,  904,  912,
		 920,  928,  935,  943,  949,  956,  962,  968,
		 974,  979,  984,  989,  994,  998, 1002, 1005,
		1008, 1011, 1014, 1016, 1018, 1020, 1022, 1023,
		1023, 1024, 1024
	};

	// Lookup tables filled by buildTrigTables
	private static short[] cosTable;   // cos(deg) * 1024  -- index 0..90
	private static int[]   tanTable;   // tangent scaled << 10, used by atan2Angle

	static {
		MainCanvas.loadImageFromBase("/iconmenu.png");
	}

	// -----------------------------------------------------------------------
	// Network / storage utilities
	// -----------------------------------------------------------------------

	/**
	 * Reads a length-prefixed byte array from a PacketBuffer.
	 * Returns null on any I/O or parse error.
	 */
	public static byte[] readByteArray(PacketBuffer pb) {
		try {
			int length = pb.dataIn.readInt();
			// Lengths beyond what the stream reports as available are rejected before allocation,
			// so a corrupt prefix cannot force a huge array.
			if (length < 0 || length > pb.dataIn.available()) {
				return null;
			}
			byte[] data = new byte[length];
			// A single read call can return fewer bytes than requested; its count is not checked.
			pb.dataIn.read(data);
			return data;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// -----------------------------------------------------------------------
	// Trig table initialisation
	// -----------------------------------------------------------------------

	/**
	 * Allocates and fills cosTable and tanTable from the existing sinTable.
	 * cosTable[i] = sin(90 - i) * 1024   (cos derived from complementary sine)
	 * tanTable[i] = (sinValue << 10) / cosValue, where sinValue = sinTable[i],
	 *               cosValue = cosTable[i].  Set to Integer.MAX_VALUE at i=90
	 *               (cos(90) == 0).
	 */
	public static void buildTrigTables() {
		// The tables are null until this runs, so cos and atan2Angle throw if called earlier; sin
		// reads only sinTable and works before it.
		cosTable = new short[91];
		tanTable = new int[91];
		for (int i = 0; i <= 90; i++) {
			// cos(i) = sin(90 - i); for example cosTable[30] = sinTable[60] = 887, about 0.866 *
			// 1024.
			cosTable[i] = sinTable[90 - i];
			// sinTable[90 - 90] is 0, so index 90 takes this branch and the table ends at
			// MAX_VALUE; findAngleIndex therefore returns 90 for any ratio above tanTable[89].
			if (cosTable[i] == 0) {
				tanTable[i] = Integer.MAX_VALUE;
			} else {
				// The shift keeps 10 fractional bits: at 45 degrees (724 << 10) / 724 = 1024, so
				// the table is increasing and findAngleIndex can stop at the first match.
				tanTable[i] = (sinTable[i] << 10) / cosTable[i];
			}
		}
	}

	// -----------------------------------------------------------------------
	// Basic arithmetic
	// -----------------------------------------------------------------------

	/**
	 * Returns the absolute value of x.
	 */
	public static int absolute(int x) {
		return x > 0 ? x : -x;
	}

	// -----------------------------------------------------------------------
	// Persistent key/value storage helpers
	// -----------------------------------------------------------------------

	/**
	 * Saves a link name under the key "ARMYIPlink".
	 *
	 * @param s the link string to store
	 */
	public static void setLinkName(String s) {
		RecordStorage.saveString("ARMYIPlink", s);
	}

	/**
	 * Retrieves the link name stored with key "ARMYIPlink".
	 *
	 * @return the stored link string
	 */
	public static String getLinkName() {
		return RecordStorage.loadString("ARMYIPlink");
	}

	// -----------------------------------------------------------------------
	// Sine / cosine (integer, scale factor 1024)
	// -----------------------------------------------------------------------

	/**
	 * Returns sin(i) using a fixed-point 1024 scale factor.
	 * The angle i is in degrees (normalised to 0..359).
	 *
	 * @param angle angle in degrees
	 * @return sin(angle) * 1024
	 */
	public static final int sin(int angle) {
		int n = normalizeAngle(angle);
		// Index 90 is reached only from n == 90 through the second branch (180 - 90), so every
		// lookup stays within 0..90.
		if (n >= 0 && n < 90) {
			return sinTable[n];
		}
		if (n >= 90 && n < 180) {
			return sinTable[180 - n];
		}
		if (n >= 180 && n < 270) {
			return -sinTable[n - 180];
		}
		return -sinTable[360 - n];
	}

	/**
	 * Returns cos(i) using a fixed-point 1024 scale factor.
	 * The angle i is in degrees (normalised to 0..359).
	 *
	 * @param angle angle in degrees
	 * @return cos(angle) * 1024
	 */
	public static final int cos(int angle) {
		int n = normalizeAngle(angle);
		if (n >= 0 && n < 90) {
			return cosTable[n];
		}
		if (n >= 90 && n < 180) {
			return -cosTable[180 - n];
		}
		if (n >= 180 && n < 270) {
			return -cosTable[n - 180];
		}
		return cosTable[360 - n];
	}

	// -----------------------------------------------------------------------
	// Angle / direction helpers
	// -----------------------------------------------------------------------

	/**
	 * Normalises an angle into the range [0, 360).
	 */
	public static final int normalizeAngle(int angle) {
		// One correction each way only, so inputs outside -360..719 come back out of range and the
		// table lookups in sin and cos throw.
		if (angle >= 360) {
			angle -= 360;
		}
		if (angle < 0) {
			angle += 360;
		}
		return angle;
	}

	/**
	 * Internal linear search in tanTable.
	 * Returns the first index i with tanTable[i] >= v, or 0 if there is none.
	 */
	private static int findAngleIndex(int v) {
		// The scan is linear, up to 91 steps per call; it depends on tanTable rising
		// monotonically.
		for (int i = 0; i <= 90; i++) {
			if (tanTable[i] >= v) {
				return i;
			}
		}
		// Never reached once tables are built, since tanTable[90] is Integer.MAX_VALUE and matches
		// every v.
		return 0;
	}

	/**
	 * Computes an approximate atan2 angle from cartesian components (dx, dy).
	 *
	 * Quadrant layout (dx, dy signs):
	 *   +dx, +dy  ->  0-90 degrees
	 *   -dx, +dy  -> 90-180 degrees
	 *   -dx, -dy  -> 180-270 degrees
	 *   +dx, -dy  -> 270-360 degrees
	 *
	 * @param dx  horizontal component (sign used for quadrant determination)
	 * @param dy  vertical component  (sign used for quadrant determination)
	 * @return    angle in degrees, 0-360
	 */
	public static final int atan2Angle(int dx, int dy) {
		int angle;
		if (dx != 0) {
			// Ratio in the same 10-bit scale as tanTable: dx = 100, dy = 100 gives 1024, which
			// maps to 45. A dy above about 2^21 overflows the shift.
			int ratio = (dy << 10) / dx;
			angle = findAngleIndex(Math.abs(ratio));
			if (dy >= 0 && dx < 0) {
				angle = 180 - angle;
			}
			if (dy < 0 && dx < 0) {
				angle += 180;
			}
			if (dy < 0 && dx >= 0) {
				angle = 360 - angle;
			}
		} else {
			// dx == 0 and dy == 0 returns 270, because dy > 0 is false.
			angle = dy > 0 ? 90 : 270;
		}
		return angle;
	}

	// -----------------------------------------------------------------------
	// Number formatting
	// -----------------------------------------------------------------------

	/**
	 * Formats an integer using abbreviated magnitude units.
	 * - Billions:  "1,5B"  style  (B = billion unit string)
	 * - Millions:  "2,3M"  style  (M = million unit string)
	 * - Otherwise: plain decimal string
	 *
	 * The fractional part is truncated to one decimal place.
	 *
	 * @param n number to format
	 * @return formatted string
	 */
	public static String formatNumber(int n) {
		String result = null;
		String mag = null;
		if (n >= 1000000000) {
			mag = Strings.getBillionUnit();
			// Only one digit after the comma, truncated: 1,590,000,000 gives frac 5 and prints
			// "1,5" plus the unit.
			long frac = n % 1000000000 / 100000000;
			result = (new StringBuffer(String.valueOf(n / 1000000000))).toString();
			if (frac > 0L) {
				result = (new StringBuffer(String.valueOf(result))).append(",").append(frac).append(mag).toString();
			} else {
				result = (new StringBuffer(String.valueOf(result))).append(mag).toString();
			}
		} else if (n >= 1000000) {
			mag = Strings.getMillionUnit();
			long frac = n % 1000000 / 100000;
			result = (new StringBuffer(String.valueOf(n / 1000000))).toString();
			if (frac > 0L) {
				result = (new StringBuffer(String.valueOf(result))).append(",").append(frac).append(mag).toString();
			} else {
				result = (new StringBuffer(String.valueOf(result))).append(mag).toString();
			}
		} else {
			result = (new StringBuffer(String.valueOf(n))).toString();
		}
		return result;
	}

	// -----------------------------------------------------------------------
	// Random helpers
	// -----------------------------------------------------------------------

	/**
	 * Returns a random integer in the range [min, max).
	 *
	 * @param min inclusive lower bound
	 * @param max exclusive upper bound
	 * @return random int in range
	 */
	public static int randomRange(int min, int max) {
		// Random.nextInt throws IllegalArgumentException unless max > min.
		return min + random.nextInt(max - min);
	}

	/**
	 * Returns a random int in the range [-(bound-1), bound-1].
	 * Note: can return negative values when bound is positive;
	 * caller should clamp with Math.abs() if needed.
	 *
	 * @param bound exclusive upper magnitude
	 * @return random double-sign int
	 */
	public static int randomBelow(int bound) {
		// Java's % keeps the dividend's sign, so the result lies in -(bound-1)..bound-1; bound 0
		// throws ArithmeticException.
		return random.nextInt() % bound;
	}

	// -----------------------------------------------------------------------
	// Bit / geometry helpers
	// -----------------------------------------------------------------------

	/**
	 * Returns true if the top byte of v is non-zero.
	 *
	 * @param v int to test
	 * @return true if any bit of the top byte is set
	 */
	public static boolean hasHighByte(int v) {
		// This is an arithmetic shift, so every negative v returns true.
		return (v >> 24) != 0;
	}

	/**
	 * Returns true if point (px, py) lies within the axis-aligned rectangle
	 * defined by (rx, ry, rw, rh).
	 *
	 * @param px point x
	 * @param py point y
	 * @param rx rect left
	 * @param ry rect top
	 * @param rw rect width
	 * @param rh rect height
	 * @return true if the point is inside the rect
	 */
	public static boolean rectContains(int px, int py, int rx, int ry, int rw, int rh) {
		return px >= rx && px < rx + rw && py >= ry && py < ry + rh;
	}

	/**
	 * Returns true if two axis-aligned rectangles overlap (including touching edges).
	 *
	 * @param ax, ay   top-left of rect A
	 * @param aw, ah   dimensions of rect A
	 * @param bx, by   top-left of rect B
	 * @param bw, bh   dimensions of rect B
	 * @return true if the rectangles intersect
	 */
	public static boolean rectOverlaps(int ax, int ay, int aw, int ah,
	                                   int bx, int by, int bw, int bh) {
		// Uses >= and <=, so rectangles that only share an edge count as overlapping, unlike
		// rectContains, which excludes the right and bottom edges.
		return ax + aw >= bx && ax <= bx + bw && ay + ah >= by && ay <= by + bh;
	}

	// -----------------------------------------------------------------------
	// Square root
	// -----------------------------------------------------------------------

	/**
	 * Integer square root using iterative Newton's method.
	 * Returns 0 for non-positive inputs.
	 *
	 * @param n value to compute square root of
	 * @return integer square root of n
	 */
	public static int sqrt(int n) {
		if (n <= 0) {
			return 0;
		}
		int guess = (n + 1) / 2;
		int next;
		do {
			next = guess;
			// Newton's steps come down to the floor of the root and stop there: 64 gives 8, 10
			// gives 3, 1 gives 1.
			guess = (guess + n / guess) / 2;
		} while (guess < next);
		return next;
	}

	// -----------------------------------------------------------------------
	// String splitting
	// -----------------------------------------------------------------------

	/**
	 * Splits a string by a delimiter and returns each token as an array element.
	 *
	 * Example: splitString("a,b,c", ",", 0) returns {"a", "b", "c"}
	 *
	 * @param s     source string
	 * @param delim delimiter string (may be more than one character)
	 * @param depth recursion depth (always pass 0)
	 * @return array of token strings (count = occurrences of delim + 1)
	 */
	public static String[] splitString(String s, String delim, int depth) {
		String[] result;
		int idx = s.indexOf(delim);
		int tokenEnd;
		if (idx >= 0) {
			// Recursion goes one level per delimiter, and the deepest call allocates the array
			// sized by depth + 1. An empty delim matches at index 0 on every call and never ends.
			result = splitString(s.substring(idx + delim.length()), delim, depth + 1);
			tokenEnd = idx;
		} else {
			result = new String[depth + 1];
			tokenEnd = s.length();
		}
		// Adjacent or trailing delimiters give empty tokens: "a,,b" yields {"a", "", "b"}.
		result[depth] = s.substring(0, tokenEnd);
		return result;
	}

	// -----------------------------------------------------------------------
	// RMS convenience wrappers
	// -----------------------------------------------------------------------

	public static void putInt(String key, int value) {
		RecordStorage.saveByte(key, value);
	}

	public static void putString(String key, String value) {
		RecordStorage.saveString(key, value);
	}

	public static String getString(String key) {
		return RecordStorage.loadString(key);
	}

	// -----------------------------------------------------------------------
	// Byte buffer helpers
	// -----------------------------------------------------------------------

	/** Interprets a signed byte as an unsigned int (0-255). */
	private static int unsigned(byte b) {
		return b & 0xFF;
	}

	/**
	 * Reads a big-endian 16-bit unsigned short from a byte array at position i.
	 *
	 * @param i     offset in the array
	 * @param data  source byte array
	 * @return      unsigned 16-bit value
	 */
	public static final int readUnsignedShort(int i, byte[] data) {
		// Reads data[i] and data[i + 1], so i must be at most data.length - 2.
		return (unsigned(data[i]) << 8) | unsigned(data[i + 1]);
	}
}
