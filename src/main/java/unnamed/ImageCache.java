/*
 * Maps a numeric sprite id to something drawable, preferring a region of one of five large sheets
 * described by bigRects and falling back to per-id small sprites. A small sprite comes from a
 * bundled PNG first, then, at scales other than 1, from a cached record checked against checksums.
 * Failing both, a 1x1 placeholder is stored and the icon is requested from the server. The sheet
 * path needs both loadBigImages and loadRects to have run. drawSprite loads a missing small sprite
 * on demand and draws nothing for that id on that call, and trimCache periodically releases the
 * small sprites.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class ImageCache {
    /**
     * One row per sprite id: a sheet index, then four values used as the source region; a null row
     * means the id has no usable region.
     */
    public static int[][] bigRects;
    public static Image[] bigImages;
    /**
     * Indexed directly by sprite id, so ids must be below 3000; a non-null entry, even the
     * placeholder, stops drawSprite from loading that id again.
     */
    public static Sprite[] smallSprites;
    public static Image fallbackImage;
    /**
     * Per-id value compared with the cached record's length modulo 127; while null the check is
     * skipped.
     */
    public static byte[] checksums;

    static {
        ImageCache.smallSprites = new Sprite[3000];

        new FriendList("vKey");

        ImageCache.fallbackImage = null;
    }

    public static void loadBigImages() {
        // Runs only once: after the first call the sheets stay loaded, and the placeholder is
        // created together with them.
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

    /**
     * Reads regions from the given bytes, or from the dataImage record when data is null: a short
     * count, then for each entry an unsigned-byte sheet index and four shorts.
     */
    public static void loadRects(final byte[] data) {
        try {
            DataInputStream dataInputStream;
            if (data == null) {
                dataInputStream = new DataInputStream(new ByteArrayInputStream(RecordStorage.loadRecord("dataImage")));
            } else {
                dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
            }

            short count;
            // bigRects is replaced before any entry is read, so a read that fails midway leaves
            // the remaining rows as zero-filled arrays, and the exception is only printed.
            ImageCache.bigRects = new int[count = dataInputStream.readShort()][5];
            for (int i = 0; i < count; ++i) {
                ImageCache.bigRects[i][0] = dataInputStream.readUnsignedByte();
                ImageCache.bigRects[i][1] = dataInputStream.readShort();
                ImageCache.bigRects[i][2] = dataInputStream.readShort();
                ImageCache.bigRects[i][3] = dataInputStream.readShort();
                ImageCache.bigRects[i][4] = dataInputStream.readShort();
                // Any region value of 256 or more drops the row; for example x 40 and y 300 nulls
                // it, and that id then draws from its small sprite.
                if (ImageCache.bigRects[i][1] >= 256 || ImageCache.bigRects[i][3] >= 256 || ImageCache.bigRects[i][2] >= 256 || ImageCache.bigRects[i][4] >= 256) {
                    ImageCache.bigRects[i] = null;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void loadSmall(final int id) {
        byte[] data;
        // At scale 1 only the bundled PNG is tried; at other scales a record cache keyed by scale
        // is tried as well.
        if (ScaledGraphics.scale == 1) {
            Image image;
            if ((image = MainCanvas.loadImageFromBase(new StringBuffer("/Small/Small").append(id).append(".png").toString())) != null) {
                ImageCache.smallSprites[id] = new Sprite(image, id);
                return;
            }
            // The placeholder is stored before the icon request so the slot is non-null and later
            // draws do not request the same icon again.
            ImageCache.smallSprites[id] = new Sprite(ImageCache.fallbackImage, id);
            PacketSender.getInstance().requestIcon(id);
            return;
        } else {
            Image image;
            if ((image = MainCanvas.loadImageFromBase(new StringBuffer("/Small/Small").append(id).append(".png").toString())) != null) {
                ImageCache.smallSprites[id] = new Sprite(image, id);
                return;
            }
            boolean invalid = false;
            // The record name joins the scale, "Small" and the id: scale 2 with id 15 reads
            // "2Small15".
            if ((data = RecordStorage.loadRecord(new StringBuffer(String.valueOf(ScaledGraphics.scale)).append("Small").append(id).toString())) != null) {
                // Cached data whose length does not match the expected checksum is discarded
                if (ImageCache.checksums != null && data.length % 127 != ImageCache.checksums[id]) {
                    invalid = true;
                }
                if (!invalid) {
                    Image cached = null;
                    // Bytes that are not a decodable image throw IllegalArgumentException, which
                    // leaves cached null and marks the data invalid.
                    try {
                        cached = Image.createImage(data, 0, data.length);
                    } catch (IllegalArgumentException e) {
                    }
                    if (cached != null) {
                        ImageCache.smallSprites[id] = new Sprite(cached, id);
                    } else {
                        invalid = true;
                    }
                }
            } else {
                invalid = true;
            }
            if (invalid) {
                ImageCache.smallSprites[id] = new Sprite(ImageCache.fallbackImage, id);
                PacketSender.getInstance().requestIcon(id);
            }
        }
    }

    public static void drawSprite(final ScaledGraphics scaledGraphics, final int id, final float x, final float y, final int transform, final int anchor, final boolean b) {
        // Without sheets, every id draws the full scaled image of its small sprite.
        if (ImageCache.bigImages == null) {
            Sprite sprite;
            if ((sprite = ImageCache.smallSprites[id]) == null) {
                loadSmall(id);
                return;
            }
            scaledGraphics.drawRegionF(sprite.image, 0, 0, ScaledGraphics.getScaledWidth(sprite.image), ScaledGraphics.getScaledHeight(sprite.image), transform, x, y, anchor);
            return;
        }
        if (ImageCache.bigRects != null) {
            // The sheet is skipped for ids beyond the table, for null rows, and for regions whose
            // entries 1 or 3 reach the sheet's scaled width or whose entries 2 or 4 reach its
            // scaled height.
            if (id >= ImageCache.bigRects.length || ImageCache.bigRects[id] == null || ImageCache.bigRects[id][1] >= ScaledGraphics.getScaledWidth(ImageCache.bigImages[ImageCache.bigRects[id][0]]) || ImageCache.bigRects[id][3] >= ScaledGraphics.getScaledWidth(ImageCache.bigImages[ImageCache.bigRects[id][0]]) || ImageCache.bigRects[id][2] >= ScaledGraphics.getScaledHeight(ImageCache.bigImages[ImageCache.bigRects[id][0]]) || ImageCache.bigRects[id][4] >= ScaledGraphics.getScaledHeight(ImageCache.bigImages[ImageCache.bigRects[id][0]])) {
                Sprite sprite;
                if ((sprite = ImageCache.smallSprites[id]) == null) {
                    loadSmall(id);
                    return;
                }
                sprite.draw(scaledGraphics, transform, x, y, anchor, b);
                return;
            } else {
                // If the chosen sheet image is null, nothing is drawn for the id.
                if (ImageCache.bigImages[ImageCache.bigRects[id][0]] != null) {
                    scaledGraphics.drawRegionF(ImageCache.bigImages[ImageCache.bigRects[id][0]], ImageCache.bigRects[id][1], ImageCache.bigRects[id][2], ImageCache.bigRects[id][3], ImageCache.bigRects[id][4], transform, x, y, anchor);
                    return;
                }
            }
        } else if (MainCanvas.currentScreen != MainCanvas.gameConfig) {
            Sprite sprite;
            if ((sprite = ImageCache.smallSprites[id]) == null) {
                loadSmall(id);
                return;
            }
            sprite.draw(scaledGraphics, transform, x, y, anchor, b);
        }
    }

    public static void trimCache() {
        int cached = 0;
        // Only every 400th frame releases and counts the sprites; on other frames the count stays
        // 0, so nothing is replaced.
        if (MainCanvas.frameCounter % 400 == 0) {
            for (int i = 0; i < ImageCache.smallSprites.length; ++i) {
                if (ImageCache.smallSprites[i] != null) {
                    ++cached;
                    ImageCache.smallSprites[i].release();
                }
            }
        }
        // More than 200 live sprites under low memory swaps in a fresh 3000-slot array, so each id
        // reloads on its next draw.
        if (cached > 200 && Background.lowMemory) {
            ImageCache.smallSprites = new Sprite[3000];
        }
    }

}
