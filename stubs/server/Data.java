/*
 * Stand-in for the game's server (not the real one): the data it sends. Tables in the formats the
 * client reads them (MapManager.loadMapFiles, ImageCache.loadRects, MainCanvas.loadParts /
 * loadLevelTable, GameHandler.loadItems), and placeholder PNGs drawn here in plain shapes: land
 * images (opaque where the ground is solid), small sprites, bullets, effects, and the hole masks.
 */
package server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;

final class Data {
    static final int VERSION = 2;

    // ---- items ----------------------------------------------------------------------------

    /** Template types as the client's panels use them: 0-6 worn slots, 10 potion, 11 gift, 12 gem. */
    static final int POTION = 10, GIFT = 11, GEM = 12;
    static final String[] OPTION_LABELS = {"Tấn công +#", "Phòng thủ +#", "Máu +#", "May mắn +#",
            "Đồng đội +#", "Sức mạnh +#", "Thể lực +#", "Nhanh nhẹn +#", "Hồi máu +#", "Xuyên giáp +#",
            "Chí mạng +#", "Kháng +#", "Kinh nghiệm +#%", "Xu +#%", "Độ bền #", "Vị trí #", "Ô ngọc #",
            "Hạn dùng # ngày", "Cấp ngọc #", "Giá #"};
    private static final String[] KIND_NAMES = {"Mũ tóc", "Quần", "Áo", "Găng", "Giày", "Súng", "Nhẫn"};
    /** Part ids the character creation screen offers (ClothingMenu.options), by worn slot. */
    private static final int[][] LOOK_PARTS = {{0, 6, 11, 16, 21, 59}, {1, 7, 13, 18, 23}, {2, 8, 12, 17, 22},
            {4, 10, 15, 20, 25}, {3, 9, 14, 19, 24}, {27, 54, 57}};
    static final int LOOKS = 60, RING = 60, POTION_SMALL = 61, POTION_BIG = 62, POTION_POWER = 63, GIFT_BOX = 64,
            GEM_FIRST = 65, GEM_LAST = 68, TEMPLATES = 69;
    static final int[] type = new int[TEMPLATES];
    static final String[] name = new String[TEMPLATES];
    static final int[] level = new int[TEMPLATES];
    static final int[] priceMoney = new int[TEMPLATES];
    static final int[] priceGold = new int[TEMPLATES];
    /** What a potion heals, what a gift gives. */
    static final int[] value = new int[TEMPLATES];

    static {
        for (int p = 0; p < LOOKS; p++) {
            int kind = p % 6, lvl = 1 + p / 20;
            for (int k = 0; k < LOOK_PARTS.length; k++) {
                for (int j = 0; j < LOOK_PARTS[k].length; j++) {
                    if (LOOK_PARTS[k][j] == p) {
                        // a new character may wear it, so it may wear it again after taking it off
                        kind = k;
                        lvl = 1;
                    }
                }
            }
            item(p, kind, KIND_NAMES[kind] + " " + (p + 1), lvl, 300 + 50 * (p % 5), 3 + p % 3, 0);
        }
        item(RING, 6, "Nhẫn may mắn", 2, 800, 8, 0);
        // goods that stack have one price, so the shop sells them by quantity: potions and gifts
        // for xu, gems for lượng
        item(POTION_SMALL, POTION, "Bình máu nhỏ", 1, 100, 0, 300);
        item(POTION_BIG, POTION, "Bình máu lớn", 3, 200, 0, 600);
        item(POTION_POWER, POTION, "Thuốc hồi sức", 1, 80, 0, 150);
        item(GIFT_BOX, GIFT, "Hộp quà", 1, 500, 0, 500);
        for (int g = GEM_FIRST; g <= GEM_LAST; g++) {
            item(g, GEM, "Ngọc đỏ cấp " + (g - GEM_FIRST + 1), 1, 0, 10 * (g - GEM_FIRST + 1), 0);
        }
    }

