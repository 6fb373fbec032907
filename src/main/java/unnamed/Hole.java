/*
 * Terrain pieces that shots can hole. Each Hole keeps an image plus a row-major ARGB copy of its
 * pixels, and dig stamps a shot's mask into those pixels, clearing or edging solid pixels and
 * logging the shot once in MapManager.spareList. dig only marks the piece dirty; refresh then
 * rebuilds scaledPixels and the image, and draw shows the piece when it is near the camera at
 * Status.x/Status.y. The mask pixels are shared statics filled by loadPixels, which has to run
 * before any dig, and holeTypeOf picks which of the ten masks a shot id uses.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Hole {

   /**
    * Shared by all pieces; when true, draw blits pixels or scaledPixels instead of the image, and
    * refresh skips rebuilding the image.
    */
   public static boolean useScaled = false;
   public static Image mangImage;
   /**
    * Row-major with width values per row, so the pixel at (x, y) is at y * width + x, as pixelAt
    * and dig index it.
    */
   public int[] pixels;
   public Image image;
   /**
    * The pixels enlarged by ScaledGraphics.scale, built only when scale is above 1;
    * ScaledGraphics.drawRGB multiplies the stride by scale, which fits this layout.
    */
   public int[] scaledPixels;
   public int x;
   public int y;
   public int width;
   public int height;
   public int resourceId;
   /**
    * When false, the constructor keeps only the image and leaves pixels null, so dig cannot run on
    * the piece until setImage has filled them.
    */
   public boolean decodePixels;

   /**
    * Set by dig and cleared by refresh once the image has been rebuilt.
    */
   public boolean dirty = false;
   /**
    * Copied, as a short, into the Point3 that dig logs.
    */
   public int holeId;
   /**
    * holeType, holeWidth and holeHeight are scratch values shared by all pieces and overwritten on
    * each dig call.
    */
   public static byte holeType;
   /**
    * Indexed by holeTypeOf's result, 0 to 9; these images also give holeWidthOf and holeHeightOf
    * their sizes.
    */
   public static Image[] holeImages = new Image[10];
   public static int[][] holePixels;
   public static int holeWidth;
   public static int holeHeight;

    static {
        Hole.mangImage = MainCanvas.loadImageDirect("/hole/mangnhen.png");
        Hole.holeImages[0] = MainCanvas.loadImageDirect("/hole/h32x26.png");
        Hole.holeImages[1] = MainCanvas.loadImageDirect("/hole/smallhole.png");
        Hole.holeImages[2] = MainCanvas.loadImageDirect("/hole/smallhole.png");
        Hole.holeImages[3] = MainCanvas.loadImageDirect("/hole/h36x30.png");
        Hole.holeImages[4] = MainCanvas.loadImageDirect("/hole/rocket.png");
        Hole.holeImages[5] = MainCanvas.loadImageDirect("/hole/rangehole.png");
        Hole.holeImages[6] = MainCanvas.loadImageDirect("/hole/hrangcua.png");
        Hole.holeImages[7] = MainCanvas.loadImageDirect("/hole/hgrenade.png");
        Hole.holeImages[8] = MainCanvas.loadImageDirect("/hole/h14x12.png");
        Hole.holeImages[9] = MainCanvas.loadImageDirect("/hole/h55x50.png");
        // The rows stay null until loadPixels reads each mask image into them.
        Hole.holePixels = new int[10][];
    }

   // Maps a shot id to an index into holeImages.
   private static byte holeTypeOf(int id) {


        switch (id) {

            case 0:
            case 32:

                return 3;

            case 1:
                return 1;

            case 2:

                return 0;

            case 3:

                return 9;

            case 6:

                return 6;

            case 7:
            case 31:
            case 37:

                return 7;


            case 9:

                return 5;

            case 10:

                return 4;

            case 11:
            case 58:
                return 2;

            case 12:

                return 6;

            case 15:
                return 7;

            case 17:
            case 18:
                return 2;

            case 19:

                return 2;

            case 20:

                return 0;

            case 21:

                return 2;

            case 22:

                return 7;

            case 24:

                return 3;

            case 25:

                return 8;

            case 27:
                return 1;

            case 30:

                return 0;

            case 42:
            case 43:

                return 7;

            case 44:
                return 2;

            case 45:
                return 7;

            case 47:
                return 8;

            case 48:
                return 3;

            case 52:
                return 3;

            case 57:
                  return 7;

            // Ids with no case, negatives included, use mask 0, as ids 2, 20 and 30 do.
            default:
                return 0;
        }
   }
   
   public Hole() {
   }

   public final void setImage(Image image) {

      // Because the flag is cleared first, the image is always kept, and useScaled stays false for
      // all pieces until something sets it again.
      useScaled = false;

      if(!useScaled) {
         this.image = image;
      }

      this.width = image.getWidth();
      this.height = image.getHeight();
      // Pixels come from the cached land colours when MapManager has them, otherwise they are read
      // from the image. They are filled first and then set: the game loop tests the land while
      // its image arrives (126), and the land found may be this one when its image comes twice.
      int[] pixels = new int[this.width * this.height];
      if(!MapManager.isLandImageReady(this.resourceId)) {
         image.getRGB(pixels, 0, this.width, 0, 0, this.width, this.height);
      } else {
         System.arraycopy(MapManager.getLandColors(this.resourceId), 0, pixels, 0, this.width * this.height);
      }
      this.pixels = pixels;

      // The enlarged copy is built only at a scale above 1; at scale 1, scaledPixels keeps
      // whatever it already held.
      if(ScaledGraphics.scale > 1) {
         this.scaledPixels = ImageUtil.scalePixels(ScaledGraphics.scale, this.pixels, this.width, this.height);
      }

   }
   
   public Hole(int resourceId, int x, int y, Image image, boolean decodePixels) {
      this.x = x;
      this.y = y;
      this.resourceId = resourceId;
      this.decodePixels = decodePixels;
      // A null image leaves the piece with no pixels and zero size until setImage is called.
      if(image != null) {
      if(decodePixels) {
         this.setImage(image);
      } else {
         this.image = image;
      }
     }
   }

   public final void draw(ScaledGraphics g) {
      // Draws only when the piece lies within the screen widened by the piece's own size on each
      // side; e.g. with Status.x 500, screenWidth 240 and width 60, it draws for x from 440 to
      // 800.
      if(this.x >= Status.x - this.width && this.x <= Status.x + BaseScreen.screenWidth + this.width && this.y >= Status.y - this.height && this.y <= Status.y + BaseScreen.screenHeight + this.height) {


         if(useScaled) {
            if(this.pixels != null) {
               if(ScaledGraphics.scale > 1) {
                  g.drawRGB(this.scaledPixels, 0, this.width, this.x, this.y, this.width, this.height, true);
               } else {
                  g.drawRGB(this.pixels, 0, this.width, this.x, this.y, this.width, this.height, true);
               }
            }
         } else if(this.image != null) {
            g.drawImage(this.image, this.x, this.y, 0);
         }

      }
   }

   public final void refresh() {
      // Rebuilds only after dig has marked the piece; otherwise the call does nothing.
      if(this.dirty) {
         if(ScaledGraphics.scale > 1) {
            this.scaledPixels = ImageUtil.scalePixels(ScaledGraphics.scale, this.pixels, this.width, this.height);
         }

         if(!useScaled) {
            if(ScaledGraphics.scale > 1) {
               this.image = Image.createRGBImage(this.scaledPixels, this.width, this.height, true);
            } else {
               this.image = Image.createRGBImage(this.pixels, this.width, this.height, true);
            }
         }

         this.dirty = false;
      }

   }

   public final void dig(int bx, int by, int id) {


      holeType = holeTypeOf(id);
      // The mask size comes from its image, while the mask pixels come from holePixels, so
      // loadPixels must already have run.
      holeWidth = holeImages[holeType].getWidth();
      holeHeight = holeImages[holeType].getHeight();
      int pieceLeft = this.x;
      int pieceTop = this.y;
      // The mask's top-left corner in world space.
      int maskLeft = bx - holeWidth / 2;
      int maskTop = by - holeHeight / 2;
      int startX = 0;
      int endX = 0;
      int startY = 0;
      int endY = 0;
      // Clips the mask horizontally: startX to endX are the mask columns that can land on the
      // piece. E.g. with piece x 100, width 50, holeWidth 36 and bx 110, maskLeft is 92, so startX
      // is 8 and endX is 36.
      if(maskLeft < pieceLeft) {
         startX = pieceLeft - maskLeft;
         endX = holeWidth;
         if(endX - startX > this.width) {
            endX = startX + this.width;
         }
      } else {
         // bên phải
         startX = 0;
         // When the mask starts inside the piece, it keeps only as many columns as remain up to
         // the piece's right edge, and at most holeWidth; e.g. x 100, width 50 and maskLeft 130
         // give endX 20.
         endX = startX + (this.width - maskLeft + pieceLeft);
         if(endX > holeWidth) {
            endX = holeWidth;
         }
      }

      // Rows are clipped the same way as columns.
      if(maskTop < pieceTop) {
         startY = pieceTop - maskTop;
         endY = holeHeight;
         if(endY - startY > this.height) {
            endY = startY + this.height;
         }
      } else {
         startY = 0;
         endY = startY + (this.height - maskTop + pieceTop);
         if(endY > holeHeight) {
            endY = holeHeight;
         }
      }

      int startJ = 0;
      int endJ = 0;
      // mX and mY put the mask origin in piece-local coordinates, so mask cell (j, i) falls on
      // piece pixel (mX + j, mY + i); in the example above mX is -8, so mask column 8 hits pixel
      // 0.
      int mX = bx - this.x - holeWidth / 2;
      int mY = by - this.y - holeHeight / 2;
      boolean recorded = false;

      for(int i = startY; i < endY; ++i) {
         for(int j = startX; j < endX; ++j) {
            // Tests each target pixel against the piece's 0, 0, width, height rectangle before
            // pixels is read or written.
            if(MathUtils.rectContains(mX + j,mY + i,0,0,width,height)) {
               // Mask red (-65536) clears solid terrain (transparent, no longer solid); mask black
               // (-16777216) paints solid terrain in the edge colour.
               if(holePixels[holeType][i * holeWidth + j] == -65536 && MathUtils.hasHighByte(this.pixelAt(mX + j, mY + i))) {
                  this.pixels[(mY + i) * this.width + mX + j] = 0;
                  // Only the first changed pixel logs the shot, so each dig adds at most one
                  // Point3, and none if no solid pixel was hit; holeId, bx and by are cut to short
                  // and id to byte.
                  if(!recorded) {
                     recorded = true;
                     Point3 hole = new Point3();
                     hole.x = (short)this.holeId;
                     hole.y = (short)bx;
                     hole.z = (short)by;
                     hole.size = (byte)id;
                     MapManager.spareList.addElement(hole);
                  }
               } else if(holePixels[holeType][i * holeWidth + j] == -16777216 && MathUtils.hasHighByte(this.pixelAt(mX + j, mY + i))) {
                  this.pixels[(mY + i) * this.width + mX + j] = Screen.holeEdgeColor;
                  if(!recorded) {
                     recorded = true;
                     Point3 hole = new Point3();
                     hole.x = (short)this.holeId;
                     hole.y = (short)bx;
                     hole.z = (short)by;
                     hole.size = (byte)id;
                     MapManager.spareList.addElement(hole);
                  }
               }
            }
         }
      }

      // Set even when no pixel changed, so refresh rebuilds after every dig.
      this.dirty = true;

   }

   /**
    * Must run before any dig reads these rows; each row holds width * height values of its mask
    * image.
    */
   public static void loadPixels() {
      for(int i = 0; i < 10; ++i) {
         int w = holeImages[i].getWidth();
         int h = holeImages[i].getHeight();
         holePixels[i] = new int[w * h];
         holeImages[i].getRGB(holePixels[i], 0, w, 0, 0, w, h);
      }

   }

   /**
    * The size of the mask a shot id would dig, taken from that mask's image.
    */
   public static int holeWidthOf(int id) {
      return holeImages[holeTypeOf(id)].getWidth();
   }

   public static int holeHeightOf(int id) {
      return holeImages[holeTypeOf(id)].getHeight();
   }

   /**
    * Does no bounds check; dig calls it only after its rectContains test.
    */
   public final int pixelAt(int x, int y) {
      return this.pixels[y * this.width + x];
   }

   public static int getOffsetX() {
      return 0;
   }

   public static int getOffsetY() {
      return 0;
   }
}
