package unnamed;

public final class ColorConverter
{

    public ColorConverter()
    {
    }


    public static int convertToYcc(int i)
    {
                return rgbToYcc(i);
    }

    // Y, Cb and Cr are each narrowed to a signed byte before packing
    private static int rgbToYcc(int i)
    {
                byte r = (byte)((i & 0xff0000) >> 16);
                byte g = (byte)((i & 0xff00) >> 8);
                byte b = (byte)(i & 0xff);
                return (byte)(int)(0.299D * r + 0.587D * g + 0.114D * b) << 16
                        | (byte)(int)(-0.169D * r - 0.331D * g + 0.5D * b + 128D) << 8
                        | (byte)(int)(0.5D * r - 0.419D * g - 0.081D * b + 128D);
    }

}