    private static void item(int id, int t, String n, int lvl, int money, int gold, int v) {
        type[id] = t;
        name[id] = n;
        level[id] = lvl;
        priceMoney[id] = money;
        priceGold[id] = gold;
        value[id] = v;
    }

    /** Gems do not stack: the client's combine (-66) names each gem by its template, one a slot. */
    static boolean stacks(int tid) {
        return type[tid] == POTION || type[tid] == GIFT;
    }

    /** The options a new item of this template carries: (option type, value) pairs. */
    static int[][] newOptions(int tid) {
        switch (type[tid]) {
            case 5: return new int[][] {{0, 5 + tid % 5}, {16, 0}};
            case 6: return new int[][] {{3, 2}, {16, 0}};
            case POTION: return new int[][] {{8, value[tid]}};
            case GIFT: return new int[0][];
            case GEM: return new int[][] {{0, 2 * (tid - GEM_FIRST + 1)}, {18, tid - GEM_FIRST + 1}};
            default: return new int[][] {{1, 2 + tid % 4}, {2, 20 + 10 * (tid % 3)}, {16, 0}};
        }
    }

    /** -32 body: item version, option labels, templates (GameHandler.loadItems). */
    static byte[] itemTable() {
        Msg m = new Msg(-32).b(VERSION).b(OPTION_LABELS.length);
        for (int i = 0; i < OPTION_LABELS.length; i++) {
            m.u(OPTION_LABELS[i]).b(0);
        }
        m.s(TEMPLATES);
        for (int id = 0; id < TEMPLATES; id++) {
            String desc = type[id] == POTION ? "Hồi " + value[id] + " máu trong trận"
                    : type[id] == GIFT ? "Mở ra được " + value[id] + " xu" : "Vật phẩm cửa hàng";
            m.b(type[id]).b(0).u(name[id]).u(desc).b(level[id]).b(0).s(icon(id)).s(id < LOOKS ? id : -1);
        }
        return m.body();
    }

    static int icon(int tid) {
        return 200 + tid;
    }

    // ---- parts and levels -------------------------------------------------------------------

    static final int PARTS = 64;

    /** Parts table: every entry of type 1 (ten slots), each slot one sprite drawn here. */
    static byte[] partTable() {
        Msg m = new Msg(0).s(PARTS);
        for (int p = 0; p < PARTS; p++) {
            m.b(1);
            for (int slot = 0; slot < 10; slot++) {
                m.s(1000 + p).b(0).b(0);
            }
        }
        return m.body();
    }

    static final int[] LEVEL_EXP = new int[30];

    static {
        for (int i = 0; i < LEVEL_EXP.length; i++) {
            LEVEL_EXP[i] = 50 * i * (i + 1);
        }
    }

    static byte[] levelTable() {
        Msg m = new Msg(0).b(LEVEL_EXP.length);
        for (int i = 0; i < LEVEL_EXP.length; i++) {
            m.u("Cấp " + (i + 1)).i(LEVEL_EXP[i]).s(1500 + i);
        }
        return m.body();
    }

    static int levelOf(int exp) {
        int lvl = 1;
        while (lvl < LEVEL_EXP.length && exp >= LEVEL_EXP[lvl]) {
            lvl++;
        }
        return lvl;
    }

    /** -31 body: data version, image rects (none: the client falls back to small sprites), parts, levels. */
    static byte[] dataTables() {
        return new Msg(-31).b(VERSION).arr(new Msg(0).s(0).body()).arr(partTable()).arr(levelTable()).body();
    }

    // ---- maps and lands ------------------------------------------------------------------------

    static final class Land {
        final int id, w, h;
        final int[] argb;
        private byte[] png;

