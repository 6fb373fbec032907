/*
 * Draws a vertical column of whirlwind frames from locxoay.png, one every 20 pixels up from the
 * screen bottom. The image and its 40 by 32 FrameSprite are static, so all instances share them.
 * update cycles each row through frames 0 to 2 every second game frame, and removes the effect
 * from EffectManager.effects once baseY is negative.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Image;

public final class RotatingLeafEffect {

	public int rowCount;
	public int[] frameIndex;
	public static Image leafImage;
	public int rowSpacing;
	public static FrameSprite frameSprite = null;

	public int baseX;
	public int baseY;

	public RotatingLeafEffect(int x, int y, int minY) {
		rowSpacing = 20;
		new Random();
		if (leafImage == null) {
			leafImage = MainCanvas.loadImageFromBase("/eff/locxoay.png");
		}
		baseX = x - 10;
		baseY = minY;
		// Two extra rows cover partial rows at the edges; a 320-pixel screen gives 18 rows.
		rowCount = MainCanvas.screenHeight / rowSpacing + 2;
		frameIndex = new int[rowCount];
		if (frameSprite == null) {
			frameSprite = new FrameSprite(leafImage, 40, 32);
		}
		for (int row = 0; row < rowCount; row++) {
			// Starting rows on frames 0, 1, 2 in turn keeps neighbouring rows out of step.
			frameIndex[row] = row % 3;
		}
	}

	public final void render(ScaledGraphics g) {
		if (frameSprite != null) {
			for (int row = 0; row < rowCount; row++) {
				frameSprite.drawFrame(frameIndex[row], baseX, MainCanvas.screenHeight + Status.scrollY - row * rowSpacing, 0, 3, g, false);
			}
		}
	}

	public final void update() {
		if (baseY < 0) {
			EffectManager.effects.removeElement(this);
		}
		if (MainCanvas.frameCounter % 2 == 0) {
			for (int row = 0; row < rowCount; row++) {
				frameIndex[row]++;
				if (frameIndex[row] > 2) {
					frameIndex[row] = 0;
				}
			}
		}
	}
}
