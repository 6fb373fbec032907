package unnamed;

/**
 * A small moving dot. ParticleSystem keeps plain records (snow, leaves) made with (x, y) and moves
 * them itself; ParticleManager's smoke puffs and rock debris move, draw and remove themselves.
 * Positions are in tenths of a pixel.
 */
public final class Particle {
   // Rock debris images tinted with the colour of the lands the last explosion hit (AnimatedImage).
   public static FriendList rockEffects = new FriendList("rockEff");
   public static FriendList rockEffects2 = new FriendList("rockEff2");
   public int x;
   public int y;
   public int variant;
   public int frameCount;
   public int velocity;
   public int frame;
   private int speedX;
   private int speedY;
   private int type;

   public Particle(int x, int y) {
      this.x = x;
      this.y = y;
   }

   /**
    * A puff at a point: type 7 is the grey smoke a bullet leaves behind, the other types are light
    * dust that drifts up.
    */
   public Particle(float x, float y, byte type) {
      // Pixel position kept in tenths, for example 12.34 becomes 123.
      this.x = (int)(x * 10.0F);
      this.y = (int)(y * 10.0F);
      this.type = type;
      this.speedX = MathUtils.randomRange(-3, 3);
      // Type 7 smoke rises 0.2 pixels a frame for 12 frames; dust rises 0.6 pixels a frame for 8
      // frames.
      this.speedY = type == 7 ? -2 : -6;
      this.frameCount = type == 7 ? 12 : 8;
   }

   /**
    * Debris thrown from (x, y) with a speed in tenths of a pixel per frame; it falls back under
    * gravity and is gone after the given number of frames.
    */
   public Particle(int x, int y, int speedX, int speedY, int frames) {
      // Debris takes whole pixels and scales them to tenths; the speeds are already in tenths.
      this.x = x * 10;
      this.y = y * 10;
      this.speedX = speedX;
      this.speedY = speedY;
      this.frameCount = frames;
      // Type -1 marks debris, which update and draw treat apart from the puffs.
      this.type = -1;
      // variant 0 draws from rockEffects, any other value from rockEffects2.
      this.variant = MathUtils.randomBelow(2);
   }

   public static boolean hasRockEffect(int id) {
      return findRock(rockEffects, id);
   }

   public static boolean hasRockEffect2(int id) {
      return findRock(rockEffects2, id);
   }

   private static boolean findRock(FriendList list, int id) {
      for (int i = 0; i < list.size(); ++i) {
         if (((AnimatedImage)list.elementAt(i)).id == id) {
            return true;
         }
      }

      return false;
   }

   public final void update() {
      this.x += this.speedX;
      this.y += this.speedY;
      if (this.type == -1) {
         // Only debris has gravity: 0.4 pixels a frame is added to its falling speed each frame.
         this.speedY += 4;
      }

      if (++this.frame >= this.frameCount) {
         // The particle removes itself after frameCount updates; the caller needs no lifetime
         // check.
         GameConfig.particles.removeParticle(this);
      }
   }

   public final void draw(ScaledGraphics g) {
      int px = this.x / 10;
      int py = this.y / 10;
      if (this.type == -1) {
         FriendList rocks = this.variant == 0 ? rockEffects : rockEffects2;
         FrameSprite sprite = rocks.size() > 0 ? ((AnimatedImage)rocks.elementAt(0)).sprite : null;
         if (sprite != null && sprite.frameCount > 0) {
            // The animation loops over the sprite's frames for as long as the particle lives.
            sprite.drawFrame(this.frame % sprite.frameCount, px, py, 0, 3, g, false);
         } else {
            // With no tinted rock image loaded, a 3x3 square is drawn centred on the point.
            g.setColor(7029286);
            g.fillRect(px - 1, py - 1, 3, 3);
         }

         return;
      }

      // Smoke grows as it fades out.
      int r = 2 + this.frame / 3;
      g.setColor(this.type == 7 ? 10066329 : 14540253);
      g.fillArc(px - r, py - r, 2 * r, 2 * r, 0, 360);
   }
}
