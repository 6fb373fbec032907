/*
 * Converts a packed 0xRRGGBB colour into a packed Y, Cb, Cr value, with Cb and Cr offset by 128.
 */
package unnamed;

public final class ColorConverter
{

    public ColorConverter()
    {
    }


    public static int convertToYcc(int rgb)
    {
                return rgbToYcc(rgb);
    }

    // Y, Cb and Cr are each packed as one unsigned byte
    private static int rgbToYcc(int rgb)
    {
                int r = (rgb & 0xff0000) >> 16;
                int g = (rgb & 0xff00) >> 8;
                int b = rgb & 0xff;
                // The int casts truncate toward zero. Bits above the low 24 of rgb are dropped by
                // the masks, so black 0x000000 gives 0x008080.
                return ((int)(0.299D * r + 0.587D * g + 0.114D * b) & 0xff) << 16
                        | ((int)(-0.169D * r - 0.331D * g + 0.5D * b + 128D) & 0xff) << 8
                        | ((int)(0.5D * r - 0.419D * g - 0.081D * b + 128D) & 0xff);
    }

}
