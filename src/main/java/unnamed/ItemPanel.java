package unnamed;

/**
 * The bullets of the shot in flight (ItemUtil). When the last one has exploded the shooter is
 * free again and the sync with the server (message 23) waits only for the players to settle.
 */
public final class ItemPanel {
   // True while bullets fly: skip is refused and the free camera recentres on the first bullet.
   public static boolean shotInFlight;
   public FriendList items = new FriendList("bullets");
   private Player shooter;
   private int superX = -1;
   private int superY = -1;

   /**
    * Starts a shot received in message 22: one bullet per path. superX/superY, when not -1, is
    * the point where the special strikes once the bullets are done.
    */
   public final void startShot(Player shooter, byte type, short[][] pathX, short[][] pathY, short[][] hitX, short[][] hitY, byte crit, byte quake, int superX, int superY) {
      this.shooter = shooter;
      this.superX = superX;
      this.superY = superY;
      for (int i = 0; i < pathX.length; ++i) {
         // A bullet with a null or empty path is done at construction and is never added.
         ItemUtil item = new ItemUtil(type, pathX[i], pathY[i], hitX[i], hitY[i], crit, quake);
         if (!item.done) {
            this.items.addElement(item);
         }
      }

      Status.idleTicks = 0;
      // With no bullets the shot ends at once, so the shooter is still freed and the sync still
      // starts.
      if (this.items.size() > 0) {
         shotInFlight = true;
         if (Status.mode != 0) {
            GameConfig.camera.followItem((ItemUtil)this.items.elementAt(0));
         }
      } else {
         this.endShot();
      }
   }

   public final void update() {
      for (int i = 0; i < this.items.size(); ++i) {
         ItemUtil item = (ItemUtil)this.items.elementAt(i);
         item.update();
         if (item.done) {
            // --i keeps the index on the bullet that moved into this position.
            this.items.removeElementAt(i);
            --i;
            if (this.items.size() == 0) {
               this.endShot();
            } else if (Status.mode != 0) {
               GameConfig.camera.followItem((ItemUtil)this.items.elementAt(0));
            }
         }
      }

      // A player that never settles would hold the sync forever.
      if (Status.needsSync && Status.idleTicks > ItemUtil.idleTimeout) {
         for (int i = 0; i < PlayerManager.players.length; ++i) {
            if (PlayerManager.players[i] != null) {
               PlayerManager.players[i].busy = false;
            }
         }
      }
   }

   private void endShot() {
      shotInFlight = false;
      // -1 means no special. Setting it back to -1 afterwards makes it strike only once.
      if (this.superX != -1) {
         GameConfig.waveEffect = true;
         GameConfig.waveX = this.superX;
         GameConfig.waveY = this.superY;
         GameConfig.map.explodeAt(this.superX, this.superY, (byte)3);
         MapManager.updateLands();
         this.superX = -1;
      }

      if (this.shooter != null) {
         this.shooter.shooting = false;
         this.shooter.busy = false;
         this.shooter = null;
      }

      Status.idleTicks = 0;
      // Set on every end of a shot, including one with no bullets.
      Status.needsSync = true;
      Player.syncWait = true;
   }

   public final void draw(ScaledGraphics g) {
      for (int i = 0; i < this.items.size(); ++i) {
         ((ItemUtil)this.items.elementAt(i)).draw(g);
      }
   }
}
