/*
 * Wraps an MIDP Graphics so callers can draw in logical units: most drawing, clip and translate
 * methods multiply coordinates and sizes by the shared static scale before passing them on, and
 * getOriginX/getOriginY divide back. Not every call follows this: clipRect and the getClip methods
 * work in device pixels, and colours pass straight through. The static helpers build new images
 * from pixel arrays: rotateImage turns an image about its centre, and tintImage blends an image
 * toward a colour.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScaledGraphics {

   /**
    * Must be set before any drawing method is used, since each of them calls it directly.
    */
   public Graphics graphics;
   /**
    * Shared by every instance and read by Hole and ParticleSystem; a value of 1 means no
    * enlargement.
    */
   public static int scale = 1;
   

    public static Image rotateImage(Image sourceImage, int angleDegrees, ScaledGraphics g, int x, int y, boolean renderToGraphics) {
        int width = sourceImage.getWidth();
        int height = sourceImage.getHeight();

        int[] sourcePixels = new int[width * height];
        sourceImage.getRGB(sourcePixels, 0, width, 0, 0, width, height);

        Image resultImage = null;
        int[] resultPixels = new int[width * height];

        float sin = MathUtils.sin(angleDegrees);
        float cos = MathUtils.cos(angleDegrees);

        // Dividing by 1000 turns the MathUtils values into 8.8 fixed point, treating them as
        // thousandths; e.g. a cosine of 1000 gives 256, which is 1.0.
        int fixedSin = (int)(256.0f * sin) / 1000;
        int fixedCos = (int)(256.0f * cos) / 1000;

        int pixelIndex = 0;
        int row = -(height >> 1);
        for (int rowIndex = 0; rowIndex < height; rowIndex++, row++) {
            // The start of each output row in source space, taken around the centre and shifted
            // back by half the size in 8.8 fixed point; each step along the row then adds cos to x
            // and subtracts sin from y.
            int originX = (row * fixedSin - (width >> 1) * fixedCos) + ((width >> 1) << 8);
            int originY = (row * fixedCos + (width >> 1) * fixedSin) + ((height >> 1) << 8);

            for (int col = 0; col < width; col++) {
                int sampleX = originX >> 8;
                int sampleY = originY >> 8;

                // Samples that fall outside the source are clamped to its edge rows and columns
                // rather than left transparent, so the corners repeat edge pixels.
                if (sampleX < 0) sampleX = 0;
                if (sampleY < 0) sampleY = 0;
                if (sampleX > width - 1) sampleX = width - 1;
                if (sampleY > height - 1) sampleY = height - 1;

                resultPixels[pixelIndex++] = sourcePixels[sampleX + sampleY * width];

                originX += fixedCos;
                originY -= fixedSin;
            }
        }

        // When drawing, it paints the result and returns null; otherwise it returns the new image
        // without drawing anything.
        if (renderToGraphics) {
            g.drawRGB(resultPixels, 0, width, x - (width / 2), y - (width / 2), width, height, true);
        } else {
            resultImage = Image.createRGBImage(resultPixels, width, height, true);
        }

        return resultImage;
    }

    public final void drawImage(Image image, int x, int y, int anchor) {
        // Only the position is scaled; the image is drawn at its own pixel size.
        x *= scale;
        y *= scale;
        this.graphics.drawImage(image, x, y, anchor);
    }

    public final void drawImageF(Image image, float x, float y, int anchor) {
        x *= scale;
        y *= scale;
        this.graphics.drawImage(image, (int) x, (int) y, anchor);
    }

    public final void drawLine(int x1, int y1, int x2, int y2) {
        x1 *= scale;
        y1 *= scale;
        x2 *= scale;
        y2 *= scale;
        this.graphics.drawLine(x1, y1, x2, y2);
    }

    public final void drawRect(int x, int y, int w, int h, boolean f) {
        // Each edge is a one-unit fillRect, so lines thicken with scale; the bottom edge is one
        // unit wider to fill the bottom-right corner.
        fillRect(x, y, 1, h); // left
        fillRect(x + w, y, 1, h); // right
        fillRect(x, y, w, 1); // top
        fillRect(x, y + h, w + 1, 1); // bottom
    }

    public final void drawRegion(Image src, int xSrc, int ySrc, int width, int height, int trans, int x, int y, int anchor) {
        x *= scale;
        y *= scale;
        // The source region is scaled as well, so src has to be stored at scale times its logical
        // size.
        xSrc *= scale;
        ySrc *= scale;
        width *= scale;
        height *= scale;
        this.graphics.drawRegion(src, xSrc, ySrc, width, height, trans, x, y, anchor);
    }

    public final void drawRegionF(Image src, int xSrc, int ySrc, int width, int height, int trans, float x, float y, int anchor) {
        x *= scale;
        y *= scale;
        xSrc *= scale;
        ySrc *= scale;
        width *= scale;
        height *= scale;
        this.graphics.drawRegion(src, xSrc, ySrc, width, height, trans, (int) x, (int) y, anchor);
    }

    public static Image tintImage(Image image, float alpha, int color) {
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        // Each channel moves toward the target by alpha, new = old + (target - old) * alpha,
        // clamped to 0..255; e.g. red 100 toward 200 at alpha 0.5 gives 150.
        float targetR = color >> 16 & 255;
        float targetG = color >> 8 & 255;
        float targetB = color & 255;
        for (int i = 0; i < pixels.length; ++i) {
            int originalColor = pixels[i];
            // Pixels equal to 0x00FFFFFF are left as they are; every other pixel comes out fully
            // opaque, because its alpha is replaced by 0xff.
            if (originalColor != 16777215) {
                float r = targetR - (originalColor >> 16 & 255);
                r = r * alpha + (originalColor >> 16 & 255);
                float g = targetG - (originalColor >> 8 & 255);
                g = g * alpha + (originalColor >> 8 & 255);
                float b = targetB - (originalColor >> 0 & 255);
                b = b * alpha + (originalColor >> 0 & 255);
                if (r > 255.0f) {
                    r = 255.0f;
                }
                if (r < 0.0f) {
                    r = 0.0f;
                }
                if (g > 255.0f) {
                    g = 255.0f;
                }
                if (g < 0.0f) {
                    g = 0.0f;
                }
                if (b < 0.0f) {
                    b = 0.0f;
                }
                if (b > 255.0f) {
                    b = 255.0f;
                }
                pixels[i] = 0xff000000 | (int) r << 16 | (int) g << 8 | (int) b & 255;
            }
        }
        return Image.createRGBImage(pixels, image.getWidth(), image.getHeight(), true);
    }


    public final void fillRect(int x, int y, int width, int height) {
        x *= scale;
        y *= scale;
        width *= scale;
        height *= scale;
        this.graphics.fillRect(x, y, width, height);
    }

    public final int getOriginX() {
        // The translation is kept in device pixels; dividing returns it in logical units,
        // truncated when it is not a multiple of scale.
        return this.graphics.getTranslateX() / scale;
    }

    public final int getOriginY() {
        return this.graphics.getTranslateY() / scale;
    }

    public final void setClip(int x, int y, int width, int height) {
        x *= scale;
        y *= scale;
        width *= scale;
        height *= scale;
        this.graphics.setClip(x, y, width, height);
    }

    public final void setColor(int color) {
        this.graphics.setColor(color);
    }

    public final void setColorRGB(int r, int g, int b) {
        this.graphics.setColor(r, g, b);
    }

    public final void translate(int x, int y) {
        x *= scale;
        y *= scale;
        this.graphics.translate(x, y);
    }

    /**
     * The logical size of an image stored at device size.
     */
    public static int getScaledWidth(Image source) {
        return source.getWidth() / scale;
    }

    public static int getScaledHeight(Image source) {
        return source.getHeight() / scale;
    }

    public static int getImageWidth(Image image) {
        return image.getWidth();
    }

    public static int getImageHeight(Image image) {
        return image.getHeight();
    }

    /**
     * stride is scaled along with width, so rgbData must hold scale times width values per row, as
     * an array enlarged by scale in each direction does.
     */
    public final void drawRGB(int[] rgbData, int offset, int stride, int x, int y, int width, int height, boolean processAlpha) {
        x *= scale;
        y *= scale;
        width *= scale;
        height *= scale;
        stride *= scale;
        this.graphics.drawRGB(rgbData, offset, stride, x, y, width, height, processAlpha);
    }

    /**
     * Clip values come back in device pixels, unlike the logical arguments of setClip.
     */
    public final int getClipX() {
        return this.graphics.getClipX();
    }

    public final int getClipY() {
        return this.graphics.getClipY();
    }

    public final int getClipWidth() {
        return this.graphics.getClipWidth();
    }

    public final int getClipHeight() {
        return this.graphics.getClipHeight();
    }

    /**
     * The arguments are passed on unscaled, in device pixels.
     */
    public final void clipRect(int x, int y, int width, int height) {
        this.graphics.clipRect(x, y, width, height);
    }

    public final void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        x *= scale;
        y *= scale;
        width *= scale;
        height *= scale;
        this.graphics.fillArc(x, y, width, height, startAngle, arcAngle);
    }

    public static int angleBetween(int x0, int y0, int x1, int y1) {
        // The direction from the first point to the second, computed by MathUtils.atan2Angle from
        // the differences.
        return MathUtils.atan2Angle(x1 - x0, y1 - y0);
    }

    public final void drawArcOutline(int x, int y, int startAngle, int arcAngle) {

        // Only the position is scaled; the arc's box stays 100 by 100 device pixels, it is drawn
        // in white, and it is turned by 180 degrees with its sweep reversed.
        x *= scale;
        y *= scale;
        this.graphics.setColor(16777215);
        this.graphics.drawArc(x, y, 100, 100, startAngle + 180, -arcAngle);
    }

    /**
     * Draws a single line from (x1, y1) to (x2, y2); draw is not used.
     */
    public final void drawLineF(float x1, float y1, float x2, float y2, boolean draw) {
        drawLine((int) x1, (int) y1, (int) x2, (int) y2);
    }

    public final void setClipF(float x, float y, float width, int height) {
        // The floats are truncated toward zero before setClip scales them.
        setClip((int) x, (int) y, (int) width, height);
    }

}