        Land(int id, int w, int h, boolean island, int color, int seed) {
            this.id = id;
            this.w = w;
            this.h = h;
            argb = new int[w * h];
            for (int x = 0; x < w; x++) {
                double u = 2.0 * x / (w - 1) - 1;
                int top, bottom;
                if (island) {
                    top = (int) (h * 0.2 + 3 * Math.sin(x / 9.0 + seed));
                    bottom = (int) (h * 0.45 + h * 0.5 * Math.sqrt(Math.max(0, 1 - u * u)));
                } else {
                    top = (int) (h * 0.35 + h * 0.18 * Math.sin(x * 2 * Math.PI / (w * 0.9) + seed)
                            + h * 0.06 * Math.sin(x / 23.0 + seed * 2));
                    bottom = h;
                }
                top = Math.max(2, Math.min(h - 12, top));
                for (int y = top; y < bottom && y < h; y++) {
                    argb[y * w + x] = y - top < 5 ? 0xFF3C8C28 : (y / 8 + x / 8) % 7 == 0 ? darker(color) : color;
                }
            }
        }

        synchronized byte[] png() {
            if (png == null) {
                png = Data.png(argb, w, h);
            }
            return png;
        }
    }

    static final class MapDef {
        final int id, w, h, bg;
        final String name;
        final int[][] lands; // land id, x, y

        MapDef(int id, String name, int w, int h, int bg, int[][] lands) {
            this.id = id;
            this.name = name;
            this.w = w;
            this.h = h;
            this.bg = bg;
            this.lands = lands;
        }
    }

    static final Map<Integer, Land> LANDS = new HashMap<Integer, Land>();
    static final MapDef[] MAPS = {
        new MapDef(0, "Đồi cỏ", 800, 480, 0, new int[][] {{1, 0, 300}, {2, 400, 290}, {3, 320, 160}}),
        new MapDef(1, "Sa mạc", 900, 480, 2, new int[][] {{4, 0, 280}, {5, 450, 300}}),
        new MapDef(2, "Băng giá", 960, 500, 7, new int[][] {{6, 0, 320}, {7, 330, 340}, {8, 640, 310}, {9, 380, 170}}),
        new MapDef(3, "Núi đá", 840, 500, 1, new int[][] {{10, 0, 300}, {11, 420, 310}, {12, 250, 180}}),
    };

    static {
        land(1, 420, 180, false, 0xFF8B5A2B);
        land(2, 400, 190, false, 0xFF8B5A2B);
        land(3, 160, 50, true, 0xFF7A6A50);
        land(4, 460, 200, false, 0xFFD2B04C);
        land(5, 450, 180, false, 0xFFC9A040);
        land(6, 340, 180, false, 0xFF9FC9E0);
        land(7, 320, 160, false, 0xFF8FB9D8);
        land(8, 320, 190, false, 0xFF9FC9E0);
        land(9, 200, 56, true, 0xFFB0D8F0);
        land(10, 430, 200, false, 0xFF707070);
        land(11, 420, 190, false, 0xFF7A7A7A);
        land(12, 340, 60, true, 0xFF606060);
    }

    private static void land(int id, int w, int h, boolean island, int color) {
        LANDS.put(id, new Land(id, w, h, island, color, id));
    }

    static MapDef map(int id) {
        for (int i = 0; i < MAPS.length; i++) {
            if (MAPS[i].id == id) {
                return MAPS[i];
            }
        }
        return null;
    }

    /** -38 body: map version, then the map table (MapManager.loadMapFiles). */
    static byte[] mapTable() {
        Msg t = new Msg(0).b(MAPS.length);
        for (int i = 0; i < MAPS.length; i++) {
            MapDef d = MAPS[i];
            Msg data = new Msg(0).s(d.w).s(d.h).b(d.lands.length);
            for (int j = 0; j < d.lands.length; j++) {
                data.b(d.lands[j][0]).s(d.lands[j][1]).s(d.lands[j][2]);
            }
            byte[] bytes = data.body();
            t.b(d.id).s(bytes.length).raw(bytes).u(d.name).s(0).b(d.bg);
        }
        return new Msg(-38).b(VERSION).arr(t.body()).body();
    }

    // ---- images ----------------------------------------------------------------------------------

    private static int darker(int c) {
        return 0xFF000000 | ((c >> 16 & 0xFF) * 3 / 4) << 16 | ((c >> 8 & 0xFF) * 3 / 4) << 8 | (c & 0xFF) * 3 / 4;
    }

