/*
 * Cuts a vertical strip image into equal frames and draws one frame by index, with int or float
 * coordinates. The constructor derives frameCount from the scaled image height and precomputes
 * each frame's y offset. Indices outside 0 to frameCount-1 draw nothing. When rotating is set, the
 * index is turned into an angle instead. The first frame region is then drawn with a transform
 * chosen for that angle.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class FrameSprite {
    public int frameWidth;
    public int frameHeight;
    public int frameCount;
    private Image image;
    private int[] frameOffsets;
    private boolean rotating;
    private int imageHeight;

    public FrameSprite(Image image, int frameWidth, int frameHeight) {
        this.image = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        // Counts frames from the scaled height. Integer division drops a partial strip at the
        // bottom. Example: height 100 and frameHeight 32 give 3 frames at offsets 0, 32 and 64.
        this.imageHeight = ScaledGraphics.getScaledHeight(image);
        this.frameCount = this.imageHeight / frameHeight;
        this.frameOffsets = new int[this.frameCount];
        for (int i = 0; i < this.frameCount; i++) {
            this.frameOffsets[i] = i * frameHeight;
        }
    }

    /**
     * The source region starts at x 0 and at the frame's precomputed y offset. flipType and anchor
     * are passed through unchanged.
     */
    public final void drawFrame(int frame, int x, int y, int flipType, int anchor, ScaledGraphics scaledGraphics, boolean isSelected) {
        if (!this.rotating) {
            if (frame >= 0 && frame < this.frameCount) {
                scaledGraphics.drawRegion(this.image, 0, this.frameOffsets[frame], this.frameWidth, this.frameHeight, flipType, x, y, anchor);
            }
        } else if (frame >= 0 && frame < this.frameCount) {
            // The angle steps by 360/frameCount per frame. With 4 frames, indices 0 to 3 give 0,
            // 90, 180 and 270. With 3 frames the angles are 0, 120 and 240, and only frame 0
            // matches a branch. Angle 0 draws the whole image with anchor 3, ignoring anchor and
            // flipType.
            int rotation = frame * (360 / this.frameCount);
            if (rotation == 0) {
                scaledGraphics.drawImage(this.image, x, y, 3);
            } else if (rotation == 90) {
                scaledGraphics.drawRegion(this.image, 0, 0, this.frameWidth, this.frameHeight, 5, x, y, anchor);
            } else if (rotation == 270) {
                scaledGraphics.drawRegion(this.image, 0, 0, this.frameWidth, this.frameHeight, 6, x, y, anchor);
            } else if (rotation == 180) {
                scaledGraphics.drawRegion(this.image, 0, 0, this.frameWidth, this.frameHeight, 3, x, y, anchor);
            }
        }
    }

    /**
     * Same selection logic as drawFrame, but passes float coordinates to drawRegionF and
     * drawImageF.
     */
    public final void drawFrameAt(int frame, float x, float y, int flipType, int anchor, ScaledGraphics scaledGraphics, boolean isSelected) {
        if (!this.rotating) {
            if (frame >= 0 && frame < this.frameCount) {
                scaledGraphics.drawRegionF(this.image, 0, this.frameOffsets[frame], this.frameWidth, this.frameHeight, flipType, x, y, anchor);
            }
        } else if (frame >= 0 && frame < this.frameCount) {
            int rotation = frame * (360 / this.frameCount);
            if (rotation == 0) {
                scaledGraphics.drawImageF(this.image, x, y, 3);
            } else if (rotation == 90) {
                scaledGraphics.drawRegionF(this.image, 0, 0, this.frameWidth, this.frameHeight, 5, x, y, anchor);
            } else if (rotation == 270) {
                scaledGraphics.drawRegionF(this.image, 0, 0, this.frameWidth, this.frameHeight, 6, x, y, anchor);
            } else if (rotation == 180) {
                scaledGraphics.drawRegionF(this.image, 0, 0, this.frameWidth, this.frameHeight, 3, x, y, anchor);
            }
        }
    }

}
