/*
 * Draws one line of text clipped to a box: centered if it fits, otherwise scrolled as a marquee.
 * All state is static and remembers only the last string drawn. Expects one call per frame.
 */
package unnamed;

public final class ScrollingText {
    public static int scrollOffset;
    public static int scrollTimer;
    public static int textWidth;
    public static boolean pausing = false;
    public static String text = "";

    public static void drawScrollingText(ScaledGraphics g, String str, int x, int y, int width, int height, Font font) {
        // A different string or width restarts the cycle from offset 0 with the timer cleared.
        if (textWidth != font.getWidth(str) || !text.equals(str)) {
            ScrollingText.text = str;
            scrollOffset = 0;
            textWidth = font.getWidth(str);
            pausing = false;
            scrollTimer = 0;
        }
        // The clip hides scrolled-off text; applyViewport afterwards restores the canvas clip for
        // later drawing.
        g.setClip(x, y, width, height);
        if (textWidth > width) {
            font.drawString(g, str, x - scrollOffset, y, 0);
        } else {
            font.drawString(g, str, x + (width / 2), y, 2);
        }
        MainCanvas.applyViewport(g);
        // Scrolling cycle: wait 50 calls, then move 1 px per call until the offset reaches
        // textWidth. The offset is then set to 30-width, so the text sits right of x. In the pause
        // phase each call adds half of width+offset. Example, width 100: -70 becomes -55, then
        // -33, then 0. At 0 the code waits 50 more calls and scrolls again.
        if (textWidth > width) {
            if (!pausing) {
                scrollTimer++;
                if (scrollTimer > 50) {
                    scrollOffset++;
                    if (scrollOffset >= textWidth) {
                        scrollTimer = 0;
                        scrollOffset = (-width) + 30;
                        pausing = true;
                        return;
                    }
                    return;
                }
                return;
            }
            if (scrollOffset < 0) {
                int i = (width + scrollOffset) >> 1;
                scrollOffset += i;
            }
            if (scrollOffset > 0) {
                scrollOffset = 0;
            }
            if (scrollOffset == 0) {
                scrollTimer++;
                if (scrollTimer == 50) {
                    scrollTimer = 0;
                    pausing = false;
                }
            }
        }
    }

}
