package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A small icon kept in ImageCache.smallSprites under its id. The image may be swapped in place
 * when the server sends the real icon (GameHandler, message -41).
 */
public final class Sprite {
	public Image image;
	public int id;

	public Sprite(Image image, int id) {
		this.image = image;
		this.id = id;
	}

	/** Draws the whole image with the given transform and anchor. */
	public final void draw(ScaledGraphics g, int transform, float x, float y, int anchor, boolean flag) {
		// The source region is the whole image at its scaled size, so the sprite is never cropped.
		g.drawRegionF(this.image, 0, 0, ScaledGraphics.getScaledWidth(this.image),
				ScaledGraphics.getScaledHeight(this.image), transform, x, y, anchor);
	}

	/**
	 * Called on every cached sprite by ImageCache.trimCache. The image stays, since ImageCache draws
	 * sprite.image without a null check, and a sprite holds nothing else to free.
	 */
	public final void release() {
	}
}
