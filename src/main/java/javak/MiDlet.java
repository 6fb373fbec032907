package javak;

import javax.microedition.midlet.MIDlet;

/**
 * MIDlet base of the game.
 */
public abstract class MiDlet extends MIDlet {

    /** Milliseconds per frame of the canvas loop. */
    public static int frameMillis = 50;
}
