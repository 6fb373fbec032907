/*
 * Stand-in for the game's server (not the real one): a battle's own copy of the map's terrain,
 * built from the same land pixels it sends the client (solid where the alpha byte is set, as
 * MapManager.collidesWithLand tests), dug with the client's hole masks, and the bullet's flight.
 */
package server;

final class Terrain {
    /** Flight: speed per power step (power runs 0..30), gravity and wind per tick. */
    static final double SPEED = 0.8, GRAVITY = 0.6, WIND = 0.01;
    /** An actor's box around its feet (x, y). */
    static final int HALF_W = 10, HEIGHT = 26;

    final Data.MapDef map;
    final int w, h;
    private final boolean[] solid;

    Terrain(Data.MapDef map) {
        this.map = map;
        w = map.w;
        h = map.h;
        solid = new boolean[w * h];
        for (int i = 0; i < map.lands.length; i++) {
            Data.Land land = Data.LANDS.get(map.lands[i][0]);
            int lx = map.lands[i][1], ly = map.lands[i][2];
            for (int y = 0; y < land.h; y++) {
                for (int x = 0; x < land.w; x++) {
                    if ((land.argb[y * land.w + x] >> 24) != 0 && lx + x >= 0 && lx + x < w && ly + y >= 0 && ly + y < h) {
                        solid[(ly + y) * w + lx + x] = true;
                    }
                }
            }
        }
    }

    boolean solid(int x, int y) {
        return x >= 0 && x < w && y >= 0 && y < h && solid[y * w + x];
    }

    /** Clears the red pixels of the bullet's mask centred on (cx, cy), as Hole.dig does. */
    void dig(int cx, int cy, int bullet) {
        int t = Data.holeType(bullet), mw = Data.HOLE_W[t], mh = Data.HOLE_H[t];
        int left = cx - mw / 2, top = cy - mh / 2;
        for (int y = 0; y < mh; y++) {
            for (int x = 0; x < mw; x++) {
                if (Data.HOLE[t][y * mw + x] == 0xFFFF0000 && solid(left + x, top + y)) {
                    solid[(top + y) * w + left + x] = false;
                }
            }
        }
    }

    /** The highest solid row at x, or -1. */
    int surface(int x) {
        for (int y = 0; y < h; y++) {
            if (solid(x, y)) {
                return y;
            }
        }
        return -1;
    }

    /** Where an actor standing at (x, y) comes to rest; h or more means it fell off the map. */
    int fall(int x, int y) {
        while (y < h && !solid(x, y) && !solid(x, y + 1)) {
            y++;
        }
        return y;
    }

    static boolean inBox(int px, int py, int ax, int ay) {
        return px >= ax - HALF_W && px <= ax + HALF_W && py >= ay - HEIGHT && py <= ay;
    }

    /** One bullet's flight: the points of every tick and where it stopped. */
    static final class Shot {
        short[] xs = new short[64], ys = new short[64];
        int n;
        int endX, endY;
        /** Index in the actor arrays of the actor it struck, or -1. */
        int hit = -1;

        void add(int x, int y) {
            if (n == xs.length) {
                xs = java.util.Arrays.copyOf(xs, n * 2);
                ys = java.util.Arrays.copyOf(ys, n * 2);
            }
            xs[n] = (short) x;
            ys[n] = (short) y;
            n++;
        }
    }

    /**
     * Steps the bullet from (x0, y0) at angle degrees (0 right, 90 up) and power 0..30 under
     * gravity and wind, one pixel at a time, until the first solid pixel, an actor's box or the
     * map's edge. Actors are given as feet positions; alive[i] false skips one.
     */
    Shot shoot(int x0, int y0, int angle, int power, int windX, int windY,
               int[] ax, int[] ay, boolean[] alive, int shooter) {
        Shot s = new Shot();
        double rad = Math.toRadians(angle);
        double vx = Math.cos(rad) * power * SPEED, vy = -Math.sin(rad) * power * SPEED;
        double x = x0, y = y0;
        boolean clear = shooter < 0 || !inBox(x0, y0, ax[shooter], ay[shooter]);
        s.add(x0, y0);
        for (int tick = 0; tick < 600; tick++) {
            vx += windX * WIND;
            vy += GRAVITY + windY * WIND;
            int steps = (int) Math.ceil(Math.max(Math.abs(vx), Math.abs(vy)));
            if (steps < 1) {
                steps = 1;
            }
            for (int k = 1; k <= steps; k++) {
                int px = (int) Math.round(x + vx * k / steps), py = (int) Math.round(y + vy * k / steps);
                if (px < 0 || px >= w || py >= h || py < -3000) {
                    return end(s, Math.max(0, Math.min(w - 1, px)), Math.min(h - 1, py));
                }
                if (solid(px, py)) {
                    return end(s, px, py);
                }
                for (int a = 0; a < ax.length; a++) {
                    if (alive[a] && inBox(px, py, ax[a], ay[a])) {
                        if (a == shooter && !clear) {
                            continue;
                        }
                        s.hit = a;
                        return end(s, px, py);
                    }
                }
                if (!clear && !inBox(px, py, ax[shooter], ay[shooter])) {
                    clear = true;
                }
            }
            x += vx;
            y += vy;
            s.add((int) Math.round(x), (int) Math.round(y));
        }
        return end(s, (int) x, (int) y);
    }

    private static Shot end(Shot s, int x, int y) {
        s.add(x, y);
        s.endX = x;
        s.endY = y;
        return s;
    }
}
