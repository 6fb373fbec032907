/*
 * Pixel helpers: a per-channel threshold test on two ARGB colors after conversion by
 * ColorConverter, and dispatch of a pixel array to the 2x or 3x scaler.
 */
package unnamed;

public abstract class ImageUtil {

    /**
     * Returns true if any channel differs by more than its threshold. Channels are masked in
     * place, not shifted, so the first is compared in units of 65536 and the second in units of
     * 256. Example: a difference of one step in the top channel gives 65536. Alpha comes from the
     * original colors, in the range 0 to 255.
     */
    public static boolean colorDiffers(int color1, int color2, int thresholdY, int thresholdCb, int thresholdCr, int thresholdA) {
        int ycc1 = ColorConverter.convertToYcc(color1) ;
        int ycc2 = ColorConverter.convertToYcc(color2) ;
        return Math.abs((ycc1 & 16711680) - (ycc2 & 16711680)) > thresholdY
                || Math.abs((ycc1 & 65280) - (ycc2 & 65280)) > thresholdCb
                || Math.abs((ycc1 & 255) - (ycc2 & 255)) > thresholdCr
                || Math.abs((color1 >>> 24) - (color2 >>> 24)) > thresholdA;
    }

    /**
     * Factors 2 and 3 allocate width*height*factor*factor ints; for example, 10x8 at factor 3
     * gives 720. Any other factor returns the same array object it was given.
     */
    public static int[] scalePixels(int scaleFactor, int[] sourcePixels, int width, int height) {
        int[] scaledPixels = null ;
        switch(scaleFactor) {
            case 2:
                scaledPixels = new int[width * height * scaleFactor * scaleFactor];
                Scaler2x.scale(sourcePixels, scaledPixels, width, height);
                break;
            case 3:
                scaledPixels = new int[width * height * scaleFactor * scaleFactor];
                Scaler3x.scale(sourcePixels, scaledPixels, width, height);
                break;
            default:
                scaledPixels = sourcePixels;
        }
        return scaledPixels;
    }

}
