/*
 * Drifting screen particles of two kinds: kind 1 uses frames of cobayImage, and kind 3 falls drawn
 * with snowSprite. Kinds 0 and 2 still create particles, but these are neither moved nor drawn.
 * Particle positions are world coordinates in tenths of a pixel, so draw and update divide by 10
 * and subtract Status.x/Status.y to reach the screen. update moves the particles with the
 * GameConfig wind and resets those that leave the view; both update and draw loop over count
 * elements, so count has to match the vector.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ParticleSystem extends EffectSet {

   public Vector particles;
   private byte kind = 0;
   private int count = 0;
   private boolean recycle;
   /**
    * Shared sprites, created the first time a system of their kind is built.
    */
   private static FrameSprite snowSprite;
   private static Image snowImage = MainCanvas.loadImageFromBase("/tuyet.png");
   private static Image cobayImage = MainCanvas.loadImageFromBase("/cobay.png");
   private static FrameSprite cobaySprite;

   /**
    * Kind 1 always makes 10 particles, and update and draw use that count.
    */
   public ParticleSystem(byte kind, boolean flag, int count) {
      this.particles = new Vector();
      this.kind = kind;
      this.count = count;
      switch(kind) {
      case 1:
         this.count = count = 10;
         if(cobaySprite == null) {
            cobaySprite = new FrameSprite(cobayImage, 16, 10);
         }
         break;
      case 2:
      default:
         break;
      case 3:
         if(snowSprite == null) {
            snowSprite = new FrameSprite(snowImage, 5, 5);
         }
      }

      // The start x spreads over the screen plus 20 pixels on each side in steps of 5, and the
      // start y over the screen height, both times 10; e.g. Status.x 300 with a random pick of 0
      // gives x 2800.
      for(int i = 0; i < count; ++i) {
         Particle particle;
         (particle = new Particle((Status.x - 20 + MathUtils.randomBelow((MainCanvas.screenWidth + 40) / 5) * 5) * 10, (Status.y - 20 + MathUtils.randomBelow(MainCanvas.screenHeight / 5) * 5) * 10)).variant = kind == 3?(this == GameConfig.backParticles?0:MathUtils.randomBelow(2) + 1):MathUtils.randomBelow(4);
         // frameCount is 16 plus a multiple of 4, so it divides evenly into the four frames
         // drawCobay uses.
         particle.frameCount = 16 + MathUtils.randomBelow(3) * 4;
         particle.velocity = MathUtils.randomRange(-1,1);
         particle.frame = MathUtils.randomBelow(particle.frameCount);
         this.particles.addElement(particle);
      }

   }

   public final void draw(ScaledGraphics g) {
      // Undoes any translation so the coordinates are screen ones, and extends the clip 200 pixels
      // above the screen so particles coming in from the top still show.
      g.translate(-g.getOriginX(), -g.getOriginY());
      g.setClip(0, -200, MainCanvas.screenWidth, 200 + MainCanvas.screenHeight);
      switch(this.kind) {
      case 0:
      case 2:
      default:
         break;
      case 1:
         this.drawCobay(g);
         break;
      case 3:
         for(int i = 0; i < this.count; ++i) {
            Particle p;
            // Variant 0 particles are not drawn, though updateSnow still moves them.
            if((p = (Particle)this.particles.elementAt(i)).variant > 0) {
               // Parallax shifts the particle by a fraction of the camera position, 40/120 for
               // variant 0, 20/120 for variant 1 and none for variant 2; e.g. Status.x 600 and
               // variant 1 give 600 * 20 / 120 - 600 = -500.
               int parallaxX = Status.x * ((2 - p.variant) * 20) / 120 - Status.x;
               snowSprite.drawFrame(p.variant, parallaxX + p.x / 10, p.y / 10 - Status.y,  2, 0, g, false);
            }
         }
      }

   }

   public final void update() {
      switch(this.kind) {
      case 0:
      case 2:
      default:
         break;
      case 1:
         this.updateCobay();
         break;
      case 3:
         this.updateSnow();
      }

   }

   private void reset(Particle particle) {
      // With recycle set, the particle leaves the vector and count shrinks to match it.
      if(this.recycle) {
         this.particles.removeElement(particle);
         this.count = this.particles.size();
      } else {
         // Otherwise the particle is placed again around the current camera, starting half a
         // screen above its top, and gets a fresh variant, 0 to 2 for kind 3.
         particle.x = (Status.x - 20 + MathUtils.randomBelow((MainCanvas.screenWidth + 40) / 5) * 5) * 10;
         particle.y = (Status.y - MainCanvas.halfHeight + MathUtils.randomBelow(MainCanvas.screenHeight / 5) * 5) * 10;
         if(this.kind == 3) {
            particle.variant = MathUtils.randomBelow(3);
         } else {
            particle.variant = MathUtils.randomBelow(4);
         }

      }
   }

   private void spawn(int x, int y) {
      Particle p;
      (p = new Particle(x, y)).frameCount = 200;
      MathUtils.randomBelow(4);
      new Action() {
      };
   }

   // Keeps a parallax-shifted particle within the horizontal screen band.
   private static void wrapX(Particle particle) {
      // Uses the same parallax shift as draw's kind 3 branch, so these bounds mean a screen x of
      // -10 to screenWidth + 10; leaving either side moves the particle across by a full band of
      // screenWidth + 20 pixels.
      int parallaxX = Status.x * ((2 - particle.variant) * 20) / 120;
      if(particle.x / 10 + parallaxX < Status.x - 10) {
         particle.x += (MainCanvas.screenWidth + 20) * 10;
      }

      if(particle.x / 10 + parallaxX > Status.x + MainCanvas.screenWidth + 10) {
         particle.x -= (MainCanvas.screenWidth + 20) * 10;
      }

   }

   private void updateCobay() {
      // The wind blows left when its angle lies strictly between 90 and 270 degrees; windForce / 8
      // is added to the fall, in tenths.
      boolean windLeft = GameConfig.windAngle > 90 && GameConfig.windAngle < 270;
      int windDrop = GameConfig.windForce >> 3;

      for(int i = 0; i < this.count; ++i) {
         Particle p = (Particle)this.particles.elementAt(i);
        // Each tick moves the particle 1 pixel down plus the wind term, and sideways by velocity
        // pixels plus 1.5 pixels with the wind.
        p.y += 10 + windDrop;
        p.x += p.velocity * 10 + (windLeft?-15:15);
        ++p.frame;
        if(p.frame >= p.frameCount) {
           p.frame = 0;
        }

        // A particle leaving the band around the view is reset; the bottom limit rises by (3 -
        // variant) * 40 pixels, so a variant 0 particle goes 120 pixels above the screen bottom.
        if(p.y / 10 > Status.y + MainCanvas.screenHeight - (3 - p.variant) * 40 || p.y / 10 < Status.y - 200 || p.x / 10 < Status.x - MainCanvas.halfWidth || p.x / 10 > Status.x + MainCanvas.screenWidth + MainCanvas.halfWidth) {


            if(p.y / 10 > 24) {
               this.spawn(p.x / 10 + Status.x, p.y / 10 + Status.y);
            }

            this.reset(p);
         }
      }

   }

   private void updateSnow() {
      boolean windLeft = GameConfig.windAngle > 90 && GameConfig.windAngle < 270;
      int windDrop = GameConfig.windForce >> 3;
      // The front system falls at its own speed only, without the wind force.
      if(this == GameConfig.frontParticles) {
         windDrop = 0;
      }

      for(int i = 0; i < this.count; ++i) {
         Particle p;
         (p = (Particle)this.particles.elementAt(i)).y += (p.variant + 1) * 5 + windDrop;
         p.x += (p.variant + 1) * 2 + (windLeft?-15:15);
         // The bottom limit rises by (3 - variant) * 30 pixels, so slower variants disappear
         // higher up.
         if(p.y / 10 > Status.y + MainCanvas.screenHeight - (3 - p.variant) * 30) {
            this.reset(p);
         }

         if(p.y / 10 < Status.y - 200) {
            this.reset(p);
         }

         wrapX(p);
      }

   }

   private void drawCobay(ScaledGraphics g) {
      for(int i = 0; i < this.count; ++i) {
         Particle p = (Particle)this.particles.elementAt(i);
       // The frame index runs 0 to 3; e.g. frameCount 20 and frame 13 give 13 / 5 = 2.
       cobaySprite.drawFrame(p.frame / (p.frameCount / 4), p.x / 10 - Status.x, p.y / 10 - Status.y, 0, 3, g, false); 
      }

   }
}
