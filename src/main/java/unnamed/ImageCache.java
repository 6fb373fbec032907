package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class ImageCache {
    public static int[][] bigRects;
    public static Image[] bigImages;
    public static Sprite[] smallSprites;
    public static Image fallbackImage;
    public static byte[] checksums;

    static {
        ImageCache.smallSprites = new Sprite[3000];

        new FriendList("vKey");

        ImageCache.fallbackImage = null;
    }

    public static void loadBigImages() {
        if (ImageCache.bigImages == null)
        {
            ImageCache.bigImages = new Image[] { MainCanvas.loadImage("/Big0.png"), MainCanvas.loadImage("/Big1.png"), MainCanvas.loadImage("/Big2.png"), MainCanvas.loadImage("/Big3.png"), MainCanvas.loadImage("/Big4.png") };
            createFallback();
            System.gc();
        }
    }

    private static void createFallback() {
        System.gc();
        // 1x1 half-transparent black placeholder
        ImageCache.fallbackImage = Image.createRGBImage(new int[] { 0x88000000 }, 1, 1, true);
    }

    public static void loadRects(final byte[] array) {
        try {
            DataInputStream dataInputStream;
            if (array == null) {
                dataInputStream = new DataInputStream(new ByteArrayInputStream(RecordStorage.loadRecord("dataImage")));
            } else {
                dataInputStream = new DataInputStream(new ByteArrayInputStream(array));
            }

            short short1;
            ImageCache.bigRects = new int[short1 = dataInputStream.readShort()][5];
            for (int i = 0; i < short1; ++i) {
                ImageCache.bigRects[i][0] = dataInputStream.readUnsignedByte();
                new StringBuffer("id hinh big= ").append(ImageCache.bigRects[i][0]).append(" sum= ").append(short1).toString();
                ImageCache.bigRects[i][1] = dataInputStream.readShort();
                ImageCache.bigRects[i][2] = dataInputStream.readShort();
                ImageCache.bigRects[i][3] = dataInputStream.readShort();
                ImageCache.bigRects[i][4] = dataInputStream.readShort();
                if (ImageCache.bigRects[i][1] >= 256 || ImageCache.bigRects[i][3] >= 256 || ImageCache.bigRects[i][2] >= 256 || ImageCache.bigRects[i][4] >= 256) {
                    ImageCache.bigRects[i] = null;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void loadSmall(final int n) {
        byte[] array;
        if (ScaledGraphics.scale == 1) {
            Image image;
            if ((image = MainCanvas.loadImageFromBase(new StringBuffer("/Small/Small").append(n).append(".png").toString())) != null) {
                ImageCache.smallSprites[n] = new Sprite(image, n);
                return;
            }
            ImageCache.smallSprites[n] = new Sprite(ImageCache.fallbackImage, n);
            PacketSender.getInstance().requestIcon(n);
            return;
        } else {
            Image image;
            if ((image = MainCanvas.loadImageFromBase(new StringBuffer("/Small/Small").append(n).append(".png").toString())) != null) {
                ImageCache.smallSprites[n] = new Sprite(image, n);
                return;
            }
            boolean b = false;
            if ((array = RecordStorage.loadRecord(new StringBuffer(String.valueOf(ScaledGraphics.scale)).append("Small").append(n).toString())) != null) {
                // Cached data whose length does not match the expected checksum is discarded
                if (ImageCache.checksums != null && array.length % 127 != ImageCache.checksums[n]) {
                    b = true;
                }
                if (!b) {
                    Image image2 = null;
                    try {
                        image2 = Image.createImage(array, 0, array.length);
                    } catch (IllegalArgumentException e) {
                    }
                    if (image2 != null) {
                        ImageCache.smallSprites[n] = new Sprite(image2, n);
                    } else {
                        b = true;
                    }
                }
            } else {
                b = true;
            }
            if (b) {
                ImageCache.smallSprites[n] = new Sprite(ImageCache.fallbackImage, n);
                PacketSender.getInstance().requestIcon(n);
            }
        }
    }

    public static void drawSprite(final ScaledGraphics scaledGraphics, final int n, final float f, final float f2, final int n2, final int n3, final boolean b) {
        if (ImageCache.bigImages == null) {
            Sprite sprite;
            if ((sprite = ImageCache.smallSprites[n]) == null) {
                loadSmall(n);
                return;
            }
            scaledGraphics.drawRegionF(sprite.image, 0, 0, ScaledGraphics.getScaledWidth(sprite.image), ScaledGraphics.getScaledHeight(sprite.image), n2, f, f2, n3);
            return;
        }
        if (ImageCache.bigRects != null) {
            if (n >= ImageCache.bigRects.length || ImageCache.bigRects[n] == null || ImageCache.bigRects[n][1] >= ScaledGraphics.getScaledWidth(ImageCache.bigImages[ImageCache.bigRects[n][0]]) || ImageCache.bigRects[n][3] >= ScaledGraphics.getScaledWidth(ImageCache.bigImages[ImageCache.bigRects[n][0]]) || ImageCache.bigRects[n][2] >= ScaledGraphics.getScaledHeight(ImageCache.bigImages[ImageCache.bigRects[n][0]]) || ImageCache.bigRects[n][4] >= ScaledGraphics.getScaledHeight(ImageCache.bigImages[ImageCache.bigRects[n][0]])) {
                Sprite sprite;
                if ((sprite = ImageCache.smallSprites[n]) == null) {
                    loadSmall(n);
                    return;
                }
                sprite.draw(scaledGraphics, n2, f, f2, n3, b);
                return;
            } else {
                if (ImageCache.bigImages[ImageCache.bigRects[n][0]] != null) {
                    scaledGraphics.drawRegionF(ImageCache.bigImages[ImageCache.bigRects[n][0]], ImageCache.bigRects[n][1], ImageCache.bigRects[n][2], ImageCache.bigRects[n][3], ImageCache.bigRects[n][4], n2, f, f2, n3);
                    return;
                }
            }
        } else if (MainCanvas.currentScreen != MainCanvas.gameConfig) {
            Sprite sprite;
            if ((sprite = ImageCache.smallSprites[n]) == null) {
                loadSmall(n);
                return;
            }
            sprite.draw(scaledGraphics, n2, f, f2, n3, b);
        }
    }

    public static void trimCache() {
        int n = 0;
        if (MainCanvas.frameCounter % 400 == 0) {
            for (int i = 0; i < ImageCache.smallSprites.length; ++i) {
                if (ImageCache.smallSprites[i] != null) {
                    ++n;
                    ImageCache.smallSprites[i].release();
                }
            }
        }
        if (n > 200 && Background.lowMemory) {
            ImageCache.smallSprites = new Sprite[3000];
        }
    }

}