    static byte[] png(int[] argb, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        img.setRGB(0, 0, w, h, argb, 0, w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return out.toByteArray();
    }

    /** A filled disc or box with a darker rim, its colour taken from the id. */
    static byte[] shape(int id, int w, int h, boolean disc) {
        int c = java.awt.Color.HSBtoRGB((id * 37 % 360) / 360f, 0.6f, 0.9f) | 0xFF000000;
        int[] argb = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double dx = (x + 0.5) / w * 2 - 1, dy = (y + 0.5) / h * 2 - 1;
                double r = disc ? Math.sqrt(dx * dx + dy * dy) : Math.max(Math.abs(dx), Math.abs(dy));
                argb[y * w + x] = r > 1 ? 0 : r > 0.75 ? darker(c) : c;
            }
        }
        return png(argb, w, h);
    }

    private static final Map<Integer, byte[]> SPRITES = new HashMap<Integer, byte[]>();

    /** Small sprite n (-41): part sprites 1000+ as heads (discs) or boxes, the rest 16x16 icons. */
    static synchronized byte[] sprite(int n) {
        byte[] b = SPRITES.get(n);
        if (b == null) {
            boolean head = n >= 1000 && n < 1000 + PARTS && type[Math.min(n - 1000, LOOKS - 1)] == 0;
            b = shape(n, 16, 16, head || n >= 1500);
            SPRITES.put(n, b);
        }
        return b;
    }

    // ---- hole masks (the same files and shapes as the client's Hole) ---------------------------

    private static final String[] HOLE_FILES = {"h32x26", "smallhole", "smallhole", "h36x30", "rocket",
            "rangehole", "hrangcua", "hgrenade", "h14x12", "h55x50"};
    /** Sizes used when the mask file is not on the class path (the named ones from their names). */
    private static final int[][] HOLE_SIZES = {{32, 26}, {20, 16}, {20, 16}, {36, 30}, {40, 34}, {48, 40},
            {44, 36}, {28, 24}, {14, 12}, {55, 50}};
    static final int[][] HOLE = new int[10][];
    static final int[] HOLE_W = new int[10], HOLE_H = new int[10];

    static {
        for (int i = 0; i < 10; i++) {
            BufferedImage img = null;
            InputStream in = Data.class.getResourceAsStream("/hole/" + HOLE_FILES[i] + ".png");
            if (in != null) {
                try {
                    img = ImageIO.read(in);
                    in.close();
                } catch (IOException e) {
                    img = null;
                }
            }
            if (img != null) {
                HOLE_W[i] = img.getWidth();
                HOLE_H[i] = img.getHeight();
                HOLE[i] = img.getRGB(0, 0, HOLE_W[i], HOLE_H[i], null, 0, HOLE_W[i]);
            } else {
                int w = HOLE_W[i] = HOLE_SIZES[i][0], h = HOLE_H[i] = HOLE_SIZES[i][1];
                HOLE[i] = new int[w * h];
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        double dx = (x + 0.5) / w * 2 - 1, dy = (y + 0.5) / h * 2 - 1, r = Math.sqrt(dx * dx + dy * dy);
                        HOLE[i][y * w + x] = r > 1 ? 0 : r > 0.85 ? 0xFF000000 : 0xFFFF0000;
                    }
                }
            }
        }
    }

    /** The client's Hole.holeTypeOf: which mask a bullet type digs. */
    static int holeType(int bullet) {
        switch (bullet) {
            case 0: case 24: case 32: case 48: case 52: return 3;
            case 1: case 27: return 1;
            case 3: return 9;
            case 6: case 12: return 6;
            case 7: case 15: case 22: case 31: case 37: case 42: case 43: case 45: case 57: return 7;
            case 9: return 5;
            case 10: return 4;
            case 11: case 17: case 18: case 19: case 21: case 44: case 58: return 2;
            case 25: case 47: return 8;
            default: return 0;
        }
    }

    private Data() {
    }
}
