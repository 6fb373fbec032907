/*
 * Keeps one shared list of effects. addEffect appends unless Background.lowMemory is set, and
 * updateAll advances every listed effect on each call. drawBack renders only effects with layer 0
 * and drawFront only those with layer 3, so effects on any other layer are updated but not drawn
 * by these methods.
 */
package unnamed;

public final class EffectManager {

   public static FriendList effects;

   
   static {
      effects = new FriendList("vEff");
   }

   public static void addEffect(Effect effect) {
      if(Background.lowMemory)
         return;
        effects.addElement(effect);
     }
   

   public static void drawBack(ScaledGraphics g) {
      for(int i = 0; i < effects.size(); ++i) {
         if(((Effect)effects.elementAt(i)).layer == 0) {
            ((Effect)effects.elementAt(i)).render(g);
         }
      }

   }

   public static void drawFront(ScaledGraphics g) {
      for(int i = 0; i < effects.size(); ++i) {
         if(((Effect)effects.elementAt(i)).layer == 3) {
            ((Effect)effects.elementAt(i)).render(g);
         }
      }

   }

   public static void updateAll() {
     for(int i = 0; i < effects.size(); ++i) {
      ((Effect)effects.elementAt(i)).update();
     }

   }
}
