package unnamed;

/**
 * Parameters of the shot being received (message 22) and the reset run when a battle starts.
 */
public final class BattleState {
   // The extra angle byte that message 22 carries for guns 14, 40, 44, 45 and 47.
   public static byte angle;
   public static byte bulletCount;

   /**
    * No bullet is in flight and no sync is pending at the start of a battle.
    */
   public static void reset() {
      angle = 0;
      bulletCount = 0;
      // Otherwise a shot left from the last battle would keep skip refused.
      ItemPanel.shotInFlight = false;
      Status.needsSync = false;
      Status.idleTicks = 0;
      Status.effectMode = 0;
      Player.syncWait = false;
      Player.firedThisTurn = false;
   }
}
