/*
 * A single static busy box. open shows the processing text for 1000 ticks in permanent mode, tick
 * counts the timer down and calls hide at zero, and draw paints the box from the shared text
 * fields.
 */
package unnamed;

public final class MessageBox2 {

   public static boolean visible = false;

   private static String text;

   private static String subtext;

   public static int timer;

   /**
    * Set only by open; it selects the busy-indicator layout in draw, and hide clears it.
    */
   public static boolean permanent = false;
   public static int startTick;
   
   /**
    * Null text is ignored; ticks is the number of ticks before it hides itself.
    */
   private static void show(String text, String subtext, int ticks) {
      if(text == null) {
        return;
      }
      visible = true;
      MessageBox2.text = text;
      MessageBox2.subtext = subtext;
      timer = ticks;
   }

   public static void open() {
      // For 20 frames after this, draw paints nothing.
      startTick = MainCanvas.frameCounter;
      show(Strings.processingText(), null, 1000);
      permanent = true;
   }

   public static void draw(ScaledGraphics g) {


      if (MainCanvas.frameCounter - startTick < 20) {
         return;
      }

      if (!visible) {
        return;
      }
  

     if(permanent && timer > 4990) {
        return;
     }



     // Nothing is drawn while MainCanvas.overlay is set, though tick keeps counting the timer
     // down.
     if(MainCanvas.overlay != null) {

     return;

   }

   BaseScreen.drawBox(g, MainCanvas.halfWidth - 75, 10, 150, 55);
   if(permanent) {
      MainCanvas.drawBusy(MainCanvas.halfWidth - Font.large.getWidth(text) / 2 - 10, 38, g);
      Font.medium.drawString(g, text, MainCanvas.halfWidth + 5, 31, 2);
   } else if(subtext != null) {
      Font.large.drawString(g, text, MainCanvas.halfWidth, 23, 2);
      Font.small.drawString(g, subtext, MainCanvas.halfWidth, 40, 2);
   } else {
      Font.large.drawString(g, text, MainCanvas.halfWidth, 31, 2);
   }

}

   public static void tick() {
      // A timer of 0 means no countdown is running, so hide is not called again.
      if(timer > 0) {
         --timer;
         if(timer == 0) {
            hide();
         }
      }

   }

   public static void hide() {
      text = "";
      subtext = null;
      permanent = false;
      timer = 0;
      visible = false;
   }
}
