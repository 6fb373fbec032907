package unnamed;

/**
 * The guide of the training match: one hint at a time, moving on when the player has done what it
 * asks (move, aim, charge, fire) or after a while for the plain notes. GameConfig shows the list
 * button after step 5 and the function pad after step 6; once a result is in (started) the guide
 * is silent.
 */
public final class PathHelper {
   public boolean started;
   public int step;
   private int ticks;
   private int startX;
   private int startAngle;
   // Each line fits the narrowest screen (176 pixels).
   private static final String[][] KEY_HINTS = new String[][]{
      {"Chào mừng bạn đến", "khu vực luyện tập!", "Hãy làm theo hướng dẫn."},
      {"Nhấn phím trái hoặc phải", "để di chuyển."},
      {"Nhấn phím lên hoặc xuống", "để chỉnh góc bắn."},
      {"Nhấn giữ phím giữa", "để tích lực bắn."},
      {"Thả phím giữa để bắn."},
      {"Đạn bay theo góc, lực bắn", "và hướng gió.", "Hãy quan sát đường đạn!"},
      {"Phím mềm trái mở", "bảng thông tin trận đấu."},
      {"Phím mềm phải mở", "menu chức năng."},
      {"Hãy bắn trúng đối thủ", "để giành chiến thắng!"}};
   private static final String[][] TOUCH_HINTS = new String[][]{
      {"Chào mừng bạn đến", "khu vực luyện tập!", "Hãy làm theo hướng dẫn."},
      {"Chạm nút mũi tên ở góc", "trái dưới để di chuyển."},
      {"Kéo vòng ngắm cạnh nhân vật", "hoặc chạm nút góc ở giữa", "để chỉnh góc bắn."},
      {"Chạm và giữ nút bắn ở góc", "phải dưới để tích lực."},
      {"Thả tay ra để bắn."},
      {"Đạn bay theo góc, lực bắn", "và hướng gió.", "Hãy quan sát đường đạn!"},
      {"Nút ở góc trái trên mở", "bảng thông tin trận đấu."},
      {"Nút ở góc phải trên để trò", "chuyện và chọn chức năng."},
      {"Hãy bắn trúng đối thủ", "để giành chiến thắng!"}};

   public final void update() {
      Player player = PlayerManager.players[GameConfig.localIndex];
      // The last hint, the call to hit the opponent, is never passed: update stops at it while
      // draw keeps showing it.
      if (this.started || player == null || this.step >= KEY_HINTS.length - 1) {
         return;
      }

      ++this.ticks;
      boolean done = false;
      switch (this.step) {
      case 1:
         // Needs 10 pixels of walking from where the fighter stood when this step began.
         done = Math.abs(player.x - this.startX) >= 10;
         break;
      case 2:
         // Needs 5 degrees of change from the angle at the start of this step.
         done = Math.abs(player.angle - this.startAngle) >= 5;
         break;
      case 3:
         // State 3 is charging, so holding fire is enough to pass this step.
         done = player.state == 3;
         break;
      case 4:
         // Passes once the shot is out or the fighter can no longer act in this turn.
         done = player.shooting || !player.canAct;
         break;
      default:
         // Steps 0, 5, 6 and 7 are plain notes that move on after 80 updates.
         done = this.ticks > 80;
      }

      // The steps that need the player's own turn wait for it.
      if (this.step >= 1 && this.step <= 4 && !PlayerManager.isLocalTurn()) {
         done = false;
      }

      if (done) {
         ++this.step;
         this.ticks = 0;
         // The position and angle now become the starting point the next step measures from.
         this.startX = player.x;
         this.startAngle = player.angle;
      }
   }

   public final void draw(ScaledGraphics g) {
      // KEY_HINTS and TOUCH_HINTS must keep the same number of steps and lines, since one bound
      // serves both.
      if (this.started || this.step >= KEY_HINTS.length) {
         return;
      }

      String[] lines = MainCanvas.hasPointerEvents ? TOUCH_HINTS[this.step] : KEY_HINTS[this.step];
      int top = MainCanvas.hasPointerEvents ? 70 : 40;
      g.setColor(0);
      // The box is 14 pixels per line plus 8: three lines give 50.
      g.fillRect(10, top, BaseScreen.screenWidth - 20, lines.length * 14 + 8);
      g.setColor(16777215);
      g.drawRect(10, top, BaseScreen.screenWidth - 20, lines.length * 14 + 8, false);

      for (int i = 0; i < lines.length; ++i) {
         Font.plainFont.drawString(g, lines[i], BaseScreen.screenWidth / 2, top + 4 + i * 14, 2);
      }
   }
}
