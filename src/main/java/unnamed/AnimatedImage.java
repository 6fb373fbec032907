/*
 * Pairs an id with an image and a FrameSprite that cuts it into 12 by 12 frames.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class AnimatedImage {

	public int id;
	public Image image;
	public FrameSprite sprite;

	public AnimatedImage(int id, Image image) {
		this.id = id;
		this.image = image;
		this.sprite = new FrameSprite(image, 12, 12);
	}
}
