package javak;

import javax.microedition.lcdui.Canvas;

/**
 * Canvas base of the game's canvas: hands the MIDP key and visibility events to the game-side
 * callbacks under the names the game declares.
 */
public abstract class Kalvaz extends Canvas {

    /**
     * MIDP calls these protected hooks. They pass straight to the public abstract names, which the
     * game canvas implements.
     */
    protected void keyPressed(int keyCode) {
        KeyPressed(keyCode);
    }

    protected void keyReleased(int keyCode) {
        KeyReleased(keyCode);
    }

    protected void hideNotify() {
        onHide();
    }

    public abstract void KeyPressed(int keyCode);

    public abstract void KeyReleased(int keyCode);

    public abstract void onHide();
}
