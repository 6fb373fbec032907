package unnamed;

/**
 * The battle camera. x and y are the view's top-left corner in world coordinates; draw applies
 * them as the translation of the world layer. One instance per match (GameConfig.camera) chooses
 * what to follow and moves the view smoothly towards it each frame.
 */
public final class Status {
   /**
    * Static, so the view is shared. The constructor resets the mode, the effect and the scroll,
    * but leaves x and y where they were.
    */
   public static int x;
   public static int y;
   // 0 free camera (keys scroll), 1 follow a player or a bullet, 2 fixed on a point, 9 pointer drag.
   public static int mode = 1;
   // Scroll requested for the free and drag modes, in pixels; update applies and clears it.
   public static int scrollX;
   public static int scrollY;
   // 1 shakes the view (quake shots), 2 flashes the damage overlay while the local player is hurt.
   public static int effectMode;
   // Set when a shot has ended; PlayerManager sends 23 once no player is busy any more.
   public static boolean needsSync;
   // Frames since the turn or the last shot began or ended; ItemPanel ends a sync wait that
   // outlasts ItemUtil.idleTimeout.
   public static int idleTicks;
   // Loading-screen counters of ServerSelectScreen.
   public static int stage;
   public static int ticks;
   private static int effectTicks;
   private int targetSlot = -1;
   private ItemUtil targetItem;
   private int targetX;
   private int targetY;

   public Status() {
      mode = 1;
      effectMode = 0;
      scrollX = 0;
      scrollY = 0;
   }

   /**
    * Resets the translation to the screen origin, then moves it to the camera, so world
    * coordinates draw where the view shows them. A shake adds a few pixels while effectMode is 1.
    */
   public static void draw(ScaledGraphics g) {
      g.translate(-g.getOriginX(), -g.getOriginY());
      // Alternates 3 pixels right and left on every other frame.
      int shake = effectMode == 1 ? (MainCanvas.frameCounter % 2 == 0 ? 3 : -3) : 0;
      g.translate(-x + shake, -y);
   }

   /**
    * Follows the fighter in the slot. The free camera (mode 0) stays free and only jumps to it.
    */
   public final void followPlayer(int slot) {
      this.targetSlot = slot;
      this.targetItem = null;
      this.follow();
   }

   public final void followItem(ItemUtil item) {
      this.targetItem = item;
      this.follow();
   }

   private void follow() {
      // In every mode but the free one, the camera switches to following. The free camera only
      // gets a one-off scroll that centres the target.
      if (mode != 0) {
         mode = 1;
         return;
      }

      this.findTarget();
      scrollX = this.targetX - BaseScreen.screenWidth / 2 - x;
      scrollY = this.targetY - BaseScreen.screenHeight / 2 - y;
   }

   public final void focusAt(int px, int py) {
      this.targetX = px;
      this.targetY = py;
      this.targetItem = null;
      this.targetSlot = -1;
      mode = 2;
   }

   private void findTarget() {
      if (this.targetItem != null) {
         this.targetX = this.targetItem.x;
         this.targetY = this.targetItem.y;
         if (this.targetItem.done) {
            // The bullet has exploded: the view stays on its last point.
            this.targetItem = null;
            this.targetSlot = -1;
         }
      } else if (this.targetSlot >= 0 && this.targetSlot < PlayerManager.players.length && PlayerManager.players[this.targetSlot] != null) {
         this.targetX = PlayerManager.players[this.targetSlot].x;
         // Aims 20 pixels above the player's position.
         this.targetY = PlayerManager.players[this.targetSlot].y - 20;
      }
   }

   public final void update() {
      // An effect ends after 20 updates. effectTicks is cleared whenever no effect runs, so the
      // next effect counts from zero.
      if (effectMode != 0 && ++effectTicks > 20) {
         effectMode = 0;
      }

      if (effectMode == 0) {
         effectTicks = 0;
      }

      ++idleTicks;
      int newX = x;
      int newY = y;
      if (mode == 0 || mode == 9) {
         newX += scrollX;
         newY += scrollY;
         scrollX = 0;
         scrollY = 0;
      } else {
         this.findTarget();
         // A quarter of the distance per frame, at least one pixel, so the view eases in.
         int dx = this.targetX - BaseScreen.screenWidth / 2 - x;
         int dy = this.targetY - BaseScreen.screenHeight / 2 - y;
         // For example, dx 10 moves 2 pixels, and dx 3 or -3 moves 1 pixel toward the target, so
         // the view always arrives.
         newX += dx / 4 != 0 ? dx / 4 : (dx > 0 ? 1 : (dx < 0 ? -1 : 0));
         newY += dy / 4 != 0 ? dy / 4 : (dy > 0 ? 1 : (dy < 0 ? -1 : 0));
      }

      // Clamped to the map; above the map top there is sky for one more screen.
      int maxX = MapManager.mapWidth - BaseScreen.screenWidth;
      int maxY = MapManager.mapHeight - BaseScreen.screenHeight;
      if (newX > maxX) {
         newX = maxX;
      }

      if (newX < 0) {
         // On a map narrower than the screen, maxX is negative and the map is centred. For
         // example, map 200 and screen 240 give maxX -40 and x -20.
         newX = maxX < 0 ? maxX / 2 : 0;
      }

      if (newY > maxY) {
         newY = maxY;
      }

      // Keeps the view from going more than one screen above the map top.
      if (newY < -BaseScreen.screenHeight) {
         newY = -BaseScreen.screenHeight;
      }

      x = newX;
      y = newY;
   }
}
