package unnamed;

/**
 * One frame of a body part in MainCanvas.parts: the sprite to draw and where its top-left corner
 * sits inside the character's frame.
 */
public final class Slot {
	public short id;
	/**
	 * Signed bytes, so each offset lies between -128 and 127 pixels.
	 */
	public byte offsetX;
	public byte offsetY;
}
