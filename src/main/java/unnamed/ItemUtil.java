package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * One bullet in flight. The server sends every point of its path (message 22); the bullet moves
 * one point a frame and explodes where the path ends: the map digs the hole there and the players
 * inside it react, while their HP comes from message 51.
 */
public final class ItemUtil {
   // Frames a shot may keep the sync (message 23) waiting before the busy players are released.
   public static int idleTimeout = 200;
   // Bullet images by gun id, taken from the guns received with message -40.
   private static Hashtable cache = new Hashtable();
   public int x;
   public int y;
   public boolean done;
   public byte type;
   private short[] pathX;
   private short[] pathY;
   private short[] hitX;
   private short[] hitY;
   private int index;
   private int hitIndex;
   private int frame;
   private byte crit;
   private byte quake;

   public ItemUtil(byte type, short[] pathX, short[] pathY, short[] hitX, short[] hitY, byte crit, byte quake) {
      this.type = type;
      this.pathX = pathX;
      this.pathY = pathY;
      this.hitX = hitX;
      this.hitY = hitY;
      this.crit = crit;
      this.quake = quake;
      // A null or empty path marks the bullet done, and ItemPanel drops it. pathY must be at least
      // as long as pathX.
      if (pathX == null || pathX.length == 0) {
         this.done = true;
      } else {
         this.x = pathX[0];
         this.y = pathY[0];
      }
   }

   /**
    * Guns whose shot carries a second charge (the force byte of message 22 and the second power
    * bar).
    */
   public static boolean needsForce(byte bullet) {
      return bullet == 14 || bullet == 40;
   }

   public static void clearCache() {
      cache.clear();
   }

   /**
    * Walks the segment one pixel at a time and returns the first solid point as {x, y}, or null
    * when the whole segment is free.
    */
   public static int[] findLanding(int x0, int y0, int x1, int y1) {
      int dx = x1 - x0;
      int dy = y1 - y0;
      int steps = Math.max(Math.abs(dx), Math.abs(dy));
      for (int i = 0; i <= steps; ++i) {
         // Integer division. For (0,0) to (10,4): steps is 10, and i 5 gives (5,2). With steps 0
         // only the start point is checked.
         int px = steps == 0 ? x0 : x0 + dx * i / steps;
         int py = steps == 0 ? y0 : y0 + dy * i / steps;
         if (GameConfig.map.collidesWithLand(px, py)) {
            return new int[]{px, py};
         }
      }

      return null;
   }

   public final void update() {
      if (this.done) {
         return;
      }

      // One path point per update, so a path of n points lasts n frames.
      this.x = this.pathX[this.index];
      this.y = this.pathY[this.index];
      // Gun 48 passes through its targets: each hit point explodes as the bullet reaches it.
      if (this.hitX != null && this.hitIndex < this.hitX.length && Math.abs(this.hitX[this.hitIndex] - this.x) + Math.abs(this.hitY[this.hitIndex] - this.y) < 16) {
         this.explode(this.hitX[this.hitIndex], this.hitY[this.hitIndex]);
         ++this.hitIndex;
      }

      // Smoke on every other frame.
      if (this.frame % 2 == 0) {
         GameConfig.particles.addParticle(this.x, this.y, (byte)7);
      }

      ++this.frame;
      if (++this.index >= this.pathX.length) {
         // At the end of the path, hits not yet reached explode in order, and then the end point
         // explodes.
         while (this.hitX != null && this.hitIndex < this.hitX.length) {
            this.explode(this.hitX[this.hitIndex], this.hitY[this.hitIndex]);
            ++this.hitIndex;
         }

         this.explode(this.x, this.y);
         this.done = true;
      }
   }

   /**
    * Digs the hole and shows the blast. A path that leaves the map ends without one.
    */
   private void explode(int ex, int ey) {
      // Skips x outside 0 to mapWidth or y below the map bottom. A negative y still explodes.
      if (ex < 0 || ex > MapManager.mapWidth || ey > MapManager.mapHeight) {
         return;
      }

      GameConfig.map.explodeAt(ex, ey, this.type);
      MapManager.updateLands();
      // Effect 13 for holes at least 50 wide, otherwise 0.
      new Effect(ex, ey, (byte)(Hole.holeWidthOf(this.type) >= 50 ? 13 : 0));

      for (int i = 0; i < 6; ++i) {
         // Six particles with x speed -30 to 30 and y speed -60 to -20.
         GameConfig.particles.addParticleAt(ex, ey, MathUtils.randomRange(-30, 30), MathUtils.randomRange(-60, -20), 20);
      }

      if (this.crit > 0) {
         GameConfig.sparkEffect = true;
         GameConfig.sparkX = ex;
         GameConfig.sparkY = ey;
      }

      if (this.quake > 0) {
         Status.effectMode = 1;
         GameConfig.dustEffect = true;
         GameConfig.dustX = ex;
         GameConfig.dustY = ey;
      }
   }

   public final void draw(ScaledGraphics g) {
      if (this.done) {
         return;
      }

      // A gun that is not found is not cached, so it is looked up again on every draw.
      Integer key = new Integer(this.type);
      Gun gun = (Gun)cache.get(key);
      if (gun == null && (gun = Gun.findGun(this.type)) != null) {
         cache.put(key, gun);
      }

      if (gun != null && gun.icon != null) {
         Image icon = gun.icon;
         if (gun.type == 1) {
            // A dual image holds two frames one above the other; they alternate every 2 frames.
            int h = ScaledGraphics.getScaledHeight(icon) / 2;
            g.drawRegion(icon, 0, this.frame / 2 % 2 * h, ScaledGraphics.getScaledWidth(icon), h, 0, this.x, this.y, 3);
         } else {
            g.drawImage(icon, this.x, this.y, 3);
         }
      } else {
         // 0x303030: a dark grey 6-pixel dot when the gun or its icon is missing.
         g.setColor(3158064);
         g.fillArc(this.x - 3, this.y - 3, 6, 6, 0, 360);
      }
   }
}
