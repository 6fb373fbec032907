package unnamed;

import javax.microedition.lcdui.Image;

/**
 * An effect image sent by the server (message -112): the frame rectangles and the PNG image.
 */
public final class EffectSprite {
	public Image image;
	public byte[] rects;

	/** Keeps the frame rectangle data as the server sent it. */
	public final void loadData(byte[] rects) {
		// Keeps the array itself, not a copy, so later changes by the caller show up here.
		this.rects = rects;
	}
}
