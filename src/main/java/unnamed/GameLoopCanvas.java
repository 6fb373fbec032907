/*
 * Base canvas for a full-screen game loop: the constructor picks a pixel scale, startLoop runs
 * run() on a new thread, and each frame calls the subclass's update, then repaints and waits out
 * the rest of MiDlet.frameMillis. Pointer events arrive in device pixels and are divided by
 * ScaledGraphics.scale before reaching onDrag, onPress and onRelease. getScaledWidth and
 * getScaledHeight give the screen size in those same units. running is static, so clearing it from
 * any thread ends the loop after the current frame.
 */
package unnamed;

import coreLG.MyMidlet;

import javak.Kalvaz;
import javak.MiDlet;

import javax.microedition.lcdui.Display;

public abstract class GameLoopCanvas extends Kalvaz implements Runnable {

    public static boolean running;
	public static int frameSize = 24;

    public GameLoopCanvas() {
        this.setFullScreenMode(true);
        setScale(super.getWidth(), super.getHeight());
    }

    public static void setDisplay(MyMidlet m) {
        Display.getDisplay(m).setCurrent(MainCanvas.instance);
    }

    private static void setScale(int width, int height) {
        // Tiers go by pixel area: a 1280x720 screen has 921,600 pixels, which is below 1920x1080
        // but at least 1280x540 (691,200), so it picks 3.
        if ((width * height) >= (1920 * 1080)) {
            ScaledGraphics.scale = 4;
        } else if ((width * height) >= 1280 * 540) {
            ScaledGraphics.scale = 3;
        } else if ((width * height) >= 480 * 320) {
            ScaledGraphics.scale = 2;
        } else {
            ScaledGraphics.scale = 1;
        }
		// the scale is always forced back to 1
		ScaledGraphics.scale = 1;
    }

    public final void startLoop() {
        new Thread(this).start();
    }

    /**
     * The real size in device pixels, which the host uses to repaint the canvas; game code uses
     * getScaledWidth and getScaledHeight.
     */
    public int getWidth() {
        return super.getWidth();
    }

    public int getHeight() {
        return super.getHeight();
    }

    /**
     * Rounds up so a partial scaled pixel still counts: 241 raw pixels at scale 2 give 120 with
     * remainder 1, so the result is 121.
     */
    public final int getScaledWidth() {
        int rawWidth = super.getWidth();
        int scaled = rawWidth / ScaledGraphics.scale;
        if (rawWidth % ScaledGraphics.scale != 0) {
            scaled++;
        }
        return scaled;
    }

    public final int getScaledHeight() {
        int rawHeight = super.getHeight();
        int scaled = rawHeight / ScaledGraphics.scale;
        if (rawHeight % ScaledGraphics.scale != 0) {
            scaled++;
        }
        return scaled;
    }

    public abstract void update();

    public final void pointerDragged(int x, int y) {
        // Plain division rounds down, so device x 241 at scale 2 maps to 120.
        this.onDrag(x / ScaledGraphics.scale, y / ScaledGraphics.scale);
    }

    public final void pointerPressed(int x, int y) {
        this.onPress(x / ScaledGraphics.scale, y / ScaledGraphics.scale);
    }

    public final void pointerReleased(int x, int y) {
        this.onRelease(x / ScaledGraphics.scale, y / ScaledGraphics.scale);
    }

    public abstract void onDrag(int x, int y);

    public abstract void onPress(int x, int y);

    public abstract void onRelease(int x, int y);

    public void run() {

        try {
            // running is set only after this first pause, so clearing it during these 100 ms gets
            // overwritten.
            Thread.sleep(100L);
        } catch (Exception e) {
        }
        running = true;
        while (running) {
            long start = System.currentTimeMillis();
            // update and the repaint calls sit outside the try below, so an exception from them
            // ends this thread.
            this.update();
            this.repaint();
            this.serviceRepaints();
            long end = System.currentTimeMillis();
            try {
                long elapsed = end - start;
                // Sleeps for the rest of the MiDlet.frameMillis frame budget and retries if the sleep
                // ends early. An overrunning frame still yields for 1 ms.
                if (elapsed < MiDlet.frameMillis) {
                    long now;
                    do {
                        start = System.currentTimeMillis();
                        Thread.sleep(MiDlet.frameMillis - elapsed);
                        now = System.currentTimeMillis();
                    } while (now - start < MiDlet.frameMillis - elapsed);
                }
                else {
                    Thread.sleep(1L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
